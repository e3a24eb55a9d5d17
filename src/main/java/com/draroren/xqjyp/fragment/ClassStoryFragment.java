/*
 * Shows a paged list of class stories with pull-to-refresh, endless scrolling, a class switcher,
 * and a menu that adds a story to the child's own tree. onCreateView reads the class id, builds
 * the views and listeners, then calls onRefresh, which clears the list and starts a StoryLoadTask
 * in mode 0. Scrolling near the end starts mode 1, which asks for the stories after lastStoryId.
 * Both modes append parsed entries to storyList, the same list the adapter shows. Picking another
 * class in the switcher dialog replaces classId and refreshes. Login data for every request is
 * read from AppPreferences.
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
import android.widget.Button;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.StoryAdapter;
import com.draroren.xqjyp.api.StoryActivityApi;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.entity.ClassBean;
import com.draroren.xqjyp.entity.StoryBean;
import com.draroren.xqjyp.func.home.story.StoryDetailActivity;
import com.draroren.app.util.NetworkUtils2;
import com.draroren.app.util.ViewUtils;
import com.draroren.xqjyp.widget.dialog.ItemClickListener;
import com.draroren.xqjyp.widget.dialog.ListDialogBuilder;
import com.draroren.xqjyp.widget.EndlessScrollListener;
import com.draroren.xqjyp.widget.MySwipeRefreshLayout;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own refresh listener, so the swipe gesture and the first load both go through
 * onRefresh.
 */
