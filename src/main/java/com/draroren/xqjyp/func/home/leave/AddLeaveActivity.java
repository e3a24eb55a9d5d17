/*
 * Collects a leave request (a type, a start and end time and a reason) and submits it through
 * ChildServiceApi. onCreate binds the views, then initViews creates the API client and the three
 * pickers, and only then are the leave types fetched, since leaveApi is still null before
 * initViews. Picker callbacks write typeId, startTime and endTime into fields. The submit click
 * checks those fields and sends them as four form parameters. On a "success" status the screen
 * hands RESULT_OK to its caller and closes; any other reply only shows the server's message.
 */
package com.draroren.xqjyp.func.home.leave;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseActivity;
import com.draroren.xqjyp.api.ChildServiceApi;
import com.draroren.xqjyp.entity.JsonGenericsSerializator;
import com.draroren.xqjyp.entity.LeaveTypeListBean;
import com.draroren.xqjyp.entity.ResultBean;
import com.draroren.app.util.DateUtils;
import com.draroren.xqjyp.widget.DateTimePicker;
import com.zhy.http.okhttp.callback.GenericsCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * Description :请假界面
 */
public class AddLeaveActivity extends BaseActivity {

    @BindView(R.id.tv_leave_tpye)
    TextView mTvLeaveTpye;
    @BindView(R.id.ll_btn_leave_choose_type)
    LinearLayout mLlBtnLeaveChooseType;
    @BindView(R.id.tv_leave_start_time)
    TextView mTvLeaveStartTime;
    @BindView(R.id.ll_btn_leave_choose_start_time)
    LinearLayout mLlBtnLeaveChooseStartTime;
    @BindView(R.id.tv_leave_end_time)
    TextView mTvLeaveEndTime;
    @BindView(R.id.ll_btn_leave_choose_end_time)
    LinearLayout mLlBtnLeaveChooseEndTime;
    @BindView(R.id.et_leave_content)
    EditText mEtLeaveContent;
    @BindView(R.id.btn_post_leave)
    Button mBtnPostLeave;

    /**
     * Both time pickers open at the moment initViews runs, and each keeps its own selection.
     */
    private DateTimePicker startTimePicker;
    private DateTimePicker endTimePicker;
    private com.bigkoo.pickerview.view.OptionsPickerView<String> typePicker;
    private ChildServiceApi leaveApi;

    /**
     * leaveTypes and typeNames are parallel lists: index i in the type picker maps to
     * leaveTypes.get(i), whose id becomes typeId.
     */
    private List<LeaveTypeListBean.LeaveType> leaveTypes = new ArrayList<>();
    private List<String> typeNames = new ArrayList<>();

