/*
 * Shows one post (the CircleItem passed in the "growth" extra) as the single row of a list, and
 * loads, pages, adds, deletes and likes its comments through a DynamicRequest. onCreate builds the
 * views and listeners and then calls onRefresh, which empties the post's comment list and loads
 * the first page. loadComments chains straight into loadMoreComments, and later pages come from
 * the list's more-listener; each page request is keyed by lastCommentId, the id of the last
 * comment held. Every network callback changes the same circleItem the adapter renders and then
 * calls notifyDataSetChanged, and comment and like changes also post UploadEvent(0) on the
 * EventBus. Each request sends the "parentsid" and "parentspwd" values from AppPreferences.
 */
package com.draroren.xqjyp.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.DynamicMultiAdapter;
import com.draroren.xqjyp.api.DynamicRequest;
import com.draroren.xqjyp.entity.CircleItem;
import com.draroren.xqjyp.entity.UploadEvent;
import com.draroren.xqjyp.config.AppPreferences;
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

public class DynamicDetailActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener {


    private static final String TAG = "DynamicDetailActivity";

    private SuperRecyclerView recyclerView;
    private DynamicMultiAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * The post being shown; its comment and like lists are what every callback below edits in
     * place.
     */
    private CircleItem circleItem;
    /**
     * Handed to the adapter as its data and holds only circleItem; the comments themselves live
     * inside circleItem's comment list.
     */
    private ArrayList<CircleItem> comments;

