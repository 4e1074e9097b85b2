/*
 * Turns a time of day into what the app plays or speaks, and collects small Android helpers used
 * around that. CreateTimeWavList builds an ordered list of raw audio resource ids. It picks spoken
 * time or minute-repeater chimes, then calls the hour, minute and tail builders, and each of these
 * appends its clips plus silence clips from ApendBlankByVoiceInterval. CreateTimeSpeechText builds
 * the matching text fragments for speech output. Alarm codes resolve through
 * ConvertAlarmSoundCodeToResourceId and getAlarmSoundResource, and the Add...ForAlarm methods turn
 * the time-announcing results back into the current time as clips or text. The other static
 * helpers read string-array resources, query audio, power and package services, reset per-slot
 * entries in one SharedPreferences file, build weekday labels, create notification channels and
 * set MediaPlayer audio attributes; the class holds no mutable state of its own.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/********************************************************************************/
//		音声時報再生ライブラリ
/********************************************************************************/
public class VoiceTimeSignalLib
{

	/**
	 * Result holder filled by CalcMinutesRepeaterCount and read by the minute-repeater branch of
	 * CreateTimeWavList, which plays one chime clip per unit in each field.
	 */
	static class MinutesRepeaterCount
    {
        /**
         * Hour chime count, 1 to 12 once CalcMinutesRepeaterCount has folded the 24-hour value.
         */
        int iHours;
        /**
         * Number of whole quarter hours in the minute value, 0 to 3.
         */
        int iQuaters;
        /**
         * Minutes left after the quarters are taken out, 0 to 14 for minute values 0 to 59.
         */
        int iMinutes;
    }
	
	//アラームタイプ名定義
	static	final	int		DEF_SOUND_VOICE						= 0;
	/**
	 * Codes 1 to 50 are the selectable time-signal sounds; getTimeSignalSoundResource maps each
	 * one to its own raw clip and sends every other code, 0 included, to the clip of code 1.
	 */
	static	final	int		DEF_SOUND_01_MACHINE_HATOTOKEI		= 1;
	static	final	int		DEF_SOUND_02_MACHINE_HASHIRATOKEI	= 2;
	static	final	int		DEF_SOUND_03_LIFE_KANE				= 3;
	static	final	int		DEF_SOUND_04_ENV_CHAPELBELL			= 4;
	static	final	int		DEF_SOUND_05_LIFE_YOBIDASHIBELL		= 5;
	static	final	int		DEF_SOUND_06_LIFE_SUZU				= 6;
	static	final	int		DEF_SOUND_07_LIFE_JINGLEBELL		= 7;
	static	final	int		DEF_SOUND_08_LIFE_DORA				= 8;
	static	final	int		DEF_SOUND_09_VEHICLE_BICYCLEBELL	= 9;
	static	final	int		DEF_SOUND_10_LIFE_OSHIRASEBELL		= 10;
	static	final	int		DEF_SOUND_11_LIFE_COWBELL			= 11;
	static	final	int		DEF_SOUND_12_OTHER_AFRICANDRUM		= 12;
	static	final	int		DEF_SOUND_13_OTHER_MARIMBA			= 13;
	static	final	int		DEF_SOUND_14_OTHER_STEELDRUM		= 14;
	static	final	int		DEF_SOUND_15_ENV_SHISHIODOSHI		= 15;
	static	final	int		DEF_SOUND_16_LIFE_PAFUPAFUHORN		= 16;
	static	final	int		DEF_SOUND_17_MAN_FINGERCLAP			= 17;
	static	final	int		DEF_SOUND_18_ANIMAL_CAT				= 18;
	static	final	int		DEF_SOUND_19_ANIMAL_DOG				= 19;
	static	final	int		DEF_SOUND_20_ANIMAL_SPARROW			= 20;
	static	final	int		DEF_SOUND_21_ANIMAL_UGUISU			= 21;
	static	final	int		DEF_SOUND_22_ANIMAL_ROOSTER			= 22;
	static	final	int		DEF_SOUND_23_ANIMAL_PEGION			= 23;
	static	final	int		DEF_SOUND_24_ANIMAL_CROW			= 24;
	static	final	int		DEF_SOUND_25_ANIMAL_HAWK			= 25;
	static	final	int		DEF_SOUND_26_WATCH_BEEPBEEP			= 26;
	static	final	int		DEF_SOUND_27_WATCH_BEEP				= 27;
	static	final	int		DEF_SOUND_28_ELECTRONICSIGNAL		= 28;
	static	final	int		DEF_SOUND_29_SUBMARINEPING			= 29;
	static	final	int		DEF_SOUND_30_CAMERASHUTTER			= 30;
	static	final	int		DEF_SOUND_31_CLOSETHEGATE			= 31;
	static	final	int		DEF_SOUND_32_MECHANICALSWITCH		= 32;
	static	final	int		DEF_SOUND_33_BUTTONOFCELLPHONE		= 33;
	static	final	int		DEF_SOUND_34_BASEBALLBATTING		= 34;
	static	final	int		DEF_SOUND_35_ENTERTHECONVENI		= 35;
	static	final	int		DEF_SOUND_36_INTERCOM				= 36;
	static	final	int		DEF_SOUND_37_CLOSETHEDOOR			= 37;
	static	final	int		DEF_SOUND_38_KICKTHECAN				= 38;
	static	final	int		DEF_SOUND_39_ICEINTHEGLASS			= 39;
	static	final	int		DEF_SOUND_40_SPLASH					= 40;
	static	final	int		DEF_SOUND_41_LASERGUN				= 41;
	static	final	int		DEF_SOUND_42_BEAMSABER				= 42;
	static	final	int		DEF_SOUND_43_WHISTLE				= 43;
	static	final	int		DEF_SOUND_44_CORRECTANSWERTOQUIZ	= 44;
	static	final	int		DEF_SOUND_45_INCORRECTANSWERTOQUIZ	= 45;
	static	final	int		DEF_SOUND_46_GAAAN					= 46;
	static	final	int		DEF_SOUND_47_SUSPICION				= 47;
	static	final	int		DEF_SOUND_48_TOYWHISTLE				= 48;
	static	final	int		DEF_SOUND_49_SPRINGBOUNCE			= 49;
	static	final	int		DEF_SOUND_50_LAUGHTER				= 50;
	static	final	int		DEF_SOUND_101_SILENT_LONG_VIB		= 101;
	static	final	int		DEF_SOUND_102_SILENT_MIDDLE_VIB		= 102;
	static	final	int		DEF_SOUND_103_SILENT_SHORT_VIB		= 103;
	/**
	 * Codes 1101 to 1106 are alarm sounds that getAlarmSoundResource resolves to their own raw
	 * clips.
	 */
	static	final	int		DEF_SOUND_1101_ALARM_TOKEI_ALARM	= 1101;
	static	final	int		DEF_SOUND_1102_ALARM_MEZAMASHI_BELL	= 1102;
	static	final	int		DEF_SOUND_1103_ALARM_BOUHAN_BELL	= 1103;
	static	final	int		DEF_SOUND_1104_ALARM_KEIHOU_01		= 1104;
	static	final	int		DEF_SOUND_1105_ALARM_KEIHOU_02		= 1105;
	static	final	int		DEF_SOUND_1106_ALARM_KEIHOU_03		= 1106;
    /**
     * getAlarmSoundResource starts from the clip used for 1001 and has explicit cases only for
     * 1002 through 1028, so every other code in this block resolves to that starting clip.
     */
    static	final	int		DEF_SOUND_1001_ALARM_ASADAYO		= 1001;
    static	final	int		DEF_SOUND_1002_ALARM_ASADAYOO		= 1002;
    static	final	int		DEF_SOUND_1003_ALARM_OKITE_01		= 1003;
    static	final	int		DEF_SOUND_1004_ALARM_OKITE_02		= 1004;
    static	final	int		DEF_SOUND_1005_ALARM_OKITEYOU		= 1005;
    static	final	int		DEF_SOUND_1006_ALARM_OKITETTEBA		= 1006;
    static	final	int		DEF_SOUND_1007_ALARM_OHAYO			= 1007;
    static	final	int		DEF_SOUND_1008_ALARM_OHAYOUGOZAIMASU_01		= 1008;
    static	final	int		DEF_SOUND_1009_ALARM_OHAYOUGOZAIMASU_02		= 1009;
    static	final	int		DEF_SOUND_1010_ALARM_HAYAKUOKITE	= 1010;
    static	final	int		DEF_SOUND_1011_ALARM_JIKANDESU		= 1011;
    static	final	int		DEF_SOUND_1012_ALARM_HAJIMARUYO		= 1012;
    static	final	int		DEF_SOUND_1013_ALARM_JIKANDAYO		= 1013;
    static	final	int		DEF_SOUND_1014_ALARM_CHIKOKUSHICHAUYO			= 1014;
    static	final	int		DEF_SOUND_1015_ALARM_CHIKOKUSHICHAU				= 1015;
    static	final	int		DEF_SOUND_1016_ALARM_MOUSHIRANAIKARANE			= 1016;
    static	final	int		DEF_SOUND_1017_ALARM_GANBATTE		= 1017;
    static	final	int		DEF_SOUND_1018_ALARM_GANBATTEKUDASAI			= 1018;
    static	final	int		DEF_SOUND_1019_ALARM_GANBATTEKUDASAINE			= 1019;
    static	final	int		DEF_SOUND_1020_ALARM_GANBATTENE		= 1020;
    static	final	int		DEF_SOUND_1021_ALARM_GANBAROU		= 1021;
    static	final	int		DEF_SOUND_1022_ALARM_ISOIDE			= 1022;
    static	final	int		DEF_SOUND_1023_ALARM_DOKAAN			= 1023;
    static	final	int		DEF_SOUND_1024_ALARM_FIGHTFIGHT		= 1024;
    static	final	int		DEF_SOUND_1025_ALARM_KIRAKIRARIN	= 1025;
    static	final	int		DEF_SOUND_1026_ALARM_MEZAMEYO		= 1026;
    static	final	int		DEF_SOUND_1027_ALARM_YOMIGAERE		= 1027;
    static	final	int		DEF_SOUND_1028_ALARM_PIKAPIKA		= 1028;
    static	final	int		DEF_SOUND_1029_ALARM_OHHAA			= 1029;
    static	final	int		DEF_SOUND_1030_ALARM_OHHAYOO		= 1030;
    static	final	int		DEF_SOUND_1031_ALARM_ITTEKIMASU		= 1031;
    static	final	int		DEF_SOUND_1032_ALARM_ITTERASSHAI	= 1032;
    static	final	int		DEF_SOUND_1033_ALARM_TADAIMA		= 1033;
    static	final	int		DEF_SOUND_1034_ALARM_OKAERINASAI	= 1034;
    static	final	int		DEF_SOUND_1035_ALARM_OMATASE		= 1035;
    static	final	int		DEF_SOUND_1036_ALARM_MATTA			= 1036;
    static	final	int		DEF_SOUND_1037_ALARM_OSOOI			= 1037;
    static	final	int		DEF_SOUND_1038_ALARM_ARIGATOU		= 1038;
    static	final	int		DEF_SOUND_1039_ALARM_GOMENNASAI		= 1039;
    static	final	int		DEF_SOUND_1040_ALARM_OMEDETOU		= 1040;
    static	final	int		DEF_SOUND_1041_ALARM_OYASUMI		= 1041;
    static	final	int		DEF_SOUND_1042_ALARM_OYASUMINASAI	= 1042;
    static	final	int		DEF_SOUND_1043_ALARM_CHOUSHIHADOU	= 1043;
    static	final	int		DEF_SOUND_1044_ALARM_GANBATTANE		= 1044;
    static	final	int		DEF_SOUND_1045_ALARM_MURISHITEMASENKA			= 1045;
    static	final	int		DEF_SOUND_1046_ALARM_OSAKINI		= 1046;
    static	final	int		DEF_SOUND_1047_ALARM_OSTUKARESAMA	= 1047;
    static	final	int		DEF_SOUND_1048_ALARM_OTSUKARESAMADESU			= 1048;
    static	final	int		DEF_SOUND_1049_ALARM_JUNBIWAIIKANA	= 1049;
    static	final	int		DEF_SOUND_1050_ALARM_MOTTOGANBAROUNE			= 1050;
    static	final	int		DEF_SOUND_1051_ALARM_MADAMADAKOREKARA			= 1051;
    static	final	int		DEF_SOUND_1052_ALARM_MOUSUGUJIKAN	= 1052;
    static	final	int		DEF_SOUND_1053_ALARM_JIKANGIRE		= 1053;
    static	final	int		DEF_SOUND_1054_ALARM_SOKOMADE		= 1054;
    static	final	int		DEF_SOUND_1055_ALARM_KYUUKEI		= 1055;
    static	final	int		DEF_SOUND_1056_ALARM_IKIMAASU		= 1056;
    static	final	int		DEF_SOUND_1057_ALARM_RYOUKAIDESU	= 1057;
    static	final	int		DEF_SOUND_1058_ALARM_AREYOUREADY	= 1058;
    static	final	int		DEF_SOUND_1059_ALARM_READYGO		= 1059;
    static	final	int		DEF_SOUND_1060_ALARM_OK				= 1060;
    static	final	int		DEF_SOUND_1061_ALARM_THANKYOU		= 1061;
    static	final	int		DEF_SOUND_1062_ALARM_YOUIDON		= 1062;
    static	final	int		DEF_SOUND_1063_ALARM_YOUISTART		= 1063;
    static	final	int		DEF_SOUND_1064_ALARM_ONAKAPEKOPEKO	= 1064;
    static	final	int		DEF_SOUND_1065_ALARM_ISSHONIASOBO	= 1065;
    static	final	int		DEF_SOUND_1066_ALARM_ISSHONIKAERO	= 1066;
    static	final	int		DEF_SOUND_1067_ALARM_YATTAJAN		= 1067;
    static	final	int		DEF_SOUND_1068_ALARM_YAHHOO			= 1068;
    static	final	int		DEF_SOUND_1069_ALARM_MOERUGOMI		= 1069;
    static	final	int		DEF_SOUND_1070_ALARM_MOENAIGOMI		= 1070;
    static	final	int		DEF_SOUND_1071_ALARM_SHIGENGOMI		= 1071;
    static	final	int		DEF_SOUND_1072_ALARM_SODAIGOMI		= 1072;
    static	final	int		DEF_SOUND_1073_ALARM_HAIHINKAISYU	= 1073;
    static	final	int		DEF_SOUND_1074_ALARM_SOUJITOUBAN	= 1074;
	/**
	 * These three alarm codes reuse the animal clips of time-signal codes 22, 18 and 19 when
	 * resolved by getAlarmSoundResource.
	 */
	static	final	int		DEF_SOUND_1201_ALARM_ROOSTER		= 1201;
	static	final	int		DEF_SOUND_1202_ALARM_CAT			= 1202;
	static	final	int		DEF_SOUND_1203_ALARM_DOG			= 1203;
	/**
	 * 1301 to 1305 announce the current time and 1306 to 1310 the date and time; each pair shares
	 * a tail index 0 to 4 as chosen in CreateNowTimeWavSoundTableForAlarm. getAlarmSoundResource
	 * turns both members of a pair into the same tail clip (or 0 for no tail), and the
	 * Add...ForAlarm methods detect those ids to rebuild the spoken current time.
	 */
	static	final	int		DEF_SOUND_1301_ALARM_TIME_NONE		= 1301;
	static	final	int		DEF_SOUND_1302_ALARM_TIME_DAYO		= 1302;
	static	final	int		DEF_SOUND_1303_ALARM_TIME_DEESU	    = 1303;
	static	final	int		DEF_SOUND_1304_ALARM_TIME_DESU01	= 1304;
	static	final	int		DEF_SOUND_1305_ALARM_TIME_DESU02	= 1305;
	static	final	int		DEF_SOUND_1306_ALARM_DATETIME_NONE  = 1306;
	static	final	int		DEF_SOUND_1307_ALARM_DATETIME_DAYO  = 1307;
	static	final	int		DEF_SOUND_1308_ALARM_DATETIME_DEESU  = 1308;
	static	final	int		DEF_SOUND_1309_ALARM_DATETIME_DESU01  = 1309;
	static	final	int		DEF_SOUND_1310_ALARM_DATETIME_DESU02  = 1310;
	
	/**
	 * ConvertAlarmSoundCodeToResourceId treats 999 and 1000 the same way, drawing one value from
	 * the alarm sound value list. getVoiceTimerSoundResource also uses 999 as its threshold: codes
	 * at or above it are handled as alarm codes.
	 */
	static	final	int		DEF_SOUND_999_ALARM_SHUFFLE		    = 999;                  //アラームサウンドシャッフル再生
	static	final	int		DEF_SOUND_1000_ALARM_RANDOM		    = 1000;                 //アラームサウンドランダム再生

