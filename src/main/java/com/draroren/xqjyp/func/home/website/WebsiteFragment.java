/*
 * Shows one category's website entries in a list that can be refreshed and extended. When its view
 * is created, it binds views, registers a row binder for website items and fetches the first
 * batch. A refresh refetches and replaces the list, and reaching the end fetches entries after the
 * last loaded id and appends them. The websites list holds the data, and the adapter's items are
 * rebuilt from it after each successful reply. Callbacks check the list view for null because a
 * reply can arrive after the view has been unbound.
 */
package com.draroren.xqjyp.func.home.website;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.api.ChildServiceApi;
import com.draroren.xqjyp.entity.Website;
import com.draroren.xqjyp.entity.WebsiteBean;
import com.draroren.xqjyp.fragment.BaseFragment;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import okhttp3.Call;

/**
 * 园区网站列表
 */
@SuppressLint("ValidFragment")
public class WebsiteFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener {

    @BindView(R.id.rv_website)
    SuperRecyclerView mRvWebsite;

    /**
     * Kept so that the view bindings can be cleared in onDestroyView.
     */
    Unbinder unbinder;

    private MultiTypeAdapter adapter;
    private Items items;
    private Context context;

    /**
     * Id of the last loaded entry, passed with the load-more request.
     */
    private String lastId;
    /**
     * Only set by the constructor that takes it; with the empty constructor it stays null.
     */
    private String categoryId;
    private Gson gson;
    private List<Website> websites = new ArrayList<>();

    public WebsiteFragment() {
    }

    /**
     * The category screen builds one page per category through this constructor.
     */
    public WebsiteFragment(String categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_website_list, container, false);
        unbinder = ButterKnife.bind(this, view);
        initViews();
        return view;
    }

    private void initViews() {
        requester = new ChildServiceApi();
        context = getActivity();
        items = new Items();
        gson = new Gson();
        adapter = new MultiTypeAdapter();
        adapter.register(Website.class, new WebsiteViewProvider(getActivity()));
        // The fragment itself is passed in, since it implements the refresh listener.
        setupRecyclerView(mRvWebsite, this, adapter);
        // The spinner stays until the first load ends; both the error and the reply handler switch
        // back to the list.
        mRvWebsite.showProgress();
        mRvWebsite.setOnMoreListener(this);
        loadWebsites();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views, so later callbacks find the list view null and skip it.
        unbinder.unbind();
    }

    private ChildServiceApi requester;

    public void loadWebsites() {
        // The empty array passes no last id, unlike the load-more request, which passes one.
        requester.getWebsiteList(categoryId, new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure the list is shown again with whatever entries it already had.
                if (mRvWebsite != null) {
                    mRvWebsite.showRecycler();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                parseWebsites(response, id);
            }

            public void parseWebsites(String data, int id) {
                Logger.d((Object) data);
                try {
                    // Parse failures, including a missing status, are caught and logged below.
                    WebsiteBean webBean = gson.fromJson(data, WebsiteBean.class);
                    if (webBean.getStatus().equals("1")) {
                        // A successful reply replaces everything loaded so far, which also resets
                        // where load-more continues from.
                        websites.clear();
                        websites.addAll(webBean.getData());
                        Logger.d(websites);
                        items.clear();
                        items.addAll(websites);
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    } else {
                        Logger.d((Object) "没有数据");
                    }

                } catch (Exception e) {
                    Logger.e(e, "出错了");
                }

                // Runs after a success, a non-"1" status or a caught error alike, so the spinner
                // is dismissed in each case.
                if (mRvWebsite != null) {
                    mRvWebsite.showRecycler();
                }
            }
        }, new String[0]);
    }

    @Override
    public void onRefresh() {
        loadWebsites();
    }

    @Override
    public void onMoreAsked(int i, int i1, int i2) {
        // Shows the load-more spinner; every branch of the load below hides it again.
        mRvWebsite.showMoreProgress();
        loadMoreWebsites();
    }

    private void loadMoreWebsites() {
        // With nothing loaded there is no last id, so no request is sent and the spinner is hidden
        // at once.
        if (websites.size() != 0) {
            // Example: with 20 entries loaded, the id of the entry at index 19 is sent.
            lastId = websites.get(websites.size() - 1).getId();
            requester.getWebsiteList(categoryId, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    if (mRvWebsite != null) {
                        mRvWebsite.hideMoreProgress();
                    }
                    Logger.e(e, "请求更多数据出错");
                }

                @Override
                public void onResponse(String response, int id) {
                    parseWebsites(response, id);
                }

                public void parseWebsites(String data, int id) {
                    Logger.d((Object) data);
                    try {
                        WebsiteBean webBean = gson.fromJson(data, WebsiteBean.class);
                        if (webBean.getStatus().equals("1")) {
                            // Appends the next batch to what is already loaded; an empty batch
                            // changes nothing.
                            websites.addAll(webBean.getData());
                            Logger.d(websites);
                            // items 与 websites 保持一致，避免重复追加已有数据
                            items.clear();
                            items.addAll(websites);
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();
                        } else {
                            Logger.d((Object) "没有更多数据");
                        }
                    } catch (Exception e) {
                        Logger.e(e, "更多数据,Gson解析出错?");
                    }
                    if (mRvWebsite != null) {
                        mRvWebsite.hideMoreProgress();
                    }
                }
            }, lastId);
        } else {
            mRvWebsite.hideMoreProgress();
        }
    }
}
