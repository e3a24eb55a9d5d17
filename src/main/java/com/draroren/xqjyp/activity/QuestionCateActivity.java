/*
 * Shows a pull-to-refresh list of question categories fetched from the server; tapping one opens
 * QuestionActivity for that category. onCreate builds the RecyclerView over the shared categories
 * list, registers listeners and triggers a first refresh. Each refresh starts a
 * LoadCategoriesTask. Its onPreExecute aborts when there is no network, doInBackground calls the
 * API with the stored parent credentials, and onPostExecute parses the "question_class" JSON array
 * back into the list and notifies the adapter.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.QuestionCateAdapter;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.entity.QuestionCateBean;
import com.draroren.app.util.NetworkUtils2;
import com.draroren.xqjyp.widget.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionCateActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {

	private RecyclerView recyclerView;
	private MySwipeRefreshLayout swipeRefresh;
	
	 /**
	  * Handed to the adapter in initViews and refilled in place by parseCategories, which then
	  * calls notifyDataSetChanged.
	  */
	 private List<QuestionCateBean> categories=new ArrayList<QuestionCateBean>();
	 private QuestionCateAdapter adapter;
	
	 private LinearLayoutManager layoutManager;
	 
	 private Context context;
	 
	 private ParentApi apiClient;
	 
	 private String backTarget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_category);
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		settings.edit().remove("infile").commit();
		
		context = this;
		apiClient = new ParentApi(getCurrentLanguage());
		// Forwarded unchanged as the "back" extra to QuestionActivity when an item is tapped.
		backTarget = getIntent().getStringExtra("back");
		initViews();
		setListeners();
		// Loads the categories as soon as the screen opens and shows the spinner, without waiting
		// for a pull gesture.
		onRefresh();
	}

	private void initViews() {
		setToolbarTitleRes(R.string.question_cate);
		showBackButton("");
		recyclerView = (RecyclerView) findViewById(R.id.rv_question_cate);
		
		swipeRefresh = (MySwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green,
		R.color.blue);
		swipeRefresh.setRefreshing(false);
		
		layoutManager = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new QuestionCateAdapter(context, categories);
		recyclerView.setAdapter(adapter);
	}
	
	private void setListeners() {
		adapter.setOnItemClickListener(new QuestionCateAdapter.QuestionCateItemClickListener() {
			
			@Override
			public void onItemClick(View view, int position) {
				Intent intent = new Intent(context, QuestionActivity.class);
				// The position indexes categories directly, so it relies on the adapter's rows
				// matching this list's order.
				intent.putExtra("cate", categories.get(position).getId());
				intent.putExtra("back", backTarget);
				intent.putExtra("title", categories.get(position).getClassName());
				startActivity(intent);
			}
		});
		swipeRefresh.setOnRefreshListener(this);
	}
	
	@Override
	public void onRefresh() {
		// The spinner is turned off again either by the no-network branch in onPreExecute or at
		// the start of parseCategories.
		swipeRefresh.setRefreshing(true);
		// A fresh task is created on each refresh because an AsyncTask instance can only be
		// executed once.
		new LoadCategoriesTask().execute();
	}
	
	class LoadCategoriesTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
			//判断网络
			if(0 == NetworkUtils2.getNetworkType(context)){
				showToastRes(R.string.network_connection_error);
				swipeRefresh.setRefreshing(false);
				cancel(true);
				return;
			}
		}

		@Override
		protected String doInBackground(String... params) {
			return loadCategories(params);
		}
		
		@Override
		protected void onPostExecute(String result) {
			parseCategories(result);
		}

		protected String loadCategories(String... params) {
			// Missing credentials are sent as empty strings. A null return is treated by
			// parseCategories as a network error.
			String result= apiClient.getQuestionClassList(AppPreferences.preferenceStore.getString("parentsid", ""), AppPreferences.preferenceStore.getString("parentspwd", ""));
			return result;
		}

		protected void parseCategories(String result) {
			// Stopped before any branch so the spinner clears on every path, including the early
			// return and the JSON error.
			swipeRefresh.setRefreshing(false);
			if (null == result) {
				showToastRes(R.string.network_connection_error);
			} else {
				try {
					JSONObject jsonObject=new JSONObject(result);
					JSONArray categoryArray=jsonObject.optJSONArray("question_class");
					// optJSONArray gives null when the key is absent or not an array; the previous
					// list is then left as it was.
					if(categoryArray == null){
						showToast("暂无分类内容");
						return;
					}
					// The list is cleared only after an array is found. For {"question_class":[]}
					// the list is emptied, the loop runs zero times and the adapter shows no rows.
					categories.clear();
					for (int i=0; i<categoryArray.length(); i++) {
						QuestionCateBean bean=new QuestionCateBean();
						// The opt getters fall back to 0 for the id and "" for the strings.
						// getJSONObject throws if an element is not an object.
						bean.setId(categoryArray.getJSONObject(i).optInt("id"));
						bean.setClassName(categoryArray.getJSONObject(i).optString("classname"));
						bean.setClassPic(categoryArray.getJSONObject(i).optString("classpic"));
						bean.setClassInfo(categoryArray.getJSONObject(i).optString("classinfo"));
						categories.add(bean);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					// Notify even on failure, because by then the list may already be cleared or
					// partly refilled.
					adapter.notifyDataSetChanged();
					showToastRes(R.string.network_connection_error);
				}
			}
		}
	}
}