    static	final	int		DEF_SOUND_1401_ALARM_SPECIFIEDPHRASE	= 1401;
	static	final	int		DEF_SOUND_1901_USE_RINGERSOUND	    = 1901;                 //着信音サウンドを使用

	static	final	int		DEF_SOUND_9001_TIMESIGNAL_PRE3SEC	    = 9001;                 //時報アラーム音事前再生３秒前サウンド

	//アラームバイブレーションコード定義
	static	final	long	DEF_VIBRATE_101_LONG_ON		    = 800;
	static	final	long	DEF_VIBRATE_102_MIDDLE_ON	    = 400;
	static	final	long	DEF_VIBRATE_103_SHORT_ON	    = 200;
	static	final	long	DEF_VIBRATE_OFF_TIME		    = 1200;     //バイブレーションOFF間隔


	//言語コード定義
	static	final	String DEF_LOCALE_CODE_JP = "JP";
	/**
	 * Country codes returned by getDefaultLocaleCode; every locale that does not pass
	 * isDefaultLocaleJapan gets the second one.
	 */
	static	final	String DEF_LOCALE_CODE_US = "US";

	//連呼表現バリエーション定義
	static	final	int		NUM_VARIERY_REPRESENTATION  	        = 95;
	/**
	 * Phrase variety codes run from 1 to 95 without gaps, so the count constant above equals the
	 * highest code.
	 */
	static	final	int		DEF_REP_VARIETY_01_AHA                  = 1;
	static	final	int		DEF_REP_VARIETY_02_AHAHAHA              = 2;
	static	final	int		DEF_REP_VARIETY_03_AHUH                 = 3;
	static	final	int		DEF_REP_VARIETY_04_ARE                  = 4;
	static	final	int	    DEF_REP_VARIETY_05_ARERE                = 5;
	static	final	int	    DEF_REP_VARIETY_06_BATANLYUU            = 6;
	static	final	int	    DEF_REP_VARIETY_07_BUBUU                = 7;
	static	final	int	    DEF_REP_VARIETY_08_CHE                  = 8;
	static	final	int	    DEF_REP_VARIETY_09_CHIIN                = 9;
	static	final	int	    DEF_REP_VARIETY_10_DAITAI               = 10;
	static	final	int	    DEF_REP_VARIETY_11_DESHITA              = 11;
	static	final	int	    DEF_REP_VARIETY_12_DOKI                 = 12;
	static	final	int	    DEF_REP_VARIETY_13_DOMODOMO             = 13;
	static	final	int	    DEF_REP_VARIETY_14_DOUSHIYO             = 14;
	static	final	int	    DEF_REP_VARIETY_15_EE                   = 15;
	static	final	int	    DEF_REP_VARIETY_16_EETO                 = 16;
	static	final	int	    DEF_REP_VARIETY_17_EHE                  = 17;
	static	final	int	    DEF_REP_VARIETY_18_EI                   = 18;
	static	final	int	    DEF_REP_VARIETY_19_FUMUFUMU             = 19;
	static	final	int	    DEF_REP_VARIETY_20_FUUN                 = 20;
	static	final	int     DEF_REP_VARIETY_21_FUUNDA               = 21;
	static	final	int	    DEF_REP_VARIETY_22_GIKU                 = 22;
	static	final	int	    DEF_REP_VARIETY_23_HAA                  = 23;
	static	final	int	    DEF_REP_VARIETY_24_HARYAA               = 24;
	static	final	int	    DEF_REP_VARIETY_25_HAWAWAWAWAWAWA       = 25;
	static	final	int	    DEF_REP_VARIETY_26_HEE                  = 26;
	static	final	int	    DEF_REP_VARIETY_27_HI                   = 27;
	static	final	int	    DEF_REP_VARIETY_28_HOE                  = 28;
	static	final	int	    DEF_REP_VARIETY_29_HOHOOU               = 29;
	static	final	int	    DEF_REP_VARIETY_30_HONNTONI             = 30;
	static	final	int	    DEF_REP_VARIETY_31_HOO                  = 31;
	static	final	int	    DEF_REP_VARIETY_32_HORA                 = 32;
	static	final	int	    DEF_REP_VARIETY_33_HORAHORA             = 33;
	static	final	int	    DEF_REP_VARIETY_34_HYAAA                = 34;
	static	final	int	    DEF_REP_VARIETY_35_IKE                  = 35;
	static	final	int	    DEF_REP_VARIETY_36_IMADA                = 36;
	static	final	int     DEF_REP_VARIETY_37_IMAKOSO              = 37;
	static	final	int     DEF_REP_VARIETY_38_KUU                  = 38;
	static	final	int     DEF_REP_VARIETY_39_KYA                  = 39;
	static	final	int	    DEF_REP_VARIETY_40_MADA                 = 40;
	static	final	int     DEF_REP_VARIETY_41_MADAMADA             = 41;
	static	final	int	    DEF_REP_VARIETY_42_MAIKKA               = 42;
	static	final	int	    DEF_REP_VARIETY_43_MATAMATA             = 43;
	static	final	int	    DEF_REP_VARIETY_44_MATTAKUMOU           = 44;
	static	final	int     DEF_REP_VARIETY_45_MOSHIKASHITE         = 45;
	static	final	int	    DEF_REP_VARIETY_46_MUMUMU               = 46;
	static	final	int	    DEF_REP_VARIETY_47_N                    = 47;
	static	final	int	    DEF_REP_VARIETY_48_NAINAI               = 48;
	static	final	int	    DEF_REP_VARIETY_49_NARUHODONEE          = 49;
	static	final	int	    DEF_REP_VARIETY_50_NMOU                 = 50;
	static	final	int	    DEF_REP_VARIETY_51_NYAANYAA             = 51;
	static	final	int	    DEF_REP_VARIETY_52_OI                   = 52;
	static	final	int	    DEF_REP_VARIETY_53_OO                   = 53;
	static	final	int	    DEF_REP_VARIETY_54_PINPON               = 54;
	static	final	int     DEF_REP_VARIETY_55_SHOWK                = 55;
	static	final	int	    DEF_REP_VARIETY_56_SOKODA               = 56;
	static	final	int	    DEF_REP_VARIETY_57_SONNNA               = 57;
	static	final	int	    DEF_REP_VARIETY_58_SOUDANAA             = 58;
	static	final	int	    DEF_REP_VARIETY_59_SOUKANA              = 59;
	static	final	int	    DEF_REP_VARIETY_60_TABUN                = 60;
	static	final	int     DEF_REP_VARIETY_61_TAHAHA               = 61;
	static	final	int     DEF_REP_VARIETY_62_TOKIGAKITA           = 62;
	static	final	int     DEF_REP_VARIETY_63_TTAKU                = 63;
	static	final	int     DEF_REP_VARIETY_64_UNYAA                = 64;
	static	final	int     DEF_REP_VARIETY_65_USSOON               = 65;
	static	final	int     DEF_REP_VARIETY_66_UWAAAN               = 66;
	static	final	int     DEF_REP_VARIETY_67_WAAO                 = 67;
	static	final	int     DEF_REP_VARIETY_68_YAA                  = 68;
	static	final	int	    DEF_REP_VARIETY_69_YABAI                = 69;
	static	final	int     DEF_REP_VARIETY_70_YAREYARE             = 70;
	static	final	int     DEF_REP_VARIETY_71_YEAH                 = 71;
	static	final	int     DEF_REP_VARIETY_72_YO                   = 72;
	static	final	int	    DEF_REP_VARIETY_73_CHOROICHOROI         = 73;
	static	final	int     DEF_REP_VARIETY_74_DAIJOUUBU            = 74;
	static	final	int     DEF_REP_VARIETY_75_DAISUKI              = 75;
	static	final	int     DEF_REP_VARIETY_76_DONNAKANJI           = 76;
	static	final	int     DEF_REP_VARIETY_77_DOUKANAA             = 77;
	static	final	int     DEF_REP_VARIETY_78_DOUSHIYOKKANAA       = 78;
	static	final	int     DEF_REP_VARIETY_79_GANBARIMASU          = 79;
	static	final	int     DEF_REP_VARIETY_80_GANBARUYO            = 80;
	static	final	int     DEF_REP_VARIETY_81_GUBITTO              = 81;
	static	final	int     DEF_REP_VARIETY_82_IINOKANAA            = 82;
	static	final	int     DEF_REP_VARIETY_83_IYAHHOO              = 83;
	static	final	int     DEF_REP_VARIETY_84_KOREDEYOSHITTO       = 84;
	static	final	int     DEF_REP_VARIETY_85_MAITTANAA            = 85;
	static	final	int     DEF_REP_VARIETY_86_MOUHITOIKI           = 86;
	static	final	int     DEF_REP_VARIETY_87_NANIGANANDAKA        = 87;
	static	final	int     DEF_REP_VARIETY_88_NANISHITERUNO        = 88;
	static	final	int     DEF_REP_VARIETY_89_PUHAA                = 89;
	static	final	int     DEF_REP_VARIETY_90_SASSUGAA             = 90;
	static	final	int     DEF_REP_VARIETY_91_SOKKA                = 91;
	static	final	int     DEF_REP_VARIETY_92_SUGOINDAYO           = 92;
	static	final	int     DEF_REP_VARIETY_93_TOROKERUU            = 93;
	static	final	int     DEF_REP_VARIETY_94_YADANAA              = 94;
	static	final	int     DEF_REP_VARIETY_95_YOISHO               = 95;
    

/********************************************************************************/
    //	サウンドコード文字列取得関数
/********************************************************************************/
    public	static	String getTimeSignalSoundName(Context context, int iSoundCode) {
        // Finds the code in the values array and returns the entry at the same index of the
        // entries array, so the two resource arrays must stay index-aligned. Returns an empty
        // string when no value matches, and a value that is not an integer string makes parseInt
        // throw NumberFormatException.
        String strName = "";

        String[] arrayName = context.getResources().getStringArray(R.array.pref_List_VoiceTimeSignalSound_Entries);
        String[] arrayValue = context.getResources().getStringArray(R.array.pref_List_VoiceTimeSignalSound_Values);

        for (int i = 0; i < arrayValue.length; i++) {
            if (Integer.parseInt(arrayValue[i]) == iSoundCode) {
                strName = arrayName[i];
                break;
            }
        }
        return strName;
    }

    public	static	String getTimeSignalCountName(Context context, int iCount) {
        // Same parallel-array lookup as getTimeSignalSoundName, over the repeat-count lists; an
        // unknown count gives an empty string.
        String strName = "";

        String[] arrayName = context.getResources().getStringArray(R.array.pref_List_SpeakTimeSoundCount_Entries);
        String[] arrayValue = context.getResources().getStringArray(R.array.pref_List_SpeakTimeSoundCount_Values);

        for (int i = 0; i < arrayValue.length; i++) {
            if (Integer.parseInt(arrayValue[i]) == iCount) {
                strName = arrayName[i];
                break;
            }
        }
        return strName;
    }

    public	static	String getAlarmSoundName(Context context, int iSoundCode) {
        // Same lookup over the alarm sound lists, so a shuffle or random code gets a name only if
        // it appears in the values array.
        String strName = "";

        String[] arrayName = context.getResources().getStringArray(R.array.pref_list_AlarmSound_Entries);
        String[] arrayValue = context.getResources().getStringArray(R.array.pref_list_AlarmSound_Values);

        for (int i = 0; i < arrayValue.length; i++) {
            if (Integer.parseInt(arrayValue[i]) == iSoundCode) {
                strName = arrayName[i];
                break;
            }
        }
        return strName;
    }

    public	static	String getVoiceTimerSoundName(Context context, int iSoundCode, int iTTSFlag) {
        String strName = "";

        String[] arrayName = null;
        // The flag picks which set of display names to use, while both name arrays are indexed
        // through the single shared values array, so each must have an entry for every value. 1
        // selects the text-to-speech names; any other value selects the recorded-voice names.
        if (iTTSFlag == 1) {
            arrayName = context.getResources().getStringArray(R.array.pref_List_VoiceTimerSound_TTS_Entries);
        }
        else {
            arrayName = context.getResources().getStringArray(R.array.pref_List_VoiceTimerSound_Entries);
        }
        String[] arrayValue = context.getResources().getStringArray(R.array.pref_List_VoiceTimerSound_Values);

        for (int i = 0; i < arrayValue.length; i++) {
            if (Integer.parseInt(arrayValue[i]) == iSoundCode) {
                strName = arrayName[i];
                break;
            }
        }
        return strName;
    }


/********************************************************************************/
//	言語コード取得関数
/********************************************************************************/
    static	String getDefaultLocaleCode( ) {
    	String strLocaleCode;
    	// Reduces the locale test to one of the two codes, so every locale that is not Japanese
    	// reports the US code.
    	if( isDefaultLocaleJapan() ) {
    		strLocaleCode = DEF_LOCALE_CODE_JP;
    	} else {
    		strLocaleCode = DEF_LOCALE_CODE_US;
    	}

    	return strLocaleCode;
    }

    static	boolean isDefaultLocaleJapan( ) {
    	Locale locale = Locale.getDefault();
         String strLangNameAndCountryName = locale.toString();
         // Compares the whole Locale.toString() text, ignoring case: only "ja_JP" and "ja" count,
         // so a Japanese locale carrying a variant or script, whose string is longer, returns
         // false.
         boolean bLangIsJapan = (strLangNameAndCountryName.equalsIgnoreCase("ja_JP")
        		 || strLangNameAndCountryName.equalsIgnoreCase("ja") ) ?
                 true : false;

         return bLangIsJapan;
    }

/********************************************************************************/
//	現在音量取得
/********************************************************************************/
	public	static	int getCurrentStreamVolume( Context context, int iStreamCode ) {
		 //指定ストリームのボリュームを取得する
		int iCurrentVolume = -1;
        // Each volume helper returns -1 when the audio service cannot be obtained, so callers must
        // treat a negative result as unknown rather than as a level.
        AudioManager audioMan = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if( audioMan == null ) { return iCurrentVolume;	}

        // The level is in the stream's own steps, from 0 up to getStreamMaxVolume for the same
        // stream.
        iCurrentVolume = audioMan.getStreamVolume(iStreamCode);

		return iCurrentVolume;
}

	public	static	int setCurrentStreamVolume( Context context, int iStreamCode,  int iVolume ) {
		 //指定ストリームのボリュームを設定する
		int iResult = -1;
		AudioManager audioMan = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		 if( audioMan == null ) { return iResult; }
		 // Flags of 0 change the level without showing the system volume panel. The method returns
		 // 0 after the call without reading the level back, so a value outside the stream's range
		 // is not reported here.
		 audioMan.setStreamVolume(iStreamCode, iVolume, 0);
		 iResult = 0;

		return iResult;
}

