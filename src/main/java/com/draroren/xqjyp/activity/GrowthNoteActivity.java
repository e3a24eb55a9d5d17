/*
 * Hosts two tabs in a ViewPager driven by an IndicatorViewPager: the class album
 * (ClassNoteFragment) on page 0 and the baby album (BabyNoteFragment) on page 1. The activity
 * registers on EventBus in onCreate and unregisters in onDestroy. Between those calls,
 * onUploadEvent updates the upload progress views for type-1 events and refreshes the fragments
 * chosen by the event's msg. The add button shows only on page 1; it starts TakeChildPhoto for a
 * result, and result code 1 refreshes the baby fragment. Both fragments are created before
 * initViews, because initViews puts them in the list the pager adapter reads.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.DialogGridAdapter;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.entity.DialogBean;
import com.draroren.xqjyp.entity.UploadEvent;
import com.draroren.xqjyp.fragment.BabyNoteFragment;
import com.draroren.xqjyp.fragment.ClassNoteFragment;
import com.draroren.app.util.AppUtil;
import com.draroren.app.util.ViewUtils;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ScrollBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GrowthNoteActivity extends BaseFragmentActivity {
	private List<DialogBean> dialogItems;
	private DialogGridAdapter dialogAdapter;

	private FrameLayout uploadProgress;
	private ImageView progressBar;
	private TextView uploadNumText;
	private TextView addButton;
	private FixedIndicatorView indicatorView;
	private ViewPager viewPager;
	private IndicatorViewPager indicatorHelper;
	private LinearLayout tabHeader;

	private BabyNoteFragment babyFragment;
	private ClassNoteFragment classFragment;
	private String title;

	private Context context;

	private int mode;
	/**
	 * The order (class, then baby) must match the page positions used by onPageSelected and by
	 * getViewForTab's tab labels.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_story);
		EventBus.getDefault().register(this);//注册eventbus事件接受者
		context = this;
		title = getIntent().getStringExtra("title");
		// Created before initViews, which adds them to fragments; both receive the same title
		// extra.
		babyFragment = new BabyNoteFragment(title);
		classFragment = new ClassNoteFragment(title);
		initViews();
		initPageListener();
	}

	/**
	 * Updates the upload progress views and refreshes the albums named by the event.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUploadEvent(UploadEvent event) {
		Logger.d((Object) (""+ event.toString()));
		// Only type-1 events carry the progress state; a toast code of -1 means no message, and
		// the other codes 0 to 3 each pick one message.
		if (event.getType() == 1) {
			uploadProgress.setVisibility(event.getProgressVisibilty());//进度条控制
			uploadNumText.setVisibility(event.getNumVisibilty());
			uploadNumText.setText(event.getCount());
			if (event.getToast() != -1) {
				switch (event.getToast()) {
				case 0: showToast(""); break;
				case 1: showToast(""); break;
				case 2: showToast(""); break;
				case 3: showToast("网络不稳定，上传失败"); break;
				}
			}
		}
		
		// msg 0 refreshes both albums, 1 only the class album and 2 only the baby album; other
		// values refresh nothing.
		if(event.getMsg() == 0) {
			if (babyFragment != null) babyFragment.onRefresh();
			if(classFragment != null) classFragment.onRefresh();
		}
		if(event.getMsg() == 1) {
			if(classFragment != null) classFragment.onRefresh();//班级相册	
		}
		if(event.getMsg() == 2) {
			if(babyFragment != null) babyFragment.onRefresh();//宝贝相册
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);//注销eventbus事件接受者
	}
	
	private void initViews() {		
		uploadProgress = (FrameLayout) findViewById(R.id.fl_upload_progress);
		progressBar = (ImageView) findViewById(R.id.customProgressBar);
		((AnimationDrawable) progressBar.getBackground()).start();
		uploadNumText = (TextView) findViewById(R.id.tv_upload_num);
		
		hideBackButton();
		
		addButton = (TextView) findViewById(R.id.tv_right2);
		addButton.setBackgroundResource(R.drawable.btn_header_add);
		addButton.setText(R.string.add);
		// Hidden at start because page 0, the class album, is shown first, matching
		// onPageSelected.
		addButton.setVisibility(View.INVISIBLE);

		tabHeader = (LinearLayout) findViewById(R.id.ll_tab_header);
		ViewUtils.setViewSize(context, uploadProgress, 0.076f, 0.076f);
		ViewUtils.setViewSize(context, progressBar, 0.07f, 0.07f);
		ViewUtils.setViewSize(context, addButton, 0.06f, 0.06f);
		
		fragments.add(classFragment);
		fragments.add(babyFragment);
		
		dialogItems = new ArrayList<DialogBean>();
		DialogBean text = new DialogBean();
		text.imageResId = R.drawable.growth_icon_text;
		text.textResId = R.string.growth_text;
		
		DialogBean photo = new DialogBean();
		photo.imageResId = R.drawable.growth_icon_photo;
		photo.textResId = R.string.growth_photo;
		
		DialogBean audio = new DialogBean();
		audio.imageResId = R.drawable.growth_icon_audio;
		audio.textResId = R.string.growth_audio;
		
		DialogBean video = new DialogBean();
		video.imageResId = R.drawable.growth_icon_video;
		video.textResId = R.string.growth_video;
		
		dialogItems.add(text);
		dialogItems.add(photo);
		dialogItems.add(audio);
		dialogItems.add(video);
		dialogAdapter = new DialogGridAdapter(context, dialogItems);
		initIndicator();
	}

	private void initIndicator() {
		indicatorView = (FixedIndicatorView) findViewById(R.id.fiv_tab);
		viewPager = (ViewPager) findViewById(R.id.story_view_pager);

		indicatorView.setScrollBar(
				new com.shizhefei.view.indicator.slidebar.ColorBar(context, getResources().getColor(
						R.color.header_title_color), AppUtil.dpToPx(context,
						3), ScrollBar.Gravity.BOTTOM));
		indicatorView.setSplitMethod(2);
		int selectColor = getResources().getColor(R.color.header_title_color);
		// Both colors come from the same resource, so the tab text looks the same selected or not;
		// only the bottom bar marks the selection.
		int unSelectColor = getResources().getColor(R.color.header_title_color);
		
		indicatorView.setOnTransitionListener(new com.shizhefei.view.indicator.transition.OnTransitionTextListener().setColor(selectColor, unSelectColor).setSize(16.0F, 16.0F));

		// A limit of 2 with only two pages keeps both fragments alive, so event-driven onRefresh
		// calls reach fragments that stay in place.
		viewPager.setOffscreenPageLimit(2);
		indicatorHelper = new IndicatorViewPager(indicatorView, viewPager);
		indicatorHelper.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
	}
	
	private void initPageListener() {
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					addButton.setVisibility(View.INVISIBLE);
					break;
				case 1:
					addButton.setVisibility(View.VISIBLE);
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {	
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mode == 0) {
					Intent intent = new Intent(context, TakeChildPhoto.class);
					intent.putExtra("type", "album");
					// Request code 0; onActivityResult checks only the result code, not the
					// request code.
					startActivityForResult(intent, 0);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 1 means something was added to the baby album, so only that tab
		// reloads.
		if(resultCode == 1) {
			if (babyFragment != null) {
				babyFragment.onRefresh();
			}
		}
	}

	public class TabPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

		public TabPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			// Must equal the size of fragments, since getFragmentForPage indexes that list by
			// position.
			return 2;
		}

		@Override
		public Fragment getFragmentForPage(int position) {
			return fragments.get(position);
		}

		@Override
		public View getViewForTab(int position, View convertView, ViewGroup container) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate( R.layout.tab_top, container, false);
			}
			TextView textView = (TextView) convertView;
			if (position == 1) {
				// The baby tab is labelled with the stored child name, or an empty string if none
				// is stored.
				textView.setText(AppPreferences.PreferenceStore.getString("childrenname", ""));//宝宝姓名
			} else {
				textView.setText(R.string.class_album);//班级
			}
			return convertView;
		}
	}
}
