/*
 * Supplies a ViewPager with one ProfessorFragment page per ProfessorBean, built from the
 * professor's id and picture, and uses the professor's name as the page title. It also implements
 * IconPagerAdapter, returning 0 for every icon.
 */
package com.draroren.xqjyp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.draroren.xqjyp.entity.ProfessorBean;
import com.draroren.xqjyp.fragment.ProfessorFragment;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

public class ProfessorPagerAdapter extends FragmentPagerAdapter implements
		IconPagerAdapter {
	private List<ProfessorBean> professors;
	
	public ProfessorPagerAdapter(FragmentManager fm, List<ProfessorBean> professors) {
		super(fm);
		this.professors = professors;
	}

	@Override
	public int getIconResId(int index) {
		return 0;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment f = null;
		// An empty list makes this return null.
		if (professors.size() != 0) {
			// position % size maps the page index into the list. Since getCount equals the size,
			// position 3 of 5 stays 3.
			f = ProfessorFragment.newInstance(professors.get(position % professors.size()).id
					, professors.get(position % professors.size()).professorPic);
		}
		return f;
	}

	@Override
	public int getCount() {
		return professors.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// With an empty list, the modulo has a zero divisor and throws ArithmeticException.
		return professors.get(position % professors.size()).professorName;
	}
}