	public	static	int getStreamMaxVolume( Context context, int iStreamCode) {
		 //指定ストリームの最大ボリュームを取得する
		int iMaxVolume = -1;
        // ClearTimerSettingsPreference stores this maximum as the default volume and raises a
        // non-positive result to 1.
        AudioManager audioMan = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if( audioMan == null ) { return iMaxVolume; }

        iMaxVolume = audioMan.getStreamMaxVolume(iStreamCode);

		return iMaxVolume;
}

/********************************************************************************/
//	ミニッツリピーター用・繰り返し回数取得	関数
/********************************************************************************/
	static MinutesRepeaterCount CalcMinutesRepeaterCount(int iHours, int iMinutes) 
	{
		// Splits a time into the chime counts of a minute repeater: hours on a 12-hour dial,
		// quarter hours, then leftover minutes. Example 14:37: hour 14 becomes 2, 37 minutes hold
		// 2 quarters, and 37 - 30 leaves 7, giving 2, 2 and 7.
		MinutesRepeaterCount returnValue = new MinutesRepeaterCount();

		int iHoursForRepeat = iHours;
		// Folds 12 to 23 down to 0 to 11, then turns 0 into 12 so midnight and noon ring twelve
		// hour chimes; 0:05 gives 12 hours, 0 quarters and 5 minutes.
		if (iHoursForRepeat > 11) { iHoursForRepeat -= 12; }
		if (iHoursForRepeat == 0) {iHoursForRepeat = 12; }

		int iCountQuaters = 0;
		int iCalcMinutes = 0;
		// The bands are tested from high to low, so each minute value lands in exactly one; a
		// negative minute gets 0 quarters and a negative remainder, and the repeater loop for it
		// then runs zero times.
		if (iMinutes >= 45) {
			iCountQuaters = 3;
		}
		else if (iMinutes >= 30) {
			iCountQuaters = 2;
		}
		else if (iMinutes >= 15) {
			iCountQuaters = 1;
		}
		iCalcMinutes = iMinutes - (15 * iCountQuaters);

		returnValue.iHours = iHoursForRepeat;
		returnValue.iQuaters = iCountQuaters;
		returnValue.iMinutes = iCalcMinutes;

		return returnValue;
	}


/********************************************************************************/
//	WAVファイルIDリストの作成　関数
/********************************************************************************/
    static synchronized List<Integer> CreateTimeWavList(final int iRepeatVariety,
                                                        final int iMonth,
                                                        final int iDay,
                                                        final int iDayWeek,
                                                        final int iHour,
                                                        final int iMinute,
                                                        final int iAmPm,
                                                        final int iZeroHourSound,
                                                        final int iHourFormat,
                                                        final int iTail,
                                                        final boolean bAddMonth,
                                                        final boolean bAddDay,
                                                        final boolean bAddDayOfTheWeek,
                                                        final boolean bLangIsJapan,
                                                        final int iVariety_jp,
                                                        final int iVoiceInterval,
                                                        final int iVarietyA,
                                                        final int iVarietyB
    ) {

		// Holds the clip id chosen by each branch before it is appended.
		int iNum = 0;

//	まずリストのクリア
		List<Integer> wavList = new ArrayList<>();
		// The list is new here, so every call returns its own list and nothing carries over
		// between announcements; the synchronized modifier makes concurrent callers run one at a
		// time on the class lock.
		wavList.clear();

		// Variety 1 selects minute-repeater chimes; every other value, including the 0 passed by
		// the alarm helpers, falls to the default branch and speaks the time.
		switch( iRepeatVariety ) {
			default: //音声時報

				// The Japanese order is AM/PM (12-hour only), hour, minute, tail; the English
				// branch below speaks hour, minute, then AM/PM, then tail.
				if( bLangIsJapan ) {

//						時に関する音声を追加

		    		if( iHourFormat == 24 ) {
                        // In 24-hour mode the raw hour 0 to 23 goes straight to
                        // addHourWavResourceId_Jp, which builds 13 to 19 from two clips.
                        addHourWavResourceId_Jp(wavList, iHour, iVariety_jp, iVoiceInterval);
		    		}
		    		else {
		        		// Calendar.AM selects the morning clip; Calendar.PM and any other value
		        		// select the afternoon clip. A silence clip for the interval follows it.
		        		if( iAmPm == Calendar.AM ) {	//午前・午後
		        			iNum = R.raw.jihou_gozen;
		        		}
		        		else {
		        			iNum = R.raw.jihou_gogo;
		        		}
		        		wavList.add(iNum);
		        		ApendBlankByVoiceInterval( wavList,  iVoiceInterval );

		        		int iHourTemp = iHour;

		        		// Folds the hour into 0 to 11. With iZeroHourSound non-zero, 0 becomes 12,
		        		// so 12:15 PM is announced as PM then 12; with the option at 0 it is PM
		        		// then 0.
		        		if( iHourTemp > 11 ) {
		        			iHourTemp = iHourTemp - 12;
		        		}
		        		if( iHourTemp == 0 ) {
		        			if( iZeroHourSound != 0 ) {iHourTemp = 12; }
		        		}

                        // The helper appends the hour clip and its trailing silence, so the minute
                        // part that follows starts after a gap.
                        addHourWavResourceId_Jp( wavList,  iHourTemp, iVariety_jp, iVoiceInterval );
		    		}

//					分に関する音声を追加
                    addMinuteWavResourceId_Jp( wavList,  iMinute, iVariety_jp, iVoiceInterval );

//						タイル音声（だよ、です、でーす）を追加
                    addTailWavResourceId(wavList, iTail , iVarietyA, iVarietyB, bLangIsJapan, iVoiceInterval);
				}
				else {
					
					// Any format value other than 24 is treated as 12-hour here, the same split
					// the Japanese branch makes.
					if( iHourFormat != 24 ) {	//12時間表示の場合
						
						// Same fold as the Japanese 12-hour path: 13 becomes 1, and 0 stays 0
						// unless iZeroHourSound is non-zero.
						int iHourTemp = iHour;
						
						if( iHourTemp > 11 ) {
							iHourTemp = iHourTemp - 12;
						}
						if( iHourTemp == 0 ) {
		        			if( iZeroHourSound != 0 ) {iHourTemp = 12; }
		        	    }

						//時に関する音声を追加
                        addHourWavResourceId_En( wavList,  iHourTemp, iVoiceInterval );

						//0時0分の場合
						if( iHourTemp == 0 && iMinute == 0 ) {
							// At hour 0 and minute 0 a single zero clip stands in for the minutes,
							// so the list reads zero, zero, AM. The test uses the folded hour, so
							// 12:00 PM with iZeroHourSound at 0 also takes this path and reads
							// zero, zero, PM.
							iNum = R.raw.e_num_0_01;
							wavList.add(iNum);
							ApendBlankByVoiceInterval( wavList,  iVoiceInterval );
						}
						else {
	                		//分に関する音声を追加
	                        addMinuteWavResourceId_En( wavList,  iMinute, iVoiceInterval );
						}
						
						//AM/PMを追加
		        		if( iAmPm == Calendar.AM ) {	//午前・午後
		        			// English appends AM/PM after the minutes, unlike the Japanese order
		        			// where it comes first.
		        			iNum = R.raw.e_am;
		        		}
		        		else {
		        			iNum = R.raw.e_pm;
		        		}
		        		wavList.add(iNum);
		        		ApendBlankByVoiceInterval( wavList,  iVoiceInterval );
					}
					else {	//24時間表記の場合
						//時に関する音声を追加
                        addHourWavResourceId_En( wavList,  iHour, iVoiceInterval );
						
						//0時0分の場合
						if( iHour == 0 && iMinute == 0 ) {
							// In 24-hour English, 00:00 appends the zero clip once more after the
							// zero hour clip; every other minute goes to
							// addMinuteWavResourceId_En.
							iNum = R.raw.e_num_0_01;
							wavList.add(iNum);
							ApendBlankByVoiceInterval( wavList,  iVoiceInterval );
						}
						else {
		        			//分に関する音声を追加
                            addMinuteWavResourceId_En( wavList,  iMinute, iVoiceInterval );
						}
					}

                    //語尾音声を追加
                    addTailWavResourceId(wavList, iTail , iVarietyA, iVarietyB, bLangIsJapan, iVoiceInterval);

				}
				
				// Both language paths have already appended the tail and its silence before this
				// break.
				break;

			// Minute-repeater mode appends only chime clips with no silence clips between them, so
			// iVoiceInterval and the tail have no effect here.
			case 1: //ミニッツリピーター

				//時分から繰り返し要素を計算
				MinutesRepeaterCount count = CalcMinutesRepeaterCount(iHour, iMinute);

				//hoursの繰り返し
				for (int i = 0; i < count.iHours; i++) {
                    // Example 14:37 adds two hour chimes, two quarter chimes and seven minute
                    // chimes, 11 entries in all; 0:00 gives just the 12 hour chimes.
                    iNum = R.raw.minuterepeater_h1;
                    wavList.add(iNum);
				}
				//quotersの繰り返し
				for (int i = 0; i < count.iQuaters; i++) {
                    iNum = R.raw.minuterepeater_q1;
                    wavList.add(iNum);
				}
				//minutesの繰り返し
				for (int i = 0; i < count.iMinutes; i++) {
                    iNum = R.raw.minuterepeater_m1;
                    wavList.add(iNum);
				}

				break;

		}

    	// The result is never null; the caller owns it and plays it in list order.
    	return wavList;
    }

