/*
 * Shows the child's story list in a RecyclerView with pull-to-refresh, paging on scroll,
 * tap-to-open details and long-press delete. onCreateView builds the views, wires the listeners,
 * then calls onRefresh, which clears the shared stories list and starts StoryListTask in mode 0.
 * Scrolling near the end starts mode 1, which asks for stories after lastStoryId. Both modes parse
 * the JSON reply on the UI thread and append to the adapter. DeleteStoryTask removes one story on
 * the server and then from the same stories list the adapter was given.
 */
package com.draroren.xqjyp.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.StoryAdapter;
import com.draroren.xqjyp.api.StoryActivityApi;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.entity.StoryBean;
import com.draroren.xqjyp.func.home.story.StoryDetailActivity;
import com.draroren.app.util.NetworkUtils2;
import com.draroren.xqjyp.widget.EndlessScrollListener;
import com.draroren.xqjyp.widget.MySwipeRefreshLayout;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.draroren.xqjyp.widget.dialog.ItemClickListener;
import com.draroren.xqjyp.widget.dialog.ListDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyStoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private Context context;
    private MySwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private StoryAdapter adapter;
    private LinearLayoutManager layoutManager;
    private EndlessScrollListener scrollListener;
    private StoryActivityApi storyService;
    /**
     * The adapter receives this list in initViews; onRefresh and DeleteStoryTask change it
     * directly and then call notifyDataSetChanged.
     */
    private ArrayList<StoryBean> stories = new ArrayList<>();

    /**
     * Paging cursor: the id of the last story in the most recent non-empty page, passed to
     * loadMoreStories. For example, a page with ids 41, 40, 39 sets it to 39.
     */
    private int lastStoryId;//服务器响应获取的
    /**
     * Set to true when a reply has a "data" object but no "blogs" array; each mode 0 fetch sets it
     * back to false in doInBackground.
     */
    private boolean noMoreData = false; //滚动到底部状态，表示是否没有数据可加载

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.baby_note_fragment, container, false);
        context = getActivity();
        // The language code of the current locale, from BaseFragment.getLanguage, is passed to the
        // api.
        storyService = new StoryActivityApi(this.getLanguage());
        initViews(view);
        setListeners();
        // Must come after setListeners, because onRefresh calls resetState on scrollListener,
        // which is only created there.
        onRefresh(); // 下拉刷新,获取第一页数据
        return view;
    }

    private void initViews(View view) {
        //从xml对象中获取对象
        recyclerView = ((SuperRecyclerView) view.findViewById(R.id.rv_baby)).getRecyclerView();
        recyclerView.setVisibility(View.VISIBLE);
        //下拉刷新控件
        swipeRefreshLayout = ((MySwipeRefreshLayout) view.findViewById(R.id.swipe_container));
        //刷新显示圈颜色
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);

        //线性布局
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is built on the same stories list, so clearing or removing entries here
        // shows up after notifyDataSetChanged.
        adapter = new StoryAdapter(context, stories, 0);
        recyclerView.setAdapter(adapter);

    }

    private void setListeners() {
        //下拉刷新
        swipeRefreshLayout.setOnRefreshListener(this);

        //上拉自动加载无限滚动
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                //判断服务器是否还有数据可加载，且刷新控件没在上方执行动作
                if (!noMoreData && !swipeRefreshLayout.isRefreshing()) {
                    new StoryListTask(1).execute();
                }
            }
        };
        recyclerView.setOnScrollListener(scrollListener);

        //点击跳转详情页面
        adapter.setOnStoryClickListener(new StoryAdapter.OnStoryClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(context, StoryDetailActivity.class);
                // position indexes adapter.getStories(), the list the adapter displays.
                intent.putExtra("storyId", adapter.getStories().get(position).getId());
                intent.putExtra("title", adapter.getStories().get(position).getTitle());
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View v, int position) {

            }

        });

        //长按删除
        adapter.setOnStoryDeleteListener(new StoryAdapter.OnStoryDeleteListener() {
            @Override
            public void onDelete(int position, int id) {
                //长按弹出删除选项
                String[] deleteItems = {getResources().getString(R.string.delete), getResources().getString(R.string.cancel)};
                // Row 0 is delete and row 1 is cancel; picking either row closes the dialog.
                ListDialogBuilder.newDialog(context)
                        .setAdapter(new ArrayAdapter(context, R.layout.simple_list_item, deleteItems))
                        .setCancelable(true)
                        .setItemClickListener(new ItemClickListener() {
                            @Override
                            public void onItemClick(ListDialogBuilder builder, Object item, View view, int position_) {
                                if (position_ == 0) {
                                    // position here is the story row captured from onDelete, not
                                    // the dialog row position_.
                                    new DeleteStoryTask(position).execute();
                                }
                                builder.dismiss();
                            }
                        }).build().show();

            }
        });
    }


    /**
     * 下拉刷新监听事件
     */
    @Override
    public void onRefresh() {
        stories.clear();
        adapter.notifyDataSetChanged();
        // The scroll listener's state is reset for the now-empty list before the first page loads.
        scrollListener.resetState(0, true);
        // The spinner is turned off again by onPreExecute when there is no network, or by
        // parseStories.
        swipeRefreshLayout.setRefreshing(true);
        new StoryListTask(0).execute();
    }


    /**
     * 获取故事列表
     */
    private class StoryListTask extends AsyncTask<String, Void, String> {
        /**
         * 0 loads the first page through getStoryList and resets noMoreData; 1 loads the page
         * after lastStoryId through loadMoreStories. Any other value leaves the result null.
         */
        private int mode; //下拉刷新还是动态滚动

        public StoryListTask(int mode) {
            this.mode = mode;
        }

        //异步任务执行前
        @Override
        protected void onPreExecute() {
            // A network type of 0 is handled as no connection: a toast is shown and the spinner
            // stops. The return only ends onPreExecute, and doInBackground still runs afterwards.
            if (NetworkUtils2.getNetworkType(context) == 0) {
                showToastRes(R.string.network_connection_error);
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
        }

        /**
         * Runs off the UI thread. Account values and the child id come from AppPreferences, with
         * "" and 0 as defaults.
         */
        protected String doInBackground(String... params) {
            String result = null;
            switch (mode) {
                case 0:
                    noMoreData = false;
                    result = storyService.getStoryList(AppPreferences.prefs.getString("parentsid", ""), AppPreferences.prefs.getString("parentspwd", ""), AppPreferences.prefs.getInt("childrenid", 0));
                    break;
                case 1:
                    result = storyService.loadMoreStories(AppPreferences.prefs.getString("parentsid", ""), AppPreferences.prefs.getString("parentspwd", ""), AppPreferences.prefs.getInt("childrenid", 0), lastStoryId);
                    break;

            }
            return result;
        }

        //异步任务执行后
        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread, so parseStories may touch the adapter and the
            // spinner.
            parseStories(result);
            super.onPostExecute(result);
        }



        protected void parseStories(String result) {
            // A null reply leaves the list unchanged and only stops the spinner.
            if (result == null) {
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject data = jsonObject.optJSONObject("data");
                // This return is inside the try, so the finally block still stops the spinner.
                if (data == null)
                    return;
                // optJSONArray gives null when "blogs" is missing or not an array, and only that
                // case sets noMoreData. An empty array leaves both noMoreData and lastStoryId
                // unchanged.
                JSONArray array = data.optJSONArray("blogs");
                if (array != null) {
                    List<StoryBean> storyBeanList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        StoryBean story = new StoryBean();
                        story.setId(array.getJSONObject(i).optInt("id"));
                        story.setTitle(array.getJSONObject(i).optString("theme"));
                        story.setPid(array.getJSONObject(i).optInt("pid"));
                        story.setDate(array.getJSONObject(i).optLong("date"));
                        // The image URL is made by putting a fixed host in front of "picurl".
                        story.setImage("http://media.example"+array.getJSONObject(i).optString("picurl"));
                        story.setPublisher(array.getJSONObject(i).optString("pname"));
                        story.setUrl(array.getJSONObject(i).optString("url"));
                        storyBeanList.add(story);
                        // Each story reaches the adapter as it is parsed; storyBeanList is kept
                        // only to find the last id.
                        adapter.addStory(story);
                    }
                    if (!storyBeanList.isEmpty())
                        lastStoryId = storyBeanList.get(storyBeanList.size() - 1).getId();
                } else {
                    noMoreData = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                swipeRefreshLayout.setRefreshing(false);
            }
        }


    }

    /**
     * 删除故事信息
     */
    class DeleteStoryTask extends AsyncTask<String, Void, String> {
        /**
         * The story is read from stories when the task is built, so later list changes do not
         * change which story is deleted. An out-of-range position throws here, before anything
         * executes.
         */
        private StoryBean story;

        public DeleteStoryTask(int position) {
            story = stories.get(position);
        }

        //异步任务执行前
        @Override
        protected void onPreExecute() {
            if (NetworkUtils2.getNetworkType(context) == 0) {
                showToastRes(R.string.network_connection_error);
                swipeRefreshLayout.setRefreshing(false);
                // Cancelling inside onPreExecute means onPostExecute is not called, so no progress
                // dialog is shown and nothing is removed.
                this.cancel(true);
                return;
            } else
                showProgressDialog(context, R.string.committing);
        }

        //异步任务执行
        protected String doInBackground(String... params) {
            // Sends the server id of the captured story, together with the stored account values
            // and child id.
            String result = storyService.deleteStory(AppPreferences.prefs.getString("parentsid", ""),
                    AppPreferences.prefs.getString("parentspwd", ""),
                    AppPreferences.prefs.getInt("childrenid", 0),
                    story.getId());
            return result;
        }

        //异步任务执行后
        protected void onPostExecute(String result) {
            // The dialog is dismissed before parsing, whatever the result.
            dismissProgressDialog();
            parseDeleteResult(result);
        }

        /**
         * 解析删除反馈回来的信息
         */
        protected void parseDeleteResult(String result) {
            // A null reply shows nothing and keeps the story. Any reply that parses as a JSON
            // object shows its "info" text and removes the story from the list.
            if (result != null) {
                try {
                    JSONObject object = new JSONObject(result);
                    showToast(object.optString("info"));
                    // remove(Object) drops the first element equal to the captured story.
                    stories.remove(story);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
