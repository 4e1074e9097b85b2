/*
 * Provides the settings screen for the voice time signal. It keeps a field copy of each value
 * stored in the private "VoiceTimeSignal_Pref" file and writes each change back to that file.
 * Static entries come from an XML layout. Entries that depend on the chosen sound or on the
 * half-hour option are built in code, then removed and rebuilt whenever those choices change. Each
 * saved change is announced with a setting-changed broadcast naming the stored key, and most are
 * followed by a stop-test broadcast. Sounds are picked in a separate activity launched for a
 * result; a wait spinner is shown before launch and dismissed by a finish broadcast that this
 * fragment both sends and receives.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import java.util.Calendar;


/**
 * The cached fields let the rebuild methods recreate dynamic entries without rereading the file.
 * Throughout the class, an fiProcMode of 1 selects the half-hour variant of an entry (its own
 * field, key and category), and any other value selects the on-the-hour variant.
 */
public class PrefFragment_Settings_VoiceTimeSignal extends PreferenceFragmentCompat
{

	

	/**
	 * Activity context taken in onCreate. It is used for the preference file, broadcasts, receiver
	 * registration and toasts, so it has to be set before any other method here runs.
	 */
	private Context				mContext = null;
	private Handler				mHandler = null;

    /**
     * Last toast shown by the message handler, kept so the next message can cancel it first. The
     * toast length is handed from SettingsShowMessage to the handler through the next field, not
     * inside the message.
     */
    private Toast mSettingsToast = null;
    private int miSettingsToastLength = Toast.LENGTH_SHORT;

    /**
     * Cached copies of stored settings, all overwritten from the file in CreatePreferenceProc, so
     * these initial values only matter before that runs. A sound code of 0 is the case that brings
     * in the tail and choudo entries (main sound) or the pronunciation entry (half-hour sound).
     */
    private int   mSelectedSoundCode = -1;
	private int   mVoiceTimeSignalTail = 3;
	private boolean mbSpeakChoudoVoice = true;
	private int   mTimeSignalSoundCount = 1;
	private boolean mbVoiceTimeSignalPre3Sec = false;
	private boolean mbVoiceTimeSignalLed = true;
	private int   mVoiceTimeSignalLedColor = 2;
	private boolean mbVoiceTimeSignalScrTurnOn = false;
    private int mVoiceTimeSignalShowClock = 1;
	private boolean mbTimeSignalSpeakHalfHour = false;
    private int   mSelectedSoundCode_30 = -1;
    private boolean mbTimeSignalSpecify30minSound = false;
    private boolean mb30Pronunciation = false;
    private boolean mbVoiceTimeSignalLed_30 = true;
    private int   mVoiceTimeSignalLedColor_30 = 6;
    private boolean mbVoiceTimeSignalScrTurnOn_30 = false;
    private int mVoiceTimeSignalShowClock_30 = 1;
    /**
     * Stored voice engine value. A value of 1 selects the TTS entry texts for the tail list and,
     * outside a Japan default locale, keeps the choudo and pronunciation checkboxes enabled.
     */
    private int   mVoiceEngine = 0;
    /**
     * Lock held while ChangeDependVoiceEngineAndLocaleControlEnabled copies mVoiceEngine into a
     * local before branching on it.
     */
    private Object mParameterLockObject = new Object ( );

	/**
	 * Wait spinner built once in onCreate. StartSoundSelectActivity shows it just before launching
	 * the sound picker, and SettingsEventReceiver dismisses it when the finish action arrives.
	 */
	private ProgressFragment			mWaitProgressDialog = null;



	/**
	 * Left empty because the XML is inflated in onCreate instead. The framework still calls this
	 * from super.onCreate.
	 */
	@Override
    public void onCreatePreferences( Bundle savedInstanceState, String rootKey )
    {
		
	}

	/**
	 * Sends the two volume keys listed below to CustomDialogLib's seek-bar dialog. A true return
	 * means the helper took the preference, so the default dialog is not opened. Every other key,
	 * and any key the helper declines, falls through to the framework dialog.
	 */
	@Override
    public void onDisplayPreferenceDialog( Preference preference )
	{
        String[] strContainerKeyList = new String[]{
                "pref_VoiceTimeSignal_SetVolume",
                "pref_VoiceTimeSignal_EarphoneSetVolume"
        };

        if ( CustomDialogLib.DisplaySeekBarDialogFragment( this, preference, preference.getKey ( ), strContainerKeyList ) )
        {
			return;
		}

		super.onDisplayPreferenceDialog( preference );
	}

	@Override
    public void onCreate( Bundle savedInstanceState )
    {
		super.onCreate( savedInstanceState );

		// Comes after super.onCreate, which sets up the preference manager this inflation uses.
		// The dynamic entries are later appended to categories declared in this XML, so those
		// category keys must exist there.
		addPreferencesFromResource( R.xml.pref_voicetimesignal );

		// The activity context, not the application context, is kept. That same context is used
		// later to unregister the receiver in onDestroy.
		mContext = getActivity( );
		mHandler = new Handler( );

		// Registered as not exported, so only broadcasts from this app reach the receiver. It
		// stays registered until onDestroy, across any number of view recreations.
		IntentFilter oIntentFilter;
        oIntentFilter = new IntentFilter( );
        oIntentFilter.addAction( "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_FINISH_WAITSPINNER" );
        ContextCompat.registerReceiver( mContext, SettingsEventReceiver, oIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED );

		// Built once here and reused by every sound-selection launch.
		mWaitProgressDialog = VoiceTimeSignalLib.MakeWaitSpinnerDialog( mContext );
	}

	/**
	 * The preferences are rebuilt each time the view is created. The cached fields and dynamic
	 * entries therefore reflect the stored file as it is at that moment, not as it was in
	 * onCreate.
	 */
	@Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		CreatePreferenceProc( mContext );

		// Sent once the entries are built. The receiver registered in onCreate catches it and
		// passes the spinner to DismissSpinnerDialog.
		SendFinishWaitSpinnerIntent ( );

