/*
 * Shows the children stored as a JSON array under the "other_children" preference in a two-column
 * grid, and makes the tapped child the current one. initView parses each array entry into a
 * Children object, fills the list and creates the adapter. initListener then attaches a click
 * handler to that adapter, so it must run after initView. A tap writes the child's fields to
 * preferences, clears the ChildServiceApi cache, opens MainTabActivity and finishes this screen.
 */
package com.draroren.xqjyp.func.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseActivity;
import com.draroren.xqjyp.activity.MainTabActivity;
import com.draroren.xqjyp.adapter.ChildrenAdapter;
import com.draroren.xqjyp.api.ChildServiceApi;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.entity.Children;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseBabyActivity extends BaseActivity {
    private TextView titleView;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * Backs the adapter by reference and is filled once in initView; click positions index
     * straight into it.
     */
    private ArrayList<Children> children = new ArrayList<>();
    private Context activityContext;
    private ChildrenAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_baby);
        activityContext = ChooseBabyActivity.this;
        initView();
        initListener();
    }

    private void initView() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.choose_baby);
        hideBackButton();
        recyclerView= (RecyclerView) findViewById(R.id.rv_choose_baby);
        layoutManager=new GridLayoutManager(activityContext,2);
        recyclerView.setLayoutManager(layoutManager);
        // If the preference is missing or is not a JSON array, the JSONArray constructor throws,
        // the catch below swallows it, and the grid shows no children.
        String childrenInfo = AppPreferences.preferenceStore.getString("other_children", "");
        JSONArray array = null;
        try {
            array = new JSONArray(childrenInfo);
            // A missing "id", "classid", "childname" or "food" makes getInt/getString throw and
            // ends the loop. Children added before that entry stay in the list.
            for (int temp_array = 0; temp_array < array.length(); temp_array++) {
                JSONObject itemInfo = (JSONObject) array.opt(temp_array);
                Children tempChild = new Children();
                tempChild.setChildID(itemInfo.getInt("id"));
                tempChild.setClassId(itemInfo.getInt("classid"));
                tempChild.setChildName(itemInfo.getString("childname"));
                // A JSON null avatar becomes "" so the relative path kept in ChildAvatarUrl is
                // never the text "null"; the full URL below is built from the same value.
                String temp = itemInfo.isNull("childavatar") ? "" : itemInfo.getString("childavatar");
                tempChild.setChildAvatarUrl(temp);
                tempChild.setFood(itemInfo.getInt("food"));
                // optString yields "" rather than throwing when these optional keys are absent.
                tempChild.setClassType(itemInfo.optString("classtype"));
                tempChild.setClassName(itemInfo.optString("classname"));
                // the avatar path is relative to the server address
                tempChild.setChildAvatar("http://server.example" + temp);
                tempChild.setJobName(itemInfo.optString("jobname"));
                children.add(tempChild);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter=new ChildrenAdapter(activityContext,children);
        recyclerView.setAdapter(adapter);
    }

    private void initListener() {
        adapter.setListener(new ChildrenAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(View v, int position) {
                // Each field goes through its own edit/apply, so the values land in preferences
                // one by one rather than as a single commit.
                AppPreferences.preferenceStore.edit().putString("childrenname", children.get(position).getChildName()).apply();
                AppPreferences.preferenceStore.edit().putString("childavatar", children.get(position).getChildAvatarUrl()).apply();
                AppPreferences.preferenceStore.edit().putInt("childrenid", children.get(position).getChildID()).apply();
                AppPreferences.preferenceStore.edit().putInt("classid", children.get(position).getClassId()).apply();
                AppPreferences.preferenceStore.edit().putString("classType", children.get(position).getClassType()).apply();
                AppPreferences.preferenceStore.edit().putString("className", children.get(position).getClassName()).apply();
                AppPreferences.preferenceStore.edit().putString("dynamic_username", children.get(position).getJobName()).apply();
                // The cache is cleared only after the new selection has been written and before
                // MainTabActivity starts.
                ChildServiceApi.clearCache();
                Intent intent = new Intent(activityContext, MainTabActivity.class);
                startActivity(intent);
                // Finishing removes the chooser from the back stack, so Back from the main tabs
                // does not return here.
                finish();
            }
        });
    }
}
