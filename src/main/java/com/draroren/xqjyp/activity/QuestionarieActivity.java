/*
 * Lists questionnaires for the parent to fill in and opens the chosen one. onCreate sets up a
 * SuperRecyclerView whose adapter wraps the questionnaires list, installs the click handler and
 * starts a refresh. onResume refreshes again, so on first launch two loads start one after the
 * other. Each refresh runs LoadListTask, which checks the network on the main thread, reads the
 * saved credentials and class id and calls getAssessList in the background, then replaces the
 * contents of the shared list. Clicking an item whose answer status is 1 only shows a toast; any
 * other item opens EvaluationDetailActivity with its id and URL and this page's title.
 */
package com.draroren.xqjyp.activity;

import com.orhanobut.logger.Logger;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.QuestionaireAdapter;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.entity.QuestionaireListBean;
import com.draroren.app.util.GsonUtil;
import com.draroren.app.util.NetworkUtils2;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 填写问卷调查
 */
public class QuestionarieActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
	private SuperRecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	/**
	 * The adapter is given this same list, and each load clears and refills it in place.
	 */
	private List<QuestionaireListBean.QuestionaireBean> questionnaires = new ArrayList<QuestionaireListBean.QuestionaireBean>();
	private QuestionaireAdapter adapter;

	private Context context;
	private ParentApi questionApi;
	private String pageTitle;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_common_list);
		context = this;
		// Built before initList and onRefresh, because the background task calls it.
		questionApi = new ParentApi(getCurrentLanguage());
		pageTitle = getIntent().getStringExtra("title");
		initList();
		initItemClickListener();
		onRefresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		onRefresh();
	}

	private void initList() {
		setToolbarTitle(pageTitle);
		showBackButton("");
		recyclerView = (SuperRecyclerView) findViewById(R.id.notice_list);
		layoutManager = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new QuestionaireAdapter(context, questionnaires);
		recyclerView.setAdapter(adapter);
		// The progress view stays until showResult calls showRecycler.
		recyclerView.showProgress();
	}

	private void initItemClickListener() {
		adapter.setOnItemClickListener(new QuestionaireAdapter.QuestionaireItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				Intent intent = new Intent(context, EvaluationDetailActivity.class);
				// The intent is built before the status check, but it is only started for
				// unanswered items.
				intent.putExtra("back", pageTitle);
				// position indexes questionnaires directly, which holds because the adapter shows
				// this same list.
				intent.putExtra("wjId", questionnaires.get(position).getId());
				intent.putExtra("url", questionnaires.get(position).getShow_url());
				if (questionnaires.get(position).getAnswer_status() == 1) {
					showToast("该问卷已答!");
					return;
				} else {
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// A new task is created on every refresh because an AsyncTask instance can only be
		// executed once.
		new LoadListTask().execute();
	}

	class LoadListTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			if (NetworkUtils2.getNetworkType(context) == 0) {
				showToastRes(R.string.network_connection_error);
				// When a task is cancelled, AsyncTask calls onCancelled instead of onPostExecute,
				// so the current list stays unchanged.
				this.cancel(true);
				return;
			}

		}

		@Override
		protected String doInBackground(String... params) {
			String parentsId = AppPreferences.PreferenceStore.getString("parentsid", "");
			String parentsPwd = AppPreferences.PreferenceStore.getString("parentspwd", "");
			// classid is stored as an int, so a missing value is sent as "0".
			String classId = AppPreferences.PreferenceStore.getInt("classid", 0) + "";
			String nurseryId = AppPreferences.PreferenceStore.getString("nurseryid", "");
			// This call blocks, which is why it runs in doInBackground and not on the main thread.
			return questionApi.getAssessList(parentsId, parentsPwd, classId, nurseryId);
		}

		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}

		protected void showResult(String result) {
			Logger.d(result);
			if (result == null) {
				showToastRes(R.string.network_connection_error);
				return;
			}
			QuestionaireListBean listBean = GsonUtil.fromJson2(result, QuestionaireListBean.class);
			// When parsing fails or data is null, the previous items are kept but the list is
			// still shown.
			if (listBean != null && listBean.getData() != null) {
				questionnaires.clear();
				questionnaires.addAll(listBean.getData());
				adapter.setQuestionaires(questionnaires);
				adapter.notifyDataSetChanged();
			}
			recyclerView.showRecycler();
		}

	}
}
