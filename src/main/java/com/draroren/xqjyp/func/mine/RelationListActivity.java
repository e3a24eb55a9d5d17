/*
 * Shows the parent's relation list, and tapping an entry sends that entry's id to deleteCp.
 * onCreate creates the language-aware API client, initViews attaches a vertical layout and an
 * adapter built on the relations list, and loadRelations fills that list from getChildCpList.
 * After a delete reply with status "success" the list is loaded again, so the rows follow the
 * server.
 */
package com.draroren.xqjyp.func.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseActivity;
import com.draroren.xqjyp.adapter.RelationAdapter;
import com.draroren.xqjyp.api.KindergartenNetApi;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.entity.JsonGenericsSerializator;
import com.draroren.xqjyp.entity.RelationListBean;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zhy.http.okhttp.callback.GenericsCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RelationListActivity extends BaseActivity {
    private Context context;
    /**
     * Passed to RelationAdapter at construction; loadRelations changes this same list in place and
     * then calls notifyDataSetChanged rather than creating a new list.
     */
    private List<RelationListBean.RelationDetailBean> relations;
    private RelationAdapter adapter;
    private SuperRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private KindergartenNetApi api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_common_list);
        context = this;
        api = new KindergartenNetApi(getCurrentLanguage());

        initViews();
        // setListeners registers on the adapter that initViews creates, so these two calls must
        // stay in this order.
        setListeners();
    }

    private void initViews() {
        showBackButton("");
        setToolbarTitleRes(R.string.relation_list);
        relations = new ArrayList<>();
        recyclerView = (SuperRecyclerView) findViewById(R.id.notice_list);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RelationAdapter(context, relations);
        recyclerView.setAdapter(adapter);
        loadRelations();
    }

    private void setListeners() {
        adapter.setOnRelationClickListener(new RelationAdapter.OnRelationClickListener() {
            @Override
            public void onItemClick(View v, RelationListBean.RelationDetailBean relation) {
                selectRelation(relation);
            }
        });
    }

    private void selectRelation(RelationListBean.RelationDetailBean relation) {
        // relation.getId() + "" turns the numeric id into the string the call takes; the
        // credentials come from saved preferences and default to empty strings.
        api.deleteCp(AppPreferences.preferences.getString("parentsid", ""),
                AppPreferences.preferences.getString("parentspwd", ""),
                relation.getId() + "",
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToastRes(R.string.network_connection_error);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (response != null) {
                            try {
                                JSONObject object = new JSONObject(response);
                                // optString returns an empty string for a missing key, so a reply
                                // without info or status shows an empty toast and skips the reload
                                // instead of throwing; only malformed JSON reaches the catch.
                                showToast(object.optString("info"));
                                if (object.optString("status").equals("success")) {
                                    loadRelations();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }


    private void loadRelations() {
        api.getChildCpList(AppPreferences.preferences.getString("parentsid", ""),
                AppPreferences.preferences.getString("parentspwd", ""),
                new GenericsCallback<RelationListBean>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed load only shows a toast, and any rows already shown stay on
                        // screen.
                        showToastRes(R.string.network_connection_error);
                    }

                    @Override
                    public void onResponse(RelationListBean response, int id) {
                        if (response != null && response.getData() != null) {
                            // Clearing before adding keeps the reload after each delete from
                            // duplicating rows.
                            relations.clear();
                            relations.addAll(response.getData());
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }
}
