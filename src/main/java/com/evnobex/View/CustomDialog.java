/*
 * Builds a themed confirmation dialog. Callers chain setters on Builder, then create or
 * createImage inflates one of two layouts, fills in the message and both button labels, and wires
 * each button to its stored listener. The Builder keeps its values, so one Builder can make
 * several dialogs with the same content.
 */
package com.evnobex.View;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evnobex.R;

/**
 * Confirmation dialog with a message and two buttons, made through its Builder.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        private Context context;
        /**
         * Defaults to true, so the back key cancels the dialog unless setBoolean(false) is called.
         */
        private boolean cancelable = true;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Whether the back key cancels the dialog.
         */
        public Builder setBoolean(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Message and two buttons.
         */
        public CustomDialog create() {
            // Both create methods go through build and differ only in layout, so each layout must
            // contain the message view and both button ids.
            return build(R.layout.dialog_custom_z);
        }

        /**
         * The same with an image above the message.
         */
        public CustomDialog createImage() {
            return build(R.layout.dialog_custom_image_z);
        }

        /**
         * The buttons only call their listener; the listener dismisses the dialog.
         */
        private CustomDialog build(int layoutId) {
            // Final so the click handlers below can hand this same dialog to the listeners.
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            // Inflated without a parent, then installed as the dialog's whole content by
            // setContentView.
            View view = LayoutInflater.from(context).inflate(layoutId, null);
            ((TextView) view.findViewById(R.id.dialog_custom_message)).setText(message);
            TextView positiveView = (TextView) view.findViewById(R.id.dialog_custom_positive);
            TextView negativeView = (TextView) view.findViewById(R.id.dialog_custom_negative);
            positiveView.setText(positiveText);
            negativeView.setText(negativeText);
            positiveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both listeners must be set before a button is clicked, because the handlers
                    // call them without a null check.
                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
            negativeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
            // Applied to each new dialog from the builder's current flag.
            dialog.setCancelable(cancelable);
            dialog.setContentView(view);
            return dialog;
        }
    }
}
