/*
 * Shows the stories of one category in a two-column grid, with pull-to-refresh and endless
 * scrolling. onRefresh empties the shared list and starts a PULL_TO_REFRESH task. Scrolling near
 * the end starts a LOAD_MORE task that sends lastId as the paging cursor. Each task fetches a JSON
 * string in the background, then on the main thread turns each element of its data array into a
 * ParentSchoolBean and appends it to the list the adapter reads. A response without a data array
 * sets noMoreData, which blocks further loading until the next refresh. Tapping an item opens
 * StoryDetailActivity.
 */
package com.draroren.xqjyp.func.home.story;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draroren.app.util.NetworkUtils2;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.adapter.SchoolVideoAdapter;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.entity.ParentSchoolBean;
import com.draroren.xqjyp.fragment.BaseFragment;
import com.draroren.xqjyp.widget.EndlessScrollListener;
import com.draroren.xqjyp.widget.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Story list of one category
 */
@SuppressLint("ValidFragment")
public class StoryListFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener {

	private RecyclerView recyclerView;
	private SchoolVideoAdapter adapter;
	private EndlessScrollListener scrollListener;
	private MySwipeRefreshLayout refreshLayout;
	private Context context;
	private LinearLayoutManager layoutManager;
	/**
	 * Set when a response has no data array; only a pull-to-refresh fetch clears it again.
	 */
	private boolean noMoreData = false;
	/**
	 * The same list instance is handed to the adapter, so it is changed in place and never
	 * reassigned.
	 */
	private List<ParentSchoolBean> stories = new ArrayList<>();
	/**
	 * Id of the last loaded story, sent as the cursor for the next page.
	 */
	private int lastId;
	private ParentApi storyApi;
	private int categoryId;
	private String title;

	public StoryListFragment() {

	}