public class ClassStoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

	private RecyclerView recyclerView;
	private MySwipeRefreshLayout refreshLayout;
	private LinearLayoutManager layoutManager;

	private StoryAdapter storyAdapter;

	private ArrayList<StoryBean> storyList;
	private StoryActivityApi service;
	private Button switchButton;
	private EndlessScrollListener scrollListener;
	private Context context;

	/**
	 * Id of the last story in storyList, sent as the paging cursor by load-more requests; it stays
	 * 0 until a load returns at least one story.
	 */
	private int lastStoryId;
	/**
	 * Set when a response has no "blogs" array; it blocks load-more calls until a mode-0 load
	 * clears it on the background thread.
	 */
	private boolean noMoreStories = false;
	/**
	 * Starts from the "classid" preference and then changes only through the switcher dialog; this
	 * fragment does not write it back.
	 */
	private int classId;
	/**
	 * Filled once in initViews and used only to decide whether the switch button is shown.
	 */
	private List<ClassBean> classes = new ArrayList<ClassBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.class_note_fragment, container,
				false);
		service = new StoryActivityApi(getLanguage());
		classId = AppPreferences.preferences.getInt("classid", 0);

		// Must be set before initViews, because the layout manager, ViewUtils and the adapter all
		// take this context.
		context = getActivity();
		
		initViews(view);
		setListeners();

		// Runs after setListeners because onRefresh calls scrollListener.reset, and scrollListener
		// is null until setListeners creates it.
		this.onRefresh();

		return view;
	}

	private void initViews(View view) {

		storyList = new ArrayList<StoryBean>();
		// Works on the RecyclerView inside the SuperRecyclerView wrapper, so the layout manager,
		// adapter and scroll listener set below apply to that inner view.
		recyclerView = ((SuperRecyclerView) view.findViewById(R.id.rv_class)).getRecyclerView();
		recyclerView.setVisibility(View.VISIBLE);
		refreshLayout = (MySwipeRefreshLayout) view
				.findViewById(R.id.swipe_container);

		refreshLayout.setColorSchemeResources(R.color.orange, R.color.green,
				R.color.blue);

		layoutManager = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(layoutManager);

		switchButton = (Button) view.findViewById(R.id.btn_switch);
		classes.clear();
		loadClassesFromPrefs();
		// The list holds the current class plus each "otherclass" entry, so a size of 1 or less
		// means there is nothing to switch to. An unparsable "otherclass" value leaves the size at
		// 0, which also hides the button.
		if (classes.size() <= 1) {
			switchButton.setVisibility(View.GONE);
		}
		ViewUtils.setViewSize(context, switchButton, 0.127f, 0.127f);

		// The adapter is given storyList itself, so clearing or appending to storyList and then
		// calling notifyDataSetChanged updates the screen.
		storyAdapter = new StoryAdapter(context, storyList,1);
		recyclerView.setAdapter(storyAdapter);
	}

	private void setListeners() {
		refreshLayout.setOnRefreshListener(this);

		scrollListener = new EndlessScrollListener(layoutManager) {
			@Override
			public void onLoadMore() {
				// Skips the request when the last response ended paging or while refreshLayout
				// reports that it is loading.
				if (!noMoreStories && !refreshLayout.isLoading()) {
					new StoryLoadTask(1).execute();
				}
			}
		};

		recyclerView.setOnScrollListener(scrollListener);

		storyAdapter.setOnStoryClickListener(new StoryAdapter.OnStoryClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				Intent intent = new Intent(context, StoryDetailActivity.class);
				// position indexes storyList, the same list the adapter draws from.
				intent.putExtra("storyId", storyList.get(position).getId());
				intent.putExtra("title", storyList.get(position).getTitle());
				startActivity(intent);
			}

			@Override
			public void onItemLongClick(View view, int position) {

			}
		});

		switchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebuilt from preferences on every click: entry 0 is the stored current class and
				// each "otherclass" element follows, so dialog positions match classList indexes.
				final List<ClassBean> classList = new ArrayList<ClassBean>();
				JSONArray json = null;
				String classStr = AppPreferences.preferences.getString("otherclass", "");
				try {
					json = new JSONArray(classStr);

					ClassBean sb = new ClassBean();
					sb.setClassId(AppPreferences.preferences.getInt("classid", 0));
					sb.setClassName(AppPreferences.preferences.getString("className", ""));
					sb.setNurseryName(AppPreferences.preferences
							.getString("nurseryName", ""));
					sb.setNurseryId(AppPreferences.preferences.getString("nurseryid", ""));
					classList.add(sb);

					for (int i = 0; i < json.length(); i++) {
						ClassBean cb = new ClassBean();
						// nurseryid is read as a number and turned into a String to match the
						// String form the bean stores, as the preference value is stored.
						cb.setNurseryId(json.optJSONObject(i).optInt(
								"nurseryid")
								+ "");
						cb.setClassId(json.optJSONObject(i).optInt("classid"));
						cb.setType(json.optJSONObject(i).optInt("type"));
						cb.setNurseryName(json.optJSONObject(i).optString(
								"nurseryname"));
						cb.setClassName(json.optJSONObject(i).optString(
								"classname"));

						classList.add(cb);
					}

				} catch (JSONException e) {
					// An "otherclass" value that is not a JSON array, including the empty default,
					// throws before the current class is added, so classList stays empty and no
					// dialog opens.
					e.printStackTrace();
				}
				if (classList.size() > 0) {
					String[] list = new String[classList.size()];
					for (int i = 0; i < classList.size(); i++) {
						// The entry whose class id equals the class now shown gets a check mark
						// appended to its label.
						if (classId == classList.get(i).getClassId()) {
							list[i] = classList.get(i).getNurseryName() + " "
									+ classList.get(i).getClassName() + "  √";
						} else {
							list[i] = classList.get(i).getNurseryName() + " "
									+ classList.get(i).getClassName();
						}

					}
					ListDialogBuilder.newDialog(context)
							.setAdapter(
									new ArrayAdapter<String>(context,
											R.layout.simple_list_item, list))
							.setCancelable(true)
							.setItemClickListener(new ItemClickListener() {

								@Override
								public void onItemClick(ListDialogBuilder builder,
										Object item, View view, int position) {
									builder.dismiss();
									// Choosing the class already shown only closes the dialog; any
									// other choice switches classId and reloads from the first
									// page.
									if (classId == classList.get(position)
											.getClassId()) {
										builder.dismiss();
										return;
									}
									classId = classList.get(position)
											.getClassId();
									onRefresh();
								}
							}).build().show();
				}
			}
		});

		storyAdapter
				.setOnStoryDeleteListener(new StoryAdapter.OnStoryDeleteListener() {

					@Override
					public void onDelete(final int storyIndex, int type) {

						// Two options: position 0 starts AddStoryTask, and position 1 only closes
						// the dialog.
						String[] list = new String[] {
								getResources().getString(
										R.string.add_to_baby_story),
								getResources().getString(R.string.cancel) };
						ListDialogBuilder.newDialog(context)
								.setAdapter(
										new ArrayAdapter<String>(context,
												R.layout.simple_list_item, list))
								.setCancelable(true)
								.setItemClickListener(new ItemClickListener() {

									@Override
									public void onItemClick(
											ListDialogBuilder builder,
											Object item, View view, int position) {
										if (position == 0) {
											new AddStoryTask(storyIndex)
													.execute();
										}
										builder.dismiss();
									}
								}).build().show();

					}
				});
	}

	@Override
	public void onRefresh() {
		// Clearing the list and resetting the scroll listener before the mode-0 load makes its
		// result replace the old stories instead of being appended to them.
		storyList.clear();
		storyAdapter.notifyDataSetChanged();
		scrollListener.reset(0, true);
		refreshLayout.setRefreshing(true);
		new StoryLoadTask(0).execute();
	}

	/**
	 * loadMode 0 fetches the first page for classId and 1 fetches the page after lastStoryId; any
	 * other value makes doInBackground return null, so nothing is added.
	 */
	class StoryLoadTask extends AsyncTask<String, Void, String> {

		private int loadMode;

		public StoryLoadTask(int loadMode) {
			this.loadMode = loadMode;
		}

		@Override
		protected void onPreExecute() {
			// A network type of 0 cancels the task. The spinner is stopped here because
			// onPostExecute is not called for a cancelled AsyncTask.
			if (NetworkUtils2.getNetworkType(context) == 0) {
				showToastRes(R.string.network_connection_error);
				refreshLayout.setRefreshing(false);
				cancel(true);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			if (loadMode == 0) {// 初次加载
				// Reset on the worker thread, so load-more stays blocked until the first-page
				// request is actually running.
				noMoreStories = false;
				result = service.getClassStoryList(AppPreferences.preferences.getString(
						"parentsid", ""), AppPreferences.preferences.getString(
						"parentspwd", ""), AppPreferences.preferences.getInt(
						"childrenid", 0), classId);
			} else if (loadMode == 1) {// 后续加载
				result = service.loadMoreClassStories(AppPreferences.preferences
						.getString("parentsid", ""), AppPreferences.preferences.getString(
						"parentspwd", ""), AppPreferences.preferences.getInt(
						"childrenid", 0), classId, lastStoryId);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			parseStories(result);
		}

		protected void parseStories(String result) {
			// Turned off first, so the spinner also stops when result is null.
			refreshLayout.setRefreshing(false);
			if (result != null) {
				JSONObject json;
				JSONArray storyArray;
				try {
					json = new JSONObject(result);
					// getJSONObject throws when "data" is missing, which ends in the catch; a
					// missing "blogs" array instead marks the end of paging.
					storyArray = json.getJSONObject("data").optJSONArray(
							"blogs");
					if (storyArray != null) {
						int length = storyArray.length();
						for (int i = 0; i < length; i++) {
							StoryBean sb = new StoryBean();
							sb.setId(storyArray.getJSONObject(i)
									.optInt("id"));
							sb.setTitle(storyArray.getJSONObject(i)
									.optString("theme"));
							sb.setPid(storyArray.getJSONObject(i).optInt("pid"));
							sb.setDate(storyArray.getJSONObject(i).optLong(
									"date"));
							// picurl is a path, so a fixed server address is prepended to it.
							sb.setImage("http://app-server.example" + storyArray.getJSONObject(i)
									.optString("picurl"));
							sb.setPublisher(storyArray.getJSONObject(i)
									.optString("pname"));
							sb.setUrl(storyArray.getJSONObject(i)
									.optString("url"));
							storyList.add(sb);
						}

						if (storyList.size() != 0) {
							// Takes the id of the last entry in the whole list: if the list ends
							// with id 35, the next load-more request passes 35.
							lastStoryId = storyList.get(storyList.size() - 1)
									.getId();
						}
						storyAdapter.notifyDataSetChanged();
						
					} else {
						// Only a missing array ends paging; an empty array leaves noMoreStories
						// false.
						noMoreStories = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally{
					refreshLayout.setRefreshing(false);
				}
			}
		}
	};

	/**
	 * Sends the story at storyIndex to addStoryToTree for the child stored in preferences, then
	 * shows the server's "info" text as a toast.
	 */
	class AddStoryTask extends AsyncTask<String, Void, String> {

		private int storyIndex;

		public AddStoryTask(int storyIndex) {
			this.storyIndex = storyIndex;
		}

		@Override
		protected void onPreExecute() {
			// With no network the task is cancelled before the progress dialog opens, so there is
			// no dialog left to dismiss.
			if (NetworkUtils2.getNetworkType(context) == 0) {
				showToastRes(R.string.network_connection_error);
				cancel(true);
			}else{
				showProgressDialog(context, R.string.progressing);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			// The story is looked up by index when the request runs, not when the menu was opened.
			result = service.addStoryToTree(AppPreferences.preferences.getString(
					"parentsid", ""), AppPreferences.preferences.getString("parentspwd",
					""), AppPreferences.preferences.getInt("childrenid", 0),
					storyList.get(storyIndex).getId());
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			handleAddResult(result);
		}

		protected void handleAddResult(String result) {
			// Dismissed first, so the dialog closes even when result is null or not valid JSON.
			dismissProgressDialog();
			if (result != null) {
				JSONObject json;
				try {
					json = new JSONObject(result);
					showToast(json.optString("info"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Appends to classes, so callers clear it first, as initViews does. The current class comes
	 * first, then each "otherclass" element; nothing is added when that value does not parse as a
	 * JSON array.
	 */
	private void loadClassesFromPrefs() {
		JSONArray json = null;
		String classStr = AppPreferences.preferences.getString("otherclass", "");
		try {
			json = new JSONArray(classStr);

			ClassBean sb = new ClassBean();
			sb.setClassId(AppPreferences.preferences.getInt("classid", 0));
			sb.setClassName(AppPreferences.preferences.getString("className", ""));
			sb.setNurseryName(AppPreferences.preferences.getString("nurseryName", ""));
			sb.setNurseryId(AppPreferences.preferences.getString("nurseryid", ""));
			classes.add(sb);

			for (int i = 0; i < json.length(); i++) {
				ClassBean cb = new ClassBean();
				cb.setNurseryId(json.optJSONObject(i).optInt("nurseryid") + "");
				cb.setClassId(json.optJSONObject(i).optInt("classid"));
				cb.setType(json.optJSONObject(i).optInt("type"));
				cb.setNurseryName(json.optJSONObject(i).optString("nurseryname"));
				cb.setClassName(json.optJSONObject(i).optString("classname"));

				classes.add(cb);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
