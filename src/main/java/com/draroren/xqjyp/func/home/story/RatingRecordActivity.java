/*
 * Shows one parent's stories under a header with that parent's name and avatar, and loads more as
 * the user scrolls. The name, the avatar and the id of that parent arrive as intent extras. The
 * header is item 0 of an Items list that a MultiTypeAdapter draws by item class. The first page
 * goes in after the header and later pages go at the end. Each page with items stores its last
 * item's id in lastId, which the more-listener passes back as the cursor.
 */
package com.draroren.xqjyp.func.home.story;

import android.content.Context;
import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseActivity;
import com.draroren.xqjyp.api.ChildServiceApi;
import com.draroren.xqjyp.entity.JsonGenericsSerializator;
import com.draroren.xqjyp.entity.StoryUser;
import com.draroren.xqjyp.entity.StoryUserStoryList;
import com.draroren.xqjyp.entity.StoryUserStoryListDetail;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zhy.http.okhttp.callback.GenericsCallback;

import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import okhttp3.Call;

public class RatingRecordActivity extends BaseActivity {

    @BindView(R.id.rv_rating_detail)
    SuperRecyclerView mRvRatingDetail;
    private Context context;
    private ChildServiceApi storyApi;


    private String back;
    private String parentName;
    private String otherId;
    private String avatar;
    /**
     * Null until a page with items arrives.
     */
    private String lastId;
    private Items items;
    private MultiTypeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating_detail);
        // The field must be bound here, before setupList uses mRvRatingDetail.
        ButterKnife.bind(this);
        context = this;
        storyApi = new ChildServiceApi();

        back = getIntent().getStringExtra("back");
        parentName = getIntent().getStringExtra("parentName");
        otherId = getIntent().getStringExtra("otherId");
        avatar = getIntent().getStringExtra("avatar");

        setupList();
    }

    private void setupList() {

        showBackButton("");
        setToolbarTitleRes(R.string.parent_detail);

        items = new Items();

        adapter = new MultiTypeAdapter();
        adapter.register(StoryUser.class, new StoryUserViewProvider());
        adapter.register(StoryUserStoryListDetail.class, new StoryUserStoryListDetailViewProvider(avatar));

        // The header is added first so it stays at index 0, where the first page is inserted after
        // it.
        items.add(new StoryUser(parentName, avatar));
        adapter.setItems(items);

        setupRecyclerView(mRvRatingDetail, null, adapter);
        mRvRatingDetail.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int itemsCount, int maxLastVisiblePosition, int currentPage) {

                Logger.v("请求更多");
                mRvRatingDetail.showMoreProgress();
                // Passing lastId always makes a one-element array, so this always takes the
                // loadMore branch, even when lastId is still null.
                loadPage(lastId);
            }
        }, 10);
        mRvRatingDetail.showProgress();
        loadPage();
    }

    /**
     * With no argument this loads the first page; with any argument it loads the page after that
     * id.
     */
    private void loadPage(String... lastItemId) {

        if (lastItemId.length > 0) {
            loadMore(lastItemId[0]);
        } else {
            loadFirstPage();
        }
    }

    private void loadFirstPage() {
        storyApi.getThisParentStoryList(otherId, new GenericsCallback<StoryUserStoryList>(new JsonGenericsSerializator()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.e(e, "请求列表更多出错");
                // On error the list is shown anyway, so the header stays visible in place of the
                // spinner.
                mRvRatingDetail.showRecycler();

            }

            @Override
            public void onResponse(StoryUserStoryList response, int id) {
                handleResult(response, id);
            }


            public void handleResult(StoryUserStoryList response, int i) {
                Logger.v("请求数据");
                if (response != null && response.getData() != null) {
                    List<StoryUserStoryListDetail> data = response.getData();
                    if (data.size() > 0) {
                        // Inserting at 1 keeps the header first: [header] plus stories s1, s2, s3
                        // gives [header, s1, s2, s3], and lastId becomes the id of s3.
                        items.addAll(1, data);
                        lastId = data.get(data.size() - 1).getId();
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }
                }
                // The list replaces the spinner whether or not data came back.
                mRvRatingDetail.showRecycler();
            }
        });

    }

    private void loadMore(String lastItemId) {
        storyApi.getThisParentStoryListMore(otherId, lastItemId, new GenericsCallback<StoryUserStoryList>(new JsonGenericsSerializator()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.e(e, "请求列表更多出错");
                // The more spinner is hidden on failure too, so it does not stay on screen.
                mRvRatingDetail.hideMoreProgress();
            }

            @Override
            public void onResponse(StoryUserStoryList response, int id) {
                handleResult(response, id);
            }

            public void handleResult(StoryUserStoryList response, int i) {
                Logger.v("请求更多数据");
                mRvRatingDetail.hideMoreProgress();
                if (response != null && response.getData() != null) {
                    List<StoryUserStoryListDetail> data = response.getData();
                    if (data.size() > 0) {
                        // Later pages are appended after everything already shown.
                        items.addAll(data);
                        lastId = data.get(data.size() - 1).getId();
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }
                }

            }
        });
    }

}
