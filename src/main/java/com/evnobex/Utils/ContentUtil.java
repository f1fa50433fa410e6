package com.evnobex.Utils;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the screens: toasts, phone number check, time formatting and a fade-in.
 */
public class ContentUtil {

    public static void makeToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * True for an 11-digit mainland mobile number: a 1, then 3 to 9, then nine digits.
     */
    public static boolean isMobileNo(String mobiles) {
        return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
    }

    /**
     * Epoch milliseconds as local "yyyy-MM-dd HH:mm:ss".
     */
    public static String getFormatedDateTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return format.format(new Date(time));
    }

    /**
     * Elapsed milliseconds as a running clock "HH:mm:ss" (used under a day).
     */
    public static String formatLongToTimeStr(Long time) {
        long seconds = time / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Elapsed milliseconds of a day or more as days plus "HH:mm:ss", for example "1天 02:03:04".
     */
    public static String getFormatedDateTimeTw(Long time) {
        long days = time / 86400000L;
        return days + "天 " + formatLongToTimeStr(time % 86400000L);
    }

    /**
     * A one second fade-in.
     */
    public static Animation showAlpha() {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(1000);
        return animation;
    }
}
