/*
 * A themed dialog whose content is built in code: a centred vertical column with a spinner above a
 * white text line. The text line starts hidden, so a new dialog shows only the spinner until
 * setLoadingText gets non-empty text.
 */
package com.draroren.xqjyp.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draroren.xqjyp.R;

/**
 * 加载中对话框：转圈加一行提示文字，文字为空时只转圈
 */
public class LoadingDialog extends Dialog {

    private final TextView loadingText;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.addView(new ProgressBar(context));
        loadingText = new TextView(context);
        loadingText.setTextColor(ContextCompat.getColor(context, R.color.white));
        loadingText.setVisibility(View.GONE);
        content.addView(loadingText);
        setContentView(content);
    }

    public void setLoadingText(String text) {
        loadingText.setText(text);
        // Null and an empty string both hide the line, so the spinner stays centred on its own
        // rather than sitting above a blank row.
        loadingText.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }
}
