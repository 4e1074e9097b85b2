/*
 * Builds a settings screen for speaking the time when a media button is pressed, mirroring values
 * stored in the "VoiceTimeSignal_Pref" SharedPreferences file onto the preference widgets. The
 * preferences are inflated in onCreate; onCreateView then reads the stored values, fills the
 * lists, checkboxes and seek bars with them, and attaches a change listener to each one. Each
 * listener writes the new value back under its own key with commit, then broadcasts a
 * setting-changed intent naming that key. The chosen notice method decides whether the
 * text-after-the-hour list is enabled, both at startup and whenever the method changes.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

public class PrefFragment_Settings_SpeakTimeMediaButton  extends PreferenceFragmentCompat{

	/**
	 * Set from the hosting activity in onCreate and read in onCreateView, so it relies on onCreate
	 * having already run.
	 */
	private Context		mContext = null ;

	private Handler		mHandler = null ;

	/**
	 * Copied from "Pref_VoiceEngine" while the screen is built; a value of 1 selects the TTS
	 * labels for the tail list, and the tail listener reads it again later to pick matching
	 * labels.
	 */
	private int			mVoiceEngine = 0 ;

	private ListPreference		mlp_SpeakTimeMbTail = null ;

	/**
	 * Left empty because the preference XML is added in onCreate instead.
	 */
	@Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

	@Override
	public void onDisplayPreferenceDialog(Preference preference){

		// These two keys are handed to the helper along with the key of the preference being
		// opened.
		String[]		array = new String[2] ;
		array[0] = "pref_SpeakTimeByMediaButton_SetVolume" ;
		array[1] = "Pref_SpeakTimeByMediaButton_Priority" ;

		// The helper gets the first chance to show a dialog; the base class dialog is used only
		// when it returns false.
		if( !CustomDialogLib.DisplaySeekBarDialogFragment( this, preference, preference.getKey(), array) ){
			super.onDisplayPreferenceDialog( preference);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before onCreateView, because every findPreference call made while the screen
		// is built depends on this hierarchy.
		addPreferencesFromResource(R.xml.pref_speaktimemediabutton);

		mContext = getActivity() ;
		mHandler = new Handler() ;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Widgets are filled from stored values before the view is created, and the wait-spinner
		// broadcast goes out only after that is done.
		CreatePreferenceProc( mContext) ;

		SendFinishWaitSpinnerIntent() ;

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy(){
		super.onDestroy() ;
	}

	/////////////////////////////////////////////////////////////////////////////////////////////

	//待機スピナー終了 イベント発行
	private void SendFinishWaitSpinnerIntent(){
		Intent		intent = new Intent() ;
		//インテントにアクションをセット
		intent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_FINISH_WAITSPINNER");
		//現在のコンテキストを利用して、インテントを発行
		mContext.sendBroadcast(intent);
	}

	//準備 : プリファレンス設定画面の初期化を行う
	private void CreatePreferenceProc( final Context context){
		//SharedPreferencesを読み込む準備
		SharedPreferences sp = context.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

		// The stream maximum serves as both the default and the upper limit for the stored volume.
		// It is raised to at least 1, so the limit check below still works when the maximum is
		// reported as 0 or less.
		int		defaultVolume = VoiceTimeSignalLib.getStreamMaxVolume( context, AudioManager.STREAM_MUSIC ) ;
		if( defaultVolume < 1 ){
			defaultVolume = 1 ;
		}

		//VoiceTimeSignal_Pref から、読み込む
		int iNoticeMethod = sp.getInt("Pref_SpeakTime_Mb_NoticeMethod", 0);	//通知方法
		int iTail = sp.getInt("Pref_SpeakTime_Mb_Tail", 1);							//「時」以降のしゃべり
		boolean bVolumeControl = sp.getBoolean("Pref_SpeakTime_Mb_VolumeControl", false);		//システムボリューム操作
		int iSetVolume = sp.getInt("Pref_SpeakTime_Mb_SetVolume", defaultVolume);			//システムボリューム
		// Example: maximum 15 and stored 20 gives 15; stored 8 stays 8.
		if( defaultVolume > 0 && iSetVolume > defaultVolume ){
			//上限を超えていたら上限に丸める
			iSetVolume = defaultVolume ;
		}
		boolean bShowClock = sp.getBoolean("Pref_SpeakTime_Mb_ShowClock", false);		//アナログ時計を表示
		int iButtonCode = sp.getInt("Pref_SpeakTime_Mb_ButtonCode", 106);							//ボタンコード
		int iPriority = sp.getInt("Pref_SpeakTime_Mb_Priority", 1);		//優先順位
		boolean bHeadsetPlug = sp.getBoolean("Pref_SpeakTime_Mb_HeadsetPlug", false);			//ヘッドホン接続連動

		mVoiceEngine = sp.getInt("Pref_VoiceEngine", 0);

		////////////////////
		//通知方法

		//ListPreferenceの宣言
		ListPreference	lp = (ListPreference)this.findPreference( "pref_SpeakTimeByMediaButton_NoticeMethod" ) ;

		//文字列の読み込み
		String[] this_Entries = context.getResources().getStringArray(R.array.pref_List_SpeakTimeNoticeMethod_Entries);
		String[] this_EntryValues = context.getResources().getStringArray(R.array.pref_List_SpeakTimeNoticeMethod_Values);


		//初期選択値のセット
		String	followStr = "" ;
		// The stored int is compared with each parsed entry value. On a match the label becomes
		// the summary and the list selects that value; with no match the summary stays empty and
		// no value is selected. Integer.parseInt throws if a value string is not numeric.
		for( int i = 0; i < this_EntryValues.length; i++ ){
			if( Integer.parseInt(this_EntryValues[i]) == iNoticeMethod ){
				followStr = this_Entries[i] ;

				//プリファレンスの情報用にエントリ内容をセット
				lp.setDefaultValue(this_EntryValues[i]);
				lp.setValue(this_EntryValues[i]);
				lp.setPersistent(true) ;
				break;
			}
		}
		//サマリーに表示
		lp.setSummary( followStr ) ;

		// Returning true lets the list accept newValue as well as saving it under the app's own
		// key.
		lp.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener(){
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				//"10"とか、可変の数値が入っているので、一度数値に変換
				int iNewValue = Integer.parseInt((String)newValue);

				//呼び出し元となる SharedPreferences を取得
				SharedPreferences sp = context.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

				//String 配列の読み込み
				String[] this_Entries = context.getResources().getStringArray(R.array.pref_List_SpeakTimeNoticeMethod_Entries);
				String[] this_EntryValues = context.getResources().getStringArray(R.array.pref_List_SpeakTimeNoticeMethod_Values);

				//サマリーの表示
				String	followStr = "" ;
				boolean	found = false ;
				// The entry arrays are read again here, so the labels always follow the current
				// resources.
				for( int i = 0; i < this_EntryValues.length; i++ ){
					if( Integer.parseInt(this_EntryValues[i]) == iNewValue ){
						followStr = this_Entries[i] ;

						// The summary and saved value follow iNewValue even when no entry matches.
						preference.setPersistent(true) ;
						found = true ;
						break;
					}
				}
				//該当なしなら既定値
				if( !found ){
					iNewValue = 0 ;
				}

				//サマリーに表示
				preference.setSummary( followStr ) ;

				//設定値の保存
				sp.edit().putInt("Pref_SpeakTime_Mb_NoticeMethod", iNewValue).commit();

				//通知方法に応じて、他の設定をエネイブル/ディスエイブルにする
				ChangeSpeakTimeMBControls( context, iNewValue) ;

				//設定変更 イベント発行
				SendSettingChangeEvent( context, "Pref_SpeakTime_Mb_NoticeMethod");

				return true;
			}
		});

		////////////////////
		//「時」以降のしゃべり

		//ListPreferenceの宣言
		mlp_SpeakTimeMbTail = (ListPreference)this.findPreference( "pref_SpeakTimeByMediaButton_Tail" ) ;

		//文字列の読み込み
		String[] this_Entries_Tts = context.getResources().getStringArray(R.array.pref_List_SpeakTimeTail_TTS_Entries);
		String[] this_Entries_Pcm = context.getResources().getStringArray(R.array.pref_List_SpeakTimeTail_Entries);
		this_EntryValues = context.getResources().getStringArray(R.array.pref_List_SpeakTimeTail_Values);

		// Both label sets share one value array, so a stored value picks the same position
		// whichever engine is active. For example, with engine 1 the summary comes from the TTS
		// labels.
		if( mVoiceEngine == 1 ){
			this_Entries = this_Entries_Tts ;
		}else{
			this_Entries = this_Entries_Pcm ;
		}

		// Entries and values are set in code rather than from XML, so the labels match the engine.
		mlp_SpeakTimeMbTail.setEntries(this_Entries) ;
		mlp_SpeakTimeMbTail.setEntryValues( this_EntryValues) ;

		//初期選択値のセット
		followStr = "" ;
		for( int i = 0; i < this_EntryValues.length; i++ ){
			if( Integer.parseInt(this_EntryValues[i]) == iTail ){
				followStr = this_Entries[i] ;

				//プリファレンスの情報用にエントリ内容をセット
				mlp_SpeakTimeMbTail.setDefaultValue(this_EntryValues[i]);
				mlp_SpeakTimeMbTail.setValue(this_EntryValues[i]);
				mlp_SpeakTimeMbTail.setPersistent(true) ;
				break;
			}
		}
		//サマリーに表示
		mlp_SpeakTimeMbTail.setSummary( followStr ) ;

		mlp_SpeakTimeMbTail.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener(){
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				//"10"とか、可変の数値が入っているので、一度数値に変換
				int iNewValue = Integer.parseInt((String)newValue);

				//呼び出し元となる SharedPreferences を取得
				SharedPreferences sp = context.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

				//String 配列の読み込み
				String[] this_Entries_Tts = context.getResources().getStringArray(R.array.pref_List_SpeakTimeTail_TTS_Entries);
				String[] this_Entries_Pcm = context.getResources().getStringArray(R.array.pref_List_SpeakTimeTail_Entries);
				String[] this_EntryValues = context.getResources().getStringArray(R.array.pref_List_SpeakTimeTail_Values);
				String[] this_Entries = null;
				// mVoiceEngine is not refreshed after the screen is built, so a change of engine
				// made while this screen is open will not be reflected in these labels.
				if (mVoiceEngine == 1) {
					this_Entries = this_Entries_Tts;
				} else {
					this_Entries = this_Entries_Pcm;
				}

				//サマリーの表示
				String	followStr = "" ;
				boolean	found = false ;
				for( int i = 0; i < this_EntryValues.length; i++ ){
					if( Integer.parseInt(this_EntryValues[i]) == iNewValue ){
						followStr = this_Entries[i] ;

						preference.setPersistent(true) ;
						found = true ;
						break;
					}
				}
				//該当なしなら既定値
				if( !found ){
					iNewValue = 1 ;
				}

				//サマリーに表示
				preference.setSummary( followStr ) ;

				//設定値の保存
				sp.edit().putInt("Pref_SpeakTime_Mb_Tail",iNewValue).commit();

				//設定変更 イベント発行
				SendSettingChangeEvent( context, "Pref_SpeakTime_Mb_Tail");

				return true;
			}
		});

		////////////////////
		//システムボリューム操作する

		CheckBoxPreference	c = (CheckBoxPreference)findPreference("pref_SpeakTimeByMediaButton_VolumeControl");
		// The checkbox shows the app's stored value rather than anything the preference may have
		// saved itself.
		c.setChecked( bVolumeControl ) ;
		c.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				//呼び出し元となる SharedPreferences を取得
				SharedPreferences sp = context.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

				//boolean型へcast
				boolean swit = (Boolean) newValue;

				//設定値の保存
				sp.edit().putBoolean("Pref_SpeakTime_Mb_VolumeControl",swit).commit();

				//設定変更 イベント発行
				SendSettingChangeEvent( context, "Pref_SpeakTime_Mb_VolumeControl");

				return true;
			}
		});


		////////////////////
		//システムボリューム

		SeekBarDialogPreference		sbp = (SeekBarDialogPreference)findPreference("pref_SpeakTimeByMediaButton_SetVolume");

		//音量上限をセット
		int		maxVolume = VoiceTimeSignalLib.getStreamMaxVolume( context, AudioManager.STREAM_MUSIC ) ;
		// A maximum of 0 or less leaves the seek bar disabled and its maximum unset, though the
		// summary and default still show iSetVolume.
		if( maxVolume <= 0 ){
			sbp.setEnabled( false) ;
		}else{
			sbp.setMax( maxVolume) ;
		}

		sbp.setSummary( Integer.toString( iSetVolume));
		sbp.setPersistent(true) ;

		// iSetVolume has already been capped to the stream maximum, so the seek bar never starts
		// above its range.
		sbp.setDefault( iSetVolume) ;
		sbp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference pref, Object newValue) {
				//呼び出し元となる SharedPreferences を取得
				SharedPreferences sp = context.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

				//int型へcast
				int volume = (Integer) newValue;

				pref.setSummary( Integer.toString( volume)) ;

				//設定値の保存
				sp.edit().putInt("Pref_SpeakTime_Mb_SetVolume",volume).commit();

				//設定変更 イベント発行
				SendSettingChangeEvent( context, "Pref_SpeakTime_Mb_SetVolume");

				return true;
			}
		});

		////////////////////
		//アナログ時計を表示

		c = (CheckBoxPreference)findPreference("pref_SpeakTimeByMediaButton_ShowClock");
		c.setChecked( bShowClock ) ;
		c.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				//呼び出し元となる SharedPreferences を取得
				SharedPreferences sp = context.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

				//boolean型へcast
				boolean swit = (Boolean) newValue;

				//設定値の保存
				sp.edit().putBoolean("Pref_SpeakTime_Mb_ShowClock",swit).commit();

				//設定変更 イベント発行
				SendSettingChangeEvent( context, "Pref_SpeakTime_Mb_ShowClock");

				return true;
			}
		});

		////////////////////
		//ボタンコード

		ListPreference	lpButtonCode = (ListPreference)this.findPreference( "pref_SpeakTimeByMediaButton_ButtonCode" ) ;

		//文字列の読み込み
		this_Entries = context.getResources().getStringArray(R.array.pref_List_SpeakTimeButtonCode_Entries);
		this_EntryValues = context.getResources().getStringArray(R.array.pref_List_SpeakTimeButtonCode_Values);


		//初期選択値のセット
		followStr = "" ;
		// Same matching as the notice method. The stored default of 106 is selected only if the
		// value array contains it.
		for( int i = 0; i < this_EntryValues.length; i++ ){
			if( Integer.parseInt(this_EntryValues[i]) == iButtonCode ){
				followStr = this_Entries[i] ;

				//プリファレンスの情報用にエントリ内容をセット
				lpButtonCode.setDefaultValue(this_EntryValues[i]);
				lpButtonCode.setValue(this_EntryValues[i]);
				lpButtonCode.setPersistent(true) ;
				break;
			}
		}
		//サマリーに表示
		lpButtonCode.setSummary( followStr ) ;

		lpButtonCode.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener(){
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				//"10"とか、可変の数値が入っているので、一度数値に変換
				int iNewValue = Integer.parseInt((String)newValue);

				//呼び出し元となる SharedPreferences を取得
				SharedPreferences sp = context.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

				//String 配列の読み込み
				String[] this_Entries = context.getResources().getStringArray(R.array.pref_List_SpeakTimeButtonCode_Entries);
				String[] this_EntryValues = context.getResources().getStringArray(R.array.pref_List_SpeakTimeButtonCode_Values);

				//サマリーの表示
				String	followStr = "" ;
				boolean	found = false ;
				for( int i = 0; i < this_EntryValues.length; i++ ){
					if( Integer.parseInt(this_EntryValues[i]) == iNewValue ){
						followStr = this_Entries[i] ;

						preference.setPersistent(true) ;
						found = true ;
						break;
					}
				}
				//該当なしなら既定値
				if( !found ){
					iNewValue = 106 ;
				}

				//サマリーに表示
				preference.setSummary( followStr ) ;

				//設定値の保存
				sp.edit().putInt("Pref_SpeakTime_Mb_ButtonCode",iNewValue).commit();

				//設定変更 イベント発行
				SendSettingChangeEvent( context, "Pref_SpeakTime_Mb_ButtonCode");

				return true;
			}
		});

		///////////////////////////////////////////////////////////////////
		//優先順位 ※メディアボタン移動

		sbp = (SeekBarDialogPreference)findPreference("Pref_SpeakTimeByMediaButton_Priority") ;

		// Unlike the volume bar, no maximum is set here, so the seek bar keeps whatever range it
		// already has.
		sbp.setSummary( Integer.toString( iPriority));
		sbp.setDefault( iPriority) ;
		// The gravity is set on the preference itself; where it takes effect depends on
		// SeekBarDialogPreference.
		sbp.setGravity( Gravity.CENTER_HORIZONTAL);
		sbp.setPersistent(true) ;
		sbp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference pref, Object newValue) {
				//呼び出し元となる SharedPreferences を取得
				SharedPreferences sp = context.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

				//int型へcast
				int customizeVal = (Integer) newValue;

				pref.setSummary( Integer.toString( customizeVal)) ;

				//設定値の保存
				sp.edit().putInt("Pref_SpeakTime_Mb_Priority",customizeVal).commit();

				//設定変更 イベント発行
				SendSettingChangeEvent( context, "Pref_SpeakTime_Mb_Priority");

				return true;
			}
		});

		//元のカテゴリーの宣言
		PreferenceCategory	oldCategory = (PreferenceCategory)findPreference( "Category_Title_SpeakTimeByMediaButton_MediaButton") ;
		if( oldCategory != null ){
			//Category_Title_SpeakTimeByMediaButton_MediaButton にある移動前プリファレンスの宣言
			Preference	oldPref = oldCategory.findPreference( "Pref_SpeakTimeByMediaButton_Priority") ;
			if( oldPref != null ){
				//もとカテゴリーから移動前プリファレンスの削除
				oldCategory.removePreference( oldPref) ;
			}
		}

		////////////////////
		//ヘッドホン接続連動

		c = (CheckBoxPreference)findPreference("pref_SpeakTimeByMediaButton_HeadSetPlugConjunction");
		c.setChecked( bHeadsetPlug ) ;
		c.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				//呼び出し元となる SharedPreferences を取得
				SharedPreferences sp = context.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

				//boolean型へcast
				boolean swit = (Boolean) newValue;

				//設定値の保存
				sp.edit().putBoolean("Pref_SpeakTime_Mb_HeadsetPlug", swit).commit();

				//設定変更 イベント発行
				SendSettingChangeEvent( context, "Pref_SpeakTime_Mb_HeadsetPlug");

				return true;
			}
		});

		////////////////////
		//他の設定を入力画面の有効可否に反映する
		ChangeSpeakTimeMBControls( context, iNoticeMethod) ;
	}

	//通知方法に応じて、他の設定をエネイブル/ディスエイブルにする
	private void ChangeSpeakTimeMBControls(final Context context, int value){
		//「時」以降のしゃべり
		ListPreference	lp = (ListPreference)findPreference( "pref_SpeakTimeByMediaButton_Tail") ;
		// Example: value 1 disables the tail list, while 0 or 2 enables it.
		lp.setEnabled( ( value != 1 ) ) ; //無言時以外 選択可能
	}

	//設定変更 イベント発行
	private void SendSettingChangeEvent( Context context, String settingName){
		// Every listener calls this after its commit has returned, so a receiver that reads the
		// file on this broadcast sees the new value. The extra carries the SharedPreferences key
		// that changed.
		Intent		intent = new Intent() ;
		//インテントにアクションをセット
		intent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SETTING_CHANGED");
		//設定変更を識別するための引数をセット
		intent.putExtra( "PARAM_SETTING_NAME", settingName) ;
		//インテントを発行
		context.sendBroadcast(intent);
	}
}
