/*
 * A dialog at the bottom of the screen holding a text field and a send button, with the keyboard
 * opening as it appears. Send trims the text, turns away empty input with a toast, passes the text
 * to the listener, clears the field and dismisses. Every dismissal, whether by send or otherwise,
 * then reaches the listener's dismiss callback. The listener is read when the event happens, so it
 * may be set before or after show.
 */
package com.ixvenor.wzb.commentdialog.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvenor.wzb.R;

/**
 * The input bar that floats above the soft keyboard: send hands the typed text to the listener and
 * closes the bar; the listener also hears when the bar is dismissed.
 */
public class InputTextMsgDialog extends Dialog {

    public interface OnTextSendListener {
        void onTextSend(String msg);

        void dismiss();
    }

    private OnTextSendListener mOnTextSendListener;

    public InputTextMsgDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setmOnTextSendListener(OnTextSendListener onTextSendListener) {
        this.mOnTextSendListener = onTextSendListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_text_msg);
        // Full width and wrapped height, together with bottom gravity, lay the bar along the
        // bottom edge of the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        // This mode, together with the focus request below, makes the keyboard appear when the
        // dialog shows.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        final EditText input = findViewById(R.id.et_input_message);
        input.requestFocus();
        findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so "  hi " is sent as "hi" and input made only of spaces counts as
                // empty.
                String msg = input.getText().toString().trim();
                if (msg.isEmpty()) {
                    Toast.makeText(getContext(), "请输入文字", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mOnTextSendListener != null) mOnTextSendListener.onTextSend(msg);
                // Cleared before dismissing, so a reused dialog opens with an empty field.
                input.setText("");
                dismiss();
            }
        });
        // Runs after every dismiss, including the one after a send, so one send gives onTextSend
        // followed by dismiss.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mOnTextSendListener != null) mOnTextSendListener.dismiss();
            }
        });
    }
}
