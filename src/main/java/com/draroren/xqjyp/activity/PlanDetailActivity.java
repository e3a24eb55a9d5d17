/*
 * Shows a scrolling list of class records for a title passed in the Intent, and lets the user
 * comment, delete their own comments and toggle likes on each record. onCreate builds the views
 * and listeners, creates the DynamicRequest, then starts a full reload through PageLoadTask. The
 * shared items list is filled by PageLoadTask.showPage and edited in place by the comment and like
 * callbacks. Each change ends with adapter.notifyDataSetChanged, and each successful server change
 * also posts UploadEvent(1) on the EventBus. lastId and noMoreData carry paging state from one
 * page load to the next.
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

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.GrowthMultiAdapter;
import com.draroren.xqjyp.api.DynamicRequest;
import com.draroren.xqjyp.config.AppPreferences;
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

public class PlanDetailActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "PlanDetailActivity";

    /**
     * Holds the value from getLanguageCode, which is handed to the DynamicRequest constructor.
     */
    private String token;
    private DynamicRequest api;
    private SuperRecyclerView recyclerView;
    /**
     * The same list object is given to GrowthMultiAdapter, so every change here must be followed
     * by notifyDataSetChanged for the view to catch up.
     */
    private ArrayList<CircleItem> items;
    private GrowthMultiAdapter adapter;
    private LinearLayoutManager layoutManager;
    private String title;
    private Context context;
    /**
     * Set when a response has no "data" array, and cleared again by a full reload, so load-more
     * requests stop at the end of the list.
     */
    private boolean noMoreData = false;
    /**
     * Id of the last record in items after a page is parsed; the load-more URL uses it as the
     * paging cursor.
     */
    private int lastId;
    /**
     * Caps how many comments addComment appends to a record's local comment list; beyond it only
     * the count grows.
     */
    private int commentPreviewLimit=3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teach_plan);
        context = this;
        title = getIntent().getStringExtra("title");

        initViews();
        initListeners();

        // api is created here, after the views but before onRefresh, because PageLoadTask reads
        // api when it builds its request.
        token = getLanguageCode();
        api = new DynamicRequest(token);

        // Starts the first load in mode 2, which clears items before filling them.
        onRefresh();
    }

    private void initViews() {
        setToolbarTitle(title);
        recyclerView = (SuperRecyclerView) findViewById(R.id.rv_baby);
        items = new ArrayList<>();
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GrowthMultiAdapter(context, items);
        recyclerView.setAdapter(adapter);
        // The progress view stays up until showPage calls showRecycler.
        recyclerView.showProgress();
    }

    private void initListeners() {
        showBackButton("");
        // recyclerView监听listener
        recyclerView.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        recyclerView.setRefreshListener(this);
        // When the list nears its end, a mode-1 task fetches the page after lastId, unless an
        // earlier response showed there is nothing left.
        recyclerView.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                if (!noMoreData) {
                    new PageLoadTask(1).execute();
                } else {
                    // Without this the bottom spinner would stay visible once all data is loaded.
                    recyclerView.hideMoreProgress();
                }
            }
        }, 10);

        // 成长记录详情监听
        adapter.setEnterListener(new GrowthMultiAdapter.OnEnterClickListener() {
            @Override
            public void onEnterClick(int position, CircleItem item) {
                Intent intent = new Intent(context, GrowthPicDetailActivity.class);
                // putExtra with an object compiles only if CircleItem is Serializable or
                // Parcelable.
                intent.putExtra("growth", item);
                intent.putExtra("title", getResources().getString(R.string.title_teachplan_detail));
                startActivity(intent);
            }
        });
        // 评论接口监听
        adapter.setCommentListener(new GrowthMultiAdapter.OnCommentActionListener() {
            @Override
            public void onCommentAction(final CircleItem circleItem, int type, String content, boolean isComment, final CircleItem.Comment comments) {
                // isComment is true when an existing comment was tapped; otherwise content is new
                // text to post on circleItem.
                if (isComment) {
                    String c_username = comments.getUsername();
                    String my_username = AppPreferences.store.getString("dynamic_username", "");
                    // Only comments whose username matches the stored "dynamic_username" offer a
                    // menu, so a user can delete only their own comments.
                    if (c_username.equals(my_username)) {
                        String[] ac_items = {"删除", "取消"};
                        AlertDialog alertdialog = new AlertDialog.Builder(context).setItems(ac_items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Index 0 is the delete entry; index 1, cancel, falls through the
                                // switch and only closes the dialog.
                                switch (which) {
                                    case 0:
                                        deleteComment(circleItem, comments);
                                        break;
                                }
                            }
                        }).create();
                        alertdialog.show();
                    }
                } else {
                    addComment(circleItem, content);
                }
            }
        });
        // 点赞接口监听
        adapter.setLikeListener(new GrowthMultiAdapter.OnLikeChangedListener() {
            @Override
            public void onLikeChanged(CircleItem circleItem, boolean isLike, int likeNum) {
                // isLike and likeNum are ignored; the local state is flipped only after the server
                // reports success.
                toggleLike(circleItem);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Both fields are set in initViews, so a refresh that arrives before the views exist does
        // nothing.
        if (items != null && adapter != null) {
            new PageLoadTask(2).execute();
        }
    }

    // 删除评论
    private void deleteComment(final CircleItem circleItem, final CircleItem.Comment comments) {
        String parentsid = AppPreferences.store.getString("parentsid", "");
        String parentspwd = AppPreferences.store.getString("parentspwd", "");
        // Deletion uses the same postComment call as adding: record id -1 and no content, with the
        // comment id passed as a string.
        api.postComment(parentsid, parentspwd, -1, null, comments.getId() + "", new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int i) {
                showToast("删除失败");
            }

            @Override
            public void onResponse(String response, int i) {

                handleResponse(response, i);
            }

            public void handleResponse(String response, int id) {
                try {
                    JSONObject result = new JSONObject(response);
                    String status = result.getString("status");
                    // Local state changes only on "success"; any other status leaves the list as
                    // it was and shows no message.
                    if (status.equals("success")) {
                        String info = result.getString("info");
                        showToast(info);

                        // remove relies on the Comment object being the same instance held in the
                        // list, as passed from the adapter.
                        circleItem.getComment_list().remove(comments);
                        circleItem.setComment_nums(circleItem.getComment_nums() - 1);

                        // hasComments follows the count; for example, deleting the only comment
                        // takes the count from 1 to 0 and hides the comment area.
                        if (circleItem.getComment_nums() == 0) {
                            circleItem.setHasComments(false);
                        } else {
                            circleItem.setHasComments(true);
                        }

                        adapter.notifyDataSetChanged();

                        //上传成功，通知个人中心
                        EventBus.getDefault().post(new UploadEvent(1));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 添加评论
    private void addComment(final CircleItem circleItem, final String content) {
        String parentsid = AppPreferences.store.getString("parentsid", "");
        String parentspwd = AppPreferences.store.getString("parentspwd", "");
        // Posts the new comment against the record's id with no comment id; the reply is handled
        // on the callback below.
        api.postComment(parentsid, parentspwd, circleItem.getId(), content, null, new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int i) {
                showToast("评论失败");
            }

            @Override
            public void onResponse(String response, int i) {

                handleResponse(response, i);
            }

            public void handleResponse(String response, int id) {
                try {
                    JSONObject result = new JSONObject(response);
                    // The server's info message is shown before the status is checked, so failure
                    // messages reach the user too.
                    String info = result.getString("info");
                    showToast(info);

                    String status = result.getString("status");
                    if (status.equals("success")) {
                        // optInt yields 0 when "commentid" is missing, and that 0 becomes the
                        // local comment's id.
                        int commentId = result.optInt("commentid");
                        if (circleItem.isHasComments()) {
                            // With a limit of 3: a count of 2 appends the comment and becomes 3; a
                            // count of 3 becomes 4 and the list is left unchanged.
                            if (circleItem.getComment_nums() < commentPreviewLimit) {
                                circleItem.getComment_list().add(buildComment(commentId));
                                circleItem.setComment_nums(circleItem.getComment_nums() + 1);
                            }else{
                                circleItem.setComment_nums(circleItem.getComment_nums() + 1);
                            }
                        } else {
                            // A record with no comments may have no list yet, so a fresh one is
                            // built holding only the new comment.
                            ArrayList<CircleItem.Comment> comment_list = new ArrayList<CircleItem.Comment>();
                            comment_list.add(buildComment(commentId));
                            circleItem.setComment_list(comment_list);
                            circleItem.setHasComments(true);
                            circleItem.setComment_nums(1);
                        }

                        adapter.notifyDataSetChanged();

                        //上传成功，通知个人中心
                        EventBus.getDefault().post(new UploadEvent(1));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            private CircleItem.Comment buildComment(int id) {
                // Comment is an inner class of CircleItem, so it is created through the owning
                // record.
                CircleItem.Comment add_comment = circleItem.new Comment();
                add_comment.setId(id);
                add_comment.setContent(content);
                add_comment.setUsername(AppPreferences.store.getString("dynamic_username", ""));
                return add_comment;
            }
        });
    }

    // 切换喜欢
    private void toggleLike(final CircleItem circleItem) {
        String parentsid = AppPreferences.store.getString("parentsid", "");
        String parentspwd = AppPreferences.store.getString("parentspwd", "");
        // The server toggles the like; the local list is changed to match only on a "success"
        // reply.
        api.postLike(parentsid, parentspwd, circleItem.getId(), new StringCallback() {

            // A failed request is ignored, so the like state shown stays as it was.
            @Override
            public void onError(Call call, Exception e, int i) {

            }

            @Override
            public void onResponse(String response, int i) {

                handleResponse(response, i);
            }

            public void handleResponse(String response, int id) {
                try {
                    JSONObject result = new JSONObject(response);
                    String status = result.getString("status");
                    if (status.equals("success")) {
                        String info = result.getString("info");
                        showToast(info);
                        updateLikes();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            private void updateLikes() {

                // Set when the user's own like is found and removed; if it stays false, a new like
                // is added.
                boolean is_add = false;

                // 切换本地值后刷新
                int is_likes_flag = circleItem.getIs_likes();
                // Any value other than 1 becomes 1, so 1 toggles to 0 and 0 toggles to 1.
                circleItem.setIs_likes(is_likes_flag == 1 ? 0 : 1);

                // Records without likes may have no list, so an empty one is installed before the
                // search below.
                if (!circleItem.isHasLikes()) {
                    ArrayList<CircleItem.Like> like_list = new ArrayList<CircleItem.Like>();
                    circleItem.setLikes_list(like_list);
                }
                String my_username = AppPreferences.store.getString("dynamic_username", "");
                String my_userid = AppPreferences.store.getString("parentsid", "");

                // A like belongs to the current user when its userid, as text, equals the stored
                // "parentsid".
                for (CircleItem.Like like : circleItem.getLikes_list()) {
                    if (my_userid.equals(like.getUserid() + "")) {
                        circleItem.getLikes_list().remove(like);
                        int likes_nums = circleItem.getLikes_list().size();
                        if (likes_nums == 0) {
                            circleItem.setHasLikes(false);
                        } else {
                            circleItem.setHasLikes(true);
                        }
                        is_add = true;
                        // The break is needed: after removing from the list, the for-each iterator
                        // would throw ConcurrentModificationException on its next step.
                        break;
                    }
                }

                if (!is_add) {
                    CircleItem.Like add_like = circleItem.new Like();
                    add_like.setUsername(my_username);
                    // Integer.valueOf requires "parentsid" to hold decimal digits.
                    add_like.setUserid(Integer.valueOf(my_userid));
                    circleItem.getLikes_list().add(add_like);
                    circleItem.setHasLikes(true);
                }

                adapter.notifyDataSetChanged();

                //上传成功，通知个人中心
                EventBus.getDefault().post(new UploadEvent(1));
            }
        });
    }

    /**
     * Loads one page of records on the UI thread's AsyncTask. mode 2 is a full reload that clears
     * items first, and mode 1 appends the page after lastId.
     */
    class PageLoadTask extends AsyncTask<String, Void, String> {

        private int mode;
        boolean offline = false;

        public PageLoadTask(int mode) {
            super();
            this.mode = mode;
        }

        @Override
        protected void onPreExecute() {
            // A network type of 0 marks the device as offline.
            if (NetworkUtils2.getNetworkType(context) == 0) {
                offline = true;
            } else {
                offline = false;
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return requestPage(params);
        }

        protected String requestPage(String... params) {
            String url = "";
            // Only mode 1 passes lastId; every other mode builds the first-page URL.
            if (mode == 1) {
                url = api.buildListMoreUrl(AppPreferences.store.getString("parentsid", ""),
                        AppPreferences.store.getString("parentspwd", ""),
                        AppPreferences.store.getInt("classid", 0), 2, lastId);
            } else {
                // A full reload clears the end-of-data flag so load-more works again after a
                // refresh.
                noMoreData = false;
                url = api.buildListUrl(AppPreferences.store.getString("parentsid", ""),
                        AppPreferences.store.getString("parentspwd", ""),
                        AppPreferences.store.getInt("classid", 0), 2);
            }

            return url;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            showPage(jsonString);
        }

        protected void showPage(String jsonString) {
            // Replaces the progress view with the list on every outcome, including a null result.
            recyclerView.showRecycler();

            // A null result leaves items untouched and only makes sure the adapter is attached and
            // the bottom spinner is hidden.
            if (jsonString == null) {
                if (recyclerView.getAdapter() == null) {
                    recyclerView.setAdapter(adapter);
                }

                recyclerView.hideMoreProgress();
                return;
            }

            try {
                int flag = mode;
                JSONObject response = new JSONObject(jsonString);
                //noinspection ConstantConditions
                JSONArray list = response.optJSONArray("data");

                // A missing "data" array is taken as the end of the data: further load-more calls
                // only hide the spinner.
                if (list == null) {
                    noMoreData = true;
                    recyclerView.hideMoreProgress();

                    if (recyclerView.getAdapter() == null) {
                        recyclerView.setAdapter(adapter);
                    }

                    return;
                }

                // Clearing here, after the response has parsed, keeps the old records on screen if
                // the reply is unusable.
                if (mode == 2) {
                    items.clear();
                }

                for (int i = 0; i < list.length(); i++) {
                    CircleItem circle_item = new CircleItem();

                    int id = list.getJSONObject(i).optInt("id");
                    circle_item.setId(id);
                    String pic_path = list.getJSONObject(i).optString("pic_path");
                    circle_item.setPicPath(pic_path);
                    int comment_nums = list.getJSONObject(i).optInt("comment_nums");
                    circle_item.setComment_nums(comment_nums);
                    String video_path = list.getJSONObject(i).optString("video_path");
                    circle_item.setVideoPath(video_path);
                    long addtime = list.getJSONObject(i).optLong("addtime");
                    circle_item.setAddTime(addtime);
                    int diaryid = list.getJSONObject(i).optInt("diaryid");
                    circle_item.setDiaryId(diaryid);
                    String caption = list.getJSONObject(i).optString("caption");
                    circle_item.setCaption(caption);
                    int childid = list.getJSONObject(i).optInt("childid");
                    circle_item.setChildId(childid);
                    int recordsortid = list.getJSONObject(i).optInt("recordsortid");
                    circle_item.setRecordSortid(recordsortid);
                    int typeid = list.getJSONObject(i).optInt("typeid");
                    circle_item.setTypeId(typeid);
                    String content = list.getJSONObject(i).optString("caption");
                    circle_item.setCaption(content);
                    int classid = list.getJSONObject(i).optInt("classid");
                    circle_item.setClassId(classid);
                    int usertyperid = list.getJSONObject(i).optInt("usertyperid");
                    circle_item.setUserTyperid(usertyperid);
                    int userid = list.getJSONObject(i).optInt("userid");
                    circle_item.setUserId(userid);
                    int is_banji = list.getJSONObject(i).optInt("is_banji");
                    circle_item.setIsBanji(is_banji);
                    int cid = list.getJSONObject(i).optInt("cid");
                    circle_item.setcId(cid);
                    String class_pic_path = list.getJSONObject(i).optString("class_pic_path");
                    circle_item.setClassPicPath(class_pic_path);
                    int is_delete = list.getJSONObject(i).optInt("is_delete");
                    circle_item.setIsDelete(is_delete);
                    String avatar = list.getJSONObject(i).optString("avatar");
                    // The avatar and picture paths come back relative and are prefixed with the
                    // server host.
                    String aurl = "http://server.example" + avatar;
                    circle_item.setAvatar(aurl);
                    String username = list.getJSONObject(i).optString("username");
                    circle_item.setUserName(username);
                    int is_likes = list.getJSONObject(i).optInt("is_likes");
                    circle_item.setIs_likes(is_likes);

                    // 组装孩子图像
                    JSONArray childpic_list = list.getJSONObject(i).optJSONArray("pic_list");
                    // Records without a "pic_list" array keep whatever child picture value
                    // CircleItem starts with.
                    if (childpic_list != null) {
                        ArrayList<PictureBean> bean_list = new ArrayList<PictureBean>();
                        for (int j = 0; j < childpic_list.length(); j++) {
                            PictureBean bean = new PictureBean();
                            String id_child = childpic_list.getJSONObject(j).optString("id");
                            bean.setId(id_child);
                            String isrc = "http://server.example" + childpic_list.getJSONObject(j).optString("pic_path");
                            bean.setIsrc(isrc);
                            int picwidth = childpic_list.getJSONObject(j).optInt("picwidth");
                            bean.setPicwidth(picwidth);
                            int picheight = childpic_list.getJSONObject(j).optInt("picheight");
                            bean.setPicheight(picheight);

                            bean_list.add(bean);
                        }

                        // 设置某一条记录的多个图像
                        circle_item.setChildpic(bean_list);
                    }

                    // 组装点赞列表
                    JSONArray likes_list = list.getJSONObject(i).optJSONArray("likes_list");
                    if (likes_list != null) {
                        ArrayList<CircleItem.Like> like_list = new ArrayList<CircleItem.Like>();
                        for (int j = 0; j < likes_list.length(); j++) {
                            // 设置为有喜欢
                            circle_item.setHasLikes(true);
                            CircleItem.Like like = circle_item.new Like();
                            int likesid = likes_list.getJSONObject(j).optInt("likesid");
                            like.setLikesid(likesid);

                            int likes_type = likes_list.getJSONObject(j).optInt("likes_type");
                            like.setLikes_type(likes_type);

                            String username1 = likes_list.getJSONObject(j).optString("username");
                            like.setUsername(username1);

                            int userid1 = likes_list.getJSONObject(j).optInt("userid");
                            like.setUserid(userid1);

                            like_list.add(like);
                        }

                        // 设置某一条记录的所有喜欢列表
                        circle_item.setLikes_list(like_list);
                    }

                    // 组装评论列表
                    JSONArray comment_list = list.getJSONObject(i).optJSONArray("comment_list");
                    if (comment_list != null) {
                        ArrayList<CircleItem.Comment> comment_arr_list = new ArrayList<CircleItem.Comment>();
                        for (int m = 0; m < comment_list.length(); m++) {
                            // 设置有评论
                            circle_item.setHasComments(true);
                            CircleItem.Comment comment = circle_item.new Comment();
                            int comment_id = comment_list.getJSONObject(m).optInt("id");
                            comment.setId(comment_id);

                            int commentid = comment_list.getJSONObject(m).optInt("commentid");
                            comment.setCommentid(commentid);

                            String content1 = comment_list.getJSONObject(m).optString("content");
                            comment.setContent(content1);

                            String username2 = comment_list.getJSONObject(m).optString("username");
                            comment.setUsername(username2);

                            comment_arr_list.add(comment);
                        }

                        // 设置某一条记录的所有评论列表
                        circle_item.setComment_list(comment_arr_list);
                    }

                    items.add(circle_item);
                }

                // Skipped when the parsed result is empty, so lastId keeps its earlier value.
                if (items.size() != 0)
                    lastId = items.get(items.size() - 1).getId();
                adapter.notifyDataSetChanged();

                // Attaches the adapter only if the view has lost it; normally initViews has
                // already set it.
                if (recyclerView.getAdapter() == null) {
                    recyclerView.setAdapter(adapter);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
