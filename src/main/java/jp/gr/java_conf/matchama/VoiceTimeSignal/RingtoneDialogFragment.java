/*
 * A preference dialog that hands the choice to the system ringtone picker instead of showing
 * content of its own. onPrepareDialogBuilder copies the current value, type and show flags from
 * the RingtoneDialogPreference and launches the picker at once through a chooser. The result
 * callback stores the chosen URI string in mRingtone and calls onDialogClosed. onDialogClosed
 * saves through the preference only on a positive result that its change listener accepts, then
 * dismisses this dialog. mRingtone holds the value between launch and save.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;

public class RingtoneDialogFragment extends PreferenceDialogFragmentCompat { 
    /**
     * Working copy of the ringtone URI string; the empty string stands for silent. It is loaded
     * from the preference before launch and overwritten by the picker result.
     */
    String mRingtone = "";
    int mRingtoneType = RingtoneManager.TYPE_ALL;
    boolean mbShowSilent = false;
    boolean mbShowDefault = false;


    /**
     * ARG_KEY lets the base class find the preference this dialog edits.
     */
    public static RingtoneDialogFragment newInstance(@NonNull String key) {
        RingtoneDialogFragment fragment = new RingtoneDialogFragment();
        Bundle args = new Bundle(1);
        args.putString(ARG_KEY, key);
        fragment.setArguments(args);
        return fragment;
    }


    private RingtoneDialogPreference getRingtoneDialogPreference() {
        return (RingtoneDialogPreference) getPreference();
    }


    /**
     * The fields must be loaded from the preference before CallRingToneSelectionActivity builds
     * the picker intent from them.
     */
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        RingtoneDialogPreference pref = getRingtoneDialogPreference();

        mRingtone = pref.getRingtoneValue();
        mRingtoneType = pref.getRingtoneType();
        mbShowSilent = pref.getShowSilent();
        mbShowDefault = pref.getShowDefault();

        CallRingToneSelectionActivity();

        builder.setNegativeButton(null, this);
        builder.setPositiveButton(null, this);

        super.onPrepareDialogBuilder(builder);
    }


    public void onDialogClosed(boolean positiveResult) {
        RingtoneDialogPreference pref = getRingtoneDialogPreference();

        // callChangeListener lets a listener reject the value; when it returns false,
        // saveValueName is skipped.
        if ((positiveResult) && (pref.callChangeListener(mRingtone))) {
            pref.saveValueName(mRingtone);
        }
        // Dismissing here closes the empty preference dialog whichever way the picker ended.
        dismiss();
    }


    private void CallRingToneSelectionActivity () {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, mRingtoneType);
        intent.putExtra (RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, mbShowDefault);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, mbShowSilent);

        // Empty string passes a null existing URI, a non-empty string is parsed as a URI, and null
        // falls back to the default notification sound URI.
        if (mRingtone != null){
            if (mRingtone.length() == 0) {
                intent.putExtra (RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri)null);
            } else {
                intent.putExtra (RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse (mRingtone));
            }
        } else {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
        }

        // The picker is started through a chooser, and its result comes back to
        // LauncherRingtoneSelectActivity.
        Intent ri = Intent.createChooser(intent, "");
        LauncherRingtoneSelectActivity.launch(ri);
    }

    /**
     * Registering in a field initializer runs at construction, before the fragment is created,
     * which registerForActivityResult requires.
     */
    ActivityResultLauncher<Intent> LauncherRingtoneSelectActivity = registerForActivityResult (
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // A picked URI is saved. A result with no URI is saved as the empty (silent)
                    // value; cancel or missing data closes without saving.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        final Intent data = result.getData();
                        if (data != null) {
                            final Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                            if (uri != null) {
                                 SetRingtonPreferenceValue(uri.toString());
                                // onDialogClosed(true) still runs the change-listener check before
                                // anything is saved.
                                onDialogClosed(true);
                                return;
                            }
                            else {
                                // 未選択の読み込みがなければ「無音」として処理
                                SetRingtonPreferenceValue("");
                                onDialogClosed(true);
                                return;
                            }
                        }
                    }
                    onDialogClosed(false);
                }
            });

    //  RingtonPreferenceデータの書き込み
    //  ※テンポラリデータに保存するだけ
    private void SetRingtonPreferenceValue(String strRingtone) {
        mRingtone = strRingtone;
    }


    //  RingtonePreferenceデータの読み出し
    //  ※テンポラリデータを返すだけ
    private String GetRingtonePreferenceValue() {
        return mRingtone;
    }
}
