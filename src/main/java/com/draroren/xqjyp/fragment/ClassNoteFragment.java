/*
 * Displays a scrolling feed of posts for one class, with pull-to-refresh, paging, a class switcher
 * and per-post comment, like, delete and add-to-baby-note actions. Each refresh or page load runs
 * LoadNotesTask. Its background step gets a JSON string from DynamicRequest, or from CacheStore
 * slot 0 when offline. Its UI step stores refreshed pages in the cache and hands the string to
 * parseNotes, which appends CircleItem objects to the items list that GrowthMultiAdapter shares.
 * lastItemId is set from the last parsed item and is the cursor for the next page; noMoreData
 * stops page loads until a refresh clears it. Comment and like callbacks edit the affected
 * CircleItem in place after a success status, then notify the adapter and post an UploadEvent.
 */
package com.draroren.xqjyp.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.UerbParentsApplication;
import com.draroren.xqjyp.activity.GrowthPicDetailActivity;
import com.draroren.xqjyp.adapter.GrowthMultiAdapter;
import com.draroren.xqjyp.api.DynamicRequest;
import com.draroren.xqjyp.database.CacheStore;
import com.draroren.xqjyp.database.DatabaseProvider;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.entity.CircleItem;
import com.draroren.xqjyp.entity.ClassBean;
import com.draroren.xqjyp.entity.PictureBean;
import com.draroren.xqjyp.entity.UploadEvent;
import com.draroren.app.util.NetworkUtils2;
import com.draroren.app.util.ViewUtils;
import com.draroren.xqjyp.widget.dialog.ItemClickListener;
import com.draroren.xqjyp.widget.dialog.ListDialogBuilder;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ClassNoteFragment extends BaseFragment implements  SwipeRefreshLayout.OnRefreshListener {
	private CacheStore noteCache;
	private LinearLayoutManager layoutManager;
	private SuperRecyclerView recyclerView;
	private int lastItemId;
	private String title;
	private Button switchButton;
	private Context context;
	private int classId;
	private ArrayList<CircleItem> items;
	private GrowthMultiAdapter adapter;
	private List<ClassBean> classes = new ArrayList<>();
	private boolean noMoreData = false;
	private int page = 0;
	private DynamicRequest noteApi;

	public ClassNoteFragment(){
	}
	/**
	 * The title is kept only in a field, not in fragment arguments, so an instance rebuilt through
	 * the empty constructor has a null title, and that null is what goes into the detail Intent.
	 */
	public ClassNoteFragment(String title) {
		super();
		this.title = title;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The order matters: noteApi and noteCache must exist before initViews, whose
		// loadCachedNotes reads the cache. setListeners must follow initViews, which creates
		// adapter and switchButton. classId is read last, which is fine because the cached parse
		// does not use it.
		View view=inflater.inflate(R.layout.class_note_fragment,container,false);
		this.context=getActivity();
		this.noteApi=new DynamicRequest(getLanguage());
		this.noteCache=DatabaseProvider.getStore(UerbParentsApplication.getAppContext());
		initViews(view);
		setListeners();
		classId= AppPreferences.preferences.getInt("classid", 0);
		return view;
	}

	@Override
	public void onResume() {
		// Every resume runs a full reload, so returning from the detail screen refetches the first
		// page of the current classId.
		super.onResume();
		onRefresh();
	}

	private void initViews(View view) {
		recyclerView= (SuperRecyclerView) view.findViewById(R.id.rv_class);
		switchButton= (Button) view.findViewById(R.id.btn_switch);
		classes.clear();
		loadOtherClasses();
		// The switcher is hidden with zero classes (empty "otherclass" preference) or one class (a
		// stored array with no entries, leaving only the current class).
		if(classes.size()<=1){
			switchButton.setVisibility(View.GONE);
		}
		ViewUtils.setViewSize(context,switchButton,0.127f,0.127f);
		items=new ArrayList<>();
		layoutManager=new LinearLayoutManager(context);
		recyclerView.setLayoutManager(layoutManager);
		// The adapter holds this same items list, so every later add, remove or clear on items
		// must be followed by an adapter notify.
		adapter=new GrowthMultiAdapter(context,items);
		// The cached first page is shown at once, before the network reload that onResume starts.
		loadCachedNotes();
	}

	private void setListeners() {
		recyclerView.setRefreshingColorResources(android.R.color.holo_orange_light,
				android.R.color.holo_blue_light,	android.R.color.holo_green_light,
				android.R.color.holo_red_light);
		recyclerView.setRefreshListener(this);
		recyclerView.setupMoreListener(new OnMoreListener() {
			@Override
			public void onMoreAsked(int i, int i1, int i2) {
				// While noMoreData is false, each scroll-triggered request starts a load-more task
				// against lastItemId. Otherwise the footer spinner is hidden so it does not stay
				// visible.
				if(!noMoreData){
					// Passing a String[] makes it the varargs array itself, which is why
					// doInBackground can cast params to String[]; passing other objects would fail
					// that cast.
					new LoadNotesTask(1, classId).execute(new String[0]);
				}else{
					recyclerView.hideMoreProgress();
				}
			}
		},10);
		adapter.setCommentListener(new GrowthMultiAdapter.OnCommentActionListener() {
				@Override
			public void onCommentAction(final CircleItem item, int position, String content, boolean delete, final CircleItem.Comment comment) {
				if(delete){
					// Only comments whose username matches the stored dynamic_username open the
					// delete dialog; tapping anyone else's comment does nothing.
					if(comment.getUsername().equals(AppPreferences.preferences.getString("dynamic_username",""))){
						String[] options={"删除","取消"};
						(new AlertDialog.Builder(context)).setItems(options,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Choice 0 deletes; choice 1 (cancel) has no case and just lets
								// the dialog close.
								switch (which) {
									case 0:
										deleteComment(item,comment);
								}
								}
						}).create().show();
					}
				}else{
					addComment(item,content);
				}
			}
		});
		adapter.setLikeListener(new GrowthMultiAdapter.OnLikeChangedListener() {
			@Override
			public void onLikeChanged(CircleItem item, boolean isLike, int position) {
				// The adapter position is used directly as an index into items.
				toggleLike(position);
			}
		});

		adapter.setEnterListener(new GrowthMultiAdapter.OnEnterClickListener() {
			@Override
			public void onEnterClick(int i, CircleItem item) {
				Intent intent=new Intent(context, GrowthPicDetailActivity.class);
				intent.putExtra("growth", item);
				intent.putExtra("title",title);
				intent.putExtra("type","class");
				startActivity(intent);
			}
		});

		adapter.setActionListener(new GrowthMultiAdapter.OnItemActionListener() {
			@Override
			public void onItemAction(final CircleItem item, long id, int action) {
				String firstAction="";
				// isDelete selects the first row: 1 offers delete, 2 offers add-to-baby-note, and
				// any other value leaves an empty label whose tap does nothing.
				switch (item.getIsDelete()) {
				case 1:
					firstAction=getResources().getString(R.string.delete);
					break;
				case 2:
					firstAction=getResources().getString(R.string.add_to_baby_note);
					break;
				default:
					break;
				}
				String [] actions={firstAction,getResources().getString(R.string.cancel)};
				ListDialogBuilder.newDialog(context).setAdapter(
						new ArrayAdapter<String>(context, R.layout.simple_list_item, actions))
						.setCancelable(true).setItemClickListener(new ItemClickListener() {	
							@Override
							public void onItemClick(ListDialogBuilder dialog, Object data, View view,
									int position) {
								// The same isDelete switch is repeated on tap, so the label and
								// the action always match. The dialog is dismissed for every row.
								if (position == 0) {
									switch (item.getIsDelete()) {
									case 1:
										new DeleteItemTask(item).execute(new String[0]);
										break;
									case 2:
										new AddToBabyNoteTask(item).execute(new String[0]);
										break;
									default:
										break;
									}
								}
								dialog.dismiss();
							}
						}).build().show();
			}
		});
		switchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(classes.size()>0){
					final String[] cnames=new String[classes.size()];
					for(int i=0;i<classes.size();i++){
						// The selected class is shown with a tick suffix, e.g. "NurseryA Class1
						// √".
						if(classId==classes.get(i).getClassId()){
							cnames[i]=classes.get(i).getNurseryName()+" "+classes.get(i).getClassName()+"  √";
						}else{
							cnames[i]=classes.get(i).getNurseryName()+" "+classes.get(i).getClassName();
						}
					}
					ListDialogBuilder.newDialog(context).setAdapter(
							new ArrayAdapter<String>(context, R.layout.simple_list_item, cnames))
							.setCancelable(true).setItemClickListener(new ItemClickListener() {
						@Override
						public void onItemClick(ListDialogBuilder dialog, Object item, View view,
												int position) {
							dialog.dismiss();
							// Choosing the class already shown does nothing, so no reload is
							// started.
							if (classId==classes.get(position).getClassId()) {
								dialog.dismiss();
								return;
							}
							// The new classId lives only in this field and is not written back to
							// the "classid" preference, so a new view in onCreateView starts again
							// from the stored class.
							classId=classes.get(position).getClassId();
							onRefresh();
						}
					}).build().show();
				}

			}
		});
	}
	@Override
	public void onRefresh() {
		// loadType 2 is a full reload: it clears items, rewrites the cache and re-enables paging.
		new LoadNotesTask(2,classId).execute(new String[0]);
	}
	private void loadOtherClasses(){
		String json=AppPreferences.preferences.getString("otherclass","");
		try {
			if(TextUtils.isEmpty(json)){
				return;
			}
			Logger.d(json);
			JSONArray array=new JSONArray(json);
			// The current class, built from separate preferences, is added only after the array
			// parses and sits at index 0. With n stored entries, classes therefore ends with n + 1
			// items, or stays empty if parsing throws.
			ClassBean cb=new ClassBean();
			cb.setClassId(AppPreferences.preferences.getInt("classid",0));
			cb.setClassName(AppPreferences.preferences.getString("className",""));
			cb.setNurseryName(AppPreferences.preferences.getString("nurseryName",""));
			cb.setNurseryId(AppPreferences.preferences.getString("nurseryid",""));
			classes.add(cb);
			for(int i=0;i<array.length();i++){
				ClassBean cz=new ClassBean();
				// optInt yields 0 for a missing nurseryid, which then becomes the string "0".
				cz.setNurseryId(""+array.optJSONObject(i).optInt("nurseryid"));
				cz.setClassId(array.optJSONObject(i).optInt("classid"));
				cz.setType(array.optJSONObject(i).optInt("type"));
				cz.setNurseryName(array.optJSONObject(i).optString("nurseryname"));
				cz.setClassName(array.optJSONObject(i).optString("classname"));
				classes.add(cz);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs one feed request: loadType 1 appends the next page after lastItemId, and loadType 2
	 * replaces the list with the first page.
	 */
	class LoadNotesTask extends AsyncTask<Object, Object, Object> {
		boolean offline=false;
		private int loadType;
		/**
		 * This copy shadows the fragment's classId, so the request keeps the class chosen when the
		 * task was created even if the switcher changes it mid-flight.
		 */
		private int classId;
		public LoadNotesTask(int load, int classId) {
			this.loadType=load;
			this.classId=classId;
		}
		@Override
		protected Object doInBackground(Object... params) {
			return fetchPage((String[]) params);
		}
		@Override
		protected void onPreExecute (){
			// Network type 0 counts as offline. This is decided on the UI thread before the
			// background step reads the flag.
			int netType=NetworkUtils2.getNetworkType(context);

			if(netType==0){
				offline=true;
			}else{
				offline=false;
			}
		}
		@Override
		protected void onPostExecute(Object result) {
			String json= (String) result;
			showPage(json);
		}

		protected String fetchPage(String ...params) {
			// Offline, paging stops. A load-more returns null, so showPage leaves the list alone,
			// while a reload returns the cached first page.
			if(offline){
				noMoreData=true;
				return loadType==1?null:noteCache.getDynamicCache(page);
			}
			if(loadType==1){
				// The string returned here is what showPage treats as the server's JSON response.
				return noteApi.buildListMoreUrl(
						AppPreferences.preferences.getString("parentsid",""),
						AppPreferences.preferences.getString("parentspwd",""),
						classId,null,lastItemId);
			}
			// A successful online reload reopens paging after an earlier end-of-data or offline
			// state.
			noMoreData=false;
			return noteApi.buildListUrl(
					AppPreferences.preferences.getString("parentsid",""),
					AppPreferences.preferences.getString("parentspwd",""),
					classId,null);
		}

		protected void showPage(String response) {
			// The pull-to-refresh spinner is stopped on every outcome, including null.
			recyclerView.setRefreshing(false);
			// A null response, from an offline load-more or an empty cache, changes no data. It
			// only attaches the adapter if needed and hides the footer spinner.
			if(response==null){
				if(recyclerView.getAdapter()==null){
					recyclerView.setAdapter(adapter);
				}
				recyclerView.hideMoreProgress();
				return;
			}
			if(loadType==2){
				if(items.size()>0){
					items.clear();
				}
			}
			// a full reload replaces the cached page
			if(loadType!=1){
				// The first reload inserts the row for slot page, and later ones update it. An
				// offline reload writes the cached string back onto itself.
				if(!noteCache.hasDynamicCache(page)){
					noteCache.insertDynamicCache(page, response);
				}else{
					noteCache.updateDynamicCache(page, response);
					items.clear();
				}
			}
			// For a reload this fills the just-cleared list; for a load-more it appends after the
			// existing posts.
			parseNotes(response);
		}
	}
	private void loadCachedNotes() {
		// A null or empty cache leaves the list empty, and the adapter stays unattached until the
		// first network result arrives.
		String json = noteCache.getDynamicCache(page);
		if(json!=null&&!json.equals("")){
			parseNotes(json);
		}
	}
	private void parseNotes(String response){
		try {
			// The response must be an object with a "data" array. If "data" is missing, paging
			// ends; if the array is empty, nothing is appended and noMoreData is left as it was.
			JSONObject jsonObject=new JSONObject(response);
			JSONArray jsonArray=jsonObject.optJSONArray("data");
			if (jsonArray==null) {
				noMoreData=true;
				recyclerView.hideMoreProgress();
				if(recyclerView.getAdapter()==null){
					recyclerView.setAdapter(adapter);
				}
				return;
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				CircleItem item=new CircleItem();
				// opt getters give 0, "" or 0L for absent keys, so partial records still become
				// items instead of throwing.
				item.setId(jsonArray.getJSONObject(i).optInt("id"));
				item.setPicPath(jsonArray.getJSONObject(i).optString("pic_path"));
				item.setComment_nums(jsonArray.getJSONObject(i).optInt("comment_nums"));
				item.setVideoPath(jsonArray.getJSONObject(i).optString("video_path"));
				item.setAddTime(jsonArray.getJSONObject(i).optLong("addtime"));
				item.setDiaryId(jsonArray.getJSONObject(i).optInt("diaryid"));
				item.setCaption(jsonArray.getJSONObject(i).optString("caption"));
				item.setChildId(jsonArray.getJSONObject(i).optInt("childid"));
				item.setRecordSortid(jsonArray.getJSONObject(i).optInt("recordsortid"));
				item.setTypeId(jsonArray.getJSONObject(i).optInt("typeid"));
				item.setCaption(jsonArray.getJSONObject(i).optString("caption"));
				item.setClassId(jsonArray.getJSONObject(i).optInt("classid"));
				item.setUserTyperid(jsonArray.getJSONObject(i).optInt("usertyperid"));
				item.setUserId(jsonArray.getJSONObject(i).optInt("userid"));
				item.setIsBanji(jsonArray.getJSONObject(i).optInt("is_banji"));
				item.setcId(jsonArray.getJSONObject(i).optInt("cid"));
				item.setClassPicPath(jsonArray.getJSONObject(i).optString("class_pic_path"));
				item.setIsDelete(jsonArray.getJSONObject(i).optInt("is_delete"));
				// Avatar and picture paths arrive relative and are prefixed with the media host
				// here.
				item.setAvatar("http://media.example"+jsonArray.getJSONObject(i).optString("avatar"));
				item.setUserName(jsonArray.getJSONObject(i).optString("username"));
				item.setIs_likes(jsonArray.getJSONObject(i).optInt("is_likes"));
				// pic
				JSONArray picsArray=jsonArray.getJSONObject(i).optJSONArray("pic_list");
				if(picsArray!=null){
					ArrayList<PictureBean> photos=new ArrayList<>();
					for (int j = 0; j < picsArray.length(); j++) {
						PictureBean photo=new PictureBean();
						photo.setId(picsArray.getJSONObject(j).optString("id"));
						photo.setIsrc("http://media.example"+picsArray.getJSONObject(j).optString("pic_path"));
						photo.setPicwidth(picsArray.getJSONObject(j).optInt("picwidth"));
						photo.setPicheight(picsArray.getJSONObject(j).optInt("picheight"));
						photos.add(photo);
					}
					item.setChildpic(photos);
				}
				// likes
				JSONArray likesArray=jsonArray.getJSONObject(i).optJSONArray("likes_list");
				if(likesArray!=null){
					ArrayList<CircleItem.Like> likes=new ArrayList<>();
					for (int j = 0; j < likesArray.length(); j++) {
						// hasLikes becomes true only when the array has at least one entry; an
						// empty likes_list leaves the item's existing flag.
						item.setHasLikes(true);
						CircleItem.Like like=item.new Like();
						like.setLikesid(likesArray.getJSONObject(j).optInt("likesid"));
						like.setLikes_type(likesArray.getJSONObject(j).optInt("likes_type"));
						like.setUsername(likesArray.getJSONObject(j).optString("username"));
						like.setUserid(likesArray.getJSONObject(j).optInt("userid"));
						likes.add(like);
					}
					item.setLikes_list(likes);
				}
				//comments
				JSONArray commentArray=jsonArray.getJSONObject(i).optJSONArray("comment_list");
				if(commentArray!=null){
					ArrayList<CircleItem.Comment> comments=new ArrayList<>();
					for (int j = 0; j < commentArray.length(); j++) {
						// As with likes, hasComments is set only when at least one comment is
						// present.
						item.setHasComments(true);
						CircleItem.Comment comment=item.new Comment();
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
			// lastItemId follows the last item in the whole list, so after a page ending at id 57
			// the next load-more asks for posts after 57. An empty list leaves the previous
			// cursor.
			if(items.size()!=0){
				lastItemId = items.get(items.size()-1).getId();
			}
			adapter.notifyDataSetChanged();
			// The adapter is attached lazily here, on the first parse or failure, instead of in
			// initViews.
			if(recyclerView.getAdapter()==null){
				recyclerView.setAdapter(adapter);
			}
		} catch (JSONException e) {
			// Posts added before the malformed entry stay in items. The adapter is still notified,
			// and the footer spinner is hidden so paging does not appear stuck.
			e.printStackTrace();
			adapter.notifyDataSetChanged();
			recyclerView.hideMoreProgress();
			if(recyclerView.getAdapter()==null){
				recyclerView.setAdapter(adapter);
			}
		}
	}
	class AddToBabyNoteTask extends AsyncTask<Object, Object, Object> {
		boolean failed=false;
		private CircleItem item;
		public AddToBabyNoteTask(CircleItem item) {
			this.item=item;
		}
		@Override
		protected Object doInBackground(Object... params) {
			return requestInBackground((String[]) params);
		}
		@Override
		protected void onPreExecute (){
			int netType=NetworkUtils2.getNetworkType(context);

			// Calling cancel(true) in onPreExecute makes AsyncTask call onCancelled instead of
			// onPostExecute, so the offline path shows only the toast and never opens or dismisses
			// the progress dialog.
			if(netType==0){
				showToastRes(R.string.network_connection_error);
				cancel(true);
				return;
			}else{
				showProgressDialog(context,R.string.progressing);
			}
		}
		@Override
		protected void onPostExecute(Object result) {
			String json= (String) result;
			showResult(json);
		}


		protected String requestInBackground(String ...params) {
			// Sends the post id together with the stored childrenid, which is 0 when unset.
			return noteApi.buildAddToChildUrl(
					AppPreferences.preferences.getString("parentsid",""),
					AppPreferences.preferences.getString("parentspwd",""),
					item.getId(), AppPreferences.preferences.getInt("childrenid", 0),null);
		}

		protected void showResult(String response) {
			// The dialog is dismissed before the null check, so it closes on every result.
			dismissProgressDialog();
			if(response==null){
				return;
				
			}
			try {
				JSONObject jsonObject=new JSONObject(response);
				// The server's info text is shown whatever the status is.
				showToast(jsonObject.getString("info"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	class DeleteItemTask extends AsyncTask<Object, Object, Object> {
		private CircleItem item;
		public DeleteItemTask(CircleItem item) {
			this.item=item;
		}
		@Override
		protected Object doInBackground(Object... params) {
			return requestInBackground((String[]) params);
		}
		@Override
		protected void onPreExecute (){
			// Unlike AddToBabyNoteTask, no progress dialog is shown, so nothing needs dismissing
			// in handleResult.
			int netType=NetworkUtils2.getNetworkType(context);

			if(netType==0){
				showToastRes(R.string.network_connection_error);
				cancel(true);
				return;
			}
		}
		@Override
		protected void onPostExecute(Object result) {
			String json=(String) result;
			handleResult(json);
		}
		protected String requestInBackground(String ...params) {
			return noteApi.buildDeleteUrl(
					AppPreferences.preferences.getString("parentsid",""),
					AppPreferences.preferences.getString("parentspwd",""),
					item.getId());
		}

		protected void handleResult(String response) {
			if(response==null){
				return;
			}
			try {
				JSONObject jsonObject=new JSONObject(response);
				// Only a "success" status removes the post locally; any other status leaves the
				// list unchanged and shows nothing.
				if(jsonObject.getString("status").equals("success")){
					showToast(jsonObject.getString("info"));
					// The index is taken before removal so notifyItemRemoved can animate that
					// slot. Both lookups rely on CircleItem's equals.
					int position=items.indexOf(item);
					items.remove(item);
					adapter.notifyItemRemoved(position);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void deleteComment(final CircleItem item, final CircleItem.Comment comment) {
		// An item id of -1 and a null content, together with the comment's id as a string, make
		// this postComment call a delete request.
		noteApi.postComment(AppPreferences.preferences.getString("parentsid",""),
				AppPreferences.preferences.getString("parentspwd",""),
				-1,null,comment.getId()+"",new StringCallback() {
					@Override
					public void onError(Call call, Exception e,int id) {
						showToast("删除失败");
					}
					@Override
					public void onResponse(String response,int id) {
						try {
							JSONObject jsonObject=new JSONObject(response);
							if(jsonObject.getString("status").equals("success")){
								showToast(jsonObject.getString("info"));
								// The count is decremented separately from the list, and
								// hasComments follows the count: a count of 1 drops to 0 and hides
								// the comment section.
								item.getComment_list().remove(comment);
								item.setComment_nums(item.getComment_nums()-1);
								if(item.getComment_nums()==0){
									item.setHasComments(false);
								}else{
									item.setHasComments(true);
								}
								adapter.notifyDataSetChanged();
								EventBus.getDefault().post(new UploadEvent(2));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void addComment(final CircleItem item, final String content) {
		// A real item id, the typed content and a null comment id make this postComment call an
		// add request.
		noteApi.postComment(AppPreferences.preferences.getString("parentsid",""),
				AppPreferences.preferences.getString("parentspwd",""),item.getId(),
				content,
				null, new StringCallback() {
					@Override
					public void onError(Call call, Exception e,int id) {
						showToastRes(R.string.network_connection_error);
					}

					@Override
					public void onResponse(String response,int id) {
						try {
							JSONObject jsonObject=new JSONObject(response);
							// The info text is shown before the status check, so failure messages
							// reach the user too.
							showToast(jsonObject.getString("info"));
							if(jsonObject.getString("status").equals("success")){
								int commentid=jsonObject.optInt("commentid");
								if(item.isHasComments()){
									// At most three comments are appended locally. Example: with a
									// count of 2 the new comment is added and the count becomes 3;
									// with a count of 3 only the count rises, to 4, and the list
									// stays the same.
									if(item.getComment_nums()<3){
										item.getComment_list().add(createComment(commentid));
										item.setComment_nums(item.getComment_nums()+1);
									}else{
										item.setComment_nums(item.getComment_nums()+1);
									}
								}else{
									// The first comment on a post gets a fresh list, replacing
									// whatever list the item held.
									ArrayList<CircleItem.Comment> comments=new ArrayList<>();
									comments.add(createComment(commentid));
									item.setComment_list(comments);
									item.setHasComments(true);
									item.setComment_nums(1);
								}
								adapter.notifyDataSetChanged();
								EventBus.getDefault().post(new UploadEvent(2));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The local copy uses the commentid returned by the server, so a later delete
					// of this comment can send that id.
					private CircleItem.Comment createComment(int commentid) {
						CircleItem.Comment c=item.new Comment();
						c.setId(commentid);
						c.setContent(content);
						c.setUsername(AppPreferences.preferences.getString("dynamic_username", ""));
						return c;
					}
				});
	}

	/**
	 * The argument is an adapter position. The item is fixed before the request, so the response
	 * updates that object even if a refresh has since replaced the list.
	 */
	private void toggleLike(int id){
		final CircleItem circleItem=items.get(id);
		noteApi.postLike(AppPreferences.preferences.getString("parentsid",""),
				AppPreferences.preferences.getString("parentspwd",""),circleItem.getId(),
				new StringCallback() {
					// A failed request leaves the like state untouched and shows nothing.
					@Override
					public void onError(Call call, Exception e,int id) {

					}
					@Override
					public void onResponse(String response,int id) {
						try {
							JSONObject jsonObject=new JSONObject(response);
							if(jsonObject.getString("status").equals("success")){
								showToast(jsonObject.getString("info"));
								updateLikeState();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					private void updateLikeState(){
						// is_likes flips 1 to 0, and any other value becomes 1.
						circleItem.setIs_likes(circleItem.getIs_likes()==1?0:1);
						// When hasLikes is false, the list is reset to an empty one before the
						// search, so the loop below never sees a null list.
						if(!circleItem.isHasLikes()){
							ArrayList<CircleItem.Like> likes=new ArrayList<>();
							circleItem.setLikes_list(likes);
						}
						String username= AppPreferences.preferences.getString("dynamic_username","");
						String userid=AppPreferences.preferences.getString("parentsid", "");
						boolean hasLiked=false;
						for (CircleItem.Like like : circleItem.getLikes_list()) {
							// The current user's like is found by comparing the stored parentsid
							// string with each like's numeric userid written as text.
							if(userid.equals(""+like.getUserid())){
								hasLiked =true;
								// The break right after removal is required, because continuing
								// the for-each over a list that was just modified would throw
								// ConcurrentModificationException.
								circleItem.getLikes_list().remove(like);
								if(circleItem.getLikes_list().size()==0){
									circleItem.setHasLikes(false);
								}else{
									circleItem.setHasLikes(true);
								};
								break;
							}
						}
						if(!hasLiked){
							CircleItem.Like like=circleItem.new Like();
							like.setUsername(username);
							// parentsid must be a decimal integer string here; otherwise
							// Integer.valueOf throws NumberFormatException, which the
							// JSONException handler does not catch.
							like.setUserid(Integer.valueOf(userid));
							circleItem.getLikes_list().add(like);
							circleItem.setHasLikes(true);
						}
						adapter.notifyDataSetChanged();
						EventBus.getDefault().post(new UploadEvent(2));
					}
				});
	}
}
