/*
 * Static helpers that return common Gravity flag combinations for anywhere a Gravity int is
 * accepted.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.view.Gravity;

public class ViewAlign {
      /**
       * Private, so the class only serves its static methods and cannot be instantiated from
       * outside.
       */
      private ViewAlign() {
      }
      public static int leftTop() {
          return Gravity.LEFT | Gravity.TOP;
      }
      public static int centerTop() {
          return Gravity.CENTER_HORIZONTAL | Gravity.TOP;
      }
      public static int rightTop() {
          return Gravity.RIGHT | Gravity.TOP;
      }
      public static int leftBottom() {
          return Gravity.LEFT | Gravity.BOTTOM;
      }
      public static int centerBottom() {
          return Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
      }
      public static int rightBottom() {
          return Gravity.RIGHT | Gravity.BOTTOM;
      }
      public static int centerCenter() {
          // Gravity.CENTER already covers both axes, so unlike the others it needs no OR.
          return Gravity.CENTER;
      }
      public static int centerRight(){
          return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
      }
      public static int centerLeft(){
          return Gravity.CENTER_VERTICAL | Gravity.LEFT;
      }
  }
