/*
 * Builds rows for an image list dialog: each row is inflated from the given layout and shows
 * drawables[position] beside the entry text. The five-argument constructor turns on a checked
 * mode, where rows use a CheckedTextView and the row at index is marked checked; the four-argument
 * one uses a plain TextView. The row layout must hold R.id.image and either R.id.check or
 * R.id.text to match the mode.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

public class ImageArrayAdapter extends ArrayAdapter<CharSequence> {

    /**
     * Indexed by row position, so it needs at least as many elements as there are entries, or
     * getView throws ArrayIndexOutOfBoundsException.
     */
    private Drawable[] drawables;
    private int mRowLayourId;
    /**
     * Position of the checked row; only read in checked mode.
     */
    private int index;
    private boolean mCheckedText;

    public ImageArrayAdapter(Context context, int textViewResourceId, CharSequence[] objects, Drawable[] drawables, int index) {
        super(context, textViewResourceId, objects);

        this.index = index;
        this.drawables = drawables;

        mRowLayourId = textViewResourceId;
        mCheckedText = true;
    }
    public ImageArrayAdapter(Context context, int textViewResourceId, CharSequence[] objects, Drawable[] drawables) {
        super(context, textViewResourceId, objects);

        this.index = 0;
        this.drawables = drawables;

        mRowLayourId = textViewResourceId;
        mCheckedText = false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 新しく表示するViewを作成
        // レイアウト設定
        LayoutInflater inflater = ((Activity)this.getContext()).getLayoutInflater();
        // convertView is not reused; every call inflates a fresh row.
        View alertView = inflater.inflate(mRowLayourId, parent, false);

        if (mCheckedText == true) {
            // ImageViewに画像を設定
            ImageView imageView = (ImageView) alertView.findViewById(R.id.image);
            imageView.setImageDrawable(this.drawables[position]);
            // TextViewに文字列を設定する
            CheckedTextView ctextView = (CheckedTextView) alertView.findViewById(R.id.check);
            ctextView.setText(getItem(position));
            // Rows are fresh and start unchecked, so only the match is set; with index 2, only the
            // third row shows a check.
            if (position == index) {
                ctextView.setChecked(true);
            }
        } else {
            // ImageViewに画像を設定
            ImageView imageView = (ImageView) alertView.findViewById(R.id.image);
            imageView.setImageDrawable(this.drawables[position]);
            // TextViewに文字列を設定する
            TextView textView = (TextView) alertView.findViewById(R.id.text);
            textView.setText(getItem(position));
        }

        return alertView;
    }

    /**
     * Takes effect on rows built after this call; nothing here asks the list to redraw.
     */
    public void setIndex(int index) {
        this.index = index;
    }
    public int getIndex() {
        return index;
    }
}
