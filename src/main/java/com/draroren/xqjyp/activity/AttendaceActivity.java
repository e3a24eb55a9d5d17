/*
 * Lists a child's sign-in and sign-off times per day, with a date button to pick a month and a
 * switch button to pick another class. onCreate reads the nursery id from preferences and starts a
 * SignLoadTask. The date dialog and the class dialog each cancel the running task and start a new
 * one. Each task clears the shared signs list when constructed, fetches attendance detail in the
 * background, parses the JSON array into Sign objects, and notifies the adapter that holds that
 * same list. The Back key opens MainTabActivity.
 */
package com.draroren.xqjyp.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.AttendanceAdapter;
import com.draroren.xqjyp.api.KindergartenNetApi;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.entity.ClassBean;
import com.draroren.xqjyp.entity.Sign;
import com.draroren.app.util.AppUtil;
import com.draroren.app.util.NetworkUtils2;
import com.draroren.app.util.ViewUtils;
import com.draroren.xqjyp.widget.dialog.DialogCancelListener;
import com.draroren.xqjyp.widget.dialog.DialogCancelListener2;
import com.draroren.xqjyp.widget.dialog.DialogShowListener;
import com.draroren.xqjyp.widget.dialog.ItemClickListener;
import com.draroren.xqjyp.widget.dialog.ListDialogBuilder;
import com.draroren.xqjyp.widget.DateSelectDialog;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendaceActivity extends BaseActivity {
    /**
     * Display width in pixels, measured in onCreate and kept static so other classes can read it.
     */
    public static int screenWidth;

    private SuperRecyclerView recyclerView;
    private AttendanceAdapter adapter;
    private LinearLayoutManager layoutManager;

    private Context context;
    private TextView titleView;
    private TextView dateButton;
    private Button switchButton;

    private KindergartenNetApi api;
    private SignLoadTask signTask;

    private String title;
    private String token;
    /**
     * Nursery whose records are requested. It starts as the stored nursery id and changes when a
     * class from another nursery is chosen in the switch dialog.
     */
    private String nurseryId;
    /**
     * Shared with AttendanceAdapter by reference. SignLoadTask clears it in its constructor and
     * appends to it in loadStudents, and both steps run on the UI thread.
     */
    private List<Sign> signs = new ArrayList<Sign>();

    /**
     * Filled once by loadClasses: the current class from separate preference keys first, then one
     * entry per "otherclass" element.
     */
    private List<ClassBean> classes = new ArrayList<ClassBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_statistics);
        title = getIntent().getStringExtra("title");

        context = this;
        token = getCurrentLanguage();
        nurseryId = AppPreferences.preferences.getString("nurseryid", "");
        api = new KindergartenNetApi(token);

        screenWidth = getScreenWidth();

        initViews();
        bindListeners();

        // The first load uses mode 0 and an empty date; requestSigns sends the date but not the
        // mode.
        signTask = new SignLoadTask(0, "");
        signTask.execute();
    }

    private void initViews() {
        recyclerView = (SuperRecyclerView) this.findViewById(R.id.sign_list);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new AttendanceAdapter(context, signs);
        recyclerView.setAdapter(adapter);

        switchButton = (Button) this.findViewById(R.id.btn_switch);

        // loadClasses must run before the size check. If "otherclass" is an empty array there is
        // one entry; if it does not parse, there are none. Either way the switch button is hidden.
        loadClasses();
        if (classes.size() <= 1) {
            switchButton.setVisibility(View.GONE);
        }
        ViewUtils.setViewSize(context, switchButton, 0.127F, 0.127F);

        titleView = (TextView) this.findViewById(R.id.tv_title);
        dateButton = setRightButtonBackground(R.drawable.btn_header_attandence);
        ViewUtils.setViewSize(context, dateButton, 0.064F, 0.064F);

        // Falls back to the built-in statistics title when the "title" extra is missing or empty.
        if (title == null || title.equals("")) {
            title = getResources().getString(R.string.title_statistics);
        }
        titleView.setText(title);
    }

    private void bindListeners() {
        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only stops the spinner; it does not reload data.
                recyclerView.setRefreshing(false);
            }
        });

        showBackButton("");

        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                c.getTimeInMillis();
                new DateSelectDialog(AttendaceActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view,
                                    int year, int monthOfYear, int dayOfMonth) {
                                // The picked day is replaced by the 2nd, so only year and month
                                // affect the request, and the Calendar keeps the current time of
                                // day; choosing the 20th of a month sends the 2nd of that month.
                                c.set(year, monthOfYear, 2);
                                long timesign = c.getTimeInMillis();
                                // Milliseconds are divided by 1000 to send seconds as a decimal
                                // string.
                                String date = String.valueOf(timesign / 1000);
                                // A task cancelled this way never calls onPostExecute, so an older
                                // response cannot append rows after the new task's constructor has
                                // cleared signs.
                                if (signTask != null) {
                                    signTask.cancel(true);
                                    signTask = null;
                                }
                                signTask = new SignLoadTask(1, date);
                                signTask.execute();

                            }

                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), 2).show();
            }
        });

        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the class list from preferences on each click, the same way loadClasses
                // does, instead of reusing the classes field.
                final List<ClassBean> list = new ArrayList<ClassBean>();
                String otherclass = AppPreferences.preferences.getString("otherclass",
                        "");
                try {
                    // If "otherclass" does not parse, the exception skips everything, including
                    // the current-class entry, so the list stays empty and no dialog is shown.
                    JSONArray jsonArray = new JSONArray(otherclass);
                    ClassBean classbean = new ClassBean();
                    classbean.setClassId(AppPreferences.preferences.getInt(
                            "classid", 0));
                    classbean.setClassName(AppPreferences.preferences.getString(
                            "className", ""));

                    classbean.setNurseryName(AppPreferences.preferences.getString(
                            "nurseryName", ""));
                    classbean.setNurseryId(AppPreferences.preferences
                            .getString("nurseryid", ""));
                    list.add(classbean);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        ClassBean bean = new ClassBean();
                        // optInt gives 0 for a missing key, so a missing nurseryid becomes "0".
                        bean.setNurseryId(jsonArray.optJSONObject(i).optInt("nurseryid") + "");
                        bean.setClassId(jsonArray.optJSONObject(i).optInt("classid"));
                        bean.setType(jsonArray.optJSONObject(i).optInt("type"));
                        bean.setNurseryName(jsonArray.optJSONObject(i)
                                .optString("nurseryname"));
                        bean.setClassName(jsonArray.optJSONObject(i).optString("classname"));
                        list.add(bean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (list.size() > 0) {
                    String[] items = new String[(list.size())];

                    for (int i = 0; i < list.size(); i++) {
                        if (nurseryId.equals(list.get(i).getNurseryId())) {
                            items[i] = list.get(i).getNurseryName() + " " + list.get(i).getClassName() + "";
                        } else {
                            items[i] = list.get(i).getNurseryName() + " " + list.get(i).getClassName();
                        }
                    }

                    ListDialogBuilder builder = ListDialogBuilder.newDialog(context)
                            .setAdapter(new ArrayAdapter<>(context,
                                    R.layout.simple_list_item, items))

                            .setCancelable(true)

                            .setItemClickListener(new ItemClickListener() {
                                @Override
                                public void onItemClick(ListDialogBuilder dialog, Object item, View itemView, int position) {
                                    dialog.dismiss();
                                    // Picking an entry in the current nursery only closes the
                                    // dialog. The request is keyed on nurseryId alone, so classes
                                    // that share a nursery do not trigger a reload.
                                    if (nurseryId.equals(list.get(position).getNurseryId())) {
                                        dialog.dismiss();
                                    } else {
                                        nurseryId = list.get(position).getNurseryId();
                                        if (signTask != null) {
                                            signTask.cancel(true);
                                            signTask = null;
                                        }
                                        // Reloads with an empty date, the same as the first load.
                                        signTask = new SignLoadTask(1, "");
                                        signTask.execute();
                                    }
                                }
                            })

                            .setShowListener(new DialogShowListener() {
                                @Override
                                public void onShow(ListDialogBuilder dialog) {
                                }
                            })

                            .setCancelListener2(new DialogCancelListener2() {
                                @Override
                                public void onCancel(ListDialogBuilder dialog) {

                                }
                            })

                            .setCancelListener(new DialogCancelListener() {
                                @Override
                                public void onCancel(ListDialogBuilder dialog) {

                                }
                            })
                            .build();
                    builder.show();
                }
            }
        });
    }

    private int getScreenWidth() {
        return this.getWindowManager().getDefaultDisplay().getWidth();
    }

    public class SignLoadTask extends AsyncTask<String, Void, String> {
        Integer mode = 0;
        boolean loading = false;

        private String date;

        /**
         * Clearing signs here, on the UI thread before execute, empties the shared list at once;
         * the adapter is only notified later, in loadStudents.
         */
        public SignLoadTask(int mode, String date) {
            this.mode = mode;
            this.date = date;
            signs.clear();
        }

        @Override
        protected void onPreExecute() {
            // With network type 0, the task shows the connection-error toast and cancels itself,
            // so loadStudents is never called and signs stays cleared.
            if (NetworkUtils2.getNetworkType(context) == 0) {
                showToastRes(R.string.network_connection_error);
                cancel(true);
                return;
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return requestSigns(params);
        }

        @Override
        protected void onPostExecute(String result) {
            loadStudents(result);
        }

        protected String requestSigns(String... params) {
            // The date is the empty string on the first load and after a class switch; the child
            // id defaults to 1 if unset.
            return api.getAttendanceDetail(
                    AppPreferences.preferences.getString("parentsid", ""),
                    AppPreferences.preferences.getString("parentspwd", ""),
                    AppPreferences.preferences.getInt("childrenid", 1),
                    nurseryId, date);
        }

        protected void loadStudents(String result) {
            // A null response shows the no-content toast and refreshes the list, which is empty
            // because the constructor cleared it.
            if (result == null) {
                showToastRes(R.string.have_no_content);
                adapter.notifyDataSetChanged();
                return;
            }

            try {
                JSONObject obj = new JSONObject(result);
                if (obj != null) {
                    // getJSONArray throws when "array" is missing, which lands in the catch.
                    // Records added before a parse error stay in signs and are shown by the notify
                    // below.
                    JSONArray array = obj.getJSONArray("array");

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = (JSONObject) array.opt(i);
                        Sign sign = new Sign();

                        // Each null field becomes a localized placeholder string instead of being
                        // formatted.
                        sign.setDate(object.isNull("date") ? getResources().getString(R.string.invalid_date) : AppUtil.formatTimestampDate(object
                                .getString("date")));
                        sign.setSignOn(object.isNull("attendancestart") ? getResources().getString(R.string.no_sign_in) : AppUtil.formatTime(object.getString("attendancestart")));
                        sign.setSignOff(object.isNull("attendanceend") ? getResources().getString(R.string.no_sign_off) : AppUtil.formatTime(object.getString("attendanceend")));

                        signs.add(sign);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            adapter.notifyDataSetChanged();
        }
    }

    private void returnToHome() {
        startActivity(new Intent(this, MainTabActivity.class));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens MainTabActivity and finishes this screen; the event is still passed on to
        // super.onKeyDown afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnToHome();
        }

        return super.onKeyDown(keyCode, event);
    }

    private void loadClasses() {
        String otherclass = AppPreferences.preferences.getString("otherclass", "");
        try {
            // An empty or malformed "otherclass" value throws here, before the current class is
            // added, so classes stays empty.
            JSONArray jsonArray = new JSONArray(otherclass);
            ClassBean classbean = new ClassBean();
            classbean.setClassId(AppPreferences.preferences.getInt("classid", 0));
            classbean.setClassName(AppPreferences.preferences.getString("className", ""));

            classbean.setNurseryName(AppPreferences.preferences.getString("nurseryName", ""));
            classbean.setNurseryId(AppPreferences.preferences.getString("nurseryid", ""));
            classes.add(classbean);

            for (int i = 0; i < jsonArray.length(); i++) {
                ClassBean bean = new ClassBean();
                bean.setNurseryId(jsonArray.optJSONObject(i).optInt("nurseryid") + "");
                bean.setClassId(jsonArray.optJSONObject(i).optInt("classid"));
                bean.setType(jsonArray.optJSONObject(i).optInt("type"));
                bean.setNurseryName(jsonArray.optJSONObject(i).optString("nurseryname"));
                bean.setClassName(jsonArray.optJSONObject(i).optString("classname"));
                classes.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
