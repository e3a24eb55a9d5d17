/*
 * Shows one knowledge item. The id and title from the starting intent select the item and label
 * the back button, and a DetailTask fetches the item in the background and renders its title and
 * HTML body. The network is checked before the request, during it and again when the result is
 * shown; a failure at any of these points shows a toast and leaves the page blank.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.app.util.NetworkUtils2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 知识的详细展示界面
 */
public class KnowledgeDetail extends BaseActivity {
    private static final String TAG = "KnowledgeDetail";
    private TextView backView;
    private TextView titleView;
    private TextView headerTitleView;
    private WebView contentWebView;
    private String knowledgeId;
    private String sessionId;
    private String pageTitle;

    private Context context;

    private ParentApi dataApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_knowledge_detail);
        context = this;
        // Both extras come from the item click in Knowledge, and knowledgeId is sent to the server
        // as received.
        knowledgeId = this.getIntent().getStringExtra("id");
        pageTitle = this.getIntent().getStringExtra("title");
        sessionId = getCurrentLanguage();
        dataApi = new ParentApi(sessionId);
        initViews();
        loadDetail();
    }

    private void initViews() {
        backView = (TextView) this.findViewById(R.id.tv_back);
        // The title of the list page becomes the back button's text.
        backView.setText(pageTitle);
        headerTitleView = (TextView) this.findViewById(R.id.tv_title);
        headerTitleView.setText(R.string.title_knowledge_detail);
        titleView = (TextView) findViewById(R.id.title);
        contentWebView = (WebView) findViewById(R.id.webview);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KnowledgeDetail.this.finish();

            }
        });
    }

    private void loadDetail() {
        DetailTask newsDetailTask = new DetailTask();
        newsDetailTask.execute(new String[0]);
    }


    public class DetailTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast holds because loadDetail passes a String array to execute.
            return fetchDetail((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showDetail((String) o);
        }

        protected String fetchDetail(String... params) {
            if (NetworkUtils2.isNetworkAvailable(getApplicationContext())) {
                // The credentials come from AppPreferences; the null returned when offline is
                // handled in showDetail.
                return dataApi.getKnowledgeDetail(AppPreferences.preferences.getString("parentsid", ""), AppPreferences.preferences.getString("parentspwd", ""), knowledgeId);
            } else {
                return null;
            }
        }

        protected void showDetail(String result) {
            // The network is checked again at display time, so going offline mid-request, or a
            // request that got no reply, shows a toast and leaves the page blank.
            if (!NetworkUtils2.isNetworkAvailable(KnowledgeDetail.this) || result == null) {
                showToastRes(R.string.sys_network_error);
                return;
            }
            try {
                JSONObject dataJSON = new JSONObject(result);
                // Each field defaults to an empty string when absent, so a reply without title or
                // detail renders an empty page instead of throwing.
                String title = "";
                if (dataJSON.has("title")){
                    title = dataJSON.getString("title");
                }
                String detail = "";
                if (dataJSON.has("detail")) {
                    detail = dataJSON.getString("detail");
                }
                String date = "";
                if (dataJSON.has("date")) {
                    date = dataJSON.getString("date");
                }
                titleView.setText(title);
                contentWebView.getSettings().setDefaultTextEncodingName("utf-8");
                Log.e("detail",detail);
                // The server sends the HTML escaped. Turning &lt;, &quot; and &gt; back into
                // characters lets the WebView render it as markup.
                detail = detail.replace("&lt;", "<").replace("&quot;", "\"").replace("&gt;", ">");
                // The UTF-8 encoding makes non-ASCII text render correctly, and the data is not
                // treated as URL-encoded.
                contentWebView.loadDataWithBaseURL(null, detail, "text/html", "UTF-8", null);

            } catch (JSONException e) {
                // A reply that is not a JSON object ends here with no toast, leaving the title and
                // page empty.
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            // After cancel, onPostExecute and so showDetail are not called, so this toast is the
            // only feedback.
            if (NetworkUtils2.getNetworkType(context) == 0) {
                showToastRes(R.string.network_connection_error);
                this.cancel(true);
            }
        }
    }

}