		return super.onCreateView( inflater, container, savedInstanceState );
	}

    @Override
    public void onDestroy( )
    {
        // Pairs with the registration in onCreate on the same context. Without it, the receiver
        // would stay registered on the activity after the fragment is gone.
        mContext.unregisterReceiver( SettingsEventReceiver );
        super.onDestroy( );
    }

    /**
     * Broadcasts the exact action string SettingsEventReceiver filters for. The intent names no
     * component or package, so delivery depends on the action alone.
     */
    private void SendFinishWaitSpinnerIntent ( )
    {
        Intent oIntent  = new Intent ( );
        oIntent.setAction( "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_FINISH_WAITSPINNER" );
        mContext.sendBroadcast( oIntent );
    }

	/**
	 * Loads every cached value from the preference file, fills in the static entries and wires
	 * their listeners, then builds the dynamic entries through ChangeAllPreferenceDisplay. That
	 * call reads the fields set here, so it must come last. Each cast assumes the XML declares
	 * that key with the matching preference type; a key missing from the XML gives null, and the
	 * next call on it throws.
	 */
	private void CreatePreferenceProc( Context fcontext )
	{
		// Final copy so the anonymous listeners below can capture the context.
		final Context fcontext0 = fcontext;

		SharedPreferences oSharedPreferences = fcontext.getSharedPreferences( "VoiceTimeSignal_Pref", Context.MODE_PRIVATE );
		// The load default is 0 here, not the field's -1. With no stored sound, the main category
		// therefore gets the tail and choudo entries.
		mSelectedSoundCode = oSharedPreferences.getInt( "Pref_TimeSignal_Sound", 0 );

		mVoiceTimeSignalTail = oSharedPreferences.getInt( "Pref_TimeSignal_Tail", 3 );
		mbSpeakChoudoVoice = oSharedPreferences.getBoolean( "Pref_SpeakChoudoVoice", true );
		mTimeSignalSoundCount = oSharedPreferences.getInt( "Pref_TimeSignal_SoundCount", 1 );
		mbVoiceTimeSignalPre3Sec = oSharedPreferences.getBoolean( "Pref_TimeSignal_Pre3Sec", false );
		mbVoiceTimeSignalLed = oSharedPreferences.getBoolean( "Pref_TimeSignal_Led", true );
		mVoiceTimeSignalLedColor = oSharedPreferences.getInt( "Pref_TimeSignal_LedColor", 2 );
		mbVoiceTimeSignalScrTurnOn = oSharedPreferences.getBoolean( "Pref_TimeSignal_ScrTurnOn", false );
        mVoiceTimeSignalShowClock = oSharedPreferences.getInt( "Pref_TimeSignal_ShowClock", 1 );
		mbTimeSignalSpeakHalfHour = oSharedPreferences.getBoolean( "Pref_TimeSignal_SpeakHalfHour", false );
        mbTimeSignalSpecify30minSound = oSharedPreferences.getBoolean( "Pref_TimeSignal_Specify30minsound", false );
        mSelectedSoundCode_30 = oSharedPreferences.getInt( "Pref_TimeSignal_30minsound", 1 );
        mb30Pronunciation = oSharedPreferences.getBoolean( "Pref_TimeSignal_30pronunciation", false );
        mbVoiceTimeSignalLed_30 = oSharedPreferences.getBoolean( "Pref_TimeSignal_Led30", true );
        mVoiceTimeSignalLedColor_30 = oSharedPreferences.getInt( "Pref_TimeSignal_LedColor30", 6 );
        mbVoiceTimeSignalScrTurnOn_30 = oSharedPreferences.getBoolean( "Pref_TimeSignal_ScrTurnOn30", false );
        mVoiceTimeSignalShowClock_30 = oSharedPreferences.getInt( "Pref_TimeSignal_ShowClock30", 1 );

		// These three settings are read into locals only. No field holds them and no other entry
		// changes when they do.
		boolean bVolumeControl = oSharedPreferences.getBoolean( "Pref_TimeSignal_VolumeControl", false );
		
		// The floor keeps the volume default and upper bound at least 1. For example, a reported
		// stream maximum of 0 (or a negative value) becomes 1.
		int iMaxVolumeFloored = VoiceTimeSignalLib.getStreamMaxVolume( fcontext, AudioManager.STREAM_MUSIC );
		if ( iMaxVolumeFloored < 1 )
		{
			iMaxVolumeFloored = 1;
		}

		// With no stored volume, the default is the floored stream maximum. For example, a maximum
		// of 15 and no stored key gives 15.
		int iSetVolume = oSharedPreferences.getInt( "Pref_TimeSignal_SetVolume", iMaxVolumeFloored );

		// Clamp the stored volume to the stream maximum
		if ( iSetVolume > iMaxVolumeFloored )
		{
			// For example, a stored 20 with a maximum of 15 becomes 15. The clamped value is only
			// displayed and used as the dialog default; it is not written back to the file here.
			iSetVolume = iMaxVolumeFloored;
		}

		boolean bStopByScreenOnOff = oSharedPreferences.getBoolean( "Pref_TimeSignal_StopByScreenOnOff", false );
		boolean bShowNotification = oSharedPreferences.getBoolean( "Pref_TimeSignal_ShowNotification", false );

        // Loaded before any dynamic entry is built, because the tail list picks its entry texts
        // from it.
        mVoiceEngine = oSharedPreferences.getInt( "Pref_VoiceEngine", 0 );

		// The summary is the entry whose parsed value equals the loaded sound code. Each value
		// string must parse as an integer or parseInt throws. When nothing matches, the summary
		// stays empty.
		PreferenceScreen oPreferenceScreen_Sound = ( PreferenceScreen )findPreference( "pref_VoiceTimeSignal_Sound" );
		String[] aEntries = fcontext.getResources( ).getStringArray( R.array.pref_List_VoiceTimeSignalSound_Entries );
		String[] aValues = fcontext.getResources( ).getStringArray( R.array.pref_List_VoiceTimeSignalSound_Values );
		String strSummaryText = "";

		for ( int ii = 0 ; ii < aValues.length ; ii++ )
		{
			if ( Integer.parseInt( aValues[ ii ] ) == mSelectedSoundCode )
			{
				strSummaryText = aEntries[ ii ];
				break;
			}
		}

		oPreferenceScreen_Sound.setSummary( strSummaryText );
		// Selection code 1 marks the main sound. When the picker returns, the callback updates
		// mSelectedSoundCode and rebuilds both categories.
		oPreferenceScreen_Sound.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener( )
		{
			@Override
            public boolean onPreferenceClick( Preference preference )
			{
				StartSoundSelectActivity( mContext, 1, mSelectedSoundCode );
				return true;
			}
		} );

		CheckBoxPreference oCheckBoxPreference_SpeakHalfHour = ( CheckBoxPreference ) findPreference( "pref_VoiceTimeSignal_SpeakHalfHour" );

		oCheckBoxPreference_SpeakHalfHour.setChecked( mbTimeSignalSpeakHalfHour );
		oCheckBoxPreference_SpeakHalfHour.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener( )
		{
			@Override
            public boolean onPreferenceChange( Preference preference, Object newValue )
			{
				SharedPreferences oSharedPreferences = fcontext0.getSharedPreferences( "VoiceTimeSignal_Pref", Context.MODE_PRIVATE );
				// The field is updated before the rebuild below, because
				// ChangeTimeSignal30MinPreferenceDisplay reads it to decide whether any half-hour
				// entries exist.
				mbTimeSignalSpeakHalfHour = ( ( Boolean )newValue ).booleanValue( );
				// commit writes synchronously, so the new value is already stored when the
				// setting-changed broadcast goes out.
				oSharedPreferences.edit( ).putBoolean( "Pref_TimeSignal_SpeakHalfHour", mbTimeSignalSpeakHalfHour ).commit( );
				SendSettingChangeEvent( fcontext0, "Pref_TimeSignal_SpeakHalfHour" );
				SendStopTimeSignalSoundTest ( );
				// Removes the half-hour dynamic entries and recreates them only when the option is
				// now on.
				ChangeTimeSignal30MinPreferenceDisplay ( mContext );
				return true;
			}
		} );

        CheckBoxPreference oCheckBoxPreference_Specify30minsound = ( CheckBoxPreference ) findPreference( "pref_VoiceTimeSignal_Specify30minSound" );

        oCheckBoxPreference_Specify30minsound.setChecked( mbTimeSignalSpecify30minSound );
        oCheckBoxPreference_Specify30minsound.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener( )
        {
            @Override
            public boolean onPreferenceChange( Preference preference, Object newValue )
            {
                SharedPreferences oSharedPreferences = fcontext0.getSharedPreferences( "VoiceTimeSignal_Pref", Context.MODE_PRIVATE );
                // Set first because the half-hour rebuild uses this flag to choose between
                // mSelectedSoundCode_30 and mSelectedSoundCode when deciding on the pronunciation
                // checkbox.
                mbTimeSignalSpecify30minSound = ( ( Boolean )newValue ).booleanValue( );
                oSharedPreferences.edit( ).putBoolean( "Pref_TimeSignal_Specify30minsound", mbTimeSignalSpecify30minSound ).commit( );
                SendSettingChangeEvent( fcontext0, "Pref_TimeSignal_Specify30minsound" );
                SendStopTimeSignalSoundTest ( );
                ChangeTimeSignal30MinPreferenceDisplay ( mContext );
                return true;
            }
        } );

        // Same lookup as the main sound, against the same entry and value arrays, so both screens
        // name a given code identically.
        PreferenceScreen oPreferenceScreen_30minSound = ( PreferenceScreen )findPreference( "pref_VoiceTimeSignal_30minSound" );
        aEntries = fcontext.getResources( ).getStringArray( R.array.pref_List_VoiceTimeSignalSound_Entries );
        aValues = fcontext.getResources( ).getStringArray( R.array.pref_List_VoiceTimeSignalSound_Values );
        strSummaryText = "";

        for ( int ii = 0 ; ii < aValues.length ; ii++ )
        {
            if ( Integer.parseInt( aValues[ ii ] ) == mSelectedSoundCode_30 )
            {
                strSummaryText = aEntries[ ii ];
                break;
            }
        }

        oPreferenceScreen_30minSound.setSummary( strSummaryText );
        // Code 4 marks the half-hour sound. On return, the callback stores mSelectedSoundCode_30
        // and rebuilds only the half-hour category.
        oPreferenceScreen_30minSound.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener( )
        {
            @Override
            public boolean onPreferenceClick( Preference preference )
            {
                StartSoundSelectActivity( mContext, 4, mSelectedSoundCode_30 );
                return true;
            }
        } );

		CheckBoxPreference oCheckBoxPreference_VolumeControl = ( CheckBoxPreference )findPreference( "pref_VoiceTimeSignal_VolumeControl" );
		oCheckBoxPreference_VolumeControl.setChecked( bVolumeControl );
		// This change is persisted and announced only; no field or dynamic entry depends on it.
		oCheckBoxPreference_VolumeControl.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener( )
		{
			@Override
            public boolean onPreferenceChange( Preference preference, Object newValue )
			{
				SharedPreferences oSharedPreferences = fcontext0.getSharedPreferences( "VoiceTimeSignal_Pref", Context.MODE_PRIVATE );
				boolean bVal = ( ( Boolean ) newValue ).booleanValue( );
				oSharedPreferences.edit( ).putBoolean( "Pref_TimeSignal_VolumeControl", bVal ).commit( );
				SendSettingChangeEvent( fcontext0, "Pref_TimeSignal_VolumeControl" );
				SendStopTimeSignalSoundTest ( );
				return true;
			}
		} );

		SeekBarDialogPreference oSeekBarDialogPreference_SetVolume = ( SeekBarDialogPreference )findPreference( "pref_VoiceTimeSignal_SetVolume" );

		// Read again without the floor. With a maximum of 0 or less the entry is disabled, while
		// the summary and default still show the floored, clamped value from above (1 in that
		// case).
		int iMaxVolume = VoiceTimeSignalLib.getStreamMaxVolume( fcontext, AudioManager.STREAM_MUSIC );

		if ( iMaxVolume <= 0 )
		{
			oSeekBarDialogPreference_SetVolume.setEnabled( false );
		}
		else
		{
			oSeekBarDialogPreference_SetVolume.setMax( iMaxVolume );
		}

		oSeekBarDialogPreference_SetVolume.setSummary( Integer.toString( iSetVolume ) );
		oSeekBarDialogPreference_SetVolume.setPersistent( true );
		oSeekBarDialogPreference_SetVolume.setDefault( iSetVolume );
		// The new value arrives as an Integer. The summary is updated before returning true, so
		// the entry shows the number just chosen, and the value is written under
		// Pref_TimeSignal_SetVolume.
		oSeekBarDialogPreference_SetVolume.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener( )
		{
			@Override
            public boolean onPreferenceChange( Preference preference, Object newValue )
			{
				int iVal = ( Integer ) newValue;
				preference.setSummary( Integer.toString( iVal ) );
				SharedPreferences oSharedPreferences = fcontext0.getSharedPreferences( "VoiceTimeSignal_Pref", Context.MODE_PRIVATE );
				oSharedPreferences.edit( ).putInt( "Pref_TimeSignal_SetVolume", iVal ).commit( );
				SendSettingChangeEvent( fcontext0, "Pref_TimeSignal_SetVolume" );
				SendStopTimeSignalSoundTest ( );
				return true;
			}
		} );


		CheckBoxPreference oCheckBoxPreference_StopByScreenOnOff = ( CheckBoxPreference )findPreference( "pref_VoiceTimeSignal_StopByScreenOnOff" );
		oCheckBoxPreference_StopByScreenOnOff.setChecked( bStopByScreenOnOff );
		// Persisted, announced and followed by the stop-test broadcast, like the volume entries
		// above.
		oCheckBoxPreference_StopByScreenOnOff.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener( )
		{
			@Override
            public boolean onPreferenceChange( Preference preference, Object newValue )
			{
				SharedPreferences oSharedPreferences = fcontext0.getSharedPreferences( "VoiceTimeSignal_Pref", Context.MODE_PRIVATE );
				boolean bVal = ( ( Boolean )newValue ).booleanValue( );
				oSharedPreferences.edit( ).putBoolean( "Pref_TimeSignal_StopByScreenOnOff", bVal ).commit( );
				SendSettingChangeEvent( fcontext0, "Pref_TimeSignal_StopByScreenOnOff" );
				SendStopTimeSignalSoundTest ( );
				return true;
			}
		} );

		CheckBoxPreference oCheckBoxPreference_ShowNotification = ( CheckBoxPreference )findPreference( "pref_VoiceTimeSignal_ShowNotification" );
		oCheckBoxPreference_ShowNotification.setChecked( bShowNotification );
		// Unlike the other static entries, this change does not send the stop-test broadcast.
		oCheckBoxPreference_ShowNotification.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener( )
		{
			@Override
            public boolean onPreferenceChange( Preference preference, Object newValue )
			{
				SharedPreferences oSharedPreferences = fcontext0.getSharedPreferences( "VoiceTimeSignal_Pref", Context.MODE_PRIVATE );
				boolean bVal = ( ( Boolean )newValue ).booleanValue( );
				oSharedPreferences.edit( ).putBoolean( "Pref_TimeSignal_ShowNotification", bVal ).commit( );
				SendSettingChangeEvent( fcontext0, "Pref_TimeSignal_ShowNotification" );
				return true;
			}
		} );

		PreferenceScreen oPreferenceScreen_SoundTest = ( PreferenceScreen )findPreference( "Pref_VoiceTimeSignal_SoundTest" );
		oPreferenceScreen_SoundTest.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener( )
		{
            @Override
            public boolean onPreferenceClick( Preference preference )
            {
                // Mode 3 is the default. Mode 16 replaces it only when half-hour speaking is on
                // and the current minute is 0 to 29. For example, at 10:15 the mode is 16; at
                // 10:45, or with half-hour speaking off, it stays 3.
                int iMode = 3;

                if ( mbTimeSignalSpeakHalfHour )
                {
                    Calendar calNow = Calendar.getInstance( );
                    long lSysTimeMsec = System.currentTimeMillis( );

                    // getInstance already holds the current time; setting it from
                    // currentTimeMillis reloads the same moment in the default time zone before
                    // the minute is read.
                    calNow.setTimeInMillis( lSysTimeMsec );

                    int iMin = calNow.get( Calendar.MINUTE );

                    if ( ( 0 <= iMin )&&( iMin < 30 ) )
                    {
                        iMode = 16;
                    }
                }

                SendStartTimeSignalSoundTest( iMode );

                return true;
            }
        } );

		// Runs after every field above is loaded, since the rebuild methods choose entries from
		// those fields.
		ChangeAllPreferenceDisplay ( mContext );
	}

	/**
	 * Order matters for the last call: the enable states are applied to the choudo and
	 * pronunciation checkboxes that the first two calls may have just created.
	 */
	private void ChangeAllPreferenceDisplay ( Context fcontext )
    {
        ChangeTimeSignalPreferenceDisplay ( fcontext );
        ChangeTimeSignal30MinPreferenceDisplay ( fcontext );
        ChangeDependVoiceEngineAndLocaleControlEnabled ( fcontext );
    }

	/**
	 * Removes all eight dynamic keys first, so repeated calls never leave duplicates, then
	 * recreates the ones the current main sound code allows. Removing a key that is not present
	 * does nothing.
	 */
	private void ChangeTimeSignalPreferenceDisplay ( Context fcontext )
    {

        DeletePrefFromCategory ( fcontext, "pref_Category_VoiceTimeSignal", "pref_Settings_TimeSignal_Tail" );
        DeletePrefFromCategory ( fcontext, "pref_Category_VoiceTimeSignal", "pref_Settings_TimeSignal_Choudo" );
        DeletePrefFromCategory ( fcontext, "pref_Category_VoiceTimeSignal", "pref_Settings_TimeSignal_Count" );

        DeletePrefFromCategory ( fcontext, "pref_Category_VoiceTimeSignal", "Pref_Settings_TimeSignal_LedLight" );
        DeletePrefFromCategory ( fcontext, "pref_Category_VoiceTimeSignal", "Pref_Settings_TimeSignal_LedColor" );
        DeletePrefFromCategory ( fcontext, "pref_Category_VoiceTimeSignal", "Pref_Settings_TimeSignal_ScrTurnOn" );
        DeletePrefFromCategory ( fcontext, "pref_Category_VoiceTimeSignal", "Pref_Settings_TimeSignal_ShowClock" );
        DeletePrefFromCategory ( fcontext, "pref_Category_VoiceTimeSignal", "Pref_Settings_TimeSignal_Pre3Sec" );

        // Code 0 gets the tail list and choudo checkbox; any other code gets the sound-count list
        // instead. For example, code 0 shows tail and choudo, while code 2 shows only the count
        // list.
        if ( mSelectedSoundCode == 0 )
        {
            CreateTimeSignalTailPref ( mContext );
            CreateTimeSignalChoudoPref ( mContext );
        }
        else
        {
            CreateTimeSignalSoundCountPref ( mContext );
        }

        // The remaining entries are added in this order whatever the sound. LED light comes before
        // LED colour because the colour list sets a dependency on the light checkbox's key, which
        // must already be in the hierarchy.
        CreateTimeSignalPre3SecPref ( mContext, 0 );
        CreateTimeSignalLedLightPref ( mContext, 0 );
        CreateTimeSignalLedColorPref ( mContext, 0 );
        CreateTimeSignalScrTurnOnPref ( mContext, 0 );
        CreateTimeSignalShowClockPref ( mContext, 0 );
    }

    /**
     * Rebuilds the half-hour category. It is called on build, on either half-hour checkbox change,
     * and after either sound is picked, because all of those can change which entries belong here.
     */
    private void ChangeTimeSignal30MinPreferenceDisplay ( Context fcontext )
    {
        DeletePrefFromCategory ( fcontext, "pref_Category_VoiceTimeSignal_30Sound", "pref_Settings_TimeSignal_30Pronunc" );

        DeletePrefFromCategory ( fcontext, "pref_Category_VoiceTimeSignal_30Sound", "Pref_Settings_TimeSignal_LedLight30" );
        DeletePrefFromCategory ( fcontext, "pref_Category_VoiceTimeSignal_30Sound", "Pref_Settings_TimeSignal_LedColor30" );
        DeletePrefFromCategory ( fcontext, "pref_Category_VoiceTimeSignal_30Sound", "Pref_Settings_TimeSignal_ScrTurnOn30" );
        DeletePrefFromCategory ( fcontext, "pref_Category_VoiceTimeSignal_30Sound", "Pref_Settings_TimeSignal_ShowClock30" );

        // With half-hour speaking off, the category keeps only its static entries.
        if ( mbTimeSignalSpeakHalfHour == false )
        {
            return;
        }

        // The pronunciation checkbox appears when the sound played on the half hour has code 0:
        // the separate half-hour sound if one is specified, otherwise the main sound. For example,
        // specify on with half-hour code 0 and main 5 shows it; specify off with main 5 hides it.
        if ( mbTimeSignalSpecify30minSound == true )
        {
            if ( mSelectedSoundCode_30 == 0 )
            {
                CreateTimeSignal30PronunciationPref ( mContext );
            }
        }
        else
        {
            if ( mSelectedSoundCode == 0 )
            {
                CreateTimeSignal30PronunciationPref ( mContext );
            }
        }

        // Mode 1 builds the half-hour variants under the _30Sound category. Again LED light
        // precedes LED colour so the colour list's dependency can be resolved.
        CreateTimeSignalLedLightPref ( mContext, 1 );
        CreateTimeSignalLedColorPref ( mContext, 1 );
        CreateTimeSignalScrTurnOnPref ( mContext, 1 );
        CreateTimeSignalShowClockPref ( mContext, 1 );
    }

    /**
     * The null checks are needed because the choudo and pronunciation checkboxes exist only under
     * the sound conditions above, and the zero-pronunciation list may be absent from the
     * hierarchy.
     */
    private void ChangeDependVoiceEngineAndLocaleControlEnabled ( Context fcontext )
    {
        CheckBoxPreference oCheckBoxPreference_SpeakChoudo = ( CheckBoxPreference )findPreference( "pref_Settings_TimeSignal_Choudo" );
        CheckBoxPreference oCheckBoxPreference_SpeakPronunciation = ( CheckBoxPreference )findPreference( "pref_Settings_TimeSignal_30Pronunc" );

        ListPreference oListPreference_Pronunciation0 = ( ListPreference )findPreference( "pref_Settings_OtherSettings_ZeroPronuncication" );

        // With a Japan default locale, all three entries are enabled. Otherwise the
        // zero-pronunciation list is disabled and the two checkboxes follow the voice engine,
        // enabled only for engine 1. For example, engine 0 outside Japan disables all three.
        boolean bJapan = VoiceTimeSignalLib.isDefaultLocaleJapan ( );

        if ( bJapan == true )
        {
            if ( oCheckBoxPreference_SpeakChoudo != null )
            {
                oCheckBoxPreference_SpeakChoudo.setEnabled ( true );
            }

            if ( oCheckBoxPreference_SpeakPronunciation != null )
            {
                oCheckBoxPreference_SpeakPronunciation.setEnabled ( true );
            }

            if ( oListPreference_Pronunciation0 != null )
            {
                oListPreference_Pronunciation0.setEnabled ( true );
            }
        }
        else
        {
            if ( oListPreference_Pronunciation0 != null )
            {
                oListPreference_Pronunciation0.setEnabled ( false );
            }

            int iVoiceEngine;

            synchronized ( mParameterLockObject )
            {
                // Copied under the lock so the branch below uses one consistent value.
                iVoiceEngine = mVoiceEngine;
            }

            if ( iVoiceEngine == 1 )
            {
                if ( oCheckBoxPreference_SpeakChoudo != null )
                {
                    oCheckBoxPreference_SpeakChoudo.setEnabled ( true );
                }

                if ( oCheckBoxPreference_SpeakPronunciation != null )
                {
                    oCheckBoxPreference_SpeakPronunciation.setEnabled ( true );
                }
            }
            else
            {
                if ( oCheckBoxPreference_SpeakChoudo != null )
                {
                    oCheckBoxPreference_SpeakChoudo.setEnabled ( false );
                }

                if ( oCheckBoxPreference_SpeakPronunciation != null )
                {
                    oCheckBoxPreference_SpeakPronunciation.setEnabled ( false );
                }
            }
        }
    }

    /**
     * Looks the key up only within the named category and returns the result of removePreference.
     * It returns false when either the category or the key is absent; callers here ignore the
     * result.
     */
    private boolean DeletePrefFromCategory ( Context fcontext, String fstrCategoryPrefKey, String fstrDeleteKey )
    {
        PreferenceCategory prefCategory = ( PreferenceCategory )findPreference ( fstrCategoryPrefKey );

        if ( prefCategory != null )
        {
            Preference pref = prefCategory.findPreference ( fstrDeleteKey );

            if ( pref != null )
            {
                return prefCategory.removePreference ( pref );
            }
        }

        return false;
    }

    /**
     * Adds a fresh tail list, then shows the cached tail value as its summary and wires its
     * listener. If the category was missing, the lookup after creation returns null and nothing
     * more is done.
     */
    private void CreateTimeSignalTailPref ( Context fcontext )
    {
        final Context fcontext0 = fcontext;

        CreateDynamicTimeSignalTailListPreference ( fcontext );

        int iVoiceTimeSignalTail = mVoiceTimeSignalTail;

        ListPreference oListPreference_TimeSignalTail = ( ListPreference )findPreference( "pref_Settings_TimeSignal_Tail" );

        if ( oListPreference_TimeSignalTail == null )
        {
            return;
        }

        ShowTimeSignalTailSummary ( iVoiceTimeSignalTail );

        oListPreference_TimeSignalTail.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener( )
        {
            @Override
            public boolean onPreferenceChange( Preference preference, Object newValue )
            {
                // List values arrive as strings, and parseInt turns them back into the int stored
                // under Pref_TimeSignal_Tail. The field is updated so a later rebuild shows this
                // value rather than the one loaded at build time.
                int iVoiceTimeSignalTail_Val = Integer.parseInt ( ( String )newValue );

                mVoiceTimeSignalTail = iVoiceTimeSignalTail_Val;

                SharedPreferences oSharedPreferences = fcontext0.getSharedPreferences( "VoiceTimeSignal_Pref", Context.MODE_PRIVATE );

                ShowTimeSignalTailSummary ( iVoiceTimeSignalTail_Val );

                oSharedPreferences.edit( ).putInt( "Pref_TimeSignal_Tail", iVoiceTimeSignalTail_Val ).commit( );

                SendSettingChangeEvent ( fcontext0, "Pref_TimeSignal_Tail" );
                SendStopTimeSignalSoundTest ( );

                return true;
            }
        } );
    }

    private void CreateDynamicTimeSignalTailListPreference ( Context fcontext )
    {
        // The default string 3 matches the load default for Pref_TimeSignal_Tail.
        String strDefaultValue = Integer.toString( 3 );

        ListPreference oListPreference = new ListPreference ( fcontext );

        oListPreference.setKey ( "pref_Settings_TimeSignal_Tail" );
        oListPreference.setTitle ( getString ( R.string.txt_List_VoiceTimeSignal_Tail ) );
        oListPreference.setDialogTitle ( getString ( R.string.txt_List_VoiceTimeSignal_Tail ) );

        String[] aEntries;

        // Only the entry texts depend on the voice engine; the values come from one array for
        // both, so a stored tail int selects the same position in either text set.
        if ( mVoiceEngine == 1 )
        {
            aEntries = getResources( ).getStringArray ( R.array.pref_List_SpeakTimeTail_TTS_Entries );
        }
        else
        {
            aEntries = getResources( ).getStringArray ( R.array.pref_List_SpeakTimeTail_Entries );
        }

        String[] aValues = getResources( ).getStringArray ( R.array.pref_List_SpeakTimeTail_Values );

        oListPreference.setEntries ( aEntries );
        oListPreference.setEntryValues ( aValues );

        oListPreference.setDefaultValue ( strDefaultValue );

        PreferenceCategory prefCategory = ( PreferenceCategory )findPreference ( "pref_Category_VoiceTimeSignal" );

        if ( prefCategory != null )
        {
            prefCategory.addPreference ( oListPreference );
        }
    }

    /**
     * Finds the entry whose value equals the given tail, uses its text as the summary and records
     * its value string as the list's default. With no match, the summary is empty and the default
     * is left unchanged. The entry array must line up index for index with the values array.
     */
    private void ShowTimeSignalTailSummary ( int fiVoiceTimeSignalTail )
    {
        ListPreference oListPreference_TimeSignalTail = ( ListPreference )findPreference( "pref_Settings_TimeSignal_Tail" );

        if ( oListPreference_TimeSignalTail == null )
        {
            return;
        }

        String[] aEntries;

        if ( mVoiceEngine == 1 )
        {
            aEntries = getResources( ).getStringArray( R.array.pref_List_SpeakTimeTail_TTS_Entries );
        }
        else
        {
            aEntries = getResources( ).getStringArray( R.array.pref_List_SpeakTimeTail_Entries );
        }

        String[] aValues = getResources( ).getStringArray( R.array.pref_List_SpeakTimeTail_Values );

        String strSummaryText = "";

        for ( int ii = 0 ; ii < aValues.length ; ii++ )
        {
            if ( Integer.parseInt( aValues[ ii ] ) == fiVoiceTimeSignalTail )
            {
                strSummaryText = aEntries[ ii ];
                oListPreference_TimeSignalTail.setDefaultValue ( aValues[ ii ] );
                break;
            }
        }

        oListPreference_TimeSignalTail.setSummary( strSummaryText );
    }

    /**
     * Adds a fresh choudo checkbox, sets it from the cached value and wires a listener that stores
     * Pref_SpeakChoudoVoice.
     */
    private void CreateTimeSignalChoudoPref ( Context fcontext )
    {
        final Context fcontext0 = fcontext;

        CreateDynamicTimeSignalChoudoCheckBoxPreference ( fcontext );

        boolean bVoiceTimeSignalChoudo = mbSpeakChoudoVoice;

        CheckBoxPreference oCheckBoxPreference = ( CheckBoxPreference )findPreference( "pref_Settings_TimeSignal_Choudo" );

        if ( oCheckBoxPreference == null )
        {
            return;
        }

        oCheckBoxPreference.setChecked( bVoiceTimeSignalChoudo );

        oCheckBoxPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener( )
        {
            @Override
            public boolean onPreferenceChange( Preference preference, Object newValue )
            {
                boolean bVoiceTimeSignalChoudo_Val = ( ( Boolean )newValue ).booleanValue( );
                // The field is kept current so a rebuild after a sound change shows the latest
                // state. Unlike the tail and count lists, no stop-test broadcast follows this
                // change.
                mbSpeakChoudoVoice = bVoiceTimeSignalChoudo_Val;

                SharedPreferences oSharedPreferences = fcontext0.getSharedPreferences( "VoiceTimeSignal_Pref", Context.MODE_PRIVATE );
                oSharedPreferences.edit( ).putBoolean( "Pref_SpeakChoudoVoice", bVoiceTimeSignalChoudo_Val ).commit( );
                SendSettingChangeEvent ( fcontext0, "Pref_SpeakChoudoVoice" );

                return true;
            }
        } );
    }

    /**
     * Builds the choudo checkbox with its on and off summary texts and appends it to the main
     * category, if that category exists.
     */
    private void CreateDynamicTimeSignalChoudoCheckBoxPreference ( Context fcontext )
    {
        CheckBoxPreference oCheckBoxPreference = new CheckBoxPreference ( fcontext );

        oCheckBoxPreference.setKey ( "pref_Settings_TimeSignal_Choudo" );
        oCheckBoxPreference.setTitle ( getString ( R.string.txt_CheckBox_VoiceTimeSignal_SpeakChoudo ) );
        oCheckBoxPreference.setSummaryOn ( R.string.txt_CheckBox_Summary_TimeSignalSpeakChoudo_On );
        oCheckBoxPreference.setSummaryOff ( R.string.txt_CheckBox_Summary_TimeSignalSpeakChoudo_Off );

        PreferenceCategory prefCategory = ( PreferenceCategory )findPreference ( "pref_Category_VoiceTimeSignal" );

        if ( prefCategory != null )
        {
            prefCategory.addPreference ( oCheckBoxPreference );
        }
    }

    /**
     * Counterpart of the tail list for nonzero main sound codes. It adds the count list, shows the
     * cached count and wires a listener that stores Pref_TimeSignal_SoundCount.
     */
    private void CreateTimeSignalSoundCountPref ( Context fcontext )
    {
        final Context fcontext0 = fcontext;

        CreateDynamicTimeSignalSoundCountListPreference ( fcontext );

        int iVoiceTimeSignalSoundCount = mTimeSignalSoundCount;

        ListPreference oListPreference_TimeSignalSoundCount = ( ListPreference )findPreference( "pref_Settings_TimeSignal_Count" );

        if ( oListPreference_TimeSignalSoundCount == null )
        {
            return;
        }

        ShowTimeSignalSoundCountSummary ( iVoiceTimeSignalSoundCount );

        oListPreference_TimeSignalSoundCount.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener( )
        {
            @Override
            public boolean onPreferenceChange( Preference preference, Object newValue )
            {
                // The string value is parsed back to the stored int. The field is updated before
                // the summary and the file so later rebuilds show this count.
                int iVoiceTimeSignalSoundCount_Val = Integer.parseInt ( ( String )newValue );

                mTimeSignalSoundCount = iVoiceTimeSignalSoundCount_Val;

                SharedPreferences oSharedPreferences = fcontext0.getSharedPreferences( "VoiceTimeSignal_Pref", Context.MODE_PRIVATE );
                ShowTimeSignalSoundCountSummary ( iVoiceTimeSignalSoundCount_Val );
                oSharedPreferences.edit( ).putInt( "Pref_TimeSignal_SoundCount", iVoiceTimeSignalSoundCount_Val ).commit( );

                SendSettingChangeEvent ( fcontext0, "Pref_TimeSignal_SoundCount" );
                SendStopTimeSignalSoundTest ( );

                return true;
            }
        } );
    }

    private void CreateDynamicTimeSignalSoundCountListPreference ( Context fcontext )
    {
        // The default string 1 matches the load default for Pref_TimeSignal_SoundCount.
        String strDefaultValue = Integer.toString( 1 );

        ListPreference oListPreference = new ListPreference ( fcontext );

        oListPreference.setKey ( "pref_Settings_TimeSignal_Count" );
        oListPreference.setTitle ( getString ( R.string.txt_List_VoiceTimeSignal_SoundCount ) );
        oListPreference.setDialogTitle ( getString ( R.string.txt_List_VoiceTimeSignal_SoundCount ) );

        String[] aEntries = getResources ( ).getStringArray( R.array.pref_List_SpeakTimeSoundCount_Entries );
        String[] aValues = getResources ( ).getStringArray( R.array.pref_List_SpeakTimeSoundCount_Values );

        oListPreference.setEntries ( aEntries );
        oListPreference.setEntryValues ( aValues );

        oListPreference.setDefaultValue ( strDefaultValue );

        PreferenceCategory prefCategory = ( PreferenceCategory )findPreference ( "pref_Category_VoiceTimeSignal" );

        if ( prefCategory != null )
        {
            prefCategory.addPreference ( oListPreference );
        }
    }

    /**
     * Besides setting the summary and default, this method also calls setValueIndex. That makes
     * the list's current value the matching string, so its dialog opens with that item selected.
     * With no match, none of the three are changed and the summary is empty.
     */
    private void ShowTimeSignalSoundCountSummary ( int fiVoiceTimeSignalSoundCount )
    {
        ListPreference oListPreference_TimeSignalSoundCount = ( ListPreference )findPreference( "pref_Settings_TimeSignal_Count" );

        if ( oListPreference_TimeSignalSoundCount == null )
        {
            return;
        }

        String[] aEntries = getResources( ).getStringArray( R.array.pref_List_SpeakTimeSoundCount_Entries );
        String[] aValues = getResources( ).getStringArray( R.array.pref_List_SpeakTimeSoundCount_Values );

        String strSummaryText = "";

        for ( int ii = 0 ; ii < aValues.length ; ii++ )
        {
            if ( Integer.parseInt( aValues[ ii ] ) == fiVoiceTimeSignalSoundCount )
            {
                strSummaryText = aEntries[ ii ];
                oListPreference_TimeSignalSoundCount.setDefaultValue ( aValues[ ii ] );
                oListPreference_TimeSignalSoundCount.setValueIndex ( ii );
                oListPreference_TimeSignalSoundCount.setPersistent ( true );
                break;
            }
        }

        oListPreference_TimeSignalSoundCount.setSummary( strSummaryText );
    }

    /**
     * Created only in the main category, starting from the cached value loaded in
     * CreatePreferenceProc. The listener stores and announces Pref_TimeSignal_Pre3Sec.
     */
    private void CreateTimeSignalPre3SecPref ( Context fcontext, final int fiProcMode )
    {
        final Context fcontext0 = fcontext;

        CreateDynamicTimeSignalPre3SecCheckBoxPreference ( fcontext, fiProcMode );

        boolean bVoiceTimeSignalPre3Sec = mbVoiceTimeSignalPre3Sec;

        CheckBoxPreference oCheckBoxPreference = ( CheckBoxPreference )findPreference( "Pref_Settings_TimeSignal_Pre3Sec" );

        if ( oCheckBoxPreference == null )
        {
            return;
        }

        oCheckBoxPreference.setChecked( bVoiceTimeSignalPre3Sec );

        oCheckBoxPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener( )
        {
            @Override
            public boolean onPreferenceChange( Preference preference, Object newValue )
            {
                boolean bVoiceTimeSignalPre3Sec_Val = ( ( Boolean )newValue ).booleanValue( );

                SharedPreferences oSharedPreferences = fcontext0.getSharedPreferences( "VoiceTimeSignal_Pref", Context.MODE_PRIVATE );
                oSharedPreferences.edit( ).putBoolean( "Pref_TimeSignal_Pre3Sec", bVoiceTimeSignalPre3Sec_Val ).commit( );

                SendSettingChangeEvent ( fcontext0, "Pref_TimeSignal_Pre3Sec" );

                return true;
            }
        } );
    }

    /**
     * Builds the checkbox with its on and off summaries under the key
     * Pref_Settings_TimeSignal_Pre3Sec and appends it to the main category, if that exists.
     */
    private void CreateDynamicTimeSignalPre3SecCheckBoxPreference ( Context fcontext, int fiProcMode )
    {
        CheckBoxPreference oCheckBoxPreference = new CheckBoxPreference ( fcontext );

        oCheckBoxPreference.setKey ( "Pref_Settings_TimeSignal_Pre3Sec" );
        oCheckBoxPreference.setTitle ( getString ( R.string.txt_CheckBox_VoiceTimeSignal_Pre3Sec ) );
        oCheckBoxPreference.setSummaryOn ( R.string.txt_CheckBox_Summary_TimeSignal_Pre3Sec_On );
        oCheckBoxPreference.setSummaryOff ( R.string.txt_CheckBox_Summary_TimeSignal_Pre3Sec_Off );

        PreferenceCategory prefCategory = ( PreferenceCategory )findPreference ( "pref_Category_VoiceTimeSignal" );

        if ( prefCategory != null )
        {
            prefCategory.addPreference ( oCheckBoxPreference );
        }
    }

    /**
     * Adds the LED light checkbox for the given mode and sets it from that mode's cached value.
     * The mode is captured as final so the listener writes to the same field and stored key it was
     * built for.
     */
    private void CreateTimeSignalLedLightPref ( Context fcontext, final int fiProcMode )
    {
        final Context fcontext0 = fcontext;

        CreateDynamicTimeSignalLedLightCheckBoxPreference ( fcontext, fiProcMode );

        boolean bVoiceTimeSignalLedLight;
        String strPrefKey;

        if ( fiProcMode != 1 )
        {
            bVoiceTimeSignalLedLight = mbVoiceTimeSignalLed;
            strPrefKey = "Pref_Settings_TimeSignal_LedLight";
        }
        else
        {
            bVoiceTimeSignalLedLight = mbVoiceTimeSignalLed_30;
            strPrefKey = "Pref_Settings_TimeSignal_LedLight30";
        }

        CheckBoxPreference oCheckBoxPreference = ( CheckBoxPreference )findPreference( strPrefKey );

        if ( oCheckBoxPreference == null )
        {
            return;
        }

        oCheckBoxPreference.setChecked( bVoiceTimeSignalLedLight );

        oCheckBoxPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener( )
        {
            @Override
            public boolean onPreferenceChange( Preference preference, Object newValue )
            {
                String strSetKey;
                boolean bVoiceTimeSignalLedLight_Val = ( ( Boolean )newValue ).booleanValue( );

                // For example, with mode 1 the value goes to mbVoiceTimeSignalLed_30 and is stored
                // under Pref_TimeSignal_Led30; any other mode uses mbVoiceTimeSignalLed and
                // Pref_TimeSignal_Led.
                if ( fiProcMode != 1 )
                {
                    mbVoiceTimeSignalLed = bVoiceTimeSignalLedLight_Val;
                    strSetKey = "Pref_TimeSignal_Led";
                }
                else
                {
                    mbVoiceTimeSignalLed_30 = bVoiceTimeSignalLedLight_Val;
                    strSetKey = "Pref_TimeSignal_Led30";
                }

                SharedPreferences oSharedPreferences = fcontext0.getSharedPreferences( "VoiceTimeSignal_Pref", Context.MODE_PRIVATE );
                oSharedPreferences.edit( ).putBoolean( strSetKey, bVoiceTimeSignalLedLight_Val ).commit( );

                SendSettingChangeEvent ( fcontext0, strSetKey );

                return true;
            }
        } );
    }

    /**
     * Chooses the title, summaries, key and category by mode, so the two variants can sit in
     * separate categories without key clashes.
     */
    private void CreateDynamicTimeSignalLedLightCheckBoxPreference ( Context fcontext, int fiProcMode )
    {
        int iTitleTextID;
        int iSummaryTxt_On;
        int iSummaryTxt_Off;
        String strPrefKey;
        String strCategoryKey;

        if ( fiProcMode != 1 )
        {
            iTitleTextID = R.string.txt_CheckBox_VoiceTimeSignal_LedLlight;
            iSummaryTxt_On = R.string.txt_CheckBox_Summary_TimeSignal_LedLight_On;
            iSummaryTxt_Off = R.string.txt_CheckBox_Summary_TimeSignal_LedLight_Off;
            strPrefKey = "Pref_Settings_TimeSignal_LedLight";
            strCategoryKey = "pref_Category_VoiceTimeSignal";
        }
        else
        {
            iTitleTextID = R.string.txt_CheckBox_VoiceTimeSignal_LedLlight30;
            iSummaryTxt_On = R.string.txt_CheckBox_Summary_TimeSignal_LedLight30_On;
            iSummaryTxt_Off = R.string.txt_CheckBox_Summary_TimeSignal_LedLight30_Off;
            strPrefKey = "Pref_Settings_TimeSignal_LedLight30";
            strCategoryKey = "pref_Category_VoiceTimeSignal_30Sound";
        }

        CheckBoxPreference oCheckBoxPreference = new CheckBoxPreference ( fcontext );

        oCheckBoxPreference.setKey ( strPrefKey );
        oCheckBoxPreference.setTitle ( getString ( iTitleTextID ) );
        oCheckBoxPreference.setSummaryOn ( iSummaryTxt_On );
        oCheckBoxPreference.setSummaryOff ( iSummaryTxt_Off );

        PreferenceCategory prefCategory = ( PreferenceCategory )findPreference ( strCategoryKey );

        if ( prefCategory != null )
        {
            prefCategory.addPreference ( oCheckBoxPreference );
        }
    }

    /**
     * Adds the LED colour list for the given mode and shows the matching colour text as its
     * summary. The listener stores the parsed int under that mode's key.
     */
    private void CreateTimeSignalLedColorPref ( Context fcontext, final int fiProcMode )
    {
        final Context fcontext0 = fcontext;

        CreateDynamicTimeSignalLedColorListPreference ( fcontext, fiProcMode );

        int iVoiceTimeSignalLedColor;
        String strPrefKey;

        if ( fiProcMode != 1 )
        {
            iVoiceTimeSignalLedColor = mVoiceTimeSignalLedColor;
            strPrefKey = "Pref_Settings_TimeSignal_LedColor";
        }
        else
        {
            iVoiceTimeSignalLedColor = mVoiceTimeSignalLedColor_30;
            strPrefKey = "Pref_Settings_TimeSignal_LedColor30";
        }

        ListPreference oListPreference_LedColor = ( ListPreference )findPreference( strPrefKey );

        if ( oListPreference_LedColor == null )
        {
            return;
        }

        ShowTimeSignalLedColorSummary( iVoiceTimeSignalLedColor, fiProcMode );

        oListPreference_LedColor.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener( )
        {
            @Override
            public boolean onPreferenceChange( Preference preference, Object newValue )
            {
                String strSetKey;
                int iVoiceTimeSignalLedColor_Val = Integer.parseInt ( ( String )newValue );

                if ( fiProcMode != 1 )
                {
                    mVoiceTimeSignalLedColor = iVoiceTimeSignalLedColor_Val;
                    strSetKey = "Pref_TimeSignal_LedColor";
                }
                else
                {
                    mVoiceTimeSignalLedColor_30 = iVoiceTimeSignalLedColor_Val;
                    strSetKey = "Pref_TimeSignal_LedColor30";
                }

                SharedPreferences oSharedPreferences = fcontext0.getSharedPreferences( "VoiceTimeSignal_Pref", Context.MODE_PRIVATE );
                ShowTimeSignalLedColorSummary ( iVoiceTimeSignalLedColor_Val, fiProcMode );
                oSharedPreferences.edit( ).putInt( strSetKey, iVoiceTimeSignalLedColor_Val ).commit();

                SendSettingChangeEvent ( fcontext0, strSetKey );

                return true;
            }
        } );
    }

    /**
     * The default colour string is 2 for the main list and 6 for the half-hour list, matching the
     * load defaults of Pref_TimeSignal_LedColor and Pref_TimeSignal_LedColor30.
     */
    private void CreateDynamicTimeSignalLedColorListPreference ( Context fcontext, int fiProcMode )
    {
        int iTitleTextID;
        int iDialogTextID;
        String strDefaultValue;
        String strPrefKey;
        String strCategoryKey;
        String strDependPrefKey;

        if ( fiProcMode != 1 )
        {
            iTitleTextID = R.string.txt_List_VoiceTimeSignal_LedLightColor;
            iDialogTextID = R.string.txt_List_VoiceTimeSignal_DialogLedLightColor;
            strDefaultValue = Integer.toString( 2 );
            strPrefKey = "Pref_Settings_TimeSignal_LedColor";
            strCategoryKey = "pref_Category_VoiceTimeSignal";
            strDependPrefKey = "Pref_Settings_TimeSignal_LedLight";
        }
        else
        {
            iTitleTextID = R.string.txt_List_VoiceTimeSignal_LedLightColor30;
            iDialogTextID = R.string.txt_List_VoiceTimeSignal_DialogLedLightColor30;
            strDefaultValue = Integer.toString( 6 );
            strPrefKey = "Pref_Settings_TimeSignal_LedColor30";
            strCategoryKey = "pref_Category_VoiceTimeSignal_30Sound";
            strDependPrefKey = "Pref_Settings_TimeSignal_LedLight30";
        }

        ListPreference oListPreference = new ListPreference ( fcontext );

        oListPreference.setKey ( strPrefKey );
        oListPreference.setTitle ( getString ( iTitleTextID ) );
        oListPreference.setDialogTitle ( getString ( iDialogTextID ) );

        String[] aEntries = getResources ( ).getStringArray( R.array.pref_list_color_entries );
        String[] aValues = getResources ( ).getStringArray( R.array.pref_list_color_values );

        oListPreference.setEntries ( aEntries );
        oListPreference.setEntryValues ( aValues );

        oListPreference.setDefaultValue ( strDefaultValue );

        PreferenceCategory prefCategory = ( PreferenceCategory )findPreference ( strCategoryKey );

        if ( prefCategory != null )
        {
            prefCategory.addPreference ( oListPreference );

            // Set after addPreference because the dependency is resolved by searching the
            // hierarchy the list now belongs to, which also needs the light checkbox already
            // added. With the dependency in place, the colour list is disabled while the light
            // checkbox is unchecked.
            oListPreference.setDependency( strDependPrefKey );
        }
    }

    /**
     * Adds the screen-on checkbox for the given mode, sets it from that mode's cached value, and
     * wires a listener that stores Pref_TimeSignal_ScrTurnOn or Pref_TimeSignal_ScrTurnOn30.
     */
    private void CreateTimeSignalScrTurnOnPref ( Context fcontext, final int fiProcMode )
    {
        final Context fcontext0 = fcontext;

        CreateDynamicTimeSignalScrTurnOnCheckBoxPreference ( fcontext, fiProcMode );

        boolean bVoiceTimeSignalScrTurnOn;
        String strPrefKey;

        if ( fiProcMode != 1 )
        {
            bVoiceTimeSignalScrTurnOn = mbVoiceTimeSignalScrTurnOn;
            strPrefKey = "Pref_Settings_TimeSignal_ScrTurnOn";
        }
        else
        {
            bVoiceTimeSignalScrTurnOn = mbVoiceTimeSignalScrTurnOn_30;
            strPrefKey = "Pref_Settings_TimeSignal_ScrTurnOn30";
        }

        CheckBoxPreference oCheckBoxPreference = ( CheckBoxPreference )findPreference( strPrefKey );

        if ( oCheckBoxPreference == null )
        {
            return;
        }

        oCheckBoxPreference.setChecked( bVoiceTimeSignalScrTurnOn );

        oCheckBoxPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener( )
        {
            @Override
            public boolean onPreferenceChange( Preference preference, Object newValue )
            {
                String strSetKey;
                boolean bVoiceTimeSignalScrTurnOn_Val = ( ( Boolean )newValue ).booleanValue( );

                if ( fiProcMode != 1 )
                {
                    mbVoiceTimeSignalScrTurnOn = bVoiceTimeSignalScrTurnOn_Val;
                    strSetKey = "Pref_TimeSignal_ScrTurnOn";
                }
                else
                {
                    mbVoiceTimeSignalScrTurnOn_30 = bVoiceTimeSignalScrTurnOn_Val;
                    strSetKey = "Pref_TimeSignal_ScrTurnOn30";
                }

                SharedPreferences oSharedPreferences = fcontext0.getSharedPreferences( "VoiceTimeSignal_Pref", Context.MODE_PRIVATE );
                oSharedPreferences.edit( ).putBoolean( strSetKey, bVoiceTimeSignalScrTurnOn_Val ).commit( );

                SendSettingChangeEvent ( fcontext0, strSetKey );

                return true;
            }
        } );
    }

    /**
     * Same layout as the LED light checkbox builder, with the screen-on texts and keys for each
     * mode.
     */
    private void CreateDynamicTimeSignalScrTurnOnCheckBoxPreference ( Context fcontext, int fiProcMode )
    {
        int iTitleTextID;
        int iSummaryTxt_On;
        int iSummaryTxt_Off;
        String strPrefKey;
        String strCategoryKey;

        if ( fiProcMode != 1 )
        {
            iTitleTextID = R.string.txt_CheckBox_VoiceTimeSignal_ScrTurnOn;
            iSummaryTxt_On = R.string.txt_CheckBox_Summary_TimeSignal_ScrTurnOn_On;
            iSummaryTxt_Off = R.string.txt_CheckBox_Summary_TimeSignal_ScrTurnOn_Off;
            strPrefKey = "Pref_Settings_TimeSignal_ScrTurnOn";
            strCategoryKey = "pref_Category_VoiceTimeSignal";
        }
        else
        {
            iTitleTextID = R.string.txt_CheckBox_VoiceTimeSignal_ScrTurnOn30;
            iSummaryTxt_On = R.string.txt_CheckBox_Summary_TimeSignal_ScrTurnOn30_On;
            iSummaryTxt_Off = R.string.txt_CheckBox_Summary_TimeSignal_ScrTurnOn30_Off;
            strPrefKey = "Pref_Settings_TimeSignal_ScrTurnOn30";
            strCategoryKey = "pref_Category_VoiceTimeSignal_30Sound";
        }

        CheckBoxPreference oCheckBoxPreference = new CheckBoxPreference ( fcontext );

        oCheckBoxPreference.setKey ( strPrefKey );
        oCheckBoxPreference.setTitle ( getString ( iTitleTextID ) );
        oCheckBoxPreference.setSummaryOn ( iSummaryTxt_On );
        oCheckBoxPreference.setSummaryOff ( iSummaryTxt_Off );

        PreferenceCategory prefCategory = ( PreferenceCategory )findPreference ( strCategoryKey );

        if ( prefCategory != null )
        {
            prefCategory.addPreference ( oCheckBoxPreference );
        }
    }

    /**
     * Same lookup as the other summary helpers, against the colour arrays, picking the list by
     * mode. No match gives an empty summary and leaves the default unchanged.
     */
    private void ShowTimeSignalLedColorSummary ( int fiVoiceTimeSignalLedColor, int fiProcMode )
    {
        String strPrefKey;

        if ( fiProcMode != 1 )
        {
            strPrefKey = "Pref_Settings_TimeSignal_LedColor";
        }
        else
        {
            strPrefKey = "Pref_Settings_TimeSignal_LedColor30";
        }

        ListPreference oListPreference_TimeSignalLedColor = ( ListPreference )findPreference( strPrefKey );

        if ( oListPreference_TimeSignalLedColor == null )
        {
            return;
        }

        String[] aEntries = getResources( ).getStringArray( R.array.pref_list_color_entries );
        String[] aValues = getResources( ).getStringArray( R.array.pref_list_color_values );

        String strSummaryText = "";

        for ( int ii = 0 ; ii < aValues.length ; ii++ )
        {
            if ( Integer.parseInt( aValues[ ii ] ) == fiVoiceTimeSignalLedColor )
            {
                strSummaryText = aEntries[ ii ];
                oListPreference_TimeSignalLedColor.setDefaultValue ( aValues[ ii ] );
                break;
            }
        }

        oListPreference_TimeSignalLedColor.setSummary( strSummaryText );
    }

    /**
     * Only called when the half-hour sound in effect has code 0. It adds the checkbox in the
     * half-hour category, sets it from mb30Pronunciation and stores changes under
     * Pref_TimeSignal_30pronunciation.
     */
    private void CreateTimeSignal30PronunciationPref ( Context fcontext )
    {
        final Context fcontext0 = fcontext;

        CreateDynamicTimeSignal30PronunciationCheckBoxPreference ( fcontext );

        boolean bVoiceTimeSignal30minPronunc = mb30Pronunciation;

        CheckBoxPreference oCheckBoxPreference = ( CheckBoxPreference )findPreference( "pref_Settings_TimeSignal_30Pronunc" );

        if ( oCheckBoxPreference == null )
        {
            return;
        }

        oCheckBoxPreference.setChecked( bVoiceTimeSignal30minPronunc );

        oCheckBoxPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener( )
        {
            @Override
            public boolean onPreferenceChange( Preference preference, Object newValue )
            {
                boolean bVoiceTimeSignal30minPronunc_Val = ( ( Boolean )newValue ).booleanValue( );

                // The field is kept current because a later half-hour rebuild recreates the
                // checkbox from it.
                mb30Pronunciation = bVoiceTimeSignal30minPronunc_Val;

                SharedPreferences oSharedPreferences = fcontext0.getSharedPreferences( "VoiceTimeSignal_Pref", Context.MODE_PRIVATE );
                oSharedPreferences.edit( ).putBoolean( "Pref_TimeSignal_30pronunciation", bVoiceTimeSignal30minPronunc_Val ).commit( );

                SendSettingChangeEvent ( fcontext0, "Pref_TimeSignal_30pronunciation" );

                return true;
            }
        } );
    }

    private void CreateDynamicTimeSignal30PronunciationCheckBoxPreference ( Context fcontext )
    {
        CheckBoxPreference oCheckBoxPreference = new CheckBoxPreference ( fcontext );

        oCheckBoxPreference.setKey ( "pref_Settings_TimeSignal_30Pronunc" );
        oCheckBoxPreference.setTitle ( getString ( R.string.txt_CheckBox_VoiceTimeSignal_30minPronunciation ) );
        oCheckBoxPreference.setSummaryOn ( R.string.txt_CheckBox_Summary_TimeSignal30minPronunciation_On );
        oCheckBoxPreference.setSummaryOff ( R.string.txt_CheckBox_Summary_TimeSignal30minPronunciation_Off );

        PreferenceCategory prefCategory = ( PreferenceCategory )findPreference ( "pref_Category_VoiceTimeSignal_30Sound" );

        if ( prefCategory != null )
        {
            prefCategory.addPreference ( oCheckBoxPreference );
        }
    }

    /**
     * Here the mode test is written as == 1 rather than != 1. The mapping is the same: 1 picks the
     * half-hour field and key, any other value the main ones.
     */
    private void CreateTimeSignalShowClockPref ( Context fcontext, final int fiProcMode )
    {
        final Context fcontext0 = fcontext;

        CreateDynamicTimeSignalShowClockListPreference ( fcontext, fiProcMode );

        int iVoiceTimeSignalShowClock;
        String strPrefKey;

        if ( fiProcMode == 1 )
        {
            iVoiceTimeSignalShowClock = mVoiceTimeSignalShowClock_30;
            strPrefKey = "Pref_Settings_TimeSignal_ShowClock30";
        }
        else
        {
            iVoiceTimeSignalShowClock = mVoiceTimeSignalShowClock;
            strPrefKey = "Pref_Settings_TimeSignal_ShowClock";
        }

        ListPreference oListPreference_TimeSignalShowClock = ( ListPreference )findPreference( strPrefKey );

        if ( oListPreference_TimeSignalShowClock == null )
        {
            return;
        }

        ShowTimeSignalShowClockSummary ( iVoiceTimeSignalShowClock, fiProcMode );

        oListPreference_TimeSignalShowClock.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener( )
        {
            @Override
            public boolean onPreferenceChange( Preference preference, Object newValue )
            {
                String strSetKey;
                int iVoiceTimeSignalShowClock_Val = Integer.parseInt ( ( String )newValue );

                if ( fiProcMode == 1 )
                {
                    mVoiceTimeSignalShowClock_30 = iVoiceTimeSignalShowClock_Val;
                    strSetKey = "Pref_TimeSignal_ShowClock30";
                }
                else
                {
                    mVoiceTimeSignalShowClock = iVoiceTimeSignalShowClock_Val;
                    strSetKey = "Pref_TimeSignal_ShowClock";
                }

                SharedPreferences oSharedPreferences = fcontext0.getSharedPreferences( "VoiceTimeSignal_Pref", Context.MODE_PRIVATE );
                ShowTimeSignalShowClockSummary ( iVoiceTimeSignalShowClock_Val, fiProcMode );
                oSharedPreferences.edit( ).putInt( strSetKey, iVoiceTimeSignalShowClock_Val ).commit();

                SendSettingChangeEvent ( fcontext0, strSetKey );

                return true;
            }
        } );
    }

    /**
     * Both variants default to 1 but use separate entry and value arrays, so the same stored int
     * can show different texts in the two categories.
     */
    private void CreateDynamicTimeSignalShowClockListPreference( Context fcontext, int fiProcMode )
    {
        int iTitleTextID;
        int iDialogTextID;
        String strDefaultValue;
        String[] aEntries;
        String[] aValues;
        String strPrefKey;
        String strCategoryKey;

        if ( fiProcMode == 1 )
        {
            iTitleTextID = R.string.txt_List_VoiceTimeSignal_ShowClock30;
            iDialogTextID = R.string.txt_List_VoiceTimeSignal_DialogShowClock30;
            strDefaultValue = Integer.toString( 1 );
            aEntries = getResources ( ).getStringArray( R.array.pref_list_timesignal30_showclock_entries );
            aValues = getResources ( ).getStringArray( R.array.pref_list_timesignal30_showclock_values );
            strPrefKey = "Pref_Settings_TimeSignal_ShowClock30";
            strCategoryKey = "pref_Category_VoiceTimeSignal_30Sound";
        }
        else
        {
            iTitleTextID = R.string.txt_List_VoiceTimeSignal_ShowClock;
            iDialogTextID = R.string.txt_List_VoiceTimeSignal_DialogShowClock;
            strDefaultValue = Integer.toString( 1 );
            aEntries = getResources ( ).getStringArray( R.array.pref_list_timesignal_showclock_entries );
            aValues = getResources ( ).getStringArray( R.array.pref_list_timesignal_showclock_values );
            strPrefKey = "Pref_Settings_TimeSignal_ShowClock";
            strCategoryKey = "pref_Category_VoiceTimeSignal";
        }

        ListPreference oListPreference = new ListPreference ( fcontext );

        oListPreference.setKey ( strPrefKey );
        oListPreference.setTitle ( getString ( iTitleTextID ) );
        oListPreference.setDialogTitle ( getString ( iDialogTextID ) );
        oListPreference.setEntries ( aEntries );
        oListPreference.setEntryValues ( aValues );
        oListPreference.setDefaultValue ( strDefaultValue );

        PreferenceCategory prefCategory = ( PreferenceCategory )findPreference ( strCategoryKey );

        if ( prefCategory != null )
        {
            prefCategory.addPreference ( oListPreference );
        }
    }

    /**
     * Picks the arrays and key by mode, then matches the given value as the other summary helpers
     * do. No match gives an empty summary.
     */
    private void ShowTimeSignalShowClockSummary ( int fiVoiceTimeSignalShowClock, int fiProcMode )
    {
        String[] aEntries;
        String[] aValues;
        String strPrefKey;

        if ( fiProcMode == 1 )
        {
            aEntries = getResources( ).getStringArray( R.array.pref_list_timesignal30_showclock_entries );
            aValues = getResources( ).getStringArray( R.array.pref_list_timesignal30_showclock_values );
            strPrefKey = "Pref_Settings_TimeSignal_ShowClock30";
        }
        else
        {
            aEntries = getResources( ).getStringArray( R.array.pref_list_timesignal_showclock_entries );
            aValues = getResources( ).getStringArray( R.array.pref_list_timesignal_showclock_values );
            strPrefKey = "Pref_Settings_TimeSignal_ShowClock";
        }

        ListPreference oListPreference_TimeSignalShowClock = ( ListPreference )findPreference( strPrefKey );

        if ( oListPreference_TimeSignalShowClock == null )
        {
            return;
        }

        String strSummaryText = "";

        for ( int ii = 0 ; ii < aValues.length ; ii++ )
        {
            if ( Integer.parseInt( aValues[ ii ] ) == fiVoiceTimeSignalShowClock )
            {
                strSummaryText = aEntries[ ii ];
                oListPreference_TimeSignalShowClock.setDefaultValue ( aValues[ ii ] );
                break;
            }
        }

        oListPreference_TimeSignalShowClock.setSummary( strSummaryText );
    }

    /**
     * PARAM_SETTING_NAME carries the stored preference key, not the on-screen key. For example, it
     * sends Pref_TimeSignal_Led30 rather than Pref_Settings_TimeSignal_LedLight30.
     */
    private void SendSettingChangeEvent ( Context fcontext, String fstrSetting )
    {
        Intent oIntent = new Intent ( );
        oIntent.setAction( "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SETTING_CHANGED" );
		oIntent.putExtra( "PARAM_SETTING_NAME", fstrSetting );
		fcontext.sendBroadcast( oIntent );
	}

    /**
     * Shows the spinner, then launches the picker with the selection code (1 for the main sound, 4
     * for the half-hour sound) and the current sound code. The result returns through
     * LauncherSoundSelectActivity. The cast assumes the host activity is an AppCompatActivity.
     */
    private void StartSoundSelectActivity( final Context fcontext, int fiSoundSelectionCode, int fiSelectedSoundCode )
    {
        VoiceTimeSignalLib.ShowSpinnerDialog ( ( AppCompatActivity )getActivity ( ), mWaitProgressDialog );

        Intent intent = new Intent( fcontext, Activity_SoundSelect.class );

		intent.putExtra( "PARAM_SOUNDSELECTION_CODE", fiSoundSelectionCode );
		intent.putExtra( "PARAM_SELECTEDSOUND_CODE", fiSelectedSoundCode );

        LauncherSoundSelectActivity.launch ( intent );
	}

    /**
     * Registered in a field initialiser so registration happens before the fragment is created, as
     * the activity result API requires.
     */
    ActivityResultLauncher<Intent> LauncherSoundSelectActivity = registerForActivityResult ( new ActivityResultContracts.StartActivityForResult ( ),
            new ActivityResultCallback<ActivityResult>( ) {
                @Override
                public void onActivityResult ( ActivityResult result )
                {
                    // A cancelled result, or one without data, changes nothing.
                    if ( result.getResultCode ( ) == Activity.RESULT_OK )
                    {
                        Intent data = result.getData ( );

                        if ( data != null )
                        {
                            String[] aEntries;
                            String[] aValues;
                            String strSummaryText = "";
                            int iSelectedSoundCode;

                            // A missing selection code defaults to 1 and a missing sound code to
                            // -1. The -1 is then stored as is and gives an empty summary unless
                            // the values array contains -1.
                            int iSoundSelectionCode = data.getIntExtra ( "PARAM_SOUNDSELECTION_CODE", 1 );
                            int iSelectedSoundCode_Act = data.getIntExtra ( "PARAM_SELECTEDSOUND_CODE", -1 );

                            SharedPreferences oSharedPreferences = mContext.getSharedPreferences ( "VoiceTimeSignal_Pref",
                                    Context.MODE_PRIVATE );

                            // For the main sound, both categories are rebuilt. The main code
                            // decides between the tail/choudo and count entries, and, when no
                            // separate half-hour sound is specified, whether the pronunciation
                            // checkbox appears.
                            if ( iSoundSelectionCode == 1 )
                            {
                                mSelectedSoundCode = iSelectedSoundCode_Act;
                                iSelectedSoundCode = iSelectedSoundCode_Act;

                                aEntries = getResources( ).getStringArray( R.array.pref_List_VoiceTimeSignalSound_Entries );
                                aValues = getResources( ).getStringArray( R.array.pref_List_VoiceTimeSignalSound_Values );

                                for ( int ii = 0 ; ii < aValues.length ; ii++ )
                                {
                                    if ( Integer.parseInt( aValues[ ii ] ) == iSelectedSoundCode )
                                    {
                                        strSummaryText = aEntries[ ii ];
                                        break;
                                    }
                                }

                                PreferenceScreen oPreferenceScreen_Sound = ( PreferenceScreen )findPreference( "pref_VoiceTimeSignal_Sound" );
                                oPreferenceScreen_Sound.setSummary( strSummaryText );

                                oSharedPreferences.edit( ).putInt( "Pref_TimeSignal_Sound", iSelectedSoundCode ).commit( );
                                SendSettingChangeEvent ( mContext, "Pref_TimeSignal_Sound" );
                                SendStopTimeSignalSoundTest ( );

                                ChangeTimeSignalPreferenceDisplay ( mContext );
                                ChangeTimeSignal30MinPreferenceDisplay ( mContext );
                            }
                            else
                            if ( iSoundSelectionCode == 4 )
                            {
                                // Reached only for code 4; any selection code other than 1 or 4
                                // leaves everything unchanged.
                                mSelectedSoundCode_30 = iSelectedSoundCode_Act;
                                iSelectedSoundCode = iSelectedSoundCode_Act;

                                aEntries = getResources( ).getStringArray( R.array.pref_List_VoiceTimeSignalSound_Entries );
                                aValues = getResources( ).getStringArray( R.array.pref_List_VoiceTimeSignalSound_Values );

                                for ( int ii = 0 ; ii < aValues.length ; ii++ )
                                {
                                    if ( Integer.parseInt( aValues[ ii ] ) == iSelectedSoundCode )
                                    {
                                        strSummaryText = aEntries[ ii ];
                                        break;
                                    }
                                }

                                PreferenceScreen oPreferenceScreen_30minSound = ( PreferenceScreen )findPreference( "pref_VoiceTimeSignal_30minSound" );
                                oPreferenceScreen_30minSound.setSummary( strSummaryText );

                                oSharedPreferences.edit( ).putInt( "Pref_TimeSignal_30minsound", iSelectedSoundCode ).commit( );
                                SendSettingChangeEvent ( mContext, "Pref_TimeSignal_30minsound" );
                                SendStopTimeSignalSoundTest ( );

                                // Only the half-hour category depends on this code, so the main
                                // category is left as it is.
                                ChangeTimeSignal30MinPreferenceDisplay ( mContext );
                            }
                        }
                    }
                }
            } );
	
	/**
	 * Carries the mode chosen by the sound-test click (3 or 16) in PARAM_SOUNDTEST_MODE.
	 */
	private void SendStartTimeSignalSoundTest( int fiMode )
	{
        Intent oIntent = new Intent ( );
        oIntent.setAction( "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_START_TIMESIGNALSOUNDTEST" );
		oIntent.putExtra( "PARAM_SOUNDTEST_MODE", fiMode );
		mContext.sendBroadcast( oIntent );
	}

	/**
	 * Sent after most setting changes and after each sound pick. It carries no extras; the action
	 * alone identifies it.
	 */
	private void SendStopTimeSignalSoundTest ( )
	{
        Intent oIntent = new Intent ( );
        oIntent.setAction( "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_STOP_TIMESIGNALSOUNDTEST" );
		mContext.sendBroadcast( oIntent );
	}

	/**
	 * Passes the text to SettingsToastMsghandler in a Bundle under errormsg. The length is stored
	 * in the field before sending, because the handler reads it from there when the message runs.
	 */
	private void SettingsShowMessage ( String fstrMessage, int fiMessageTime )
	{
		Message msg = new Message( );
		Bundle bundle = new Bundle( );

        bundle.putString ( "errormsg", fstrMessage );
        msg.setData ( bundle );
        miSettingsToastLength = fiMessageTime;
        SettingsToastMsghandler.sendMessage ( msg );
	}

    /**
     * Built with the constructor that takes no looper, so it uses the looper of the thread
     * creating the fragment. Messages are dropped while the screen is off; otherwise the previous
     * toast is cancelled so only the newest one is visible.
     */
    private final Handler SettingsToastMsghandler = new Handler( new Handler.Callback( )
    {
        @Override
        public boolean handleMessage( Message msg )
        {
            if ( msg != null )
            {
                if ( VoiceTimeSignalLib.IsScreenOn( mContext ) == false )
                {
                    return true;
                }

                if ( mSettingsToast != null )
                {
                    mSettingsToast.cancel( );
                }

                Bundle data = msg.getData( );

                if ( data != null )
                {
                    // Relies on errormsg being present in the bundle; if it is absent, get returns
                    // null and toString throws.
                    String strMessage = data.get( "errormsg" ).toString( );
                    mSettingsToast = Toast.makeText( mContext, strMessage, miSettingsToastLength );
                    mSettingsToast.show( );
                }
            }

            return true;
        }
    } );

    /**
     * Handles only the finish-spinner action, the one action admitted by the filter built in
     * onCreate.
     */
    private BroadcastReceiver SettingsEventReceiver = new BroadcastReceiver( )
    {
        @Override
        public void onReceive( Context context, Intent intent )
        {
            final String action = intent.getAction( );

            if ( "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_FINISH_WAITSPINNER".equals( action ) )
            {
                VoiceTimeSignalLib.DismissSpinnerDialog ( mWaitProgressDialog );
            }
        }
    };
}
