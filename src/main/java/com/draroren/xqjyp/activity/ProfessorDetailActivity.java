/*
 * Shows an expert's profile and a paged list of their answered questions, with pull-to-refresh and
 * endless scrolling. onCreate reads the expert id from the Intent and starts a first load in mode
 * 0; the scroll listener asks for more in mode 1. QuestionLoadTask turns the questionlist array
 * into QuestionBean objects in the shared questions list and records the last id as the cursor for
 * the next page. The adapter is created on the first successful load with the expert info from
 * that response, and later loads only notify it.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.ProfessorMultipleItemAdapter;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.entity.QuestionBean;
import com.draroren.app.util.NetworkUtils2;
import com.draroren.xqjyp.widget.EndlessScrollListener;
import com.draroren.xqjyp.widget.FullyLinearLayoutManager;
import com.draroren.xqjyp.widget.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfessorDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private Context context;
    private MySwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;
    private FullyLinearLayoutManager layoutManager;
    private ProfessorMultipleItemAdapter adapter;
    private EndlessScrollListener scrollListener;
    private ParentApi expertApi;
    private List<QuestionBean> questions = new ArrayList<>();
    /**
     * Set when a response lacks "questionlist" and cleared by each mode-0 load; while set,
     * scrolling starts no new loads.
     */
    private boolean noMoreData = false;
    private int expertId;
    private String title;
    private String backLabel;
    /**
     * Id of the last question in the list; it is sent as the cursor when asking for more.
     */
    private int lastQuestionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.professor_detail);
        context = this;
        expertApi = new ParentApi(getCurrentLanguage());

        // -1 is used when the Intent has no "expId" and is sent to the server as "-1".
        expertId = getIntent().getIntExtra("expId", -1);
        backLabel = getIntent().getStringExtra("back");

        initViews();
        initListeners();

        swipeLayout.setRefreshing(true);
        // Mode 0 requests the first page and replaces any questions already held.
        new QuestionLoadTask(0).execute();
    }

    private void initViews() {
        showBackButton("");
        setToolbarTitleRes(R.string.professor_detail);
        title = getResources().getString(R.string.professor_detail);

        recyclerView = (RecyclerView) findViewById(R.id.rv_question_list);
        recyclerView.setHasFixedSize(true);

        swipeLayout = (MySwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);

        layoutManager = new FullyLinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

    }

    private void initListeners() {
        swipeLayout.setOnRefreshListener(this);

        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                // Skipping load-more during a refresh keeps a mode-1 result from being appended
                // while a mode-0 reload is in progress.
                if (!noMoreData && !swipeLayout.isRefreshing()) {
                    new QuestionLoadTask(1).execute();
                }
            }
        };

        recyclerView.setOnScrollListener(scrollListener);
    }

    @Override
    public void onRefresh() {
        if (questions != null && scrollListener != null) {
            // Resets the endless scroll listener so scrolling can ask for pages again after the
            // reload.
            scrollListener.reset(0, true);
            swipeLayout.setRefreshing(true);

            new QuestionLoadTask(0).execute();
        }
    }

    /**
     * mode 0 loads the first page and clears the list; mode 1 appends the page after
     * lastQuestionId.
     */
    class QuestionLoadTask extends AsyncTask<String, Void, String> {
        private int mode;
        public QuestionLoadTask(int mode) {
            super();
            this.mode = mode;
        }

        @Override
        protected String doInBackground(String... params) {
            return requestQuestions(params);
        }

        @Override
        protected void onPreExecute() {
            if (NetworkUtils2.getNetworkType(context) == 0) {
                showToastRes(R.string.network_connection_error);
                swipeLayout.setRefreshing(false);
                // Cancelling here means AsyncTask calls onCancelled instead of onPostExecute, so
                // showQuestions never runs for this task.
                cancel(true);
                return;
            }
        }


        @Override
        protected void onPostExecute(String jsonString) {
            showQuestions(jsonString);
        }

        protected String requestQuestions(String... params) {
            String urlString = "";
            if (mode == 0) {
                // A reload clears the end-of-data flag so endless scrolling can resume.
                noMoreData = false;
                urlString = expertApi.getExpertInfo(AppPreferences.store.getString("parentsid", ""),
                        AppPreferences.store.getString("parentspwd", ""),
                        "" + expertId);
            } else {
                urlString = expertApi.getExpertInfoMore(AppPreferences.store.getString("parentsid", ""),
                        AppPreferences.store.getString("parentspwd", ""),
                        "" + expertId, "" + lastQuestionId);
            }
            return urlString;
        }

        protected void showQuestions(String jsonString) {
            swipeLayout.setRefreshing(false);

            // A null result stops after a toast, keeping the current list.
            if (jsonString == null) {
                showToastRes(R.string.network_connection_error);
                return;
            }

            try {
                JSONObject response = new JSONObject(jsonString);
                JSONObject expert_info = response.optJSONObject("expert_info");
                JSONArray list = response.optJSONArray("questionlist");

                // With no array, the list and the cursor are left untouched.
                if (list == null) {
                    noMoreData = true;
                    return;
                }

                if (mode == 0) {
                    questions.clear();
                }

                for (int i = 0; i < list.length(); i++) {
                    QuestionBean bean = new QuestionBean();

                    int id = list.getJSONObject(i).optInt("id");
                    bean.setId(id);
                    String title = list.getJSONObject(i).optString("title");
                    bean.setTitle(title);
                    String parentsname = list.getJSONObject(i).optString("parentsname");
                    bean.setParentName(parentsname);
                    long date = list.getJSONObject(i).optLong("date");
                    bean.setDate(date);
                    int question_class = list.getJSONObject(i).optInt("question_class");
                    bean.setQuestionClass(question_class);
                    String answer_name = list.getJSONObject(i).optString("answer_name");
                    bean.setAnswerName(answer_name);
                    String parentsavatar = list.getJSONObject(i).optString("parentsavatar");
                    bean.setParentsAvatar(parentsavatar);
                    // 问答文章链接
                    String url = list.getJSONObject(i).optString("url");
                    bean.setUrl(url);
                    // 语音链接
                    String file_path = list.getJSONObject(i).optString("file_path");
                    // An empty "file_path" means the question has no voice clip, and the bean gets
                    // null; otherwise the relative path is prefixed with the server host.
                    if (!file_path.equals("")) {
                        file_path = "http://server.example" + file_path;
                        bean.setVoicePath(file_path);
                    } else {
                        bean.setVoicePath(null);
                    }

                    questions.add(bean);
                }

                // Left unchanged when the list is empty, so the next load-more reuses the old
                // cursor.
                if (questions.size() != 0)
                    lastQuestionId = questions.get(questions.size() - 1).getId();

                // expert_info is read only on the first successful load; later responses update
                // the questions alone. The title passed here is the activity field, not the
                // per-question title from the loop above.
                if (adapter == null){
                    adapter = new ProfessorMultipleItemAdapter(context, expert_info, questions, title, expertId);
                    // 添加 初始adapter
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed response shows the same message as a network failure.
                showToastRes(R.string.network_connection_error);
            }
        }
    }
}
