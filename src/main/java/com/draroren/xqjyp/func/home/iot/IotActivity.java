/*
 * Asks ChildServiceApi for the environment record of the stored device id and fills a plain
 * ListView with one "name：value" line per reading. readings is the list the ArrayAdapter was built
 * on, so showRecord rewrites it in place and then notifies the adapter. The screen title comes
 * from the launching intent's "title" extra.
 */
package com.draroren.xqjyp.func.home.iot;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseActivity;
import com.draroren.xqjyp.api.ChildServiceApi;
import com.draroren.xqjyp.config.AppPreferences;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物联网: the latest environment readings of the device saved at login ("device_id").
 */
public class IotActivity extends BaseActivity {
    /**
     * Backing list of the ArrayAdapter below; it is changed in place, not reassigned, so the
     * ListView sees new lines.
     */
    private List<String> readings = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iot);
        showBackButton("");
        setToolbarTitle(getIntent().getStringExtra("title"));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, readings);
        ((ListView) findViewById(R.id.lv_iot_record)).setAdapter(adapter);
        loadRecord();
    }

    private void loadRecord() {
        // A missing device_id sends an empty string.
        new ChildServiceApi().getEnvironmentRecord(AppPreferences.PreferenceStore.getString("device_id", ""),
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToastRes(R.string.net_error);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        showRecord(response);
                    }
                });
    }

    /**
     * Each entry of "data" is one reading, shown as "name：value".
     */
    private void showRecord(String response) {
        try {
            JSONArray data = new JSONObject(response).optJSONArray("data");
            // An absent or empty data array only shows a toast; the lines already listed stay.
            if (data == null || data.length() == 0) {
                showToastRes(R.string.have_no_content);
                return;
            }
            // Cleared only once there is data to show, so a failed load leaves the earlier lines.
            readings.clear();
            for (int i = 0; i < data.length(); i++) {
                JSONObject reading = data.getJSONObject(i);
                // optString gives an empty string for a missing key, so {"name":"a"} shows as
                // "a：".
                readings.add(reading.optString("name") + "：" + reading.optString("value"));
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            showToastRes(R.string.tip_load_data_error);
        }
    }
}
