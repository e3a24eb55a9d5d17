/*
 * Shows the park websites split into categories. On start it fetches the category list, and for
 * each category it adds a tab title and a list page built with that category's id. The tab strip
 * is tied to the pager. The pager adapter hands out pages from the shared page list by position,
 * while taking its count and titles from the category list. The pager stays empty until the
 * category request returns status "1".
 */
package com.draroren.xqjyp.func.home.website;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseFragmentActivity;
import com.draroren.xqjyp.api.ChildServiceApi;
import com.draroren.xqjyp.entity.WebsiteTypeBean;
import com.draroren.app.util.NetworkUtils2;
import com.draroren.xqjyp.widget.HorizontalScrollTabView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 园区网站
 */
public class WebsiteActivity extends BaseFragmentActivity {

    @BindView(R.id.tv_back)
    TextView mTvBack;
    @BindView(R.id.tv_right)
    TextView mTvRight;

    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.header_content_tab)
    LinearLayout mHeaderContentTab;
    @BindView(R.id.scroll_tab_view)
    HorizontalScrollTabView mScrollTabView;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.layout_containor)
    LinearLayout mLayoutContainor;
    private TabPagerAdapter pagerAdapter;
    /**
     * Titles and pages are filled in the same loop, so index i in each list refers to the same
     * category.
     */
    private List<String> titles = new ArrayList<>();
    private List<WebsiteFragment> fragments = new ArrayList<>();
    private Gson gson;

    private ChildServiceApi requester;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_website);
        ButterKnife.bind(this);
        context = this;
        requester = new ChildServiceApi();
        gson = new Gson();

        initViews();
        loadCategories();
    }

    private void initViews() {
        // The toolbar title comes from the starting intent and is null if the caller set none.
        String title = getIntent().getStringExtra("title");
        setToolbarTitle(title);
        showBackButton("");
        // The strip is linked to the pager before the pager has an adapter; tabs are set later,
        // when categories arrive.
        mScrollTabView.setViewPager(mViewPager);
        mScrollTabView.setAnim(true);
    }

    private void loadCategories() {
        // A network type of 0 is handled as no connection, so no request is sent and only a toast
        // is shown.
        if (NetworkUtils2.getNetworkType(context) == 0) {
            Logger.d((Object) "chucuo ");
            showToastRes(R.string.net_error);
        } else {
            requester.getDywebsiteTypeList(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Logger.e(e, "chucuo ");

                    showToastRes(R.string.net_error);
                }

                @Override
                public void onResponse(String response, int id) {
                    parseCategories(response, id);
                }

                public void parseCategories(String data, int id) {
                    // A status of "1" means the category list is usable; any other value shows a
                    // no-categories toast instead.
                    WebsiteTypeBean webBean = gson.fromJson(data, WebsiteTypeBean.class);

                    if (webBean.getStatus().equals("1")) {
                        List<WebsiteTypeBean.TypeBean> types = webBean.getData();
                        for (WebsiteTypeBean.TypeBean type : types) {
                            titles.add(type.getClass_name());
                            fragments.add(new WebsiteFragment(type.getId()));
                        }
                        // The adapter gets the same list that built the titles and pages, so its
                        // count matches the number of pages.
                        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), types);

                        // Tab count and titles are set before the adapter is attached to the
                        // pager.
                        mScrollTabView.setTabNum(titles.size());
                        mScrollTabView.setAllTitle(titles);
                        mViewPager.setAdapter(pagerAdapter);
                        pagerAdapter.notifyDataSetChanged();
                    } else {
                        showToast("暂无分类内容");
                    }
                }
            });
        }
    }

    /**
     * Serves one page per category: pages come from the activity's page list by index, and the
     * count and titles come from the category list passed in.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        private List<WebsiteTypeBean.TypeBean> types;

        public TabPagerAdapter(FragmentManager fragmentManager,
                               List<WebsiteTypeBean.TypeBean> types) {
            super(fragmentManager);
            this.types = types;
        }

        @Override
        public Fragment getItem(int arg0) {
            // FragmentPagerAdapter only calls this when it holds no page for the position yet, so
            // these page objects are created once per category.
            return fragments.get(arg0);
        }

        @Override
        public int getCount() {
            // A null category list reports no pages.
            return types != null ? types.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // With no category list, a blank title is returned.
            return types != null ? types.get(position).getClass_name() : "  ";
        }

    }
}
