/*
 * Holds the prefix added to broadcast action names such as EVENT_FINISH_WAITSPINNER.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

public class Events {
    static final String EVENT_HEADER = "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.";
}
