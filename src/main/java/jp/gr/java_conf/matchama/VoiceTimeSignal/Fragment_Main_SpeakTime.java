/*
 * Shows the speak-time controls of the main screen: three toggles for speaking the time at
 * screen-on, by media button and by device shake, a button that asks for the time to be spoken
 * now, and spinners for the push button's notice method and tail. Each control writes its value to
 * the private "VoiceTimeSignal_Pref" preferences, and the toggles and the notice method also
 * announce the change with an EVENT_SETTING_CHANGED broadcast. A receiver registered in onCreate
 * and removed in onDestroy takes broadcasts from the rest of the app and brings the widgets back
 * in line with the stored preferences. The mbSendInfoToService flag, read under its lock, lets the
 * receiver reset the toggles while their listeners store the new values but broadcast nothing. The
 * image buttons open Activity_Settings_Base behind a wait spinner that an EVENT_FINISH_WAITSPINNER
 * broadcast dismisses.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

/**
 * Fragment whose widgets mirror the speak-time preferences; widget fields stay null until
 * onCreateView runs, so every receiver path that touches them checks for null first.
 */
public class Fragment_Main_SpeakTime extends Fragment {
    /**
     * Host activity captured in onCreate; it is used for preferences, broadcasts and the receiver
     * registration, so it must be set before onCreateView and the receiver run.
     */
    private Context mContext = null;
    private View mMainView = null;
    /**
     * These three toggles are assigned in onCreateView. The receiver may be called between
     * onCreate and onCreateView, while they are still null.
     */
    private ToggleButton mTg_SpeakTimeAtScreenOn = null;
    private ToggleButton mTg_SpeakTimeByMediaButton = null;
    private ToggleButton mTg_SpeakTimeByDeviceShake = null;
    private ImageButton mBtn_SpeakNowTime = null;
    private ImageButton mBtn_AlarmSettings = null;
    private Spinner mSpn_Tail = null;
    private Spinner mSpn_NoticeMethod = null;
    /**
     * Numeric tail value last read from or written to "Pref_SpeakTime_PushButton_Tail"; the tail
     * listener updates it before committing it.
     */
    private int mSpeakTimeButtonTail;

    /**
     * Display texts of the tail spinner; they are swapped between two resource arrays when the
     * voice engine changes, and entry i is taken to match value i of mTailValues.
     */
    private String[] mTailEentries;
    /**
     * Numeric tail values as strings, parsed with Integer.parseInt when matched; a non-numeric
     * entry would throw NumberFormatException.
     */
    private String[] mTailValues;

    // for inhibit mutual controls
    private boolean mbSendInfoToService = true;
    /**
     * Guards mbSendInfoToService; the receiver clears and restores the flag, and the toggle
     * listeners read it inside the same lock.
     */
    private Object mSendInfoToServiceLockObject = new Object();

    // for Spinner of SpeakTime_Tail
    private ArrayAdapter<String> mTailAdapter = null;

    // for Wait dialog of loading activity
    private ProgressFragment mWaitProgressDialog = null;

