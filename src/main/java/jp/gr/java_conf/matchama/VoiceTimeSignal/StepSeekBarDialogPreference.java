/*
 * Holds the settings and the saved integer for a stepped seek-bar dialog preference.
 * StepSeekBarDialogFragment reads each setting through the getters when it builds the dialog, and
 * calls saveValueName on confirmation. The XML constructor reads the dialog message, the suffix,
 * min, max and the title color; the other settings come only from the setters. mDefault is the
 * value the dialog opens at. Nothing in this class loads the persisted value into it, so it stays
 * 0 until setDefault or saveValueName changes it.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageButton;

import androidx.preference.DialogPreference;

public class StepSeekBarDialogPreference extends DialogPreference {
    private String mDialogMessage, mSuffix;
    private int mDefault, mMin, mMax;
    private int mTextColor;
    /**
     * 0 keeps the title's layout gravity, because the fragment applies only values above 0.
     */
    private int mTextGravity = 0;
    /**
     * Parallel arrays: mValues[i] is an integer string whose display label is mEntries[i]. They
     * are used only while mbShowEntry is set.
     */
    private String[] mEntries = null;
    private String[] mValues = null;
    private boolean mbShowEntry = false;
    /**
     * When both this and mbHourMinShow are set, the fragment uses the minutes-and-seconds format.
     */
    private boolean mbMinSecShow = false;
    private boolean mbHourMinShow = false;
    private String mStrHourUnit = "°";
    private String mStrMinUnit = "'";
    private String mStrSecUnit = "\"";
    private ImageButton mButtonPrev = null;
    private ImageButton mButtonNext = null;

    /**
     * Namespaces for reading attributes straight from the AttributeSet: one for framework
     * attributes, one for app-defined ones.
     */
    private static final String androidns="http://schemas.android.com/apk/res/android";
    private static final String appattr = "http://schemas.android.com/apk/res-auto";

    public StepSeekBarDialogPreference(Context context) {
        super(context);
    }

    public StepSeekBarDialogPreference(Context context, AttributeSet attrs) {
        super(context,attrs);

        // Returns a resource id when the attribute is a reference, or 0 otherwise. In that case
        // the literal string is used instead, which is null if the attribute is absent.
        int nId = attrs.getAttributeResourceValue(androidns, "dialogMessage", 0);
        if (nId != 0) {
            mDialogMessage = context.getString(nId);
        } else {
            mDialogMessage = attrs.getAttributeValue(androidns, "dialogMessage");
        }
        nId = attrs.getAttributeResourceValue(androidns, "text", 0);
        if (nId != 0) {
            mSuffix = context.getString(nId);
        } else {
            mSuffix = attrs.getAttributeValue(androidns, "text");
        }
        // min is read from the app namespace with a default of 0, and max from the android
        // namespace with a default of 100.
        mMin = attrs.getAttributeIntValue(appattr, "min", 0);
        mMax = attrs.getAttributeIntValue(androidns, "max", 100);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarPreference);
        // Falls back to black when the styled attribute is unset.
        mTextColor = a.getColor(6, Color.BLACK);

        setDialogLayoutResource(R.layout.layout_preference_dialog_stepseekbar);

        // The TypedArray goes back to the pool here and must not be read afterwards.
        a.recycle();
    }

    String getmDialogMessage() {
        return mDialogMessage;
    }

    int getmDialogMessageColor() {
        return mTextColor;
    }

    int getmDialogMessageGravity() {
        return mTextGravity;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Reads the XML default value as an int, or -1 when it is undefined.
        return a.getInt(index, -1);
    }

    @Override
    public void setDialogMessage(CharSequence message) {
        // message must be a String, or this cast throws. Keeping a copy keeps the fragment's title
        // in step with the framework's message.
        mDialogMessage = (String) message;
        super.setDialogMessage(message);
    }

    public void setDefault(int def) { mDefault = def; }
    public int getDefault() { return mDefault;}

    public void setGravity(int Align) { mTextGravity = Align;}
    public void setTextColor(int color) {
        mTextColor = color;
    }
    public void setMinSecShow(boolean bMinSec) { mbMinSecShow = bMinSec;}
    public boolean getMinSecShow() {return mbMinSecShow;}
    public void setHourMinShow(boolean bHourMin) { mbHourMinShow = bHourMin;}
    public boolean getHourMinShow() {return mbHourMinShow;}

    public void setMinSecUnitText(String strMin, String strSec) {
        mStrMinUnit = strMin;
        mStrSecUnit = strSec;
    }

    /**
     * Shares mStrMinUnit with setMinSecUnitText, so whichever of the two is called last sets the
     * minute unit.
     */
    public void setMinHourUnitText(String strHour, String strMin) {
        mStrHourUnit = strHour;
        mStrMinUnit = strMin;
    }

    public String getMinUnitText() { return mStrMinUnit;}
    public String getHourUnitText() { return mStrHourUnit;}
    public String getSecUnitText() { return mStrSecUnit;}

    public void setSuffix(String suffix) { mSuffix = suffix;}
    public String getSuffix() {return mSuffix;}

    public void setMin(int Min) {mMin = Min;}
    public int getMin() {return mMin;}
    public void setMax(int Max) {mMax = Max;}
    public int getMax() {return mMax;}

    public void setEntryAndValueArray(String[] entries, String[] values)
    {
        mEntries = entries;
        mValues = values;
    }

    public String[] getEntryArray()
    {
        return mEntries;
    }

    public String[] getValueArray()
    {
        return mValues;
    }

    public void setShowEntryString(boolean bShowEntry) {mbShowEntry= bShowEntry;}
    public boolean getShowEntryString() {return mbShowEntry ;}

    /**
     * Writes only when value differs from mDefault. It then persists the value, updates mDefault
     * and calls notifyChanged. Example: with mDefault at 30, saving 30 persists nothing.
     */
    public void saveValueName(int value) {
        boolean isChanged = mDefault != value;
        if (isChanged) {
            mDefault = value;

            persistInt(value);

            notifyChanged();
        }
    }
}
