/*
 * Hosts a SpecialLessonFragment in fl_content, sets the toolbar title from the guidance tab string
 * and hides the back button.
 */
package com.draroren.xqjyp.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.fragment.SpecialLessonFragment;

/**
 * 亲子学堂
 */
public class ParentSchoolActivity extends BaseFragmentActivity {
	private SpecialLessonFragment lessonFragment;
	/**
	 * Static, so each new instance overwrites it with its own intent extra, which may be null.
	 */
	public static String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parent_school);
		title=getIntent().getStringExtra("title");
		lessonFragment = new SpecialLessonFragment();
		initToolbar();
		setupContent();
	}

	/**
	 * 初始化toolbar
	 */
	private void initToolbar() {
		setToolbarTitleRes(R.string.tab_guidance);
	    showLessonFragment();
	}


	private void showLessonFragment() {
		// Returns when fl_content already holds a fragment, such as one restored after recreation,
		// so the lesson fragment is not added twice.
		if (getSupportFragmentManager().findFragmentById(R.id.fl_content) != null) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	 ft.add(R.id.fl_content, lessonFragment).show(lessonFragment);
	  ft.commit();
	}
	private void setupContent() {
		hideBackButton();
	}
}
