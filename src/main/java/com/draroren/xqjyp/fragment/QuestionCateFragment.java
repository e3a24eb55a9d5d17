/*
 * Lists parent questions, together with a list of experts, with pull-to-refresh and loading on
 * scroll to the bottom. Each QuestionLoadTask runs with mode 0 for a refresh or mode 1 for the
 * next page. It cancels itself in onPreExecute when there is no network, and otherwise fetches
 * with the stored credentials in the background. Its handleResult parses "expertlist" into
 * professors and "questionlist" into questions, and keeps lastId as the paging cursor. The adapter
 * is created once, on the first parsed response, and shares both lists. Other code can switch
 * pull-to-refresh on or off through refreshHandler and reach the live fragment through the static
 * instance field.
 */
package com.draroren.xqjyp.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.ParentSchoolActivity;
import com.draroren.xqjyp.adapter.MultipleItemAdapter;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.entity.ProfessorBean;
import com.draroren.xqjyp.entity.QuestionBean;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.app.util.NetworkUtils2;
import com.draroren.xqjyp.widget.EndlessScrollListener;
import com.draroren.xqjyp.widget.FullyLinearLayoutManager;
import com.draroren.xqjyp.widget.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionCateFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private FullyLinearLayoutManager layoutManager;
    private MySwipeRefreshLayout refreshLayout;
    private EndlessScrollListener scrollListener;
    private List<QuestionBean> questions;
    private List<ProfessorBean> professors;
    private MultipleItemAdapter adapter;
    private Context context;
    private boolean endReached;
    private String backSource;
    private int lastId;
    private ParentApi api;
    /**
     * Set in onCreate and cleared in onDestroy only if it still points at this fragment, so
     * destroying an older instance does not clear a newer one.
     */
    public static QuestionCateFragment instance;
    // what 0 禁用下拉刷新，1 启用下拉刷新
    public Handler refreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 0) {
                refreshLayout.setEnabled(false);
            }
            if (message.what == 1) {
                refreshLayout.setEnabled(true);
            }
            return false;
        }
    });


    /**
     * The lists are created here so they exist before any load and can be given to the adapter
     * when it is built.
     */
    public QuestionCateFragment() {
        questions = new ArrayList<>();
        endReached = false;
        professors = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        instance = this;
        api = new ParentApi(getLanguage());
        // The back label is captured from ParentSchoolActivity's static title when the fragment is
        // created.
        backSource = ParentSchoolActivity.title;
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.question_all, container, false);
        initViews(view);
        initListeners();
        // The first load is started directly.
        // The adapter only exists after a successful first load.
        refreshLayout.setRefreshing(true);
        QuestionLoadTask task = new QuestionLoadTask(0);
        task.execute();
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
    private void initListeners() {
        refreshLayout.setOnRefreshListener(this);
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                //滑动底部自动加载
                if (!endReached && !refreshLayout.isRefreshing()) {
                    QuestionLoadTask task = new QuestionLoadTask(1);
                    task.execute();
                }
            }
        };

        recyclerView.setOnScrollListener(scrollListener);
    }

    @Override
    public void onRefresh() {
        if (questions == null || scrollListener == null) {
            return;
        }

        // The scroll listener's state is reset before the reload, so paging detection starts over
        // from the top.
        scrollListener.reset(0,true);

        refreshLayout.setRefreshing(true);
        QuestionLoadTask task = new QuestionLoadTask(0);
        task.execute();
    }

    /**
     * 问题加载线程
     * mode 0刷新 1加载更多
     */
    class QuestionLoadTask extends AsyncTask<String, Object, String> {
        private int mode;

        public QuestionLoadTask(int mode) {
            this.mode = mode;
        }

        @Override
        protected void onPreExecute() {

            int type = NetworkUtils2.getNetworkType(context);
            if (type == 0) {
                // Cancelling here means onPostExecute, and so handleResult, never runs for this
                // task, which is why the spinner is stopped on this path.
                showToastRes(R.string.network_connection_error);
                refreshLayout.setRefreshing(false);
                cancel(true);
                return;
            }
        }

        @Override
        protected String doInBackground(String[] params) {
            //URL地址加载数据
            return fetchData(params);
        }

        protected String fetchData(String... params) {
            if (mode == 0) {
                // Only a refresh resets endReached. This happens on the background thread, before
                // the request is sent.
                endReached = false;
                return api.getQuestionList(AppPreferences.prefs.getString("parentsid", ""), AppPreferences.prefs.getString("parentspwd", ""), null);
            } else {
                // The next page is requested after lastId; if the last question shown has id 40,
                // the cursor sent is "40".
                return api.loadMoreQuestions(AppPreferences.prefs.getString("parentsid", ""), AppPreferences.prefs.getString("parentspwd", ""), null, lastId + "");
            }
        }

        @Override
        protected void onPostExecute(String response) {
            //显示请求结果
            handleResult(response);
        }

        protected void handleResult(String resultStr) {
            // The spinner is stopped first, so every outcome below leaves it hidden.
            refreshLayout.setRefreshing(false);
            if (resultStr == null) {
                showToastRes(R.string.network_connection_error);
                return;
            }
            // A refresh empties both lists once the response arrives so it rebuilds them from scratch.
            if (mode == 0) {
                questions.clear();
                professors.clear();
            }
            try {
                JSONObject jsObj = new JSONObject(resultStr);
                JSONArray jsArr = jsObj.optJSONArray("expertlist");

                // Without an "expertlist" array, professors keeps its contents, which a refresh
                // has already emptied.
                if (jsArr != null) {
                    for (int i = 0; i < jsArr.length(); i++) {
                        ProfessorBean professorBean = new ProfessorBean();

                        professorBean.id = jsArr.getJSONObject(i).optInt("id");
                        professorBean.nickName = jsArr.getJSONObject(i).optString("nickname");
                        professorBean.professorName = jsArr.getJSONObject(i).optString("username");
                        // The avatar always gets the fixed host prefix, even when "userpic" is
                        // empty.
                        professorBean.professorPic = "http://school.example" + jsArr.getJSONObject(i).optString("userpic");

                        professors.add(professorBean);
                    }
                }
                JSONArray jsArr2 = jsObj.optJSONArray("questionlist");
                // Only a missing "questionlist" ends paging. An empty array leaves endReached
                // false, so a later scroll asks again with the same lastId.
                if (jsArr2 == null) {
                    endReached = true;
                } else {

                    for (int i = 0; i < jsArr2.length(); i++) {
                        QuestionBean quesBean = new QuestionBean();

                        quesBean.setId(jsArr2.getJSONObject(i).optInt("id"));
                        quesBean.setTitle(jsArr2.getJSONObject(i).optString("title"));
                        quesBean.setParentName(jsArr2.getJSONObject(i).optString("parentsname"));
                        quesBean.setDate(jsArr2.getJSONObject(i).optLong("date"));
                        quesBean.setQuestionClass(jsArr2.getJSONObject(i).optInt("question_class"));
                        quesBean.setAnswerName(jsArr2.getJSONObject(i).optString("answer_name"));
                        quesBean.setParentsAvatar(jsArr2.getJSONObject(i).optString("parentsavatar"));
                        quesBean.setUrl(jsArr2.getJSONObject(i).optString("url"));
                        // optString returns "" when "file_path" is absent, so a missing or empty
                        // path gives a null voice path; otherwise the path is prefixed with the
                        // host.
                        if (!jsArr2.getJSONObject(i).optString("file_path").equals("")) {
                            quesBean.setVoicePath("http://school.example" + jsArr2.getJSONObject(i).optString("file_path"));
                        } else {
                            quesBean.setVoicePath(null);
                        }

                        questions.add(quesBean);

                    }
                }

                // The cursor is the id of the last question in the whole list; an empty list
                // leaves the previous lastId unchanged.
                if (questions.size() != 0) {
                    lastId = questions.get(questions.size() - 1).getId();
                }
                // If the first load fails, the adapter stays null and the next successful load
                // creates it. After that, loads only notify it of changes.
                if (adapter == null) {
                    adapter = new MultipleItemAdapter(context, questions,professors,backSource,getChildFragmentManager());
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                // On a parse error the lists may be partly filled. After a refresh they were
                // already cleared, so the notify shows whatever was parsed before the failure.
                e.printStackTrace();
                showToastRes(R.string.network_connection_error);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
