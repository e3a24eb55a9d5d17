/*
 * Hosts two swipeable story pages, a baby story and a class story, in a ViewPager with a back
 * button in the title bar. initViews fills the fragments list before StoryPagerAdapter is
 * attached, and the adapter serves pages straight from that list by position.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.fragment.BabyStoryFragment;
import com.draroren.xqjyp.fragment.ClassStoryFragment;

import java.util.ArrayList;
import java.util.List;

public class BabyStoryActivity extends BaseFragmentActivity {
    private Context context;

    private ViewPager viewPager;
    private int currentPage;
    private StoryPagerAdapter pagerAdapter;

    /**
     * List order is page order: index 0 is the baby story page and index 1 the class story page.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baby_story);

        context = this;
        currentPage = 0;

        initViews();

        setupTitleBar();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.story_view_pager);

        BabyStoryFragment babyStoryFragment = new BabyStoryFragment();
        ClassStoryFragment classStoryFragment = new ClassStoryFragment();

        fragments.add(babyStoryFragment);
        fragments.add(classStoryFragment);

        pagerAdapter = new StoryPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    private void setupTitleBar() {
        showBackButton("");
    }

    /**
     * FragmentPagerAdapter calls getItem only when the FragmentManager does not already hold that
     * page's fragment. When it does call getItem, this adapter returns the stored instances
     * unchanged.
     */
    public class StoryPagerAdapter extends FragmentPagerAdapter {

        public StoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            // Fixed at 2. It must match the number of fragments added in initViews, because
            // getItem indexes the list directly and a larger count would go past its end.
            return 2;
        }
    }
}
