/*
 * Keeps a colour choice in mStrSelected, persists it only through saveValueName, and hands the
 * list's entries and values to ColorSelectListDialogFragment for display. The arrays are read from
 * the ListPreference attributes once, in the constructor.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

public class ColorSelectListDialogPreference extends ListPreference
{
    String  mStrSelected = "";
    int mEntryCount = 0;
    private CharSequence[] mEntries = null;
    private CharSequence[] mEntryValues = null;

    static final String DEF_WHITE_COLOR = "#FFFFFFFF";

    //
    // コンストラクタ
    //--------------------------------------------------------
    public ColorSelectListDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ListPreference);
        typedArray.recycle();

        mEntries = getEntries();
        mEntryValues = getEntryValues();
        // mEntryCount becomes the shorter of the two lengths; for example, 5 labels and 4 values
        // give 4.
        int nEntryCount = mEntries.length;
        int nEntryValueCount = mEntryValues.length;
        if (nEntryCount == nEntryValueCount) {
            mEntryCount = nEntryCount;
        } else if (nEntryCount < nEntryValueCount) {
            mEntryCount = nEntryCount;
        } else {
            mEntryCount = nEntryValueCount;
        }
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // Uses the stored string if one exists, else the XML default, else the current selection.
        mStrSelected = getPersistedString(defaultValue != null ? (String) defaultValue : mStrSelected);
    }

    @Override
    public void setValue(String value) {
        // Overrides ListPreference so that a set value only updates memory and is not persisted; a
        // null value is ignored.
        if (value != null) {
            mStrSelected = value;
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    public String retrieveValueName() {
        return getPersistedString("");
    }

    public String getmStrSelected() { return mStrSelected; }

    public CharSequence[] getDialogEntries() {
        return mEntries;
    }

    public CharSequence[] getDialogEntryValues() {
        return mEntryValues;
    }

    public void saveValueName(String setValue) {
        // Skipping an unchanged value avoids a needless write and a notifyChanged refresh of the
        // preference's view.
        boolean bChange = (setValue != null && !mStrSelected.equals(setValue));
        if (bChange) {
            mStrSelected = setValue;
            persistString(setValue);
            notifyChanged();
        }
    }
}
