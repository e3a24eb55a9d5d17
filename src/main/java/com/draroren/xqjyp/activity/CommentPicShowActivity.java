/*
 * Pages full-screen through the image URLs passed in the "image_urls" extra, opening at
 * "image_index" and showing the "image_date" text under a one-based "n/total" title that changes
 * on each swipe. Each page is an ImageDetailFragment built from its URL plus the shared top and
 * bottom bars. The lock state and current page are saved with the instance state and restored on
 * recreation, where the saved page replaces the intent index.
 */
package com.draroren.xqjyp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.fragment.ImageDetailFragment;
import com.draroren.xqjyp.widget.HackyViewPager;

import java.util.ArrayList;

public class CommentPicShowActivity extends BaseFragmentActivity
{
	private HackyViewPager pager;
	
	private TextView titleView, dateView;
	
	private RelativeLayout bottomBar, topBar;
	
	private int index;
	
	private String date;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.child_photo_detail);

		initViews();
		
		index = getIntent().getIntExtra("image_index", 0);
		date = getIntent().getStringExtra("image_date");
		// The caller must supply this extra, because the title line below calls size() on it.
		final ArrayList<String> imageUrls = getIntent().getStringArrayListExtra("image_urls");
		pager = (HackyViewPager) findViewById(R.id.child_pager);
		ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imageUrls);
		pager.setAdapter(pagerAdapter);
		
		// With index 2 and 5 URLs the title reads "3/5".
		titleView.setText((index+1) + "/" + imageUrls.size());
		
		// The date stays fixed; swiping changes only the title.
		dateView.setText(date);
		
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int arg0)
			{}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{}
			
			@Override
			public void onPageSelected(int position)
			{
				if(position >= imageUrls.size())
					return;
				
				titleView.setText((position+1) + "/" + imageUrls.size());
			}
		});
		
		if (savedInstanceState != null)
		{
			boolean isLocked = savedInstanceState.getBoolean("isLocked", false);
			((HackyViewPager) pager).setLocked(isLocked);
			
			// A saved page replaces the intent index, so recreation returns to the page last
			// shown.
			index = savedInstanceState.getInt("STATE_POSITION");
		}
		
		// Called after the listener is attached, so moving to a non-zero page also refreshes the
		// title.
		pager.setCurrentItem(index);
	}
	
	private void initViews()
	{
		dateView = (TextView) findViewById(R.id.activity_date);
		titleView = (TextView) findViewById(R.id.tv_title);
		topBar = (RelativeLayout) findViewById(R.id.rl_top);
		bottomBar = (RelativeLayout) findViewById(R.id.rl_bottom);
		
		showBackButton("");
	}
	
	private class ImagePagerAdapter extends FragmentStatePagerAdapter
	{
		public ArrayList<String> imageUrls;
		
		public ImagePagerAdapter(FragmentManager fm, ArrayList<String> imageUrls)
		{
			super(fm);
			this.imageUrls = imageUrls;
		}
		
		@Override
		public int getCount()
		{
			return imageUrls == null ? 0 : imageUrls.size();
		}
		
		@Override
		public Fragment getItem(int position)
		{
			// FragmentStatePagerAdapter creates pages on demand and drops fragments that go off
			// screen, so each URL may be wrapped in a fragment more than once.
			return ImageDetailFragment.newInstance(imageUrls.get(position), topBar, bottomBar);
		}
	}
	
	private boolean isHackyPager()
	{
		return pager != null && pager instanceof HackyViewPager;
	}
	
	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		outState.putInt("STATE_POSITION", pager.getCurrentItem());
		if (isHackyPager())
			outState.putBoolean("isLocked", ((HackyViewPager) pager).isLocked());
		
		super.onSaveInstanceState(outState);
	}
}