    static	String	makeTextFromArrayString( ArrayList<String> StringArray ) {
    	// Joins the fragments in order with no separator, so each fragment must carry its own
    	// spacing; the English minute fragment from CreateTimeSpeechText already ends with a
    	// space. An empty list gives an empty string.
    	String strRet = "";
    	
    	// Each += builds a new String; the lists passed here hold only the few fragments of one
    	// announcement.
    	for( int i = 0; i < StringArray.size(); i++) {
    		strRet += StringArray.get(i);
    	}
    	
    	return strRet;
    }

/********************************************************************************/
// 読み上げ文字テーブル作成関数
/********************************************************************************/
    static synchronized ArrayList<String> CreateTimeSpeechText(final Context     context,
                                                               final int     iMonth,
                                                               final int     iDay,
                                                               final int     iDayWeek,
                                                               final int     iHour,
                                                               final int     iMinute,
                                                               final int     iAmPm,
                                                               final int     iZeroHourSound,
                                                               final int     iHourFormat,
                                                               final int     iTail,
                                                               final boolean bAddMonth,
                                                               final boolean bAddDay,
                                                               final boolean bAddDayOfTheWeek,
                                                               final boolean bLangIsJapan,
                                                               final int     iVarietyA,
                                                               final int     iVerietyB
    ) {

//	まずリストのクリア
        ArrayList<String> speechTextList = new ArrayList<>();
        // New list per call; this is the text counterpart of CreateTimeWavList, one string per
        // spoken part, later joined by makeTextFromArrayString or handed on by
        // CreateNowTimeSpeechTextTable.
        speechTextList.clear();

        if( bLangIsJapan ) {

            // Japanese 24-hour text uses the raw hour with the hour suffix string, so 15 gives
            // "15" followed by that suffix.
            if( iHourFormat == 24 ) {
                speechTextList.add(Integer.toString(iHour) + context.getString(R.string.txt_SpeechText_Hour));   //時
            }
            else {

                // The AM or PM word comes first in the Japanese text, matching the clip order in
                // CreateTimeWavList.
                if (iAmPm == Calendar.AM) {    //午前・午後
                    speechTextList.add(context.getString(R.string.txt_SpeechText_AM));
                } else {
                    speechTextList.add(context.getString(R.string.txt_SpeechText_PM));
                }

                int iHourTemp = iHour;

                if (iHourTemp > 11) {
                    iHourTemp = iHourTemp - 12;
                }
                // Same 12-hour fold as the audio path: 0 stays 0 unless iZeroHourSound is
                // non-zero, in which case it becomes 12.
                if (iHourTemp == 0) {
                    if (iZeroHourSound != 0) {
                        iHourTemp = 12;
                    }
                }

                speechTextList.add(Integer.toString(iHourTemp) + context.getString(R.string.txt_SpeechText_Hour));   //時
            }

            // Japanese minutes are written without padding, so minute 5 gives "5" followed by the
            // minute suffix.
            speechTextList.add(Integer.toString(iMinute) + context.getString(R.string.txt_SpeechText_Minute)); //分

            //タイル音声（だよ、です、でーす）を追加
            speechTextList.add(getTail_Text(context, iTail, iVarietyA, iVerietyB, bLangIsJapan) );

        } else {	//if( bLangIsJapan ) 日本語以外の読み上げ

            // English text follows the audio order: hour, minutes, AM/PM, tail.
            if( iHourFormat != 24 ) {	//12時間表示の場合

                int iHourTemp = iHour;

                if( iHourTemp > 11 ) {
                    iHourTemp = iHourTemp - 12;
                }
                if( iHourTemp == 0 ) {
                    if( iZeroHourSound != 0 ) {iHourTemp = 12; }
                }

                // The hour number is followed by the localized hour suffix, so the English wording
                // depends on that string resource.
                speechTextList.add(Integer.toString(iHourTemp) + context.getString(R.string.txt_SpeechText_Hour));

                //分は必ず２桁で表示する
                speechTextList.add( String.format(Locale.US, "%02d ", iMinute ) );

                // AM/PM comes after the padded minute fragment, which already ends in a space.
                if( iAmPm == Calendar.AM ) {	//午前・午後
                    speechTextList.add(context.getString(R.string.txt_SpeechText_AM));
                }
                else {
                    speechTextList.add(context.getString(R.string.txt_SpeechText_PM));
                }

            }

            else {	//24時間表記の場合

                // 24-hour English text uses the raw hour 0 to 23.
                speechTextList.add(Integer.toString(iHour) + context.getString(R.string.txt_SpeechText_Hour));   //時

                // On the hour the minute fragment is replaced by the hundred-hours string, so
                // 15:00 reads as 15 followed by that string rather than "00 ".
                if( iMinute == 0 ) {
                    speechTextList.add( context.getString(R.string.txt_SpeechText_HundredHours) );
                }
                else {	//if( iMinute == 0 ) のelse
                    // Locale.US keeps ASCII digits and %02d pads to two, so minute 7 becomes "07
                    // "; the trailing space keeps it apart from the next fragment when
                    // makeTextFromArrayString joins without separators.
                    speechTextList.add( String.format(Locale.US, "%02d ", iMinute ) );
                }

            }

            //タイル音声（だよ、です、でーす）を追加
            speechTextList.add(getTail_Text(context, iTail, iVarietyA, iVerietyB, bLangIsJapan) );

        }	//if( bLangIsJapan ) の else

    	
    	// The tail entry is added even when it is an empty string, so the list holds 4 entries in
    	// 12-hour mode and 3 in 24-hour mode, in either language.
    	return speechTextList;
    }

/********************************************************************************/
    //	Add wav resource id(hour part) for Japanese voice
/********************************************************************************/
    static void addHourWavResourceId_Jp(List<Integer> wavList, final int iHour , final int iVariety_jp, final int iVoiceInterval) {
        // Appends the Japanese spoken hour followed by one silence clip; callers pass 0 to 23 from
        // the 24-hour path or 0 to 12 from the folded 12-hour path.
        int iNum;

        switch( iHour ) {
            case 0:
                // iVariety_jp of 1 picks the first zero-hour recording and any other value the
                // second; the default branch below and minute 0 in addMinuteWavResourceId_Jp make
                // the same choice.
                if( iVariety_jp == 1 ) {
                    iNum = R.raw.jihou_0ji;//"0時"
                }
                else {
                    iNum = R.raw.jihou_0ji_02;//"0時"
                }
                break;
            case 1:
                iNum = R.raw.jihou_1ji;//"1時"
                break;
            case 2:
                iNum = R.raw.jihou_2ji;//"2時"
                break;
            case 3:
                iNum = R.raw.jihou_3ji;//"3時"
                break;
            case 4:
                iNum = R.raw.jihou_4ji;//"4時"
                break;
            case 5:
                iNum = R.raw.jihou_5ji;//"5時"
                break;
            case 6:
                iNum = R.raw.jihou_6ji;//"6時"
                break;
            case 7:
                iNum = R.raw.jihou_7ji;//"7時"
                break;
            case 8:
                iNum = R.raw.jihou_8ji;//"8時"
                break;
            case 9:
                iNum = R.raw.jihou_9ji;//"9時"
                break;
            case 10:
                iNum = R.raw.jihou_10ji;//"10時"
                break;
            case 11:
                iNum = R.raw.jihou_11ji;//"11時"
                break;
            case 12:
                iNum = R.raw.jihou_12ji;//"12時"
                break;
            case 13:
                // 13 to 19 use no single recording: a ten clip and a silence go in first and the
                // unit-hour clip follows after the switch, so 16 becomes the ten clip, blank, the
                // 6 clip, blank.
                iNum = R.raw.num010_01; wavList.add(iNum); ApendBlankByVoiceInterval( wavList,  iVoiceInterval );
                iNum = R.raw.jihou_3ji;//"3時"
                break;
            case 14:
                iNum = R.raw.num010_01; wavList.add(iNum); ApendBlankByVoiceInterval( wavList,  iVoiceInterval );
                iNum = R.raw.jihou_4ji;//"4時"
                break;
            case 15:
                iNum = R.raw.num010_01; wavList.add(iNum); ApendBlankByVoiceInterval( wavList,  iVoiceInterval );
                iNum = R.raw.jihou_5ji;//"5時"
                break;
            case 16:
                iNum = R.raw.num010_01; wavList.add(iNum); ApendBlankByVoiceInterval( wavList,  iVoiceInterval );
                iNum = R.raw.jihou_6ji;//"6時"
                break;
            case 17:
                iNum = R.raw.num010_01; wavList.add(iNum); ApendBlankByVoiceInterval( wavList,  iVoiceInterval );
                iNum = R.raw.jihou_7ji;//"7時"
                break;
            case 18:
                iNum = R.raw.num010_01; wavList.add(iNum); ApendBlankByVoiceInterval( wavList,  iVoiceInterval );
                iNum = R.raw.jihou_8ji;//"8時"
                break;
            case 19:
                iNum = R.raw.num010_01; wavList.add(iNum); ApendBlankByVoiceInterval( wavList,  iVoiceInterval );
                iNum = R.raw.jihou_9ji;//"9時"
                break;
            case 20:
                // 20 to 23 each have their own recording and need no prefix.
                iNum = R.raw.jihou_20ji;//"20時"
                break;
            case 21:
                iNum = R.raw.jihou_21ji;//"21時"
                break;
            case 22:
                iNum = R.raw.jihou_22ji;//"22時"
                break;
            case 23:
                iNum = R.raw.jihou_23ji;//"23時"
                break;
            default:
                // Hours outside 0 to 23 fall back to the zero-hour clip instead of failing.
                if( iVariety_jp == 1 ) {
                    iNum = R.raw.jihou_0ji;//"0時"
                }
                else {
                    iNum = R.raw.jihou_0ji_02;//"0時"
                }
                break;
        }
        wavList.add(iNum);

        // The trailing silence is added in every case, so the minute part always starts after a
        // gap when the interval is one of the supported values.
        ApendBlankByVoiceInterval( wavList,  iVoiceInterval );

    }

/********************************************************************************/
    //	Add wav resource id(hour part) for English voice
/********************************************************************************/
    static void addHourWavResourceId_En(List<Integer> wavList, final int iHour , final int iVoiceInterval) {
        // The English hour builder uses single number clips for 0 to 20, composes 21 to 23, sends
        // anything else to the zero clip, and appends one silence in every case.
        int iNum;

        switch( iHour )
        {
            case 0:
                iNum = R.raw.e_num_0_01;
                break;
            case 1:
                iNum = R.raw.e_num_001_01;
                break;
            case 2:
                iNum = R.raw.e_num_002_01;
                break;
            case 3:
                iNum = R.raw.e_num_003_01;
                break;
            case 4:
                iNum = R.raw.e_num_004_01;
                break;
            case 5:
                iNum = R.raw.e_num_005_01;
                break;
            case 6:
                iNum = R.raw.e_num_006_01;
                break;
            case 7:
                iNum = R.raw.e_num_007_01;
                break;
            case 8:
                iNum = R.raw.e_num_008_01;
                break;
            case 9:
                iNum = R.raw.e_num_009_01;
                break;
            case 10:
                iNum = R.raw.e_num_010_01;
                break;
            case 11:
                iNum = R.raw.e_num_011_01;
                break;
            case 12:
                iNum = R.raw.e_num_012_01;
                break;
            case 13:
                iNum = R.raw.e_num_013_01;
                break;
            case 14:
                iNum = R.raw.e_num_014_01;
                break;
            case 15:
                iNum = R.raw.e_num_015_01;
                break;
            case 16:
                iNum = R.raw.e_num_016_01;
                break;
            case 17:
                iNum = R.raw.e_num_017_01;
                break;
            case 18:
                iNum = R.raw.e_num_018_01;
                break;
            case 19:
                iNum = R.raw.e_num_019_01;
                break;
            case 20:
                iNum = R.raw.e_num_020_01;
                break;
            case 21:
                // 21 to 23 are spoken as a twenty clip, a silence, then the unit, so 22 gives
                // twenty, blank, two, blank. This twenty is the _02 recording that
                // addMinuteWavResourceId_En also uses for 21 to 29, while exactly 20 uses _01.
                iNum = R.raw.e_num_020_02; wavList.add(iNum); ApendBlankByVoiceInterval( wavList,  iVoiceInterval );
                iNum = R.raw.e_num_001_01;
                break;
            case 22:
                iNum = R.raw.e_num_020_02; wavList.add(iNum); ApendBlankByVoiceInterval( wavList,  iVoiceInterval );
                iNum = R.raw.e_num_002_01;
                break;
            case 23:
                iNum = R.raw.e_num_020_02; wavList.add(iNum); ApendBlankByVoiceInterval( wavList,  iVoiceInterval );
                iNum = R.raw.e_num_003_01;
                break;
            default:
                iNum = R.raw.e_num_0_01;
                break;
        }
        // The final or only clip of the hour, followed by its silence.
        wavList.add(iNum);
        ApendBlankByVoiceInterval( wavList,  iVoiceInterval );
    }

/********************************************************************************/
    //	Add wav resource id(minute part) for Japanese voice
/********************************************************************************/
    static void addMinuteWavResourceId_Jp(List<Integer> wavList, final int _iMinute, final int iVariety_jp, final int iVoiceInterval) {

        // Local copy so the tens can be subtracted while the parameter stays final.
        int	iMinute = _iMinute;

        int iNum;

        // The round values 0, 10, 20, 30, 40 and 50 each have one dedicated minute recording and
        // skip the tens-and-units split below.
        if (iMinute == 0) {
            if( iVariety_jp == 1 ) {
                iNum = R.raw.jihou_0fun;//"0分"
            }
            else {
                iNum = R.raw.jihou_0fun_02;//"0分"
            }
            wavList.add(iNum);
        } else if (iMinute == 10) {
            iNum = R.raw.jihou_10pun;//"10分"
            wavList.add(iNum);
        } else if (iMinute == 20) {
            iNum = R.raw.jihou_20pun;//"20分"
            wavList.add(iNum);
        } else if (iMinute == 30) {
            iNum = R.raw.jihou_30pun;//"30分"
            wavList.add(iNum);
        } else if (iMinute == 40) {
            iNum = R.raw.jihou_40pun;//"40分"
            wavList.add(iNum);
        } else if (iMinute == 50) {
            iNum = R.raw.jihou_50pun;//"50分"
            wavList.add(iNum);
        } else {
            // Other minutes split into a tens number clip and a unit minute clip: 37 appends the
            // thirty clip and 37 - 30 leaves 7 for the switch. Minutes 1 to 9 take none of these
            // branches and keep their value.
            if (iMinute > 50) {
                iNum = R.raw.num050_01;//50
                wavList.add(iNum);
                iMinute -= 50;
            } else if (iMinute > 40) {
                iNum = R.raw.num040_01;//40
                wavList.add(iNum);
                iMinute -= 40;
            } else if (iMinute > 30) {
                iNum = R.raw.num030_01;//30
                wavList.add(iNum);
                iMinute -= 30;
            } else if (iMinute > 20) {
                iNum = R.raw.num020_01;//20
                wavList.add(iNum);
                iMinute -= 20;
            } else if (iMinute > 10) {
                iNum = R.raw.num010_01;//10
                wavList.add(iNum);
                iMinute -= 10;
            }

            // This silence is added even when no tens clip was appended, so minute 5 yields blank,
            // the 5 minute clip, blank.
            ApendBlankByVoiceInterval( wavList,  iVoiceInterval );

            // A remainder outside 1 to 9, possible only for minutes above 59 or below 0, adds no
            // clip, leaving just the silences.
            switch (iMinute) {
                case 0:
                    break;
                case 1:
                    iNum = R.raw.jihou_1pun;//"1分"
                    wavList.add(iNum);
                    break;
                case 2:
                    iNum = R.raw.jihou_2fun;//"2分"
                    wavList.add(iNum);
                    break;
                case 3:
                    iNum = R.raw.jihou_3pun;//"3分"
                    wavList.add(iNum);
                    break;
                case 4:
                    iNum = R.raw.jihou_4fun;//"4分"
                    wavList.add(iNum);
                    break;
                case 5:
                    iNum = R.raw.jihou_5fun;//"5分"
                    wavList.add(iNum);
                    break;
                case 6:
                    iNum = R.raw.jihou_6pun;//"6分"
                    wavList.add(iNum);
                    break;
                case 7:
                    iNum = R.raw.jihou_7fun;//"7分"
                    wavList.add(iNum);
                    break;
                case 8:
                    iNum = R.raw.jihou_8fun;//"8分"
                    wavList.add(iNum);
                    break;
                case 9:
                    iNum = R.raw.jihou_9fun;//"9分"
                    wavList.add(iNum);
                    break;
            }
        }

        // Closing silence after the minute part, so the tail starts after a gap.
        ApendBlankByVoiceInterval( wavList,  iVoiceInterval );

    }

/********************************************************************************/
    //	Add wav resource id(minute part) for English voice
/********************************************************************************/
    static void addMinuteWavResourceId_En(List<Integer> wavList, final int _iMinute, final int iVoiceInterval) {

        // Same approach as the Japanese minute builder, but English has single recordings for 10
        // to 20 and for 30, 40 and 50, so only 1 to 9 and 21 to 59 are composed.
        int	iMinute = _iMinute;

        int iNum;

        // Minute 0 uses the same zero number clip as hour 0.
        if (iMinute == 0) { // 0分
            iNum = R.raw.e_num_0_01;
            wavList.add(iNum);
        }
        else if (iMinute == 10) { // 10分
            iNum = R.raw.e_num_010_01;
            wavList.add(iNum);
        }
        else if (iMinute == 11) { // 11分
            iNum = R.raw.e_num_011_01;
            wavList.add(iNum);
        }
        else if (iMinute == 12) { // 12分
            iNum = R.raw.e_num_012_01;
            wavList.add(iNum);
        }
        else if (iMinute == 13) { // 13分
            iNum = R.raw.e_num_013_01;
            wavList.add(iNum);
        }
        else if (iMinute == 14) { // 14分
            iNum = R.raw.e_num_014_01;
            wavList.add(iNum);
        }
        else if (iMinute == 15) { // 15分
            iNum = R.raw.e_num_015_01;
            wavList.add(iNum);
        }
        else if (iMinute == 16) { // 16分
            iNum = R.raw.e_num_016_01;
            wavList.add(iNum);
        }
        else if (iMinute == 17) { // 17分
            iNum = R.raw.e_num_017_01;
            wavList.add(iNum);
        }
        else if (iMinute == 18) { // 18分
            iNum = R.raw.e_num_018_01;
            wavList.add(iNum);
        }
        else if (iMinute == 19) { // 19分
            iNum = R.raw.e_num_019_01;
            wavList.add(iNum);
        }
        else if (iMinute == 20) { // 20分
            iNum = R.raw.e_num_020_01;
            wavList.add(iNum);
        } else if (iMinute == 30) { // 30分
            iNum = R.raw.e_num_030_01;
            wavList.add(iNum);
        } else if (iMinute == 40) { // 40分
            iNum = R.raw.e_num_040_01;
            wavList.add(iNum);
        } else if (iMinute == 50) { // 50分
            iNum = R.raw.e_num_050_01;
            wavList.add(iNum);
        } else {
            // Composed minutes use the _02 tens recordings, while the exact tens above use _01; 45
            // gives forty (_02), blank, five, blank.
            if (iMinute > 50) {
                iNum = R.raw.e_num_050_02;//50
                wavList.add(iNum);

                iMinute -= 50;
            } else if (iMinute > 40) {
                iNum = R.raw.e_num_040_02;//40
                wavList.add(iNum);
                iMinute -= 40;
            } else if (iMinute > 30) {
                iNum = R.raw.e_num_030_02;//30
                wavList.add(iNum);
                iMinute -= 30;
            } else if (iMinute > 20) {
                iNum = R.raw.e_num_020_02;//20
                wavList.add(iNum);
                iMinute -= 20;
            }

            // Also added when minutes 1 to 9 appended no tens clip, so minute 3 gives blank,
            // three, blank.
            ApendBlankByVoiceInterval( wavList,  iVoiceInterval );

            // Minutes outside 0 to 59 can leave a remainder with no case, in which case only the
            // silences are added.
            switch (iMinute) {
                case 0:
                    break;
                case 1:
                    iNum = R.raw.e_num_001_01;
                    wavList.add(iNum);
                    break;
                case 2:
                    iNum = R.raw.e_num_002_01;
                    wavList.add(iNum);
                    break;
                case 3:
                    iNum = R.raw.e_num_003_01;
                    wavList.add(iNum);
                    break;
                case 4:
                    iNum = R.raw.e_num_004_01;
                    wavList.add(iNum);
                    break;
                case 5:
                    iNum = R.raw.e_num_005_01;
                    wavList.add(iNum);
                    break;
                case 6:
                    iNum = R.raw.e_num_006_01;
                    wavList.add(iNum);
                    break;
                case 7:
                    iNum = R.raw.e_num_007_01;
                    wavList.add(iNum);
                    break;
                case 8:
                    iNum = R.raw.e_num_008_01;
                    wavList.add(iNum);
                    break;
                case 9:
                    iNum = R.raw.e_num_009_01;
                    wavList.add(iNum);
                    break;
            }
        }
        // Closing silence after the minute part.
        ApendBlankByVoiceInterval( wavList,  iVoiceInterval );
    }

/********************************************************************************/
    //	Add wav resource id(tail part)
/********************************************************************************/
    //	タイル：「だよ」「でーす」「です」「でした」
    static void addTailWavResourceId(List<Integer> wavList, final int iTail, final  int iVarietyA, final int iVerietyB, final boolean bLangIsJapan, final int iVoiceInterval) {
        // Appends at most one tail clip and then a silence for the interval: codes 1 to 5 add
        // their clip, while 0, 6, 7 and any other code add only the silence.
        int iNum;

        switch( iTail ) {
            case 0:
                iNum = 0;//タイルなし
                break;
            case 1://だよ
                iNum = R.raw.dayo;
                wavList.add(iNum);
                break;
            case 2://でーす
                iNum = R.raw.deesu;
                wavList.add(iNum);
                break;
            case 3://です
                iNum = R.raw.desu_01;
                wavList.add(iNum);
                break;
            case 4://です
                iNum = R.raw.desu_02;
                wavList.add(iNum);
                break;
            case 5://でした
                iNum = R.raw.deshita;
                wavList.add(iNum);
                break;
            // 6 and 7 share the no-clip outcome of 0.
            case 6:
            case 7:
                iNum = 0;
                break;
            default:
                iNum = 0;//タイルなし
                break;
        }

        // The silence comes even when no tail clip was added, so the list ends with a blank
        // whenever iVoiceInterval is a supported value.
        ApendBlankByVoiceInterval( wavList,  iVoiceInterval );
    }

    //	タイル：「だよ」「でーす」「です」「でした」の読み上げ文字列
    static String getTail_Text(final Context context, final int iTail, final int iVarietyA, final int iVerietyB, final boolean bLangIsJapan) {

        // Text counterpart of addTailWavResourceId: codes 1 to 5 return the matching localized
        // string and every other code returns an empty string, which CreateTimeSpeechText still
        // adds to its list.
        String strTail = "";

        switch( iTail ) {
            case 0:
                strTail = "";	//タイルなし
                break;
            case 1:
                strTail = context.getString(R.string.txt_SpeechText_Tail_Dayo);	//だよ
                break;
            case 2:
                strTail = context.getString(R.string.txt_SpeechText_Tail_Deesu);	//でーす
                break;
            case 3:
                strTail = context.getString(R.string.txt_SpeechText_Tail_Desu01);	//です
                break;
            case 4:
                strTail = context.getString(R.string.txt_SpeechText_Tail_Desu02);	//です
                break;
            case 5:
                strTail = context.getString(R.string.txt_SpeechText_Tail_Deshita);	//でした
                break;
            case 6:
                strTail = "";
                break;
            case 7:
                strTail =  "";
                break;
            case 8:
                strTail = "";
                break;
            case 9:
                strTail = "";
                break;
            case 10:
                strTail = "";
                break;
            default:
                strTail = "";
                break;
        }

        return strTail;
    }

/********************************************************************************/
//	乱数取得関数
/********************************************************************************/
	static int getRandom(int min, int max){
		  // Inclusive at both ends: Math.random() lies in [0, 1), so for min 2 and max 8 the
		  // product with 7 lies in [0, 7), floors to 0 to 6, and the shift by 2 gives 2 to 8.
		  return (int)Math.floor(Math.random()*(max-min+1))+min;
		}

/********************************************************************************/
//	WAVファイルIDリストの作成　関数
/********************************************************************************/
    static int ConvertAlarmSoundCodeToResourceId(Context context, int iSoundCode) {
		// Resolves an alarm sound code to a raw clip id, or to 0 for the no-tail time codes,
		// through getAlarmSoundResource.
		int iSound = iSoundCode;

		// Shuffle and random are handled alike here: each call makes a fresh draw, so two calls in
		// a row may return the same sound.
		if (iSound == VoiceTimeSignalLib.DEF_SOUND_999_ALARM_SHUFFLE || iSound == VoiceTimeSignalLib.DEF_SOUND_1000_ALARM_RANDOM) {
			String[] arrayValue = context.getResources().getStringArray(R.array.pref_list_AlarmSound_Values);

			//VALUEリストのインデックス2から末尾の1つ手前までの範囲でランダム選択
			int	iPlayIndex = getRandom(2, arrayValue.length - 1 - 1);

			// With a values array of 10 entries the draw covers indexes 2 to 8. The drawn entry
			// must be an integer string and is then resolved exactly like a directly chosen code.
			iSound = Integer.parseInt(arrayValue[iPlayIndex]);

		}

		// A drawn time-announcing value resolves to a tail clip or 0, which the Add...ForAlarm
		// callers recognise and expand into the spoken time.
		iSound = getAlarmSoundResource(iSound);

		return iSound;
	}

