/*
 * Lists questions in one of two modes: the user's own questions when no category arrives in the
 * intent (-1), or a category's questions along with a banner of experts. Two AsyncTasks fetch
 * either the first page (pageMode 0, refresh) or the next page (pageMode 1, keyed by
 * lastQuestionId), then parse the JSON into the shared questions list on the main thread.
 * endReached stops load-more once an empty page arrives and is reset by a refresh. The expert
 * banner auto-scrolls: a Timer thread posts messages to scrollHandler, started in onResume and
 * cancelled in onStop. The static instance and the public reloadHandler let other code trigger a
 * refresh.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.draroren.app.util.NetworkUtils2;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.adapter.AudioQuestionAdapter;
import com.draroren.xqjyp.adapter.ProfessorPagerAdapter;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.entity.ProfessorBean;
import com.draroren.xqjyp.entity.QuestionBean;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener{
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this activity.
	 */
	public static QuestionActivity instance;

	private SuperRecyclerView recyclerView;

	private TextView askButton;

	private ParentApi questionApi;

	private Context context;
	private LinearLayoutManager layoutManager;
	private AudioQuestionAdapter questionAdapter;

	private String title;//标题
	private String backTitle;//标题
	/**
	 * -1 is the intent default and selects the user's own question list; any other value is sent
	 * as the category id.
	 */
	private int category;//问题分类

	private List<QuestionBean> questions = new ArrayList<>();
	/**
	 * Id of the last item in questions, sent as the cursor for the next page; it is updated after
	 * every parse that leaves the list non-empty.
	 */
	private int lastQuestionId; //最后一个问题的ID
	/**
	 * Set when a page returns no questions; reset by a refresh in doInBackground, before the
	 * request is made.
	 */
	private boolean endReached = false;

	private ViewPager bannerPager;
	private ProfessorPagerAdapter professorAdapter;
	private CirclePageIndicator pageIndicator;
	private int currentPage;
	private Timer autoScrollTimer;
	/**
	 * Tick counter that grows by one every four seconds and is never reset; scrollHandler reduces
	 * it modulo the number of experts.
	 */
	private int scrollPosition = 0;
	private List<ProfessorBean> professors = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_list);

		context = this;
		instance = this;
 		questionApi = new ParentApi(this.getLanguageCode());
		title = getIntent().getStringExtra("title");
		backTitle = getIntent().getStringExtra("back");
		category = getIntent().getIntExtra("cate", -1);
		initViews();
		bindListeners();
		onRefresh();
	}

    @Override
    protected void onResume() {
        // Starts the timer only when experts are loaded and no timer is running; the true flag
        // runs it on a daemon thread, first tick after 4000 ms.
        if (professors.size() != 0 && autoScrollTimer == null) {
            autoScrollTimer = new Timer(true);
            /**开启定时器, 每隔4s滚动图像*/
            autoScrollTimer.schedule(new AutoScrollTask(), 4000, 4000);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        if (professors.size() != 0 && autoScrollTimer != null) {
            // A cancelled java.util.Timer cannot be scheduled again, so it is nulled and onResume
            // builds a new one.
            autoScrollTimer.cancel();
            autoScrollTimer = null;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer QuestionActivity may already have replaced instance, so only this activity's own
        // reference is cleared.
        if (instance == this) {
            instance = null;
        }
    }

    private void initViews(){
		// Missing title or back extras fall back to empty strings so the toolbar and later intents
		// never get null.
		if(title==null){
			title="";
		}
		if(backTitle==null){
			backTitle="";
		}
		setToolbarTitle(title);
		showBackButton("");
		askButton = setRightButtonText(R.string.ask_question);
		// The ask button is hidden but still gets its click listener in bindListeners.
		askButton.setVisibility(View.INVISIBLE);

		recyclerView = (SuperRecyclerView)findViewById(R.id.rv_question_list);
		layoutManager = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(layoutManager);
		// The adapter is created now but attached to the list only after the first load or
		// failure, through the getAdapter() == null checks.
		questionAdapter = new AudioQuestionAdapter(context, questions);

		bannerPager = (ViewPager) findViewById(R.id.pager);
	}

	private void bindListeners(){
		recyclerView.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
				android.R.color.holo_green_light, android.R.color.holo_red_light);
		recyclerView.setRefreshListener(this);
		// The 10 is the item threshold passed to SuperRecyclerView for asking for more items.
		recyclerView.setupMoreListener(new OnMoreListener() {
			@Override
			public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
				// Load-more always uses pageMode 1; once endReached is set it only hides the
				// more-progress spinner.
				if(!endReached){
					if(category==-1){
						if(!endReached)
							new QuestionLoadTask(1).execute();
					}else{
						if(!endReached)
                            new ExpertLoadTask(1).execute();
					}
				} else {
					recyclerView.hideMoreProgress();
				}
			}
		}, 10);

		questionAdapter.setOnItemClickListener(new AudioQuestionAdapter.AudioItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				Intent intent = new Intent(context, QuestionDetailActivity.class);
				// The detail screen gets the clicked question's url and this list's title as its
				// back label.
				intent.putExtra("url", questions.get(position).getUrl());
				intent.putExtra("back", title);
				startActivity(intent);
			}
		});
		askButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, AskActivity.class);
				intent.putExtra("type", 0);
				intent.putExtra("cate", category);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onRefresh() {
		// Refresh picks the task by category, always with pageMode 0, and only after initViews has
		// built the list and adapter.
		if(category==-1){
			if(questions!=null && questionAdapter!=null)
				new QuestionLoadTask(0).execute();
		}else{
			if(questions!=null && questionAdapter!=null)
                new ExpertLoadTask(0).execute();
		}
	}

	class QuestionLoadTask extends AsyncTask<String,Void,String> {

		private int pageMode;

        public QuestionLoadTask(int pageMode) {
            this.pageMode = pageMode;
        }

        @Override
		protected void onPreExecute() {
			// Network type 0 is treated as offline; the adapter is attached so the empty list
			// shows, and cancelling here means onPostExecute is not called.
			if(NetworkUtils2.getNetworkType(context)==0){
                showToastRes(R.string.network_connection_error);
                if(recyclerView.getAdapter() == null) {
                    recyclerView.setAdapter(questionAdapter);
                }
                this.cancel(true);
            }
		}

		@Override
		protected String doInBackground(String... params) {
            String response = null;
            if (pageMode == 0) {
                // Written on the background thread so a refresh re-enables load-more before the
                // new page arrives.
                endReached = false;
                response = questionApi.getMyQuestionList(AppPreferences.PreferenceStore.getString("parentsid",""),
                        AppPreferences.PreferenceStore.getString("parentspwd",""));
            } else {
                response = questionApi.loadMoreMyQuestions(AppPreferences.PreferenceStore.getString("parentsid",""),
                        AppPreferences.PreferenceStore.getString("parentspwd",""),
                        ""+lastQuestionId);
            }
            return response;
		}

		@Override
		protected void onPostExecute(String response) {
			parseQuestions(response);
		}

		protected void parseQuestions(String response){
			// A null response leaves the list untouched, attaches the adapter if needed and shows
			// the network error.
			if(response==null){
                if (recyclerView.getAdapter() == null) {
                    recyclerView.setAdapter(questionAdapter);
                }
                showToastRes(R.string.network_connection_error);
				return;
			}
			try{
				JSONObject jsonObj;
				JSONArray questionArr;

				jsonObj = new JSONObject(response);
				questionArr = jsonObj.optJSONArray("questionlist");
				// An empty page marks the end; on refresh the old items stay, since clearing
				// happens only when new items arrive.
				if(questionArr==null || questionArr.length()==0){
					endReached = true;
					if(recyclerView.getAdapter() == null) {
                        recyclerView.setAdapter(questionAdapter);
                    }
				}else{
                    // Refresh replaces the list and load-more appends to it.
                    if (pageMode == 0) {
                        questions.clear();
                    }
                    for(int i=0;i<questionArr.length();i++){
						QuestionBean question = new QuestionBean();

						question.setId(questionArr.getJSONObject(i).optInt("id"));
						question.setTitle(questionArr.getJSONObject(i).optString("title"));
						question.setParentName(questionArr.getJSONObject(i).optString("parentsname"));
						question.setDate(questionArr.getJSONObject(i).optLong("date"));
						question.setQuestionClass(questionArr.getJSONObject(i).optInt("question_class"));
						question.setAnswerName(questionArr.getJSONObject(i).optString("answer_name"));
						question.setParentsAvatar(questionArr.getJSONObject(i).optString("parentsavatar"));
						question.setUrl(questionArr.getJSONObject(i).optString("url"));
						// Only questions with a non-empty file_path get a voice path, built on the
						// server base; the others get null.
						if (!questionArr.getJSONObject(i).optString("file_path").equals("")) {
                            question.setVoicePath("http://server.example" +
                                    questionArr.getJSONObject(i).optString("file_path"));
                        } else {
                            question.setVoicePath(null);
                        }
						questions.add(question);
					}
				}

				// For a page ending in ids 30, 29, 28, lastQuestionId becomes 28 and is sent by
				// the next load-more.
				if(questions.size()!=0){
					lastQuestionId = questions.get(questions.size()-1).getId();
				}

				questionAdapter.notifyDataSetChanged();
				if(recyclerView.getAdapter() == null) {
                    recyclerView.setAdapter(questionAdapter);
                }
			}catch(JSONException je){
				je.printStackTrace();
			}
		}
	}

    class ExpertLoadTask extends AsyncTask<String,Void,String> {

        private int pageMode;

        public ExpertLoadTask(int pageMode) {
            this.pageMode = pageMode;
        }

        @Override
        protected void onPreExecute() {
            if(NetworkUtils2.getNetworkType(context)==0){
                showToastRes(R.string.network_connection_error);
                if(recyclerView.getAdapter() == null) {
                    recyclerView.setAdapter(questionAdapter);
                }
                this.cancel(true);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String response = null;
            if (pageMode == 0) {
                endReached = false;
                response = questionApi.getQuestionList(
                        AppPreferences.PreferenceStore.getString("parentsid",""),
                        AppPreferences.PreferenceStore.getString("parentspwd",""),
                        ""+category);
            } else {
                response = questionApi.loadMoreQuestions(
                        AppPreferences.PreferenceStore.getString("parentsid",""),
                        AppPreferences.PreferenceStore.getString("parentspwd",""),
                        ""+category,
                        ""+lastQuestionId);
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            parsePage(response);
        }

        protected void parsePage(String response){
            if(response==null){
                showToastRes(R.string.network_connection_error);
                if (recyclerView.getAdapter() == null) {
                    recyclerView.setAdapter(questionAdapter);
                }
                return;
            }
            try{
                JSONObject jsonObj;
                JSONArray professorArr;
                JSONArray questionArr;

                jsonObj = new JSONObject(response);

                // The expert list is optional; refresh empties professors before adding, load-more
                // appends.
                professorArr = jsonObj.optJSONArray("expertlist");
                if (professorArr != null) {
                    if (pageMode == 0) {
                        professors.clear();
                    }
                    for (int i = 0; i < professorArr.length(); i++) {
                        ProfessorBean professor = new ProfessorBean();
                        professor.id = professorArr.getJSONObject(i).optInt("id");
                        professor.nickName = professorArr.getJSONObject(i).optString("nickname");
                        professor.professorName = professorArr.getJSONObject(i).optString("username");
                        // Expert pictures are relative paths appended to the server base.
                        professor.professorPic = "http://server.example" +
                                professorArr.getJSONObject(i).optString("userpic");
                        professors.add(professor);
                    }
                    // The pager adapter and the page indicator are created on the first response
                    // that has experts; later responses only notify the adapter.
                    if (professorAdapter == null) {
                        professorAdapter = new ProfessorPagerAdapter(getSupportFragmentManager(), professors);
                        bannerPager.setAdapter(professorAdapter);
                        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
                        pageIndicator.setViewPager(bannerPager);
                    } else {
                        professorAdapter.notifyDataSetChanged();
                    }
                }

                // Questions are handled as in QuestionLoadTask, except that no voice path is set.
                questionArr = jsonObj.optJSONArray("questionlist");
                if(questionArr==null || questionArr.length()==0){
                    endReached = true;
                    if(recyclerView.getAdapter() == null) {
                        recyclerView.setAdapter(questionAdapter);
                    }
                }else{
                    if (pageMode == 0) {
                        questions.clear();
                    }
                    for(int i=0;i<questionArr.length();i++){
                        QuestionBean question = new QuestionBean();

                        question.setId(questionArr.getJSONObject(i).optInt("id"));
                        question.setTitle(questionArr.getJSONObject(i).optString("title"));
                        question.setParentName(questionArr.getJSONObject(i).optString("parentsname"));
                        question.setDate(questionArr.getJSONObject(i).optLong("date"));
                        question.setQuestionClass(questionArr.getJSONObject(i).optInt("question_class"));
                        question.setAnswerName(questionArr.getJSONObject(i).optString("answer_name"));
                        question.setParentsAvatar(questionArr.getJSONObject(i).optString("parentsavatar"));
                        question.setUrl(questionArr.getJSONObject(i).optString("url"));
                        questions.add(question);
                    }
                }

                if(questions.size()!=0){
                    lastQuestionId = questions.get(questions.size()-1).getId();
                }

                questionAdapter.notifyDataSetChanged();
                if(recyclerView.getAdapter() == null) {
                    recyclerView.setAdapter(questionAdapter);
                }
            }catch(JSONException je){
                je.printStackTrace();
            }
        }
    }

    /**
     * Any message reloads the first page once the list and adapter exist; it runs on the thread
     * that created the activity.
     */
    public Handler reloadHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(questions!=null && questionAdapter!=null){
				onRefresh();
			}
		}
	};

    /**
     * Runs on the Timer thread, so it sends a message to scrollHandler instead of touching the
     * pager itself.
     */
    private class AutoScrollTask extends TimerTask {

        @Override
        public void run() {
            scrollPosition++;
            Message message = Message.obtain();
            message.what = 1;  /**启动定时滚动*/
            message.arg1 = scrollPosition;
            scrollHandler.sendMessage(message);
        }
    };

    private Handler scrollHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (professors.size() != 0) {
                    // With 3 experts and scrollPosition 7 the banner moves to page 1; with no
                    // experts, currentPage keeps its previous value.
                    currentPage = msg.arg1 % professors.size();
                }
                bannerPager.setCurrentItem(currentPage, true);
            }
        }
    };

}
