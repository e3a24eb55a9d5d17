/*
 * Shows the parent's theme stories in a pull-to-refresh list that loads more pages, keeps the
 * first page in a local cache, and lets the user delete a story. onCreate binds the views, builds
 * the adapter over themeList and starts a reload. LoadThemeStoryTask either fetches the first page
 * (a reload) or the page after lastId (load more) off the main thread, and uses the cache when
 * offline. parseThemeStories then appends the result and advances lastId. The adapter holds the
 * same list, so changes to themeList appear after notifyDataSetChanged. A successful delete
 * removes the item and then posts to messageHandler, which triggers a full reload.
 */
package com.draroren.xqjyp.activity;

import com.orhanobut.logger.Logger;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.ThemeStoryAdapter;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.database.CacheStore;
import com.draroren.xqjyp.database.DatabaseProvider;
import com.draroren.xqjyp.entity.ThemeStoryBean;
import com.draroren.app.util.NetworkUtils2;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeStoryActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{
    @BindView(R.id.rv_theme_story)
    SuperRecyclerView mRvThemeStory;
    @BindView(R.id.tv_back)
    TextView mTvBack;
    @BindView(R.id.tv_right)
    TextView mTvRight;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    private ThemeStoryAdapter adapter;
    /**
     * This is the list instance the adapter renders. It is created in initViews, so it is null
     * until then, and that is what the null checks in onRefresh and messageHandler test for.
     */
    private List<ThemeStoryBean.ThemeStoryEntity> themeList ;
    private ParentApi presenter;
    private CacheStore cacheHelper;
    private LinearLayoutManager layoutManager;
    /**
     * Holds the id of the last loaded story, parsed from its id string after each non-empty page,
     * and is sent as the cursor of the next load-more request. It stays 0 until a page arrives.
     */
    private int lastId;
    /**
     * Gates load-more: onMoreAsked starts a load-more task only while this is false. An online
     * reload sets it false, and an offline attempt or a response with null data sets it true.
     */
    private boolean canLoadMore = true;
    /**
     * In this class it is used only as the key of the cached page, never sent to the server.
     */
    private int pageSize = 10;
    /**
     * These four values are read from preferences once, when the activity object is constructed. A
     * missing child id becomes the string "0".
     */
    String parentsId = AppPreferences.preferences.getString("parentsid", "");
    String parentsPwd = AppPreferences.preferences.getString("parentspwd", "");
    String childrenId = AppPreferences.preferences.getInt("childrenid", 0) + "";
    String nurseryId = AppPreferences.preferences.getString("nurseryid", "");

    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (themeList!=null&&adapter!=null){
                onRefresh();
            }
        }
    };
    private static final String TAG = ThemeStoryActivity.class.getSimpleName();
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_story);
        ButterKnife.bind(this);
        context = this;
        presenter = new ParentApi(getCurrentLanguage());
        cacheHelper = DatabaseProvider.getStore(getApplicationContext());
        // initViews must run before initListeners, because initListeners registers click listeners
        // on the adapter that initViews creates.
        initViews();
        initListeners();
        // The progress view stays until the task finishes, since every return path of
        // onPostExecute and parseThemeStories ends with showRecycler.
        mRvThemeStory.showProgress();
        onRefresh();
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Request type 2 is a reload that fetches the first page and replaces the list. The null
        // check makes calls made before initViews do nothing.
        if (themeList!=null&&adapter!=null){
            new LoadThemeStoryTask(2).execute();
        }
    }

    private void initListeners() {
        mRvThemeStory.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        /*
         *下拉刷新事件监听
         */
        mRvThemeStory.setRefreshListener(this);
        /*
         *加载更多事件监听
         */
        mRvThemeStory.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
                // Type 1 appends the page after lastId. When the gate is closed, only the footer
                // spinner is hidden.
                if (!canLoadMore) {
                    new LoadThemeStoryTask(1).execute();
                } else {
                    mRvThemeStory.hideMoreProgress();
                }
            }
        }, 10);
        /*
         *item的点击事件监听
         */
        adapter.setOnItemClickListener(new ThemeStoryAdapter.OnThemeStoryItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
               // Passes the tapped item's link, theme and id to the web page with type 2. The
               // header add button opens the same activity with type 1.
               Intent intent = new Intent(context,BaseH5WebActivity.class);
                intent.putExtra("url",themeList.get(position).getLink_url());
                intent.putExtra("title",themeList.get(position).getTheme());
                intent.putExtra("tsid",themeList.get(position).getId());
                intent.putExtra("type",2);
                startActivity(intent);
            }
        });
        /*
        *删除项的点击事件监听
        */
        adapter.setOnDeleteListener(new ThemeStoryAdapter.OnThemeStoryDeleteListener() {
            @Override
            public void onDeleteClick(View view, final int position) {
                // Dialog index 0 deletes the story and index 1 just closes the dialog.
                String[] optionWays = {"删除", "取消"};
                final ThemeStoryBean.ThemeStoryEntity story = themeList.get(position);
                new AlertDialog.Builder(context)
                        .setItems(optionWays, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        // The story is captured when the dialog opens and is
                                        // removed by identity when the server answers.
                                        String tsid = story.getId();
                                        presenter.deleteStory(parentsId, parentsPwd, nurseryId, tsid, new StringCallback() {
                                            @Override
                                            public void onError(Call call, Exception e, int id) {
                                                showToast("删除失败！请稍后再试！");
                                            }

                                            @Override
                                            public void onResponse(String response, int id) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(response);
                                                    // getString throws JSONException when a key is
                                                    // absent, so a reply missing status or info lands in
                                                    // the catch and leaves the list as it was.
                                                    String status = jsonObject.getString("status");
                                                    // Any status other than success leaves the list
                                                    // untouched and shows nothing.
                                                    if (status.equals("success")) {
                                                        showToast(jsonObject.getString("info"));
                                                        themeList.remove(story);
                                                        adapter.notifyDataSetChanged();
                                                        // After the local removal, a reload is queued
                                                        // through messageHandler, so the list is fetched
                                                        // again from the first page.
                                                        messageHandler.sendEmptyMessage(1);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        break;
                                    case 1:
                                        break;
                                }
                            }
                        })
                        .create().show();
            }
        });
    }

    /**
     * 初始化view.
     */
    private void initViews() {
        showBackButton("");
        setRightButtonBackground(R.drawable.btn_header_add);
        mTvTitle.setText(R.string.theme_story);
        layoutManager = new LinearLayoutManager(context);
        mRvThemeStory.setLayoutManager(layoutManager);
        // themeList is assigned only here, so the adapter, the tasks and the click handlers keep
        // sharing one instance.
        themeList = new ArrayList<>();
        adapter = new ThemeStoryAdapter(context, themeList);
        mRvThemeStory.setAdapter(adapter);
    }

    @OnClick(R.id.tv_right)
    public void onClick(View view) {
        Intent intent = new Intent(context, BaseH5WebActivity.class);
        intent.putExtra("url", "http://server.example/pmobile.php?s=/ThemeStory/choose_pic");
        intent.putExtra("title", "新建主题故事");
        intent.putExtra("type", 1);
        startActivity(intent);

    }

    /**
     * Runs on the main thread from onPostExecute. A parse error keeps whatever themeList holds, so
     * after a reload (which already cleared it) the list ends empty. Null data sets canLoadMore
     * true and adds nothing. Otherwise the page is appended and lastId moves to the last item's
     * id: a last entry with id "57" makes lastId 57, and the next load-more sends "57".
     */
    private void parseThemeStories(String jsonData) {
        Gson gson = new Gson();
        ThemeStoryBean themeStoryBean;
        try {
            themeStoryBean = gson.fromJson(jsonData, ThemeStoryBean.class);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "parseThemeStories: ", e);
            adapter.notifyDataSetChanged();
            mRvThemeStory.showRecycler();
            return;
        }
        if (themeStoryBean.getData() == null) {
            canLoadMore = true;
            // The adapter is attached again only if the recycler has none.
            if (mRvThemeStory.getAdapter() == null) {
                mRvThemeStory.setAdapter(adapter);
            }
            mRvThemeStory.showRecycler();
            return;
        } else {
            themeList.addAll(themeStoryBean.getData());
            if (themeList.size() != 0) {
                lastId = Integer.parseInt(themeList.get(themeList.size() - 1).getId());
            }
            adapter.notifyDataSetChanged();
            if (mRvThemeStory.getAdapter() == null) {
                mRvThemeStory.setAdapter(adapter);
            }
            mRvThemeStory.showRecycler();
        }
    }

    /**
     * Request type 1 loads the page after lastId, and any other value reloads the first page.
     * onPreExecute runs on the main thread and sets networkUnavailable before doInBackground reads
     * it on a worker thread.
     */
    private class LoadThemeStoryTask extends AsyncTask<Void, Object, String> {
        boolean networkUnavailable = false;
        private int requestType;

        public LoadThemeStoryTask(int requestType) {
            this.requestType = requestType;

        }

        @Override
        protected void onPreExecute() {
            int networkType = NetworkUtils2.getNetworkType(context);
            // A network type of 0 is taken as no connection: the toast is shown and doInBackground
            // skips the server.
            if (networkType == 0) {
                showToastRes(R.string.network_connection_error);
                networkUnavailable = true;
            } else {
                networkUnavailable = false;
            }
        }


        @Override
        protected String doInBackground(Void... params) {
            if (networkUnavailable) {
                // Setting canLoadMore true here closes the load-more gate while offline.
                canLoadMore = true;
                // Offline, the cached page is returned for reloads only.
                if (requestType == 1) {
                    return null;
                }
                return cacheHelper.getDynamicCache(pageSize);
            }
            try {
                if (requestType == 1) {
                    return presenter.getThemeStoryListMore(parentsId, parentsPwd, childrenId, nurseryId, String.valueOf(lastId));
                } else {
                    // An online reload sets canLoadMore false, which lets onMoreAsked fetch
                    // further pages.
                    canLoadMore = false;
                    return presenter.getThemeStoryList(parentsId, parentsPwd, childrenId, nurseryId);
                }
            } catch (IOException e) {
                // A failed request returns null, which onPostExecute treats as no data: nothing is
                // cached and the current list is kept.
                e.printStackTrace();
                Log.e(TAG, "doInBackground: ", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String jsonData) {
            // The footer spinner is hidden for every result, including load-more calls that return
            // null.
            mRvThemeStory.hideMoreProgress();
            Logger.i(jsonData);
            // On reloads a non-null result is cached even when already from the cache, and the
            // list is cleared first so the page replaces rather than appends.
            if (requestType != 1 && jsonData != null) {
                if (cacheHelper.hasDynamicCache(pageSize)) {
                    cacheHelper.updateDynamicCache(pageSize, jsonData);
                } else {
                    cacheHelper.insertDynamicCache(pageSize, jsonData);
                }
                themeList.clear();
            }
            // An empty string still passes the block above, which caches it and clears the list,
            // but it is not parsed.
            if (!TextUtils.isEmpty(jsonData)){
                parseThemeStories(jsonData);
            }else{
                mRvThemeStory.showRecycler();
            }
        }
    }
}
