/*
 * Shows a pull-to-refresh list of posts for the current nursery, fetched from StoryActivityApi by
 * a background LoadShareTask. Mode 0 loads the first page and replaces the list, and mode 1
 * appends the page that follows lastId. Each response string is stored in shareCache under
 * cacheKey, and that cache is read back when there is no connection. The task and the UI callbacks
 * share shareList, noMoreData and lastId. A switch button lists the classes kept in preferences,
 * and picking another nursery reloads the list. Tapping a row opens a detail screen whose result
 * updates that row's count.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.ActionDetailActivity;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.ActionShareAdapter;
import com.draroren.xqjyp.api.StoryActivityApi;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.database.CacheStore;
import com.draroren.xqjyp.database.DatabaseProvider;
import com.draroren.xqjyp.entity.ActionShareBean;
import com.draroren.xqjyp.entity.ClassBean;
import com.draroren.app.util.NetworkUtils2;
import com.draroren.app.util.ViewUtils;
import com.draroren.xqjyp.widget.dialog.DialogCancelListener;
import com.draroren.xqjyp.widget.dialog.DialogCancelListener2;
import com.draroren.xqjyp.widget.dialog.DialogShowListener;
import com.draroren.xqjyp.widget.dialog.ItemClickListener;
import com.draroren.xqjyp.widget.dialog.ListDialogBuilder;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionShareActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SuperRecyclerView recyclerView;
    private TextView rightText;
    private TextView title;
    private LinearLayoutManager layoutManager;

    private Context context3;
    private StoryActivityApi shareApi;

    /**
     * Backing list for shareAdapter, which gets it at construction. Every change here is followed
     * by notifyDataSetChanged so the rows stay in step.
     */
    private List<ActionShareBean> shareList = new ArrayList<>();
    private ActionShareAdapter shareAdapter;

    /**
     * Mode 0 fetches the first page and replaces the list, and mode 1 appends the next page. Any
     * other mode falls through the switch with a null result.
     */
    class LoadShareTask extends AsyncTask<String, Integer, String> {
        private int mode;
        /**
         * Set in onPreExecute on the main thread, before fetchData reads it on the worker thread.
         */
        boolean networkOk = false;

        public LoadShareTask(int mode) {
            super();
            this.mode = mode;
        }

        @Override
        protected void onPreExecute() {

            // A network type of 0 is treated as no connection.
            if (NetworkUtils2.getNetworkType(context3) == 0) {
                networkOk = false;
            } else {
                networkOk = true;

            }
        }

        @Override
        protected String doInBackground(String... params) {
            // fetchData runs off the main thread, so it only builds the JSON string and does not
            // touch views.
            return fetchData(params);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, where the list, adapter and views may be changed.
            handleResult(result);
        }

        protected String fetchData(String... params) {
            String json = null;
            // Offline, the last cached response for cacheKey is shown, except for a mode-1 page,
            // which ends with a null result. Paging is switched off so onMoreAsked starts no
            // mode-1 tasks.
            if (!networkOk) {
                noMoreData = true;
                json = mode == 1 ? null : shareCache.getDynamicCache(cacheKey);

            } else {
                // The login values come from preferences with empty defaults and are sent with
                // every request.
                switch (mode) {
                    case 0:
                        // A fresh first-page load turns paging back on after an earlier empty page
                        // or offline load.
                        noMoreData = false;
                        json = shareApi.getActivityList(AppPreferences.PreferenceStore.getString("parentsid", ""), AppPreferences.PreferenceStore.getString("parentspwd", ""), nurseryId);
                        break;
                    case 1:
                        // lastId is the id of the last item now in the list, so the server returns
                        // what follows it.
                        json = shareApi.loadMoreActivities(AppPreferences.PreferenceStore.getString("parentsid", ""), AppPreferences.PreferenceStore.getString("parentspwd", ""), nurseryId, lastId);
                        break;
                }
            }
            return json;
        }

        protected void handleResult(String result) {
            Logger.d(result);
            // A null result adds nothing to the list. The adapter is still attached and the
            // load-more spinner is hidden so the list does not stay in a loading state.
            if (null == result) {
                if (recyclerView.getAdapter() == null) {
                    recyclerView.setAdapter(shareAdapter);
                }
                recyclerView.hideMoreProgress();
                return;
            }
            try {
                // Each mode 0 or mode 1 response is written under the same key, so the cache holds
                // the latest page fetched, whichever it was. Offline results read from the cache
                // are written back unchanged.
                if (mode != 2) {
                    if (shareCache.hasDynamicCache(cacheKey)) {
                        shareCache.updateDynamicCache(cacheKey, result);
                    } else {
                        shareCache.insertDynamicCache(cacheKey, result);
                    }
                }


                // The cache write above happens before parsing, so a response that fails to parse
                // is still cached.
                JSONObject json = new JSONObject(result);
                if (json != null) {
                    // With no "data" object nothing changes, and the adapter is not attached here.
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        JSONArray blogs = data.optJSONArray("blogs");

                        // An empty or missing "blogs" array ends paging and leaves the current
                        // items in place, even on a refresh.
                        if (blogs == null || blogs.length() == 0) {
                            noMoreData = true;
                        } else {
                            // Only a first-page load clears the list. Mode 1 keeps the old rows
                            // and appends after them.
                            if (mode == 0) {
                                shareList.clear();
                            }
                            for (int i = 0; i < blogs.length(); i++) {
                                ActionShareBean blog = new ActionShareBean();
                                blog.setId(blogs.getJSONObject(i).optInt("id"));
                                blog.setTitle(blogs.getJSONObject(i).optString("title"));
                                blog.setNurseryid(blogs.getJSONObject(i).optInt("nurseryid"));
                                blog.setIs_baoming(blogs.getJSONObject(i).optInt("is_baoming"));
                                blog.setStartdate(blogs.getJSONObject(i).optLong("startdate"));
                                blog.setEnddate(blogs.getJSONObject(i).optLong("enddate"));
                                // A non-empty picurl is a relative path, so it gets the fixed base
                                // URL in front. An empty one is stored as "".
                                if (!TextUtils.isEmpty(blogs.getJSONObject(i).optString("picurl"))) {
                                    blog.setPicurl("http://cdn.acmeapp.example" + blogs.getJSONObject(i).optString("picurl"));
                                }else{
                                    blog.setPicurl("");
                                }
                                blog.setCnt(blogs.getJSONObject(i).optInt("cnt"));
                                blog.setName(blogs.getJSONObject(i).optString("name"));
                                blog.setUrl(blogs.getJSONObject(i).optString("url"));
                                shareList.add(blog);
                            }
                        }
                        // Example: if the list now ends with ids 10, 9, 8, lastId becomes 8 and
                        // the next mode 1 request asks for items after 8.
                        if (shareList.size() != 0) {
                            lastId = shareList.get(shareList.size() - 1).getId();
                        }
                        shareAdapter.notifyDataSetChanged();
                        if (recyclerView.getAdapter() == null) {
                            recyclerView.setAdapter(shareAdapter);
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse error is only printed, and the list keeps whatever was added before the
                // failure.
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds only the task started by a class switch. Refresh and load-more tasks are not kept
     * here.
     */
    private LoadShareTask loadTask;
    /**
     * While true, onMoreAsked starts no further page loads. Set on offline loads and empty pages,
     * and cleared by an online mode 0 load.
     */
    private boolean noMoreData = false;
    /**
     * Paging cursor: the id of the last loaded item, sent with mode 1 requests.
     */
    private int lastId;

    private Button switchButton;
    private List<ClassBean> classList = new ArrayList<>();
    private String nurseryId;

    /**
     * Row of the last opened detail screen, so onActivityResult knows which count to update. -1
     * means none has been opened.
     */
    private int clickedPosition = -1;
    private String titleText;
    /**
     * Fixed key under which this screen's responses are stored in shareCache.
     */
    private int cacheKey = 6;
    private CacheStore shareCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_share);

        // Read before initViews, which puts it in the title bar.
        titleText = getIntent().getStringExtra("title");

        context3 = this;
        shareApi = new StoryActivityApi(getCurrentLanguage());
        // Starts from preferences and is later changed only by the class switch dialog.
        nurseryId = AppPreferences.PreferenceStore.getString("nurseryid", "");
        shareCache = DatabaseProvider.getStore(getApplicationContext());

        // initViews must run first: it creates shareAdapter, which initListeners registers a click
        // listener on. onRefresh then starts the first load.
        initViews();
        initListeners();
        onRefresh();
    }

    private void initViews() {
        recyclerView = (SuperRecyclerView) findViewById(R.id.lv_action_share);
        rightText = (TextView) findViewById(R.id.tv_right);
        rightText.setVisibility(View.INVISIBLE);
        title = (TextView) findViewById(R.id.tv_title);

        title.setText(titleText);

        layoutManager = new LinearLayoutManager(context3);
        recyclerView.setLayoutManager(layoutManager);

        shareAdapter = new ActionShareAdapter(context3, shareList);

        switchButton = (Button) findViewById(R.id.btn_switch);
        // Fills classList from preferences. The result decides whether the switch button is shown.
        loadClassList();

        // classList holds the current class plus the stored others, so a size of 1 or less means
        // there is nothing to switch to. If "otherclass" is not valid JSON, the parse throws
        // before anything is added, the size is 0 and the button is hidden.
        if (classList.size() <= 1) {
            switchButton.setVisibility(View.GONE);
        }
        ViewUtils.setViewSize(context3, switchButton, 0.127f, 0.127f);
    }

    private void initListeners() {
        recyclerView.setRefreshingColorResources(android.R.color.holo_orange_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light);
        recyclerView.setRefreshListener(this);

        // SuperRecyclerView calls this when the user scrolls near the end. It loads the next page
        // only while paging is on.
        recyclerView.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                if (!noMoreData) {
                    new LoadShareTask(1).execute();
                }
            }
        }, 0);

        shareAdapter.setListener(new ActionShareAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The detail screen gets the row's url, enroll flag, id, count and the screen
                // title. The position is saved first so the returned count goes to the right row.
                Intent i = new Intent(context3, ActionDetailActivity.class);
                i.putExtra("url", shareList.get(position).getUrl());
                i.putExtra("isEnroll", shareList.get(position).getIs_baoming());
                i.putExtra("pid", shareList.get(position).getId());
                i.putExtra("title", titleText);
                i.putExtra("cnt",shareList.get(position).getCnt());
                clickedPosition = position;
                startActivityForResult(i, 0);
            }
        });

        showBackButton("");

        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the class list from preferences on each click, parsed the same way as
                // loadClassList, rather than reusing classList.
                final List<ClassBean> beans = new ArrayList<>();
                String str = AppPreferences.PreferenceStore.getString("otherclass", "");

                try {
                    JSONArray jsonArray = new JSONArray(str);

                    ClassBean current = new ClassBean();
                    current.setClassId(AppPreferences.PreferenceStore.getInt("classid", 0));
                    current.setClassName(AppPreferences.PreferenceStore.getString("className", ""));
                    current.setNurseryName(AppPreferences.PreferenceStore.getString("nurseryName", ""));
                    current.setNurseryId(AppPreferences.PreferenceStore.getString("nurseryid", ""));
                    beans.add(current);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        ClassBean bean = new ClassBean();
                        // The nursery id is turned into a string so it can be compared with
                        // nurseryId, which comes from preferences as a string.
                        bean.setNurseryId("" + jsonArray.optJSONObject(i).optInt("nurseryid"));
                        bean.setClassId(jsonArray.optJSONObject(i).optInt("classid"));
                        bean.setType(jsonArray.optJSONObject(i).optInt("type"));
                        bean.setNurseryName(jsonArray.optJSONObject(i).optString("nurseryname"));
                        bean.setClassName(jsonArray.optJSONObject(i).optString("classname"));
                        beans.add(bean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (beans.size() > 0) {
                    String[] names = new String[beans.size()];
                    for (int i = 0; i < beans.size(); i++) {
                        // Entries are matched by nursery id, not class id, and the current nursery
                        // gets a check mark.
                        if (nurseryId.equals(beans.get(i).getNurseryId())) {
                            names[i] = beans.get(i).getNurseryName() + " " + beans.get(i).getClassName() + "  √";
                        } else {
                            names[i] = beans.get(i).getNurseryName() + " " + beans.get(i).getClassName();
                        }
                    }

                    ListDialogBuilder.newDialog(context3).setAdapter(new ArrayAdapter<>(context3, R.layout.simple_list_item, names))
                            .setCancelable(true).setItemClickListener(new ItemClickListener() {
                        @Override
                        public void onItemClick(ListDialogBuilder dialog, Object item, View view, int position) {
                            dialog.dismiss();

                            // Choosing the nursery already shown does nothing more than close the
                            // dialog.
                            if (nurseryId.equals(beans.get(position).getNurseryId())) {
                                dialog.dismiss();
                            } else {
                                nurseryId = beans.get(position).getNurseryId();
                                // The old rows are cleared at once so the previous nursery's items
                                // are not shown while the new load runs.
                                shareList.clear();
                                shareAdapter.notifyDataSetChanged();
                                if (loadTask != null) {
                                    // A cancelled AsyncTask skips onPostExecute, so an earlier
                                    // switch's load cannot add its results after this one.
                                    loadTask.cancel(true);
                                    loadTask = null;
                                }
                                // A mode 0 load for the new nurseryId, which also overwrites the
                                // shared cache entry.
                                loadTask = new LoadShareTask(0);
                                loadTask.execute();
                            }
                        }
                    }).setShowListener(new DialogShowListener() {
                        @Override
                        public void onShow(ListDialogBuilder dialog) {
                        }
                    }).setCancelListener2(new DialogCancelListener2() {
                        @Override
                        public void onCancel(ListDialogBuilder dialog) {
                        }
                    }).setCancelListener(new DialogCancelListener() {
                        @Override
                        public void onCancel(ListDialogBuilder dialog) {
                        }
                    }).build().show();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Also called from onCreate for the first load. Each call starts its own task, which is
        // not stored in loadTask.
        new LoadShareTask(0).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 0 (RESULT_CANCELED) with data copies the returned "cnt" extra into the
        // opened row, defaulting to 0. Code 1 (RESULT_FIRST_USER) sets the count to 1.
        if(resultCode == 0){
            if( data != null){
                int cnt = data.getIntExtra("cnt",0);
                if(clickedPosition!= -1){
                    shareList.get(clickedPosition).setCnt(cnt);
                }
            }
        }else if(resultCode == 1 && clickedPosition!=-1){
            shareList.get(clickedPosition).setCnt(1);
        }
        // Runs for every result, even when no row was updated.
        shareAdapter.notifyDataSetChanged();
    }

    /**
     * Puts the current class from the stored values first, then each entry of the "otherclass"
     * JSON array.
     */
    private void loadClassList() {
        String str = AppPreferences.PreferenceStore.getString("otherclass", "");

        try {
            JSONArray jsonArray = new JSONArray(str);

            ClassBean current = new ClassBean();
            current.setClassId(AppPreferences.PreferenceStore.getInt("classid", 0));
            current.setClassName(AppPreferences.PreferenceStore.getString("className", ""));
            current.setNurseryName(AppPreferences.PreferenceStore.getString("nurseryName", ""));
            current.setNurseryId(AppPreferences.PreferenceStore.getString("nurseryid", ""));
            classList.add(current);

            for (int i = 0; i < jsonArray.length(); i++) {
                ClassBean bean = new ClassBean();
                bean.setNurseryId("" + jsonArray.optJSONObject(i).optInt("nurseryid"));
                bean.setClassId(jsonArray.optJSONObject(i).optInt("classid"));
                bean.setType(jsonArray.optJSONObject(i).optInt("type"));
                bean.setNurseryName(jsonArray.optJSONObject(i).optString("nurseryname"));
                bean.setClassName(jsonArray.optJSONObject(i).optString("classname"));
                classList.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // cancelTask comes from the base class and receives only the switch task kept in loadTask.
        cancelTask(loadTask);
    }

}
