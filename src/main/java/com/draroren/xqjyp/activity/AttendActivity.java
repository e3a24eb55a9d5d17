/*
 * Shows a child's attendance records for a chosen date in a pull-to-refresh list, with a text
 * label above it. onCreate builds the views and wires the header button to a date picker. Each
 * onResume, pull-to-refresh and picked date starts a new AttendanceTask. The task reads the stored
 * parent credentials, nursery id and child id from preferences and fetches in the background, then
 * on the UI thread parses the JSON into the label and adapter. The selectedDate field, in Unix
 * seconds, is the query input shared by the picker callback and the task.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.AttendAdapter;
import com.draroren.xqjyp.api.KindergartenNetApi;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.constant.CommonConstants;
import com.draroren.xqjyp.entity.AttendBean;
import com.draroren.app.util.DateUtils;
import com.draroren.app.util.GsonUtil;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;

public class AttendActivity extends BaseActivity {
    private Context context;
    private KindergartenNetApi api;
    private String title;

    private SuperRecyclerView recyclerView;
    private AttendAdapter adapter;
    private LinearLayoutManager layoutManager;
    private AttendBean attendance;

    private TimePickerView datePicker;
    /**
     * Query date in Unix seconds. It starts at the current time in initViews, is replaced whenever
     * the picker reports a date, and is read by requestAttendance on the background thread.
     */
    private long selectedDate;

    private TextView headerButton;
    private TextView attendLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attend);

        title = getIntent().getStringExtra("title");

        context = this;
        api = new KindergartenNetApi(getCurrentLanguage());

        initViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The progress view stays until showAttendance calls showRecycler. Loading on every resume
        // means coming back from another screen refreshes the list.
        recyclerView.showProgress();

        new AttendanceTask().execute();
    }

    private void initViews() {
        setToolbarTitle("");

        // When the screen is hosted as a tab (isTab extra true), no back button is shown.
        if (getIntent().getBooleanExtra("isTab", false)) {
            hideBackButton();
        } else {
            showBackButton("");
        }

        headerButton = setRightButtonBackground(R.drawable.btn_header_attandence);
        attendLabel = (TextView) findViewById(R.id.tv_attend_label);

        recyclerView = (SuperRecyclerView) findViewById(R.id.rv_attend);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Logger.d((Object) "");

                new AttendanceTask().execute();
            }
        });

        recyclerView.setRefreshingColorResources(
                android.R.color.holo_orange_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light);

        // Dividing milliseconds by 1000 gives whole seconds, e.g. 1700000000123 ms becomes
        // 1700000000.
        selectedDate = System.currentTimeMillis() / 1000;

        // Create start and end time
        Calendar selectedDate = Calendar.getInstance();
        // This local Calendar shadows the seconds field of the same name, which is why the picker
        // callback writes AttendActivity.this.selectedDate.
        selectedDate.setTime(new Date());

        Calendar startDate = Calendar.getInstance();
        // The picker range starts in January four years back, on today's day of the month; a
        // current year Y gives January of Y-4.
        startDate.set(selectedDate.get(Calendar.YEAR) - 4, 0, selectedDate.get(Calendar.DATE));

        Calendar endDate = Calendar.getInstance();
        // The range ends today, so future dates cannot be picked.
        endDate.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH),
                selectedDate.get(Calendar.DATE));

        datePicker = new com.bigkoo.pickerview.builder.TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                Logger.d((Object) "");

                // Converts the picked Date to whole seconds, matching the unit of the initial
                // value.
                AttendActivity.this.selectedDate = Long.valueOf(DateUtils.toUnixSecondsViaCalendar(date));

                // Each pick starts a fresh task; tasks already running are not cancelled.
                recyclerView.showProgress();
                new AttendanceTask().execute();
            }
        })
                .isCyclic(true)
                .isDialog(false)
                        // Set the time, date to be displayed
                .setDate(selectedDate)
                        // Display range of date
                .setRangDate(startDate, endDate)
                .setType(CommonConstants.TIME_PICKER_TYPE)
                .build();
    }

    private void bindListeners() {
        headerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker.show();
            }
        });
    }

    /**
     * Runs one attendance request: doInBackground calls requestAttendance off the UI thread, and
     * onPostExecute hands the response string to showAttendance on it. The execute() params play
     * no part in the request, which reads preferences and selectedDate instead.
     */
    public class AttendanceTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return requestAttendance(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showAttendance(result);
        }

        protected String requestAttendance(String... params) {
            // Missing preferences fall back to empty strings and child id 0, which is sent as "0".
            // The date is whatever selectedDate holds when the request runs.
            return api.getChildAttendance(
                    AppPreferences.preferences.getString("parentsid", ""),
                    AppPreferences.preferences.getString("parentspwd", ""),
                    AppPreferences.preferences.getString("nurseryid", ""),
                    AppPreferences.preferences.getInt("childrenid", 0) + "", selectedDate);
        }

        protected void showAttendance(String result) {
            Logger.d(result);

            // A null response hides the spinner but leaves the previous label and list in place.
            if (result == null) {
                recyclerView.showRecycler();

                return;
            }

            attendance = GsonUtil.fromJson2(result, AttendBean.class);

            // If parsing yields null, the method returns before showRecycler, so the progress view
            // stays visible.
            if (attendance == null) {
                return;
            }

            String days = null;

            try {
                // If the encoding is rejected, days stays null, and concatenating it with "" puts
                // the text "null" on the label.
                days = new String(attendance.getDays().getBytes(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            attendLabel.setText(days + "");

            // The adapter is created on the first successful load and then reused with each new
            // data list.
            if (adapter == null) {
                adapter = new AttendAdapter(context, attendance.getData());
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setAttends(attendance.getData());
                adapter.notifyDataSetChanged();
            }

            recyclerView.showRecycler();
        }
    }

}
