/*
 * Shows one health check record. init reads the health_id extra and closes the screen when it is
 * empty. Otherwise loadDetail fetches the record as raw JSON, parses its data object into the
 * health field and fills the height, weight and description views. The attachment button reads
 * that same field, so it opens the report page only after the request has succeeded and only if
 * the record has a report URL.
 */
package com.draroren.xqjyp.func.home.physical;

import com.orhanobut.logger.Logger;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseActivity;
import com.draroren.xqjyp.activity.BaseWebViewActivity;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.entity.HealthBean;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体检详情
 */

public class PhysicalExaminationDetailActivity extends BaseActivity {


    @BindView(R.id.tv_health_height)
    TextView mTvHealthHeight;
    @BindView(R.id.tv_health_weight)
    TextView mTvHealthWeight;
    @BindView(R.id.tv_health_content)
    TextView mTvHealthContent;
    @BindView(R.id.btn_check_attach)
    Button mBtnCheckAttach;
    private ParentApi api;
    private String healthId;
    /**
     * Set only by a successful detail response. It stays null before the response arrives or when
     * parsing fails, and onViewClicked treats null as no attachment.
     */
    HealthBean.Health health;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_examination_detail);
        ButterKnife.bind(this);
        context = this;
        init();
    }

    private void init() {
        showBackButton("");
        setToolbarTitleRes(R.string.health_detail);
        // The key must match the extra put by PhysicalExaminationViewProvider when a row is
        // clicked.
        healthId = getIntent().getStringExtra("health_id");
        api = new ParentApi(getCurrentLanguage());
        if (!TextUtils.isEmpty(healthId)) {
            loadDetail();
        } else {
            finish();
        }
    }

    private void loadDetail() {
        try {
            api.getHealthDetail(healthId, new StringCallback() {

                @Override
                public void onResponse(String response, int id) {
                    handleResponse(response, id);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    e.printStackTrace();
                }

                public void handleResponse(String response, int id) {
                    Logger.d(response);
                    try {
                        JSONObject object = new JSONObject(response);
                        // The record is the object under the data key of the response; Gson maps
                        // it to HealthBean.Health.
                        String data = object.optString("data");
                        health = new Gson().fromJson(data, HealthBean.Health.class);
                        if (health != null) {
                            SpannableString height = new SpannableString("身高：" + health.getHeight() + " cm");
                            SpannableString weight = new SpannableString("体重：" + health.getWeight() + " kg");
                            SpannableString des = new SpannableString("体检描述：" + health.getContent());
                            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#F77049"));
                            // Each span covers only the label: 3 characters for 身高： and 体重：, and 5
                            // for 体检描述：. The values after the label keep the default color.
                            height.setSpan(span,0,3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            weight.setSpan(span,0,3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            des.setSpan(span,0,5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            mTvHealthHeight.setText(height);
                            mTvHealthWeight.setText(weight);
                            mTvHealthContent.setText(des);
                        }
                    } catch (JSONException e) {
                        // A body that JSONObject cannot parse leaves the views empty and health
                        // unchanged.
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @OnClick(R.id.btn_check_attach)
    public void onViewClicked(View view) {
        // Before the detail arrives, or when the record has no report_url, the user gets a toast
        // instead of a blank page.
        if (health != null && !TextUtils.isEmpty(health.getReport_url())) {
            Intent i = new Intent(context,BaseWebViewActivity.class);
            // url and title are the extras handed to BaseWebViewActivity.
            i.putExtra("url", health.getReport_url());
            i.putExtra("title","附件详情");
            startActivity(i);
        } else {
            showToast("暂无体检附件！");
        }
    }
}
