/*
 * Shows a scrollable list of knowledge items that the user can filter by type, reload by pulling
 * down and extend by scrolling to the bottom. On create, a type task fetches the type list and the
 * current type id. It then sets the title, starts the first list load through onRefresh and makes
 * the title open a type picker. Each load runs as a KnowledgeListTask that appends the parsed
 * items to knowledgeItems, the list the adapter shows, and the last item's id drives the next
 * page. A generation counter, bumped by every refresh, lets late results from older requests be
 * dropped, and tapping an item opens KnowledgeDetail with its id.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.EvaluationAdapter;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.entity.EvaluationBean;
import com.draroren.xqjyp.entity.KnowledgeItem;
import com.draroren.app.util.NetworkUtils2;
import com.draroren.xqjyp.widget.MySwipeRefreshLayout;
import com.draroren.xqjyp.widget.dialog.DialogCancelListener;
import com.draroren.xqjyp.widget.dialog.DialogCancelListener2;
import com.draroren.xqjyp.widget.dialog.DialogShowListener;
import com.draroren.xqjyp.widget.dialog.ItemClickListener;
import com.draroren.xqjyp.widget.dialog.ListDialogBuilder;
import com.draroren.xqjyp.widget.EndlessScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Knowledge extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private TextView backView;
    private TextView titleView;

    /**
     * Shared with the adapter from initViews and only cleared or appended to in place, so
     * notifyDataSetChanged shows its current contents and item clicks can index into it by adapter
     * position.
     */
    private List<KnowledgeItem> knowledgeItems = new ArrayList<KnowledgeItem>();

    private LinearLayoutManager layoutManager;
    private RecyclerView knowledgeList;
    private MySwipeRefreshLayout refreshLayout;
    private EvaluationAdapter knowledgeAdapter;
    private EndlessScrollListener scrollListener;
    private Context context;

    /**
     * Id of the last item appended, sent with mode 2 requests to fetch the page after it; an empty
     * page leaves it unchanged.
     */
    private String lastItemId;
    private String firstItemId;
    private String sessionId;
    /**
     * Current type filter: first set from the type list response on a background thread, then by
     * the type picker; every list request sends it.
     */
    private String typeId;
    private String pageTitle;
    /**
     * Bumped by each onRefresh; every KnowledgeListTask copies it when constructed, and parsePage
     * drops a result whose copy no longer matches.
     */
    private int listGeneration;

    private ParentApi dataApi;

    private List<EvaluationBean> evaluationTypes;

    @Override
    protected void onResume() {
        // Re-reads the language on every resume; dataApi keeps the value it was given in onCreate.
        super.onResume();
        sessionId = getCurrentLanguage();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_knowledge);
        pageTitle = this.getIntent().getStringExtra("title");

        context = this;
        initViews();
        initListeners();
        sessionId = getCurrentLanguage();
        dataApi = new ParentApi(sessionId);

        refreshLayout.setRefreshing(true);
        // The list is not requested here: the type task calls onRefresh once the types are known,
        // so the first page goes out with whatever typeId the type response set.
        EvaluationTypeTask listTask = new EvaluationTypeTask();
        listTask.execute(new String[0]);
    }

    private void initViews() {
        backView = (TextView) this.findViewById(R.id.tv_back);
        layoutManager = new LinearLayoutManager(context);
        knowledgeList = (RecyclerView) findViewById(R.id.knowledge_list);
        knowledgeList.setLayoutManager(layoutManager);
        knowledgeList.setItemAnimator(new DefaultItemAnimator());
        refreshLayout = (MySwipeRefreshLayout) findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);

        titleView = (TextView) findViewById(R.id.tv_title);
        // setCompoundDrawables uses the drawable's bounds as given, so without setBounds the icon
        // would have zero size; 38 by 38 is in pixels.
        Drawable drawableDown = getResources().getDrawable(R.drawable.knowledge_title_icon);
        drawableDown.setBounds(0, 0, 38, 38);
        titleView.setCompoundDrawables(null, null, drawableDown, null);

        knowledgeAdapter = new EvaluationAdapter(context, knowledgeItems);
        knowledgeList.setAdapter(knowledgeAdapter);
    }


    private void initListeners() {
        //设置列表滚动监听器，滚动到底部时加载更多
        scrollListener = new EndlessScrollListener(layoutManager) {
            // Called when the scroll listener reaches the end of the list; it asks for the page
            // after lastItemId in mode 2, and the result is appended rather than replacing the
            // list.
            @Override
            public void onLoadMore() {
                KnowledgeListTask knowledgeListTask = new KnowledgeListTask(2);
                knowledgeListTask.execute(new String[0]);
            }
        };

        knowledgeList.setOnScrollListener(scrollListener);

        //设置下拉刷新监听器
        refreshLayout.setOnRefreshListener(this);
        // The position indexes knowledgeItems directly because the adapter was given that list;
        // the detail page shows the passed title as its back button text.
        knowledgeAdapter.setOnItemClickListener(new EvaluationAdapter.KnowledgeItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(Knowledge.this, KnowledgeDetail.class);
                KnowledgeItem news = knowledgeItems.get(position);
                intent.putExtra("id", news.getId());
                intent.putExtra("title", pageTitle);
                startActivity(intent);
            }

        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Knowledge.this.finish();
            }
        });
    }


    @Override
    public void onRefresh() {
        scrollListener.reset(0, true);
        // The generation is bumped before the list is cleared, so any request still running from
        // before, including a load-more, is ignored when it finishes. For example, a task built at
        // generation 3 that finishes after a refresh moved the counter to 4 returns at once from
        // parsePage.
        listGeneration++;
        refreshLayout.setRefreshing(true);
        knowledgeItems.clear();
        knowledgeAdapter.notifyDataSetChanged();

        // A network type of 0 counts as offline: the list stays empty and the spinner stops
        // without a request being sent.
        if (NetworkUtils2.getNetworkType(context) == 0) {
            showToastRes(R.string.network_connection_error);
            refreshLayout.setRefreshing(false);
        } else {
            KnowledgeListTask listTask = new KnowledgeListTask(0);
            listTask.execute(new String[0]);
        }
    }


    /**
     * Loads the type list once at start-up and reports it both as its result and through the outer
     * fields evaluationTypes and typeId.
     */
    public class EvaluationTypeTask extends AsyncTask {
        private EvaluationBean selectedType;

        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast holds because the only execute call for this task passes a String array;
            // any other array type would throw ClassCastException on the worker thread.
            return fetchEvaluationTypes((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showTypeFilter((List<EvaluationBean>) o);
        }

        @Override
        protected void onPreExecute() {
            // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so
            // showTypeFilter never runs. No list is loaded and the title gets no picker until the
            // activity is created again.
            if (NetworkUtils2.getNetworkType(context) == 0) {
                showToastRes(R.string.network_connection_error);
                refreshLayout.setRefreshing(false);
                this.cancel(true);
            }
        }

        protected List<EvaluationBean> fetchEvaluationTypes(String... params) {
            boolean networkConnected = NetworkUtils2.isNetworkAvailable(getApplicationContext());
            // The outer field is replaced before the request, and this same list is returned.
            // typeNames and the picker's Knowledge.this.evaluationTypes lookups therefore refer to
            // one list.
            evaluationTypes = new ArrayList<EvaluationBean>();

            if (networkConnected) {
                // The credentials and the child id come from AppPreferences; a missing child id is
                // sent as 0.
                String dataString = dataApi.getKnowledgeTypeList(AppPreferences.preferences.getString("parentsid", ""), AppPreferences.preferences.getString("parentspwd", ""), AppPreferences.preferences.getInt("childrenid", 0));
                try {
                    Log.e("know dataString",dataString+" null");
                    // Any failure, from a null response to a missing field, lands in the catch
                    // below. The caller then gets the types parsed so far, possibly none, and
                    // typeId keeps its earlier value if parsing stopped before it was read.
                    JSONObject dataJSON = new JSONObject(dataString);
                    typeId = dataJSON.optString("typeid");
                    JSONArray jsonArray = dataJSON.getJSONArray("array");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        EvaluationBean evalType = new EvaluationBean();
                        evalType.setId(object.getString("id"));
                        evalType.setName(object.getString("name"));
                        evaluationTypes.add(evalType);
                        // The entry whose id equals the response's typeid becomes selectedType.
                        // For example, typeid 7 with entries 3 and 7 selects the second; if none
                        // matches, the title keeps its layout text.
                        if (typeId.equals(evalType.getId())) {
                            selectedType = evalType;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return evaluationTypes;
        }

        protected void showTypeFilter(List<EvaluationBean> evaluationTypes) {
            if (selectedType != null) {
                titleView.setText(selectedType.getName());
            }
            // Starts the first list load with the typeId the response set; this runs even when the
            // type list came back empty.
            onRefresh();
            // Slot 0 holds the all-types entry, so a dialog position is one more than the index in
            // evaluationTypes. For example, with types A and B the names are [all, A, B], and
            // tapping B at position 2 reads evaluationTypes.get(1).
            final String[] typeNames = new String[evaluationTypes.size() + 1];
            typeNames[0] = "全部";
            for (int i = 0; i < evaluationTypes.size(); i++) {
                typeNames[i + 1] = evaluationTypes.get(i).getName();
            }
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ListDialogBuilder.newDialog(context)
                            .setAdapter(new ArrayAdapter<String>(context, R.layout.simple_list_item, typeNames))
                            .setCancelable(true)
                            .setItemClickListener(new ItemClickListener() {
                                @Override
                                public void onItemClick(ListDialogBuilder builder1, Object adapter, View view, int position) {
                                    builder1.dismiss();
                                    // Position 0 sends -1 as the type id and shows the all-types
                                    // label; any other position takes the id and name of the
                                    // matching type.
                                    if (position == 0) {
                                        typeId = "-1";
                                        titleView.setText("全部");
                                    } else {
                                        typeId = Knowledge.this.evaluationTypes.get(position - 1).getId();
                                        titleView.setText(Knowledge.this.evaluationTypes.get(position - 1).getName());
                                    }
                                    // onRefresh clears the list and starts a mode 0 request with
                                    // the new typeId; requests already running are dropped by the
                                    // generation check.
                                    onRefresh();
                                    builder1.dismiss();
                                }
                            })
                            .setShowListener(new DialogShowListener() {
                                @Override
                                public void onShow(ListDialogBuilder builder1) {

                                }
                            })
                            .setCancelListener2(new DialogCancelListener2() {
                                @Override
                                public void onCancel(ListDialogBuilder builder1) {

                                }
                            })
                            .setCancelListener(new DialogCancelListener() {
                                @Override
                                public void onCancel(ListDialogBuilder builder1) {

                                }
                            })
                            .build().show();
                }
            });

        }
    }

    /**
     * Fetches one page of items and appends it. Mode 0 asks for the first page of the current type
     * and mode 2 for the page after lastItemId; any other mode sends no request and parses as a
     * null result.
     */
    public class KnowledgeListTask extends AsyncTask {
        Integer mode = 0;
        boolean cancelled = false;
        /**
         * Initialised when the task is constructed on the UI thread, so it records the generation
         * current at that moment.
         */
        int generation = listGeneration;

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchPage((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            parsePage((String) o);
        }

        public KnowledgeListTask(int loadMode) {
            mode = loadMode;
        }

        @Override
        protected void onPreExecute() {
            // Cancelling here means parsePage is not called, so stopping the spinner just above is
            // the only cleanup.
            if (NetworkUtils2.getNetworkType(context) == 0) {
                showToastRes(R.string.network_connection_error);
                refreshLayout.setRefreshing(false);
                this.cancel(true);
            }
        }

        protected String fetchPage(String... params) {
            boolean networkConnected = NetworkUtils2.isNetworkAvailable(getApplicationContext());
            String result = null;
            // typeId and lastItemId are read on the worker thread when the request is made, not
            // when the task was created.
            if (networkConnected) {
                switch (mode) {
                    case 0:
                        result = dataApi.getKnowledgeList(AppPreferences.preferences.getString("parentsid", ""), AppPreferences.preferences.getString("parentspwd", ""), AppPreferences.preferences.getInt("childrenid", 0), typeId);
                        break;
                    case 2:
                        result = dataApi.loadMoreKnowledge(AppPreferences.preferences.getString("parentsid", ""), AppPreferences.preferences.getString("parentspwd", ""), AppPreferences.preferences.getInt("childrenid", 0), lastItemId, typeId);
                        break;
                }
                return result;
            } else {
                // Being offline during the request yields null, which parsePage treats as no data:
                // it only stops the spinner.
                cancelled = true;
                if (mode == -1) {
                    return null;
                }
            }
            return null;
        }


        protected void parsePage(String result) {
            // A stale result leaves the spinner alone, because the newer refresh that bumped the
            // generation started its own request, which will stop it.
            if (generation != listGeneration) {
                return;
            }
            // The spinner is stopped for every outcome of a current request, including a null result.
            refreshLayout.setRefreshing(false);
            if (result != null) {
                List<KnowledgeItem> items = new ArrayList<KnowledgeItem>();
                // If a JSONException is thrown midway, the items parsed before it are kept and
                // still appended below, after the toast.
                try {
                    JSONObject dataJSON = new JSONObject(result);
                    if (dataJSON == null) {
                    } else {
                        JSONArray jsonArray = dataJSON.getJSONArray("array");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = (JSONObject) jsonArray.opt(i);
                            KnowledgeItem knowledgeItem = new KnowledgeItem();
                            knowledgeItem.setId(object.optString("id"));
                            knowledgeItem.setTitle(object.optString("title"));
                            knowledgeItem.setDate(object.optString("detail"));
                            knowledgeItem.setDate(object.optString("date"));
                            knowledgeItem.setChildAudio(object.optString("childaudio"));
                            items.add(knowledgeItem);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToastRes(R.string.network_connection_error);
                }

                // An empty page changes nothing, so lastItemId keeps pointing at the last item
                // already shown.
                if (items == null || items.size() == 0) {

                } else {
                    // Both ids follow the order the server returned, so the next mode 2 request
                    // continues after this page's last item.
                    lastItemId = items.get(items.size() - 1).getId();
                    firstItemId = items.get(0).getId();
                    knowledgeItems.addAll(items);
                    knowledgeAdapter.notifyDataSetChanged();
                }
            }
        }
    }

}
