/*
 * Shows questionnaire categories as tabs over a ViewPager, one page per category. onCreate reads
 * the saved parent credentials, child id and nursery id from preferences, builds the API client
 * for the current language, sets the title and links the tab strip to the pager, and only then
 * requests the category list. When the response arrives, Gson parses it and one
 * QuestionNewFragment is created per category, while the category names become the tab titles. The
 * inner adapter serves pages from the fragments list and titles from classList. Both lists are
 * filled from the same response in the same order, so page i and tab i always show the same
 * category.
 */
package com.draroren.xqjyp.activity;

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

import com.google.gson.Gson;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.database.CacheStore;
import com.draroren.xqjyp.database.DatabaseProvider;
import com.draroren.xqjyp.entity.QuesNewClassBean;
import com.draroren.xqjyp.fragment.QuestionNewFragment;
import com.draroren.app.util.NetworkUtils2;
import com.draroren.xqjyp.widget.HorizontalScrollTabView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 问卷调查
 */
public class QuestionNewActivity extends BaseFragmentActivity{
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
    private Context context;
    /**
     * Tab titles in response order; they are handed to the tab strip as one batch.
     */
    private List<String> classNames = new ArrayList<>();
    /**
     * The adapter holds this same list, so it is filled in place instead of being replaced.
     */
    private List<QuesNewClassBean.QuesNewClassEntity> classList = new ArrayList<>();
    /**
     * Stays null until a category response arrives; no adapter is attached before then, so getItem
     * is never called while it is null.
     */
    private List<QuestionNewFragment> fragments;
    private int requestCode = 11;
    private ClassPagerAdapter pagerAdapter;
    private ParentApi questionApi;
    private CacheStore dataStore;
    /**
     * childrenId is the saved int turned into text, so a missing value becomes "0".
     */
    String parentsId,parentsPwd,childrenId,nurseryId;

    public class ClassPagerAdapter extends FragmentPagerAdapter {
        private List<QuesNewClassBean.QuesNewClassEntity> entities;

        public ClassPagerAdapter(FragmentManager fm, List<QuesNewClassBean.QuesNewClassEntity> entities) {
            super(fm);
            this.entities = entities;
        }

        // page fragment
        @Override
        public Fragment getItem(int position) {
            // Indexes fragments, while getCount reads entities; the two sizes match because both
            // are filled from one response in one loop.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // A null list gives zero pages rather than an exception.
            return entities != null ? entities.size() : 0;
        }

        // tab title
        @Override
        public CharSequence getPageTitle(int position) {
            // Returns the title by position from the same entity list that sets the page count.
            return entities != null ? entities.get(position).getQuestionClassName() : null;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_new);
        ButterKnife.bind(this);
        parentsId = AppPreferences.PreferenceStore.getString("parentsid", "");
        parentsPwd = AppPreferences.PreferenceStore.getString("parentspwd", "");
        childrenId = AppPreferences.PreferenceStore.getInt("childrenid", 0) + "";
        nurseryId = AppPreferences.PreferenceStore.getString("nurseryid", "");
        // The client must exist before loadClasses runs, because the request goes through it.
        questionApi = new ParentApi(getLanguageCode());

        context = this;
        dataStore = DatabaseProvider.getStore(getApplicationContext());
        // initViews runs first so the tab strip is already linked to the pager when the adapter is
        // set later.
        initViews();
        loadClasses();

    }

    /**
     * 加载问卷调查分类
     */
    private void loadClasses() {
        // A network type of 0 shows an error and stops; nothing retries the load later.
        if (NetworkUtils2.getNetworkType(context) == 0) {
            showToastRes(R.string.net_error);
            return;
        }
        questionApi.getQuestionNewClassList(parentsId,parentsPwd, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                showToastRes(R.string.net_error);
            }

            @Override
            public void onResponse(String response, int id) {
                Gson gson = new Gson();
                // An empty response parses to null, and a null bean or null data list leads to the
                // "no category content" toast below.
                QuesNewClassBean classBean = gson.fromJson(response, QuesNewClassBean.class);
                List<QuesNewClassBean.QuesNewClassEntity> entities = classBean != null ? classBean.getData() : null;
                if(entities == null) {
                    showToast("暂无分类内容");
                    return;
                }
                // A fresh list, so each fragment position matches its category's index in
                // entities.
                fragments = new ArrayList<QuestionNewFragment>();
                for (QuesNewClassBean.QuesNewClassEntity classEntity : entities) {
                    classNames.add(classEntity.getQuestionClassName());
                    // Each fragment receives its category id, so every page loads its own
                    // questionnaires.
                    QuestionNewFragment quFragment = new QuestionNewFragment(classEntity.getQuestionClassId());
                    fragments.add(quFragment);
                }
                // The tab titles are set from classNames, in the same order as the fragments.
                mScrollTabView.setAllTitle(classNames);
                classList.addAll(entities);
                // The adapter is created only after fragments is full, since getItem reads it
                // directly.
                pagerAdapter = new ClassPagerAdapter(getSupportFragmentManager(),classList);
                mViewPager.setAdapter(pagerAdapter);
                pagerAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initViews() {
        showBackButton("");
        String title = getIntent().getStringExtra("title");
        mTvTitle.setText(title);
        // The strip is linked to the pager here, but the adapter is attached only after the
        // categories load.
        mScrollTabView.setViewPager(mViewPager);
        mScrollTabView.setAnim(true);
    }

}