	/**
	 * categoryId is sent with every request; title is forwarded to the detail screen.
	 */
	public StoryListFragment(int categoryId, String title) {
		this.categoryId = categoryId;
		this.title = title;
	}

	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		context = getActivity();
		// Created here because onCreateView, which triggers the first load, runs after onCreate.
		storyApi = new ParentApi(getLanguage());
	}

	public View onCreateView(LayoutInflater paramLayoutInflater,
							 ViewGroup paramViewGroup, Bundle paramBundle) {
		View v = paramLayoutInflater.inflate(R.layout.story_fg, paramViewGroup,
				false);
		initViews(v);
		// The first load happens here; onRefresh's null checks pass because initViews has just set
		// those fields.
		onRefresh();
		return v;
	}


	private void initViews(View v) {// initViews
		recyclerView = (RecyclerView) v.findViewById(R.id.rv_story_list);// init RecyclerView
		GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
		recyclerView.setLayoutManager(layoutManager = gridLayoutManager);
		refreshLayout = (MySwipeRefreshLayout) v.findViewById(R.id.swipe_container);// setRefreshLayout
		refreshLayout.setColorSchemeResources(R.color.orange, R.color.green,
				R.color.blue);
		scrollListener = new EndlessScrollListener(layoutManager) {
			@Override
			public void onLoadMore() {
				// Skipped while a refresh is running, so the two kinds of task do not both append
				// to the list.
				if (!noMoreData && !refreshLayout.isRefreshing()) {
					new LoadStoriesTask(LoadStoriesTask.LOAD_MORE).execute(new String[0]);
				}
			}
		};
		adapter = new SchoolVideoAdapter(context, stories);

		recyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(new SchoolVideoAdapter.OnSchoolVideoClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				Intent intent = new Intent(context, StoryDetailActivity.class);
				// Read by StoryDetailActivity under the same keys, with -1 as its default.
				intent.putExtra("storyId", stories.get(position).id);
				intent.putExtra("cateId", stories.get(position).cateId);
				intent.putExtra("title", title);
				startActivity(intent);
			}
		});
		refreshLayout.setOnRefreshListener(this);
		recyclerView.setOnScrollListener(scrollListener);

	}


	@Override
	public void onRefresh() {
		// Guards against being called before initViews has created the views.
		if (stories != null && adapter != null && scrollListener != null) {
			stories.clear();
			adapter.notifyDataSetChanged();
			scrollListener.reset(0, true);
			refreshLayout.setRefreshing(true);
			// The refresh fetch starts only after the old items are cleared, so the new first page
			// is not appended after stale rows.
			new LoadStoriesTask(LoadStoriesTask.PULL_TO_REFRESH).execute(new String[0]);
		}
	}

	public class LoadStoriesTask extends AsyncTask {// inner class

		public static final int LOAD_MORE = 2;
		public static final int PULL_TO_REFRESH = 1;

		private int requestType;

		public LoadStoriesTask(int requestType) {
			this.requestType = requestType;
		}

		protected void onPreExecute() {
			int networkCondition = NetworkUtils2.getNetworkType(context);
			// A network type of 0 is treated as no connection. Cancelling here means
			// doInBackground and onPostExecute do not run.
			if (networkCondition == 0) {
				showToastRes(R.string.network_connection_error);
				refreshLayout.setRefreshing(false);
				this.cancel(true);
				return;
			}

		}

		@Override
		protected Object doInBackground(Object[] params) {
			// The network call runs off the main thread; the empty params array is not used by
			// fetchStories.
			return fetchStories((String[]) params);
		}

		protected String fetchStories(String... params) {
			if (requestType == PULL_TO_REFRESH) {
				// A refresh clears the end-of-list flag before it fetches the first page again.
				noMoreData = false;
				return storyApi.getStoryList(AppPreferences.preferences.getString("parentsid", ""),
						AppPreferences.preferences.getString("parentspwd", ""), categoryId + "");
			} else if (requestType == LOAD_MORE) {
				return storyApi.loadMoreStories(AppPreferences.preferences.getString("parentsid", ""),
						AppPreferences.preferences.getString("parentspwd", ""), categoryId + "", lastId + "");
			}
			// An unknown request type yields null, which handleResponse reports as a connection
			// error.
			return null;
		}

		@Override
		protected void onPostExecute(Object o) {
			handleResponse((String) o);
		}

		protected void handleResponse(String response) {
			// The spinner is stopped first, so it ends on every outcome.
			refreshLayout.setRefreshing(false);
			if (response == null) {
				showToastRes(R.string.network_connection_error);
				return;
			}
			try {
				JSONObject jsonObj = new JSONObject(response);
				JSONArray jsonArray = jsonObj.optJSONArray("data");
				// A missing data array marks the end of the list. Example: a page of 10 items
				// whose last id is 57 sets lastId to 57, and the next LOAD_MORE sends "57".
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						ParentSchoolBean info = new ParentSchoolBean();
						info.id = jsonArray.getJSONObject(i).optInt("id");
						info.cateId = jsonArray.getJSONObject(i).optInt("class_id");
						info.videoTitle = jsonArray.getJSONObject(i).optString("title");
						if (!TextUtils.isEmpty(jsonArray.getJSONObject(i).optString("pic_path"))) {
							// An empty picture path gives an empty URL instead of the bare host
							// prefix.
							info.videoPicUrl = "http://media.example" + jsonArray.getJSONObject(i).optString("pic_path");
						} else {
							info.videoPicUrl = "";
						}
						info.videoContent = jsonArray.getJSONObject(i).optString("content");
						// The video path is prefixed with the host even when it is empty.
						info.videoUrl = "http://media.example" + jsonArray.getJSONObject(i).optString("video_path");
						info.clicks = jsonArray.getJSONObject(i).optInt("clicks");
						stories.add(info);
					}
					if (stories.size() != 0) {
						lastId = stories.get(stories.size() - 1).id;
					}
					adapter.notifyDataSetChanged();
				} else {
					noMoreData = true;
				}
			} catch (JSONException e) {
				// On a parse error, items already added stay in the list and are still shown by
				// the notify below.
				e.printStackTrace();
			}
			adapter.notifyDataSetChanged();
		}
	}
}
