/*
 * Builds its tabs from two parallel lists: titles, whose first entry is the fixed Q&A title, and
 * categories, whose entry i belongs to tab i + 1. The pager starts with only the Q&A tab, then
 * CategoryLoadTask appends one title and one category per entry of the server's data array and
 * calls showTitles, which resizes the tab strip and has the pager adapter pick up the new count.
 * The adapter builds each tab's fragment lazily from these lists, so both must grow together.
 */
package com.draroren.xqjyp.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draroren.app.util.NetworkUtils2;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.entity.QuestionCateBean;
import com.draroren.xqjyp.widget.HorizontalScrollTabView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ParentSchoolActivity's content: the expert Q&A tab (QuestionCateFragment) followed by one
 * ParentSchoolFragment tab per video category (Video/videoclasslist).
 */
public class SpecialLessonFragment extends BaseFragment {
    private HorizontalScrollTabView tabView;
    private List<String> titles = new ArrayList<>();
    private List<QuestionCateBean> categories = new ArrayList<>();
    private LessonPagerAdapter pagerAdapter;
    private ParentApi api;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.specail_lesson_fg, container, false);
        api = new ParentApi(getLanguage());
        tabView = (HorizontalScrollTabView) view.findViewById(R.id.scroll_view);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        tabView.setViewPager(viewPager);
        tabView.setAnim(true);
        // The fields outlive a destroyed view, so without clearing, a rebuilt view would repeat
        // its tabs.
        titles.clear();
        categories.clear();
        titles.add(getString(R.string.special_lesson_qa));
        pagerAdapter = new LessonPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Shows the Q&A tab straight away, before the categories arrive.
        showTitles();
        new CategoryLoadTask().execute();
        return view;
    }

    /**
     * Keeps tab strip and pager in step, since both read titles; called after every change to it.
     */
    private void showTitles() {
        tabView.setTabNum(titles.size());
        tabView.setAllTitle(titles);
        pagerAdapter.notifyDataSetChanged();
    }

    class LessonPagerAdapter extends FragmentPagerAdapter {
        LessonPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new QuestionCateFragment();
            }
            // Positions are one ahead of categories because of the Q&A tab: with titles [Q&A, A,
            // B], position 2 builds B's fragment from categories.get(1).
            return new ParentSchoolFragment(categories.get(position - 1).getId());
        }

        @Override
        public int getCount() {
            // Counting titles, not categories, includes the Q&A tab; the loader adds to both lists
            // together, so every position past 0 has a category.
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    class CategoryLoadTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // A network type of 0 is treated as no connection; cancelling makes AsyncTask skip
            // onPostExecute, so only this toast appears.
            if (NetworkUtils2.getNetworkType(getActivity()) == 0) {
                showToastRes(R.string.network_connection_error);
                cancel(true);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // The credentials are read at request time rather than kept in fields.
            return api.getVideoClassList(AppPreferences.PreferenceStore.getString("parentsid", ""),
                    AppPreferences.PreferenceStore.getString("parentspwd", ""));
        }

        @Override
        protected void onPostExecute(String result) {
            // On a null answer only the Q&A tab remains.
            if (result == null) {
                showToastRes(R.string.network_connection_error);
                return;
            }
            try {
                // optJSONArray gives null when data is absent or not an array, which the loop
                // condition turns into zero iterations.
                JSONArray data = new JSONObject(result).optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    QuestionCateBean category = new QuestionCateBean();
                    // optInt falls back to 0 for a missing or non-numeric id.
                    category.setId(data.getJSONObject(i).optInt("id"));
                    category.setClassInfo(data.getJSONObject(i).optString("class_name"));
                    categories.add(category);
                    titles.add(category.getClassInfo());
                }
                showTitles();
            } catch (JSONException e) {
                // Categories read before a malformed entry stay, and showTitles still runs so
                // those tabs appear.
                e.printStackTrace();
                showTitles();
                showToastRes(R.string.network_connection_error);
            }
        }
    }
}
