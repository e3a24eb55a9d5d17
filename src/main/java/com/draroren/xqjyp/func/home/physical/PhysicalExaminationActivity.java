/*
 * Shows a paged list of health check records. onResume and onRefresh reload the first page, and
 * the list's load-more callback fetches the next page, keyed by the id of the last item received.
 * Both paths go through loadData, whose varargs choose between replacing the shared items list and
 * appending to it. Both paths also store the last item's id in lastId for the following page. Each
 * row is rendered by PhysicalExaminationViewProvider, registered in initViews, which must run
 * before any load because the callbacks use adapter and items.
 */
package com.draroren.xqjyp.func.home.physical;

import com.orhanobut.logger.Logger;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseActivity;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.entity.HealthBean;
import com.draroren.xqjyp.entity.JsonGenericsSerializator;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zhy.http.okhttp.callback.GenericsCallback;

import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import okhttp3.Call;

public class PhysicalExaminationActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {


    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.rv_health_list)
    SuperRecyclerView mRvHealthList;

    /**
     * Paging cursor: the id of the last record loaded, passed as ids[0] on the next load-more. It
     * starts empty and only moves when a response carries at least one record.
     */
    private String lastId = "";
    private MultiTypeAdapter adapter;
    private Items items;
    private ParentApi api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_examination);
        ButterKnife.bind(this);
        api = new ParentApi(getCurrentLanguage());
        initViews();
    }

    private void initViews() {
        showBackButton("");
        setToolbarTitle(getIntent().getStringExtra("title"));
        // Load-more asks for the page after lastId; if no page has arrived yet, lastId is still
        // empty.
        mRvHealthList.setupMoreListener(new com.malinskiy.superrecyclerview.OnMoreListener() {
            @Override
            public void onMoreAsked(int i, int i1, int i2) {//加载更多
                loadData(lastId);
            }
        }, 10);
        adapter = new MultiTypeAdapter();
        items = new Items();
        // Only HealthBean.Health is registered, so every entry put in items must be of that type.
        adapter.register(HealthBean.Health.class, new PhysicalExaminationViewProvider(this));
        setupRecyclerView(mRvHealthList, this, adapter);
        // The progress state stays until the first reload response or error calls showRecycler.
        mRvHealthList.showProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the detail screen reloads the first page.
        loadData();
    }

    // 不传参数时重新加载列表，传入最后一条的 id 时加载更多
    private void loadData(String... ids) {
        try {
            // No argument means reload, and the first callback clears items; an argument means
            // load more, and the second callback appends to them.
            if (ids.length == 0) {
                api.getHealthData(new GenericsCallback<HealthBean>(new JsonGenericsSerializator()) {
                    @Override
                    public void onResponse(HealthBean response, int id) {
                        handleResponse(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        mRvHealthList.showRecycler();
                    }

                    public void handleResponse(HealthBean mHealthBean, int id) {
                        Logger.d(new Gson().toJson(mHealthBean));
                        mRvHealthList.showRecycler();
                        if (mHealthBean != null && mHealthBean.getData() != null) {
                            List<HealthBean.Health> data = mHealthBean.getData();
                            items.clear();
                            items.addAll(data);
                            if (!data.isEmpty()) {
                                // Example: a page with ids 11, 12, 13 leaves lastId at 13, which
                                // the next load-more sends as ids[0].
                                lastId = data.get(data.size() - 1).getId();
                            }
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            } else {
                api.getHealthData(new GenericsCallback<HealthBean>(new JsonGenericsSerializator()) {
                    @Override
                    public void onResponse(HealthBean response, int id) {
                        handleResponse(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Logger.e(e, "请求更多出错");
                        // Hides the footer progress so it does not stay visible after a failed
                        // request.
                        mRvHealthList.hideMoreProgress();
                    }

                    public void handleResponse(HealthBean mHealthBean, int id) {
                        mRvHealthList.hideMoreProgress();
                        if (mHealthBean != null && mHealthBean.getData() != null) {
                            List<HealthBean.Health> data = mHealthBean.getData();
                            // Appends after the existing rows; an empty page leaves items and
                            // lastId unchanged.
                            items.addAll(data);
                            if (!data.isEmpty()) {
                                lastId = data.get(data.size() - 1).getId();
                            }
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, ids[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        loadData();
    }

}
