/*
 * Shows a swipeable full-screen gallery of the pictures in the static pictures list, starting at
 * the index passed as the "position" extra. onCreate binds the header views, builds a pager
 * adapter with one fragment per picture, and fills the title, class name and date for the start
 * page. A page listener refreshes those three views on every swipe. The pager's lock flag and
 * current page are saved in onSaveInstanceState and read back on recreation, where the saved page
 * replaces the intent extra. The pictures list must be filled before launch; if it is null, the
 * screen keeps only its bare layout.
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
import com.draroren.xqjyp.entity.PictureBean;
import com.draroren.xqjyp.fragment.PhotoDetailFragment;
import com.draroren.app.util.AppUtil;
import com.draroren.xqjyp.widget.HackyViewPager;

import java.util.ArrayList;

public class ChildPhotoDetail extends BaseFragmentActivity
{
	private HackyViewPager pager;
	private TextView titleView, classNameView, dateView;
	private RelativeLayout bottomBar, topBar;
	private int position;
	/**
	 * Public and static, and assigned nowhere in this class, so whoever starts this screen must
	 * fill it before onCreate runs.
	 */
	public static ArrayList<PictureBean> pictures;
	private static final String TAG = "ChildPhotoDetail";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.child_photo_detail);

		initViews();
		
		position = getIntent().getIntExtra("position", 0);
		pager = (HackyViewPager) findViewById(R.id.child_pager);
		// Returning here skips the adapter, the listener and the lock restore, so a recreated
		// screen with no list shows only the layout.
		if(pictures == null)
			return;
		
		PhotoPagerAdapter  pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager(), pictures);
		pager.setAdapter(pagerAdapter);
		
		// The title is one-based: position 0 of 12 pictures shows "1/12".
		titleView.setText((position+1) + "/" + pictures.size());
		classNameView.setText(pictures.get(position).getClassid());
		// The date is only formatted when albid is non-empty; otherwise the layout's default text
		// stays.
		if(pictures.get(position).getAlbid() != null && !pictures.get(position).getAlbid().equals(""))
		{
			String dateStr = AppUtil.formatTimestampDate(pictures.get(position).getAlbid());
			dateView.setText(dateStr);
		}
		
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
				// Ignores indices past the end of the shared list.
				if(position >= pictures.size())
					return;
				classNameView.setText(pictures.get(position).getClassid());
				String dateStr = AppUtil.formatTimestampDate(pictures.get(position).getAlbid());
				dateView.setText(dateStr);
				titleView.setText((position+1) + "/" + pictures.size());
			}
		});
		
		if (savedInstanceState != null)
		{
			boolean isLocked = savedInstanceState.getBoolean("isLocked", false);
			((HackyViewPager) pager).setLocked(isLocked);
			
			// A saved page wins over the intent extra, so recreation keeps the page the user was
			// on.
			position = savedInstanceState.getInt("STATE_POSITION");
		}
		
		// Runs after the listener is attached, so moving to a restored page also updates the
		// header.
		pager.setCurrentItem(position);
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
		{
			outState.putBoolean("isLocked", ((HackyViewPager) pager).isLocked());
		}
		super.onSaveInstanceState(outState);
	}
	
	private class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		public ArrayList<PictureBean> pictures;
		
		public PhotoPagerAdapter(FragmentManager fm, ArrayList<PictureBean> pictures)
		{
			super(fm);
			this.pictures = pictures;
		}

		@Override
		public int getCount()
		{
			return pictures == null ? 0 : pictures.size();
		}

		@Override
		public Fragment getItem(int position) {
			
			// Each page's fragment receives the shared top and bottom bars together with its
			// picture.
			return PhotoDetailFragment.newInstance(pictures.get(position), topBar,bottomBar);
		}
	}
	
	private void initViews()
	{
		classNameView = (TextView) findViewById(R.id.class_name);
		dateView = (TextView) findViewById(R.id.activity_date);
		titleView = (TextView) findViewById(R.id.tv_title);
		topBar = (RelativeLayout) findViewById(R.id.rl_top);
		bottomBar = (RelativeLayout) findViewById(R.id.rl_bottom);
		
		showBackButton("");
	}
}
