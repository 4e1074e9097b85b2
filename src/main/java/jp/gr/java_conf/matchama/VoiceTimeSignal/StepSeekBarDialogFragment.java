/*
 * Builds the dialog body for StepSeekBarDialogPreference: a title, a large value text, a SeekBar,
 * and previous/next buttons that step an integer between the preference's min and max.
 * onPrepareDialogBuilder first copies every setting from the preference into fields. It then maps
 * the value onto the bar as an offset from min, because the bar's range starts at 0. Changes from
 * both dragging and the buttons pass through the bar's listener, which rebuilds mValue and calls
 * DisplayUpdate. DisplayUpdate formats the value as an entry label, as minutes and seconds, as
 * hours and minutes, or as a number with a suffix. The value is offered to the change listener and
 * saved only when the dialog closes positively.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;

public class StepSeekBarDialogFragment extends PreferenceDialogFragmentCompat {
    private int mMaxValue;
    private int mMinValue;
    /**
     * Current value in preference units. The bar holds mValue - mMinValue.
     */
    private int mValue;
    private SeekBar mSeekBar;
    private boolean mbShowEntryString = false;
    private String mStrEntryStrings[] = null;
    private String mStrValueStrings[] = null;
    private String mStrSuffix;
    private boolean mbMinSecShow = false;
    private boolean mbMinHourShow = false;
    private String mStrHourUnit = "°";
    private String mStrMinUnit = "'";
    private String mStrSecUnit = "\"";

    private TextView mTv_ValueText = null;

    /**
     * getPreference later finds the preference from the key stored under ARG_KEY.
     */
    public static StepSeekBarDialogFragment newInstance(String key) {
        final StepSeekBarDialogFragment
                fragment = new StepSeekBarDialogFragment();
        final Bundle b = new Bundle(1);
        b.putString(ARG_KEY, key);
        fragment.setArguments(b);

        return fragment;
    }

    private StepSeekBarDialogPreference getStepSeekBarDialogPreference() {
        // This cast assumes the key belongs to a StepSeekBarDialogPreference.
        return (StepSeekBarDialogPreference) getPreference();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        StepSeekBarDialogPreference preference = getStepSeekBarDialogPreference();

        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_preference_dialog_stepseekbar, null);

        if (view != null) {
            TextView seekBarTitle = (TextView) (view.findViewById(R.id.seekbar_title));

            String strTitle = preference.getmDialogMessage();
            int textColor = preference.getmDialogMessageColor();
            int textAlign = preference.getmDialogMessageGravity();

            if (seekBarTitle != null) {
                seekBarTitle.setTextColor(textColor);
                // A gravity of 0, the preference's default, keeps the layout's own gravity.
                if (textAlign > 0)
                    seekBarTitle.setGravity(textAlign);
                if (strTitle != null)
                    seekBarTitle.setText(strTitle);
            }

            mMaxValue = preference.getMax();
            mMinValue = preference.getMin();
            // Starts from getDefault, which saveValueName updates after each accepted change.
            mValue = preference.getDefault();

            mbShowEntryString = preference.getShowEntryString();

            mStrEntryStrings = preference.getEntryArray();
            mStrValueStrings = preference.getValueArray();

            mbMinSecShow = preference.getMinSecShow();
            mbMinHourShow = preference.getHourMinShow();

            mStrSuffix = preference.getSuffix();
            mStrHourUnit = preference.getHourUnitText();
            mStrMinUnit = preference.getMinUnitText();
            mStrSecUnit = preference.getSecUnitText();

            mSeekBar = view.findViewById(R.id.seekbar);
            mTv_ValueText = (TextView) view.findViewById(R.id.seekbar_value);
            if (mTv_ValueText != null) {
                mTv_ValueText.setGravity(Gravity.CENTER_HORIZONTAL);
                mTv_ValueText.setTextSize(32.0f);

                if (mSeekBar != null) {
                    // The bar's range is 0 to max - min. Example: min 5, max 60 and value 20 give
                    // a bar max of 55 and progress 15.
                    mSeekBar.setMax(mMaxValue - mMinValue);
                    mSeekBar.setProgress(mValue - mMinValue);
                }
                // Called directly because the listener is attached only below, so the setProgress
                // above does not reach DisplayUpdate. If the value text view is missing, the bar
                // keeps its default range and progress.
                DisplayUpdate();
            }

            if (mSeekBar != null) {
                mSeekBar.setOnSeekBarChangeListener(MySeekbarChangeListner);
            }

            ImageButton buttonPrev = (ImageButton) (view.findViewById(R.id.button_prev));
            buttonPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps down one unit and stops at min. setProgress then fires the listener,
                    // which derives mValue again and refreshes the text.
                    if (mValue > mMinValue) {
                        mValue -= 1;
                        mSeekBar.setProgress(mValue - mMinValue);
                    }
                }
            });

            ImageButton buttonNext = (ImageButton) (view.findViewById(R.id.button_next));
            buttonNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps up one unit and stops at max, with the same listener path as the
                    // previous button.
                    if (mValue < mMaxValue) {
                        mValue += 1;
                        mSeekBar.setProgress(mValue - mMinValue);
                    }
                }
            });

            builder.setView(view);
        }

        super.onPrepareDialogBuilder(builder);
    }

    public SeekBar.OnSeekBarChangeListener MySeekbarChangeListner = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Turns progress back into a value: progress 15 with min 5 gives 20. This runs for
            // both user drags and setProgress calls, because fromUser is not checked.
            mValue = progress + mMinValue;
            DisplayUpdate();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Uses the first format that applies, in this order: entry label, minutes and seconds, hours
     * and minutes, then a plain number with the optional suffix. If the value text view is
     * missing, nothing is shown.
     */
    void DisplayUpdate()
    {
        boolean bDone = false;
        String strDispString = "";

        if(mbShowEntryString == true && mStrEntryStrings != null && mStrValueStrings != null) {
            // Linear search for the first value string equal to mValue. Every value string must
            // parse as an int, and the entry array needs an element at the matching index. A value
            // with no match falls back to the number plus suffix.
            for (int i = 0; i < mStrValueStrings.length; i++) {
                if (Integer.parseInt(mStrValueStrings[i]) == mValue) {
                    strDispString = mStrEntryStrings[i];
                    bDone = true;
                    break;
                }
            }
            if(bDone == true) {
                if(mTv_ValueText != null) {
                    mTv_ValueText.setText(strDispString);
                }
            }
            else {
                String strDisp = String.valueOf(mValue);
                if (mTv_ValueText != null) {
                    if (mStrSuffix != null) {
                        strDisp = strDisp.concat(mStrSuffix);
                    }
                    mTv_ValueText.setText(strDisp);
                }
            }
        }
        else if(mbMinSecShow == true) {
            String strDisp = "";

            // Example: 125 gives 2 minutes and 5 seconds, shown as 2'5" with the default units. 45
            // gives 45". Seconds are not zero-padded.
            int iMinutes = mValue / 60;
            int iSeconds = mValue - (iMinutes * 60);

            if (iMinutes > 0) {
                strDisp = String.valueOf(iMinutes) + mStrMinUnit + String.valueOf(iSeconds) + mStrSecUnit;
            } else {
                strDisp = String.valueOf(iSeconds) + mStrSecUnit;
            }

            if (mTv_ValueText != null) {
                mTv_ValueText.setText(strDisp);
            }
        }
        else if(mbMinHourShow == true) {
            String strDisp = "";

            // Example: 90 gives 1°30', 120 gives 2° because zero minutes are dropped, and 30 or 0
            // show only minutes, as 30' or 0'.
            int iHours = mValue / 60;
            int iMinutes = mValue - (iHours * 60);

            if (iHours > 0) {
                if(iMinutes > 0)
                    strDisp = String.valueOf(iHours) + mStrHourUnit + String.valueOf(iMinutes) + mStrMinUnit;
                else
                    strDisp = String.valueOf(iHours) + mStrHourUnit;
            } else {
                strDisp = String.valueOf(iMinutes) + mStrMinUnit;
            }

            if (mTv_ValueText != null) {
                mTv_ValueText.setText(strDisp);
            }
        }
        else {
            String strDisp = String.valueOf(mValue);
            if (mTv_ValueText != null) {
                if(mStrSuffix != null) {
                    strDisp = strDisp.concat(mStrSuffix);
                }
                mTv_ValueText.setText(strDisp);
            }
        }
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {

        final StepSeekBarDialogPreference preference = getStepSeekBarDialogPreference();

        if (positiveResult) {
            // If a change listener returns false, nothing is saved. A negative or cancelled close
            // discards mValue.
            if (preference.callChangeListener(mValue)) {
                preference.saveValueName(mValue);
            }
        }
    }
}