    static	int getVoiceTimerSoundResource(Context context, int iSoundCode ) {
        // Voice-timer codes share one numbering: below 999 they are time-signal sounds, and 999
        // and above are alarm codes, shuffle and random included.
        int iSound = iSoundCode;

        if (iSound >= VoiceTimeSignalLib.DEF_SOUND_999_ALARM_SHUFFLE) {
            iSound = ConvertAlarmSoundCodeToResourceId(context, iSoundCode);
        }
        else {
            // Codes outside 1 to 50, including 0 and -1, come back as the default time-signal clip
            // from getTimeSignalSoundResource.
            iSound = getTimeSignalSoundResource(iSound);
        }

        return iSound;
    }

    static List<Integer> CreateNowTimeWavSoundTableForAlarm(final int iSoundCode,
                                                       List<Integer> wavList,
                                                       final int iZeroHoursSound,
                                                       final int iHourFormat,
                                                       final boolean bLangIsJapan,
                                                       final int iVarietyA,
                                                       final int iVoiceInterval) {

        // The clock is read once, so every field passed below comes from the same instant.
        Calendar calCurrent = Calendar.getInstance();
        calCurrent.setTimeInMillis( System.currentTimeMillis() );

        boolean	bAddDate = false;	//日付情報の追加

        // The date variants form the closed range 1306 to 1310; the flag is forwarded as all three
        // date switches.
        if( iSoundCode >= DEF_SOUND_1306_ALARM_DATETIME_NONE && iSoundCode <= DEF_SOUND_1310_ALARM_DATETIME_DESU02 ) {
            bAddDate = true;
        }

        //語尾コードを決定
        int iTail = 0;
        // Maps each time/date pair to the tail index used by addTailWavResourceId; codes outside
        // 1301 to 1310 keep tail 0.
        switch( iSoundCode ) {
            case VoiceTimeSignalLib.DEF_SOUND_1301_ALARM_TIME_NONE:
            case VoiceTimeSignalLib.DEF_SOUND_1306_ALARM_DATETIME_NONE:
                iTail = 0;	//なし
                break;
            case VoiceTimeSignalLib.DEF_SOUND_1302_ALARM_TIME_DAYO:
            case VoiceTimeSignalLib.DEF_SOUND_1307_ALARM_DATETIME_DAYO:
                iTail = 1;	//だよ
                break;
            case VoiceTimeSignalLib.DEF_SOUND_1303_ALARM_TIME_DEESU:
            case VoiceTimeSignalLib.DEF_SOUND_1308_ALARM_DATETIME_DEESU:
                iTail = 2;	//でーす
                break;
            case VoiceTimeSignalLib.DEF_SOUND_1304_ALARM_TIME_DESU01:
            case VoiceTimeSignalLib.DEF_SOUND_1309_ALARM_DATETIME_DESU01:
                iTail = 3;	//です
                break;
            case VoiceTimeSignalLib.DEF_SOUND_1305_ALARM_TIME_DESU02:
            case VoiceTimeSignalLib.DEF_SOUND_1310_ALARM_DATETIME_DESU02:
                iTail = 4;	//です
                break;
        }

        // CreateTimeWavList returns a new list, so the earlier contents of the passed list are not
        // part of the result and callers must keep the returned reference. Variety 0 selects
        // spoken time, iVarietyA goes into the Japanese voice-variety slot, the interval passes
        // through, and the last two variety arguments are 0. Calendar.MONTH is zero-based, hence
        // the +1.
        wavList = CreateTimeWavList(0,
                calCurrent.get(Calendar.MONTH) + 1,
                calCurrent.get(Calendar.DAY_OF_MONTH),
                calCurrent.get(Calendar.DAY_OF_WEEK),
                calCurrent.get(Calendar.HOUR_OF_DAY),
                calCurrent.get(Calendar.MINUTE),
                calCurrent.get(Calendar.AM_PM),
                iZeroHoursSound,
                iHourFormat,
                iTail,
                bAddDate,
                bAddDate,
                bAddDate,
                bLangIsJapan,
                iVarietyA,
                iVoiceInterval,
                0,
                0);

        return wavList;
    }


    static ArrayList<String> CreateNowTimeSpeechTextTable(Context context,
                                                          final int     iSoundCode,
                                                          ArrayList<String> speechText,
                                                          final int iZeroHoursSound,
                                                          final int iHourFormat,
                                                          final boolean bLangIsJapan ) {

        // Same instant, date test and tail choice as CreateNowTimeWavSoundTableForAlarm, but the
        // output is text fragments.
        Calendar calCurrent = Calendar.getInstance();
        calCurrent.setTimeInMillis( System.currentTimeMillis() );

        boolean	bAddDate = false;	//日付情報の追加

        if( iSoundCode >= DEF_SOUND_1306_ALARM_DATETIME_NONE && iSoundCode <= DEF_SOUND_1310_ALARM_DATETIME_DESU02 ) {
            bAddDate = true;
        }

        //語尾コードを決定
        int iTail = 0;
        switch( iSoundCode ) {
            case VoiceTimeSignalLib.DEF_SOUND_1301_ALARM_TIME_NONE:
            case VoiceTimeSignalLib.DEF_SOUND_1306_ALARM_DATETIME_NONE:
                iTail = 0;	//なし
                break;
            case VoiceTimeSignalLib.DEF_SOUND_1302_ALARM_TIME_DAYO:
            case VoiceTimeSignalLib.DEF_SOUND_1307_ALARM_DATETIME_DAYO:
                iTail = 1;	//だよ
                break;
            case VoiceTimeSignalLib.DEF_SOUND_1303_ALARM_TIME_DEESU:
            case VoiceTimeSignalLib.DEF_SOUND_1308_ALARM_DATETIME_DEESU:
                iTail = 2;	//でーす
                break;
            case VoiceTimeSignalLib.DEF_SOUND_1304_ALARM_TIME_DESU01:
            case VoiceTimeSignalLib.DEF_SOUND_1309_ALARM_DATETIME_DESU01:
                iTail = 3;	//です
                break;
            case VoiceTimeSignalLib.DEF_SOUND_1305_ALARM_TIME_DESU02:
            case VoiceTimeSignalLib.DEF_SOUND_1310_ALARM_DATETIME_DESU02:
                iTail = 4;	//です
                break;
        }

        // Both tail-variety arguments are passed as 0 here.
        ArrayList<String>   arrayString = CreateTimeSpeechText(context, calCurrent.get(Calendar.MONTH) + 1,
                calCurrent.get(Calendar.DAY_OF_MONTH),
                calCurrent.get(Calendar.DAY_OF_WEEK),
                calCurrent.get(Calendar.HOUR_OF_DAY),
                calCurrent.get(Calendar.MINUTE),
                calCurrent.get(Calendar.AM_PM),
                iZeroHoursSound,
                iHourFormat,
                iTail,
                bAddDate,
                bAddDate,
                bAddDate,
                bLangIsJapan,
                0,
                0
        );

        // Unlike the audio path, the text is appended to the caller's list in place, so existing
        // entries stay in front and the same list is also returned; a null list makes addAll throw
        // NullPointerException.
        speechText.addAll( arrayString );

        return speechText;
    }

    static List<Integer> AddWavSoundTextTableForAlarm(Context context,
                                                           int iSoundCode,
                                                           final int iTTSFlag,
                                                           List<Integer> wavList,
                                                           ArrayList<String> speechText,
                                                           final int iZeroHoursSound,
                                                           final int iHourFormat,
                                                           final boolean bLangIsJapan,
                                                           final int iVoiceVariety,
                                                           final int iVoiceInterval) {

        // Adds one alarm sound that may stand for a time announcement, either as recorded clips or
        // as text for speech.
        int iSound = iSoundCode;

        // After conversion, 0 or one of the four tail clip ids means a time-announcing code, date
        // variants included; anything else is an ordinary clip id. Android resource ids are never
        // 0, so the 0 case cannot collide with a real clip.
        iSound = ConvertAlarmSoundCodeToResourceId(context, iSound);

        // Date-and-time codes fall into the matching time-only case here, because both members of
        // a pair resolve to the same tail clip.
        switch(iSound) {
            case 0:// 現在時刻のみ
                // With the flag at 1 the spoken time is appended to speechText and wavList stays
                // as it was; any other flag replaces wavList with a newly built clip list for the
                // current time.
                if( iTTSFlag == 1 ) { //TTS
                    CreateNowTimeSpeechTextTable( context, DEF_SOUND_1301_ALARM_TIME_NONE, speechText, iZeroHoursSound, iHourFormat, bLangIsJapan);
                }
                else {
                    iSoundCode = VoiceTimeSignalLib.DEF_SOUND_1301_ALARM_TIME_NONE;
                    wavList = CreateNowTimeWavSoundTableForAlarm( iSoundCode, wavList, iZeroHoursSound, iHourFormat, bLangIsJapan, iVoiceVariety, iVoiceInterval);
                }
                break;
            case R.raw.dayo:
                if( iTTSFlag == 1 ) { //TTS
                    CreateNowTimeSpeechTextTable( context, DEF_SOUND_1302_ALARM_TIME_DAYO, speechText, iZeroHoursSound, iHourFormat, bLangIsJapan);
                }
                else {
                    iSoundCode = VoiceTimeSignalLib.DEF_SOUND_1302_ALARM_TIME_DAYO;
                    wavList = CreateNowTimeWavSoundTableForAlarm( iSoundCode, wavList, iZeroHoursSound, iHourFormat, bLangIsJapan, iVoiceVariety, iVoiceInterval);
                }
                break;

            case R.raw.deesu:
                if( iTTSFlag == 1 ) { //TTS
                    CreateNowTimeSpeechTextTable( context, DEF_SOUND_1303_ALARM_TIME_DEESU, speechText, iZeroHoursSound, iHourFormat, bLangIsJapan);
                }
                else {
                    iSoundCode = VoiceTimeSignalLib.DEF_SOUND_1303_ALARM_TIME_DEESU;
                    wavList = CreateNowTimeWavSoundTableForAlarm( iSoundCode, wavList, iZeroHoursSound, iHourFormat, bLangIsJapan, iVoiceVariety, iVoiceInterval);
                }
                break;

            case R.raw.desu_01:
                if( iTTSFlag == 1 ) { //TTS
                    CreateNowTimeSpeechTextTable( context, DEF_SOUND_1304_ALARM_TIME_DESU01, speechText, iZeroHoursSound, iHourFormat, bLangIsJapan);
                }
                else {
                    iSoundCode = VoiceTimeSignalLib.DEF_SOUND_1304_ALARM_TIME_DESU01;
                    wavList = CreateNowTimeWavSoundTableForAlarm( iSoundCode, wavList, iZeroHoursSound, iHourFormat, bLangIsJapan, iVoiceVariety, iVoiceInterval);
                }
                break;

            case R.raw.desu_02:
                if( iTTSFlag == 1 ) { //TTS
                    CreateNowTimeSpeechTextTable( context, DEF_SOUND_1305_ALARM_TIME_DESU02, speechText, iZeroHoursSound, iHourFormat, bLangIsJapan);
                }
                else {
                    iSoundCode = VoiceTimeSignalLib.DEF_SOUND_1305_ALARM_TIME_DESU02;
                    wavList = CreateNowTimeWavSoundTableForAlarm( iSoundCode, wavList, iZeroHoursSound, iHourFormat, bLangIsJapan, iVoiceVariety, iVoiceInterval);
                }
                break;

            // Ordinary clips are appended whatever the flag, so the caller's list grows by one
            // entry.
            default:
                wavList.add( iSound );
                break;
        }

        return wavList;
    }

/********************************************************************************/
//	WAVファイルIDリストの作成　関数
/********************************************************************************/
    static List<Integer> AddWavSoundTableForAlarm(Context context, int iSound, List<Integer> wavList,
                                                       final int iZeroHoursSound,
                                                       final int iHourFormat,
                                                       final boolean bLangIsJapan,
                                                       final int iVoiceVariety,
                                                       final int iVoiceInterval) {

		// Audio-only variant of AddWavSoundTextTableForAlarm, with the same decoding of the
		// converted id.
		iSound = ConvertAlarmSoundCodeToResourceId( context, iSound);
		
        // As there, a time-announcing code replaces wavList with a new list from
        // CreateNowTimeWavSoundTableForAlarm, while any other code is appended to the list passed
        // in.
        switch(iSound) {
            case 0:// 現在時刻のみ
            	wavList = CreateNowTimeWavSoundTableForAlarm( DEF_SOUND_1301_ALARM_TIME_NONE, wavList, iZeroHoursSound, iHourFormat, bLangIsJapan, iVoiceVariety, iVoiceInterval);
            	break;
            case R.raw.dayo:
            	wavList = CreateNowTimeWavSoundTableForAlarm( DEF_SOUND_1302_ALARM_TIME_DAYO, wavList, iZeroHoursSound, iHourFormat, bLangIsJapan, iVoiceVariety, iVoiceInterval);
            	break;
            case R.raw.deesu:
            	wavList = CreateNowTimeWavSoundTableForAlarm( DEF_SOUND_1303_ALARM_TIME_DEESU, wavList, iZeroHoursSound, iHourFormat, bLangIsJapan, iVoiceVariety, iVoiceInterval);
            	break;
            case R.raw.desu_01:
            	wavList = CreateNowTimeWavSoundTableForAlarm( DEF_SOUND_1304_ALARM_TIME_DESU01, wavList, iZeroHoursSound, iHourFormat, bLangIsJapan, iVoiceVariety, iVoiceInterval);
            	break;
            case R.raw.desu_02:
            	wavList = CreateNowTimeWavSoundTableForAlarm( DEF_SOUND_1305_ALARM_TIME_DESU02, wavList, iZeroHoursSound, iHourFormat, bLangIsJapan, iVoiceVariety, iVoiceInterval);
            	break;
            default:
            	wavList.add( iSound );
            	break;
        }
        
        return wavList;
    }

/********************************************************************************/
//	曜日メッセージの作成
/********************************************************************************/
	static String GetScheduleMessage( Context context,
			boolean imon, boolean itue, boolean iwed, boolean ithu, boolean ifri, boolean isat, boolean isun, boolean  iholiday, boolean  iexholiday,
			boolean[] bEverydayOn, boolean[] bEverydayExholidayOn ) {
		// Only the day flags decide the result.
		return getRepeatDayOfTheWeekString(context,  imon,  itue,  iwed,  ithu,  ifri, isat,  isun,   iholiday,   iexholiday ); 
		
	}
	
