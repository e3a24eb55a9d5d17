/*
 * Shows one leave request in detail and lets the user cancel it while it is still pending.
 * onCreate binds the views and reads the leave id from the launching intent. It then wires the
 * cancel button before starting the detail request, so both calls use the same id and the same
 * ChildServiceApi instance. When the detail arrives, showLeaveDetail fills the type badge, title,
 * status label and highlighted detail lines, and uses apply_status to decide which buttons stay
 * visible.
 */
package com.draroren.xqjyp.func.home.leave;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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

import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseActivity;
import com.draroren.xqjyp.api.ChildServiceApi;
import com.draroren.xqjyp.entity.JsonGenericsSerializator;
import com.draroren.xqjyp.entity.LeaveDetailBean;
import com.draroren.xqjyp.entity.ResultBean;
import com.draroren.app.util.DateUtils;
import com.zhy.http.okhttp.callback.GenericsCallback;

import okhttp3.Call;

public class LeaveDetialActivity extends BaseActivity {

    /**
     * Taken from the intent extra in onCreate and passed unchanged to both getLeaveDetail and
     * revokeLeave; it stays null if the extra is absent.
     */
    private String leaveId;
    private ChildServiceApi leaveApi;

    @BindView(R.id.tv_leave_type)
    TextView mTvLeaveType;
    @BindView(R.id.tv_leave_title)
    TextView mTvLeaveTitle;
    @BindView(R.id.tv_leave_done_status)
    TextView mTvLeaveDoneStatus;
    @BindView(R.id.btn_leave_done)
    Button mBtnLeaveDone;
    @BindView(R.id.btn_leave_cancle)
    Button mBtnLeaveCancle;
    @BindView(R.id.tv_leave_detail_type)
    TextView mTvLeaveDetailType;
    @BindView(R.id.tv_leave_detail_start_time)
    TextView mTvLeaveDetailStartTime;
    @BindView(R.id.tv_leave_detail_end_time)
    TextView mTvLeaveDetailEndTime;
    @BindView(R.id.tv_leave_detail_content)
    TextView mTvLeaveDetailContent;
    @BindView(R.id.tv_leave_status)
    TextView mTvLeaveStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_detial);
        ButterKnife.bind(this);

        leaveId = this.getIntent().getStringExtra("");
        leaveApi = new ChildServiceApi();
        initViews();
        bindCancelListener();
        // Runs last, so the button state set in initViews is already in place when showLeaveDetail
        // adjusts visibility from the loaded status.
        loadLeaveDetail();
    }

    private void initViews() {
        setToolbarTitle("");
        showBackButton("");
        // Hidden from the start; showLeaveDetail can only hide it further with GONE, for statuses
        // other than "2", so with status "2" it stays INVISIBLE rather than becoming visible.
        mBtnLeaveDone.setVisibility(View.INVISIBLE);
    }

    private void bindCancelListener() {
        mBtnLeaveCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click sends its own revoke request for the same leaveId.
                leaveApi.revokeLeave(leaveId, new GenericsCallback<ResultBean>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToastRes(R.string.tip_error_please_try_later);
                        Logger.e(e, "");
                    }

                    @Override
                    public void onResponse(ResultBean response, int id) {
                        onCancelResult(response, id);
                    }

                    public void onCancelResult(ResultBean response, int id) {
                        // Only the exact status "success" closes the screen; any other status
                        // shows the server's info message and keeps the detail open for another
                        // try.
                        if (response.getStatus().equals("success")) {
                            showToast((response.getInfo()));
                            finish();
                        } else {
                            showToast((response.getInfo()));
                        }
                    }
                });
            }
        });
    }

    private void loadLeaveDetail() {
        leaveApi.getLeaveDetail(leaveId, new GenericsCallback<LeaveDetailBean>(new JsonGenericsSerializator()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                showToastRes(R.string.tip_error_please_try_later);
                Logger.e(e, "");
            }

            @Override
            public void onResponse(LeaveDetailBean response, int id) {
                onDetailResult(response, id);
            }

            public void onDetailResult(LeaveDetailBean response, int id) {
                Logger.d(new Gson().toJson(response));
                // A null bean ends the screen with a retry-later toast instead of being rendered,
                // since showLeaveDetail reads fields from the bean throughout.
                if (response != null) {
                    showLeaveDetail(response);
                } else {
                    finish();
                    showToastRes(R.string.tip_error_please_try_later);
                }
            }
        });
    }

    private void showLeaveDetail(LeaveDetailBean response) {

        mTvLeaveType.setText(response.getTypename());
        // The badge background must be a GradientDrawable or the cast fails; its fill changes only
        // when type_bgcolor is non-empty, and Color.parseColor throws IllegalArgumentException for
        // a string it cannot parse.
        GradientDrawable gradientDrawable = (GradientDrawable) mTvLeaveType.getBackground();
        if (!TextUtils.isEmpty(response.getType_bgcolor())) {
            gradientDrawable.setColor(Color.parseColor(response.getType_bgcolor()));
        }
        mTvLeaveTitle.setText(response.getChildname() + "" + response.getTypename() + "");
        mTvLeaveDoneStatus.setText(("" + response.getChildname() + response.getRelation()));

        //审批状态（1=待审批中，2=审批通过，3=审批不通过，4=已取消）
        switch (response.getApply_status()) {
            // An apply_status outside "1" to "4" matches no case and leaves the status label with
            // its layout text and colour.
            case "1":
                mTvLeaveStatus.setText(R.string.leave_text_status_waitcheck);
                mTvLeaveStatus.setTextColor(getResources().getColor(R.color.leave_text_status_waitcheck));
                break;
            case "2":
                mTvLeaveStatus.setText(R.string.leave_text_status_pass);
                mTvLeaveStatus.setTextColor(getResources().getColor(R.color.leave_text_status_pass));
                break;
            case "3":
                mTvLeaveStatus.setText(R.string.leave_text_status_nopass);
                mTvLeaveStatus.setTextColor(getResources().getColor(R.color.leave_text_status_nopass));
                break;
            case "4":
                mTvLeaveStatus.setText(R.string.leave_text_status_gone);
                mTvLeaveStatus.setTextColor(getResources().getColor(R.color.leave_text_status_gone));
                break;
        }
        setHighlightedText("" + response.getTypename(), mTvLeaveDetailType);
        // The start time is scaled by 1000 from seconds to milliseconds before formatting, so a
        // value of "90" becomes 90000 ms; Long.valueOf throws NumberFormatException for a
        // non-numeric or null value.
        setHighlightedText("" + DateUtils.formatMillis(Long.valueOf(response.getStarttime()) * 1000, "yyyy-MM-dd HH:mm"), mTvLeaveDetailStartTime);
        setHighlightedText("" + DateUtils.formatMillis(Long.valueOf(response.getEndtime()) * 1000, "yyyy-MM-dd HH:mm"), mTvLeaveDetailEndTime);
        setHighlightedText("" + response.getContent(), mTvLeaveDetailContent);

        // Only status "2" keeps the done button in the INVISIBLE state set in initViews; every
        // other status removes it from the layout.
        if (!response.getApply_status().equals("2")) {
            mBtnLeaveDone.setVisibility(View.GONE);
        }

        // Cancelling is offered only for status "1"; every other status, including unknown ones,
        // hides the cancel button.
        if (response.getApply_status().equals("1")) {
            mBtnLeaveCancle.setVisibility(View.VISIBLE);
        } else {
            mBtnLeaveCancle.setVisibility(View.GONE);
        }

    }

    // Colors the first five characters (the label) of the text, in the label colour of the health detail
    private void setHighlightedText(String response, TextView textView) {
        SpannableString spannableString = new SpannableString(response);
        // Math.min caps the span end at the text length, so a shorter text such as "abc" is
        // coloured over 0..3 instead of making setSpan throw for an end past the text.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#F77049")), 0, Math.min(5, response.length()), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets RESULT_OK for the caller that started this screen with startActivityForResult, such
        // as the item click in LeaveViewProvider, which uses request code 2.
        setResult(RESULT_OK);
        finish();
    }
}
