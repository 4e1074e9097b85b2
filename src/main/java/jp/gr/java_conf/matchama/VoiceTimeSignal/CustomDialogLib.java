/*
 * Opens the custom dialog fragment that matches a clicked preference, with one static method per
 * dialog kind, all following the same steps. Each method compares the key with every tag in
 * strDlgTagString, ignoring case. On a match, it checks that no fragment is registered under that
 * tag and that the preference is of the expected class. It then builds the fragment from the
 * preference key, makes the preference fragment its target so the dialog can find the preference,
 * and shows it under the tag. The result is true only when a dialog was shown; a caught exception
 * is printed and leaves it false.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

public class CustomDialogLib {

    /**
     * Image list variant: only an ImageListDialogPreference gets a dialog. A null key returns
     * false without looking at the tags, and the tag array must be non-null because its length is
     * read outside the try block.
     */
    public static boolean DisplayImageListDialogFragment(PreferenceFragmentCompat preferenceFragment, Preference preference,
                                                         String strKey, String[] strDlgTagString) {
        boolean bDisplay = false;

        if (strKey != null) {
            for (int intDlgTagCnt = 0; intDlgTagCnt < strDlgTagString.length; intDlgTagCnt++) {
                // For example, key "pref_img" with tags {"other", "PREF_IMG"} matches at index 1,
                // and the dialog is shown under the tag "PREF_IMG", not under the key.
                if (strKey.equalsIgnoreCase(strDlgTagString[intDlgTagCnt])) {
                    try {
                        // カスタムダイアログのFragmentを表示
                        FragmentManager supportfragmentManager = preferenceFragment.getActivity().getSupportFragmentManager();
                        Fragment fragment = supportfragmentManager.findFragmentByTag(strDlgTagString[intDlgTagCnt]);
                        // A fragment already registered under the tag means that dialog is open,
                        // so a repeated tap does not stack another copy.
                        if (fragment == null) {
                            DialogFragment dialogFragment = null;

                            // If the key matches but the preference is of another type, dialogFragment
                            // stays null and nothing is shown.
                            if (preference instanceof ImageListDialogPreference) {
                                dialogFragment = ImageListDialogFragment.newInstance(preference.getKey());
                            }

                            // The target fragment is where the dialog's getPreference() looks up
                            // the key, so it has to be set before show.
                            if (dialogFragment != null) {
                                //ダイアログFragmentを表示する
                                dialogFragment.setTargetFragment(preferenceFragment, 0);
                                dialogFragment.show(preferenceFragment.getActivity().getSupportFragmentManager(), strDlgTagString[intDlgTagCnt]);

                                bDisplay = true;
                            }
                        }
                    } catch (Exception xc) {
                        xc.printStackTrace();
                    }
                }
            }
        }

        // False when the key is null, matches no tag, the dialog is already open, or the
        // preference has a different type.
        return bDisplay;
    }

    /**
     * Seek bar variant, with identical steps, accepting only a SeekBarDialogPreference.
     */
    public static boolean DisplaySeekBarDialogFragment(PreferenceFragmentCompat preferenceFragment, Preference preference,
                                                       String strKey, String[] strDlgTagString) {
        boolean bDisplay = false;

        if (strKey != null) {
            for (int intDlgTagCnt = 0; intDlgTagCnt < strDlgTagString.length; intDlgTagCnt++) {
                if (strKey.equalsIgnoreCase(strDlgTagString[intDlgTagCnt])) {
                    try {
                        // カスタムダイアログのFragmentを表示
                        FragmentManager supportfragmentManager = preferenceFragment.getActivity().getSupportFragmentManager();
                        Fragment fragment = supportfragmentManager.findFragmentByTag(strDlgTagString[intDlgTagCnt]);
                        if (fragment == null) {
                            DialogFragment dialogFragment = null;

                            // Any other preference type leaves dialogFragment null, so nothing is
                            // shown and false is returned even though the key matched.
                            if (preference instanceof SeekBarDialogPreference) {
                                dialogFragment = SeekBarDialogFragment.newInstance(preference.getKey());
                            }

                            if (dialogFragment != null) {
                                //ダイアログFragmentを表示する
                                dialogFragment.setTargetFragment(preferenceFragment, 0);
                                // Showing under the tag is what lets the findFragmentByTag check
                                // find this dialog on the next call.
                                dialogFragment.show(preferenceFragment.getActivity().getSupportFragmentManager(), strDlgTagString[intDlgTagCnt]);

                                bDisplay = true;
                            }
                        }
                    } catch (Exception xc) {
                        xc.printStackTrace();
                    }
                }
            }
        }

        return bDisplay;
    }

    /**
     * Stepped seek bar variant, accepting only a StepSeekBarDialogPreference; the key must still
     * appear among the tags.
     */
    public static boolean DisplayStepSeekBarDialogFragment(PreferenceFragmentCompat preferenceFragment, Preference preference,
                                                       String strKey, String[] strDlgTagString) {
        boolean bDisplay = false;

        if (strKey != null) {
            for (int intDlgTagCnt = 0; intDlgTagCnt < strDlgTagString.length; intDlgTagCnt++) {
                if (strKey.equalsIgnoreCase(strDlgTagString[intDlgTagCnt])) {
                    try {
                        // カスタムダイアログのFragmentを表示
                        FragmentManager supportfragmentManager = preferenceFragment.getActivity().getSupportFragmentManager();
                        Fragment fragment = supportfragmentManager.findFragmentByTag(strDlgTagString[intDlgTagCnt]);
                        if (fragment == null) {
                            DialogFragment dialogFragment = null;

                            if (preference instanceof StepSeekBarDialogPreference) {
                                dialogFragment = StepSeekBarDialogFragment.newInstance(preference.getKey());
                            }

                            if (dialogFragment != null) {
                                //ダイアログFragmentを表示する
                                dialogFragment.setTargetFragment(preferenceFragment, 0);
                                dialogFragment.show(preferenceFragment.getActivity().getSupportFragmentManager(), strDlgTagString[intDlgTagCnt]);

                                bDisplay = true;
                            }
                        }
                    } catch (Exception xc) {
                        // Failures such as a fragment that has no activity are only printed, and
                        // bDisplay stays false, so the caller sees that nothing opened.
                        xc.printStackTrace();
                    }
                }
            }
        }

        return bDisplay;
    }

    /**
     * Ringtone variant, accepting only a RingtoneDialogPreference.
     */
    public static boolean DisplayRingtoneDialogFragment(PreferenceFragmentCompat preferenceFragment, Preference preference,
                                                        String strKey, String[] strDlgTagString) {
        boolean bDisplay = false;

        if (strKey != null) {
            for (int intDlgTagCnt = 0; intDlgTagCnt < strDlgTagString.length; intDlgTagCnt++) {
                if (strKey.equalsIgnoreCase(strDlgTagString[intDlgTagCnt])) {
                    try {
                        // カスタムダイアログのFragmentを表示
                        FragmentManager supportfragmentManager = preferenceFragment.getActivity().getSupportFragmentManager();
                        Fragment fragment = supportfragmentManager.findFragmentByTag(strDlgTagString[intDlgTagCnt]);
                        if (fragment == null) {
                            DialogFragment dialogFragment = null;

                            if (preference instanceof RingtoneDialogPreference) {
                                dialogFragment = RingtoneDialogFragment.newInstance(preference.getKey());
                            }
                            if (dialogFragment != null) {
                                //ダイアログFragmentを表示する
                                dialogFragment.setTargetFragment(preferenceFragment, 0);
                                dialogFragment.show(preferenceFragment.getActivity().getSupportFragmentManager(), strDlgTagString[intDlgTagCnt]);

                                bDisplay = true;
                            }
                        }
                    } catch (Exception xc) {
                        xc.printStackTrace();
                    }
                }
            }
        }

        return bDisplay;
    }

    /**
     * Colour list variant: builds a ColorSelectListDialogFragment for a
     * ColorSelectListDialogPreference, and that fragment reads the entries and the current
     * selection from the preference.
     */
    public static boolean DisplayColorSelectDialogFragment(PreferenceFragmentCompat preferenceFragment, Preference preference,
                                                           String strKey, String[] strDlgTagString) {
        boolean bDisplay = false;

        if (strKey != null) {
            for (int intDlgTagCnt = 0; intDlgTagCnt < strDlgTagString.length; intDlgTagCnt++) {
                if (strKey.equalsIgnoreCase(strDlgTagString[intDlgTagCnt])) {
                    try {
                        // カスタムダイアログのFragmentを表示
                        FragmentManager supportfragmentManager = preferenceFragment.getActivity().getSupportFragmentManager();
                        Fragment fragment = supportfragmentManager.findFragmentByTag(strDlgTagString[intDlgTagCnt]);
                        if (fragment == null) {
                            DialogFragment dialogFragment = null;

                            if (preference instanceof ColorSelectListDialogPreference) {
                                dialogFragment = ColorSelectListDialogFragment.newInstance(preference.getKey());
                            }
                            if (dialogFragment != null) {
                                //ダイアログFragmentを表示する
                                dialogFragment.setTargetFragment(preferenceFragment, 0);
                                dialogFragment.show(preferenceFragment.getActivity().getSupportFragmentManager(), strDlgTagString[intDlgTagCnt]);

                                // bDisplay is never reset, so a later non-matching tag cannot turn
                                // the result back to false.
                                bDisplay = true;
                            }
                        }
                    } catch (Exception xc) {
                        xc.printStackTrace();
                    }
                }
            }
        }

        return bDisplay;
    }
}
