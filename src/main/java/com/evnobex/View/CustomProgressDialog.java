/*
 * Makes the loading dialog. It inflates the progress layout, starts the spin animation on its
 * image and blocks touches outside, so only code or the back key closes it.
 */
package com.evnobex.View;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.evnobex.R;

/**
 * Small modal loading dialog: a spinning image, shown while a request runs.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Returned as a plain Dialog that is not yet shown; the caller shows and dismisses it.
     */
    public static Dialog createDialog(Context context) {
        CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.Dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress_z, null);
        ImageView image = (ImageView) view.findViewById(R.id.progress_image_round);
        // The animation starts here at creation, before the dialog is shown.
        image.startAnimation(AnimationUtils.loadAnimation(context, R.anim.progress_round));
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
