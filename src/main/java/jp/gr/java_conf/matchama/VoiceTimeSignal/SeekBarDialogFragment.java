/*
 * A preference dialog that edits an integer with a SeekBar. onPrepareDialogBuilder inflates the
 * layout, copies range, current value and display options from SeekBarDialogPreference into
 * fields, and offsets the bar so that progress 0 maps to the minimum. Each progress change updates
 * mValue and redraws the label through DisplayUpdate, which shows a matching entry label, a number
 * with suffix, or minutes and seconds. onDialogClosed saves mValue back through the preference
 * when the dialog is confirmed.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;

public class SeekBarDialogFragment extends PreferenceDialogFragmentCompat { 
	private int mMaxValue;
	private int mMinValue;
	/**
	 * Held in preference units, not bar progress.
	 */
	private int mValue;
	private String mStrSuffix;
	private boolean mbShowEntryString = false;
	private String[] mStrEntryStrings = null;
	private String[] mStrValueStrings = null;
	private boolean mbMinSecShow = false;
	private String mStrMinUnit = "'";
	/**
	 * Units for minutes-and-seconds mode, replaced by the preference's values each time the dialog
	 * is built.
	 */
	private String mStrSecUnit = "\"";
	/**
	 * Kept so that the listener can update the label after the builder returns.
	 */
	private TextView mTv_ValueText = null;

	public static SeekBarDialogFragment newInstance(@NonNull String key) {
	    SeekBarDialogFragment fragment = new SeekBarDialogFragment();
	    Bundle b = new Bundle(1);
	    b.putString(ARG_KEY, key);
	    fragment.setArguments(b);
		return fragment;
	}

	
    private SeekBarDialogPreference getSeekBarDialogPreference() {
    	return (SeekBarDialogPreference) getPreference();
    }

    
    @Override 
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) { 

    	SeekBarDialogPreference pref = getSeekBarDialogPreference();

    	Context context = getActivity();
        LayoutInflater inflater = LayoutInflater.from (context);
        View view = inflater.inflate(R.layout.layout_preference_dialog_seekbar, null);

        if (view != null) {
        	TextView tv_Message = (TextView)view.findViewById(R.id.seekbar_title);
            String strMessage = pref.getmDialogMessage();
        	int textColor = pref.getmDialogMessageColor();
        	int gravity = pref.getmDialogMessageGravity();
            if (tv_Message != null) {
                tv_Message.setTextColor (textColor);
                // Gravity 0, the preference's default, keeps the layout's own gravity.
                if (gravity > 0) {
                    tv_Message.setGravity (gravity);
                }
                if (strMessage != null) {
                	tv_Message.setText(strMessage);
                }
            }
            
            mMaxValue = pref.getMax();
            mMinValue = pref.getMin();
            mValue = pref.getDefault();
        	mbShowEntryString = pref.getShowEntryString();
            mStrEntryStrings = pref.getEntryArray();
            mStrValueStrings = pref.getValueArray();
	    	mbMinSecShow = pref.getMinSecShow();
            mStrSuffix = pref.getSuffix();
            mStrMinUnit = pref.getMinUnitText();
            mStrSecUnit = pref.getSecUnitText();

        	SeekBar sb_Bar = (SeekBar)view.findViewById(R.id.seekbar);
        	
            mTv_ValueText = (TextView)view.findViewById(R.id.seekbar_value);

            if (mTv_ValueText != null) {
            	mTv_ValueText.setGravity (Gravity.CENTER_HORIZONTAL);
            	mTv_ValueText.setTextSize(32.f);

            	if (sb_Bar != null) {
                	// SeekBar progress starts at 0, so the range is shifted: with min 5, max 60
                	// and value 20, the bar gets max 55 and progress 15.
                	sb_Bar.setMax(mMaxValue-mMinValue);
                	sb_Bar.setProgress(mValue-mMinValue);
            	}

            	// Draws the starting value before any user change.
            	DisplayUpdate ();
            }
            
        	if (sb_Bar != null) {
            	// The listener is attached after setProgress, so setting the starting progress
            	// does not pass through onProgressChanged.
            	sb_Bar.setOnSeekBarChangeListener(MySeekbarChangeListner);
            }

            builder.setView(view);
        }

        super.onPrepareDialogBuilder(builder);
    }


    public OnSeekBarChangeListener MySeekbarChangeListner = new OnSeekBarChangeListener() { 
        
        public void onStopTrackingTouch(SeekBar seekBar) { 
        	
        } 
        
        public void onStartTrackingTouch(SeekBar seekBar)
        { 
        	
        } 

        // Reverses the offset, so progress 15 with min 5 gives mValue 20; this also runs for
        // changes not made by the user, since fromUser is ignored.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { 
        	mValue = progress + mMinValue;
        	DisplayUpdate ();
        } 
    };


    /**
     * Entry lookup comes first when it is enabled and both arrays are set. Otherwise a plain
     * number with optional suffix is shown, or minutes and seconds when mbMinSecShow is set.
     */
    void DisplayUpdate () {
    	if (( mbShowEntryString == true) &&
    		( mStrEntryStrings != null) &&
    		( mStrValueStrings != null)) {
    		String strVal = "";
    		boolean bFound = false;
        	for (int i=0; i < mStrValueStrings.length; i++) {
        		// Each value string is parsed as an int and compared to mValue, and the first
        		// match picks the label at the same index, so the arrays must line up. A
        		// non-numeric value throws NumberFormatException.
        		if (Integer.parseInt(mStrValueStrings[i]) == mValue) {
        			strVal = mStrEntryStrings[i];
        			bFound = true;
        			break;
        		}
        	}
        	if (bFound == true) {
                if (mTv_ValueText != null) {
                	mTv_ValueText.setText(strVal);
                }
        	}
        	else {
        		// With no match, the display falls back to the number plus suffix, as in plain
        		// mode.
        		strVal = "" + mValue;

                if (mTv_ValueText != null) {
                	if (mStrSuffix != null) {
                		strVal += mStrSuffix;
                	}
                	
                	mTv_ValueText.setText(strVal);
                }
        	}
        	
    	}
    	else if (mbMinSecShow == false) {
        	String strVal = "" + mValue;

            if (mTv_ValueText != null) {
            	if (mStrSuffix != null) {
            		strVal += mStrSuffix;
            	}
            	
            	mTv_ValueText.setText(strVal);
            }
    	}
    	else {
    		String strText = "";
    		String strMin = "";
    		// For example, 125 gives 2 minutes and 5 seconds, shown as 2'5" with the default
    		// units; below 60 only seconds are shown, such as 45".
    		int minutes = mValue/60;
    		int second = mValue - (minutes*60);
    		if (minutes > 0) {
    			strMin = String.valueOf(minutes) + mStrMinUnit;
    			strText = strMin + String.valueOf(second) + mStrSecUnit;
    		}
    		else {
    			strText = String.valueOf(second)+ mStrSecUnit;
    		}
    		
            if (mTv_ValueText != null) {
            	mTv_ValueText.setText(strText);
            }
    	}
    }
    

	public void onDialogClosed(boolean positiveResult) {
    	SeekBarDialogPreference pref = getSeekBarDialogPreference(); 
    	// Saved only when the dialog closes positively and the change listener accepts mValue.
    	if (positiveResult && pref.callChangeListener(mValue)) { 
    		pref.saveValueName(mValue);
    	}
    }
}
