/*
 * Shows a question's title and lets the parent type an answer, which the toolbar submit button
 * sends through ParentApi.addAnswer together with the stored parent id, password and nursery id.
 * The question id and title come from the launching intent's extras. The server's info text is
 * always shown, and the screen closes only when the status is "success".
 */
package com.draroren.xqjyp.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.entity.JsonGenericsSerializator;
import com.draroren.xqjyp.entity.ResultBean;
import com.zhy.http.okhttp.callback.GenericsCallback;

import okhttp3.Call;

/**
 * Answers one question of the online consulting box (QuestionNew/answer_add). Extras:
 * question_id, question_title.
 */
public class AnswerQuesActivity extends BaseActivity {
    private EditText contentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_ques);
        showBackButton("");
        setToolbarTitleRes(R.string.answer_ques);
        ((TextView) findViewById(R.id.tv_ques_title)).setText(getIntent().getStringExtra("question_title"));
        contentEdit = (EditText) findViewById(R.id.et_answer_content);
        // setRightButtonText returns the button view, so the click listener attaches to it
        // directly.
        setRightButtonText(R.string.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAnswer();
            }
        });
    }

    private void submitAnswer() {
        String content = contentEdit.getText().toString();
        // An empty answer is stopped here with the hint text and is never sent.
        if (TextUtils.isEmpty(content)) {
            showToastRes(R.string.answer_hint);
            return;
        }
        // Stored login values fall back to empty strings when absent; the fourth argument is
        // always an empty string.
        new ParentApi(getCurrentLanguage()).addAnswer(AppPreferences.PreferenceStore.getString("parentsid", ""),
                AppPreferences.PreferenceStore.getString("parentspwd", ""),
                AppPreferences.PreferenceStore.getString("nurseryid", ""), "",
                getIntent().getStringExtra("question_id"), content,
                new GenericsCallback<ResultBean>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A transport failure only shows a toast and keeps the screen open, so the
                        // answer can be sent again.
                        showToastRes(R.string.net_error);
                    }

                    @Override
                    public void onResponse(ResultBean response, int id) {
                        showToast(response.getInfo());
                        if ("success".equals(response.getStatus())) {
                            finish();
                        }
                    }
                });
    }
}
