/*
 * Stand-in helper shared by the plain stand-ins for the Pangle, GDT, Kuaishou and Baidu ad SDKs
 * (no vendor code). It runs callbacks on the main thread, makes the plain ad view (a grey box that
 * says "广告"), puts a close mark on it, and lays a full-screen ad over an activity.
 */
package adstandin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class PlainAd {
    /** How long a splash ad stays before it ends by itself. */
    public static final long SPLASH_MS = 3000;
    public static final String SDK_VERSION = "stand-in";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private PlainAd() {}

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    public static void postDelayed(Runnable r, long ms) {
        MAIN.postDelayed(r, ms);
    }

    public static void cancel(Runnable r) {
        MAIN.removeCallbacks(r);
    }

    /** The plain ad: a grey box with a label; a tap on it runs onClick (if not null). */
    public static FrameLayout view(Context context, String label, Runnable onClick) {
        FrameLayout ad = new FrameLayout(context);
        ad.setBackgroundColor(Color.LTGRAY);
        TextView text = new TextView(context);
        text.setText("广告 · " + label);
        text.setGravity(Gravity.CENTER);
        text.setMinHeight(120);
        ad.addView(text, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        if (onClick != null) ad.setOnClickListener(v -> onClick.run());
        return ad;
    }

    /** Adds a small mark (e.g. "×" or "跳过") to the top-right corner of ad; a tap runs onTap. */
    public static View mark(FrameLayout ad, String text, Runnable onTap) {
        TextView mark = new TextView(ad.getContext());
        mark.setText(text);
        mark.setPadding(24, 12, 24, 12);
        mark.setOnClickListener(v -> onTap.run());
        ad.addView(mark, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return mark;
    }

    /** Lays ad over the whole content area of the activity. */
    public static void overlay(Activity activity, View ad) {
        remove(ad);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(ad, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Takes view out of its parent, if it has one. */
    public static void remove(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