	/**
	 * Builds a comma-joined repeat label from localized strings. The checks run in a fixed order:
	 * all seven days first, then the nothing-selected case, then the day list followed by a
	 * holiday suffix.
	 */
	static String getRepeatDayOfTheWeekString( Context context,
			boolean imon, boolean itue, boolean iwed, boolean ithu, boolean ifri, boolean isat, boolean isun, boolean  iholiday, boolean  iexholiday ) {
		
		// When all seven days are on, the holiday flag is ignored and only the exclude-holiday
		// flag adds a suffix.
		if( imon && itue && iwed && ithu && ifri && isat && isun ) {
			String	strMessage = context.getResources().getString( R.string.txt_Alarm_Everyday );
			
			if( iexholiday ) {
				strMessage += ",";
				strMessage += context.getResources().getString( R.string.txt_Alarm_ExHoliday );
			}
					
			return strMessage;
		}
		
		// The exclude-holiday flag is not part of this test, so exclude-holiday alone with no days
		// also gives the no-repeat label.
		if( imon == false &&  itue == false && iwed == false &&  ithu == false  && ifri == false  && isat == false  && isun == false  && iholiday == false   ) {
			String	strMessage = context.getResources().getString( R.string.txt_Alarm_NoRepeat );
			return strMessage;
		}
		
		//最低ひとつ以上はOnの状態ということでリスト作成
		String strList = "";
		
		// Records whether a day has been written yet, so a comma goes before every day except the
		// first.
		boolean bHasNoDay = true;
		
		if( imon == true ) {
			strList += context.getResources().getString( R.string.txt_Alarm_Mon );
			bHasNoDay = false;
		}
		if( itue == true ) {
			if( bHasNoDay == false ) {
				strList += ",";
			}
			strList += context.getResources().getString( R.string.txt_Alarm_Tue );
			bHasNoDay = false;
		}
		if( iwed == true ) {
			if( bHasNoDay == false ) {
				strList += ",";
			}
			strList += context.getResources().getString( R.string.txt_Alarm_Wed );
			bHasNoDay = false;
		}
		if( ithu == true ) {
			if( bHasNoDay == false ) {
				strList += ",";
			}
			strList += context.getResources().getString( R.string.txt_Alarm_Thu );
			bHasNoDay = false;
		}
		if( ifri == true ) {
			if( bHasNoDay == false ) {
				strList += ",";
			}
			strList += context.getResources().getString( R.string.txt_Alarm_Fri );
			bHasNoDay = false;
		}
		if( isat == true ) {
			if( bHasNoDay == false ) {
				strList += ",";
			}						
			strList += context.getResources().getString( R.string.txt_Alarm_Sat );
			bHasNoDay = false;
		}
		if( isun == true ) {
			if( bHasNoDay == false ) {
				strList += ",";
			}						
			strList += context.getResources().getString( R.string.txt_Alarm_Sun );
			bHasNoDay = false;
		}

		
		// Exclude-holiday wins when both holiday flags are set. Example: Monday, Wednesday and
		// holiday give the Monday name, a comma, the Wednesday name, a comma, then the holiday
		// label; adding exclude-holiday swaps that last part for the exclude-holiday label.
		if( iexholiday == true ) {
			// Reaching here with no day written means only the holiday flag got past the earlier
			// checks, and that combination with exclude-holiday falls back to the no-repeat label.
			if( bHasNoDay == true ) {
				strList = context.getResources().getString( R.string.txt_Alarm_NoRepeat );
			}
			else {
				strList += ",";
				strList += context.getResources().getString( R.string.txt_Alarm_ExHoliday );
			}
		}
		else if( iholiday == true ) {
			if( bHasNoDay == false ) {
				strList += ",";
			}
			strList += context.getResources().getString( R.string.txt_Alarm_Holiday );
			bHasNoDay = false;
		}
		
		return strList;

	}
	

	static	void	MakeDayOfTheWeekPrefValues(ArrayList<String> strArrayicalendar,
			boolean imon, boolean itue, boolean iwed, boolean ithu, boolean ifri,
			boolean isat, boolean isun, boolean  iholiday, boolean  iexholiday) {
		// Refills the caller's list with index strings in a Monday-first order: Monday 0 through
		// Saturday 5, Sunday 6, holiday 7, exclude-holiday 8.
		strArrayicalendar.clear();

		if( imon ) {
			// Calendar numbers Sunday 1 and Monday 2, so subtracting 2 gives Monday 0 up to
			// Saturday 5; Sunday would come out as -1 that way, so it is written as 6 directly
			// below.
			strArrayicalendar.add(Integer.toString(Calendar.MONDAY - 2));
		}

		if( itue ) {
			strArrayicalendar.add(Integer.toString(Calendar.TUESDAY - 2));
		}

		if( iwed ) {
			strArrayicalendar.add(Integer.toString(Calendar.WEDNESDAY - 2));
		}

		if( ithu ) {
			strArrayicalendar.add(Integer.toString(Calendar.THURSDAY - 2));
		}

		if( ifri ) {
			strArrayicalendar.add(Integer.toString(Calendar.FRIDAY - 2));
		}

		if( isat ) {
			strArrayicalendar.add(Integer.toString(Calendar.SATURDAY - 2));
		}

		if( isun ) {
			strArrayicalendar.add(Integer.toString(6));
		}

		if( iholiday ) {
			// 7 and 8 continue after the seven days for the two holiday flags.
			strArrayicalendar.add(Integer.toString(7));
		}

		if( iexholiday ) {
			strArrayicalendar.add(Integer.toString(8));
		}
	}
	
	
/********************************************************************************/
//  	日付チェック関数
/********************************************************************************/
    public static boolean checkDate(int year, int month, int day)
    {
    	// Range checks run first and reject plain out-of-range input without building a Calendar;
    	// years before 1900 are refused outright.
    	if( year < 1900)					return false;
    	
    	if( month < 1 || month > 12)		return false;
    	if( day < 1 || day > 31)			return false;
    	
       boolean result = true;
       Calendar cal = Calendar.getInstance();
       // Non-lenient mode makes impossible combinations fail instead of rolling over, so day 31 of
       // month 4 is rejected rather than becoming day 1 of month 5.
       cal.setLenient(false);

       try {
    	  /* 月は0-11の範囲 */
          cal.set(year, month - 1, day);
          // set() only stores the fields; the check happens when the time is computed, so
          // getTime() is the call that throws IllegalArgumentException.
          cal.getTime();
       } catch (IllegalArgumentException e) {             // 想定外の日値の場合
          result = false;
       }

       return result;
    }

    
/********************************************************************************/
	//	日付追加型データ　操作関数
/********************************************************************************/
    public	static	String getWeekName( Context context, int	iWeek ) {
            String strWeekName = "";

            // The entries array is read as Monday-first with Sunday at index 6, the same order as
            // the indexes MakeDayOfTheWeekPrefValues writes.
            String[] arrayWeekName  = context.getResources().getStringArray(R.array.pref_list_DayOfTheWeek_Entries);
           
            // A value that is not a Calendar weekday constant returns an empty string; the array
            // must hold at least seven entries.
            switch( iWeek ) {
	            case	Calendar.SUNDAY:
	    			strWeekName = arrayWeekName[6];
	    			break;
	            case	Calendar.MONDAY:
	    			strWeekName = arrayWeekName[0];
	    			break;
	            case	Calendar.TUESDAY:
	    			strWeekName = arrayWeekName[1];
	    			break;
	            case	Calendar.WEDNESDAY:
	    			strWeekName = arrayWeekName[2];
	    			break;
	            case	Calendar.THURSDAY:
	    			strWeekName = arrayWeekName[3];
	    			break;
	            case	Calendar.FRIDAY:
	    			strWeekName = arrayWeekName[4];
	    			break;
	            case	Calendar.SATURDAY:
	    			strWeekName = arrayWeekName[5];
	    			break;
            }
            
            return strWeekName;
    }

/********************************************************************************/
    public	static	String getDateFormatForAdditionalHolidays( Context context, int year, int month, int day ) {
        // Starts from the current time and overwrites only year, month and day. The default
        // Calendar is lenient, so an overflowing day rolls into the next month when the weekday is
        // computed, while the text below still shows the numbers passed in.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DATE, day);
        int iWeek = cal.get(Calendar.DAY_OF_WEEK);

        String strDayOfTheWeek = getWeekName(context, iWeek);

        // Example: year 5, month 3, day 7 gives "0005/03/07 (" plus the weekday name and ")";
        // Locale.US keeps ASCII digits.
        String strResult = String.format(Locale.US, "%04d/%02d/%02d (%s)", year, month, day, strDayOfTheWeek);

        return strResult;

     }
    

/********************************************************************************/
	// リストに指定Integer値が存在するかチェックする。
/********************************************************************************/
	static boolean IsIntValueInList(Context context, int iArrayId, String strValue ) {
		//Default値をintにも変換
		int iSearchValue = Integer.parseInt(strValue);
		// The search text is parsed once before the loop; a non-numeric search text or list entry
		// throws NumberFormatException rather than returning false.
		boolean bExistInList = false;

		
		String[] arrayValue = context.getResources().getStringArray(iArrayId);
		
		for (int i = 0; i < arrayValue.length; i++) {
			// Comparing parsed values means a search text of "05" matches a list entry of "5".
			int iValue = Integer.parseInt(arrayValue[i]);
			if(iValue == iSearchValue ) {
				bExistInList = true;
				break;
			}
		}
		
		return bExistInList;
		
	}

/********************************************************************************/
	// リストに指定String値が存在するかチェックする。
/********************************************************************************/
	static boolean IsStringValueInList(Context context, int iArrayId, String strValue ) {
		// Text comparison ignoring case; strValue must not be null, since equalsIgnoreCase is
		// called on it.
		boolean bExistInList = false;

		
		String[] arrayValue = context.getResources().getStringArray(iArrayId);
		
		for (int i = 0; i < arrayValue.length; i++) {
			if(strValue.equalsIgnoreCase(arrayValue[i]) ){
				bExistInList = true;
				break;
			}
		}
		
		return bExistInList;
		
	}
	
/********************************************************************************/
	// カラー文字列（"#FE0102"など）をカラーコードに変換
	// 変換に失敗した場合は 第二引数のiDefaultColorをそのまま返す
/********************************************************************************/
    static	int		ConvertColorStringToCode(String strColor, int iDefaultColor ) {
        // Returns the default when Color.parseColor throws, for example IllegalArgumentException
        // for an unknown color string.
        int iColor = iDefaultColor;

        try {
            iColor = Color.parseColor( strColor );
        }
        catch( Exception ex ) {

        }
    		
    	return	iColor;
    }


    /********************************************************************************/
    // 通知音やサウンドを取得する
    /********************************************************************************/
    public static int	getTimeSignalSoundResource( int	iSound ) {
        // Maps time-signal codes 1 to 50 one to one onto raw clips; 0 and every other code fall
        // back to the code-1 clip, so the result is never 0.
        int iWavId = 0;

        switch( iSound ) {
            case DEF_SOUND_01_MACHINE_HATOTOKEI:
                iWavId = R.raw.snd_01_machine_hatotokei;
                break;
            case DEF_SOUND_02_MACHINE_HASHIRATOKEI:
                iWavId = R.raw.snd_02_machine_hashiratokei;
                break;
            case DEF_SOUND_03_LIFE_KANE:
                iWavId = R.raw.snd_03_life_kane;
                break;
            case DEF_SOUND_04_ENV_CHAPELBELL:
                iWavId = R.raw.snd_04_env_chapelbell;
                break;
            case DEF_SOUND_05_LIFE_YOBIDASHIBELL:
                iWavId = R.raw.snd_05_life_yobidashibell;
                break;
            case DEF_SOUND_06_LIFE_SUZU:
                iWavId = R.raw.snd_06_life_suzu;
                break;
            case DEF_SOUND_07_LIFE_JINGLEBELL:
                iWavId = R.raw.snd_07_life_jinglebell;
                break;
            case DEF_SOUND_08_LIFE_DORA:
                iWavId = R.raw.snd_08_life_dora;
                break;
            case DEF_SOUND_09_VEHICLE_BICYCLEBELL:
                iWavId = R.raw.snd_09_vehicle_bicyclebell;
                break;
            case DEF_SOUND_10_LIFE_OSHIRASEBELL:
                iWavId = R.raw.snd_10_life_oshirasebell;
                break;
            case DEF_SOUND_11_LIFE_COWBELL:
                iWavId = R.raw.snd_11_life_cowbell;
                break;
            case DEF_SOUND_12_OTHER_AFRICANDRUM:
                iWavId = R.raw.snd_12_other_africandrum;
                break;
            case DEF_SOUND_13_OTHER_MARIMBA:
                iWavId = R.raw.snd_13_other_marimba;
                break;
            case DEF_SOUND_14_OTHER_STEELDRUM:
                iWavId = R.raw.snd_14_other_steeldrum;
                break;
            case DEF_SOUND_15_ENV_SHISHIODOSHI:
                iWavId = R.raw.snd_15_env_shishiodoshi;
                break;
            case DEF_SOUND_16_LIFE_PAFUPAFUHORN:
                iWavId = R.raw.snd_16_life_pafupafuhorn;
                break;
            case DEF_SOUND_17_MAN_FINGERCLAP:
                iWavId = R.raw.snd_17_man_fingerclap;
                break;
            case DEF_SOUND_18_ANIMAL_CAT:
                iWavId = R.raw.snd_18_animal_cat;
                break;
            case DEF_SOUND_19_ANIMAL_DOG:
                iWavId = R.raw.snd_19_animal_dog;
                break;
            case DEF_SOUND_20_ANIMAL_SPARROW:
                iWavId = R.raw.snd_20_animal_sparrow;
                break;
            case DEF_SOUND_21_ANIMAL_UGUISU:
                iWavId = R.raw.snd_21_animal_uguisu;
                break;
            case DEF_SOUND_22_ANIMAL_ROOSTER:
                iWavId = R.raw.snd_22_animal_rooster;
                break;
            case DEF_SOUND_23_ANIMAL_PEGION:
                iWavId = R.raw.snd_23_animal_pegion;
                break;
            case DEF_SOUND_24_ANIMAL_CROW:
                iWavId = R.raw.snd_24_animal_crow;
                break;
            case DEF_SOUND_25_ANIMAL_HAWK:
                iWavId = R.raw.snd_25_animal_hawk;
                break;
            case DEF_SOUND_26_WATCH_BEEPBEEP:
                iWavId = R.raw.snd_26_machine_watch_beepbeep;
                break;
            case DEF_SOUND_27_WATCH_BEEP:
                iWavId = R.raw.snd_27_machine_watch_beep;
                break;
            case DEF_SOUND_28_ELECTRONICSIGNAL:
                iWavId = R.raw.snd_28_jihou01;
                break;
            case DEF_SOUND_29_SUBMARINEPING:
                iWavId = R.raw.snd_29_nori_ge_sensui01;
                break;
            case DEF_SOUND_30_CAMERASHUTTER:
                iWavId = R.raw.snd_30_meka_ge_cam08;
                break;
            case DEF_SOUND_31_CLOSETHEGATE:
                iWavId = R.raw.snd_31_meka_ge_gate02;
                break;
            case DEF_SOUND_32_MECHANICALSWITCH:
                iWavId = R.raw.snd_32_meka_ge_swi01;
                break;
            case DEF_SOUND_33_BUTTONOFCELLPHONE:
                iWavId = R.raw.snd_33_meka_ge_phone_botan01;
                break;
            case DEF_SOUND_34_BASEBALLBATTING:
                iWavId = R.raw.snd_34_spo_ge_wbat03;
                break;
            case DEF_SOUND_35_ENTERTHECONVENI:
                iWavId = R.raw.snd_35_kan_ge_konbini_chaimu02;
                break;
            case DEF_SOUND_36_INTERCOM:
                iWavId = R.raw.snd_36_sei_ge_chaimu08;
                break;
            case DEF_SOUND_37_CLOSETHEDOOR:
                iWavId = R.raw.snd_37_sei_ge_door_big_cl02;
                break;
            case DEF_SOUND_38_KICKTHECAN:
                iWavId = R.raw.snd_38_sei_ge_kan_keru01;
                break;
            case DEF_SOUND_39_ICEINTHEGLASS:
                iWavId = R.raw.snd_39_sei_ge_koori_karan01;
                break;
            case DEF_SOUND_40_SPLASH:
                iWavId = R.raw.snd_40_sei_ge_mizu_chapon05;
                break;
            case DEF_SOUND_41_LASERGUN:
                iWavId = R.raw.snd_41_sen_mi_lasergun04;
                break;
            case DEF_SOUND_42_BEAMSABER:
                iWavId = R.raw.snd_42_sen_mi_b_saberu;
                break;
            case DEF_SOUND_43_WHISTLE:
                iWavId = R.raw.snd_43_hito_ge_kuchibue01;
                break;
            case DEF_SOUND_44_CORRECTANSWERTOQUIZ:
                iWavId = R.raw.snd_44_ta_ge_quiz_yes02;
                break;
            case DEF_SOUND_45_INCORRECTANSWERTOQUIZ:
                iWavId = R.raw.snd_45_ta_ge_quiz_no02;
                break;
            case DEF_SOUND_46_GAAAN:
                iWavId = R.raw.snd_46_ata_a07;
                break;
            case DEF_SOUND_47_SUSPICION:
                iWavId = R.raw.snd_47_hito_ta_is_giwaku01;
                break;
            case DEF_SOUND_48_TOYWHISTLE:
                iWavId = R.raw.snd_48_spo_ge_fueomotya_mini01;
                break;
            case DEF_SOUND_49_SPRINGBOUNCE:
                iWavId = R.raw.snd_49_ta_ta_biyoyoyon01;
                break;
            case DEF_SOUND_50_LAUGHTER:
                iWavId = R.raw.snd_50_hito_ge_wara01;
                break;
            default:
                iWavId = R.raw.snd_01_machine_hatotokei;
                break;
        }
        return iWavId;
    }

