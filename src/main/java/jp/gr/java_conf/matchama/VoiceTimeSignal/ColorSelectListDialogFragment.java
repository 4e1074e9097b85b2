/*
 * Shows a preference's colour list as a dialog whose rows come from ColorSelectArrayAdapter, and
 * writes the chosen value back to ColorSelectListDialogPreference. newInstance stores the
 * preference key, and getPreference() finds the preference through the target fragment that
 * CustomDialogLib sets before showing. A choice arrives either as a list tap in onClick or through
 * SaveColor. Both put the value in mStrValue and call onDialogClosed(true), which asks the change
 * listener and then persists the value.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;

public class ColorSelectListDialogFragment extends PreferenceDialogFragmentCompat
{
    private String mStrValue;

    //
    // static インスタンスコンストラクタ
    //--------------------------------------------------------
    public static ColorSelectListDialogFragment newInstance(String strKey)
    {
        // The key goes under the library's ARG_KEY, which getPreference() reads to find the
        // preference, so dialogs should be built through this factory.
        ColorSelectListDialogFragment RetDialogFrag = new ColorSelectListDialogFragment();
        Bundle args = new Bundle(1);
        args.putString(ARG_KEY, strKey);
        RetDialogFrag.setArguments(args);

        return RetDialogFrag;
    }

    private ColorSelectListDialogPreference getColorSelectListDialogPreference()
    {
        return (ColorSelectListDialogPreference) getPreference();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
    {
        ColorSelectListDialogPreference oColorSelectListDialogPreference = getColorSelectListDialogPreference();

        CharSequence[] Entries = oColorSelectListDialogPreference.getDialogEntries();
        CharSequence[] EntryValues = oColorSelectListDialogPreference.getDialogEntryValues();
        int nIndex = 0;

        mStrValue = oColorSelectListDialogPreference.getmStrSelected().trim();
        if (mStrValue != null) {
            for (nIndex = 0; nIndex < EntryValues.length; nIndex++) {
                String strEntryValue = EntryValues[nIndex].toString().trim();
                if (mStrValue.equalsIgnoreCase(strEntryValue)){
                    break;
                }
            }
        }

        ColorSelectArrayAdapter ada = new ColorSelectArrayAdapter(getContext(),
                R.layout.layout_colorselectlistpreference, Entries, EntryValues, this, mStrValue);
        builder.setAdapter(ada, this);
        builder.setNegativeButton(android.R.string.cancel, this);
        // 決定ボタン不要
        builder.setPositiveButton(null, this);

        super.onPrepareDialogBuilder(builder);
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        super.onClick(dialog, which);
        ColorSelectListDialogPreference oColorSelectListDialogPreference = getColorSelectListDialogPreference();
        CharSequence[] oEntryValues = oColorSelectListDialogPreference.getDialogEntryValues();
        // Button codes such as cancel are negative, while list rows pass their index, so only a
        // row tap gets past this check; for example, which = 2 with three values picks the third
        // value.
        if ((which < 0) || (which >= oEntryValues.length)) {
            return;
        }

        CharSequence strValue = oEntryValues[which];
        if (strValue != null) {
            // Saving here is needed because the library's own dismissal reports a positive result
            // only for the positive button, which this dialog does not have.
            mStrValue = strValue.toString();
            // ダイアログ閉じる
            onDialogClosed(true);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDialogClosed(boolean positiveResult)
    {
        ColorSelectListDialogPreference insPreference = getColorSelectListDialogPreference();
        // The preference's change listener may refuse the value; saveValueName then persists it
        // only if it differs from the current selection.
        if (positiveResult && insPreference.callChangeListener(mStrValue)) {
            insPreference.saveValueName(mStrValue);
        }
    }

    // 外から呼び出される
    public void SaveColor(String StrColorValue)
    {
        // Saves first and then dismisses; the dismissal's own onDialogClosed call carries no
        // positive result, so the value is not written a second time.
        mStrValue = StrColorValue;
        onDialogClosed(true);
        Dialog poDialog = getDialog();
        poDialog.dismiss();
    }
}