    private DynamicRequest presenter;
    private Context context;
    private String parentId;
    /**
     * Id of the last comment currently held, sent as the paging cursor; it stays 0 until a
     * non-empty page arrives.
     */
    private int lastCommentId;
    /**
     * Starts true. loadMoreComments sets it false on each response and back to true when that
     * response brings no comments, and onMoreAsked fetches another page only while it is false.
     */
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teach_plan);
        context = this;
        initViews();
        initListeners();
        // parentId is used only to build the DynamicRequest on the next line.
        parentId = getLanguageCode();
        presenter = new DynamicRequest(parentId);
        // Must run after initViews, because onRefresh reads circleItem's comment list and the
        // adapter's response handlers use the adapter.
        onRefresh();
    }

    private void initViews() {
        setToolbarTitleRes(R.string.detail);
        recyclerView = (SuperRecyclerView) findViewById(R.id.rv_baby);
        comments = new ArrayList<>();
        // The activity depends on this extra: getSerializableExtra gives null when it is absent,
        // and onRefresh dereferences circleItem right after setup.
        circleItem = (CircleItem) getIntent().getSerializableExtra("growth");
        comments.add(circleItem);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setRefreshListener(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DynamicMultiAdapter(context, comments);
        recyclerView.setAdapter(adapter);
    }

    private void initListeners() {
        showBackButton("");
        recyclerView.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_red_light);

        recyclerView.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                // Another page is requested only while hasMore is false; when it is true the load
                // spinner is hidden so the list stops showing progress.
                if (!hasMore) {
                    loadMoreComments();
                } else {
                    recyclerView.hideMoreProgress();
                }
            }
        }, 2);

        adapter.setEnterClickListener(new DynamicMultiAdapter.OnEnterClickListener() {
            @Override
            public void onEnterClick(int position, CircleItem circleItem) {
                Intent intent = new Intent(context, GrowthPicDetailActivity.class);
                intent.putExtra("growth", circleItem);
                intent.putExtra("type", "baby");
                startActivity(intent);
            }
        });

        adapter.setCommentListener(new DynamicMultiAdapter.OnCommentActionListener() {
            @Override
            public void onCommentAction(final CircleItem circleItem, int position, final String content, boolean isComment, final CircleItem.Comment comment) {
                if (isComment) {  // own comment: offer to delete it
                    // Only a comment whose username matches the stored "dynamic_username" opens
                    // the menu; tapping anyone else's comment does nothing.
                    if (comment.getUsername().equals(AppPreferences.preferences.getString("dynamic_username", ""))) {
                        String[] items = {"删除", "取消"};
                        new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the first menu item deletes; picking the other item just
                                // closes the dialog.
                                if (which == 0) {
                                    deleteComment(circleItem, comment);
                                }
                            }
                        }).create().show();
                    }
                } else { // otherwise post a new comment
                    postComment(circleItem, content);
                }
            }
        });

        adapter.setLikeListener(new DynamicMultiAdapter.OnLikeChangedListener() {
            @Override
            public void onLikeChanged(CircleItem circleItem, boolean newStatus, int position) {
                // newStatus and position are not used; the local like state changes only after the
                // server reports success in toggleLike.
                toggleLike(circleItem);
            }
        });
    }

    /**
     * Requests the first page with a null cursor, parses "comment_list" into Comment objects and
     * replaces the post's list with them. A JSONException keeps whatever was parsed before it, and
     * a missing array gives an empty list.
     */
    private void loadComments() {
        presenter.postCommentList(AppPreferences.preferences.getString("parentsid", ""), AppPreferences.preferences.getString("parentspwd", ""), circleItem.getId(), null, new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                handleResponse((String) response, id);
            }

            public void handleResponse(String response, int id) {
                List<CircleItem.Comment> comment_list = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray data = jsonObject.optJSONArray("comment_list");
                    if (data != null) {
                        for (int i = 0; i < data.length(); i++) {
                            // Comment is an inner class, so each instance is created bound to
                            // circleItem.
                            CircleItem.Comment comment = circleItem.new Comment();
                            // optInt and optString give 0 and "" for missing keys, so a malformed
                            // entry still becomes a Comment.
                            comment.setId(data.getJSONObject(i).optInt("id"));
                            comment.setCommentid(data.getJSONObject(i).optInt("commentid"));
                            comment.setContent(data.getJSONObject(i).optString("content"));
                            comment.setUsername(data.getJSONObject(i).optString("username"));
                            comment_list.add(comment);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                circleItem.setComment_list(comment_list);
                adapter.notifyDataSetChanged();
                if (circleItem.getComment_list().size() != 0) {
                    // For example, a page with ids 31, 30 and 29 sets lastCommentId to 29, and the
                    // next request sends "29".
                    lastCommentId = circleItem.getComment_list().get(circleItem.getComment_list().size() - 1).getId();
                    loadMoreComments(); // the list asked for more at its first layout, before this page was in
                }
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                recyclerView.getSwipeToRefresh().setRefreshing(false);
                showToastRes(R.string.network_connection_error);
            }
        });
    }

    /**
     * Sends lastCommentId as a string ("" + 29 gives "29") and appends the returned comments to
     * the post's existing list.
     */
    private void loadMoreComments() {
        presenter.postCommentList(AppPreferences.preferences.getString("parentsid", ""), AppPreferences.preferences.getString("parentspwd", ""), circleItem.getId(), "" + lastCommentId, new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                handleResponse((String) response, id);
            }

            public void handleResponse(String response, int id) {
                hasMore = false;
                List<CircleItem.Comment> comment_list = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray data = jsonObject.optJSONArray("comment_list");
                    if (data != null) {
                        for (int i = 0; i < data.length(); i++) {
                            CircleItem.Comment comment = circleItem.new Comment();
                            comment.setId(data.getJSONObject(i).optInt("id"));
                            comment.setCommentid(data.getJSONObject(i).optInt("commentid"));
                            comment.setContent(data.getJSONObject(i).optString("content"));
                            comment.setUsername(data.getJSONObject(i).optString("username"));
                            comment_list.add(comment);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An empty page, a missing array or a parse error before the first item all end
                // paging. A refresh reaches this handler again through loadComments, which reopens
                // it.
                if (comment_list.size() == 0) {
                    hasMore = true;
                    recyclerView.hideMoreProgress();
                } else {
                    circleItem.getComment_list().addAll(comment_list);
                    adapter.notifyDataSetChanged();
                }
                // Recomputed from the end of the list, so after an append the cursor moves to the
                // last new comment.
                if (circleItem.getComment_list().size() != 0) {
                    lastCommentId = circleItem.getComment_list().get(circleItem.getComment_list().size() - 1).getId();
                }
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                // hasMore is left unchanged, so the next scroll to the end tries the same cursor
                // again.
                recyclerView.hideMoreProgress();
                showToastRes(R.string.network_connection_error);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Clears the list in place; the adapter is not notified until loadComments' response
        // arrives.
        circleItem.getComment_list().clear();
        loadComments();
    }

    /**
     * A delete goes through postComment with post id -1, no content and the comment's id as a
     * string. On a "success" status the Comment object is removed, the count is decremented and
     * listeners are notified. Any other status changes nothing and shows nothing.
     */
    private void deleteComment(final CircleItem circleItem, final CircleItem.Comment comment) {
        presenter.postComment(AppPreferences.preferences.getString("parentsid", ""), AppPreferences.preferences.getString("parentspwd", ""), -1, null, "" + comment.getId(), new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                handleResponse((String) response, id);
            }

            public void handleResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws JSONException when "status" or "info" is missing; the catch
                    // below only logs it, so the list stays untouched.
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        showToast(jsonObject.getString("info"));
                        circleItem.getComment_list().remove(comment);
                        circleItem.setComment_nums(circleItem.getComment_nums() - 1);
                        adapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new UploadEvent(0));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                showToast("删除失败");
            }
        });
    }

    /**
     * On success, appends a locally built Comment instead of reloading, so the new comment shows
     * at the end of the list with the id the server returned.
     */
    private void postComment(final CircleItem circleItem, final String content) {
        presenter.postComment(AppPreferences.preferences.getString("parentsid", ""), AppPreferences.preferences.getString("parentspwd", ""), circleItem.getId(), content, null, new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                handleResponse((String) response, id);
            }

            public void handleResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        showToast(jsonObject.getString("info"));
                        // Falls back to 0 when the response has no "commentid".
                        int commentId = jsonObject.optInt("commentid");
                        circleItem.getComment_list().add(createComment(commentId));
                        circleItem.setComment_nums(circleItem.getComment_nums() + 1);
                        adapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new UploadEvent(0));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            private CircleItem.Comment createComment(int commentid) {
                CircleItem.Comment comment = circleItem.new Comment();
                comment.setId(commentid);
                comment.setContent(content);
                comment.setUsername(AppPreferences.preferences.getString("dynamic_username", ""));
                return comment;
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                showToast("评论失败");
            }
        });
    }

    /**
     * The server call comes first; the local like state is flipped only when the response status
     * is "success".
     */
    private void toggleLike(final CircleItem circleItem) {
        presenter.postLike(AppPreferences.preferences.getString("parentsid", ""), AppPreferences.preferences.getString("parentspwd", ""), circleItem.getId(), new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                handleResponse((String) response, id);
            }

            public void handleResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        showToast(jsonObject.getString("info"));
                        updateLikes();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            private void updateLikes() {
                // Flips 1 to 0; any other value, including 0, becomes 1.
                circleItem.setIs_likes(circleItem.getIs_likes() == 1 ? 0 : 1);
                // Gives the loop below a fresh empty list to walk whenever the post is flagged as
                // having no likes.
                if (!circleItem.isHasLikes()) {
                    ArrayList<CircleItem.Like> like_list = new ArrayList<>();
                    circleItem.setLikes_list(like_list);
                }
                String name = AppPreferences.preferences.getString("dynamic_username", "");
                boolean removeFlag = false;
                // Removes the current user's like if present. The break right after remove is
                // needed, since continuing a for-each after removing from the list would throw
                // ConcurrentModificationException.
                for (CircleItem.Like like : circleItem.getLikes_list()) {
                    if (like.getUsername().equals(name)) {
                        circleItem.getLikes_list().remove(like);
                        removeFlag = true;
                        if (circleItem.getLikes_list().size() == 0) {
                            circleItem.setHasLikes(false);
                        }
                        break;
                    }
                }
                // No like by this user was found, so one is added and the post is flagged as
                // liked.
                if (!removeFlag) {
                    CircleItem.Like like = circleItem.new Like();
                    like.setUsername(name);
                    circleItem.getLikes_list().add(like);
                    circleItem.setHasLikes(true);
                }
                adapter.notifyDataSetChanged();
                EventBus.getDefault().post(new UploadEvent(0));
            }

            // A failed request shows nothing and leaves the like state as it was.
            @Override
            public void onError(Call call, Exception e, int i) {
            }
        });
    }
}
