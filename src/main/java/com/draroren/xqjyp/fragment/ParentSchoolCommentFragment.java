/*
 * Lists the question comments for one parent-school item (newsId) with pull-to-refresh and
 * load-more, and opens the ask screen for that item. onCreateView builds the views and calls
 * onRefresh, which clears questions and starts a QuestionLoadTask in mode 0. The
 * SuperRecyclerView's more listener starts mode 1, using lastQuestionId as the cursor. The adapter
 * is attached only once a load finishes or fails, and each of those paths checks getAdapter() for
 * null, so it is set once. Tapping an item sends message 1 to ParentSchoolDetailActivity's
 * playbackHandler when that activity is still referenced, then opens the question's URL.
 */
package com.draroren.xqjyp.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.AskActivity;
import com.draroren.xqjyp.activity.ParentSchoolDetailActivity;
import com.draroren.xqjyp.activity.QuestionDetailActivity;
import com.draroren.xqjyp.adapter.AudioQuestionAdapter;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.entity.QuestionBean;
import com.draroren.app.util.NetworkUtils2;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ParentSchoolCommentFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{

	private SuperRecyclerView recyclerView;
	private ImageView addButton;
	private AudioQuestionAdapter questionAdapter;
	private ParentApi service;
	
	private List<QuestionBean> questions = new ArrayList<QuestionBean>();
	private int newsId;
	private int questionClass;
	private int lastQuestionId;
	private boolean noMoreQuestions = false;
	private Context context;
	private LinearLayoutManager layoutManager;
	
	/**
	 * newsId and questionClass arrive only through this constructor, not through the arguments
	 * Bundle.
	 */
	public ParentSchoolCommentFragment(int newsId,int questionClass) {
		this.newsId = newsId;
		this.questionClass = questionClass;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate so that initViews and the first load in onCreateView can use them.
		context = getActivity();
		service = new ParentApi(getLanguage());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.parent_school_comment_fg,
				container, false);
		initViews(view);
		onRefresh();
		return view;
	}

	private void initViews(View view) {
		addButton = (ImageView)view.findViewById(R.id.iv_add_comment);
		recyclerView = (SuperRecyclerView) view.findViewById(R.id.rv_school);
		
		layoutManager = new LinearLayoutManager(context);

		recyclerView.setLayoutManager(layoutManager);
		questionAdapter = new AudioQuestionAdapter(context, questions);
		
		recyclerView.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_red_light);
		recyclerView.setRefreshListener(this);
		// 10 is the item threshold passed to the library for calling onMoreAsked. Once paging has
		// ended, hideMoreProgress clears the more-spinner instead of starting a request.
		recyclerView.setupMoreListener(new OnMoreListener() {
			
			@Override
			public void onMoreAsked(int overallItemsCount, int itemsBeforeMore,
					int maxLastVisiblePosition) {
				if(!noMoreQuestions){
					new QuestionLoadTask(1).execute();
				}else{
					recyclerView.hideMoreProgress();
				}
			}
		}, 10);
		
		questionAdapter.setOnItemClickListener(new AudioQuestionAdapter.AudioItemClickListener() {
			
			@Override
			public void onItemClick(View view, int position) {
				// activityRef can hold nothing, so the handler is used only while the activity is
				// still referenced.
				if(ParentSchoolDetailActivity.activityRef.get() != null){
					ParentSchoolDetailActivity.activityRef.get().playbackHandler.sendEmptyMessage(1);
				}
				Intent intent = new Intent(context,QuestionDetailActivity.class);
				intent.putExtra("url", questions.get(position).getUrl());
				intent.putExtra("back", "家长学校");
				startActivity(intent);
			}
		});
		
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AskActivity.class);
				intent.putExtra("cate", questionClass);
				// The category is sent as an int, while the item id is sent as a String.
				intent.putExtra("news_id", newsId+"");
				startActivity(intent);
			}
		});
	}

	class QuestionLoadTask extends AsyncTask<String, Void, String>{

		private int loadMode;
		public QuestionLoadTask(int loadMode) {
			this.loadMode = loadMode;
		}
		
		@Override
		protected void onPreExecute() {
			// No network attaches the adapter if none is set yet, then cancels. onPostExecute will
			// not run for a cancelled task, so this is the only place this path attaches it.
			if(NetworkUtils2.getNetworkType(context) == 0){
				showToastRes(R.string.network_connection_error);
				if(recyclerView.getAdapter() == null){
					recyclerView.setAdapter(questionAdapter);
				}
				cancel(true);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			// Any loadMode other than 0 is treated as load-more.
			if(loadMode == 0){
				noMoreQuestions = false;
				result =  service.getVideoComments(AppPreferences.preferences.getString("parentsid", ""),
						AppPreferences.preferences.getString("parentspwd", ""),newsId+"");
			}else{
				result =  service.loadMoreVideoComments(AppPreferences.preferences.getString("parentsid", ""),
						AppPreferences.preferences.getString("parentspwd", ""),newsId+"",lastQuestionId+"");
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			parseQuestions(result);
		}

		protected void parseQuestions(String result) {
			if(result != null){
				JSONObject json;
				try {
					json = new JSONObject(result);
					JSONArray questionArray = json.optJSONArray("data");
					// A missing or empty "data" array ends paging. lastQuestionId and the notify
					// below still run on that path.
					if(questionArray != null && questionArray.length() !=0 ){
						for(int i=0;i<questionArray.length();i++){
							QuestionBean qb = new QuestionBean();
							qb.setId(questionArray.getJSONObject(i).optInt("id"));
							qb.setTitle(questionArray.getJSONObject(i).optString("title"));
							qb.setParentName(questionArray.getJSONObject(i).optString("parentsname"));
							qb.setAnswerName(questionArray.getJSONObject(i).optString("answer_name"));
							qb.setDate(questionArray.getJSONObject(i).optLong("date"));
							// questionClass of each bean is taken from the "news_id" field.
							qb.setQuestionClass(questionArray.getJSONObject(i).optInt("news_id"));
							qb.setAnswerName(questionArray.getJSONObject(i).optString("answer_name"));
							qb.setParentsAvatar(questionArray.getJSONObject(i).optString("parentsavatar"));
							qb.setPicPath(questionArray.getJSONObject(i).optString("pic_path"));
							// An empty file_path gives a null voicePath; a non-empty one gets the
							// fixed server address prepended.
							if(!questionArray.getJSONObject(i).optString("file_path").equals("")){
								qb.setVoicePath("http://app-server.example"+
										questionArray.getJSONObject(i).optString("file_path"));
							}else{
								qb.setVoicePath(null);
							}
							qb.setUrl(questionArray.getJSONObject(i).optString("url"));
							questions.add(qb);
						}
					}else{
						noMoreQuestions = true;
						if(recyclerView.getAdapter() == null){
							recyclerView.setAdapter(questionAdapter);
						}
					}
					// Uses the last entry of the whole list, so the next load-more continues after
					// the oldest loaded question.
					if(questions.size()!=0){
						lastQuestionId = questions.get(questions.size() -1).getId();
					}
					questionAdapter.notifyDataSetChanged();
					if(recyclerView.getAdapter() == null){
						recyclerView.setAdapter(questionAdapter);
					}
				} catch (JSONException e) {
					// A parse error still shows the questions added before it and reports a
					// connection error.
					e.printStackTrace();
					questionAdapter.notifyDataSetChanged();
					if(recyclerView.getAdapter() == null){
						recyclerView.setAdapter(questionAdapter);
					}
					showToastRes(R.string.network_connection_error);
				}
			}else{
				// A null result leaves the list unchanged and only attaches the adapter and
				// reports the error.
				if(recyclerView.getAdapter() == null){
					recyclerView.setAdapter(questionAdapter);
				}
				showToastRes(R.string.network_connection_error);
			}
		}
	};
	
	@Override
    public void onRefresh() {
        // Guarded because the adapter exists only after initViews. It is called from onCreateView
        // after initViews and from the refresh gesture.
        if(questions != null && questionAdapter != null){
            questions.clear();
            questionAdapter.notifyDataSetChanged();
            new QuestionLoadTask(0).execute();
        }
    }
}