    /**
     * Form state filled by the picker callbacks. Null means not chosen yet and blocks submission.
     * startTime and endTime hold Unix seconds as decimal strings.
     */
    private String typeId = null;
    private String startTime = null;
    private String endTime = null;
    private String content = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_leave);
        ButterKnife.bind(this);
        initViews();
        loadLeaveTypes();
    }

    /**
     * Each successful reply replaces both lists. A null response leaves the previous lists as they
     * were. A network error only shows a toast and logs, so the type picker then has nothing to
     * offer.
     */
    private void loadLeaveTypes() {
        leaveApi.getLeaveTypeList(new GenericsCallback<LeaveTypeListBean>(new JsonGenericsSerializator()) {

            @Override
            public void onError(Call call, Exception e, int id) {
                showToastRes(R.string.tip_error_please_try_later);
                Logger.e(e, "");
            }

            @Override
            public void onResponse(LeaveTypeListBean response, int id) {
                Logger.d(new Gson().toJson(response));
                if (response != null) {
                    leaveTypes.clear();
                    typeNames.clear();
                    leaveTypes.addAll(response.getData());
                    for (LeaveTypeListBean.LeaveType type : leaveTypes) {
                        typeNames.add(type.getName());
                    }
                }
            }
        });
    }

    private void initViews() {
        setToolbarTitle("请假");
        showBackButton("");
        leaveApi = new ChildServiceApi();
        //选择开始时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        startTimePicker = new DateTimePicker(this, calendar);
        startTimePicker.setOnDateTimeSetListener(new DateTimePicker.OnDateTimeSetListener() {
            @Override
            public void onDateTimeSet(DatePicker view, TimePicker view1, int year, int month, int day, int hour, int minute) {
                // A fresh Calendar keeps the current seconds and milliseconds; only year through
                // minute come from the picker, so the stored seconds can be up to 59 past the
                // displayed minute.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DAY_OF_MONTH, day);
                c.set(Calendar.HOUR_OF_DAY, hour);
                c.set(Calendar.MINUTE, minute);
                // Stored in seconds for the request but shown to the user only to the minute.
                startTime = DateUtils.toUnixSecondsViaCalendar(c.getTime());
                mTvLeaveStartTime.setText(DateUtils.formatDate(c.getTime(), "yyyy-MM-dd HH:mm"));
            }
        });

        endTimePicker = new DateTimePicker(this, calendar);
        endTimePicker.setOnDateTimeSetListener(new DateTimePicker.OnDateTimeSetListener() {
            @Override
            public void onDateTimeSet(DatePicker view, TimePicker view1, int year, int month, int day, int hour, int minute) {
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DAY_OF_MONTH, day);
                c.set(Calendar.HOUR_OF_DAY, hour);
                c.set(Calendar.MINUTE, minute);
                endTime = DateUtils.toUnixSecondsViaCalendar(c.getTime());
                mTvLeaveEndTime.setText(DateUtils.formatDate(c.getTime(), "yyyy-MM-dd HH:mm"));
            }
        });

        //选择类型
        typePicker = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Ignores a selection index beyond the loaded types, for example when the type
                // fetch failed and leaveTypes is empty.
                if (options1 >= leaveTypes.size()) {
                    return;
                }
                mTvLeaveTpye.setText(leaveTypes.get(options1).getName());
                typeId = leaveTypes.get(options1).getId();
                Logger.i("选中的类型为：" + leaveTypes.get(options1).getName() + "  id为：" + typeId);
            }
        }).build();
        typePicker.setPicker(typeNames);
    }

    @OnClick({R.id.ll_btn_leave_choose_type, R.id.ll_btn_leave_choose_start_time, R.id.ll_btn_leave_choose_end_time, R.id.btn_post_leave})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_btn_leave_choose_type:
                typePicker.show();
                break;
            case R.id.ll_btn_leave_choose_start_time:
                startTimePicker.show();
                break;
            case R.id.ll_btn_leave_choose_end_time:
                endTimePicker.show();
                break;
            case R.id.btn_post_leave:
                // Trimmed so that a reason made only of spaces counts as empty.
                content = mEtLeaveContent.getText().toString().trim();
                if (typeId == null || startTime == null || endTime == null || TextUtils.isEmpty(content)) {
                    showToast("请完整填写全部请假内容");
                    return;
                }
                // The two timestamps are compared as numbers, not strings. Equal start and end
                // pass, while a start of 7200 with an end of 3600 is rejected.
                if (Long.valueOf(startTime) > Long.valueOf(endTime)) {
                    showToast("时间选择错误，请确认！");
                    return;
                }
                // Keys are the form fields sent by addChildLeave: typeid, start_time, end_time and
                // content.
                HashMap<String, String> params = new HashMap<>();
                params.put("typeid", typeId);
                params.put("start_time", startTime);
                params.put("end_time", endTime);
                params.put("content", content);
                leaveApi.addChildLeave(params, new GenericsCallback<ResultBean>(new JsonGenericsSerializator()) {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToastRes(R.string.tip_error_please_try_later);
                        Logger.e(e, "");
                    }

                    @Override
                    public void onResponse(ResultBean response, int id) {
                        showToast(response.getInfo());
                        // Only an exact "success" status closes the screen, and the caller's
                        // onActivityResult then receives RESULT_OK.
                        if (response.getStatus().equals("success")) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
                break;
        }
    }
}
