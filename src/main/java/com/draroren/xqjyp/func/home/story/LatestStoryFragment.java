/*
 * Shows story categories as tabs over a pager, with one story list page per category. Creating the
 * view ties the tab strip to the pager and builds an adapter over the categories list. It then
 * starts a background task that fetches the categories using the parent id and password kept in
 * preferences. The task refills that same list and the tab titles, then notifies the adapter. The
 * title given to the constructor is handed to every category page.
 */
package com.draroren.xqjyp.func.home.story;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.entity.QuestionCateBean;
import com.draroren.xqjyp.fragment.BaseFragment;
import com.draroren.app.util.NetworkUtils2;
import com.draroren.xqjyp.widget.HorizontalScrollTabView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's ValidFragment check is turned off for the constructor that takes a title; a fragment
 * built by the system through the no-argument constructor has a null title.
 */
@SuppressLint("ValidFragment")
public class LatestStoryFragment extends BaseFragment {

  private Context context;
  private ParentApi api;

  private HorizontalScrollTabView tabView;
  private ViewPager viewPager;
  private CategoryPagerAdapter categoryAdapter;

  private List<String> titles = new ArrayList<>();
  private Map<String, Fragment> fragments = new HashMap<>();
  /**
   * The pager adapter holds this same list object, so clearing and refilling it in handleResult
   * changes what the adapter reports without building a new adapter.
   */
  private List<QuestionCateBean> categories = new ArrayList<>();

  /**
   * Kept so a new load can cancel the one before it.
   */
  private LoadCategoriesTask loadTask;

  private String title;

  public LatestStoryFragment() {
    super();
  }

  @SuppressLint("ValidFragment")
  public LatestStoryFragment(String title) {
    super();
    this.title = title;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = getActivity();
    api = new ParentApi(getLanguage());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.specail_lesson_fg, container, false);
    initViews(view);

    return view;
  }

  private void initViews(View view) {
    tabView = (HorizontalScrollTabView) view.findViewById(R.id.scroll_view);
    viewPager = (ViewPager) view.findViewById(R.id.view_pager);
    tabView.setViewPager(viewPager);
    tabView.setAnim(true);
    // The adapter starts over the empty list, so getCount is 0 until the task fills it.
    categoryAdapter = new CategoryPagerAdapter(getChildFragmentManager(), categories);

    viewPager.setAdapter(categoryAdapter);
    loadCategories();
  }

  private void loadCategories() {
    // Cancelling the running task means only the newest request applies its result: a cancelled
    // AsyncTask gets onCancelled instead of onPostExecute.
    if (loadTask != null) {
      loadTask.cancel(true);
      loadTask = null;
    }
    loadTask = new LoadCategoriesTask();
    loadTask.execute();
  }

  public class CategoryPagerAdapter extends FragmentPagerAdapter {

    private List<QuestionCateBean> categories;

    public CategoryPagerAdapter(FragmentManager fm, List<QuestionCateBean> categories) {
      super(fm);
      this.categories = categories;
    }

    @Override
    public Fragment getItem(int position) {
      // A new page fragment is made on each call, but FragmentPagerAdapter only calls getItem when
      // the fragment manager holds no fragment for that position yet.
      return new StoryListFragment(categories.get(position).getId(),title);
    }

    @Override
    public int getCount() {
      return categories != null ? categories.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return categories != null ? categories.get(position).getClassInfo() : null;
    }
  }

  /**
   * Runs the request off the main thread and parses the result on the main thread; it takes no
   * parameters.
   */
  class LoadCategoriesTask extends AsyncTask<String, Void, String> {
    @Override
    protected void onPreExecute() {
      // 0 means no network connection
      if (NetworkUtils2.getNetworkType(context) == 0) {
        // Cancelling before the request starts skips doInBackground and onPostExecute, so
        // handleResult is not reached and no toast is shown.
        cancel(true);
        return;
      }

    }


    @Override
    protected String doInBackground(String... strings) {
      // Missing stored credentials are sent as empty strings.
      return api.getStoryClassList(AppPreferences.PreferenceStore.getString("parentsid", ""),
          AppPreferences.PreferenceStore.getString("parentspwd", ""));
    }

    @Override
    protected void onPostExecute(String result) {
      handleResult(result);
    }

    protected void handleResult(String result) {
      // A null result is treated as a failed request, and the current tabs stay as they are.
      if (result == null) {
        showToastRes(R.string.network_connection_error);
        return;
      }
      try {
        JSONObject jsonObject = new JSONObject(result);
        JSONArray jsonArray = jsonObject.optJSONArray("data");

        // With no "data" array a fixed toast is shown and the old categories are kept.
        if (jsonArray == null) {
          showToast("暂无分类内容");
          return;
        }
        // Both lists are cleared before refilling, so a reload replaces the tabs rather than
        // adding to them.
        titles.clear();
        categories.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
          QuestionCateBean bean = new QuestionCateBean();
          // optInt gives 0 for a missing id and optString gives an empty title for a missing
          // class_name. For example, [{"id":3,"class_name":"A"},{"id":5}] yields two categories,
          // the second with an empty title. A non-object element throws JSONException, which
          // leaves the lists filled up to that element.
          bean.setId(jsonArray.getJSONObject(i).optInt("id"));
          bean.setClassInfo(jsonArray.getJSONObject(i).optString("class_name"));
          titles.add(bean.getClassInfo());
          categories.add(bean);
        }

        // The tab count changes only for a non-empty list, but the titles are set in every case.
        if (categories.size() != 0) {
          tabView.setTabNum(categories.size());
        }
        tabView.setAllTitle(titles);
        // Notified only after both lists are refilled, so the pager counts the new categories.
        categoryAdapter.notifyDataSetChanged();
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }
}
