/*
 * Shows a paged list of videos for one category in a SuperRecyclerView and opens a detail screen
 * when one is tapped. A pull-to-refresh starts a ParentSchoolLoadTask in mode 1, and a load-more
 * starts one in mode 2. Each task checks the network on the UI thread. In the background it reads
 * the cached page when offline, or calls ParentApi with the stored credentials when online. On the
 * UI thread it parses the JSON "data" array into the shared items list and notifies the adapter.
 * Refresh responses are written to CacheStore under the page size and category, so offline loads
 * can read them back. The endReached and lastItemId fields carry paging state between the tasks
 * and the load-more listener.
 */
package com.draroren.xqjyp.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.UerbParentsApplication;
import com.draroren.xqjyp.activity.ParentSchoolDetailActivity;
import com.draroren.xqjyp.adapter.ParentSchoolAdapter;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.database.CacheStore;
import com.draroren.xqjyp.database.DatabaseProvider;
import com.draroren.xqjyp.entity.ParentSchoolBean;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.app.util.NetworkUtils2;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the lint check on fragment constructors, because this fragment is built with a category
 * id passed as a constructor argument.
 */
@SuppressLint("ValidFragment")
public class ParentSchoolFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private Context mContext;
    private ParentSchoolAdapter adapter;
    private SuperRecyclerView recyclerView;
    /**
     * Fixed at 8 by the constructor and used only as part of the cache key; it is never sent to
     * the API.
     */
    private int pageSize;
    /**
     * Id of the last entry in items after each parsed response; load-more sends it as the cursor.
     */
    private int lastItemId;
    private int cateId;
    /**
     * Set to true when offline or when a response has no entries, and reset only by an online
     * refresh; the load-more listener reads it to decide whether to fetch.
     */
    private boolean endReached = false;
    private LinearLayoutManager layoutManager;
    private ParentApi parentApi;
    /**
     * The adapter is given this same list object, so every change must be followed by
     * notifyDataSetChanged.
     */
    private List<ParentSchoolBean> items = new ArrayList<>();
    private CacheStore pageCache;

    public ParentSchoolFragment(int cateId) {
        this.pageSize = 8;
        this.cateId = cateId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // The API client is built with the language setting from BaseFragment.
        parentApi = new ParentApi(getLanguage());
        pageCache = DatabaseProvider.getStore(UerbParentsApplication.getAppContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.parent_school_detail_fg, container, false);
        initViews(view);
        // The first load reuses onRefresh, which only proceeds because initViews has already
        // created the adapter.
        onRefresh();
        return view;
    }

    private void initViews(View view) {
        recyclerView = (SuperRecyclerView) view.findViewById(R.id.rv_school);
        layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        //创建默认的线性LayoutManager
        //设置刷新
        recyclerView.setRefreshListener(this);
        //设置上拉加载监听
        recyclerView.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
                // Once the end is reached no task is started, and the more-progress indicator is
                // hidden by hand so it does not keep showing.
                if (!endReached) {
                    ParentSchoolLoadTask loadTask = new ParentSchoolLoadTask(2);
                    loadTask.execute();
                } else {
                    recyclerView.hideMoreProgress();
                }
            }
        }, 10);//当剩余10条数据时加载
        //提供数据的投放位置的数据源
        adapter = new ParentSchoolAdapter(mContext, items);
        adapter.setOnItemClickListener(new ParentSchoolAdapter.OnParentSchoolClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //传递url给详细Activity
                Intent intent = new Intent(mContext, ParentSchoolDetailActivity.class);
                // The extras are read from items by adapter position, which relies on the adapter
                // showing items in list order.
                intent.putExtra("url", items.get(position).videoUrl);
                intent.putExtra("content", items.get(position).videoContent);
                intent.putExtra("title", items.get(position).videoTitle);
                intent.putExtra("id", items.get(position).id);
                intent.putExtra("cateId", cateId);
                startActivity(intent);
                //请求阅读次数
                ReadCountTask readCountTask = new ReadCountTask(items.get(position).id);
                readCountTask.execute();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Before initViews has run the adapter is null, so a refresh does nothing.
        if (items == null || adapter == null) {
            return;
        }
        ParentSchoolLoadTask loadTask = new ParentSchoolLoadTask(1);
        loadTask.execute();
    }


    /**
     * loadMode 1 replaces the list with the first page; any other value appends the page after
     * lastItemId.
     */
    public class ParentSchoolLoadTask extends AsyncTask<String, Object, String> {
        /**
         * Computed on the UI thread in onPreExecute and then read by fetchData on the background
         * thread.
         */
        boolean isOffline = false;
        private int loadMode;

        public ParentSchoolLoadTask(int mode) {
            this.loadMode = mode;
        }

        @Override
        protected void onPreExecute() {
            int type = NetworkUtils2.getNetworkType(mContext);
            // A network type of 0 is taken as no connection.
            if (type == 0) {
                isOffline = true;
            } else {
                isOffline = false;
            }
        }

        @Override
        protected String doInBackground(String[] params) {
            return fetchData(params);
        }

        protected String fetchData(String... params) {
            if (isOffline) {
                // Offline, paging stops and the cached first page is returned whatever the mode;
                // handleResult then ignores it for load-more.
                endReached = true;
                //离线模式加载缓存
                return pageCache.getCommentCache(pageSize, cateId + "");
            } else {
                if (loadMode == 1) {
                    endReached = false;
                    // The credentials come from preferences, with empty strings when unset.
                    return parentApi.getVideoDataList(AppPreferences.prefs.getString("parentsid", ""), AppPreferences.prefs.getString("parentspwd", ""), cateId + "");
                } else {
                    // The cursor is lastItemId as a string; for example, if the last shown entry
                    // has id 57, the next page is requested after "57".
                    return parentApi.loadMoreVideoData(AppPreferences.prefs.getString("parentsid", ""), AppPreferences.prefs.getString("parentspwd", ""), cateId + "", lastItemId + "");
                }
            }
        }

        @Override
        protected void onPostExecute(String response) {
            // 显示请求结果
            handleResult(response);
        }

        protected void handleResult(String resultStr) {
            if (resultStr == null) {
                // A failed load still attaches the adapter the first time, so the list has an
                // adapter even with no data.
                if (recyclerView.getAdapter() == null) {
                    recyclerView.setAdapter(adapter);
                }
                showToastRes(R.string.network_connection_error);
                return;
            }
            try {
                // Only refresh results are cached, one row per page size and category. When
                // offline, a refresh writes the cached string back unchanged.
                if (loadMode == 1) {
                    //判断本地是否存在缓存
                    if (pageCache.hasCommentCache(pageSize, cateId + "")) {
                        pageCache.updateCommentCache(pageSize, cateId + "", resultStr);
                    } else {
                        pageCache.insertCommentCache(pageSize, cateId + "", resultStr);
                    }
                }

                JSONObject jsonObject = new JSONObject(resultStr);
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                // A missing or empty "data" array, or an offline load-more, marks the end and keeps
                // the current items, even on a refresh.
                if (jsonArray == null || jsonArray.length() == 0 || (isOffline && loadMode != 1)) {
                    endReached = true;
                    if (recyclerView.getAdapter() == null) {
                        recyclerView.setAdapter(adapter);
                    }
                } else {
                    if (loadMode == 1) {
                        items.clear();
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ParentSchoolBean item = new ParentSchoolBean();
                        item.id = jsonArray.getJSONObject(i).optInt("id");
                        item.cateId = jsonArray.getJSONObject(i).optInt("class_id");
                        item.videoTitle = jsonArray.getJSONObject(i).optString("title");
                        // The picture URL gets the fixed host prefix only when pic_path is
                        // non-empty. The video URL below is always prefixed, so an empty
                        // video_path gives just the host.
                        if (!TextUtils.isEmpty(jsonArray.getJSONObject(i).optString("pic_path"))) {
                            item.videoPicUrl = "http://school.example" + jsonArray.getJSONObject(i).optString("pic_path");
                        } else {
                            item.videoPicUrl = "";
                        }

                        item.videoContent = jsonArray.getJSONObject(i).optString("content");
                        item.videoUrl = "http://school.example" + jsonArray.getJSONObject(i).optString("video_path");
                        item.clicks = jsonArray.getJSONObject(i).optInt("clicks");
                        items.add(item);
                    }
                }
                // The cursor is kept at the last item of the whole list, so after a refresh it
                // points at the end of the new first page.
                if (items.size() != 0) {
                    lastItemId = items.get(items.size() - 1).id;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            adapter.notifyDataSetChanged();
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * 阅读次数请求
     */
    class ReadCountTask extends AsyncTask<String, Object, String> {
        private int itemId;
        public ReadCountTask(int id) {
            this.itemId = id;
        }

        @Override
        protected String doInBackground(String[] params) {
            return sendReadCount(params);
        }

        /**
         * Requests the detail of the item by id, which is sent when an item is opened. There is no
         * onPostExecute, so the returned string is dropped.
         */
        protected String sendReadCount(String... params) {
            String resultStr = parentApi.getVideoData(AppPreferences.prefs.getString("parentsid", ""), AppPreferences.prefs.getString("parentspwd", ""),itemId+"");
            return resultStr;
        }
    }
}
