/*
 * Lets the user pick one sound from a list and returns its numeric code to the caller. onCreate
 * reads which list to show and the preselected code, then starts a worker thread. The thread loads
 * the label and value string arrays, finds the preselected row and posts the title and adapter
 * setup to the main thread through mHandler. Afterwards it broadcasts the finish-wait-spinner
 * action that Activity_Settings_Base listens for. OK returns the chosen code with RESULT_OK and
 * Cancel returns RESULT_CANCELED. A receiver toggles the adapter's play image, and toasts go
 * through a handler.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class Activity_SoundSelect extends AppCompatActivity {
	private int mSelectedSoundCode;
	private int mSoundSelectionCode;
	
	/**
	 * Parallel arrays: mEntries[i] is the row label and mValues[i] its code as a decimal string,
	 * parsed when a row is confirmed.
	 */
	private String[] mEntries = null;
	private String[] mValues = null;
	
	private SoundSelectArrayAdapter mlistAdapter = null;
	private Toast mToast = null;
	/**
	 * Carries the toast duration from SoundSelectShowMessage to the handler, since the Message
	 * only holds the text.
	 */
	private int miToastLength = 0;
	
	private Thread mMakeScreenThread = null;
	private Handler mHandler = null;
	private Context	mContext = null;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent;
		ActionBar actionBar;

		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_soundselection);
		mContext = this;
		// Created on the main thread, so runnables posted to it from the worker run where views
		// and the adapter may be touched.
		mHandler = new Handler();

		IntentFilter filter = new IntentFilter();
		filter.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SOUNDPLAY_IMAGECHANGE");
		ContextCompat.registerReceiver(this, VoiceTimeSignalSoundSelectEventReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		
		intent = getIntent();
		mSoundSelectionCode = intent.getIntExtra("PARAM_SOUNDSELECTION_CODE", 1);
		// -1 when absent. If no value matches, the search in CreateScreenProc leaves row 0
		// preselected.
		mSelectedSoundCode = intent.getIntExtra("PARAM_SELECTEDSOUND_CODE", -1);
		
		actionBar = getSupportActionBar();
		if(actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		// Resource loading and the index search run here, while every view change is posted
		// through mHandler.
		mMakeScreenThread = new Thread(new Runnable() {
			public void run() {
				CreateScreenProc(mContext, mSoundSelectionCode, mSelectedSoundCode);

				// Sent once CreateScreenProc has queued its posts, which may not have run yet.
				SendFinishWaitSpinnerIntent();
				
				if(mMakeScreenThread != null) {
					mMakeScreenThread.interrupt();
					mMakeScreenThread = null;
				}
			}
		});
		mMakeScreenThread.setDaemon(false);
		mMakeScreenThread.start();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(VoiceTimeSignalSoundSelectEventReceiver);
		
		super.onDestroy();
	}

	private void SendFinishWaitSpinnerIntent() {
		Intent intent = new Intent();
		intent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_FINISH_WAITSPINNER");
		sendBroadcast(intent);
	}
	
	private BroadcastReceiver VoiceTimeSignalSoundSelectEventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
            String strEventName;
            
			strEventName = intent.getAction();
			// The play state comes in the PARAM_SOUNDPLAY_IMAGEONOFF extra and defaults to false
			// when absent.
			if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SOUNDPLAY_IMAGECHANGE".equals(strEventName)) {
				boolean bPlaying = intent.getBooleanExtra("PARAM_SOUNDPLAY_IMAGEONOFF", false);
				mlistAdapter.changePlayImage(bPlaying);
			}
		}
	}; 
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
	
	/**
	 * Runs on the worker thread. Selection codes pick the list: 1 and 4 the time-signal sounds (4
	 * with the 30-minute title), 2 alarm sounds, 3 voice-timer sounds and 13 combination sounds.
	 * For any other code no adapter or title is set, but the click listeners are still attached.
	 */
	private void CreateScreenProc(Context context, int iSoundSelectionCode, int iSelectedSoundCode) {
		final Context context_tmp = context;
		final int selectionCode = iSoundSelectionCode;
		final int selectedCode = iSelectedSoundCode;
		
		String fstrTitle;
		final String fstrTmp;
		SharedPreferences sharedpref;
		sharedpref = getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
		// The context must be an Activity, because the views and the result are taken from it.
		Activity act = (Activity)context;
		
		final ListView lv_soundselect = (ListView) act.findViewById(R.id.lv_soundlist);
		fstrTitle = "";

		switch (selectionCode) {
		case 1:
		case 4:
			if (selectionCode == 4) {
				fstrTitle = getString(R.string.txt_List_VoiceTimeSignal_30minSound);
			} else {
				fstrTitle = getString(R.string.txt_List_VoiceTimeSignal_Sound);
			}
			fstrTmp = fstrTitle;
			
			mHandler.post(new Runnable() {public void run() {setTitle(fstrTmp);}});
			
			mEntries = context_tmp.getResources().getStringArray(R.array.pref_List_VoiceTimeSignalSound_Entries);
			mValues = context_tmp.getResources().getStringArray(R.array.pref_List_VoiceTimeSignalSound_Values);
			
			int iIndex1 = 0;
			
			// Linear search where the first match wins and no match leaves index 0. For example,
			// values {"0","3","7"} with selectedCode 7 give 2, and selectedCode -1 gives 0. A
			// non-numeric value throws NumberFormatException.
			for (int i = 0; i < mValues.length; i++) {
				if (Integer.parseInt(mValues[i]) == selectedCode) {
					iIndex1 = i;
					break;
				}
			}
			// A final copy is needed so the anonymous Runnable can capture the index.
			final int findex1 = iIndex1;
			
			mHandler.post(new Runnable() {
				public void run() {
	    			mlistAdapter = new SoundSelectArrayAdapter(context_tmp, R.layout.layout_soundselectlist, mEntries, mValues, findex1);
					mlistAdapter.SetSoundSelectionCode(context_tmp, selectionCode);
					lv_soundselect.setAdapter(mlistAdapter);
					if (findex1 >= 0) {
						lv_soundselect.setSelection(findex1);
					}
				}
			});
			break;
		case 2:
			fstrTitle = getString(R.string.txt_Alarm_Set_DialogTitle_Sound);
			fstrTmp = fstrTitle;
			
			mHandler.post(new Runnable() {public void run() {setTitle(fstrTmp);}});

			// Pref_VoiceEngine equal to 1 picks the TTS label set. The value array is the same
			// either way, so the returned codes do not depend on the engine.
			if (sharedpref.getInt("Pref_VoiceEngine", 0) == 1) {
				mEntries = context_tmp.getResources().getStringArray(R.array.pref_list_AlarmSound_TTS_Entries);
			} else {
				mEntries = context_tmp.getResources().getStringArray(R.array.pref_list_AlarmSound_Entries);
			}
			mValues = context_tmp.getResources().getStringArray(R.array.pref_list_AlarmSound_Values);
			
			int iIndex2 = 0;
			
			for (int i = 0; i < mValues.length; i++) {
				if (Integer.parseInt(mValues[i]) == selectedCode) {
					iIndex2 = i;
					break;
				}
			}
			final int findex2 = iIndex2;
			
			mHandler.post(new Runnable() {
				public void run() {
	    			mlistAdapter = new SoundSelectArrayAdapter(context_tmp, R.layout.layout_soundselectlist, mEntries, mValues, findex2);
					mlistAdapter.SetSoundSelectionCode(context_tmp, selectionCode);
					// The last row's index is passed to SetNoSamplePos. For example, 6 values give
					// position 5.
					int iNoSamplePos = mValues.length - 1;
					mlistAdapter.SetNoSamplePos(context_tmp, iNoSamplePos);
					lv_soundselect.setAdapter(mlistAdapter);
					if (findex2 >= 0) {
						lv_soundselect.setSelection(findex2);
					}
				}
			});
			break;
		case 3:
			fstrTitle = getString(R.string.txt_schedule_VoiceTimer_DialogTitle_Sound);
			fstrTmp = fstrTitle;
			
			mHandler.post(new Runnable() {public void run() {setTitle(fstrTmp);}});

			// As in case 2, only the labels change with the engine, while the values stay the
			// same.
			if (sharedpref.getInt("Pref_VoiceEngine", 0) == 1) {
				mEntries = context_tmp.getResources().getStringArray(R.array.pref_List_VoiceTimerSound_TTS_Entries);
			} else {
				mEntries = context_tmp.getResources().getStringArray(R.array.pref_List_VoiceTimerSound_Entries);
			}
			mValues = context_tmp.getResources().getStringArray(R.array.pref_List_VoiceTimerSound_Values);
			
			int iIndex3 = 0;
			
			for (int i = 0; i < mValues.length; i++) {
				if (Integer.parseInt(mValues[i]) == selectedCode) {
					iIndex3 = i;
					break;
				}
			}
			final int findex3 = iIndex3;
			
			mHandler.post(new Runnable() {
				public void run() {
	    			mlistAdapter = new SoundSelectArrayAdapter(context_tmp, R.layout.layout_soundselectlist, mEntries, mValues, findex3);
					mlistAdapter.SetSoundSelectionCode(context_tmp, selectionCode);
					lv_soundselect.setAdapter(mlistAdapter);
					if (findex3 >= 0) {
						lv_soundselect.setSelection(findex3);
					}
				}
			});
			break;
		case 13:
			fstrTitle = getString(R.string.txt_Schedule_Notification_Sound_Selection);
			fstrTmp = fstrTitle;
			
			mHandler.post(new Runnable() {public void run() {setTitle(fstrTmp);}});

			// No TTS variant here, so one label array is used whatever the engine setting.
			mEntries = context_tmp.getResources().getStringArray(R.array.pref_List_VoiceTimeSignalCombiSound_Entries);
			mValues = context_tmp.getResources().getStringArray(R.array.pref_List_VoiceTimeSignalCombiSound_Values);
			
			int iIndex4 = 0;
			
			for (int i = 0; i < mValues.length; i++) {
				if (Integer.parseInt(mValues[i]) == selectedCode) {
					iIndex4 = i;
					break;
				}
			}
			final int findex4 = iIndex4;
			
			mHandler.post(new Runnable() {
				public void run() {
	    			mlistAdapter = new SoundSelectArrayAdapter(context_tmp, R.layout.layout_soundselectlist, mEntries, mValues, findex4);
					mlistAdapter.SetSoundSelectionCode(context_tmp, selectionCode);
					lv_soundselect.setAdapter(mlistAdapter);
					if (findex4 >= 0) {
						lv_soundselect.setSelection(findex4);
					}
				}
			});
			break;
		}

		// A tap only moves the adapter's index and redraws the list. Nothing is returned until OK
		// is pressed.
		lv_soundselect.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int iPosition, long id) {
				mHandler.post(new Runnable() {
					public void run() {
						mlistAdapter.setIndex(iPosition);
						mlistAdapter.notifyDataSetChanged();
					}
				});
			}
		});

		// 決定ボタン押下時の処理をセット
		((Button) act.findViewById(R.id.btn_ok)).setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// The adapter's index must lie in [0, mValues.length). Otherwise a "not selected"
				// toast is shown and the activity stays open.
				int iPos = mlistAdapter.getIndex();

				if (iPos >= 0 && iPos < mValues.length) {
					int iSelectedSoundCode = Integer.parseInt(mValues[iPos]);
					
					Intent intent;
					intent = new Intent();
					// The selection code is echoed back so the caller can tell which list the
					// result belongs to.
					intent.putExtra("PARAM_SOUNDSELECTION_CODE", mSoundSelectionCode);
					intent.putExtra("PARAM_SELECTEDSOUND_CODE", iSelectedSoundCode);
					
					((Activity) context).setResult(Activity.RESULT_OK, intent);
					((Activity) context).finish();
				} else {
					SoundSelectShowMessage(context.getString(R.string.msg_soundselect_notselected),  Toast.LENGTH_SHORT);
				}
			}
		});

		// キャンセルボタン押下時の処理をセット
		((Button) act.findViewById(R.id.btn_cancel)).setOnClickListener(new android.view.View.OnClickListener() {
			// Cancel returns no extras, so the caller keeps its previous code.
			public void onClick(View v) {
				((Activity) context).setResult(Activity.RESULT_CANCELED);
				((Activity) context).finish();
			}
		});
	}
	
	/**
	 * Queues the text on ToastMsghandler so the toast is always shown from the main thread.
	 */
	private void SoundSelectShowMessage (String strMsg, int intToastLength) {
    	Message msg = new Message();
    	Bundle bundle = new Bundle();
    	
		bundle.putString("errormsg", strMsg);
	    msg.setData(bundle);
	    miToastLength = intToastLength;
	    ToastMsghandler.sendMessage(msg);
	}
	
	/**
	 * Built during field initialisation on the main thread, so handleMessage runs there. It shows
	 * nothing while the screen is off. It cancels any earlier toast so only the newest message
	 * stays visible.
	 */
	private final Handler ToastMsghandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
	        if (msg != null) {
	        	if (!VoiceTimeSignalLib.IsScreenOn(mContext)) {
	        		return true;
	        	}
	        	
                if (mToast != null) {
                	mToast.cancel();
                }
                // The "errormsg" key is the one set in SoundSelectShowMessage.
                String strMsg = msg.getData().get("errormsg").toString();
				
				mToast = Toast.makeText(mContext, strMsg, miToastLength);
 				mToast.show();
	        }
			return true;
		}
	});
}