    /**
     * Registers the event receiver and builds the wait dialog before any view exists, so
     * broadcasts can be handled from this point until onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this.getActivity();

        // register broadcast receiver
        IntentFilter filter = new IntentFilter();
        // Six actions are handled here; EVENT_SETTING_CHANGED is also what this fragment sends, so
        // its own sends loop back into SettingsChanged.
        filter.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SETTING_CHANGED_BYTIMER");
        filter.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_STATUS_CHANGED_BYEVENT");
        filter.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_FINISH_WAITSPINNER");
        filter.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_NOTIFY_ALLSTOP_FORLOADSETTINGS");
        filter.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_UPDATE_TOGGLE_BUTTONS");
        filter.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SETTING_CHANGED");
        // RECEIVER_NOT_EXPORTED restricts delivery to broadcasts from this app, which is where all
        // of these actions are sent.
        ContextCompat.registerReceiver(mContext, VoiceTimeSignalEventReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // make wait spinner dialog
        mWaitProgressDialog = VoiceTimeSignalLib.MakeWaitSpinnerDialog(mContext);
    }

    /**
     * Unregisters the receiver added in onCreate; the two calls must stay paired, because
     * unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    @Override
    public void onDestroy() {
        // unregister broadcast receiver.
        mContext.unregisterReceiver(VoiceTimeSignalEventReceiver);

        super.onDestroy();
    }

    /**
     * Inflates the layout, sets each widget from the stored preferences, then attaches listeners,
     * so loading the stored state does not write it back or broadcast it.
     */
    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle saveInstanceState) {
        // Instantiate View by inflater
        View v = inflator.inflate(R.layout.layout_fragment_main_speaktime, container, false);
        mMainView = v;

        // get settings from SharedPreferences
        SharedPreferences preferences = mContext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
        // All three trigger toggles default to off when their preference has never been written.
        boolean bSpeakTimeAtScreenOn = preferences.getBoolean("Pref_SpeakTimeAtScreenOn", false);
        boolean bSpeakTimeByMediaButton = preferences.getBoolean("Pref_SpeakTimeByMediaButton", false);
        boolean bSpeakTimeByDeviceShake = preferences.getBoolean("Pref_SpeakTimeByDeviceShake", false);
        int iTimeSpeakButtonNoticeMethod = preferences.getInt("Pref_SpeakTime_PushButton_NoticeMethod", 0);
        // The tail defaults to 1 and the notice method to 0; both are later matched against the
        // numeric values arrays to choose a spinner position.
        mSpeakTimeButtonTail = preferences.getInt("Pref_SpeakTime_PushButton_Tail", 1);
        // Final so the listeners below may capture it; value 1 selects the TTS tail texts.
        final int iVoiceEngine = preferences.getInt("Pref_VoiceEngine", 0);

        // Find and configure each objects of the widget
        mTg_SpeakTimeAtScreenOn = (ToggleButton) v.findViewById(R.id.tg_SpeakTimeAtScreenOn);
        // The checked state is set before the listener is attached a few lines below; setting it
        // afterwards would commit the same value again and send a setting-change broadcast during
        // view creation.
        if (bSpeakTimeAtScreenOn) {
            // set on
            mTg_SpeakTimeAtScreenOn.setChecked(true);
        } else {
            // set off
            mTg_SpeakTimeAtScreenOn.setChecked(false);
        }
        // callback when check
        mTg_SpeakTimeAtScreenOn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            // Runs for user taps and for setChecked calls from the receiver, but only when the
            // state actually changes, since a CompoundButton reports no change for an unchanged
            // value.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // write to SharedPreferences
                SharedPreferences bpreferences = mContext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
                Editor beditor = bpreferences.edit();
                beditor.putBoolean("Pref_SpeakTimeAtScreenOn", isChecked);
                // commit() writes synchronously, so the preference already holds the new value
                // when the broadcast below is read by other receivers.
                beditor.commit();

                // return immediately if this call originate from receive event
                boolean bWorkFlg = false;
                // The flag is false only while the ALLSTOP handler resets the toggles; the
                // preference is still stored in that case, but nothing is broadcast.
                synchronized (mSendInfoToServiceLockObject) {
                    bWorkFlg = mbSendInfoToService;
                }
                // Returning here during the ALLSTOP reset keeps the forced "off" values from being
                // announced as user changes.
                if (!bWorkFlg) return;

                // send notify for change settings
                SendSettingChangeEvent(mContext, "Pref_SpeakTimeAtScreenOn");
            }
        });

        // Same load-then-listen pattern as the screen-on toggle, for the media button preference.
        mTg_SpeakTimeByMediaButton = (ToggleButton) v.findViewById(R.id.tg_SpeakTimeByMediaButton);
        if (bSpeakTimeByMediaButton) {
            // set on
            mTg_SpeakTimeByMediaButton.setChecked(true);
        } else {
            // set off
            mTg_SpeakTimeByMediaButton.setChecked(false);
        }
        // callback when check
        mTg_SpeakTimeByMediaButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // write to SharedPreferences
                SharedPreferences bpreferences = mContext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
                Editor beditor = bpreferences.edit();
                beditor.putBoolean("Pref_SpeakTimeByMediaButton", isChecked);
                beditor.commit();

                // return immediately if this call originate from receive event
                boolean bWorkFlg = false;
                synchronized (mSendInfoToServiceLockObject) {
                    bWorkFlg = mbSendInfoToService;
                }
                if (!bWorkFlg) return;

                // send notify for change settings
                SendSettingChangeEvent(mContext, "Pref_SpeakTimeByMediaButton");
            }
        });

        // Same load-then-listen pattern again, for the device-shake preference.
        mTg_SpeakTimeByDeviceShake = (ToggleButton) v.findViewById(R.id.tg_SpeakTimeByDeviceShake);
        if (bSpeakTimeByDeviceShake) {
            // set on
            mTg_SpeakTimeByDeviceShake.setChecked(true);
        } else {
            // set off
            mTg_SpeakTimeByDeviceShake.setChecked(false);
        }
        // callback when check
        mTg_SpeakTimeByDeviceShake.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // write to SharedPreferences
                SharedPreferences bpreferences = mContext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
                Editor beditor = bpreferences.edit();
                beditor.putBoolean("Pref_SpeakTimeByDeviceShake", isChecked);
                beditor.commit();

                // return immediately if this call originate from receive event
                boolean bWorkFlg = false;
                synchronized (mSendInfoToServiceLockObject) {
                    bWorkFlg = mbSendInfoToService;
                }
                if (!bWorkFlg) return;

                // send notify for change settings
                SendSettingChangeEvent(mContext, "Pref_SpeakTimeByDeviceShake");
            }
        });

        mBtn_SpeakNowTime = (ImageButton) v.findViewById(R.id.btn_SpeakNowTime);
        mBtn_SpeakNowTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only broadcasts EVENT_SPEAKTIMEPUSHBUTTON_TAP; whatever receives it does
                // the speaking.
                SendSpeakNowTime();
            }
        });

        mSpn_NoticeMethod = (Spinner)v.findViewById(R.id.spn_SpeakTime_NoticeMethod);
        // The adapter holds the display texts; the parallel values array maps each position back
        // to the stored integer.
        final ArrayAdapter<String> strTypeAdapter = new ArrayAdapter<String>(mContext, R.layout.layout_spinner_item);
        strTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        final String[] typeEntries = getResources().getStringArray(R.array.pref_List_SpeakTimeNoticeMethod_Entries);
        final String[] typeValues = getResources().getStringArray(R.array.pref_List_SpeakTimeNoticeMethod_Values);
        for (int i = 0; i < typeEntries.length; i++) {
            strTypeAdapter.add(typeEntries[i]);
        }
        mSpn_NoticeMethod.setAdapter(strTypeAdapter);
        // Position lookup: if the values were {"0","1"} and the stored method is 1, the loop stops
        // at i = 1; when no value matches, position 0 stays selected.
        int iSpn_NoticeMethod_Index = 0;
        for (int i = 0; i < typeValues.length; i++) {
            if (Integer.parseInt(typeValues[i]) == iTimeSpeakButtonNoticeMethod) {
                iSpn_NoticeMethod_Index = i;
                break;
            }
        }
        mSpn_NoticeMethod.setSelection(iSpn_NoticeMethod_Index);
        mSpn_NoticeMethod.setPrompt(getString(R.string.txt_List_VoiceTimeSignal_Type));
        // Maps the chosen text back to its integer, stores it, updates the tail spinner and icon,
        // and broadcasts the change.
        mSpn_NoticeMethod.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // selected
                String sentry = strTypeAdapter.getItem(position);
                // The loop has no break, so if two entries shared the same text, each match would
                // run in turn and the last one's value would end up stored.
                for (int i = 0; i < typeEntries.length; i++) {
                    if (sentry.equals(typeEntries[i])) {
                        int iType = Integer.parseInt(typeValues[i]);
                        // write to SharedPreferences
                        SharedPreferences preferences = mContext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
                        Editor editor = preferences.edit();
                        editor.putInt("Pref_SpeakTime_PushButton_NoticeMethod", iType);
                        // Committed before the broadcast below. That broadcast also reaches this
                        // fragment's own receiver, where SettingsChanged has no branch for this
                        // name and does nothing.
                        editor.commit();

                        // diable Tail spinner if set minute repeater
                        if (iType == 1) {
                            // Method value 1 disables the tail spinner and selects the
                            // minute-repeater icon; any other value enables it again.
                            mSpn_Tail.setEnabled(false);
                        } else {
                            mSpn_Tail.setEnabled(true);
                        }

                        // change icon of SpeakNowTime button
                        ChangeTimeSpeakButtonIcon(mMainView, iType);

                        // send notify for change settings
                        SendSettingChangeEvent(mContext, "Pref_SpeakTime_PushButton_NoticeMethod");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // configure Tail spinner
        mSpn_Tail = (Spinner)v.findViewById((R.id.spn_SpeakTime_Tail));
        // The tail adapter is a field so ReCreateTailSpinner can clear and refill it when the
        // voice engine changes.
        mTailAdapter = new ArrayAdapter<String>(mContext, R.layout.layout_spinner_item);
        mTailAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Voice engine 1 uses the TTS texts; both entry arrays share the single values array read
        // below, so they must have the same length and order.
        if (iVoiceEngine == 1) {
            mTailEentries = getResources().getStringArray(R.array.pref_List_SpeakTimeTail_TTS_Entries);
        } else {
            mTailEentries = getResources().getStringArray(R.array.pref_List_SpeakTimeTail_Entries);
        }
        mTailValues = getResources().getStringArray(R.array.pref_List_SpeakTimeTail_Values);
        for (String sentry : mTailEentries) {
            mTailAdapter.add(sentry);
        }
        mSpn_Tail.setAdapter(mTailAdapter);
        // Example: with values {"0","1","2"} and the default tail 1, the spinner opens at position
        // 1; an unmatched value falls back to position 0.
        int iSpn_TailIndex = 0;
        for (int i = 0; i < mTailValues.length; i++) {
            if (Integer.parseInt(mTailValues[i]) == mSpeakTimeButtonTail) {
                iSpn_TailIndex = i;
                break;
            }
        }
        mSpn_Tail.setSelection(iSpn_TailIndex);
        mSpn_Tail.setPrompt(getString(R.string.txt_List_VoiceTimeSignal_Tail));
        mSpn_Tail.setOnItemSelectedListener(new OnItemSelectedListener() {
            // Finds the chosen text's index in mTailEentries and stores the value at the same
            // index of mTailValues.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // selected
                String sentry = mTailAdapter.getItem(position);
                for (int i = 0; i < mTailEentries.length; i++) {
                    if (sentry.equals(mTailEentries[i])) {
                        mSpeakTimeButtonTail = Integer.parseInt(mTailValues[i]);
                        // write to SharedPreferences
                        SharedPreferences preferences = mContext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
                        Editor editor = preferences.edit();
                        editor.putInt("Pref_SpeakTime_PushButton_Tail", mSpeakTimeButtonTail);
                        // Unlike the notice method, a tail change is only stored; no
                        // setting-change broadcast is sent.
                        editor.commit();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // diable Tail spinner if set minute repeater
        if (iTimeSpeakButtonNoticeMethod == 1) {
            // Sets the same enabled state the notice-method listener applies, so the tail spinner
            // is correct before any selection event arrives.
            mSpn_Tail.setEnabled(false);
        } else {
            mSpn_Tail.setEnabled(true);
        }

        //
        // Enable touch event to title label & explain label of the ToggleButtons
        //
        TextView tv_SpeakTimeAtScreenOn = (TextView) v.findViewById(R.id.tv_SpeakTimeAtScreenOn);
        // The title labels open an explanation dialog instead of toggling the setting.
        tv_SpeakTimeAtScreenOn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Display explain dialog
                DisplayExplain(mContext,
                        R.string.txt_Title_SpeakTimeAtScreenOn,
                        R.string.txt_Title_SpeakTimeAtScreenOn_Desc);
            }
        });

        // set click listener for show ScreenOn Settings activity
        ImageButton btnSpeakTimeScreenOn = (ImageButton) v.findViewById(R.id.tv_SpeakTimeScreenOn_ImageIcon);
        // Shows the wait spinner first; it stays visible until an EVENT_FINISH_WAITSPINNER
        // broadcast reaches this fragment's receiver.
        btnSpeakTimeScreenOn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // show progress spinner
                VoiceTimeSignalLib.ShowSpinnerDialog((AppCompatActivity) Fragment_Main_SpeakTime.this.getActivity(), mWaitProgressDialog);

                // show the activity
                Intent intent = new Intent(mContext, Activity_Settings_Base.class);
                // Set number of Settings Fragment which are displayed in the Activity
                intent.putExtra("PARAM_SETTINGSFRAGMENT_NO", 4);
                // Extra value 4 tells Activity_Settings_Base which settings fragment to display;
                // the media button and shake icons pass 5 and 6.
                startActivity(intent);
            }
        });

        TextView tv_SpeakTimeByMediaButton = (TextView) v.findViewById(R.id.tv_SpeakTimeByMediaButton);
        tv_SpeakTimeByMediaButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Display explain dialog
                DisplayExplain(mContext,
                        R.string.txt_Title_SpeakTimeByMediaButton,
                        R.string.txt_Title_SpeakTimeByMediaButton_Desc);
            }
        });

        // set click listener for show MediaButton Settings activity
        ImageButton btnSpeakTimeMediaButton = (ImageButton) v.findViewById(R.id.tv_SpeakTimeMediaButton_ImageIcon);
        btnSpeakTimeMediaButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // show progress spinner
                VoiceTimeSignalLib.ShowSpinnerDialog((AppCompatActivity) Fragment_Main_SpeakTime.this.getActivity(), mWaitProgressDialog);

                // show the activity
                Intent intent = new Intent(mContext, Activity_Settings_Base.class);
                // Set number of Settings Fragment which are displayed in the Activity
                intent.putExtra("PARAM_SETTINGSFRAGMENT_NO", 5);
                // Same launch as the screen-on icon, with settings fragment number 5.
                startActivity(intent);
            }
        });

        TextView tv_SpeakTimeByDeviceShake = (TextView)v.findViewById(R.id.tv_SpeakTimeByDeviceShake);
        tv_SpeakTimeByDeviceShake.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Display explain dialog
                DisplayExplain(mContext,
                        R.string.txt_Title_SpeakTimeByDeviceShake,
                        R.string.txt_Title_SpeakTimeByDeviceShake_Desc);
            }
        });

        // set click listener for show DeviceShake Settings activity
        ImageButton btnSpeakTimeDeviceShake = (ImageButton) v.findViewById(R.id.tv_SpeakTimeDeviceShake_ImageIcon);
        btnSpeakTimeDeviceShake.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // show progress spinner
                VoiceTimeSignalLib.ShowSpinnerDialog((AppCompatActivity) Fragment_Main_SpeakTime.this.getActivity(), mWaitProgressDialog);

                // show the activity
                Intent intent = new Intent(mContext, Activity_Settings_Base.class);
                // Set number of Settings Fragment which are displayed in the Activity
                intent.putExtra("PARAM_SETTINGSFRAGMENT_NO", 6);
                // Same launch again, with settings fragment number 6.
                startActivity(intent);
            }
        });

        // Change icon of the button and Label for SpeakTime button
        ChangeTimeSpeakButtonIcon(v, iTimeSpeakButtonNoticeMethod);
        // The push button icon uses the value already read above; these three each read their own
        // notice-method preference, which differs from the push button's.
        ChangeTimeSpeakScreenOnIcon(v);
        ChangeTimeSpeakMediaButtonIcon(v);
        ChangeTimeSpeakDeviceShakeIcon(v);

        // send FinishWaitSpinner intent
        SendFinishWaitSpinnerIntent();

        // The FINISH_WAITSPINNER broadcast sent just before is caught by this fragment's receiver,
        // which dismisses the wait dialog left open when a settings screen was launched.
        return v;
    }

    /**
     * Display explain dialog
     * @param context
     * @param titleId
     * @param explainId
     */
    private void DisplayExplain(Context context, int titleId, int explainId) {
        // Inflates the shared explanation layout, fills in the two string resources and shows it
        // in an AlertDialog attached to the host activity.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_explaindialog,
                (ViewGroup) mMainView.findViewById(R.id.explaindialog));
        TextView tvtitle = (TextView) layout.findViewById(R.id.txt_title);
        tvtitle.setText(titleId);
        TextView tvexplain = (TextView) layout.findViewById(R.id.txt_explain);
        tvexplain.setText(explainId);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layout);
        // The empty handler is enough, because the dialog closes itself when its button is
        // pressed.
        builder.setPositiveButton(R.string.txt_Ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * reconfigure the entries of tail spinner
     */
    private void ReCreateTailSpinner(Context context, int iVoiceEngine) {
        // rebuild adapter entries
        mTailAdapter.clear();
        // Only the display texts change; mTailValues and the current spinner position are kept, so
        // the same position still maps to the same stored value.
        if (iVoiceEngine == 1) {
            mTailEentries = getResources().getStringArray(R.array.pref_List_SpeakTimeTail_TTS_Entries);
        } else {
            mTailEentries = getResources().getStringArray(R.array.pref_List_SpeakTimeTail_Entries);
        }
        // The adapter was cleared above, so it now holds exactly the new entry set.
        for (String sentry : mTailEentries) {
            mTailAdapter.add(sentry);
        }

        // notify change of adapter
        mTailAdapter.notifyDataSetChanged();
    }

    /**
     * Chnage icon of the button for SpeakTime immediate
     * @param v
     * @param mode
     */
    private void ChangeTimeSpeakButtonIcon(View v, int mode) {
        // select button icon
        Drawable d = null;
        // Mode 1 selects the minute-repeater icon and any other value the plain icon, the same
        // rule the notice-method spinner uses.
        if (mode == 1) {
            d = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_speaktimewidget_minuterepeater, null);
        } else {
            d = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_speaktimewidget, null);
        }

        // set to button
        ImageButton btnView = (ImageButton) v.findViewById(R.id.btn_SpeakNowTime);
        // The view is searched by id and may not contain the button, so a missing button is
        // skipped.
        if (btnView != null) {
            btnView.setImageDrawable(d);
        }
    }

    /**
     * Chnage icon of the Toggle button for SpeakTimeAtScreenOn
     *
     * @param v
     */
    private void ChangeTimeSpeakScreenOnIcon(View v) {
        // get method
        int iMinuteRepeaterFlg = 0;
        SharedPreferences apreferences = mContext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
        // Reads "Pref_SpeakTime_NoticeMethod", the screen-on trigger's own method, not the push
        // button's; 1 means the minute-repeater icon.
        iMinuteRepeaterFlg = apreferences.getInt("Pref_SpeakTime_NoticeMethod", 0);

        // select button icon
        Drawable d = null;
        if (iMinuteRepeaterFlg == 1) {
            d = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_speaktimescreenon_minuterepeater, null);
        } else {
            d = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_speaktimescreenon, null);
        }

        // set to button
        ImageButton btnView = (ImageButton) v.findViewById(R.id.tv_SpeakTimeScreenOn_ImageIcon);
        if (btnView != null) {
            btnView.setImageDrawable(d);
        }
    }

    /**
     * Chnage icon of the Toggle button for SpeakTimeByMediaButton
     *
     * @param v
     */
    private void ChangeTimeSpeakMediaButtonIcon(View v) {
        // get method
        int iMinuteRepeaterFlg = 0;
        SharedPreferences apreferences = mContext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
        // The media button trigger keeps its method under the "_Mb_" key; a value of 1 picks the
        // minute-repeater icon.
        iMinuteRepeaterFlg = apreferences.getInt("Pref_SpeakTime_Mb_NoticeMethod", 0);

        // select button icon
        Drawable d = null;
        if (iMinuteRepeaterFlg == 1) {
            d = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_speaktimemediabutton_minuterepeater, null);
        } else {
            d = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_speaktimemediabutton, null);
        }

        // set to button
        ImageButton btnView = (ImageButton) v.findViewById(R.id.tv_SpeakTimeMediaButton_ImageIcon);
        if (btnView != null) {
            btnView.setImageDrawable(d);
        }
    }

    /**
     * Change icon of the Toggle button for SpeakTimeByDeviceShake
     *
     * @param v
     */
    private void ChangeTimeSpeakDeviceShakeIcon(View v) {
        // get method
        int iMinuteRepeaterFlg = 0;
        SharedPreferences apreferences = mContext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
        // The device-shake trigger keeps its method under the "_Ds_" key; a value of 1 picks the
        // minute-repeater icon.
        iMinuteRepeaterFlg = apreferences.getInt("Pref_SpeakTime_Ds_NoticeMethod", 0);

        // select button icon
        Drawable d = null;
        if (iMinuteRepeaterFlg == 1) {
            d = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_speaktimedeviceshake_minuterepeater, null);
        } else {
            d = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_speaktimedeviceshake, null);
        }

        // set to button
        ImageButton btnView = (ImageButton) v.findViewById(R.id.tv_SpeakTimeDeviceShake_ImageIcon);
        if (btnView != null) {
            btnView.setImageDrawable(d);
        }
    }

    /*
     * Send intent for change settings of the Time signal
     */
    private void SendSettingChangeEvent(Context context, String sSettingName) {
        // Carries the preference key in PARAM_SETTING_NAME; any receiver of this action has to
        // reread the value from the shared preferences itself.
        Intent intent = new Intent();
        intent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SETTING_CHANGED");
        intent.putExtra("PARAM_SETTING_NAME", sSettingName);
        context.sendBroadcast(intent);
    }

    /*
     * Send intent for SpeakTime by immediate push button
     */
    private void SendSpeakNowTime() {
        // No extras are sent; only the action tells its receiver to speak the current time.
        Intent intent = new Intent();
        intent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SPEAKTIMEPUSHBUTTON_TAP");
        mContext.sendBroadcast(intent);
    }

    /**
     * Send Intent for destroy wait spinner
     */
    private void SendFinishWaitSpinnerIntent()
    {
        // Sent at the end of onCreateView; this fragment's own receiver handles it by dismissing
        // mWaitProgressDialog.
        Intent sintent = new Intent();
        sintent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_FINISH_WAITSPINNER");
        mContext.sendBroadcast(sintent);
    }

    /*
     * Receiver for receive the Intent of Event notify
     */
    private BroadcastReceiver VoiceTimeSignalEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each branch rereads preferences rather than trusting extras; only the setting name
            // travels in the intent.
            String sAction = intent.getAction();
            if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SETTING_CHANGED_BYTIMER".equals(sAction)) {
                // notify from Timer by change setting of TimeSignal
                SharedPreferences preferences = context.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
                // getStringExtra returns null when PARAM_SETTING_NAME is absent, and the
                // equalsIgnoreCase call below then throws, so senders of this action must always
                // set it.
                String sSettingName = intent.getStringExtra("PARAM_SETTING_NAME");
                // Setting a toggle here fires its listener if the state changes; with the flag
                // true, that stores the same value again and broadcasts EVENT_SETTING_CHANGED,
                // which SettingsChanged ignores for these keys.
                if (sSettingName.equalsIgnoreCase("Pref_SpeakTimeAtScreenOn")) {
                    // Receive notify of change settings
                    boolean bRet = preferences.getBoolean("Pref_SpeakTimeAtScreenOn", false);

                    // configure toggle button
                    if (mTg_SpeakTimeAtScreenOn != null) mTg_SpeakTimeAtScreenOn.setChecked(bRet);
                } else if (sSettingName.equalsIgnoreCase("Pref_SpeakTimeByMediaButton")) {
                    // Receive notify of change settings
                    boolean bRet = preferences.getBoolean("Pref_SpeakTimeByMediaButton", false);

                    // configure toggle button
                    if (mTg_SpeakTimeByMediaButton != null) mTg_SpeakTimeByMediaButton.setChecked(bRet);
                } else if (sSettingName.equalsIgnoreCase("Pref_SpeakTimeByDeviceShake")) {
                    // Receive notify of change settings
                    boolean bRet = preferences.getBoolean("Pref_SpeakTimeByDeviceShake", false);

                    // configure toggle button
                    if (mTg_SpeakTimeByDeviceShake != null) mTg_SpeakTimeByDeviceShake.setChecked(bRet);
                } else if (sSettingName.equalsIgnoreCase("Pref_VoiceEngine")) {
                    // Receive notify of change settings
                    SettingsChanged(context, sSettingName);
                }
            } else if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_STATUS_CHANGED_BYEVENT".equals(sAction)) {
                // notify of status changed of trigger events
                SharedPreferences preferences = context.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
                // This action also needs PARAM_SETTING_NAME, for the same reason as above.
                String sSettingName = intent.getStringExtra("PARAM_SETTING_NAME");
                // Only the screen-on and media button toggles are refreshed here; a device-shake
                // name matches no branch and is ignored.
                if (sSettingName.equalsIgnoreCase("Pref_SpeakTimeAtScreenOn")) {
                    // Receive notify of change settings
                    boolean bRet = preferences.getBoolean("Pref_SpeakTimeAtScreenOn", false);
                    // configure toggle button
                    if (mTg_SpeakTimeAtScreenOn != null) mTg_SpeakTimeAtScreenOn.setChecked(bRet);
                } else if (sSettingName.equalsIgnoreCase("Pref_SpeakTimeByMediaButton")) {
                    // Receive notify of change settings
                    boolean bRet = preferences.getBoolean("Pref_SpeakTimeByMediaButton", false);
                    // configure toggle button
                    if (mTg_SpeakTimeByMediaButton != null) mTg_SpeakTimeByMediaButton.setChecked(bRet);
                }
            } else if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_FINISH_WAITSPINNER".equals(sAction)) {
                // destroy Spinner dialog
                VoiceTimeSignalLib.DismissSpinnerDialog(mWaitProgressDialog);
            } else if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_NOTIFY_ALLSTOP_FORLOADSETTINGS".equals(sAction)) {
                // notify immediately when all stopped required to load setting files
                synchronized (mSendInfoToServiceLockObject) {
                    // Disable send event for change settings by this calls
                    mbSendInfoToService = false;
                }

                // reconfigure all of the toggle buttons as default
                if (mTg_SpeakTimeAtScreenOn != null) mTg_SpeakTimeAtScreenOn.setChecked(false);
                // All three toggles are forced off while mbSendInfoToService is false, so their
                // listeners commit false but send no setting-change broadcast.
                if (mTg_SpeakTimeByMediaButton != null) mTg_SpeakTimeByMediaButton.setChecked(false);
                if (mTg_SpeakTimeByDeviceShake != null) mTg_SpeakTimeByDeviceShake.setChecked(false);

                // The flag has to be restored before returning, or every later user toggle would
                // be stored without being broadcast.
                synchronized (mSendInfoToServiceLockObject) {
                    // Enable send event for change settings by this calls
                    mbSendInfoToService = true;
                }

                // Reply to the ALLSTOP request: announces that the toggles are cleared and the
                // settings file may now be loaded.
                Intent aintent = new Intent();
                aintent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_READY_TO_LOAD_APPSETTINGFILE");
                context.sendBroadcast(aintent);
            } else if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_UPDATE_TOGGLE_BUTTONS".equals(sAction)) {
                // notify immediately when required to update all toggle buttons
                SharedPreferences preferences = context.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

                // configure toggle button
                boolean bRet = preferences.getBoolean("Pref_SpeakTimeAtScreenOn", false);
                // Setting the toggles here, with the flag true, lets their listeners broadcast any
                // state that differs from the current one.
                if (mTg_SpeakTimeAtScreenOn != null) mTg_SpeakTimeAtScreenOn.setChecked(bRet);
                bRet = preferences.getBoolean("Pref_SpeakTimeByMediaButton", false);
                if (mTg_SpeakTimeByMediaButton != null) mTg_SpeakTimeByMediaButton.setChecked(bRet);
                bRet = preferences.getBoolean("Pref_SpeakTimeByDeviceShake", false);
                if (mTg_SpeakTimeByDeviceShake != null) mTg_SpeakTimeByDeviceShake.setChecked(bRet);

                // Get tail setting
                int iTail = preferences.getInt("Pref_SpeakTime_PushButton_Tail", 1);
                // Recomputes the tail position from a freshly read values array, the same array as
                // mTailValues, falling back to position 0 when nothing matches.
                int iSpn_TailIndex = 0;
                final String[] TailVals = getResources().getStringArray(R.array.pref_List_SpeakTimeTail_Values);
                for (int i = 0; i < TailVals.length; i++) {
                    if (Integer.parseInt(TailVals[i]) == iTail) {
                        iSpn_TailIndex = i;
                        break;
                    }
                }
                // Only the tail spinner is reset; the notice-method spinner and the icons are left
                // as they are.
                if (mSpn_Tail != null) mSpn_Tail.setSelection(iSpn_TailIndex);
            } else if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SETTING_CHANGED".equals(sAction)) {
                // notify immediately when required to change settings
                String sSettingName = intent.getStringExtra("PARAM_SETTING_NAME");
                // Also receives this fragment's own SendSettingChangeEvent broadcasts; names
                // without a branch in SettingsChanged have no effect.
                SettingsChanged(context, sSettingName);
            }
        }
    };

    /**
     * change settings event handler
     *
     * @param context
     */
    private void SettingsChanged(Context context, String sSettingName) {
        // Reacts to a changed preference named by its key, which must not be null: the voice
        // engine rebuilds the tail texts, and each trigger's notice method redraws that trigger's
        // icon.
        SharedPreferences preferences = context.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

        // The keys are compared ignoring case, so "pref_voiceengine" takes this branch too.
        if (sSettingName.equalsIgnoreCase("Pref_VoiceEngine")) {
            // configure the entries of Tail spinner
            int iVoiceEngine = preferences.getInt("Pref_VoiceEngine", 0);
            ReCreateTailSpinner(context, iVoiceEngine);
        } else if (sSettingName.equalsIgnoreCase("Pref_SpeakTime_NoticeMethod")) {
            // Change icon of the Toggle button for SpeakTimeAtScreenOn
            ChangeTimeSpeakScreenOnIcon(mMainView);
        } else if (sSettingName.equalsIgnoreCase("Pref_SpeakTime_Mb_NoticeMethod")) {
            // Change icon of the Toggle button for SpeakTimeByMediaButton
            ChangeTimeSpeakMediaButtonIcon(mMainView);
        } else if (sSettingName.equalsIgnoreCase("Pref_SpeakTime_Ds_NoticeMethod")) {
            // Change icon of the Toggle button for SpeakTimeByDeviceShake
            ChangeTimeSpeakDeviceShakeIcon(mMainView);
        }
    }
}
