/*
 * Collects one line of input through a dialog built by chained setters. The stored title, initial
 * text, hint and input type are applied when onCreate inflates the layout. Confirm dismisses and
 * passes the field's current text to the confirm action, and cancel dismisses and calls the cancel
 * action. Either action may be left unset.
 */
package com.ixretro.tosee.ui.customDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.ixretro.tosee.R;

/**
 * A dialog with one text field; confirm hands on the typed text, cancel only closes it.
 */
public class InputDialog extends Dialog {

    public interface OnConfirmAction {
        void onConfirm(String text);
    }

    public interface OnCancelAction {
        void onCancel();
    }

    private String titleText;
    private String contentText;
    private String hint;
    /**
     * Plain text unless setInputType is called; the value goes straight to EditText.setInputType.
     */
    private int inputType = InputType.TYPE_CLASS_TEXT;
    private OnConfirmAction confirmAction;
    private OnCancelAction cancelAction;

    public InputDialog(Context context) {
        super(context);
    }

    public InputDialog setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    /**
     * Like the other text setters, it is read only in onCreate, so it must be set before the first
     * show.
     */
    public InputDialog setContentText(String contentText) {
        this.contentText = contentText;
        return this;
    }

    public InputDialog setHint(String hint) {
        this.hint = hint;
        return this;
    }

    public InputDialog setInputType(int inputType) {
        this.inputType = inputType;
        return this;
    }

    public InputDialog setCancelOutside(boolean cancelOutside) {
        setCanceledOnTouchOutside(cancelOutside);
        return this;
    }

    public InputDialog setOnConfirmAction(OnConfirmAction confirmAction) {
        this.confirmAction = confirmAction;
        return this;
    }

    public InputDialog setOnCancelAction(OnCancelAction cancelAction) {
        this.cancelAction = cancelAction;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input);
        ((TextView) findViewById(R.id.dialog_title)).setText(titleText);
        EditText input = findViewById(R.id.dialog_input);
        input.setInputType(inputType);
        input.setHint(hint);
        // With initial text the cursor goes to its end, so for "abc" the selection is 3. With null
        // the field stays empty and the hint shows.
        if (contentText != null) {
            input.setText(contentText);
            input.setSelection(contentText.length());
        }
        findViewById(R.id.dialog_cancel).setOnClickListener(v -> {
            dismiss();
            if (cancelAction != null) {
                cancelAction.onCancel();
            }
        });
        findViewById(R.id.dialog_confirm).setOnClickListener(v -> {
            dismiss();
            if (confirmAction != null) {
                // The text is read after dismiss; the field still holds it, and an empty field
                // passes an empty string rather than null.
                confirmAction.onConfirm(input.getText().toString());
            }
        });
    }
}
