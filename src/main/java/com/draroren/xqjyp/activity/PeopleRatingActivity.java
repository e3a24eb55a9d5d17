/*
 * Lists the top-rated parents for stories and opens a parent's rating record when a row is tapped.
 * On creation, a background task fetches a JSON ranking using the stored parent id and password.
 * It parses each entry into a PeopleRateBean, appends it to the list that was handed to the
 * adapter, and then refreshes the adapter. A tap passes the tapped parent's name, id and avatar to
 * RatingRecordActivity, together with a back label.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.PeopleRateAdapter;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.entity.PeopleRateBean;
import com.draroren.xqjyp.func.home.story.RatingRecordActivity;
import com.draroren.app.util.NetworkUtils2;
import com.draroren.xqjyp.widget.FullyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeopleRatingActivity extends BaseActivity {
    private String pageTitle;
    private boolean isLoading = false;
    /**
     * This same list instance is handed to the adapter in initViews and appended to in
     * parseRatings, so it must never be replaced.
     */
    private List<PeopleRateBean> ratings = new ArrayList<>();

    private ParentApi ratingService;
    private RecyclerView recyclerView;
    private PeopleRateAdapter ratingAdapter;
    private FullyLinearLayoutManager layoutManager;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.professor_detail);
        this.context = this;
        // The API client is built with the current language before the load task can use it.
        this.ratingService = new ParentApi(getCurrentLanguage());
        pageTitle = getIntent().getStringExtra("title");
        this.initViews();
        this.initItemClickListener();
        // Started after initViews, because parseRatings notifies ratingAdapter, which must already
        // exist.
        new LoadRatingsTask().execute();
    }

    private void initViews() {
        this.showBackButton("");
        this.setToolbarTitleRes(R.string.story_rate);
        recyclerView = (RecyclerView) this.findViewById(R.id.rv_question_list);
        recyclerView.setHasFixedSize(true);
        layoutManager = new FullyLinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        ratingAdapter = new PeopleRateAdapter(context,ratings);
        recyclerView.setAdapter(ratingAdapter);
    }

    private void initItemClickListener() {
        ratingAdapter.setOnItemClickListener(new PeopleRateAdapter.PeopleRateItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                Intent intent = new Intent(context, RatingRecordActivity.class);
                intent.putExtra("back", PeopleRatingActivity.this.getResources().getString(R.string.story_rate));
                // postion indexes ratings directly, which matches the rows because the adapter
                // shows this same list.
                intent.putExtra("parentName", ratings.get(postion).getParentsname());
                // The numeric id is concatenated with an empty string so it travels as a String
                // extra.
                intent.putExtra("otherId", ratings.get(postion).getParentsid() + "");
                intent.putExtra("avatar",ratings.get(postion).getParentsavatar());
                startActivity(intent);
            }
        });
    }

    /**
     * Executed with no arguments, so params is empty; fetchRatings ignores it anyway.
     */
    class LoadRatingsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            if (NetworkUtils2.getNetworkType(PeopleRatingActivity.this.context) == 0) {
                showToastRes(R.string.network_connection_error);
                // Cancelling in onPreExecute makes AsyncTask call onCancelled instead of
                // onPostExecute, so no parsing happens after the toast.
                this.cancel(true);
                return;
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return this.fetchRatings(params);
        }

        @Override
        protected void onPostExecute(String result) {
            this.parseRatings(result);
        }

        protected String fetchRatings(String... params) {
            // Falls back to empty strings when no credentials are stored.
            String id = AppPreferences.PreferenceStore.getString("parentsid", "");
            String pwd = AppPreferences.PreferenceStore.getString("parentspwd", "");
            return ratingService.getStoryParentTop(id,pwd);
        }

        protected void parseRatings(String result) {
            // A null response is treated as a connection failure and leaves the list unchanged.
            if (result == null) {
                showToastRes(R.string.network_connection_error);
                return;
            }
            try {
                JSONObject jsonArray = new JSONObject(result);
                // A missing or non-array "data" adds no rows, but the adapter is still notified.
                JSONArray jData = jsonArray.optJSONArray("data");
                if (jData != null) {
                    for(int i=0;i<jData.length();i++) {
                        PeopleRateBean ratingBean = new PeopleRateBean();
                        // The opt* getters fill absent fields with 0 or an empty string instead of
                        // throwing, so an incomplete entry still produces a row.
                        ratingBean.setParentsid(
                                jData.getJSONObject(i).optInt("parentsid")
                        );
                        ratingBean.setParentssex(
                                jData.getJSONObject(i).optInt("parentssex")
                        );
                        ratingBean.setXing_avg(
                                (float) jData.getJSONObject(i).optDouble("xing_avg", 0)
                        );
                        ratingBean.setParentsname(
                                jData.getJSONObject(i).optString("parentsname")
                        );
                        ratingBean.setParentsavatar(
                                jData.getJSONObject(i).optString("parentsavatar")
                        );
                        ratings.add(ratingBean);
                    }
                }
                ratingAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                // On a JSON error, rows added before the failing entry stay in the list, but
                // notifyDataSetChanged is not called for them.
                e.printStackTrace();
                showToastRes(R.string.network_connection_error);
            }
        }
    }
}
