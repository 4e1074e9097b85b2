/*
 * A ListPreference that adds an image per entry and a big-image flag, and keeps its own copies of
 * entries, entry values and the selected value for ImageListDialogFragment. The XML constructor
 * reads the custom attributes and turns each string of the images array into a drawable; the
 * setEntries and setEntryValues overloads refresh the cached arrays. The selection lives in
 * mStrSelected: it is loaded from storage in onSetInitialValue and replaced in memory by setValue.
 * Only saveValueName writes it back, persisting and notifying when it changes.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.res.ResourcesCompat;
import androidx.preference.ListPreference;

public class ImageListDialogPreference extends ListPreference{

    static final String TAG = "ImageListDialogPreference";

    private Drawable[] drawables;
    private boolean mBigImage;
    private String mStrSelected;

    private Context mContext = null;

    /**
     * Returned by getDialogEntries and getDialogEntryValues; with the one-argument constructor
     * they stay null until a setter fills them.
     */
    private CharSequence[] mEntries = null;
    private CharSequence[] mEntryValues = null;


    public ImageListDialogPreference(Context context){
        super(context);
        mStrSelected = "";
        drawables = null;
        mBigImage = false;
        mEntries = null;
        mEntryValues = null;
        this.mContext = context;
    }

    public ImageListDialogPreference(Context context, AttributeSet attrs){
        super(context,attrs);
        mStrSelected = "";
        drawables = null;
        mBigImage = false;
        mEntries = null;
        mEntryValues = null;
        this.mContext = context;

        //get attributes
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ImageListPreference);
        // getIndexCount counts only attributes actually set. The bigImage flag is read only when
        // two or more are set. The images array is read by its styleable index.
        int arrlen = arr.getIndexCount();
        // bigImage は大きい画像の指定、images は画像一覧のリソースID
        if( arrlen > 1 ){
            mBigImage = arr.getBoolean(R.styleable.ImageListPreference_bigImage, false);
        }
        if( arrlen > 0 ){
           int imagesResourceId = arr.getResourceId(R.styleable.ImageListPreference_images, -1);

           if (imagesResourceId != -1) {
              // Each string is read as a path whose resource name lies between the first '/' and
              // the last '.'; a string with no '.' makes substring throw.
              String[] icons = context.getResources().getStringArray(imagesResourceId);

              int len = icons.length;
              if (len > 0) {
                 drawables = new Drawable[len];

                 for (int i = 0; i < len; i++) {
                    String iconName = icons[i].substring(
                            icons[i].indexOf('/') + 1,
                            icons[i].lastIndexOf('.'));
                    // getIdentifier returns 0 when no resource matches. Example: "a/b/icon.png"
                    // gives "b/icon", which is tried first as type/name.
                    int id = context.getResources().getIdentifier(iconName, null,
                            context.getPackageName());
                    if (0 != id) {
                       try {
                          // A failed load leaves this slot null, and the adapter then shows no
                          // image for that row.
                          drawables[i] = ResourcesCompat.getDrawable(context.getResources(), id, null);
                       } catch (Exception ex) {
                          ex.printStackTrace();
                       }
                    } else {
                        // Fallback lookup under the drawable type: "b/icon" becomes
                        // "drawable/icon".
                        id = context.getResources().getIdentifier("drawable/" + iconName.substring(iconName.indexOf('/') + 1), null,
                                context.getPackageName());
                        if(id != 0) {
                            try {
                                drawables[i] = ResourcesCompat.getDrawable(context.getResources(), id, null);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            try {
                                // When both lookups fail, the row gets the ic_list_icon_none
                                // placeholder.
                                drawables[i] = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_list_icon_none, null);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                 }
              }
           }
        }
        arr.recycle();

        // 設定値の読み込み
        mEntries = getEntries();
        mEntryValues = getEntryValues();
    }

    public void setEntryValues( int entryValuesResId ){
        super.setEntryValues(entryValuesResId);
        // 設定値の読み込み
        if( this.mContext != null ) {
            // Re-reads the same array resource so the cache holds what the superclass now uses.
            mEntryValues = this.mContext.getResources().getStringArray(entryValuesResId);
        }
    }

    public void setEntryValues( CharSequence[] entryValues ) {
        super.setEntryValues(entryValues);
        // A null argument still reaches the superclass but leaves the previous cache in place.
        if( entryValues != null ){
            mEntryValues = entryValues;
        }
    }

    public void setEntries( int entriesResId ){
        super.setEntries( entriesResId );
        // エントリーの読み込み
        if( this.mContext != null ) {
            mEntries = this.mContext.getResources().getStringArray(entriesResId);
        }
    }

    public void setEntries( CharSequence[] entries ) {
        super.setEntries(entries);
        if( entries != null ){
            // As with entry values, a null array does not clear the cache.
            mEntries = entries;
        }
    }

    /**
     * With a null default, "" is used when nothing is persisted.
     */
    @Override
    protected void onSetInitialValue( Object defaultValue ) {

        // The loaded value only goes into memory; nothing is persisted here.
        mStrSelected = getPersistedString( defaultValue != null ? (String)defaultValue : "" );
    }

    @Override
    public void setValue( String strValue ) {
        // Unlike the superclass, this neither persists nor notifies, and a null value is ignored.
        if( strValue != null ) {
            mStrSelected = strValue;
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The default is taken as the raw string from the XML attribute.
        return a.getString(index);
    }

    public String retrieveValueName(){
        // Reads storage directly, so after setValue it can differ from mStrSelected.
        return getPersistedString("");
    }

    public void setImages(Drawable[] drawables) {

        // The copy keeps later edits to the caller's array out of this preference; an empty array
        // keeps the old images.
        int len = drawables.length;
        if( len > 0 ){
            this.drawables = new Drawable[len];
            System.arraycopy( drawables, 0, this.drawables, 0, len );
        }
    }

    public void setBigImages( boolean isBigImage ){
        if( isBigImage == true ){
            mBigImage = true;
        } else {
            mBigImage = false;
        }
    }

    public boolean getBigImages(){
        return mBigImage;
    }

    public String getmStrSelected() {
        return mStrSelected;
    }

    public int getEntryCount(){
        // Throws if entry values were never set.
        return mEntryValues.length;
    }

    public CharSequence[] getDialogEntries(){
        return mEntries;
    }
    public CharSequence[] getDialogEntryValues(){
        return mEntryValues;
    }

    public Drawable[] getImages() {
        return drawables;
    }

    /**
     * Persists and notifies only when value is non-null and differs from the current value.
     */
    public void saveValueName(String value) {
        boolean changeValue = false;
        if (value != null) {
            // mStrSelected is non-null here because the constructors start it at "" and setValue
            // ignores null.
            changeValue = !mStrSelected.equals(value);
        }
        if (changeValue) {
            mStrSelected = value;
            persistString(value);
            // Tells the preference framework the value changed so the preference row is redrawn.
            notifyChanged();
        }
    }
}
