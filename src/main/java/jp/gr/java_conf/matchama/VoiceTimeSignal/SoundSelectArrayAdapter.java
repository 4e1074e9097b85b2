/*
 * Builds the rows of a single-choice sound list. Each row shows an entry label in a
 * CheckedTextView and a play icon, and the row at index is checked. The constructor turns the
 * parallel code strings into integers, with empty strings becoming -1, so that mSoundCodes lines
 * up with the entries by position. Tapping a row's icon broadcasts a sample-play request with that
 * row's sound code and the current selection code. It also remembers the tapped icon, so
 * changePlayImage can later switch that icon between its playing and idle images.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class SoundSelectArrayAdapter extends ArrayAdapter<CharSequence> {
    /**
     * Position of the checked row. The default of -1 leaves no row checked, because positions
     * start at 0.
     */
    private int index = -1;
    /**
     * One sound code per entry, in the same order as the code array given to the constructor. The
     * click handler reads it by row position.
     */
    List<Integer> mSoundCodes = null;
    private Context mContext = null;
    /**
     * Icon of the row whose sample was last requested. changePlayImage acts only on this view, and
     * it stays null until the first tap.
     */
    private ImageView mPlayingImageView = null;
    /**
     * Sent with each sample broadcast as PARAM_SOUNDSELECTION_CODE.
     */
    private int mSoundSelectionCode = 1;
    /**
     * Row whose icon is drawn disabled with the no-display image. Any negative value leaves every
     * icon enabled.
     */
    private int mNoDisplaySamplePos = -1;

    public SoundSelectArrayAdapter(Context context, int resource, CharSequence[] stName, CharSequence[] str_SoundCodes, int index) {
        super(context, resource, stName);
        mContext = context;
        this.index = index;

        mSoundCodes = new ArrayList();
        for(int i = 0; i < str_SoundCodes.length; i++) {
            // Each element is cast to String, and a non-empty value must parse as an int, or the
            // constructor throws. Example: codes {"", "3"} give mSoundCodes [-1, 3].
            String strSoundCode = (String) str_SoundCodes[i];

            if(strSoundCode.equalsIgnoreCase(""))
            {
                mSoundCodes.add(-1);
            }
            else
            {
                mSoundCodes.add(Integer.parseInt(strSoundCode));
            }
        }
    }

    /**
     * Takes effect as rows are next built by getView. Rows already on screen keep their old icon.
     */
    public void SetNoSamplePos(Context context, int SamplePos)
    {
        mNoDisplaySamplePos = SamplePos;
    }

    public void SetSoundSelectionCode(Context context, int SoundSelectionCode)
    {
        mSoundSelectionCode = SoundSelectionCode;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The adapter's context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) getContext();

        LayoutInflater inflater = activity.getLayoutInflater();
        // A new row view is inflated on every call, so each row starts from the layout's state and
        // only needs to be set here, never reset.
        View view = inflater.inflate(R.layout.layout_soundselectlistpreference, parent, false);

        ImageView iv = (ImageView)view.findViewById(R.id.image);

        if(mNoDisplaySamplePos >= 0) {
            if (position == mNoDisplaySamplePos) {
                iv.setEnabled(false);
                iv.setImageResource(R.drawable.ic_sound_play_nodisplay);
            } else {
                iv.setEnabled(true);
                iv.setImageResource(R.drawable.ic_sound_play_noselect);
            }
        }
        else
        {
            iv.setEnabled(true);
            iv.setImageResource(R.drawable.ic_sound_play_noselect);
        }

        final CheckedTextView tv = (CheckedTextView)view.findViewById(R.id.check);
        tv.setText(getItem(position));

        if(position == index) {
            tv.setChecked(true);
        }
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against entries outnumbering codes. A tap on a row without a code sends
                // nothing.
                if(position >= 0 && position < mSoundCodes.size()) {
                    // Restores the previously tapped icon's idle image before this icon becomes
                    // the tracked one.
                    changePlayImage(false);
                    mPlayingImageView = (ImageView)v;
                    int iSoundCode = mSoundCodes.get(position);

                    Intent intent = new Intent();
                    intent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SOUNDPLAY_SAMPLE");
                    // Entries given an empty code string send -1 here.
                    intent.putExtra("PARAM_SELECTEDSOUND_CODE", iSoundCode);
                    intent.putExtra("PARAM_SOUNDSELECTION_CODE", mSoundSelectionCode);
                    if (mContext != null)
                        mContext.sendBroadcast(intent);
                }

            }
        });

        return view;
    }

    /**
     * Sets the playing image when bPlay is true and the idle image otherwise, on the last tapped
     * icon only. Before any tap it does nothing.
     */
    public void changePlayImage(boolean bPlay)
    {
        if(mPlayingImageView != null) {
            if (bPlay) {
                mPlayingImageView.setImageResource(R.drawable.ic_sound_play);
            } else {
                mPlayingImageView.setImageResource(R.drawable.ic_sound_play_noselect);
            }
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