    public static int getTimeSignalPre3SecSoundResource( int variety ) {
	    // Variety 1 selects the long lead-in clip; every other value, 0 included, selects the
	    // short one.
	    int iWavId = R.raw.snd_9001_jihou_pre3secshort;
	    switch( variety ) {
            case 1:
                iWavId = R.raw.snd_9001_jihou_pre3seclong;
                break;
            default:
                iWavId = R.raw.snd_9001_jihou_pre3secshort;
                break;
        }
        return iWavId;
    }

public static int getAlarmSoundResource( int iSoundCode ) {
		// This starting value is the result for code 1001 and for every code without a case below,
		// for example 1029 to 1074.
		int	iWavId = R.raw.almvoc_01_asadayo;
		
        switch(iSoundCode) {
            case DEF_SOUND_1002_ALARM_ASADAYOO:
                iWavId = R.raw.almvoc_02_asadayoo;
                break;
            case DEF_SOUND_1003_ALARM_OKITE_01:
                iWavId = R.raw.almvoc_03_okite_01;
                break;
            case DEF_SOUND_1004_ALARM_OKITE_02:
                iWavId = R.raw.almvoc_04_okite_02;
                break;
            case DEF_SOUND_1005_ALARM_OKITEYOU:
                iWavId = R.raw.almvoc_05_okiteyou;
                break;
            case DEF_SOUND_1006_ALARM_OKITETTEBA:
                iWavId = R.raw.almvoc_06_okitetteba;
                break;
            case DEF_SOUND_1007_ALARM_OHAYO:
                iWavId = R.raw.almvoc_07_ohayo;
                break;
            case DEF_SOUND_1008_ALARM_OHAYOUGOZAIMASU_01:
                iWavId = R.raw.almvoc_08_ohayougozaimasu_01;
                break;
            case DEF_SOUND_1009_ALARM_OHAYOUGOZAIMASU_02:
                iWavId = R.raw.almvoc_09_ohayougozaimasu_02;
                break;
            case DEF_SOUND_1010_ALARM_HAYAKUOKITE:
                iWavId = R.raw.almvoc_10_hayakuokite;
                break;
            case DEF_SOUND_1011_ALARM_JIKANDESU:
                iWavId = R.raw.almvoc_11_jikandesu;
                break;
            case DEF_SOUND_1012_ALARM_HAJIMARUYO:
                iWavId = R.raw.almvoc_12_hajimaruyo;
                break;
            case DEF_SOUND_1013_ALARM_JIKANDAYO:
                iWavId = R.raw.almvoc_13_jikandayo;
                break;
            case DEF_SOUND_1014_ALARM_CHIKOKUSHICHAUYO:
                iWavId = R.raw.almvoc_14_chikokushichauyo;
                break;
            case DEF_SOUND_1015_ALARM_CHIKOKUSHICHAU:
                iWavId = R.raw.almvoc_15_chikokushichau;
                break;
            case DEF_SOUND_1016_ALARM_MOUSHIRANAIKARANE:
                iWavId = R.raw.almvoc_16_moushiranaikarane;
                break;
            case DEF_SOUND_1017_ALARM_GANBATTE:
                iWavId = R.raw.almvoc_17_ganbatte;
                break;
            case DEF_SOUND_1018_ALARM_GANBATTEKUDASAI:
                iWavId = R.raw.almvoc_18_ganbattekudasai;
                break;
            case DEF_SOUND_1019_ALARM_GANBATTEKUDASAINE:
                iWavId = R.raw.almvoc_19_ganbattekudasaine;
                break;
            case DEF_SOUND_1020_ALARM_GANBATTENE:
                iWavId = R.raw.almvoc_20_ganbattene;
                break;
            case DEF_SOUND_1021_ALARM_GANBAROU:
                iWavId = R.raw.almvoc_21_ganbarou;
                break;
            case DEF_SOUND_1022_ALARM_ISOIDE:
                iWavId = R.raw.almvoc_22_isoide;
                break;
            case DEF_SOUND_1023_ALARM_DOKAAN:
                iWavId = R.raw.almvoc_23_dokaan;
                break;
            case DEF_SOUND_1024_ALARM_FIGHTFIGHT:
                iWavId = R.raw.almvoc_24_fight;
                break;
            case DEF_SOUND_1025_ALARM_KIRAKIRARIN:
                iWavId = R.raw.almvoc_25_kirakirarin;
                break;
            case DEF_SOUND_1026_ALARM_MEZAMEYO:
                iWavId = R.raw.almvoc_26_mezameyo;
                break;
            case DEF_SOUND_1027_ALARM_YOMIGAERE:
                iWavId = R.raw.almvoc_27_yomigaere;
                break;
            case DEF_SOUND_1028_ALARM_PIKAPIKA:
                iWavId = R.raw.almvoc_28_pikapika;
                break;

            case DEF_SOUND_1101_ALARM_TOKEI_ALARM:
                iWavId = R.raw.almsnd_01_tokei_alarm;
                break;
            case DEF_SOUND_1102_ALARM_MEZAMASHI_BELL:
                iWavId = R.raw.almsnd_02_mezamashi_bell;
                break;
            case DEF_SOUND_1103_ALARM_BOUHAN_BELL:
                iWavId = R.raw.almsnd_03_bouhan01;
                break;
            case DEF_SOUND_1104_ALARM_KEIHOU_01:
                iWavId = R.raw.almsnd_04_keihou01;
                break;
            case DEF_SOUND_1105_ALARM_KEIHOU_02:
                iWavId = R.raw.almsnd_05_keihou02;
                break;
            case DEF_SOUND_1106_ALARM_KEIHOU_03:
                iWavId = R.raw.almsnd_06_keihou03;
                break;

    		// The animal alarm codes reuse time-signal clips, so replacing one of those clips
    		// changes both features.
    		case DEF_SOUND_1201_ALARM_ROOSTER:
    			iWavId = R.raw.snd_22_animal_rooster;
    			break;
    		case DEF_SOUND_1202_ALARM_CAT:
    			iWavId = R.raw.snd_18_animal_cat;
    			break;
    		case DEF_SOUND_1203_ALARM_DOG:
    			iWavId = R.raw.snd_19_animal_dog;
    			break;
    		// Time-only and date-and-time codes resolve to 0 or to the tail clip, which drops the
    		// date distinction; AddWavSoundTableForAlarm and AddWavSoundTextTableForAlarm rely on
    		// exactly these ids to spot a spoken-time alarm.
    		case DEF_SOUND_1306_ALARM_DATETIME_NONE:
            case DEF_SOUND_1301_ALARM_TIME_NONE:
                iWavId = 0;
                break;
            case DEF_SOUND_1307_ALARM_DATETIME_DAYO:
            case DEF_SOUND_1302_ALARM_TIME_DAYO:

                iWavId = R.raw.dayo;
                break;
            case DEF_SOUND_1308_ALARM_DATETIME_DEESU:
            case DEF_SOUND_1303_ALARM_TIME_DEESU:
                iWavId = R.raw.deesu;
                break;
            case DEF_SOUND_1309_ALARM_DATETIME_DESU01:
            case DEF_SOUND_1304_ALARM_TIME_DESU01:
                iWavId = R.raw.desu_01;
                break;
            case DEF_SOUND_1310_ALARM_DATETIME_DESU02:
            case DEF_SOUND_1305_ALARM_TIME_DESU02:
                iWavId = R.raw.desu_02;
                break;

        }
		
		return iWavId;
}

static	String GetDefaultAlarmName( Context context, int iAlarmNo ) {
	String	strAlarmName;
	
	// Clamps the slot to 0 to 9 and shows it one-based: -3 gives the header plus "1", 4 gives "5",
	// and 15 gives "10".
	int	iAlarmNoTemp = iAlarmNo;
	
	if( iAlarmNoTemp < 0 ) { iAlarmNoTemp = 0; }
	else if( iAlarmNoTemp >= 10 ) { iAlarmNoTemp = 10 - 1; }
	
	String strTemp = context.getString(R.string.txt_Alarm_Default_AlarmName_Header);
	strAlarmName = strTemp + Integer.toString(iAlarmNoTemp + 1);
	
	
	return strAlarmName;
}


static	String GetDefaultScheduleName( Context context, int iScheduleNo ) {
	String	strScheduleName;
	
	// Same clamp and one-based numbering as GetDefaultAlarmName, with the schedule header string.
	int	iScheduleNoTemp = iScheduleNo;
	
	if( iScheduleNoTemp < 0 ) { iScheduleNoTemp = 0; }
	else if( iScheduleNoTemp >= 10 ) { iScheduleNoTemp = 10 - 1; }
	
	String strTemp = context.getString(R.string.txt_schedule_set_default_schedulename);
	strScheduleName = strTemp + Integer.toString(iScheduleNoTemp + 1);
	
	
	return strScheduleName;
}


/********************************************************************************/
	//	タイマー設定を初期化
/********************************************************************************/
static	void	ClearTimerSettingsPreference(Context context, int iTimerNo) {

	// Resets one timer slot in the shared preference file, with the slot number as a key suffix;
	// slot 3 writes keys such as "Pref_Schedule_hour_3".
	String strBaseFileName = "VoiceTimeSignal_Pref"; 
		
	// データを保存する
	SharedPreferences pref
		= context.getSharedPreferences(strBaseFileName, Context.MODE_PRIVATE);
	
	String	strScheduleName = GetDefaultScheduleName(context, iTimerNo);

	
	//音量の取得・設定
	int	iMaxVolume = getStreamMaxVolume(context, AudioManager.STREAM_MUSIC );
	// A non-positive maximum, including the -1 returned when the audio service is unavailable, is
	// raised to 1 so the stored default volumes stay positive.
	if( iMaxVolume <= 0 ) {	iMaxVolume = 1; }

	String strPostFix = Integer.toString( iTimerNo );
	// Each put uses its own editor and a synchronous commit(), so every key reaches disk before
	// the next is written, and a reader running at the same time can see a partly reset slot.
	pref.edit().putInt("Pref_Schedule_type_" + strPostFix, -1).commit();
	pref.edit().putInt("Pref_Schedule_hour_" + strPostFix, 0).commit();
	pref.edit().putInt("Pref_Schedule_minute_" + strPostFix, 0).commit();
	pref.edit().putBoolean("Pref_Schedule_mon_" + strPostFix, false).commit();		//月曜日
	pref.edit().putBoolean("Pref_Schedule_tue_" + strPostFix, false).commit();		//火曜日
	pref.edit().putBoolean("Pref_Schedule_wed_" + strPostFix, false).commit();		//水曜日
	pref.edit().putBoolean("Pref_Schedule_thu_" + strPostFix, false).commit();		//木曜日
	pref.edit().putBoolean("Pref_Schedule_fri_" + strPostFix, false).commit();		//金曜日
	pref.edit().putBoolean("Pref_Schedule_sat_" + strPostFix, false).commit();		//土曜日
	pref.edit().putBoolean("Pref_Schedule_sun_" + strPostFix, false).commit();		//日曜日
	pref.edit().putBoolean("Pref_Schedule_holiday_" + strPostFix, false).commit();	//祝日のみ
    pref.edit().putBoolean("Pref_Schedule_exholiday_" + strPostFix, false).commit();	//祝日以外

    // The sound code -1 is below 999, so getVoiceTimerSoundResource would resolve it to the
    // default time-signal clip.
    pref.edit().putInt("Pref_Schedule_VoiceTimer_Sound_" + strPostFix, -1).commit();
    pref.edit().putInt("Pref_Schedule_VoiceTimer_Count_" + strPostFix, 1).commit();
    pref.edit().putBoolean("Pref_Schedule_VoiceTimer_SetVol_" + strPostFix, false).commit();
    pref.edit().putInt("Pref_Schedule_VoiceTimer_Volume_" + strPostFix, iMaxVolume).commit();

    pref.edit().putBoolean("Pref_Schedule_RingNotification_" + strPostFix, false).commit();
    // The notification sound defaults to time-signal code 32.
    pref.edit().putInt("Pref_Schedule_NotificationSound_" + strPostFix, DEF_SOUND_32_MECHANICALSWITCH).commit();
    pref.edit().putBoolean("Pref_Schedule_SetNotificationVol_" + strPostFix, false).commit();
    pref.edit().putInt("Pref_Schedule_NotificationVolume_" + strPostFix, iMaxVolume).commit();

    pref.edit().putBoolean("Pref_Schedule_Enable_Name_" + strPostFix, false).commit();
    // The default name comes from GetDefaultScheduleName, so slot 0 is stored as the header
    // followed by 1.
    pref.edit().putString("Pref_Schedule_ScheuldeName_" + strPostFix, strScheduleName).commit();

	return;
}


/********************************************************************************/
//アラーム設定を初期化
/********************************************************************************/
static	void	ClearAlarmSettingsPreference(Context context,  int iAlarmNo) {

	// Same pattern as ClearTimerSettingsPreference for one alarm slot, each key written with its
	// own commit.
	String strBaseFileName = "VoiceTimeSignal_Pref";
	
	// データを保存する
	SharedPreferences pref
		= context.getSharedPreferences(strBaseFileName, Context.MODE_PRIVATE);
		
	// Slot numbers above 9 all get the default name that ends in 10.
	String	strAlarmName = GetDefaultAlarmName(context, iAlarmNo);

	String strPostFix = Integer.toString( iAlarmNo );
	// Passed through ConvertAlarmSoundCodeToResourceId, the -1 sound code resolves to the starting
	// clip of getAlarmSoundResource.
	pref.edit().putInt("Pref_Alarm_sound_" + strPostFix, -1).commit();
	pref.edit().putInt("Pref_Alarm_hour_" + strPostFix, 0).commit();
	pref.edit().putInt("Pref_Alarm_minute_" + strPostFix, 0).commit();
	pref.edit().putBoolean("Pref_Alarm_mon_" + strPostFix, false).commit();		//月曜日
	pref.edit().putBoolean("Pref_Alarm_tue_" + strPostFix, false).commit();		//火曜日
	pref.edit().putBoolean("Pref_Alarm_wed_" + strPostFix, false).commit();		//水曜日
	pref.edit().putBoolean("Pref_Alarm_thu_" + strPostFix, false).commit();		//木曜日
	pref.edit().putBoolean("Pref_Alarm_fri_" + strPostFix, false).commit();		//金曜日
	pref.edit().putBoolean("Pref_Alarm_sat_" + strPostFix, false).commit();		//土曜日
	pref.edit().putBoolean("Pref_Alarm_sun_" + strPostFix, false).commit();		//日曜日
	pref.edit().putBoolean("Pref_Alarm_holiday_" + strPostFix, false).commit();	//祝日のみ
	pref.edit().putBoolean("Pref_Alarm_exholiday_" + strPostFix, false).commit();	//祝日以外

	pref.edit().putBoolean("Pref_Alarm_fadein_" + strPostFix, false).commit();	
	pref.edit().putInt("Pref_Alarm_fadeinspeed_" + strPostFix, 3).commit();
	pref.edit().putInt("Pref_Alarm_volume_" + strPostFix, -1).commit();	
	pref.edit().putBoolean("Pref_Alarm_vibrate_" + strPostFix, false).commit();
	pref.edit().putBoolean("Pref_Alarm_ledlight_" + strPostFix, false).commit();
	// Color code 2 has no case in GetColorFromColorCodeForLED, so a cleared alarm lights white.
	pref.edit().putInt("Pref_Alarm_ledcolor_" + strPostFix, 2).commit();
	pref.edit().putBoolean("Pref_Alarm_snooze_" + strPostFix, true).commit();
	pref.edit().putInt("Pref_Alarm_snoozetime_" + strPostFix, 10).commit();
    pref.edit().putBoolean("Pref_Alarm_usesliderbartostop_" + strPostFix, true).commit();
    pref.edit().putInt("Pref_Alarm_intervalcode_" + strPostFix, 2).commit();

    pref.edit().putBoolean("Pref_Alarm_enable_alarmname_" + strPostFix, false).commit();
    pref.edit().putString("Pref_Alarm_alarmname_" + strPostFix, strAlarmName).commit();

	return;
}

	static ProgressFragment MakeWaitSpinnerDialog( Context context ) {

        // Spinner with an empty title and the localized please-wait message; the caller shows it
        // with ShowSpinnerDialog and later passes the same object to DismissSpinnerDialog.
        String	strWaitMessage = context.getString(R.string.msg_PleaseWait);
    	return new ProgressFragment().newInstance("", strWaitMessage);
    	
    }

	static ProgressFragment MakeSpinnerDialog( Context context, String strTitle, String strMessage ) {
		// Title and message are passed through unchanged; the returned fragment is not shown yet.
		return new ProgressFragment().newInstance(strTitle, strMessage);
	}
	
