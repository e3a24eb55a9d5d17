/*
 * Keeps a single questions list that the adapter renders, the item clicks read and both loaders
 * write. The first page comes from QuestionLoadTask, which runs the blocking getQuestionNewList
 * off the main thread and replaces the list; further pages come from the callback-based
 * getQuestionNewListMore, which appends. Both requests send the parent's id, password and nursery
 * id from AppPreferences plus this tab's class id. The initial load and pull-to-refresh share
 * onRefresh.
 */
package com.draroren.xqjyp.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.QuesNewDetailActivity;
import com.draroren.xqjyp.adapter.QuesNewQuesListAdapter;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.entity.QuesNewQuesListBean;
import com.draroren.xqjyp.touch.RecyclerItemClickListener;
import com.google.gson.Gson;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * One category tab of QuestionNewActivity: the questions of that category, refreshed by pulling
 * and paged by the last question id. A row opens QuesNewDetailActivity.
 */
@SuppressLint("ValidFragment")
public class QuestionNewFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Stored as text and passed as such to both list requests; a class id of 3 becomes "3".
     */
    private String classId;
    private SuperRecyclerView recyclerView;
    /**
     * This same list object is handed to the adapter, and the code only changes it in place, each
     * change followed by notifyDataSetChanged.
     */
    private List<QuesNewQuesListBean.QuesNewQuesEntity> questions = new ArrayList<>();
    private QuesNewQuesListAdapter adapter;
    private ParentApi questionApi;
    /**
     * Read once in onCreateView, with empty strings when nothing is stored.
     */
    private String parentsId, parentsPwd, nurseryId;

    public QuestionNewFragment(int classId) {
        this.classId = "" + classId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question_new, container, false);
        // Built with the current language before any load below uses it.
        questionApi = new ParentApi(getLanguage());
        parentsId = AppPreferences.PreferenceStore.getString("parentsid", "");
        parentsPwd = AppPreferences.PreferenceStore.getString("parentspwd", "");
        nurseryId = AppPreferences.PreferenceStore.getString("nurseryid", "");

        recyclerView = (SuperRecyclerView) view.findViewById(R.id.rv_question_new);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new QuesNewQuesListAdapter(getActivity(), questions);
        recyclerView.setAdapter(adapter);
        recyclerView.setRefreshListener(this);
        // Paging: SuperRecyclerView calls onMoreAsked as the list end nears, with 10 passed as its
        // threshold argument.
        recyclerView.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
                loadMore();
            }
        }, 10);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView.getRecyclerView(),
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The tapped position indexes questions, the list the adapter was built
                        // on, and that entity goes to the detail screen under the "question" key.
                        Intent intent = new Intent(getActivity(), QuesNewDetailActivity.class);
                        intent.putExtra("question", questions.get(position));
                        startActivity(intent);
                    }

                    @Override
                    public void onItemLongClick(View view, int pos) {
                    }
                }));
        // The first load goes through the same path as a pull, so it replaces whatever questions
        // holds.
        onRefresh();
        return view;
    }

    @Override
    public void onRefresh() {
        new QuestionLoadTask().execute();
    }

    /**
     * Gson maps the whole response onto QuesNewQuesListBean and only its data list is kept; both
     * callers treat a null result as no questions.
     */
    private List<QuesNewQuesListBean.QuesNewQuesEntity> parse(String json) {
        return new Gson().fromJson(json, QuesNewQuesListBean.class).getData();
    }

    private void loadMore() {
        // With nothing loaded there is no last id to page from, so the spinner is just hidden and
        // no request is made.
        if (questions.isEmpty()) {
            recyclerView.hideMoreProgress();
            return;
        }
        // The last shown question's id is the page key: a list ending with id "31" sends "31".
        String lastId = questions.get(questions.size() - 1).getQuestionId();
        questionApi.getQuestionNewListMore(parentsId, parentsPwd, nurseryId, classId, lastId, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The more-spinner is hidden first on both outcomes, so it stops whether or not
                // rows arrive.
                recyclerView.hideMoreProgress();
                showToastRes(R.string.net_error);
            }

            @Override
            public void onResponse(String response, int id) {
                recyclerView.hideMoreProgress();
                List<QuesNewQuesListBean.QuesNewQuesEntity> more = parse(response);
                // An empty or missing page leaves the list as is, so repeated end-of-list requests
                // add nothing.
                if (more != null && !more.isEmpty()) {
                    questions.addAll(more);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Wraps the blocking getQuestionNewList in an AsyncTask; an IOException becomes a null result.
     */
    class QuestionLoadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                return questionApi.getQuestionNewList(parentsId, parentsPwd, nurseryId, classId);
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The refresh spinner stops on every outcome; on a network error the previous
            // questions stay shown.
            recyclerView.setRefreshing(false);
            if (result == null) {
                showToastRes(R.string.net_error);
                return;
            }
            List<QuesNewQuesListBean.QuesNewQuesEntity> data = parse(result);
            // Cleared before adding so a refresh replaces rather than appends; a null data list
            // leaves the tab empty.
            questions.clear();
            if (data != null) {
                questions.addAll(data);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
