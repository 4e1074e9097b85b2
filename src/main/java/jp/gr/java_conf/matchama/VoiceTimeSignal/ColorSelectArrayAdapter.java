/*
 * ArrayAdapter for the color picker list. It builds each row from parallel arrays of display names
 * and color strings, checks the row whose value matches the saved color, and fills a swatch with
 * the parsed color. Each row is inflated fresh for its position.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.annotation.NonNull;

/**
 * カラー選択ダイアログ Preference DialogFragment 用 ArrayAdapter 継承クラス：
 * カラー選択リストの CheckedTextView, 選択カラーの長方形描画を実装
 */
public class ColorSelectArrayAdapter extends ArrayAdapter<CharSequence> {
	
	Context mContext = null;
	/**
	 * Display names, indexed by position in parallel with mValues.
	 */
	CharSequence[] mEntries = null;
	/**
	 * Color strings, which must be at least as long as mEntries because getView reads both at the
	 * same position.
	 */
	CharSequence[] mValues  = null;
	
	/**
	 * The currently saved color string that decides which row is checked.
	 */
	String mStrSavedColor = "";
	ColorSelectListDialogFragment mColorSelectListFragment = null;
	
	public ColorSelectArrayAdapter(@NonNull Context context, int resource, @NonNull CharSequence[] objects,
			@NonNull CharSequence[] values, ColorSelectListDialogFragment ColorSelectListFragment, String strSavedColor) {

		super(context, resource, objects);
		
		mContext = context;
		mEntries = objects;
		mValues  =  values;
		
		mColorSelectListFragment = ColorSelectListFragment;
		
		//	保存済みの選択カラー：
		mStrSavedColor = strSavedColor;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // A new row is inflated for every call and convertView is not reused, so each row starts
	    // unchecked.
	    View view = inflater.inflate(R.layout.layout_colorselectlistpreference, parent, false);
	    
	    // The row's view id is set to its list position.
	    view.setId(position);
	    CheckedTextView tvColorName = (CheckedTextView) view.findViewById(R.id.ctv_ColorName);
	    ImageView ivColorNameRect = (ImageView) view.findViewById(R.id.ivColorNameRect);

	    CharSequence strColorName = mEntries[position];
	    CharSequence strColorValue = mValues[position];
	    
	    //	チェックボックス表示
		//	保存済みの選択カラーとの突合
	    if(mStrSavedColor.equalsIgnoreCase(strColorValue.toString()) == true) {
	    	tvColorName.setChecked(true);
	    }
	    
	    tvColorName.setText(strColorName);
	    
	    // Color.parseColor throws on a string it cannot parse; the empty catch then leaves the
	    // swatch without a color.
	    try {
    	    //	カラー長方形に色を重ねる
    	    int nColor = Color.parseColor(strColorValue.toString());
    	    ivColorNameRect.setBackgroundColor(nColor);
	    }
	    catch (Exception e) {}

	    return view;
	}
}
