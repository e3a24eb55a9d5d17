/*
 * Shows a paged, pull-to-refresh list of posts loaded through DynamicRequest, and lets the user
 * comment, delete their own comments and toggle likes. onCreate builds the views and listeners
 * before it creates circleService and calls onRefresh, so the first FoodDataTask finds the items
 * list and adapter ready. FoodDataTask of type 2 reloads from the start and clears items; type 1
 * appends the next page after lastItemId, which handleResult updates after each parse. A response
 * without a "data" array sets noMoreData, and that stops further page loads. The comment, delete
 * and like callbacks change the cached CircleItem in place, notify the adapter and post an
 * UploadEvent(1) on EventBus.
 */
package com.draroren.xqjyp.activity;

import static com.draroren.xqjyp.config.AppPreferences.PreferenceStore;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.GrowthMultiAdapter;
import com.draroren.xqjyp.api.DynamicRequest;
import com.draroren.xqjyp.entity.CircleItem;
import com.draroren.xqjyp.entity.PictureBean;
import com.draroren.xqjyp.entity.UploadEvent;
import com.draroren.app.util.NetworkUtils2;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodDietActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener{
	private static final String TAG = "FoodDietActivity";

	private SuperRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private GrowthMultiAdapter adapter;
    private ArrayList<CircleItem> items;
    
    private String sessionKey;
	private DynamicRequest circleService;
	
	private String title;
	/**
	 * Set to true when a response has no "data" array and reset to false by every full reload;
	 * while it is true, the load-more callback only hides its progress indicator.
	 */
	private boolean noMoreData = false;
	/**
	 * Id of the last entry in items after each parsed response, sent as the cursor for the next
	 * page; for example, items with ids 40, 38 and 35 leave 35 here.
	 */
	private int lastItemId;
	private int pageSize = 4;
	private Context context;
	TextView rightText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teach_plan);
		Log.e("oncreate","oncreate");
		context= this;
		title = getIntent().getStringExtra("title");
		initViews();
		initListeners();
		
		// circleService is created only after initViews has built items and adapter, so the
		// onRefresh call below passes its null guard and starts the first load.
		sessionKey = getLanguageCode();
		circleService = new DynamicRequest(sessionKey);
		onRefresh();
	}

	private void initViews() {
		setToolbarTitle(title);
		setRightButtonBackground(R.drawable.btn_home_food_diet_nutrition);
		rightText = (TextView)findViewById(R.id.tv_right);
		rightText.setText(R.string.nutrition);
		
		recyclerView = (SuperRecyclerView) findViewById(R.id.rv_baby);
		items = new ArrayList<CircleItem>();
		layoutManager = new LinearLayoutManager(context);
    	recyclerView.setLayoutManager(layoutManager);
    	adapter = new GrowthMultiAdapter(context,items);
    	recyclerView.setAdapter(adapter);
    	// The progress view stays up until handleResult calls showRecycler, whatever the outcome
    	// of the load.
    	recyclerView.showProgress();
	}
	
	private void initListeners() {
		showBackButton("");

		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent	intent = new Intent(context, NutritionActivity.class);//营养列表
				startActivity(intent);
			}
		});
		recyclerView.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
				android.R.color.holo_green_light, android.R.color.holo_red_light);
		recyclerView.setRefreshListener(this);
		recyclerView.setupMoreListener(new OnMoreListener() {
			@Override
			public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblesItem) {
				// Type 1 appends the next page; once the end is reached, the more-progress
				// indicator is hidden so it does not keep spinning.
				if(!noMoreData) {
					new FoodDataTask(1).execute();
				}else {
					recyclerView.hideMoreProgress();
				}
				
			}
		}, 10);
		adapter.setEnterListener(new GrowthMultiAdapter.OnEnterClickListener() {

			@Override
			public void onEnterClick(int position, CircleItem item) {
				Intent intent = new Intent(context, GrowthPicDetailActivity.class);
				intent.putExtra("growth", item);
				intent.putExtra("title", getResources().getString(R.string.title_teachplan_detail));
				startActivity(intent);
			}
			
		});
		
		adapter.setCommentListener(new GrowthMultiAdapter.OnCommentActionListener() {

			@Override
			public void onCommentAction(final CircleItem circleItem, int position, String content, boolean isDelete, final CircleItem.Comment comment) {
				// The delete path acts only on comments whose username equals the stored
				// dynamic_username; for anyone else's comment it does nothing, and in the chooser
				// only choice index 0 deletes.
				if(isDelete) {
					
					if(comment.getUsername().equals(PreferenceStore.getString("dynamic_username", ""))) {
						String[] items = new String[]{"", ""};
						AlertDialog dialog = new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(which == 0) {
									deleteComment(circleItem, comment);
								}
							}
						}).create();
						dialog.show();
					}
				}else {
					// A non-delete action is treated as a new comment carrying the typed content.
					addComment(circleItem, content);
				}	
			}
		});
	
		adapter.setLikeListener(new GrowthMultiAdapter.OnLikeChangedListener() {
			
			@Override
			public void onLikeChanged(CircleItem item, boolean isPraised, int position) {
				toggleLike(item);
			}
		});
	}

	@Override
	public void onRefresh() {
		// onRefresh is called from onCreate and from the swipe gesture; the guard keeps a reload
		// from starting before initViews has run.
		if (items != null && adapter != null) {
			new FoodDataTask(2).execute();
		}
	}
	
	/**
	 * Sends the comment id as a string with item id -1 and null content; only a "success" status
	 * changes local state, and a malformed reply is just logged.
	 */
	private void deleteComment(final CircleItem circleItem, final CircleItem.Comment comment) {
		circleService.postComment(PreferenceStore.getString("parentsid", ""),
				PreferenceStore.getString("parentspwd", ""), -1, null, comment.getId() + "",
				new StringCallback(){
			@Override
			public void onError(Call call, Exception e, int id) {showToast("删除失败");}

			@Override
			public void onResponse(String response, int id) {
				try{
					JSONObject json = new JSONObject(response);
					if(json.getString("status").equals("success")) {
						showToast(json.getString("info"));
						circleItem.getComment_list().remove(comment);
						circleItem.setComment_nums(circleItem.getComment_nums()-1);
						
						// hasComments follows the decremented count: deleting the last of 1
						// comment gives 0 and clears the flag.
						if(circleItem.getComment_nums() == 0) {
							circleItem.setHasComments(false);
						}else {
							circleItem.setHasComments(true);
						}
						adapter.notifyDataSetChanged();
						EventBus.getDefault().post(new UploadEvent(1));
					}
				}catch(JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Posts the item id and text with a null comment id; the server's "info" text is toasted
	 * before the status is checked, so it shows on failure too.
	 */
	private void addComment(final CircleItem circleItem, final String comment_content) {
		circleService.postComment(PreferenceStore.getString("parentsid", ""),
				PreferenceStore.getString("parentspwd", ""), circleItem.getId(), comment_content,
				null, new StringCallback(){
			@Override
			public void onError(Call call, Exception e, int id) {showToast("评论失败");}

			@Override
			public void onResponse(String response, int id) {
				try{
					JSONObject json = new JSONObject(response);
					showToast(json.getString("info"));
					if(json.getString("status").equals("success")) {
						int commentId = json.optInt("commentid");
						// The local list grows only while the count is below 3; from 3 on only the
						// count rises, so a count of 3 becomes 4 with the list unchanged.
						if(circleItem.isHasComments()) {
							if(circleItem.getComment_nums() < 3) {
								circleItem.getComment_list().add(createComment(commentId));
								circleItem.setComment_nums(circleItem.getComment_nums()+1);
							}else {
								circleItem.setComment_nums(circleItem.getComment_nums()+1);
							}
						}else{
							// An item without comments gets a fresh one-entry list and a count of
							// exactly 1.
							ArrayList<CircleItem.Comment> comment_list = new ArrayList<>();
							comment_list.add(createComment(commentId));
							circleItem.setComment_list(comment_list);
							circleItem.setHasComments(true);
							circleItem.setComment_nums(1);
						}
						adapter.notifyDataSetChanged();
						EventBus.getDefault().post(new UploadEvent(1));
					}
				}catch(JSONException e) {
					e.printStackTrace();
				}
			}	
			
			// Builds the local copy from the server's commentid, the typed text and the stored
			// username, so the username check in the delete path matches it later.
			private CircleItem.Comment createComment(int commentId) {
				CircleItem.Comment comment = circleItem.new Comment();
				comment.setId(commentId);
				comment.setContent(comment_content);
				comment.setUsername(PreferenceStore.getString("dynamic_username", ""));
				return comment;
			}
		});
	}
	
	/**
	 * Sends the like request and, only on a "success" status, flips the local like state; errors
	 * are ignored.
	 */
	private void toggleLike(final CircleItem circleItem) {
		circleService.postLike(PreferenceStore.getString("parentsid", ""), PreferenceStore.getString("parentspwd", ""), 
				circleItem.getId(), new StringCallback(){
			@Override
			public void onError(Call call, Exception e, int id) {}

			@Override
			public void onResponse(String response, int id) {
				try{
					JSONObject json = new JSONObject(response);
					if(json.getString("status").equals("success")) {
						showToast(json.getString("info"));
						updateLikeState();
					}
				}catch(JSONException e) {
					e.printStackTrace();
				}
			}

			private void updateLikeState() {
				// is_likes flips between 1 and 0; any other value becomes 1.
				circleItem.setIs_likes(circleItem.getIs_likes()==1 ? 0 : 1);
				
				boolean hasLiked = false;
				// With no likes, the list is replaced by an empty one so the loop below always has
				// a list to walk.
				if(!circleItem.isHasLikes()) {
					//避免空指针
					ArrayList<CircleItem.Like> likes_list = new ArrayList<>();
					circleItem.setLikes_list(likes_list);
				}
				
				String currentUsername = PreferenceStore.getString("dynamic_username", "");
				String currentUserid = PreferenceStore.getString("parentsid", "");
				for(CircleItem.Like like : circleItem.getLikes_list()) {
					if(currentUserid.equals(like.getUserid()+"")) {
						// The break right after remove ends the for-each before its iterator
						// advances again over the changed list.
						circleItem.getLikes_list().remove(like);
						if(circleItem.getLikes_list().size() == 0) {
							circleItem.setHasLikes(false);
						}else {
							circleItem.setHasLikes(true);
						}
						hasLiked = true; //表示已经点过赞了，也就是说这一次点赞是取消点赞
						break;
					}
				}
				
				// No entry for the current user means this tap adds a like; Integer.valueOf
				// requires the stored parentsid to be a decimal integer string.
				if(!hasLiked) {		
					CircleItem.Like like = circleItem.new Like();
					like.setUsername(currentUsername);
					like.setUserid(Integer.valueOf(currentUserid));
					circleItem.getLikes_list().add(like);
					circleItem.setHasLikes(true);
				}
				adapter.notifyDataSetChanged();
				EventBus.getDefault().post(new UploadEvent(1));
			}
		});
	}
	
	/**
	 * Loads one batch of posts in the background and merges it into items on the UI thread; type 1
	 * means load more, type 2 means reload.
	 */
	class FoodDataTask extends AsyncTask<String, Void, String>{
		boolean noNetwork = false;
		private int type;
		
		@Override
		protected String doInBackground(String... params) {
			return loadFromServer(params);
		}
		
		@Override
		protected void onPostExecute(String response) {
			handleResult(response);
		}

		@Override
		protected void onPreExecute() {
			int netType = NetworkUtils2.getNetworkType(context);
			if (netType == 0) {
				noNetwork = true;
			} else {
				noNetwork = false;
			}
		}
		
		public FoodDataTask(int type) {
			this.type = type;
		}
		
		/**
		 * Runs inside doInBackground; both branches pass the stored classid (default 0) and 3, and
		 * only the type-1 branch adds lastItemId as the cursor.
		 */
		protected String loadFromServer(String... params) {
			if(type == 1) {
				return circleService.buildListMoreUrl(PreferenceStore.getString("parentsid", ""), PreferenceStore.getString("parentspwd", ""), 
						PreferenceStore.getInt("classid", 0), 3, lastItemId);
			}else {
				// Any reload clears the end-of-list flag, so paging can start again after a
				// refresh.
				noMoreData = false;
				return circleService.buildListUrl(PreferenceStore.getString("parentsid", ""), PreferenceStore.getString("parentspwd", ""), 
						PreferenceStore.getInt("classid", 0), 3);
			}
		}

		/**
		 * Parses the JSON string returned by loadFromServer and updates the list; a null response
		 * leaves items as they were.
		 */
		protected void handleResult(String response) {
			Logger.d(response);
			recyclerView.showRecycler();
			if (response == null) {
				if(recyclerView.getAdapter() == null) {
		        	recyclerView.setAdapter(adapter);	
		        }
				recyclerView.hideMoreProgress();
				recyclerView.showRecycler();
				return;
			}
			try {
				JSONArray childItems = null;
				JSONObject json = new JSONObject(response);
				childItems = json.optJSONArray("data");
				// A missing "data" array marks the end of the pages; on a reload this returns
				// before items is cleared, so the old entries stay.
				if (childItems == null) {
					noMoreData = true;
					recyclerView.hideMoreProgress();
					if(recyclerView.getAdapter() == null) {
			        	recyclerView.setAdapter(adapter);	
			        }
					recyclerView.showRecycler();
					return;
				}
				
				// Only a reload clears items; page loads append after the existing entries.
				if(type == 2) items.clear();
				for(int i=0; i <childItems.length(); i++) {
					CircleItem item = new CircleItem();
					item.setId(childItems.getJSONObject(i).optInt("id"));
					item.setPicPath(childItems.getJSONObject(i).optString("pic_path"));
					item.setComment_nums(childItems.getJSONObject(i).optInt("comment_nums"));
					item.setVideoPath(childItems.getJSONObject(i).optString("video_path"));
					item.setAddTime(childItems.getJSONObject(i).optLong("addtime"));
					item.setDiaryId(childItems.getJSONObject(i).optInt("diaryid"));
					item.setCaption(childItems.getJSONObject(i).optString("caption"));
					item.setChildId(childItems.getJSONObject(i).optInt("childid"));
					item.setRecordSortid(childItems.getJSONObject(i).optInt("recordsortid"));
					item.setTypeId(childItems.getJSONObject(i).optInt("typeid"));
					item.setCaption(childItems.getJSONObject(i).optString("caption"));
					item.setClassId(childItems.getJSONObject(i).optInt("classid"));
					item.setUserTyperid(childItems.getJSONObject(i).optInt("usertyperid"));
					item.setUserId(childItems.getJSONObject(i).optInt("userid"));
					item.setIsBanji(childItems.getJSONObject(i).optInt("is_banji"));
					item.setcId(childItems.getJSONObject(i).optInt("cid"));
					item.setClassPicPath(childItems.getJSONObject(i).optString("class_pic_path"));
					item.setIsDelete(childItems.getJSONObject(i).optInt("is_delete"));
					// Avatar and picture paths are stored with a fixed server prefix in front of
					// the relative path from the JSON.
					item.setAvatar("http://server.example" + childItems.getJSONObject(i).optString("avatar"));
					item.setUserName(childItems.getJSONObject(i).optString("username"));
					item.setIs_likes(childItems.getJSONObject(i).optInt("is_likes"));
					
					JSONArray picArray = childItems.getJSONObject(i).optJSONArray("pic_list");
					if(picArray != null) {
						ArrayList<PictureBean> childpic = new ArrayList<PictureBean>();
						for(int j=0; j < picArray.length(); j++) {
							PictureBean p = new PictureBean();
							p.setId(picArray.getJSONObject(j).optString("id"));
							p.setIsrc("http://server.example" + picArray.getJSONObject(j).optString("pic_path"));
							p.setPicwidth(picArray.getJSONObject(j).optInt("picwidth"));
							p.setPicheight(picArray.getJSONObject(j).optInt("picheight"));
							childpic.add(p);
						}
						item.setChildpic(childpic);
					}
					
					JSONArray likesArray = childItems.getJSONObject(i).optJSONArray("likes_list");
					if(likesArray != null) {
						ArrayList<CircleItem.Like> likes_list = new ArrayList<CircleItem.Like>();
						for(int j=0; j < likesArray.length(); j++) {
							// hasLikes is set only inside the loop, so an empty likes_list array
							// leaves the flag at its default.
							item.setHasLikes(true);
							
							CircleItem.Like like = item.new Like();
							like.setLikesid(likesArray.getJSONObject(j).optInt("likesid"));
							like.setLikes_type(likesArray.getJSONObject(j).optInt("likes_type"));
							like.setUsername(likesArray.getJSONObject(j).optString("username"));
							like.setUserid(likesArray.getJSONObject(j).optInt("userid"));
							likes_list.add(like);
						}
						item.setLikes_list(likes_list);
					}
					
					JSONArray commentArray = childItems.getJSONObject(i).optJSONArray("comment_list");
					if(commentArray != null) {
						ArrayList<CircleItem.Comment> comment_list = new ArrayList<CircleItem.Comment>();
						for(int k=0; k < commentArray.length(); k++) {
							// Likewise, hasComments is set only when the comment array has at
							// least one entry.
							item.setHasComments(true);
							
							CircleItem.Comment comment = item.new Comment();
							comment.setId(commentArray.getJSONObject(k).optInt("id"));
							comment.setCommentid(commentArray.getJSONObject(k).optInt("commentid"));
							comment.setContent(commentArray.getJSONObject(k).optString("content"));
							comment.setUsername(commentArray.getJSONObject(k).optString("username"));
							comment_list.add(comment);
						}
						item.setComment_list(comment_list);
					}
					items.add(item);
				}
				// The cursor comes from the last item after appending, e.g. a page ending at id 12
				// makes the next load start after 12; an empty list keeps the previous value.
				if(items.size() != 0) {
					int lastIndex = items.size()-1;
					lastItemId = items.get(lastIndex).getId();
				}
				adapter.notifyDataSetChanged();
				 // The adapter is re-attached only if it has been detached from the view.
				 if(recyclerView.getAdapter() == null) {
			        	recyclerView.setAdapter(adapter);	
			        }
				 recyclerView.showRecycler();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
