/*
 * Collects dialog settings through chained setters that each return this, and builds a platform
 * AlertDialog only when show is called. Setters called after show do not change a dialog that is
 * already showing. The listener hears positive and negative clicks, and AlertDialog closes itself
 * after either button. dismiss closes the dialog from the last show.
 */
package com.zaldavan.sdk.cservice.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A title, a message and one ("single") or two buttons. It cannot be cancelled by tapping
 * outside, so the user answers with a button.
 */
public class CommonDialog {
    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    private final Context context;
    private String title;
    private String message;
    /**
     * The positive button's label when setPositive is never called.
     */
    private String positive = "OK";
    /**
     * Null keeps the theme's button colour; boxing the int lets an unset colour be told apart from
     * any real colour value.
     */
    private Integer positiveColor;
    private boolean single;
    /**
     * May stay null; a button tap then only closes the dialog.
     */
    private OnClickBottomListener listener;
    /**
     * The dialog from the last show, kept for dismiss; null before the first show.
     */
    private AlertDialog dialog;

    public CommonDialog(Context context) {
        this.context = context;
    }

    public CommonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public CommonDialog setSingle(boolean single) {
        this.single = single;
        return this;
    }

    public CommonDialog setPositive(String positive) {
        this.positive = positive;
        return this;
    }

    public CommonDialog setPositiveColor(int color) {
        this.positiveColor = color;
        return this;
    }

    public CommonDialog setOnClickBottomListener(OnClickBottomListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) listener.onPositiveClick();
                    }
                });
        // Single mode leaves out the cancel button, so only the positive button remains.
        if (!single) {
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (listener != null) listener.onNegtiveClick();
                }
            });
        }
        // The dialog's buttons exist only once it is shown, so the positive colour must be applied
        // after this call.
        dialog = builder.show();
        if (positiveColor != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(positiveColor);
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
