/*
 * Extends TimePickerDialog: after normal construction, it uses reflection to see which delegate
 * the dialog's TimePicker uses, and replaces it when the theme's default picker mode is spinner.
 * On API 21 and above it reads the internal TimePicker styleable to get timePickerMode, with
 * spinner as the fallback. If mDelegate is not a TimePickerSpinnerDelegate (a
 * TimePickerClockDelegate on API 21 exactly), it builds the expected delegate. It then sets the
 * 24-hour flag, hour and minute again and registers the dialog as the time-change listener once
 * more. Any reflection failure is rethrown as a RuntimeException, so construction fails instead of
 * going on with a partly changed picker.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TimePicker;

import androidx.annotation.RequiresApi;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class TimePickerDialogFixedNougatSpinner extends TimePickerDialog {
    public TimePickerDialogFixedNougatSpinner(Context context, OnTimeSetListener listner, int hourOfDay, int minute,
              boolean is24HourView) {
        super(context, listner, hourOfDay, minute, is24HourView);
        // Runs after super, so mTimePicker already exists.
        fixSpinner(context, hourOfDay, minute, is24HourView);
    }

    public TimePickerDialogFixedNougatSpinner(Context context, int theme, OnTimeSetListener listner, int hourOfDay, int minute,
              boolean is24HourView) {
        super(context, theme, listner, hourOfDay, minute, is24HourView);
        fixSpinner(context, hourOfDay, minute, is24HourView);
    }

    private void fixSpinner(Context context, int hourOfDay, int minute, boolean is24HourView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Class<?> rStyleableClass = Class.forName("com.android.internal.R$styleable");
                Field timePickerStyleableField = rStyleableClass.getField("TimePicker");
                // The styleable is a static field, so it is read with a null instance.
                int[] timePickerStyleable = (int[]) timePickerStyleableField.get(null);

                final TypedArray a = context.obtainStyledAttributes(null, timePickerStyleable, android.R.attr.timePickerStyle, 0);
                Field timePickerModeStyleableField = rStyleableClass.getField("TimePicker_timePickerMode");
                // Index of the timePickerMode attribute within that styleable array.
                int mode = timePickerModeStyleableField.getInt(null);
                final int modeSpinner = 1;
                // 1 stands for spinner here and is also the fallback, so an unset mode counts as
                // spinner.
                final int defaultMode = a.getInt(mode, modeSpinner);
                a.recycle();

                if(defaultMode == modeSpinner) {
                    // findField returns null when nothing matches. get then throws, and the catch
                    // below rethrows it.
                    Field mTimePickerField = findField(TimePickerDialog.class, TimePicker.class, "mTimePicker");
                    TimePicker mTimePicker = (TimePicker) mTimePickerField.get(this);

                    @SuppressLint("PrivateApi")
                    Class<?> delegateClass = Class.forName("android.widget.TimePicker$TimePickerDelegate");
                    Field mDelegateField = findField(TimePicker.class, delegateClass, "mDelegate");
                    Object mDelegate = mDelegateField.get(mTimePicker);

                    Class<?> curTimePickerDelegateClass;
                    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP) {
                        curTimePickerDelegateClass = Class.forName("android.widget.TimePickerSpinnerDelegate");
                    } else {
                        curTimePickerDelegateClass = Class.forName("android.widget.TimePickerClockDelegate");
                    }

                    // A picker that already uses the target delegate class is left as built.
                    if (mDelegate.getClass() != curTimePickerDelegateClass) {
                        // The old delegate and its child views are removed before a new delegate
                        // is built against the same TimePicker.
                        mDelegateField.set(mTimePicker, null);
                        mTimePicker.removeAllViews();
                        // Expects the constructor signature (TimePicker, Context, AttributeSet,
                        // int, int). It is called with a null AttributeSet and the timePickerStyle
                        // attribute.
                        Constructor timePickerDelegateConstructor = curTimePickerDelegateClass.getConstructor(TimePicker.class, Context.class, AttributeSet.class, int.class, int.class);
                        timePickerDelegateConstructor.setAccessible(true);

                        mDelegate = timePickerDelegateConstructor.newInstance(mTimePicker, context, null, android.R.attr.timePickerStyle, 0);
                        mDelegateField.set(mTimePicker, mDelegate);

                        // The new delegate holds none of the dialog's settings, so 24-hour mode,
                        // the time and the listener are applied again.
                        mTimePicker.setIs24HourView(is24HourView);
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            SetHourMinutes_OverM(mTimePicker, hourOfDay, minute);
                        }
                        else {
                            SetHourMinutes_UnderM(mTimePicker, hourOfDay, minute);
                        }
                        mTimePicker.setOnTimeChangedListener(this);
                    }
                }

            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void SetHourMinutes_OverM(TimePicker timePicker, int hourOfDay, int minute) {
        timePicker.setHour(hourOfDay);
        timePicker.setMinute(minute);
    }

    @SuppressWarnings("deprecation")
    private void SetHourMinutes_UnderM(TimePicker timePicker, int hourOfDay, int minute) {
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(minute);
    }

    /**
     * Looks up the field by name first, then falls back to the first declared field whose type
     * equals fieldClass exactly. Only fields declared directly on objectClass are searched, and
     * any field returned is made accessible. Returns null if neither lookup matches.
     */
    private static Field findField(Class objectClass, Class fieldClass, String expectedName) {
        try {
            Field field = objectClass.getDeclaredField(expectedName);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            // Fall back to searching by field type
        }

        for (Field field : objectClass.getDeclaredFields()) {
            if (field.getType() == fieldClass) {
                field.setAccessible(true);
                return field;
            }
        }

        return null;
    }
}
