/*
 * Builds a message dialog from values that chained setters gather and onCreate applies when it
 * inflates the layout. onCreate fills the title and message, hides cancel in single-button mode,
 * and wires both buttons to dismiss and then call the callback.
 */
package com.ixretro.tosee.ui.customDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixretro.tosee.R;

/**
 * A message dialog with confirm and cancel, or confirm alone with setSingleButton(true). Both
 * buttons close it before the callback runs.
 */
public class CustomDialog extends Dialog {

    public interface CustomDialogCallback {
        void onConfirm();

        void onCancel();
    }

    private String titleText;
    private String messageText;
    private boolean singleButton;
    private CustomDialogCallback callback;

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Title, message and button mode are read only in onCreate, so set them before the dialog is
     * first shown.
     */
    public CustomDialog setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public CustomDialog setMessageText(String messageText) {
        this.messageText = messageText;
        return this;
    }

    public CustomDialog setSingleButton(boolean singleButton) {
        this.singleButton = singleButton;
        return this;
    }

    /**
     * Unlike the other setters, this one applies to the dialog at once.
     */
    public CustomDialog setCancelOutside(boolean cancelOutside) {
        setCanceledOnTouchOutside(cancelOutside);
        return this;
    }

    public CustomDialog setCallback(CustomDialogCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);
        ((TextView) findViewById(R.id.dialog_title)).setText(titleText);
        ((TextView) findViewById(R.id.dialog_message)).setText(messageText);
        View cancel = findViewById(R.id.dialog_cancel);
        cancel.setVisibility(singleButton ? View.GONE : View.VISIBLE);
        // Closing by the back key or an outside touch calls neither callback method; only these
        // two button listeners do.
        cancel.setOnClickListener(v -> {
            dismiss();
            if (callback != null) {
                callback.onCancel();
            }
        });
        findViewById(R.id.dialog_confirm).setOnClickListener(v -> {
            dismiss();
            if (callback != null) {
                callback.onConfirm();
            }
        });
    }
}
