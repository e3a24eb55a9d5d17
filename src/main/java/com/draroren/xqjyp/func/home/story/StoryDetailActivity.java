/*
 * Shows one story's title and text above a list of parent recordings of it, and lets the user play
 * or rate each recording. Every resume calls onRefresh, which runs loadDetail: it fetches the
 * detail with the stored parent credentials, fills the two text views and rebuilds the adapter's
 * items from the response. Speaker clicks share one AudioPlayer and one seek bar. The fields
 * playingPos, playingView, playingTitle and isPlaying record which row was last started, so that
 * row's icon and title colour can be reset when another row is chosen. The header's right button
 * opens StoryRecordActivity, but only once a title and content have loaded.
 */
package com.draroren.xqjyp.func.home.story;

import com.orhanobut.logger.Logger;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.hedgehog.ratingbar.RatingBar;
import com.draroren.app.util.ViewUtils;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.entity.JsonGenericsSerializator;
import com.draroren.xqjyp.entity.StoryDetailBean;
import com.draroren.xqjyp.widget.AudioPlayer;
import com.draroren.xqjyp.widget.PlayerUnableSeekBar;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zhy.http.okhttp.callback.GenericsCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class StoryDetailActivity extends com.draroren.xqjyp.activity.BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {
	@BindView(R.id.tv_back)
	TextView mTvBack;
	@BindView(R.id.tv_right)
	TextView mTvRight;
	@BindView(R.id.tv_title)
	TextView mTvTitle;
	@BindView(R.id.tv_story_title)
	TextView mTvStoryTitle;
	@BindView(R.id.tv_story_content)
	TextView mTvStoryContent;
	@BindView(R.id.skbProgress)
	PlayerUnableSeekBar mSkbProgress;
	@BindView(R.id.rv_parent_story_list)
	SuperRecyclerView mRvParentStoryList;
	private boolean loaded = false;
	private ParentApi storyApi;
	private LinearLayoutManager layoutManager;
	private MultiTypeAdapter adapter;
	private Items items;
	private Context context;
	/**
	 * Holds the recordings from the last response that had a list; speaker and rate clicks use
	 * their adapter position as an index into it, so it must stay in step with items.
	 */
	private List<StoryDetailBean.ParentStory> stories;
	private int currentIndex = 0;
	/**
	 * -1 means no row has been clicked yet; positions are never negative, so the first click
	 * always takes the start-a-new-track branch.
	 */
	private int playingPos = -1;
	private int storyId;
	private int cateId;
	private StorySpeakerViewProvider speakerProvider;
	private AudioPlayer player;
	private boolean isPlaying = false;
	/**
	 * Row view and title of the track last started, kept so their icon and colour can be restored
	 * when another row is clicked.
	 */
	private View playingView = null;
	private TextView playingTitle = null;
	private String parentId;
	private String parentPwd;
	private String storyTitle;
	private String storyContent;
	private String rating;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.story_detail);
		ButterKnife.bind(this);
		context = this;
		storyApi = new ParentApi(getCurrentLanguage());
		// Both ids fall back to -1 when the extra is absent, and then "-1" is sent to the API.
		storyId = getIntent().getIntExtra("storyId", -1);
		cateId = getIntent().getIntExtra("cateId", -1);
		initViews();
		setListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the foreground, including right after onCreate, so the data
		// is fresh after coming back from the recording screen.
		onRefresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (player != null) {
			// Only pauses here; the player is released in onDestroy, so playback can still be
			// resumed.
			player.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null) {
			player.release();
		}
	}

	private void initViews() {
		// Read once; an empty string is used when nothing is stored.
		parentId = AppPreferences.preferences.getString("parentsid", "");
		parentPwd = AppPreferences.preferences.getString("parentspwd", "");
		showBackButton("");
		setToolbarTitleRes(R.string.story_detail);
		setRightButtonBackground(R.drawable.btn_header_record);
		mTvRight.setBackgroundResource(R.drawable.btn_header_record);
		ViewUtils.setViewSize(this, mTvRight, 0.07f, 0.07f);

		layoutManager = new LinearLayoutManager(this);
		items = new Items();
		adapter = new MultiTypeAdapter();
		mRvParentStoryList.setRefreshListener(this);
		mRvParentStoryList.setRefreshingColorResources(android.R.color.holo_orange_light,
				android.R.color.holo_blue_light, android.R.color.holo_green_light,
				android.R.color.holo_red_light);
		speakerProvider = new StorySpeakerViewProvider(this);
		adapter.register(StoryDetailBean.ParentStory.class, speakerProvider);
		mRvParentStoryList.setLayoutManager(layoutManager);
		mRvParentStoryList.setAdapter(adapter);
		// The spinner stays until loadDetail's callback calls showRecycler, which it does on both
		// success and error.
		mRvParentStoryList.showProgress();
		player = new AudioPlayer();
	}

	private void setListeners() {
		speakerProvider.setOnSpeakerClickListener(new StorySpeakerViewProvider.OnSpeakerClickListener() {
			@Override
			public void onClick(View view, TextView title, int position) {
				// The clicked row's title is highlighted whichever branch runs below.
				title.setTextColor(getResources().getColor(R.color.tab_bg_old));
				ImageView status = (ImageView) view.findViewById(R.id.iv_player_status);
				// Switching rows while one is playing: pause it and put the old row's icon and
				// title colour back.
				if (isPlaying && playingPos != position) {
					isPlaying = false;
					player.pause();
					if (playingView != null) {
						((ImageView) playingView.findViewById(R.id.iv_player_status))
								.setImageResource(R.drawable.status_play);
						playingTitle.setTextColor(getResources().getColor(R.color.black));
					}
				}
				// A different row, or the first click: point the shared player at this recording
				// and start it. Example: row 0 is playing and row 2 is tapped, so row 0 is paused
				// above, row 2 is loaded here, and playingPos becomes 2.
				if (playingPos != position) {
					playingView = view;
					playingTitle = title;
					status.setImageResource(R.drawable.status_stop);
					player.setDataSource("http://media.example" + stories.get(position).getVideo_path(),
							mSkbProgress);
					player.setPlayButton(status, R.drawable.status_play);
					player.play();
					isPlaying = true;
				} else {
					// Same row: the flag is resynced from the player, because playback may have
					// ended on its own since the last click.
					isPlaying = player.isPlaying();
					if (!isPlaying && player.isFinished()) {
						// playback ended: start the same track again from the beginning
						status.setImageResource(R.drawable.status_stop);
						player.setDataSource("http://media.example" + stories.get(position).getVideo_path(),
								mSkbProgress);
						player.setPlayButton(status, R.drawable.status_play);
						player.play();
						isPlaying = true;
					} else {
						// Toggles the player; a row that was playing now shows the play icon, and
						// a paused row shows the stop icon.
						player.playOrPause();
						if (isPlaying) {
							status.setImageResource(R.drawable.status_play);
						} else {
							status.setImageResource(R.drawable.status_stop);
						}
						isPlaying = !isPlaying;
					}
				}
				// Updated last so the comparisons above still see the previously clicked row.
				playingPos = position;
			}
		});
		speakerProvider.setOnRateClickListener(new StorySpeakerViewProvider.OnRateClickListener() {
			@Override
			public void onClick(View view, int position) {
				final StoryDetailBean.ParentStory story = stories.get(position);
				// Cleared so a value from an earlier dialog is not reused; null means the user has
				// not touched the stars yet.
				rating = null;
				View v = LayoutInflater.from(context).inflate(R.layout.dialog_rate, null);
				RatingBar star = (RatingBar) v.findViewById(R.id.ratingbar);
				star.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
					@Override
					public void onRatingChange(float ratingCount) {
						rating = String.valueOf(ratingCount);
					}
				});
				final AlertDialog dialog = new AlertDialog.Builder(context).setView(v)
						.setPositiveButton(R.string.confirm,null)
						.setNegativeButton(R.string.cancel, null).create();
				dialog.show();
				// Replacing the positive button's listener after show() keeps the dialog open on
				// click. Without a rating, a toast appears and the dialog stays up. getButton only
				// returns the button once the dialog is shown.
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (rating == null) {
							showToast("请评分!");
							return;
						}
						Logger.d(story);
						// Sends the story id, the recording's id and the star count as a string,
						// e.g. "3.5".
						storyApi.addStoryStar(parentId, parentPwd, storyId + "", story.getId(),
								rating, new StringCallback() {
									@Override
									public void onResponse(String response, int id) {
										// The dialog closes only when the server answers, whether
										// or not the call succeeded.
										dialog.dismiss();
										try {
											JSONObject json = new JSONObject(response);
											boolean success = "success".equals(
													json.optString("status"));
											// Shows the server's info message whatever the status
											// is.
											showToast(json.optString("info"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

										@Override
										public void onError(Call call, Exception e, int id) {
											dialog.dismiss();
											showToastRes(R.string.net_error);
										}
								});
						// Cleared as soon as the request is sent; the dialog itself stays open
						// until the response arrives.
						rating = null;
					}
				});
			}
		});
	}

	@Override
	public void onRefresh() {
		loadDetail();
	}

	private void loadDetail() {
		// The response body is parsed into a StoryDetailBean by JsonGenericsSerializator before
		// onResponse runs.
		storyApi.getStoryInfo(parentId, parentPwd, storyId + "", new GenericsCallback<StoryDetailBean>(new JsonGenericsSerializator()) {
			@Override
			public void onError(Call call, Exception e, int id) {
				mRvParentStoryList.showRecycler();
				showToastRes(R.string.net_error);
			}

			@Override
			public void onResponse(StoryDetailBean detailBean, int id) {
				Logger.d(new Gson().toJson(detailBean));
				mRvParentStoryList.showRecycler();
				// Each part is applied only when present, so a response without a list keeps the
				// previously shown rows.
				if (detailBean.getData() != null) {
					StoryDetailBean.Story story = detailBean.getData();
					storyTitle = story.getTitle();
					mTvStoryTitle.setText(storyTitle);
					storyContent = story.getContent();
					mTvStoryContent.setText(storyContent);
				}
				if (detailBean.getListParentStory() != null) {
					if (stories != null) {
						stories.clear();
					}
					stories = detailBean.getListParentStory();
					// Items are rebuilt from scratch, so a refresh replaces rows rather than
					// appending to them.
					items.clear();
					for (StoryDetailBean.ParentStory info : stories) {
						items.add(info);
					}
					adapter.setItems(items);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@OnClick({R.id.tv_back, R.id.tv_right})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.tv_back:
				finish();
				break;
			case R.id.tv_right:
				// The recording screen needs the title and content, which exist only after
				// loadDetail has succeeded.
				if (TextUtils.isEmpty(storyTitle) || TextUtils.isEmpty(storyContent)) {
					showToast("请稍候再试！");
					return;
				}
				Intent intent = new Intent(context, StoryRecordActivity.class);
				intent.putExtra("storyId", storyId);
				intent.putExtra("cateId", cateId);
				intent.putExtra("title", storyTitle);
				intent.putExtra("content", storyContent);
				startActivity(intent);
				break;
		}
	}
}
