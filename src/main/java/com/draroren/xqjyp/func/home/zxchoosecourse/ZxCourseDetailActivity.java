/*
 * Shows one course's page in a WebView and lets the user enroll in it or withdraw. The Course
 * comes in as the "course" extra that ZxCourseViewProvider puts on the intent. When the status is
 * "0", the button is made unclickable and gets no listener. Otherwise updateSubscribeButton sets
 * the label and enrollFlag from hasReg(). Each click sends enrollFlag to getCourseDetails, and a
 * "success" reply flips the button, which also flips the flag used by the next click.
 */
package com.draroren.xqjyp.func.home.zxchoosecourse;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseActivity;
import com.draroren.xqjyp.api.CourseApi;
import com.draroren.xqjyp.entity.JsonGenericsSerializator;
import com.draroren.xqjyp.entity.ResultBean;
import com.draroren.xqjyp.entity.ZxCourseBean;
import com.zhy.http.okhttp.callback.GenericsCallback;

import okhttp3.Call;

public class ZxCourseDetailActivity extends BaseActivity {

    @BindView(R.id.wv_action_share)
    WebView mWvActionShare;
    @BindView(R.id.btn_subscribe)
    Button mBtnSubscribe;

    private ZxCourseBean.Course course;
    private CourseApi courseApi;
    /**
     * Holds the value the next click sends: "1" while not registered and "0" while registered, as
     * set by updateSubscribeButton.
     */
    private String enrollFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zx_course_detail);
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        setToolbarTitle("详情");
        showBackButton("");

        // The launching intent must carry a ZxCourseBean.Course under "course". The cast and the
        // calls below use it without a null check.
        course = (ZxCourseBean.Course) getIntent().getExtras().get("course");
        Logger.d(course);


        courseApi = new CourseApi();

        WebSettings settings = mWvActionShare.getSettings();
        // JavaScript is enabled so scripts in the course page at course.getUrl() can run.
        settings.setJavaScriptEnabled(true);
        mWvActionShare.loadUrl(course.getUrl());


        if (course.getStatus().equals("0")) {
            mBtnSubscribe.setText("人数已满");
            // No click listener is attached in this branch, so a course with status "0" never
            // sends an enroll request.
            mBtnSubscribe.setClickable(false);
        } else {
            updateSubscribeButton(course.hasReg());

            mBtnSubscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    courseApi.getCourseDetails(course.getCourseid(), course.getCourseClassId(), enrollFlag, new GenericsCallback<ResultBean>(new JsonGenericsSerializator()) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Logger.e(e, "请求选课出错");
                            showToastRes(R.string.net_error);
                        }

                        @Override
                        public void onResponse(ResultBean response, int id) {
                            onEnrollResult(response, id);
                        }

                        public void onEnrollResult(ResultBean response, int id) {
                            showToast(response.getInfo());

                            // Any status other than "success" only shows the info toast, and both
                            // the label and enrollFlag stay as they were.
                            if (response.getStatus().equals("success")) {
                                // Example: hasReg() is "0", so enrollFlag is "1". The click sends
                                // "1", and on success updateSubscribeButton("1") shows the
                                // withdraw label and sets enrollFlag to "0" for the next click.
                                if (enrollFlag.equals("1")) {
                                    updateSubscribeButton("1");
                                } else {
                                    updateSubscribeButton("0");
                                }
                            }

                        }
                    });
                }
            });
        }
    }

    /**
     * Any status other than "1" falls into the enroll state. A null status throws.
     */
    private void updateSubscribeButton(String status) {
        if (status.equals("1")) {
            mBtnSubscribe.setText("取消报名");
            enrollFlag = "0";
        } else {
            mBtnSubscribe.setText("报名");
            enrollFlag = "1";
        }
    }
}
