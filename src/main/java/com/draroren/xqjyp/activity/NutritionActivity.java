/*
 * Shows the nursery's nutrition list. onCreate binds views with ButterKnife, builds ParentApi for
 * the current language and runs the first refresh. Each refresh checks connectivity, then requests
 * the list with the parent id, password and nursery id, which initViews reads once from
 * preferences. The reply is deserialized into NutritionListBean, and its data replaces the
 * contents of the entities list that the adapter holds. The offline, error and reply paths each
 * end with showRecycler.
 */
package com.draroren.xqjyp.activity;

import com.orhanobut.logger.Logger;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.NutritionAdapter;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.entity.JsonGenericsSerializator;
import com.draroren.xqjyp.entity.NutritionListBean;
import com.draroren.app.util.NetworkUtils2;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zhy.http.okhttp.callback.GenericsCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class NutritionActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.rv_content)
    SuperRecyclerView mRvContent;
    private Context context;
    private LinearLayoutManager layoutManager;
    private NutritionAdapter adapter;
    private ParentApi api;
    private String parentId;
    private String parentPwd;
    private String nurseryId;
    private List<NutritionListBean.NutritionEntity> entities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_include_header_recyclerview);
        // Must run before initViews, which uses mRvContent, the view bound here.
        ButterKnife.bind(this);
        context = this;
        api = new ParentApi(getCurrentLanguage());
        initViews();
        onRefresh();
    }

    /**
     * 初始化view
     */
    private void initViews() {
        // These credentials are read once, so later changes to the preferences go unseen until the
        // activity is created again.
        parentId = AppPreferences.preferences.getString("parentsid", "");
        parentPwd = AppPreferences.preferences.getString("parentspwd", "");
        nurseryId = AppPreferences.preferences.getString("nurseryid", "");
        showBackButton("");
        setToolbarTitle(getResources().getString(R.string.title_nutrition).toString());
        layoutManager = new LinearLayoutManager(context);
        mRvContent.setLayoutManager(layoutManager);
        mRvContent.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        // The adapter keeps this same list; handleResponse refills it in place rather than
        // replacing it.
        entities = new ArrayList<>();
        adapter = new NutritionAdapter(context, entities);
        mRvContent.setAdapter(adapter);
        mRvContent.setRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        mRvContent.showProgress();
        loadNutrition();
    }

    /**
     * 加载营养配餐
     */
    private void loadNutrition() {
        // Network type 0 counts as offline: only a toast is shown and the current entries stay,
        // with no request sent.
        if (NetworkUtils2.getNetworkType(context) == 0) {
            showToastRes(R.string.net_error);
            mRvContent.showRecycler();
        } else {
            // JsonGenericsSerializator turns the body into a NutritionListBean before onResponse
            // runs.
            api.getNutritionList(parentId, parentPwd, nurseryId, new GenericsCallback<NutritionListBean>(new JsonGenericsSerializator()) {
                @Override
                public void onResponse(NutritionListBean response, int id) {
                    handleResponse(response, id);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    mRvContent.showRecycler();
                    showToastRes(R.string.network_connection_error);
                }

                public void handleResponse(NutritionListBean response, int id) {
                    Logger.d(new Gson().toJson(response));
                    List<NutritionListBean.NutritionEntity> list = response.getData();
                    // Null data leaves the current entries untouched; an empty list clears them.
                    if (list != null) {
                        entities.clear();
                        entities.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                    mRvContent.showRecycler();
                }
            });
        }
    }
}
