/*
 * An integer preference whose range, labels and display options are read by SeekBarDialogFragment.
 * The constructor reads the dialog message, suffix, min and max from XML attributes and a text
 * color from a styled attribute; the other options are set in code. mDefault holds the current
 * value, which is stored only through saveValueName.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

public class SeekBarDialogPreference extends DialogPreference { 
	/**
	 * Namespaces for looking up attributes by name: platform attributes and app-defined ones.
	 */
	private static final String androidns = "http://schemas.android.com/apk/res/android"; 
	private static final String appattr = "http://schemas.android.com/apk/res-auto";

	private String[] mEntries = null;
	private String[] mValues = null;
	private String mDialogMessage;
	private String mSuffix;
	private int mMin;
	private int mMax;
	private int mDefault;
	private boolean mbShowEntry = false;
	private boolean mbMinSecShow = false;
	private String mStrMinUnit = "'";
	private String mStrSecUnit = "\"";
	private int mTextColor;
	private int mTextGravity = 0;

	public SeekBarDialogPreference(Context context, AttributeSet attrs) { 
    	super (context, attrs);

        // dialogMessage may be a string resource reference or a literal; resource id 0 means it is
        // taken as a literal, which is null if absent.
        int stringId = attrs.getAttributeResourceValue(androidns, "dialogMessage", 0);
    	if (stringId != 0) {
    		mDialogMessage = context.getString(stringId);
        } else {
        	mDialogMessage = attrs.getAttributeValue(androidns, "dialogMessage");
        }
	
    	// android:text becomes the value suffix, with the same resource-or-literal rule.
    	stringId = attrs.getAttributeResourceValue(androidns, "text", 0);
    	if (stringId != 0) {
    		mSuffix = context.getString(stringId); 
    	}else {
    		mSuffix = attrs.getAttributeValue(androidns,"text");
    	}

        // min comes from the app namespace and max from the android namespace, with defaults 0 and
        // 100.
        mMin = attrs.getAttributeIntValue(appattr, "min", 0);
        mMax = attrs.getAttributeIntValue(androidns, "max", 100);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarPreference);
        // Falls back to black when the attribute is absent.
        mTextColor = a.getColor(6, Color.BLACK);

    	setDialogLayoutResource(R.layout.layout_preference_dialog_seekbar);
    	// The TypedArray goes back to the pool here and must not be read afterwards.
    	a.recycle();
	}


	String getmDialogMessage () {
		return mDialogMessage;
	}
    
	int getmDialogMessageColor () {
		return mTextColor;
	}

	int getmDialogMessageGravity () {
		return mTextGravity;
	}


	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// Gives -1 when the XML default is missing.
		int val = a.getInt (index, -1);
		return val;
	}
	
	
	@Override
	public void setDialogMessage (CharSequence message) {
		// The value is cast, so the caller must pass a String; the superclass also keeps the
		// message.
		mDialogMessage = (String)message;
		super.setDialogMessage (message);
	}

	
	/**
	 * Sets the value the dialog starts from and the one saveValueName compares against.
	 */
	public void setDefault(int val) {
		mDefault = val;
	}


	public int getDefault() {
		return mDefault;
	}


	public void setGravity (int gravity) {
		mTextGravity = gravity;
	}

	
	public void setTextColor (int color) {
		mTextColor = color;
	}

	
	public void setMinSecShow (boolean bMinShow) {
		mbMinSecShow = bMinShow;
	}


	public boolean getMinSecShow () {
		return mbMinSecShow;
	}


	/**
	 * Both units are replaced together and are used only in minutes-and-seconds mode.
	 */
	public void setMinSecUnitText (String strMinUnit, String strSecUnit) {
		mStrMinUnit = strMinUnit;
		mStrSecUnit = strSecUnit;
	}


	public String getMinUnitText () {
		return mStrMinUnit;
	}


	public String getSecUnitText () {
		return mStrSecUnit;
	}


	public void setSuffix (String suffix) {
		mSuffix = suffix;
	}

	public String getSuffix () {
		return mSuffix;
	}


	public void setMin (int min) {
		mMin = min;
	}

	public int getMin () {
		return mMin;
	}


	public void setMax (int max) {
		mMax = max;
	}
	
	public int getMax () {
		return mMax;
	}

	
	/**
	 * The arrays pair by index: arrValue[i] is the number and arrEntry[i] is its label.
	 */
	public void setEntryAndValueArray (String[] arrEntry, String[] arrValue) {
		mEntries = arrEntry;
		mValues = arrValue;
	}

	
	public String[] getEntryArray () {
		return mEntries;
	}

	
	public String[] getValueArray () {
		return mValues;
	}

	
	public void setShowEntryString (boolean bShowText) {
		mbShowEntry = bShowText;
	}

	
	public boolean getShowEntryString () {
		return mbShowEntry;
	}

	
	/**
	 * Writes and notifies only when the value differs from mDefault: with mDefault 20, saving 20
	 * does nothing, while 30 stores 30 and redraws the preference.
	 */
	public void saveValueName (int value) {
		boolean bChanged = true;
		if (mDefault == value) {
			bChanged = false;
		}
		
		if (bChanged == true) {
			mDefault = value;
			persistInt (value);
			notifyChanged();
		}
	}
}
