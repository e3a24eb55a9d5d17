/*
 * Shows the signed-in parent's feed of growth posts in a pull-to-refresh list that loads further
 * pages on scroll, and lets the user comment, delete their own comments, toggle likes and delete
 * posts. LoadCirclesTask does the loading: a refresh (type 2) caches the raw response under page,
 * clears circleItems and parses it, while a load-more (type 1) appends items requested with
 * lastItemId as cursor. Offline, a refresh reads the cached text instead. Comments, likes and
 * counters live on the CircleItem objects the adapter renders, so each server success edits them
 * in place, notifies the adapter and posts UploadEvent(1) on EventBus.
 */
package com.draroren.xqjyp.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.UerbParentsApplication;
import com.draroren.xqjyp.activity.GrowthPicDetailActivity;
import com.draroren.xqjyp.activity.ThemeStoryActivity;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.adapter.GrowthMultiAdapter;
import com.draroren.xqjyp.api.DynamicRequest;
import com.draroren.xqjyp.database.CacheStore;
import com.draroren.xqjyp.database.DatabaseProvider;
import com.draroren.xqjyp.entity.CircleItem;
import com.draroren.xqjyp.entity.PictureBean;
import com.draroren.xqjyp.entity.UploadEvent;
import com.draroren.app.util.NetworkUtils2;
import com.draroren.xqjyp.widget.dialog.ItemClickListener;
import com.draroren.xqjyp.widget.dialog.ListDialogBuilder;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class BabyNoteFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * List given to GrowthMultiAdapter; parseCircleItems appends to it, a refresh clears it and a
     * post deletion removes from it, each followed by an adapter notify call.
     */
    private ArrayList<CircleItem> circleItems;
    private SuperRecyclerView recyclerView;
    private GrowthMultiAdapter adapter;
    private Context context;
    private BabyNoteFragment fragment;
    private CacheStore cache;
    /**
     * Cache key for CacheStore; nothing in this class changes it, so refresh results are always
     * stored and read under page 1.
     */
    private int page = 1;
    private Button themeStoryButton;
    /**
     * Id of the last item in circleItems after the latest parse, sent as the cursor of the next
     * load-more request; it keeps its old value when a parse leaves the list empty.
     */
    private int lastItemId;
    /**
     * Set when a response has no data array or a load runs offline; while true, reaching the list
     * end only hides the progress indicator. An online refresh resets it.
     */
    private boolean noMoreData = false;
    /**
     * Points at the fragment whose view was created last, so outside code can reach it without
     * keeping a destroyed fragment in memory.
     */
    public static WeakReference<BabyNoteFragment> currentInstance;
    /**
     * Any message delivered here leads to onRefresh; see RefreshHandler.
     */
    public Handler refreshHandler = new RefreshHandler(this);
    private LinearLayoutManager layoutManager;
    private String title;

    public BabyNoteFragment() {
    }

    /**
     * Android recreates fragments through the no-argument constructor, so a title passed here is
     * not restored after recreation and is then null; the SuppressLint annotation silences the
     * lint check against such constructors.
     */
    public BabyNoteFragment(String title) {
        this.title = title;
    }
    /*
    httpapi相关
     */
    private String language;
    /**
     * Built in onCreateView from the fragment's language; every request below goes through it.
     */
    private DynamicRequest circleApi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.baby_note_fragment, container, false);
        context = getActivity();
        fragment = this;
        currentInstance = new WeakReference<>(this);
        cache = DatabaseProvider.getStore(UerbParentsApplication.getAppContext());
        // Views and listeners must exist before onRefresh below, because onRefresh returns early
        // while circleItems or adapter is still null.
        initViews(view);
        setListeners();
        language = getLanguage();
        // Created before the first onRefresh so the load task has a request object when its
        // background step runs.
        circleApi = new DynamicRequest(language);
        onRefresh();
        return view;
    }

    private void initViews(View v) {
        recyclerView = (SuperRecyclerView) v.findViewById(R.id.rv_baby);
        circleItems = new ArrayList<CircleItem>();
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GrowthMultiAdapter(context, circleItems);
        recyclerView.setAdapter(adapter);
        themeStoryButton = (Button) v.findViewById(R.id.btn_theme_story);
        themeStoryButton.setVisibility(View.GONE);
    }

    private void setListeners() {
        themeStoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ThemeStoryActivity.class);
                startActivity(i);
            }
        });
        recyclerView.setRefreshingColorResources(
                android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light
        );

        recyclerView.setRefreshListener(this);

        recyclerView.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                // When the last response had no data array or the device was offline, no request
                // is sent and the spinner is just hidden.
                if (!noMoreData) {
                    new LoadCirclesTask(1).execute();
                } else {
                    recyclerView.hideMoreProgress();
                }
            }
        }, 10);
        adapter.setCommentListener(new GrowthMultiAdapter.OnCommentActionListener() {
            @Override
            public void onCommentAction(final CircleItem circleItem, int position, String commentContent, boolean localDeleted, final CircleItem.Comment comment) {
                // localDeleted marks a request to delete the given comment; otherwise
                // commentContent is posted as a new comment on the item.
                if (localDeleted) {
                    // Only comments whose username matches the stored dynamic_username get the
                    // delete dialog; tapping anyone else's comment does nothing here.
                    if (comment.getUsername().equals(AppPreferences.PreferenceStore.getString("dynamic_username", ""))) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        String[] items = {"删除", "取消"};
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Entry 0 is the delete entry; the other entry just closes the
                                // dialog.
                                if (which == 0) {
                                    deleteComment(circleItem, comment);
                                }
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }

                } else {
                    Logger.d((Object) commentContent);
                    addComment(circleItem, commentContent);
                }
            }
        });
        adapter.setLikeListener(new GrowthMultiAdapter.OnLikeChangedListener() {
            @Override
            public void onLikeChanged(final CircleItem circleItem, boolean isLiked, int position) {
                // isLiked and position are not used; the new state is derived from the item itself
                // once the server reports success.
                toggleLike(circleItem);
            }

        });
        adapter.setEnterListener(new GrowthMultiAdapter.OnEnterClickListener() {
            @Override
            public void onEnterClick(int pos, CircleItem circleItem) {
                Intent intent = new Intent(context, GrowthPicDetailActivity.class);
                // The whole CircleItem goes into the intent, which putExtra accepts only for
                // Serializable or Parcelable types.
                intent.putExtra("growth", circleItem);
                intent.putExtra("title", title);
                intent.putExtra("type", "baby");
                startActivity(intent);
            }

        });
        adapter.setActionListener(new GrowthMultiAdapter.OnItemActionListener() {
            @Override
            public void onItemAction(final CircleItem circleItem, long itemId, int position) {
                String[] items = new String[]{getResources().getString(R.string.delete),
                        getResources().getString(R.string.cancel)};
                ListDialogBuilder builder = ListDialogBuilder.newDialog(context);
                builder.setAdapter(new ArrayAdapter<String>(context, R.layout.simple_list_item, items))
                        .setCancelable(true)
                        .setItemClickListener(new ItemClickListener() {

                            @Override
                            public void onItemClick(ListDialogBuilder dialog, Object item, View view, int position) {
                                // Only position 0, the delete entry, starts work; the dialog is
                                // dismissed for any choice.
                                switch (position) {
                                    case 0:
                                        new DeleteCircleTask(circleItem).execute();
                                        break;
                                }
                                dialog.dismiss();
                            }
                        }).build().show();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Guards calls that arrive before initViews, for example through RefreshHandler, when
        // there is nothing to fill yet.
        if (circleItems == null || adapter == null) return;
        new LoadCirclesTask(2).execute();
    }

    /**
     * 解析圈子的列表
     */
    private void parseCircleItems(String result) {
        try {
            //likes_list（喜欢的人）, comment_nums（评论数量） , comment_list(评论内容的列表)
            JSONObject rootObj = new JSONObject(result);
            // A response without a data array ends paging: noMoreData stops further load-more
            // requests until the next online refresh.
            JSONArray tmpArray = rootObj.optJSONArray("data");
            if (tmpArray == null) {
                noMoreData = true;
                recyclerView.hideMoreProgress();
                // If the view has no adapter it is attached again here, as on the other exits of
                // this method.
                if (recyclerView.getAdapter() == null) {
                    recyclerView.setAdapter(adapter);
                }
                return;
            }
            // Parsed items are appended, not replaced; a refresh clears circleItems before calling
            // this.
            for (int i = 0; i < tmpArray.length(); i++) {
                CircleItem circleItem = new CircleItem();
                circleItem.setId(tmpArray.getJSONObject(i).optInt("id"));
                circleItem.setPicPath(tmpArray.getJSONObject(i).optString("pic_path"));
                circleItem.setComment_nums(tmpArray.getJSONObject(i).optInt("comment_nums"));

                //视频接口
                circleItem.setVideoPath(tmpArray.getJSONObject(i).optString("video_path"));

                circleItem.setAddTime(tmpArray.getJSONObject(i).optLong("addtime"));
                circleItem.setDiaryId(tmpArray.getJSONObject(i).optInt("diaryid"));
                circleItem.setCaption(tmpArray.getJSONObject(i).optString("caption"));
                circleItem.setChildId(tmpArray.getJSONObject(i).optInt("childid"));
                circleItem.setRecordSortid(tmpArray.getJSONObject(i).optInt("recordsortid"));
                circleItem.setTypeId(tmpArray.getJSONObject(i).optInt("typeid"));
                circleItem.setCaption(tmpArray.getJSONObject(i).optString("caption"));
                circleItem.setClassId(tmpArray.getJSONObject(i).optInt("classid"));
                circleItem.setUserTyperid(tmpArray.getJSONObject(i).optInt("usertyperid"));
                circleItem.setUserId(tmpArray.getJSONObject(i).optInt("userid"));
                circleItem.setIsBanji(tmpArray.getJSONObject(i).optInt("is_banji"));
                circleItem.setcId(tmpArray.getJSONObject(i).optInt("cid"));
                circleItem.setClassPicPath(tmpArray.getJSONObject(i).optString("class_pic_path"));
                circleItem.setIsDelete(tmpArray.getJSONObject(i).optInt("is_delete"));
                //个人图片
                circleItem.setAvatar("http://parents.example" + tmpArray.getJSONObject(i).optString("avatar"));
                //username
                circleItem.setUserName(tmpArray.getJSONObject(i).optString("username"));
                // 是否喜欢
                circleItem.setIs_likes(tmpArray.getJSONObject(i).optInt("is_likes"));
                JSONArray picArray = tmpArray.getJSONObject(i).optJSONArray("pic_list");
                if (picArray != null) {
                    ArrayList<PictureBean> pictures = new ArrayList<PictureBean>();
                    for (int j = 0; j < picArray.length(); j++) {
                        PictureBean pictureBean = new PictureBean();
                        pictureBean.setId(picArray.getJSONObject(j).optString("id"));
                        pictureBean.setIsrc("http://parents.example" + picArray.getJSONObject(j).optString("pic_path"));
                        pictureBean.setPicwidth(picArray.getJSONObject(j).optInt("picwidth"));
                        pictureBean.setPicheight(picArray.getJSONObject(j).optInt("picheight"));
                        pictures.add(pictureBean);
                    }
                    circleItem.setChildpic(pictures);
                }

                //解析喜欢的人列表
                JSONArray likeArray = tmpArray.getJSONObject(i).optJSONArray("likes_list");
                if (likeArray != null) {
                    ArrayList<CircleItem.Like> likeUsers = new ArrayList<>();
                    for (int j = 0; j < likeArray.length(); j++) {

                        // hasLikes is set only inside the loop, so an empty likes_list array still
                        // gets an empty list but leaves the flag as it was.
                        circleItem.setHasLikes(true);
                        CircleItem.Like like = circleItem.new Like();
                        like.setLikesid(likeArray.getJSONObject(j).optInt("likesid"));
                        like.setLikes_type(likeArray.getJSONObject(j).optInt("likes_type"));
                        like.setUsername(likeArray.getJSONObject(j).optString("username"));
                        like.setUserid(likeArray.getJSONObject(j).optInt("userid"));

                        likeUsers.add(like);
                    }
                    circleItem.setLikes_list(likeUsers);

                }
                JSONArray commmentArray = tmpArray.getJSONObject(i).optJSONArray("comment_list");
                if (commmentArray != null) {
                    ArrayList<CircleItem.Comment> commentList = new ArrayList<CircleItem.Comment>();
                    for (int j = 0; j < commmentArray.length(); j++) {
                        // As with likes, an empty comment_list array sets an empty list without
                        // touching hasComments.
                        circleItem.setHasComments(true);
                        CircleItem.Comment comment = circleItem.new Comment();
                        comment.setId(commmentArray.getJSONObject(j).optInt("id"));

                        comment.setCommentid(commmentArray.getJSONObject(j).optInt("commentid"));

                        comment.setContent(commmentArray.getJSONObject(j).optString("content"));
                        comment.setUsername(commmentArray.getJSONObject(j).optString("username"));

                        commentList.add(comment);

                    }
                    circleItem.setComment_list(commentList);
                }


                circleItems.add(circleItem);
            }
            // For example, if the appended items end with one of id 57, the next load-more sends
            // 57 as its cursor; an empty list keeps the previous cursor.
            if (circleItems.size() != 0) {
                lastItemId = circleItems.get(circleItems.size() - 1).getId();
            }
            adapter.notifyDataSetChanged();
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(adapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            adapter.notifyDataSetChanged();
            recyclerView.hideMoreProgress();
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(adapter);
            }
        }
    }

    // loadType 1 loads the next page, 2 refreshes the list
    class LoadCirclesTask extends AsyncTask<String, Void, String> {
        private int loadType;
        /**
         * Decided on the main thread in onPreExecute and read later by the background step.
         */
        boolean offline = false;

        public LoadCirclesTask(int loadType) {
            this.loadType = loadType;
        }

        /**
         * Runs on the background thread. Offline, a load-more yields null and a refresh returns
         * the cached text for page; online, both return the DynamicRequest result, which
         * showResult later parses as JSON.
         */
        protected String requestCircles(String... params) {
            String result = null;
            if (offline) {
                noMoreData = true;
                // Offline also marks the end of paging, so the list holds only what was cached.
                result = loadType == 1 ? null : cache.getDynamicCache(page);
            } else {
                if (loadType == 1) {
                    // lastItemId from the previous parse is the paging cursor for this request.
                    result = circleApi.buildListMoreUrl(AppPreferences.PreferenceStore.getString("parentsid", ""),
                            AppPreferences.PreferenceStore.getString("parentspwd", ""),
                            null,
                            4, lastItemId);
                } else {
                    // A fresh online list restarts paging.
                    noMoreData = false;

                    result = circleApi.buildListUrl(AppPreferences.PreferenceStore.getString("parentsid", ""),
                            AppPreferences.PreferenceStore.getString("parentspwd", ""),
                            null,
                            4
                    );

                }

            }
            return result;
        }

        @Override
        protected String doInBackground(String... params) {
            return requestCircles(params);
        }


        protected void showResult(String result) {
            // A null result, such as that of an offline load-more, only stops the spinner; the
            // list stays as it was.
            if (result == null) {
                if (recyclerView.getAdapter() == null) {
                    recyclerView.setAdapter(adapter);
                }
                recyclerView.hideMoreProgress();
                return;
            }
            // Refresh results overwrite any cache entry for page, so the next offline refresh
            // shows the latest list; an offline refresh simply writes back the text it just read.
            if (loadType != 1) {
                if (cache.hasDynamicCache(page)) {
                    cache.updateDynamicCache(page, result);
                } else {
                    cache.insertDynamicCache(page, result);
                }
                if (loadType == 2) {
                    // Clearing right before parsing keeps the old items on screen until new data
                    // has arrived.
                    circleItems.clear();
                }
            }
            parseCircleItems(result);

        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        @Override
        protected void onPreExecute() {
            // offline is fixed here on the main thread before doInBackground reads it; network
            // type 0 counts as offline.
            int networkType = NetworkUtils2.getNetworkType(context);
            if (networkType == 0) {
                offline = true;
            } else {
                offline = false;
            }
        }
    }

    /**
     * Passes -1 as the item id and no content. On a success status the comment leaves the item's
     * list and comment_nums drops by one, for example from 1 to 0, which also clears hasComments.
     */
    private void deleteComment(final CircleItem circleItem, final CircleItem.Comment comment) {
        // the comment request with the comment's id removes that comment
        circleApi.postComment(AppPreferences.PreferenceStore.getString("parentsid", ""),
                AppPreferences.PreferenceStore.getString("parentspwd", ""),
                -1, null, comment.getId() + "",
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToast("删除失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            // Any other status leaves the item untouched and shows no message.
                            if (status.equals("success")) {
                                showToast(jsonObject.getString("info"));
                                circleItem.getComment_list().remove(comment);
                                circleItem.setComment_nums(circleItem.getComment_nums() - 1);
                                if (circleItem.getComment_nums() == 0) {
                                    circleItem.setHasComments(false);
                                } else {
                                    circleItem.setHasComments(true);
                                }
                                adapter.notifyDataSetChanged();
                                // Posted after every successful change in this class, for
                                // subscribers registered elsewhere.
                                EventBus.getDefault().post(new UploadEvent(1));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 添加一个评论
     *
     * @param circleItem
     * @param commentContent
     */
    private void addComment(final CircleItem circleItem, final String commentContent) {
        circleApi.postComment(AppPreferences.PreferenceStore.getString("parentsid", ""),
                AppPreferences.PreferenceStore.getString("parentspwd", ""),
                circleItem.getId(), commentContent, null,
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToast("评论失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            Logger.d(response);
                            JSONObject jsonObject = new JSONObject(response);
                            // The server's info text is shown whatever the status, while
                            // deleteComment and toggleLike show it only on success.
                            showToast(jsonObject.getString("info"));
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                // The returned commentid becomes the local comment's id, which is
                                // what deleteComment sends, so a comment just added can be deleted
                                // without reloading.
                                int commentId = jsonObject.optInt("commentid");

                                if (circleItem.isHasComments()) {
                                    // The new comment joins the shown list only while fewer than 3
                                    // are counted; for example a count of 2 appends and becomes 3,
                                    // while a count of 3 only becomes 4.
                                    if (circleItem.getComment_nums() < 3) {
                                        circleItem.getComment_list().add(createComment(commentId));
                                        circleItem.setComment_nums(circleItem.getComment_nums() + 1);
                                    } else {
                                        circleItem.setComment_nums(circleItem.getComment_nums() + 1);
                                    }
                                } else {
                                    // First comment: a new list replaces whatever list the item
                                    // had, and the count starts at 1.
                                    ArrayList<CircleItem.Comment> commentsList = new ArrayList<CircleItem.Comment>();
                                    commentsList.add(createComment(commentId));
                                    circleItem.setComment_list(commentsList);
                                    circleItem.setHasComments(true);
                                    circleItem.setComment_nums(1);
                                }
                                adapter.notifyDataSetChanged();
                                EventBus.getDefault().post(new UploadEvent(1));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    private CircleItem.Comment createComment(int commentId) {
                        CircleItem.Comment comment = circleItem.new Comment();
                        comment.setId(commentId);
                        comment.setContent(commentContent);
                        // The author name comes from the stored dynamic_username, the same value
                        // the delete dialog check compares against.
                        comment.setUsername(AppPreferences.PreferenceStore.getString("dynamic_username", ""));
                        return comment;
                    }
                });

    }

    private void toggleLike(final CircleItem circleItem) {
        // The same request is sent whether the item is liked or not; the local state flips only
        // after a success status.
        circleApi.postLike(AppPreferences.PreferenceStore.getString("parentsid", ""),
                AppPreferences.PreferenceStore.getString("parentspwd", ""),
                circleItem.getId(),
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                showToast(jsonObject.getString("info"));
                                updateLikeState();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    private void updateLikeState() {
                        // is_likes flips between 1 and 0; any other value becomes 1.
                        circleItem.setIs_likes(circleItem.getIs_likes() == 1 ? 0 : 1);
                        // Without likes a fresh empty list is put in place so the search below has
                        // a list to walk and to add to.
                        if (!circleItem.isHasLikes()) {
                            ArrayList<CircleItem.Like> likesList = new ArrayList<>();
                            circleItem.setLikes_list(likesList);
                        }

                        String dynamicUserName = AppPreferences.PreferenceStore.getString("dynamic_username", "");
                        String parentsId = AppPreferences.PreferenceStore.getString("parentsid", "");
                        boolean hasCanceled = false;
                        for (CircleItem.Like like : circleItem.getLikes_list()) {
                            // Userids are compared as text against the stored parentsid; a match
                            // is the user's own like and is removed.
                            if (parentsId.equals(like.getUserid() + "")) {
                                circleItem.getLikes_list().remove(like);
                                if (circleItem.getLikes_list().size() == 0) {
                                    circleItem.setHasLikes(false);
                                } else {
                                    circleItem.setHasLikes(true);
                                }
                                hasCanceled = true;
                                // Leaving the for-each right after the removal matters, since
                                // stepping on after removing from the list being iterated can
                                // throw ConcurrentModificationException.
                                break;
                            }
                        }
                        // No own like was found, so one is added with the stored username and the
                        // parentsid as userid.
                        if (!hasCanceled) {
                            CircleItem.Like like = circleItem.new Like();
                            like.setUsername(dynamicUserName);
                            like.setUserid(Integer.valueOf(parentsId));
                            circleItem.getLikes_list().add(like);
                            circleItem.setHasLikes(true);
                        }
                        adapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new UploadEvent(1));
                    }

                });


    }

    /**
     * Deletes one post on a background thread and, on a success status, removes it from the list.
     */
    class DeleteCircleTask extends AsyncTask<String, Void, String> {
        private CircleItem circleItem;

        public DeleteCircleTask(CircleItem circleItem) {
            this.circleItem = circleItem;
        }

        protected String requestDelete(String... params) {
            String result = circleApi.buildDeleteUrl(AppPreferences.PreferenceStore.getString("parentsid", ""),
                    AppPreferences.PreferenceStore.getString("parentspwd", ""),
                    circleItem.getId());
            return result;
        }

        @Override
        protected String doInBackground(String... params) {
            return requestDelete(params);
        }


        protected void handleDeleteResult(String result) {
            // A null result changes nothing and shows no message.
            if (result == null)
                return;
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                if (status.equals("success")) {
                    showToast(jsonObject.getString("info"));
                    // The index is taken before removal so notifyItemRemoved receives the position
                    // the item had.
                    int i = circleItems.indexOf(circleItem);
                    circleItems.remove(circleItem);
                    adapter.notifyItemRemoved(i);
                    EventBus.getDefault().post(new UploadEvent(1));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            handleDeleteResult(result);
        }

        @Override
        protected void onPreExecute() {
            int networkType = NetworkUtils2.getNetworkType(context);
            if (networkType == 0) {
                showToastRes(R.string.network_connection_error);
                // Cancelling here means onPostExecute is not called for this task, so the list
                // stays unchanged.
                cancel(true);
            }
        }
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the fragment alive;
     * messages arriving after it is collected are ignored.
     */
    private static class RefreshHandler extends Handler {
        WeakReference<BaseFragment> fragmentRef;

        public RefreshHandler(BabyNoteFragment babyCircleFragment) {
            fragmentRef = new WeakReference<BaseFragment>(babyCircleFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The message's content is never read; every delivered message is treated as a refresh
            // request.
            if (fragmentRef.get() != null) {
                BabyNoteFragment fragment = (BabyNoteFragment) fragmentRef.get();
                if (fragment.circleItems == null || fragment.adapter == null) return;
                Logger.d((Object) "");
                fragment.onRefresh();
            }
        }
    }


}
