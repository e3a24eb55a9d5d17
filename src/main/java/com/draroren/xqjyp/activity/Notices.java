/*
 * Shows a list of class feed posts, loads the first page when created and on each pull-to-refresh,
 * and appends further pages as the user scrolls. NoticeLoadTask picks the source. With no network,
 * a refresh reads the cached first page and paging stops. Otherwise the string comes from
 * DynamicRequest, built from the stored parent id, password and class id. showResult parses that
 * JSON into CircleItem objects in the items list that the adapter shares. Comment and like
 * callbacks send a request and, on a "success" status, edit the CircleItem in place, notify the
 * adapter and post UploadEvent(1) on EventBus.
 */
package com.draroren.xqjyp.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.GrowthMultiAdapter;
import com.draroren.xqjyp.api.DynamicRequest;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.database.CacheStore;
import com.draroren.xqjyp.database.DatabaseProvider;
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

public class Notices extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
	private SuperRecyclerView recyclerView;
	private GrowthMultiAdapter adapter;
	/**
	 * The same list instance is handed to the adapter in initViews, so showResult and the comment
	 * and like handlers change it in place and then call notifyDataSetChanged.
	 */
	private ArrayList<CircleItem> items = new ArrayList<>();
	private LinearLayoutManager layoutManager;
	private DynamicRequest api;
	private CacheStore cacheStore;
	private String sessionKey;
	private String title;
	/**
	 * Set true when a page has no "data" array or when a refresh was served from the cache; the
	 * more listener then only hides its spinner. An online refresh resets it to false.
	 */
	private boolean noMore = false;
	private Context context;
	/**
	 * Id of the last item after each parsed page, sent as the cursor of the load-more request;
	 * items ending with id 57 make the next buildListMoreUrl call carry 57.
	 */
	private int lastId;
	/**
	 * Also the key under which cacheStore keeps the cached first page.
	 */
	private int listType=2;//列表类型
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_common_list);
		context = this;
		// The extra may be absent; initViews falls back to the notice title resource when it is
		// null or empty, and the final value is passed on to the detail screen.
		title=getIntent().getStringExtra("title");
		cacheStore=DatabaseProvider.getStore(getApplicationContext());
		initViews();
		setListeners();
		// Views and listeners are set up before the first load because the task's result touches
		// recyclerView and adapter.
		onRefresh();
	}
	private void initViews() {
		titleView=(TextView)findViewById(R.id.tv_title);
		recyclerView = (SuperRecyclerView) findViewById(R.id.notice_list);
		layoutManager = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(layoutManager);
		// The adapter is not attached here; showResult attaches it when the first load finishes,
		// whichever branch it takes.
		adapter = new GrowthMultiAdapter(context, items);
		if (title==null||title.equals(""))
			title=getResources().getString(R.string.title_notice);
		titleView.setText(title);
		sessionKey=getCurrentLanguage();
		api=new DynamicRequest(sessionKey);
		recyclerView.showProgress();
	}

	@Override
	public void onRefresh() {
		// Mode 0 is a full reload: the task resets paging and replaces the list contents.
		if (items != null && adapter != null)
			new NoticeLoadTask(0).execute();
	}

	private void setListeners() {
		showBackButton("");
		recyclerView.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
				android.R.color.holo_green_light, android.R.color.holo_red_light);
		recyclerView.setRefreshListener(this);
		recyclerView.setupMoreListener(new OnMoreListener(){
			@Override
			public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
				// Each request for more starts a mode -1 task; once noMore is set, only the
				// loading indicator is hidden and no request is sent.
				if(!noMore) {
					new NoticeLoadTask(-1).execute();
				}else {
					recyclerView.hideMoreProgress();
				}
			}
		}, 1);
		adapter.setEnterListener(new GrowthMultiAdapter.OnEnterClickListener() {
			@Override
			public void onEnterClick(int postion, CircleItem children) {
				// Opens the detail screen with the tapped CircleItem and the list title as extras.
				Intent detail = new Intent(context, GrowthPicDetailActivity.class);
				detail.putExtra("growth", children);
				detail.putExtra("title",title);
				startActivity(detail);
			}
		});
		
		adapter.setCommentListener(new GrowthMultiAdapter.OnCommentActionListener() {
			@Override
			public void onCommentAction(final CircleItem item,int nurseryId, String comment,boolean isComment,final CircleItem.Comment c) {
				// isComment marks a tap on an existing comment rather than new text; this branch
				// returns before addComment.
				if(isComment){
					String[] actions=new String[]{"删除","取消"};
					// A delete menu appears only for comments whose username equals the stored
					// dynamic_username; other taps do nothing. Only the first action, index 0,
					// triggers deletion.
					if(c.getUsername().equals(AppPreferences.preferences.getString("dynamic_username", ""))){
						new AlertDialog.Builder(context).setItems(actions, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(which==0)
								deleteComment(item,c);						
							}
						}).create().show();
					}
					return;
				}
				
				addComment(item,comment);
			}
		});
		adapter.setLikeListener(new GrowthMultiAdapter.OnLikeChangedListener() {
			@Override
			public void onLikeChanged(final CircleItem item,boolean isLike, int position) {
				toggleLike(item);
			}
		});
	}
	//删除评论
		private void deleteComment(final CircleItem item,final CircleItem.Comment comment) {
			// Deletion reuses postComment with -1 as the post id and null text, and names the
			// comment by its id as a string.
			api.postComment(AppPreferences.preferences.getString("parentsid", ""), AppPreferences.preferences.getString("parentspwd", ""), -1, null, comment.getId()+"",new StringCallback() {
				
				@Override
				public void onResponse( String response, int id) {
					try {
						JSONObject json=new JSONObject(response);
						if(json.getString("status").equals("success")){
							showToast(json.getString("info"));
							// The local copy changes only after a "success" status; any other
							// reply, or bad JSON, leaves the item as it was.
							item.getComment_list().remove(comment);
							item.setComment_nums(item.getComment_nums()-1);
							// hasComments follows the new count: deleting the only comment leaves
							// 0 and clears the flag.
							if(item.getComment_nums()==0){
								item.setHasComments(false);
							}else {
								item.setHasComments(true);
							}
							adapter.notifyDataSetChanged();
							EventBus.getDefault().post(new UploadEvent(1));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onError(Call call, Exception e, int id) {
					showToast("删除失败");
				}
			});
		}
	//添加评论
		private void addComment(final CircleItem item,final String text) {
			// A new comment passes the post id and the text, with a null comment id.
			api.postComment(AppPreferences.preferences.getString("parentsid", ""), AppPreferences.preferences.getString("parentspwd", ""), item.getId(), text, null, new StringCallback() {
				
				@Override
				public void onResponse(String response, int id) {
					try {
						JSONObject json=new JSONObject(response);
						// The info toast shows for every reply that parses, before the status is
						// checked.
						showToast(json.getString("info"));
						if(json.getString("status").equals("success")){
							// optInt gives 0 when the reply lacks commentid, so the local comment
							// then carries id 0.
							int commentid=json.optInt("commentid");
							if(item.isHasComments()){
								// The local list grows only while the count is below 3. From 3 on,
								// only the counter moves: count 3 becomes 4 and the list is
								// unchanged.
								if(item.getComment_nums()<3){
									item.getComment_list().add(buildComment(commentid));
									item.setComment_nums(item.getComment_nums() + 1);
								}else {
									item.setComment_nums(item.getComment_nums() + 1);
								}
								
							}else{
								// A post flagged as having no comments gets a fresh one-item list
								// and count 1.
								ArrayList<CircleItem.Comment> comments=new ArrayList<>();
								comments.add(buildComment(commentid));
								item.setComment_list(comments);
								item.setHasComments(true);
								item.setComment_nums(1);
							}
							adapter.notifyDataSetChanged();
							EventBus.getDefault().post(new UploadEvent(1));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				private CircleItem.Comment buildComment(int commentid) {
					// Comment is an inner class, so it is created through its owning item. It gets
					// the server's id, the typed text and the stored user name.
					CircleItem.Comment comment=item.new Comment();
					comment.setId(commentid);
					comment.setContent(text);
					comment.setUsername(AppPreferences.preferences.getString("dynamic_username", ""));
					return comment;
				}
				
				@Override
				public void onError(Call call, Exception e, int id) {
					showToast("评论失败");
				}
			});
		}
	//喜欢或者取消
		private void toggleLike(final CircleItem circle) {
			// Like and unlike use the same request; the local state flips only after a "success"
			// reply.
			api.postLike(AppPreferences.preferences.getString("parentsid", ""), AppPreferences.preferences.getString("parentspwd", ""), circle.getId(), new StringCallback() {
				
				@Override
				public void onResponse(String response, int id) {
					try {
						JSONObject json=new JSONObject(response);
						if(json.getString("status").equals("success")){
							showToast(json.getString("info"));
							updateLikes();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				private void updateLikes() {
					
					// 1 becomes 0, and any other value becomes 1.
					circle.setIs_likes(circle.getIs_likes()==1?0:1);//更改喜欢状态
					// With no likes flagged, the list is replaced by an empty one, so the search
					// below starts empty and the user's like is added.
					if(!circle.isHasLikes()){
						ArrayList<CircleItem.Like> likes=new ArrayList<>();
						circle.setLikes_list(likes);
					}
					boolean hasLike=false;
					String name=AppPreferences.preferences.getString("dynamic_username", "");
					String id=AppPreferences.preferences.getString("parentsid", "");
					for(CircleItem.Like like:circle.getLikes_list()){
						// Likes are matched by comparing user id as a string with the stored
						// parentsid; userid 42 matches "42".
						if(id.equals(like.getUserid()+"")){
							hasLike=true;
							circle.getLikes_list().remove(like);
							if(circle.getLikes_list().size()==0){
								circle.setHasLikes(false);
							}else {
								circle.setHasLikes(true);
							}
							// Leaving the loop right after remove stops iteration over the list
							// that was just modified.
							break;
						}
					}
					if(!hasLike){
						CircleItem.Like like=circle.new Like();
						like.setUsername(name);
						// Requires parentsid to be a decimal integer string, as Integer.valueOf
						// throws NumberFormatException otherwise.
						like.setUserid(Integer.valueOf(id));
						circle.getLikes_list().add(like);
						circle.setHasLikes(true);
					}
					adapter.notifyDataSetChanged();
					EventBus.getDefault().post(new UploadEvent(1));
				}
				
				@Override
				public void onError(Call call, Exception e, int id) {
					
				}
			});
		}
	/**
	 * Mode 0 reloads from the first page and mode -1 fetches the page after lastId. Any other mode
	 * yields a null string when online.
	 */
	public class NoticeLoadTask extends AsyncTask<String, Void, String> {
		Integer mode=0;
		boolean loaded=false;
		boolean fromCache=false;
		public NoticeLoadTask(int mode){
			this.mode=mode;
		}
		@Override
		protected void onPreExecute() {
			// A network type of 0 counts as offline; the check runs on the UI thread before the
			// background step.
			if(NetworkUtils2.getNetworkType(context)==0)
				fromCache=true;
			else {
				fromCache=false;
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String url=null;
			// Offline, a load-more task returns null at once, so showResult only hides the
			// indicator.
			if(fromCache&&mode!=0)
				return null;
			if(fromCache){//读取缓存数据
				// The cached string is the last first page a refresh stored, and noMore is set so
				// no paging follows it.
				url=cacheStore.getDynamicCache(listType);
				noMore=true;
			}else{
			switch (mode) {
			case 0://刷新数据
				noMore=false;
				// Page argument 1 is used, with the class id from preferences, or 0 if unset.
				url=api.buildListUrl(AppPreferences.preferences.getString("parentsid", ""), AppPreferences.preferences.getString("parentspwd", ""), AppPreferences.preferences.getInt("classid", 0),1);
				break;
			case -1://加载数据
				// lastId from the previous page acts as the cursor.
				url=api.buildListMoreUrl(AppPreferences.preferences.getString("parentsid", ""), AppPreferences.preferences.getString("parentspwd", ""), AppPreferences.preferences.getInt("classid", 0), 1, lastId);
			default:
				break;
			}
			}
			// The string returned here goes through onPostExecute to showResult, which parses it
			// as JSON; null means nothing to show.
			return url;
		}

		@Override
		protected void onPostExecute(String response) {
			showResult(response);
		}

		

		protected void showResult(String response) {
			// A null string still attaches the adapter on first use and stops the more indicator,
			// leaving items unchanged.
			if(response==null){
				if(recyclerView.getAdapter()==null){
					recyclerView.setAdapter(adapter);
				}
				recyclerView.hideMoreProgress();
				return;
			}
			try {
				// the cache holds the first page that a refresh shows, not a page loaded after it
				if(mode==0){
				// Updates the existing cache entry for listType or inserts one if none exists. A
				// refresh served from the cache writes the same string back.
				if(cacheStore.hasDynamicCache(listType)){
					cacheStore.updateDynamicCache(listType, response);
				}else
				cacheStore.insertDynamicCache(listType,response);
				}
				JSONObject json = new JSONObject(response);
				JSONArray array = json.optJSONArray("data");
				// A reply without a "data" array ends paging; on a refresh the existing items
				// stay, since clearing happens only below.
				if (array == null) {
					noMore = true;
					recyclerView.hideMoreProgress();
					if(recyclerView.getAdapter()==null){
						recyclerView.setAdapter(adapter);
					}
					return;
				}
				// Only a refresh clears items, and only once a "data" array is found; load-more
				// appends.
				if (mode==0)
					items.clear();
				for (int i = 0; i < array.length(); i++) {
					CircleItem item = new CircleItem();
					// The opt getters return 0, "" or 0L for missing fields, so a sparse element
					// still becomes an item.
					item.setId(array.getJSONObject(i).optInt("id"));
					item.setPicPath(array.getJSONObject(i).optString("pic_path"));
					item.setComment_nums(array.getJSONObject(i).optInt("comment_nums"));
					item.setVideoPath(array.getJSONObject(i).optString("video_path"));
					item.setAddTime(array.getJSONObject(i).optLong("addtime"));
					item.setDiaryId(array.getJSONObject(i).optInt("diaryid"));
					item.setCaption(array.getJSONObject(i).optString("caption"));
					item.setChildId(array.getJSONObject(i).optInt("childid"));
					item.setRecordSortid(array.getJSONObject(i).optInt("recordsortid"));
					item.setTypeId(array.getJSONObject(i).optInt("typeid"));
					item.setCaption(array.getJSONObject(i).optString("caption"));
					item.setClassId(array.getJSONObject(i).optInt("classid"));
					item.setUserTyperid(array.getJSONObject(i).optInt("usertyperid"));
					item.setUserId(array.getJSONObject(i).optInt("userid"));
					item.setIsBanji(array.getJSONObject(i).optInt("is_banji"));
					item.setcId(array.getJSONObject(i).optInt("cid"));
					item.setClassPicPath(array.getJSONObject(i).optString("class_pic_path"));
					item.setIsDelete(array.getJSONObject(i).optInt("is_delete"));
					// Avatar and picture paths are appended to the fixed server address with no
					// separator added.
					item.setAvatar("http://app-server.example"+array.getJSONObject(i).optString("avatar"));
					item.setUserName(array.getJSONObject(i).optString("username"));
					item.setIs_likes(array.getJSONObject(i).optInt("is_likes"));
					//获取列表图片列表
					JSONArray picArray = array.getJSONObject(i).optJSONArray("pic_list");
					if (picArray != null) {
						ArrayList<PictureBean> pics = new ArrayList<PictureBean>();
						for (int j = 0; j < picArray.length(); j++) {
							PictureBean pic = new PictureBean();
							pic.setId(picArray.getJSONObject(j).optString("id"));
							pic.setIsrc("http://app-server.example"+picArray.getJSONObject(j).optString("pic_path"));
							pic.setPicwidth(picArray.getJSONObject(j).optInt("picwidth"));
							pic.setPicheight(picArray.getJSONObject(j).optInt("picheight"));
							pics.add(pic);
						}
						item.setChildpic(pics);
					}
					JSONArray likesArray=array.getJSONObject(i).optJSONArray("likes_list");
					if(likesArray!=null){
						ArrayList<CircleItem.Like> likes=new ArrayList<>();
						for(int j=0;j<likesArray.length();j++){
							// hasLikes is set only inside the loop, so an empty likes_list gives
							// an empty list and leaves the flag as it was.
							item.setHasLikes(true);
							CircleItem.Like like = item.new Like();
							like.setLikesid(likesArray.getJSONObject(j).optInt("likesid"));
							like.setLikes_type(likesArray.getJSONObject(j).optInt("likes_type"));
							like.setUsername(likesArray.getJSONObject(j).optString("username"));
							like.setUserid(likesArray.getJSONObject(j).optInt("userid"));
							likes.add(like);
						}
						item.setLikes_list(likes);
					}
					JSONArray commentArray=array.getJSONObject(i).optJSONArray("comment_list");
					if(commentArray!=null){
						ArrayList<CircleItem.Comment> comments=new ArrayList<>();
						for(int j=0;j<commentArray.length();j++){
							// As with likes, an empty comment_list sets an empty list without
							// touching hasComments.
							item.setHasComments(true);
							CircleItem.Comment comment = item.new Comment();
							comment.setId(commentArray.getJSONObject(j).optInt("id"));
							comment.setCommentid(commentArray.getJSONObject(j).optInt("commentid"));
							comment.setContent(commentArray.getJSONObject(j).optString("content"));
							comment.setUsername(commentArray.getJSONObject(j).optString("username"));
							comments.add(comment);
						}
						item.setComment_list(comments);
					}
					items.add(item);
				}
				// When the list is empty, lastId keeps its previous value.
				if(items.size()!=0)
				lastId = items.get(items.size()-1).getId();
				adapter.notifyDataSetChanged();
				// The adapter is attached on the first parsed page; showRecycler then replaces the
				// progress view with the list.
				if (recyclerView.getAdapter() == null) {
					recyclerView.setAdapter(adapter);
				}
				recyclerView.showRecycler();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
