/*
 * Loads the course list from CourseApi and shows it in a SuperRecyclerView. onCreate binds the
 * views and builds one MultiTypeAdapter, with ZxCourseViewProvider drawing each
 * ZxCourseBean.Course row. onResume starts a new request each time the screen comes to the front.
 * A progress view shows while the request runs, and both callbacks switch back to the recycler. A
 * successful reply replaces the contents of the shared items list.
 */
package com.draroren.xqjyp.func.home.zxchoosecourse;

import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseActivity;
import com.draroren.xqjyp.api.CourseApi;
import com.draroren.xqjyp.entity.JsonGenericsSerializator;
import com.draroren.xqjyp.entity.ZxCourseBean;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zhy.http.okhttp.callback.GenericsCallback;

import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import okhttp3.Call;

public class ZxChooseCourseActivity extends BaseActivity {

    @BindView(R.id.rv_list)
    SuperRecyclerView mRvList;

    private CourseApi courseApi;
    private Items items;
    private MultiTypeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zx_choose_course);
        ButterKnife.bind(this);
        setupViews();
    }

    private void setupViews() {

        // The title comes from the launching intent's "title" extra. If that extra is absent, null
        // is passed to setToolbarTitle.
        String title = getIntent().getStringExtra("title");
        setToolbarTitle(title);
        showBackButton("");

        courseApi = new CourseApi();
        items = new Items();

        adapter = new MultiTypeAdapter();
        // Course is the only class registered, so only Course objects may be put into items.
        adapter.register(ZxCourseBean.Course.class, new ZxCourseViewProvider());

        setupRecyclerView(mRvList, null, adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list loads here rather than in onCreate, so returning from ZxCourseDetailActivity
        // also fetches a fresh list.
        loadCourses();
    }

    private void loadCourses() {
        mRvList.showProgress();

        // On error the items and adapter keep what they showed before.
        courseApi.getCourseList(new GenericsCallback<ZxCourseBean>(new JsonGenericsSerializator()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.e(e, "请求课程列表出错");
                mRvList.showRecycler();
            }

            @Override
            public void onResponse(ZxCourseBean response, int id) {
                onCoursesLoaded(response, id);
            }

            public void onCoursesLoaded(ZxCourseBean response, int id) {
                // The list is cleared first, so a null response or null data shows an empty list
                // instead of the previous courses.
                items.clear();
                if (response != null && response.getData() != null) {
                    List<ZxCourseBean.Course> courseList = response.getData();
                    items.addAll(courseList);
                }

                // The same Items instance is handed over each time, and notifyDataSetChanged
                // redraws every row because no per-item change is computed.
                adapter.setItems(items);
                adapter.notifyDataSetChanged();

                mRvList.showRecycler();
            }
        });
    }
}
