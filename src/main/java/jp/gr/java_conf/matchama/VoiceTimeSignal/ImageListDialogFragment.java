/*
 * Dialog for ImageListDialogPreference that lists its entries with images and saves the tapped
 * row's entry value. onPrepareDialogBuilder finds the row whose value matches the stored selection
 * and hands it to ImageArrayAdapter as the checked row. A row tap goes through onClick, which
 * records that row's value and calls onDialogClosed(true); the value is saved only if the
 * preference's change listener accepts it.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;

public class ImageListDialogFragment extends PreferenceDialogFragmentCompat {
    private String mStrValue;

    /**
     * getPreference() later finds the preference from the key stored under ARG_KEY.
     */
    public static ImageListDialogFragment newInstance( String Key ) {
        ImageListDialogFragment fragment = new ImageListDialogFragment();
        Bundle args = new Bundle(1);
        args.putString(ARG_KEY, Key);
        fragment.setArguments(args);
        return fragment;

    }

    private ImageListDialogPreference getImageListDialogPreference() {
        return (ImageListDialogPreference) getPreference();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        ImageListDialogPreference ilp = getImageListDialogPreference();
        CharSequence[] entries = ilp.getDialogEntries();
        CharSequence[] entryValues = ilp.getDialogEntryValues();

        // Stays 0 when the selection is null or matches no value, so the first row is checked.
        // Example: stored " b " trims to "b", values {"a","B"} match case-insensitively at index
        // 1.
        int index = 0;
        String selectedValue;
        if( (selectedValue = ilp.getmStrSelected()) != null ){
            selectedValue = selectedValue.trim();
            // Seeded with the current selection so a positive close without a tap saves the
            // unchanged value.
            mStrValue = selectedValue;

            for( int i = 0; i < entryValues.length; i++ ){
                if( selectedValue.equalsIgnoreCase(entryValues[i].toString().trim()) ){
                    index = i;
                    break;
                }
            }
        }
        int rowLayourId = 0;
        if( ilp.getBigImages() == true ){
            rowLayourId = R.layout.layout_bigimagelistpreference;

        } else {
            rowLayourId = R.layout.layout_imagelistpreference;
        }
        Drawable[] images = ilp.getImages();
        builder.setAdapter(new ImageArrayAdapter(this.getContext(), rowLayourId, entries, images, index), this);
        builder.setNegativeButton(android.R.string.cancel, this);
        builder.setPositiveButton(null, this);

        super.onPrepareDialogBuilder(builder);
    }

    @Override
    public void onClick( DialogInterface dialog, int which) {

        super.onClick(dialog, which);

        CharSequence[] entryValues = getImageListDialogPreference().getDialogEntryValues();
        // Button codes such as cancel are negative, so only row taps with a valid position get
        // past this check.
        if( which >= 0 && which < entryValues.length ){
            CharSequence val = entryValues[which];
            if( val != null ){
                mStrValue = val.toString();
                // Saves at once on a row tap rather than waiting for the dialog to close.
                onDialogClosed(true);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {

        ImageListDialogPreference preference = getImageListDialogPreference();
        // A false return from the change listener vetoes the save.
        if (positiveResult && preference.callChangeListener(mStrValue)) {
            preference.saveValueName(mStrValue);
        }
    }
}
