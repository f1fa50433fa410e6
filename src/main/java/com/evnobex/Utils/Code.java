/*
 * Draws a four-character picture captcha and keeps its text so a caller can compare typed input
 * against it. The one shared instance from getInstance holds only the last code, and each
 * createBitmap replaces it. So getCode has to be read after the picture it belongs to is made and
 * before the next createBitmap.
 */
package com.evnobex.Utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Picture captcha: a random code of letters and digits drawn into a bitmap.
 */
public class Code {

    private static final char[] CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    private static final int LENGTH = 4;
    private static final int WIDTH = 100;
    private static final int HEIGHT = 40;

    /**
     * Made lazily; getInstance is synchronized, so two first callers on different threads still
     * get the same object.
     */
    private static Code code;

    private Random random = new Random();
    /**
     * Null until the first createBitmap.
     */
    private String codeStr;

    public static synchronized Code getInstance() {
        if (code == null) {
            code = new Code();
        }
        return code;
    }

    /**
     * Makes a new code and returns it drawn on a light background with a few noise lines.
     */
    public Bitmap createBitmap() {
        StringBuilder builder = new StringBuilder();
        // Each character is drawn uniformly from the 62 entries of CHARS, where upper and lower
        // case letters are distinct entries.
        for (int i = 0; i < LENGTH; i++) {
            builder.append(CHARS[random.nextInt(CHARS.length)]);
        }
        codeStr = builder.toString();

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(238, 238, 238));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(28);
        paint.setFakeBoldText(true);
        for (int i = 0; i < LENGTH; i++) {
            // Channels below 120 keep the text dark against the light background.
            paint.setColor(Color.rgb(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
            // Characters sit 22 px apart from x = 10 (10, 32, 54, 76, all inside the 100 px
            // width), with baselines jittered from 28 to 33.
            canvas.drawText(String.valueOf(codeStr.charAt(i)), 10 + i * 22, 28 + random.nextInt(6), paint);
        }
        paint.setStrokeWidth(1);
        for (int i = 0; i < 3; i++) {
            // Noise lines use channels up to 199, so most are lighter than the text, and they join
            // random points inside the bitmap.
            paint.setColor(Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    /**
     * The code drawn by the last createBitmap.
     */
    public String getCode() {
        return codeStr;
    }
}
