/*
 * Lists the current child's comments in a pull-to-refresh list that loads more pages, and lets the
 * user delete one through a two-item dialog. CommentLoadTask runs in mode 0 on refresh, clearing
 * the list, and in mode 2 when the list asks for more, appending after lastCommentId. In both
 * modes showComments parses the result string, caches any result that is not an append under the
 * pageSize key, and refreshes the adapter. When the network type is 0, the task reads the cached
 * entry instead and sets noMoreData so paging stops. CommentDeleteTask removes a comment from the
 * shared comments list once the result's status is "success".
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.CommentsAdapter;
import com.draroren.xqjyp.api.CommentRequest;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.database.CacheStore;
import com.draroren.xqjyp.database.DatabaseProvider;
import com.draroren.xqjyp.entity.Comment;
import com.draroren.xqjyp.entity.PictureBean;
import com.draroren.app.util.NetworkUtils2;
import com.draroren.xqjyp.widget.dialog.ItemClickListener;
import com.draroren.xqjyp.widget.dialog.ListDialogBuilder;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends  BaseActivity implements SwipeRefreshLayout.OnRefreshListener
{
	private TextView titleView;
	
	private Context context;
	
	private SuperRecyclerView recyclerView;
	
	private LinearLayoutManager layoutManager;
	
	private CommentsAdapter adapter;
	
	private List<Comment> comments = new ArrayList<Comment>();
	
	/**
	 * The id of the last comment in comments, recomputed after each load and passed with mode 2
	 * requests as the paging cursor.
	 */
	private String lastCommentId;
	
	/**
	 * Set true by an offline load or an empty array; onMoreAsked then only hides the spinner. Only
	 * an online refresh resets it to false.
	 */
	private boolean noMoreData = false;
	
	private String title;
	
	private CommentRequest requester;
	
	private String requestKey;
	
	private CacheStore cache;
	
	// key of this list in the local cache
	private int pageSize = 5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_comment);

		title = getIntent().getStringExtra("title");
		
		context = CommentActivity.this;
		cache = DatabaseProvider.getStore(getApplicationContext());
		
		initViews();
		setupListeners();
		
		// The requester is built before onRefresh runs, because the first load uses it.
		requestKey = getCurrentLanguage();
		requester = new CommentRequest(requestKey);
		
		// Starts the first load at once; the adapter is attached to the list only when that load
		// finishes, in showComments.
		onRefresh();
		
	}
	
	private void initViews()
	{
		recyclerView = (SuperRecyclerView) findViewById(R.id.comment_list);
		layoutManager = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(layoutManager);
		
		titleView = (TextView) findViewById(R.id.tv_title);
		if(title == null || title.equals(""))
			title = getResources().getString(R.string.title_comment);
		
		titleView.setText(title);
		// The adapter wraps the same comments list that both tasks change, so changes appear after
		// each notify call.
		adapter = new CommentsAdapter(context, comments);
		
	}
	
	@Override
	public void onRefresh()
	{
		new CommentLoadTask(0).execute();
	}
	
	private void setupListeners()
	{
		recyclerView.setRefreshingColorResources(
				android.R.color.holo_orange_light, 
				android.R.color.holo_blue_light,
				android.R.color.holo_green_light, 
				android.R.color.holo_red_light);
		
		recyclerView.setRefreshListener(this);
		recyclerView.setupMoreListener(new OnMoreListener()
		{
			@Override
			public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition)
			{
				// Each request to load more starts a new mode 2 task unless an earlier load has
				// marked the end.
				if (!noMoreData)
				{
					new CommentLoadTask(2).execute();
				} 
				else
				{
					recyclerView.hideMoreProgress();
				}
			}
		}, 10);
		
		adapter.setItemClickListener(new CommentsAdapter.OnCommentClickListener()
		{
			
			@Override
			public void onCommentClick(View view, final Comment comment)
			{
				String[] actions = new String[]
				{
					getResources().getString(R.string.delete),
					getResources().getString(R.string.cancel)
				};
				
				ListDialogBuilder dialog = ListDialogBuilder.newDialog(context)
						.setAdapter(new ArrayAdapter<String>(context, R.layout.simple_list_item, actions))
						.setCancelable(true)
						.setItemClickListener(new ItemClickListener()
						{
							
							@Override
							public void onItemClick(ListDialogBuilder dialog, Object item, View view, int position)
							{
								// Position 0 is the delete entry in actions; position 1, cancel,
								// only dismisses the dialog.
								if(position == 0)
									new CommentDeleteTask(comment.getId(),comment).execute();
								
								dialog.dismiss();
							}
						})
						.build();
				
				dialog.show();
			}
		});
		
		showBackButton("");
	}
	
	private void backToMain()
	{
		Intent intent = new Intent(this, MainTabActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key restarts MainTabActivity and closes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			backToMain();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public class CommentLoadTask extends AsyncTask<String, Void, String>
	{
		Integer mode = 0;//0--刷新，2--向下刷新
		
		public CommentLoadTask(int mode)
		{
			this.mode = mode;
		}

		boolean hasLoaded = false;
		
		boolean offline = false;
		
		@Override
		protected void onPreExecute()
		{
			// Decided on the UI thread before the background step, which reads offline to choose
			// its source.
			int type = NetworkUtils2.getNetworkType(context);
			// no connection: read from the local cache
			if (type == 0)
				offline = true;
			else
				offline = false;
		}
		
		@Override
		protected String doInBackground(String... params)
		{
			String url = null;
			if (offline)
			{
				// Offline loads never page: noMoreData is set at once, and a mode 2 load leaves
				// url null, so showComments only hides the spinner.
				noMoreData = true;
				if (mode != 2)
					url = cache.getDynamicCache(pageSize);
			} 
			else
			{
				switch (mode)
				{
					case 0:
						noMoreData = false;
						// Credentials and child id come from AppPreferences, falling back to ""
						// and 0 when unset.
						url = requester.buildListUrl(
								AppPreferences.preferenceStore.getString("parentsid", ""), 
								AppPreferences.preferenceStore.getString("parentspwd", ""), 
								AppPreferences.preferenceStore.getInt("childrenid", 0));
						break;
						
					case 1:
						// Mode 1 builds nothing, so the result is null and the list is left as it
						// is.
						break;
						
					case 2:
						url = requester.buildLoadMoreUrl(
								AppPreferences.preferenceStore.getString("parentsid", ""), 
								AppPreferences.preferenceStore.getString("parentspwd", ""), 
								AppPreferences.preferenceStore.getInt("childrenid", 0),
								lastCommentId);
						break;
						
					default:
						break;
				}
			}
			// The returned string reaches showComments on the UI thread through onPostExecute.
			return url;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			showComments(result);
		}
		
		protected void showComments(String json)
		{
			// whatever response is, we need to stop the refreshing indicator
			recyclerView.setRefreshing(false);
			
			// A null result leaves the list unchanged; it only attaches the adapter if needed and
			// stops the load-more spinner.
			if (json == null)
			{
				if(recyclerView.getAdapter() == null)
					recyclerView.setAdapter(adapter);
				recyclerView.hideMoreProgress();
				return;
			}
			
			try
			{
				// Only results that are not appends are written, so the cached entry holds a
				// first-page result rather than an appended page.
				if(mode != 2)
				{
					// Update or insert is chosen by whether an entry already exists for key 5, the
					// pageSize.
					if (cache.hasDynamicCache(pageSize))
						cache.updateDynamicCache(pageSize, json);
					else
						cache.insertDynamicCache(pageSize, json);
				}
				
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject != null)
				{
					JSONArray commentArray = jsonObject.optJSONArray("array");
					if (commentArray != null && commentArray.length() != 0)
					{
						// Only a refresh clears the list, and only once a non-empty array has
						// arrived, so an empty refresh keeps the old comments on screen.
						if (mode == 0)
							comments.clear();
						
						for (int i = 0; i < commentArray.length(); i++)
						{
							JSONObject comment = (JSONObject) commentArray.opt(i);
							JSONArray childpic = comment.optJSONArray("commentpic");
							
							Comment cm = new Comment();
							cm.setId(comment.optString("id"));
							cm.setTeacherName(comment.optString("teachername"));
							cm.setDetail(comment.optString("detail"));
							cm.setDate(comment.optString("date"));
							
							String serverurl = "http://api.example";
							// Avatar and picture paths from the response get serverurl prefixed
							// before they are stored.
							cm.setAvartar(serverurl + comment.optString("avatar"));
							
							// A comment with no commentpic array gets no picture list.
							if (childpic != null)
							{
								ArrayList<PictureBean> pictures = new ArrayList<PictureBean>();
								for (int j = 0; j < childpic.length(); j++)
								{
									PictureBean pb = new PictureBean();
									// getJSONObject throws if an entry is not an object; the catch
									// below then stops parsing, but comments already added stay in
									// the list.
									pb.setId(childpic.getJSONObject(j).optString("id"));
									pb.setIsrc(serverurl + childpic.getJSONObject(j).optString("url"));
									pb.setPicwidth(childpic.getJSONObject(j).optInt("picwidth"));
									pb.setPicheight(childpic.getJSONObject(j).optInt("picheight"));
									
									pictures.add(pb);
								}
								cm.setChildpic(pictures);
							}
							
							comments.add(cm);
						}
					}
					else
					{
						noMoreData = true;
						if(recyclerView.getAdapter() == null)
							recyclerView.setAdapter(adapter);
					}
				}
			} 
			catch (JSONException e)
			{
				// After a parse error, the code below still updates lastCommentId and notifies the
				// adapter with whatever was parsed.
				e.printStackTrace();
			}
			
			// With 10 comments loaded, lastCommentId becomes the id of comments[9], the cursor for
			// the next mode 2 load.
			if(comments.size() != 0)
				lastCommentId = comments.get(comments.size() - 1).getId();
			
			adapter.setComments(comments);
			adapter.notifyDataSetChanged();
			
			// The adapter is attached on the first completed load, whatever its result.
			if(recyclerView.getAdapter() == null)
				recyclerView.setAdapter(adapter);
		}
	}
	
	class CommentDeleteTask extends AsyncTask<String,Void,String>
	{
		private String commentId;
		private Comment comment;
		
		public CommentDeleteTask(String commentId,Comment comment)
		{
			this.commentId = commentId;
			this.comment = comment;
		}
		
		@Override
		protected void onPreExecute()
		{
			// Cancelling in onPreExecute means onPostExecute never runs, so nothing is removed
			// without a network.
			if (!NetworkUtils2.isNetworkAvailable(context))
			{
				showToastRes(R.string.network_connection_error);
				cancel(true);
				return;
			}
		}
		
		@Override
		protected String doInBackground(String... params)
		{
			String url = requester.buildDeleteUrl(
					AppPreferences.preferenceStore.getString("parentsid", ""), 
					AppPreferences.preferenceStore.getString("parentspwd", ""), 
					AppPreferences.preferenceStore.getInt("childrenid", 0),
					commentId);
			
			return url;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			onDeleteResult(result);
		}
		
		protected void onDeleteResult(String json)
		{
			if (json == null)
			{
				showToastRes(R.string.network_connection_error);
				return;
			}
			
			try
			{
				JSONObject jsonObject = new JSONObject(json);
				// Only a "success" status removes the row; any other status is ignored without a
				// message.
				if (jsonObject.optString("status").equals("success"))
				{
					showToast(jsonObject.getString("info"));
					
					// The index is taken before removal, so notifyItemRemoved gets the row's old
					// position; indexOf matches using Comment.equals.
					int position = comments.indexOf(comment);
					comments.remove(comment);
					adapter.notifyItemRemoved(position);
				}
			} 
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
}
