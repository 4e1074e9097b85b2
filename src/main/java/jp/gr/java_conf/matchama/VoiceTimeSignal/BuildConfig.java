package jp.gr.java_conf.matchama.VoiceTimeSignal;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "galaxy";
  public static final int VERSION_CODE = 568;
  public static final String VERSION_NAME = "5.6.8 for Galaxy";
}
