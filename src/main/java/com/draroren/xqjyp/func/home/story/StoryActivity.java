/*
 * Hosts two story tabs in a pager driven by an indicator bar: the latest stories and the user's
 * own stories. A header button opens PeopleRatingActivity. The title extra is kept in a static
 * field and passed both to the latest-stories fragment and to the rating screen. onCreate puts
 * both fragments into a list before the tabs are set up, because the tab adapter serves its pages
 * from that list by position.
 */
package com.draroren.xqjyp.func.home.story;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseFragmentActivity;
import com.draroren.xqjyp.activity.PeopleRatingActivity;
import com.draroren.app.util.ViewUtils;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

public class StoryActivity extends BaseFragmentActivity {

  private Context context;

  private LatestStoryFragment latestFragment;
  private MyStoryFragment myFragment;

  private ViewPager pager;
  private FragmentManager fragmentManager;
  private List<Fragment> fragments = new ArrayList<>();



  private TextView rightButton;


  private IndicatorViewPager indicatorPager;

  private Indicator tabIndicatorView;

  /**
   * Static, and overwritten from the intent each time the activity is created.
   */
  public static String title;

  private View.OnClickListener commitListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      fragmentManager.beginTransaction().commit();
    }
  };


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.baby_story);
    context = this;
    title = getIntent().getStringExtra("title");
    latestFragment = new LatestStoryFragment(title);
    myFragment = new MyStoryFragment();
    // Order sets position: index 0 is the latest stories and index 1 is the user's own, matching
    // the tab labels in getViewForTab.
    fragments.add(latestFragment);
    fragments.add(myFragment);
    fragmentManager = getSupportFragmentManager();
    // This also runs initTabs, so the fragments list must already be filled, and rightButton must
    // exist before initListeners sets its listener.
    initRightButton();
    initListeners();
  }

  private void initRightButton() {

    rightButton = (TextView) findViewById(R.id.tv_right2);
    rightButton.setBackgroundResource(R.drawable.btn_header_story_rate);
    rightButton.setText(R.string.story_rate);
    ViewUtils.setViewSize(context, rightButton, 0.06f, 0.06f);
    initTabs();

  }

  private void initTabs() {

    tabIndicatorView = (Indicator) findViewById(R.id.fiv_tab);
    pager = (ViewPager) findViewById(R.id.story_view_pager);

    tabIndicatorView.setScrollBar(new ColorBar(context, getResources().getColor(R.color.header_title_color), 4, ScrollBar.Gravity.BOTTOM));

    // The sizes and colors are the same whether a tab is selected or not, so tab text does not
    // change on selection; only the bottom bar moves.
    int selectedSize = 16;
    int unSelectedSize = 16;
    int selectedColor = getResources().getColor(R.color.header_title_color);
    int unSelectedColor = getResources().getColor(R.color.header_title_color);
    tabIndicatorView.setOnTransitionListener(new OnTransitionTextListener().setColor(selectedColor, unSelectedColor).setSize(selectedSize, unSelectedSize));

    // A limit of 2 keeps both pages alive when switching tabs, so neither fragment rebuilds its
    // view.
    pager.setOffscreenPageLimit(2);
    indicatorPager = new IndicatorViewPager(tabIndicatorView, pager);
    indicatorPager.setAdapter(new TabAdapter(getSupportFragmentManager()));
  }

  private void initListeners() {

    showBackButton("");


    rightButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(context, PeopleRatingActivity.class);
        intent.putExtra("title",title);
        startActivity(intent);
      }
    });
  }

  public class TabAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

    public TabAdapter(FragmentManager fragmentManager) {
      super(fragmentManager);
    }

    @Override
    public Fragment getFragmentForPage(int position) {
      return fragments.get(position);
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {
      // A recycled tab view is reused, and only its text is set.
      if (convertView == null) {
        convertView = LayoutInflater.from(context).inflate(R.layout.tab_top, container, false);
      }
      TextView view = (TextView) convertView;
      if (position == 0) {
        view.setText(R.string.story_latest);
      } else {
        view.setText(R.string.story_mine);
      }
      return convertView;
    }

    @Override
    public int getCount() {
      // Fixed at 2 to match the two fragments added in onCreate.
      return 2;
    }

  }

}
