/*
 * Lists the parent's own stories with pull-to-refresh and loading more on scroll. The first page
 * loads as soon as the view is created. A swipe clears the list and loads it again. Reaching the
 * end fetches the next page, keyed by the id of the last story held. Each response is parsed with
 * Gson and appended to one stories list that the adapter reads, and an answer with no data stops
 * further paging. A static field points at the newest created fragment and is cleared when that
 * fragment is destroyed.
 */
package com.draroren.xqjyp.func.home.story;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.ParentSchoolActivity;
import com.draroren.xqjyp.adapter.MyStoryListAdapter;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.entity.MyStoryListBean;
import com.draroren.xqjyp.entity.ProfessorBean;
import com.draroren.xqjyp.fragment.BaseFragment;
import com.draroren.app.util.NetworkUtils2;
import com.draroren.xqjyp.widget.EndlessScrollListener;
import com.draroren.xqjyp.widget.FullyLinearLayoutManager;
import com.draroren.xqjyp.widget.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyStoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private Context context;
    private ParentApi api;
    /**
     * Set in onCreate and cleared in onDestroy only while it still refers to this fragment.
     */
    public static MyStoryFragment instance=null;  //调用Fragment的方法

    private MySwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MyStoryListAdapter adapter;
    private FullyLinearLayoutManager layoutManager;


    private List<MyStoryListBean.MyStoryBean> stories = new ArrayList<>();

    private EndlessScrollListener scrollListener;
    /**
     * Id of the last story held, sent as the cursor for the next page; it stays 0 until a page
     * with stories arrives.
     */
    private int lastId;
    /**
     * Set by a response without data and reset at the start of each first-page load.
     */
    private boolean noMoreData = false;

    private String title;
    private List<ProfessorBean> professors = new ArrayList<>();
    private Activity activity2;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = getActivity();
        instance=this;
        api = new ParentApi(getLanguage());
        // The title is read from ParentSchoolActivity's static field when the fragment is created.
        title = ParentSchoolActivity.title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.question_all, container, false);
        initViews(view);
        setupListeners();

        // The spinner shows during the first load, and onLoadMore skips paging while it shows.
        refreshLayout.setRefreshing(true);
        // activity2 is set on the next line, before onPostExecute can run on the main thread, so
        // the adapter built there receives it.
        new LoadStoriesTask(0).execute();
        activity2=getActivity();
        return view;
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_question_list);
        refreshLayout = (MySwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);

        layoutManager = new FullyLinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners() {
        refreshLayout.setOnRefreshListener(this);

        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                // Paging waits while a refresh is showing and stops after a page without data.
                if (!noMoreData && !refreshLayout.isRefreshing()) {
                    new LoadStoriesTask(1).execute();
                }
            }
        };
        recyclerView.setOnScrollListener(scrollListener);
    }

    class LoadStoriesTask extends AsyncTask<String, Void, String> {
        /**
         * 0 loads the first page; any other value loads the page after lastId.
         */
        private int mode;

        public LoadStoriesTask(int mode) {
            this.mode = mode;
        }

        @Override
        protected void onPreExecute() {
            // 0 means no network connection
            if (NetworkUtils2.getNetworkType(context) == 0) {
                // With no network the spinner is stopped and the task is cancelled, so no request
                // is made.
                showToastRes(R.string.network_connection_error);
                refreshLayout.setRefreshing(false);
                cancel(true);
                return;
            }
        }


        @Override
        protected String doInBackground(String... strings) {
            if (mode == 0) {
                // Cleared here so paging resumes after a refresh.
                noMoreData = false;
                return api.getMyStoryList(AppPreferences.PreferenceStore.getString("parentsid", ""),
                        AppPreferences.PreferenceStore.getString("parentspwd", ""));
            } else {
                return api.getMyStoryListMore(AppPreferences.PreferenceStore.getString("parentsid", ""),
                        AppPreferences.PreferenceStore.getString("parentspwd", ""), lastId + "");
            }
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected void handleResult(String result) {
            // The spinner is stopped first, so it stops on every outcome, including a null result.
            refreshLayout.setRefreshing(false);

            if (result == null) {
                showToastRes(R.string.network_connection_error);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                jsonObject.optJSONArray("MyStoryList");
                Gson gson = new Gson();
                MyStoryListBean listBean = gson.fromJson(result, MyStoryListBean.class);
                List<MyStoryListBean.MyStoryBean> list = listBean.getData();

                // A page without a data list marks the end of paging and leaves the list
                // unchanged.
                if (list == null) {
                    noMoreData = true;
                    return;
                }
                // Pages are appended to the list; only onRefresh empties it.
                stories.addAll(list);

                if(stories.size()!=0){
                    // The id of the last story becomes the cursor; with stories whose ids are "12"
                    // and "9", lastId becomes 9. An id that is not a number throws
                    // NumberFormatException, which the catch below does not handle.
                    lastId = Integer.valueOf(stories.get(stories.size()-1).getId());
                }

                // The adapter is built once, on the first result, over the shared stories list;
                // later results only notify it.
                if(adapter == null){
                    adapter = new MyStoryListAdapter(stories,context,recyclerView,activity2);
                    recyclerView.setAdapter(adapter);
                }else{
                    adapter.notifyDataSetChanged();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRefresh() {

        // A swipe reloads from the top. The adapter, once created, is told the list was cleared.
        if (stories != null && scrollListener != null) {
            // The list is cleared before the reload so the first page replaces the old stories
            // instead of following them.
            stories.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            professors.clear();
            // Resets the scroll listener so endless scrolling starts again from the top of the new
            // list.
            scrollListener.reset(0, true);
            refreshLayout.setRefreshing(true);
            new LoadStoriesTask(0).execute();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            // Playback is paused when the fragment leaves the foreground, and the player is
            // released in onDestroy.
            adapter.pausePlayback();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.releasePlayer();
        }
        if (instance == this) {
            instance = null;
        }
    }
}