	static void	ShowSpinnerDialog(AppCompatActivity activity, final ProgressFragment dlg) {
		
		// A null dialog is ignored, so callers can pass a failed creation result without checking.
		if( dlg == null ) {	return; }
		
		try {
			// Every spinner uses the same fixed tag in the fragment manager.
			dlg.show(activity.getSupportFragmentManager(), "VoiceTimeSignal:ProgressFragment");
            // Running pending transactions at once attaches the fragment before the method
            // returns, so a DismissSpinnerDialog call made right after finds its dialog. Failures,
            // such as showing after the activity has saved its state, are only printed.
            activity.getSupportFragmentManager().executePendingTransactions();
		} catch (Exception e) {
			e.printStackTrace();
		}


		
	}
	
	static void	DismissSpinnerDialog( final ProgressFragment dlg) {
		
		if( dlg == null ) {	return; }
		
		try {
            // getDialog() is null until the fragment has created its dialog, so dismissing that
            // early does nothing.
            Dialog dialog = dlg.getDialog();
            if( dialog != null ) {
                dialog.dismiss();
            }
		} catch (Exception e) {
		    e.printStackTrace();
        }
		
	}
	

	//イヤフォンを接続しているかチェック
	static		boolean		IsUsingEarphones( Context context ) {
		
		// Reports whether any output device is a wired headset, wired headphones, a Bluetooth A2DP
		// device or a USB headset. Before Android M the output device list is not available and
		// the result is false.
		boolean bEarphones = false;
		
		boolean bConnectedToHeadset = false;

		final int iSDK_VERSION = Build.VERSION.SDK_INT;

		if( iSDK_VERSION < Build.VERSION_CODES.M ) { return bEarphones; }

		// Get a handle to the AudioManager
		AudioManager am =(AudioManager)
				context.getSystemService(Context.AUDIO_SERVICE); 

        // An unavailable audio service also reports no earphones.
        if( am == null ) { return bEarphones; }

		if( iSDK_VERSION >= Build.VERSION_CODES.M) {

            // Only output devices are listed, so a headset microphone alone is not counted.
            AudioDeviceInfo[] deviceList = am.getDevices (AudioManager.GET_DEVICES_OUTPUTS);
			for (AudioDeviceInfo device: deviceList) {
				
				int iDeviceType = device.getType();
				
				if( iDeviceType == AudioDeviceInfo.TYPE_WIRED_HEADSET
						|| iDeviceType ==  AudioDeviceInfo.TYPE_WIRED_HEADPHONES
						|| iDeviceType ==  AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
						|| iDeviceType ==  AudioDeviceInfo.TYPE_USB_HEADSET ) {
					
					bConnectedToHeadset = true;

				}

                // Stops at the first matching device; built-in speakers and other device types
                // never set the flag.
                if( bConnectedToHeadset ) {	break; }
			}
			
			bEarphones = bConnectedToHeadset;
		}
			

		return bEarphones;
	}

	//パッケージのバージョンコード取得
	static	long	GetPackageVersionCode( Context context ) {
		//Androidはバージョンによりインタフェースが異なるのでビルドバージョンで処理振り分け
		long	lVersionCode = 0;
		// Android P added the long version code; older releases only offer the int field, read
		// through the deprecated path below.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ) {
			lVersionCode = GetPackageVersionCode_OverP(context);
		}
		else {
			lVersionCode = GetPackageVersionCode_UnderP(context);
		}

		return lVersionCode;
	}

	static	long	GetPackageVersionCode_OverP( Context context ) {

		// Both variants return 0 when the package cannot be found, so 0 means unknown.
		long	lVersionCode = 0;

		PackageInfo packageInfo = null;
		PackageManager packageManager = null;
		try {
			packageManager = context.getPackageManager();

			packageInfo = packageManager.getPackageInfo(
								context.getPackageName(),
								0);

			lVersionCode = packageInfo.getLongVersionCode();
		} catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
		}

		return lVersionCode;
	}

	@SuppressWarnings("deprecation")
	static	long	GetPackageVersionCode_UnderP( Context context ) {

		long	lVersionCode = 0;

		PackageInfo packageInfo = null;
		PackageManager packageManager = null;
		try {
			packageManager = context.getPackageManager();

			packageInfo = packageManager.getPackageInfo(
					context.getPackageName(),
					0);

			lVersionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
		}

		return lVersionCode;
	}


    static	int		GetDefaultOnColorCode( Context context ) {
		// Black for light mode and light gray when IsDarkThemaOn reports night mode;
		// GetDefaultOnColorString returns the matching color name, so the two must change
		// together.
		int	iColorCode = Color.BLACK;

		if( IsDarkThemaOn(context) ) {  iColorCode = Color.LTGRAY; }

		return	iColorCode;
	}

	static	String	GetDefaultOnColorString( Context context) {
		String strOnColor = context.getString(R.string.txt_Color_Name_Black);

		if( IsDarkThemaOn(context) ) {
			strOnColor =  context.getString(R.string.txt_Color_Name_LightGray);
		}

		return	strOnColor;
	}

    static	boolean		IsDarkThemaOn(Context context) {
		boolean bDarkThemeIsOn = false;

		// Check if the System is set to use dark theme
		int nMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
		// True only when the night bits equal UI_MODE_NIGHT_YES; UI_MODE_NIGHT_UNDEFINED and
		// UI_MODE_NIGHT_NO both give false.
		bDarkThemeIsOn = ( ( nMode != Configuration.UI_MODE_NIGHT_NO ) && ( nMode == Configuration.UI_MODE_NIGHT_YES ) );
		return bDarkThemeIsOn;
	}

	static	int		GetColorFromColorCodeForLED( int iColorCodeOfFile ) {
		// Codes 1 and 3 to 7 map to named colors; 0, 2 and any other value give white.
		int iColor = Color.WHITE;

		switch( iColorCodeOfFile ) {
			default:	//白
				iColor = Color.WHITE;
				break;
			case 1:	//青
				iColor = Color.BLUE;
				break;
			case 3:	//赤
				iColor = Color.RED;
				break;
			case 4:	//緑
				iColor = Color.GREEN;
				break;
			case 5:	//黄
				iColor = Color.YELLOW;
				break;
			case 6:	//シアン
				iColor = Color.CYAN;
				break;
			case 7:	//マゼンタ
				iColor = Color.MAGENTA;
				break;
		}

		return iColor;
	}

	static String getRingtoneTitle(Context context, String strUri )
    {
        // Empty string when no ringtone is found for the URI or the lookup throws; the exception
        // is only printed.
        String  strRet = "";

        try {
            Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse(strUri));
            if( ringtone != null ) { strRet = ringtone.getTitle(context); }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return strRet;
    }

    static long getRingtoneDuration(Context context, String strUri )
    {
        // Returns the length in milliseconds reported by MediaPlayer, or 0 when the source cannot
        // be set or prepared.
        long  iDuration = 0;
        MediaPlayer mediaPlayer = null;
        try {
            mediaPlayer = new MediaPlayer();

            mediaPlayer.setDataSource(context, Uri.parse(strUri));

            // prepare() is synchronous, so the calling thread waits while the media is opened.
            mediaPlayer.prepare();

            // getDuration() reports -1 when no duration is available, and that value is returned
            // as it is.
            iDuration = mediaPlayer.getDuration();

            mediaPlayer.release();

        }
        catch (Exception e) {

            // The player is released on both paths, so no player outlives the call.
            if( mediaPlayer != null ) {
                mediaPlayer.release();
            }
        }

        return iDuration;
    }

    static int	AdjustSoundCodeByLocale( int iSoundCode ) {
        //日本以外では日時付きのサウンドコードを時刻のみのコードに置き換える
        if( isDefaultLocaleJapan() ) {
            // Japanese locales keep every code unchanged.
            return iSoundCode;
        }

        // Elsewhere each date-and-time code 1306 to 1310 becomes its time-only partner 1301 to
        // 1305, that is the code minus 5; all other codes pass through.
        int iTemp = iSoundCode;

        if( iTemp == DEF_SOUND_1306_ALARM_DATETIME_NONE ) {
            iTemp = DEF_SOUND_1301_ALARM_TIME_NONE;
        }
        else if( iTemp == DEF_SOUND_1307_ALARM_DATETIME_DAYO ) {
            iTemp = DEF_SOUND_1302_ALARM_TIME_DAYO;
        }
        else if( iTemp == DEF_SOUND_1308_ALARM_DATETIME_DEESU ) {
            iTemp = DEF_SOUND_1303_ALARM_TIME_DEESU;
        }
        else if( iTemp == DEF_SOUND_1309_ALARM_DATETIME_DESU01 ) {
            iTemp = DEF_SOUND_1304_ALARM_TIME_DESU01;
        }
        else if( iTemp == DEF_SOUND_1310_ALARM_DATETIME_DESU02 ) {
            iTemp = DEF_SOUND_1305_ALARM_TIME_DESU02;
        }

        return iTemp;
    }


/********************************************************************************/
	static	boolean IsScreenOn(Context context) {
		// Reports whether the device is interactive; when the power service cannot be obtained it
		// assumes the screen is on.
		boolean bScreenOn = false;
		
		PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		
		if( powerManager != null ) {
			// isInteractive() replaces isScreenOn() from KitKat Watch onward; older releases use
			// the deprecated call.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
				// 画面のオン状態
				bScreenOn = powerManager.isInteractive();
			} else {
				// 画面のオン状態
				bScreenOn = powerManager.isScreenOn();
			}
		}
		else {
			bScreenOn = true;
		}
		
		return bScreenOn;
	}

	static	void SetImageViewBackground( final View otherView, final Drawable drawable ) {

	    // A null view is ignored.
	    if( otherView == null ) { return; }

		// Posting to the main looper lets callers on any thread request the change; it runs later
		// on the main thread, after this method has returned.
		Handler handler = new Handler(Looper.getMainLooper());

		handler.post(new Runnable() {
		    @SuppressWarnings("deprecation")
            @Override
		    public void run() {

                // setBackground() exists from Jelly Bean; earlier releases need the deprecated
                // setter.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    otherView.setBackgroundDrawable(drawable);
                } else {
                    otherView.setBackground( drawable );
                }

            }
		});

	}

    static void ApendBlankByVoiceInterval( List<Integer> wavList, final int iVoiceInterval) {
	    // Only the values 100, 300, 500, 700 and 900 append a silence clip; 0, 200 or any other
	    // value appends nothing, so no gap is inserted.
	    int	iNum = 0;
        switch( iVoiceInterval ) {
            case	100://100ミリ秒
                iNum = R.raw.silence_100ms;
                wavList.add(iNum);
                break;
            case	300://300ミリ秒
                iNum = R.raw.silence_300ms;
                wavList.add(iNum);
                break;
            case	500://500ミリ秒
                iNum = R.raw.silence_500ms;
                wavList.add(iNum);
                break;
            case	700://700ミリ秒
                iNum = R.raw.silence_700ms;
                wavList.add(iNum);
                break;
            case	900://900ミリ秒
                iNum = R.raw.silence_900ms;
                wavList.add(iNum);
                break;
            default://なし
                iNum = 0;
                break;
        }
    }

    static ArrayList<String> SeparateSpeechText(Context context, String strSpeechText, ArrayList<String> strArrayPhrases) {

	    // Splits text into phrases on ASCII comma and period and on the Japanese full stop and
	    // comma, refilling the caller's list.
	    int		i = 0;

        // A null list is returned as null without reading the text; with a list, strSpeechText
        // must not be null because its length is read.
        if( strArrayPhrases != null ) {
            strArrayPhrases.clear();

            if( strSpeechText.length() > 0 ) {
                // Example: "Good morning. It is seven、 wake up" gives "Good morning", "It is
                // seven" and "wake up". The limit of 0 drops trailing empty pieces and the check
                // below drops the rest, so "a,,b" gives two phrases.
                String[] strPieces = strSpeechText.split("[,\\.。、]", 0);
                // 区切り文字で分割し、前後の空白を除いた空でない文字列のみを追加する
                for( i = 0;i < strPieces.length; i ++){
                    String strPhrase = strPieces[i].trim();
                    if( strPhrase.length() > 0 ) {
                        strArrayPhrases.add(strPhrase);
                    }
                }
            }
        }

        return strArrayPhrases;
    }

    static	int makePendingIntentRequestCode( Context context, String strAction, int iAlarmNo ) {
		// Builds a PendingIntent request code from the action and slot: time-signal alarm 1000+n,
		// timer schedule 2000+n, alarm 4000+n, sound stop by notification 5000+n, alarm stop
		// 9000+n; slot 3 with the alarm action gives 4003.
		int	iRet = 0;
		
		// Actions match ignoring case; the blocks stay apart only while the slot is between 0 and
		// 999, since 1000 + 1000 equals the first code of the next block.
		if( strAction.equalsIgnoreCase( "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_TIMESIGNAL_ALARM") ) {
			iRet = 1000 + iAlarmNo;
		}	
		else if( strAction.equalsIgnoreCase( "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_TIMER_SCHEDULE") ) {
			iRet = 2000 + iAlarmNo;
		}
		else if( strAction.equalsIgnoreCase( "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_ALARM_ALARM") ) {
			iRet = 4000 + iAlarmNo;
		}	
		else if( strAction.equalsIgnoreCase( "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_ALARM_STOP") ) {
			iRet = 9000 + iAlarmNo;
		}
        else if( strAction.equalsIgnoreCase( "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SOUND_STOP_BY_NOTIFY") ) {
            iRet = 5000 + iAlarmNo;
        }

		// An unknown action returns 0 for every slot, so such requests share one code.
		return iRet;
	}

    static	void	CreateNotificationChannel( Context context,
                                               String strChannelId, String strName,
                                               int iImportance, boolean bLightOn, int iLedColorId,
                                               boolean bSilentSound ) {

        // NotificationChannel exists from Android O, so callers must check the SDK level before
        // calling this.
        NotificationManager mgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        if( mgr != null ) {

            // Lights and the LED color are set before the channel is registered; the color code
            // goes through GetColorFromColorCodeForLED, so unknown codes light white.
            NotificationChannel channel = new NotificationChannel(strChannelId, strName, iImportance);
            if( bLightOn ) {
                channel.enableLights(true);
                channel.setLightColor(GetColorFromColorCodeForLED(iLedColorId));
            }
            else {
                channel.enableLights(false);
            }

            // Private visibility hides the notification's content on a secure lock screen.
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            //無音のサウンドを設定する
            if( bSilentSound ) {
                // In silent mode the 100 ms silence clip becomes the channel sound, through an
                // android.resource URI built from the package name and raw id, with null audio
                // attributes.
                channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + Integer.toString(R.raw.silence_100ms)), null);
            }
            // Creating a channel whose id already exists does not replace its sound or light
            // settings, so changes to these arguments apply only under a new id; failures are only
            // printed.
            try {
                mgr.createNotificationChannel(channel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    static boolean checkOverlayPermission(Context context) {

        // Before Android M drawing over other apps needs no runtime grant, so true is returned.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
            return true;
        }

        // From Android M on, the result follows the user's current grant as reported by
        // Settings.canDrawOverlays.
        if( Settings.canDrawOverlays(context) ) {
            return true;
        }
        else {
            return false;
        }
    }


    static	void SetMediaPlayerStreamType(MediaPlayer mp, int iStreamType ) {

        // Android O and later get AudioAttributes; older releases use the deprecated stream type
        // setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VoiceTimeSignalLib.SetMediaPlayerStreamType_OverO(mp, iStreamType);
        }
        else {
            VoiceTimeSignalLib.SetMediaPlayerStreamType_UnderO(mp, iStreamType);
        }
    }

    private static void SetMediaPlayerStreamType_OverO(MediaPlayer mp, int iStreamType) {

        // Only STREAM_MUSIC maps to media usage; every other stream, ring and notification streams
        // included, is played with alarm usage.
        int iUsage = AudioAttributes.USAGE_ALARM;
        if (iStreamType == AudioManager.STREAM_MUSIC) {
            iUsage = AudioAttributes.USAGE_MEDIA;
        }

        AudioAttributes tmpAudioAttributes =
                new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(iUsage)
                        .build();

        // The attributes must be set before the player is prepared in order to take effect.
        mp.setAudioAttributes(tmpAudioAttributes);

    }

    @SuppressWarnings("deprecation")
    private static void SetMediaPlayerStreamType_UnderO(MediaPlayer mp, int iStreamType) {
	    // The stream type must be set before the player is prepared in order to take effect.
	    mp.setAudioStreamType(iStreamType);
    }

}	//public class VoiceTimeSignalLib
