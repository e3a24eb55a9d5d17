/*
 * Shows the current child's contacts, nursery entries followed by teacher entries, fetched through
 * KindergartenNetApi on an AsyncTask. onCreate and each pull-to-refresh start a LoadContactsTask.
 * It reads the stored parent credentials and child id and calls the API in the background. It then
 * parses the JSON on the main thread into the list shared with ContactAdapter. The adapter is
 * attached to the list view after the first parse that completes.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.ContactAdapter;
import com.draroren.xqjyp.api.KindergartenNetApi;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.entity.ContactTeacherBean;
import com.draroren.app.util.NetworkUtils2;
import com.draroren.app.util.ViewUtils;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Teachers extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private SuperRecyclerView contactList;
    private LinearLayoutManager layoutManager;
    private ContactAdapter contactAdapter;
    private TextView titleView;
    private TextView rightButton;

    private KindergartenNetApi contactService;
    private String contactKey;
    private Context context;
    /**
     * Shared with contactAdapter. It is created in the constructor so it exists before onCreate
     * builds the adapter.
     */
    private ArrayList<ContactTeacherBean> contacts;

    public Teachers() {
        contacts = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_teacher);
        contactKey = getCurrentLanguage();
        context = this;
        // The API is constructed with the language string returned by getCurrentLanguage.
        contactService = new KindergartenNetApi(contactKey);

        initViews();
        bindListeners();

        titleView.setText(R.string.tab_contacts);
        onRefresh();
    }

    private void initViews() {
        showBackButton("");
        titleView = (TextView) findViewById(R.id.tv_title);
        rightButton = (TextView) findViewById(R.id.tv_right);
        rightButton.setBackgroundResource(R.drawable.write_to_kindergarten);
        // The button's click listener is wired in bindListeners, but the button stays invisible.
        rightButton.setVisibility(View.INVISIBLE);
        ViewUtils.setViewSize(context, rightButton, 0.07f, 0.07f);

        contactList = (SuperRecyclerView) findViewById(R.id.rv_contacts);
        layoutManager = new LinearLayoutManager(context);
        contactList.setLayoutManager(layoutManager);
        // The adapter is created here but only set on the list inside parseContacts.
        contactAdapter = new ContactAdapter(context, contacts);
    }

    private void bindListeners() {
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SuggestionActivity.class);
                startActivity(intent);
            }
        });
        contactList.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        contactList.setRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // Every refresh uses mode 0, which makes parseContacts clear the list before adding
        // nursery entries.
        new LoadContactsTask(0).execute();
    }


    public class LoadContactsTask extends AsyncTask<String, Integer, String> {
        /**
         * A value of 0 clears the list when the nursery array is present. Any other value appends
         * to it.
         */
        Integer mode = 0;
        boolean loadFailed = false;

        public LoadContactsTask(int mode) {
            this.mode = mode;
        }

        @Override
        protected void onPreExecute() {
            // Network type 0 is treated as no connection. Once the task is cancelled, AsyncTask
            // delivers onCancelled instead of onPostExecute, so parsing does not run.
            if (NetworkUtils2.getNetworkType(context) == 0) {
                showToastRes(R.string.network_connection_error);
                cancel(true);
                return;
            }
        }


        @Override
        protected String doInBackground(String... params) {
            return loadContactsData(params);
        }

        protected String loadContactsData(String... params) {
            // The parent id, password and child id come from shared preferences. The response
            // comes back as a string that is passed to onPostExecute.
            return contactService.getTeacherList(
                    AppPreferences.preferences.getString(
                            "parentsid", ""),
                    AppPreferences.preferences.getString(
                            "parentspwd", ""),
                    AppPreferences.preferences.getInt(
                            "childrenid", 0));
        }

        @Override
        protected void onPostExecute(String result) {
            parseContacts(result);
        }

        protected void parseContacts(String result) {
            // A null response leaves the current contacts and the adapter untouched.
            if (result == null) {
                return;
            }
            try {
                JSONObject contactObject = null;
                JSONArray contactArray;
                contactObject = new JSONObject(result);
                // optJSONArray returns null for a missing key, so either array may be absent
                // without raising an exception.
                contactArray = contactObject.optJSONArray("nursery");
                if (contactArray != null) {
                    if (mode == 0) {
                        contacts.clear();
                    }
                    for (int i = 0; i < contactArray.length(); i++) {
                        ContactTeacherBean contact = new ContactTeacherBean();
                        contact.setId(contactArray.getJSONObject(i).optInt(""));
                        contact.setNurseryName(contactArray.getJSONObject(i).optString("nurseryname"));
                        contact.setTeacherAvatar("lalal");
                        contact.setTeacherEmail(
                                contactArray.getJSONObject(i).optString("nurseryemail"));
                        contact.setTeacherName(contactArray.getJSONObject(i).optString("nurseryname"));
                        contact.setTeacherTel(
                                contactArray.getJSONObject(i).optString("nurserytel"));
                        contact.setTeacherWeixin(
                                contactArray.getJSONObject(i).optString("nurseryweixin"));
                        // Type 0 marks a nursery entry. The nursery name fills both the nursery
                        // name and the teacher name.
                        contact.setUserType(0);
                        contacts.add(contact);
                    }
                }
                JSONArray arrayContacts = contactObject.optJSONArray("array");
                if (arrayContacts != null) {
                    // The raw teacher array is saved under "contact_info" as a JSON string before
                    // the entries are built. commit writes it synchronously.
                    AppPreferences.preferences.edit().putString("contact_info", arrayContacts.toString()).commit();
                    for (int i = 0; i < arrayContacts.length(); i++) {
                        ContactTeacherBean contact = new ContactTeacherBean();
                        contact.setId(arrayContacts.getJSONObject(i).optLong(""));
                        contact.setNurseryName(arrayContacts.getJSONObject(i).optString("nurseryname"));
                        contact.setTeacherAvatar(
                                "http://server.example" + arrayContacts.getJSONObject(i).optString("teacheravatar"));
                        contact.setTeacherEmail(
                                arrayContacts.getJSONObject(i).optString("teacheremail"));
                        contact.setTeacherName(arrayContacts.getJSONObject(i).optString("teachername"));
                        contact.setTeacherTel(
                                arrayContacts.getJSONObject(i).optString("teachertel"));
                        contact.setTeacherWeixin(
                                arrayContacts.getJSONObject(i).optString("teacherweixin"));
                        // Type 1 marks a teacher entry.
                        contact.setUserType(1);
                        contacts.add(contact);
                    }
                }
                contactAdapter.notifyDataSetChanged();
                // The adapter is attached only on the first completed parse. Later refreshes just
                // notify it.
                if (contactList.getAdapter() == null) {
                    contactList.setAdapter(contactAdapter);
                }

            } catch (JSONException e) {
                // A JSONException partway through an array leaves the entries added so far in the
                // list, without notifying the adapter.
                e.printStackTrace();
            }
        }
    }
}
