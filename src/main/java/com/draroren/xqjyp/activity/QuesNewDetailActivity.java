/*
 * Shows one question passed in through the intent, lists its answers from the server, lets the
 * user delete their own answer by long-press, and opens a screen for writing a new answer.
 * onCreate binds the views, reads the question and the stored credentials, fills the header and
 * list through setupViews, then calls loadAnswers. loadAnswers runs again in onResume and after
 * each successful delete, so the list is refetched whenever the screen comes back. The answers
 * field is shared: every response replaces it, and the long-press handler indexes into it.
 */
package com.draroren.xqjyp.activity;

import com.orhanobut.logger.Logger;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.adapter.QuesNewAnsListAdapter;
import com.draroren.xqjyp.api.ChildServiceApi;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.entity.JsonGenericsSerializator;
import com.draroren.xqjyp.entity.QuesNewAnsListBean;
import com.draroren.xqjyp.entity.QuesNewQuesListBean;
import com.draroren.xqjyp.entity.ResultBean;
import com.draroren.xqjyp.touch.RecyclerItemClickListener;
import com.draroren.app.util.AppUtil;
import com.draroren.xqjyp.widget.CircleImageView;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.callback.GenericsCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

public class QuesNewDetailActivity extends BaseActivity {
    @BindView(R.id.tv_ques_title)
    TextView mTvQuesTitle;
    @BindView(R.id.tv_ques_content)
    TextView mTvQuesContent;
    @BindView(R.id.civ_parents_avatar)
    CircleImageView mCivParentsAvatar;
    @BindView(R.id.tv_parents_name)
    TextView mTvParentsName;
    @BindView(R.id.tv_ques_date)
    TextView mTvQuesDate;
    @BindView(R.id.rv_ques_new_ans_list)
    SuperRecyclerView mRvQuesNewAnsList;
    @BindView(R.id.btn_answer_ques)
    Button mBtnAnswerQues;
    private Context context;
    private LinearLayoutManager layoutManager;
    QuesNewQuesListBean.QuesNewQuesEntity question;
    ChildServiceApi userSession;
    ParentApi questionApi;
    QuesNewAnsListAdapter answerAdapter;

    String parentsId;
    String parentsPwd;
    String childrenId;
    String nurseryId;

    /**
     * Replaced as a whole by every loadAnswers response; it stays null until the first response
     * arrives.
     */
    private List<QuesNewAnsListBean.QuesNewAnsEntity> answers;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ques_new_detail);
        ButterKnife.bind(this);
        context = this;
        userSession = new ChildServiceApi();
        // Callers must put a serializable QuesNewQuesEntity under "question"; setupViews and
        // loadAnswers read it without a null check.
        question = (QuesNewQuesListBean.QuesNewQuesEntity) getIntent().getSerializableExtra("question");
        questionApi = new ParentApi(getCurrentLanguage());
        parentsId = AppPreferences.PreferenceStore.getString("parentsid", "");
        parentsPwd = AppPreferences.PreferenceStore.getString("parentspwd", "");
        // The child id is stored as an int with default 0 and turned into a string here, so 5
        // becomes "5".
        childrenId = "" + AppPreferences.PreferenceStore.getInt("childrenid", 0);
        nurseryId = AppPreferences.PreferenceStore.getString("nurseryid", "");

        setupViews();
        // Android calls onResume straight after onCreate, so the first showing issues this request
        // and also the one in onResume.
        loadAnswers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches whenever the screen returns, for example after AnswerQuesActivity closes, so a
        // newly posted answer appears.
        loadAnswers();
    }

    /**
     * Sends the parent credentials, nursery id and the question's class and question ids, and
     * builds a fresh adapter from each response instead of updating the old one.
     */
    private void loadAnswers() {
        questionApi.getAnswerList(parentsId, parentsPwd, nurseryId, question.getClassId(), question.getQuestionId(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure this only swaps the progress indicator from setupViews for the list;
                // whatever list was shown stays.
                mRvQuesNewAnsList.showRecycler();
            }

            @Override
            public void onResponse(String response, int id) {
                Logger.i(response);
                QuesNewAnsListBean bean = new Gson().fromJson(response, QuesNewAnsListBean.class);
                // The same list object goes to the adapter, so a position from the touch listener
                // indexes the row that was pressed.
                answers = bean.getData();
                answerAdapter = new QuesNewAnsListAdapter(context, answers);
                mRvQuesNewAnsList.setAdapter(answerAdapter);
                answerAdapter.notifyDataSetChanged();
                mRvQuesNewAnsList.showRecycler();
            }
        });
    }

    private void setupViews() {
        showBackButton("");
        setToolbarTitle("");

        // The avatar is fetched only when a path exists; the stored value is a relative path
        // appended to the server base.
        if (!TextUtils.isEmpty(question.getParentsavatar()))
            Picasso.with(context).load("http://server.example" + question.getParentsavatar()).into(mCivParentsAvatar);
        mTvQuesTitle.setText(question.getTitle());
        // Both branches set visibility, so an empty body hides the view and a non-empty one shows
        // it with the text.
        if (TextUtils.isEmpty(question.getContent())) {
            mTvQuesContent.setVisibility(View.GONE);
        } else {
            mTvQuesContent.setVisibility(View.VISIBLE);
            mTvQuesContent.setText(question.getContent());
        }
        mTvParentsName.setText(question.getParentsname());
        mTvQuesDate.setText(AppUtil.formatDate(question.getDate()));

        layoutManager = new LinearLayoutManager(context);
        mRvQuesNewAnsList.setLayoutManager(layoutManager);
        // The progress indicator stays until loadAnswers calls showRecycler, on success or on
        // error.
        mRvQuesNewAnsList.showProgress();
        mRvQuesNewAnsList.addOnItemTouchListener(new RecyclerItemClickListener(context, mRvQuesNewAnsList.getRecyclerView(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }

            @Override
            public void onItemLongClick(View view, int position) {
                // Reads from the answers field, which the latest response set.
                final QuesNewAnsListBean.QuesNewAnsEntity answer = answers.get(position);
                // only the author of an answer may delete it
                if (answer.getParentsid().equals(userSession.getParentsId())) {
                    new AlertDialog.Builder(context)
                            .setTitle("")
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The delete request needs only the answer id; the outcome is reported
                            // through a ResultBean.
                            userSession.deleteAnswer(answer.getAnsId(), new GenericsCallback<ResultBean>(new JsonGenericsSerializator()) {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    showToastRes(R.string.net_error);
                                    Logger.e(e, "");
                                }

                                @Override
                                public void onResponse(ResultBean response, int id) {
                                    // The server's info text is shown whatever the status, and
                                    // only "success" triggers a reload.
                                    showToast(response.getInfo());
                                    if (response.getStatus().equals("success")) {
                                        loadAnswers();
                                    }
                                }
                            });
                        }
                    }
                    ).create().show();
                }
            }

        }));
    }

    /**
     * Passes the question id and title to AnswerQuesActivity; the new answer shows up through the
     * reload in onResume.
     */
    @OnClick(R.id.btn_answer_ques)
    public void onClick(View view) {
        Intent myIntent = new Intent(context, AnswerQuesActivity.class);
        myIntent.putExtra("question_id", question.getQuestionId());
        myIntent.putExtra("question_title", question.getTitle());
        startActivity(myIntent);
    }
}
