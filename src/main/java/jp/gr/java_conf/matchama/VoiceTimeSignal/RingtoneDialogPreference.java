/*
 * Preference holding a ringtone URI string plus the picker options (ringtone type, show silent,
 * show default) that RingtoneDialogFragment reads when it opens the picker. Only saveValueName
 * writes to storage; the setters change in-memory fields only.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.content.Context;
import android.media.RingtoneManager;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

public class RingtoneDialogPreference extends DialogPreference {
    /**
     * Current value; saveValueName calls equalsIgnoreCase on it, so it must be non-null by then.
     */
    String mRingtone = "";
    /**
     * Sent to the picker as EXTRA_RINGTONE_TYPE; all types by default.
     */
    int mRingtoneType = RingtoneManager.TYPE_ALL;
    boolean mbShowSilent = false;
    boolean mbShowDefault = false;

    public RingtoneDialogPreference(Context context) {
        super(context);
    }

    public RingtoneDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setShowSilent(boolean bShow) {
        mbShowSilent = bShow;
    }

    public boolean getShowSilent() {
        return mbShowSilent;
    }

    public void setShowDefault(boolean bShow) {
        mbShowDefault = bShow;
    }

    public boolean getShowDefault() {
        return mbShowDefault;
    }

    public void setRingtoneValue(String Ringtone) {
        mRingtone = Ringtone;
    }

    public String getRingtoneValue() {
        return mRingtone;
    }

    public void setRingtoneType(int ringtoneType) {
        mRingtoneType = ringtoneType;
    }

    public int getRingtoneType() {
        return mRingtoneType;
    }

    /**
     * Persists and notifies only when the value differs ignoring case; saving the same URI again
     * writes nothing. notifyChanged makes the preference list redraw this item.
     */
    public void saveValueName(String value) {
        boolean bChanged = false;
        if (mRingtone.equalsIgnoreCase(value) == false) {
            bChanged = true;
        }

        if (bChanged == true) {
            mRingtone = value;
            persistString(value);
            notifyChanged();
        }
    }
}
