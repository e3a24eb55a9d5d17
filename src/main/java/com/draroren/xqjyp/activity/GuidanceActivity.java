/*
 * Shows a fixed three-entry menu in a three-column grid. Tapping an entry opens the screen for
 * that position and passes the entry's label as the "title" extra. The entries are built once in
 * code, so swipe-to-refresh only stops its spinner.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.HomeAdapter;
import com.draroren.xqjyp.entity.HomeInfoBean;
import com.draroren.xqjyp.func.home.story.StoryActivity;
import com.draroren.xqjyp.widget.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class GuidanceActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private Context context;

    private MySwipeRefreshLayout swipeRefresh;
    private RecyclerView guidanceList;
    private GridLayoutManager layoutManager;
    private HomeAdapter adapter;
    /**
     * Filled once by initData; the adapter is given this same list.
     */
    private List<HomeInfoBean> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.activity_guidance);

        // initViews creates the adapter, so it must run before the click listener is set on it.
        initViews();

        adapter.setOnItemClickListener(new HomeAdapter.HomeItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Positions follow the order initData adds the items, so reordering that list
                // changes which screen each tile opens; positions above 2 do nothing.
                switch (position) {
                    case 0:
                        Intent intent1 = new Intent(context, ParentSchoolActivity.class);
                        intent1.putExtra("title", items.get(position).infoText);
                        GuidanceActivity.this.startActivity(intent1);
                        break;
                    case 1:
                        Intent intent2 = new Intent(context, StoryActivity.class);
                        intent2.putExtra("title", items.get(position).infoText);
                        GuidanceActivity.this.startActivity(intent2);
                        break;
                    //测评
                    case 2:
                        Intent intent3 = new Intent(context, EvaluationActivity.class);
                        intent3.putExtra("title", items.get(position).infoText);
                        GuidanceActivity.this.startActivity(intent3);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initViews() {
        setToolbarTitleRes(R.string.tab_guidance);
        hideBackButton();
        // The list is filled before the adapter is built, so the grid has its three items when
        // first drawn.
        initData();
        guidanceList = (RecyclerView)findViewById(R.id.guidance_list);

        swipeRefresh = (MySwipeRefreshLayout)findViewById(R.id.swipe_container);
        swipeRefresh.setColorSchemeResources(
                R.color.orange,
                R.color.green,
                R.color.blue
        );
        swipeRefresh.setOnRefreshListener(this);

        // Three columns fit the three entries in a single row.
        layoutManager = new GridLayoutManager(context, 3);
        guidanceList.setLayoutManager(layoutManager);
        guidanceList.setItemAnimator(new DefaultItemAnimator());
        adapter = new HomeAdapter(context, items);
        guidanceList.setAdapter(adapter);

    }

    private void initData() {

        HomeInfoBean homeInfoBean1 = new HomeInfoBean();
        homeInfoBean1.id = 1;
        //使用资源文件中的图片
        homeInfoBean1.infoImageRid = R.drawable.guide_knowledge;
        homeInfoBean1.infoImage = null;
        homeInfoBean1.infoText = "育儿指导";

        HomeInfoBean homeInfoBean2 = new HomeInfoBean();
        homeInfoBean2.id = 2;
        //使用资源文件中的图片
        homeInfoBean2.infoImageRid = R.drawable.guide_story;
        homeInfoBean2.infoImage = null;
        homeInfoBean2.infoText = "故事汇";

        HomeInfoBean homeInfoBean3 = new HomeInfoBean();
        homeInfoBean3.id = 3;
        //使用资源文件中的图片
        homeInfoBean3.infoImageRid = R.drawable.guide_judge;
        homeInfoBean3.infoImage = null;
        homeInfoBean3.infoText = "测评";

        items.add(homeInfoBean1);
        items.add(homeInfoBean2);
        items.add(homeInfoBean3);
    }

    @Override
    public void onRefresh() {
        // There is nothing to reload, so the spinner is cleared right away instead of waiting for
        // data.
        swipeRefresh.setRefreshing(false);
    }
}
