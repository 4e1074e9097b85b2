package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * [概要] Android端末のディスプレイ情報を取得するユーティリティ関数を実装
 */
public class AndroidDisplayUtil {

	/**
	 * Static helpers only; never instantiated.
	 */
	private AndroidDisplayUtil() {

	}

	/**
	 * DisplayMetricsを取得
	 * @param context コンテキスト
	 * @return DisplayMetrics
	 */
	public static final DisplayMetrics getDisplayMetrics(Context context) {
		// The context must be an Activity or the cast throws. From a Service, use the Svc_
		// variants.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}
	
	public synchronized static float getScaledDensity(Context context) {
		return getDisplayMetrics(context).scaledDensity;
	}

	/**
	 * dipをピクセル値に変換
	 * @param context コンテキスト
	 * @param dip dip値
	 * @return ピクセル値
	 */
	public static final float dipToPixcelFloat(Context context, float dip) {
		float scale = getDisplayMetrics(context).density;
		return (dip * scale);
	}

	/**
	 * dipをピクセル値に変換
	 * 
	 * @param context
	 *            コンテキスト
	 * @param dip
	 *            dip値
	 * @return ピクセル値
	 */
	public static final int dipToPixel(Context context, int dip) {
		// Rounds to the nearest pixel. Example: 10 dip at density 2.625 gives 26.25, which becomes
		// 26.
		return Math.round(dipToPixcelFloat(context, (float) dip));
	}
	

	public static int pixelToDip(Context context, int pixel) {
		final float scale = getDisplayMetrics(context).density;
		// Truncates instead of rounding. Example: 27 px at density 2.625 gives 10.28, which
		// becomes 10, so a round trip through dipToPixel can drift by one.
		return (int) (pixel / scale);
	}

	/************** Service 用の Display 情報取得用関数群 (WindowManager の拾い方が異なる) **************/
	/**
	 * WindowManager システムサービスから DisplayMetrics を取得
	 * 
	 * @param context
	 *            コンテキスト
	 * @return DisplayMetrics
	 */
	public static final DisplayMetrics Svc_getDisplayMetrics(Context context) {
		DisplayMetrics dm = new DisplayMetrics();

		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Without a window manager the metrics stay unfilled, so density and scaledDensity keep
		// their initial values.
		if (manager != null)
			manager.getDefaultDisplay().getMetrics(dm);

		return dm;
	}
	
	public synchronized static float Svc_getScaledDensity(Context context) {
		return Svc_getDisplayMetrics(context).scaledDensity;
	}
	

	/**
	 * dipをピクセル値に変換
	 * @param context コンテキスト
	 * @param dip dip値
	 * @return ピクセル値
	 */
	public static final float Svc_dipToPixcelFloat(Context context, float dip) {
		float scale = Svc_getDisplayMetrics(context).density;
		return (dip * scale);
	}

	/**
	 * dipをピクセル値に変換
	 * 
	 * @param context
	 *            コンテキスト
	 * @param dip
	 *            dip値
	 * @return ピクセル値
	 */
	public static final int Svc_dipToPixel(Context context, int dip) {
		return Math.round(Svc_dipToPixcelFloat(context, (float) dip));
	}
	

	public static int Svc_pixelToDip(Context context, int pixel) {
		final float scale = Svc_getDisplayMetrics(context).density;
		return (int) (pixel / scale);
	}


}
