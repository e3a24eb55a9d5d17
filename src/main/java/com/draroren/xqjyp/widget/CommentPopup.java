/*
 * A dialog pinned to the bottom edge and stretched to full width, holding the comment layout. The
 * send button passes the current text to the listener, which is looked up at click time, and
 * always clears the input afterwards. The dialog is not dismissed when text is sent.
 */
package com.draroren.xqjyp.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.draroren.xqjyp.R;

/**
 * Comment input bar shown at the bottom of the screen; "send" hands the typed text to the
 * listener and clears the input.
 */
public class CommentPopup extends Dialog {

    public interface OnSendListener {
        void onSend(String content);
    }

    private OnSendListener onSendListener;

    public CommentPopup(Context context) {
        super(context);
        setContentView(R.layout.layout_comment_bar);
        getWindow().setGravity(Gravity.BOTTOM);
        // The window layout is set after setContentView so the bar spans the full width and is
        // only as tall as its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final EditText commentEdit = (EditText) findViewById(R.id.et_comment);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSendListener != null) {
                    onSendListener.onSend(commentEdit.getText().toString());
                }
                // The input is cleared even when no listener is set, and empty text is still
                // passed to a listener that is set.
                commentEdit.setText(null);
            }
        });
    }

    public void setOnSendListener(OnSendListener onSendListener) {
        this.onSendListener = onSendListener;
    }
}
