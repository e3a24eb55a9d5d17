/*
 * Lists the user's leave records for one month, starting with this month. The user can pick
 * another month or open AddLeaveActivity from the toolbar. showMonth is the single entry point: it
 * turns a Unix-second timestamp into a yyyy-MM label, shows 本月 when that equals the month captured
 * at start, and calls loadLeaves to fetch and rebind the list. onCreate creates leaveApi and runs
 * initViews before the first showMonth, because currentMonth and the adapter are set there.
 * Returning from another screen reloads a month through onActivityResult.
 */
package com.draroren.xqjyp.func.home.leave;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.pickerview.view.TimePickerView;
import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseActivity;
import com.draroren.xqjyp.api.ChildServiceApi;
import com.draroren.xqjyp.constant.CommonConstants;
import com.draroren.xqjyp.entity.JsonGenericsSerializator;
import com.draroren.xqjyp.entity.LeaveListBean;
import com.draroren.app.util.DateUtils;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zhy.http.okhttp.callback.GenericsCallback;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import okhttp3.Call;

/**
 * Description : 请假界面，月份选择仅可选择相对今天为过去4年的月份，并默认该界面显示的时本月数据。Toolbar右侧按钮可点击进入请假界面。
 */
public class AskForLeaveActivity extends BaseActivity {

    @BindView(R.id.tv_time_scope)
    TextView mTvTimeScope;
    @BindView(R.id.ll_choose_time)
    LinearLayout mLlChooseTime;
    @BindView(R.id.rv_leave_list)
    SuperRecyclerView mRvLeaveList;

    private TimePickerView monthPicker;
    private LinearLayoutManager layoutManager;
    private MultiTypeAdapter leaveAdapter;
    private Items leaveItems;
    private ChildServiceApi leaveApi;

    /**
     * Set only by the month picker, so it stays null until the user picks a month.
     */
    private String selectedMonth = null;//当前所选择的月份的UnixSecond时间戳
    private String displayMonth = null;//当前展示的时间
    /**
     * Captured once in initViews and compared with displayMonth to choose the 本月 label.
     */
    private String currentMonth = null; //当前时间的年月


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_for_leave);
        ButterKnife.bind(this);
        leaveApi = new ChildServiceApi();
        initViews();
        showMonth(DateUtils.currentUnixSeconds());
    }

    /**
     * The argument is Unix seconds as a decimal string; it is multiplied by 1000 for the
     * millisecond-based formatter, and a non-numeric value throws before any request is made.
     */
    private void loadLeaves(String mouth) {
        Logger.i(mouth + "筛选的时间为：" + DateUtils.formatMillis(Long.valueOf(mouth) * 1000, "yyyy-MM"));
        leaveApi.getLeaveList(mouth, new GenericsCallback<LeaveListBean>(new JsonGenericsSerializator()) {

            @Override
            public void onError(Call call, Exception e, int id) {
                // showRecycler runs on both paths to replace the progress indicator that initViews
                // turned on.
                mRvLeaveList.showRecycler();
                showToastRes(R.string.tip_error_please_try_later);
                Logger.e(e, "");
            }

            @Override
            public void onResponse(LeaveListBean response, int id) {
                Logger.d(new Gson().toJson(response));
                // Cleared before adding, so a null response or null data shows an empty list
                // rather than the previous month's records.
                leaveItems.clear();
                if (response != null && response.getData() != null) {
                    List<LeaveListBean.Leave> leaves = response.getData();
                    leaveItems.addAll(leaves);
                }
                leaveAdapter.setItems(leaveItems);
                leaveAdapter.notifyDataSetChanged();
                mRvLeaveList.showRecycler();
            }
        });
    }


    private void initViews() {
        setToolbarTitle(getIntent().getStringExtra("title"));
        showBackButton("");
        setRightButtonBackground(R.drawable.btn_header_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses request code 1; the reply arrives in onActivityResult.
                startActivityForResult(new Intent(context, AddLeaveActivity.class), 1);
            }
        });

        //时间选择器相关设定
        Calendar selectedCalendar = Calendar.getInstance();
        selectedCalendar.setTime(new Date());
        currentMonth = DateUtils.formatNow("yyyy-MM");

        Calendar startDate = Calendar.getInstance();
        // The earliest pickable month is January of four years back: if the current year is Y, the
        // range runs from January of Y−4 to this month.
        startDate.set(selectedCalendar.get(Calendar.YEAR) - 4, 0, selectedCalendar.get(Calendar.DAY_OF_MONTH));
        Calendar endDate = Calendar.getInstance();
        endDate.set(selectedCalendar.get(Calendar.YEAR), selectedCalendar.get(Calendar.MONTH)
                , selectedCalendar.get(Calendar.DAY_OF_MONTH));
        // Year-and-month picker that opens on today's month. A confirmed choice is turned into
        // Unix seconds and shown through showMonth.
        monthPicker = new com.bigkoo.pickerview.builder.TimePickerBuilder(this, new com.bigkoo.pickerview.listener.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                selectedMonth = DateUtils.toUnixSecondsViaCalendar(date);
                showMonth(selectedMonth);
            }
        }).setType(CommonConstants.TIME_PICKER_YEAR_MONTH).isCyclic(true).isDialog(false).setDate(selectedCalendar).setRangDate(startDate, endDate).build();
        //自定义列表设计
        layoutManager = new LinearLayoutManager(this);
        leaveAdapter = new MultiTypeAdapter();
        leaveItems = new Items();
        // Each LeaveListBean.Leave in leaveItems is drawn by LeaveViewProvider; no other item type
        // is registered.
        leaveAdapter.register(LeaveListBean.Leave.class, new LeaveViewProvider(this));
        setupRecyclerView(mRvLeaveList, null, leaveAdapter);
        mRvLeaveList.showProgress();
    }


    @OnClick({R.id.ll_choose_time, R.id.tv_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_choose_time:
                monthPicker.show();
                break;
            case R.id.tv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 with a month already picked redisplays that month. In every other
        // case, whatever the resultCode, the current month is reloaded.
        if (requestCode == 2 && selectedMonth != null) {
            showMonth(selectedMonth);
        } else {
            showMonth(DateUtils.currentUnixSeconds());
        }
    }

    /**
     * For example, a timestamp taken now formats to the same yyyy-MM string as currentMonth, so
     * the label reads 本月; a month picked from last year shows its own yyyy-MM string.
     */
    private void showMonth(String timeStamp) {
        displayMonth = DateUtils.formatMillis(Long.valueOf(timeStamp) * 1000, "yyyy-MM");
        if (displayMonth.equals(currentMonth)) {
            mTvTimeScope.setText("本月");
        } else {
            mTvTimeScope.setText(displayMonth);
        }
        loadLeaves(timeStamp);
    }
}
