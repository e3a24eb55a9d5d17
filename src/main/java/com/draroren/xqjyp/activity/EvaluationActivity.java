/*
 * Lists evaluation categories fetched with ParentApi.getGrowthClassList and opens
 * EvaluationDetailActivity with the tapped item's url, passing this screen's title in the "back"
 * extra. onCreate builds the views and listeners and then calls onRefresh, which shows the spinner
 * and starts a LoadEvaluationTask. The task fetches the raw JSON on a background thread, and
 * showData then rebuilds, on the UI thread, the items list the adapter renders.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.orhanobut.logger.Logger;
import com.draroren.app.util.NetworkUtils2;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.adapter.EvaluationAdapter;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.entity.EvaluationBean;
import com.draroren.xqjyp.widget.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private ParentApi service;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MySwipeRefreshLayout swipeLayout;
    /**
     * Shared with the adapter; showData clears and refills this same list, so the adapter keeps a
     * valid reference.
     */
    private List<EvaluationBean> items = new ArrayList<>();
    private EvaluationAdapter adapter;
    private String title;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_category);
        // Drops the "infile" key from the default shared preferences each time this screen is
        // created; commit writes synchronously.
        PreferenceManager.getDefaultSharedPreferences(this).edit().remove("infile").commit();
        context = this;
        service = new ParentApi(getCurrentLanguage());
        title = getIntent().getStringExtra("title");
        initViews();
        initListeners();
        onRefresh();
    }

    private void initViews() {
        setToolbarTitle(title);
        showBackButton("");
        recyclerView = (RecyclerView) findViewById(R.id.rv_question_cate);
        swipeLayout = (MySwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        swipeLayout.setRefreshing(false);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new EvaluationAdapter(context, items);
        recyclerView.setAdapter(adapter);
    }

    private void initListeners() {
        adapter.setOnItemClickListener(new EvaluationAdapter.KnowledgeItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(context, EvaluationDetailActivity.class);
                intent.putExtra("back", title);
                intent.putExtra("url", items.get(position).getUrl());
                startActivity(intent);
            }
        });
        swipeLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        swipeLayout.setRefreshing(true);
        new LoadEvaluationTask().execute();
    }

    class LoadEvaluationTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // A network type of 0 stops the load. Cancelling in onPreExecute makes AsyncTask call
            // onCancelled instead of onPostExecute, so showData does not run.
            if (NetworkUtils2.getNetworkType(context) == 0) {
                showToastRes(R.string.network_connection_error);
                swipeLayout.setRefreshing(false);
                this.cancel(true);
                return;
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs off the main thread and returns the response body, which showData treats as
            // absent when it is null.
            return service.getGrowthClassList(AppPreferences.preferences.getString("parentsid", ""), AppPreferences.preferences.getString("parentspwd", ""));
        }


        @Override
        protected void onPostExecute(String s) {
            showData(s);
        }

        protected void showData(String s) {
            Logger.json(s);
            swipeLayout.setRefreshing(false);
            // A null response keeps the current items and only shows a message.
            if (s == null) {
                showToast("暂无数据!");
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(s);
                JSONArray data = jsonObject.optJSONArray("data");
                // The old items are cleared only after a "data" array is found, so a reply without
                // one leaves the list as it was.
                if (data == null) {
                    showToast("暂无分类内容");
                    return;
                }
                items.clear();
                for (int i = 0; i < data.length(); i++) {
                    EvaluationBean item = new EvaluationBean();
                    item.setId(data.getJSONObject(i).optString("id"));
                    item.setName(data.getJSONObject(i).optString("class_name"));
                    item.setUrl(data.getJSONObject(i).optString("url"));
                    items.add(item);
                }
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
                adapter.notifyDataSetChanged();
                showToastRes(R.string.network_connection_error);
            }

        }
    }
}
