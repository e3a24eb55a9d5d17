/*
 * Hosts five main screens as tabs of a TabActivity, each backed by its own activity, with a row of
 * custom buttons that switch tabs and swap their icons. Start-up builds the tabs and selects the
 * note tab by simulating a click. It then registers a push alias and a message receiver, calls an
 * overridable hook and uploads stored crash files. The back key is intercepted to ask before
 * quitting. onResume and onPause keep the public static isForeground flag current, and onDestroy
 * saves currentTab to preferences and unregisters the receiver.
 */
package com.draroren.xqjyp.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabWidget;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.func.mine.PersonActivity;
import com.draroren.xqjyp.jpush.PushHelper;
import com.draroren.app.util.AppUtil;
import com.draroren.xqjyp.util.crash.CrashHandler;

import java.util.Set;

import q.rorbin.badgeview.QBadgeView;

public class MainTabActivity extends TabActivity {
    /**
     * These tags link each button to its tab: setupTabs registers them and the click listener
     * selects by them, so the two must match.
     */
    private final String tagHome = "tab_home";
    private final String tagContact = "tab_contact";
    private final String tagNote = "tab_note";
    private final String tagGuidance = "tab_guidance";
    private final String tagPerson = "tab_person";
    private TabHost tabHost;
    Resources resources;
    /**
     * Written to preferences in onDestroy under the preferences_current_tab key.
     */
    public String currentTab = "";
    public String className = MainTabActivity.class.getName();
    private Button homeButton;
    private Button attendButton;
    private Button personButton;
    private Button noteButton;
    private Button guidanceButton;
    private Intent homeIntent, attendIntent;
    private Intent noteIntent, personIntent;
    private Context context;

    private QBadgeView badgeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tabs);
        context = this;
        resources = getResources();
        // The buttons are bound before the tabs exist, which works because their listener only
        // touches tabHost when clicked.
        bindTabButtons();
        tabHost = getTabHost();
        setupTabs(tagHome);
        // This must follow setupTabs, because the click listener selects a tab by tag. The click
        // moves the selection from the home tab chosen above to the note tab and gives its button
        // the selected icon.
        noteButton.performClick();

        setupPushAlias();
        // -------------------------- 极光推送 -------------------
        registerMessageReceiver();  // used for receive msg
        // The hook runs after the tabs and the receiver exist, so an override can rely on both.
        onTabsReady();

        // --------------------- CrashHandler ---------------
        CrashHandler crashHandler = CrashHandler.getInstance();
        // Runs each time this activity is created, after the push setup.
        crashHandler.uploadCrashFiles();

        badgeView = new QBadgeView(context);

    }

    /**
     * 设置推送的Alias
     */
    private void setupPushAlias() {
        // The ring type is read and stored again through AppUtil.setRingType.
        int type = AppUtil.getRingType(MainTabActivity.this);
        AppUtil.setRingType(type, MainTabActivity.this);
        // The user id comes from the loginok preferences file, not AppPreferences; the alias is
        // that id prefixed with 2_, and no tags are sent.
        SharedPreferences preference = getSharedPreferences("loginok",
                Context.MODE_PRIVATE);
        String userId = preference.getString("parentsid", "");
        String userPwd = preference.getString("parentspwd", "");
        String alias = "2_"+userId;
        Log.e("setAliasAndTags", alias);
        // The outcome is reported to aliasCallback.
        JPushInterface.setAliasAndTags(getApplicationContext(), alias, null, aliasCallback);
    }

    private void bindTabButtons() {
        homeButton = (Button) findViewById(R.id.btn_tab_home);
        attendButton = (Button) findViewById(R.id.btn_tab_periphery);
        noteButton = (Button) findViewById(R.id.btn_tab_note);
        guidanceButton = (Button) findViewById(R.id.btn_tab_guidance);
        personButton = (Button) findViewById(R.id.btn_tab_person);

        homeButton.setOnClickListener(tabClickListener);
        attendButton.setOnClickListener(tabClickListener);
        personButton.setOnClickListener(tabClickListener);
        noteButton.setOnClickListener(tabClickListener);
        guidanceButton.setOnClickListener(tabClickListener);
    }

    /**
     * Gives every button its normal _n icon; the click listener then gives only the chosen button
     * its _s icon, so at most one tab looks selected. The intrinsic-bounds variant sizes each icon
     * from the drawable itself, so no setBounds is needed.
     */
    private void resetTabIcons() {
        homeButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                        .getDrawable(R.drawable.tab_home_n), null,
                null);
        attendButton.setCompoundDrawablesWithIntrinsicBounds(null,
                getResources().getDrawable(R.drawable.tab_attend_n), null,
                null);
        noteButton.setCompoundDrawablesWithIntrinsicBounds(null,
                getResources().getDrawable(R.drawable.tab_note_n), null,
                null);
        guidanceButton.setCompoundDrawablesWithIntrinsicBounds(null,
                getResources().getDrawable(R.drawable.tab_know_n), null,
                null);
        personButton.setCompoundDrawablesWithIntrinsicBounds(null,
                getResources().getDrawable(R.drawable.tab_me_n), null,
                null);
    }

    /**
     * Adds the five tabs in a fixed order, each showing an activity through an Intent, then
     * selects tagCurrent and makes the built-in indicator views non-focusable.
     */
    private void setupTabs(String tagCurrent) {
        TabHost.TabSpec tSpecNews = tabHost.newTabSpec(tagHome);
        tSpecNews.setIndicator("首页");
        homeIntent = new Intent(this, HomeActivity.class);
        tSpecNews.setContent(homeIntent);
        tabHost.addTab(tSpecNews);

        TabHost.TabSpec tSpecAttend = tabHost.newTabSpec(tagContact);
        tSpecAttend.setIndicator("幼儿出勤");
        attendIntent = new Intent(this, AttendActivity.class);
        // The attendance activity receives isTab set to true.
        attendIntent.putExtra("isTab",true);
        tSpecAttend.setContent(attendIntent);
        tabHost.addTab(tSpecAttend);

        TabHost.TabSpec tSpecNote = tabHost.newTabSpec(tagNote);
        tSpecNote.setIndicator("动态");
        noteIntent = new Intent(this, GrowthNoteActivity.class);
        tSpecNote.setContent(noteIntent);
        tabHost.addTab(tSpecNote);

        TabHost.TabSpec tSpecGuidance = tabHost.newTabSpec(tagGuidance);
        tSpecGuidance.setIndicator("育儿");
        noteIntent = new Intent(this, ParentSchoolActivity.class);
        tSpecGuidance.setContent(noteIntent);
        tabHost.addTab(tSpecGuidance);

        TabHost.TabSpec tSpecPerson = tabHost.newTabSpec(tagPerson);
        tSpecPerson.setIndicator("我");
        personIntent = new Intent(this, PersonActivity.class);
        tSpecPerson.setContent(personIntent);
        tabHost.addTab(tSpecPerson);

        tabHost.setCurrentTabByTag(tagCurrent);

        TabWidget tabWidget = tabHost.getTabWidget();
        if (tabWidget != null) {
            int tabCount = tabWidget.getChildCount();
            for (int i = 0; i < tabCount; i++) {
                tabWidget.getChildAt(i).setFocusable(false);
            }
        }
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Resetting first clears the previous tab's selected icon whichever button is pressed;
            // a view id not listed below leaves every icon normal and the tab unchanged.
            resetTabIcons();
            switch (v.getId()) {
                case R.id.btn_tab_home:
                    tabHost.setCurrentTabByTag(tagHome);
                    homeButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                                    .getDrawable(R.drawable.tab_home_s), null,
                            null);
                    break;
                case R.id.btn_tab_periphery:
                    tabHost.setCurrentTabByTag(tagContact);
                    attendButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                                    .getDrawable(R.drawable.tab_attend_s), null,
                            null);
                    break;

                case R.id.btn_tab_note:
                    tabHost.setCurrentTabByTag(tagNote);
                    noteButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                                    .getDrawable(R.drawable.tab_note_s), null,
                            null);
                    break;

                case R.id.btn_tab_guidance:
                    tabHost.setCurrentTabByTag(tagGuidance);
                    guidanceButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                                    .getDrawable(R.drawable.tab_know_s), null,
                            null);
                    break;

                case R.id.btn_tab_person:
                    tabHost.setCurrentTabByTag(tagPerson);
                    personButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                                    .getDrawable(R.drawable.tab_me_s), null,
                            null);
                    break;
            }
        }
    };


    @Override
    protected void onDestroy() {
        // Saved in the preferences file named by preferences_key, with commit writing it
        // synchronously before teardown continues.
        SharedPreferences pref = getSharedPreferences(resources
                .getString(R.string.preferences_key), MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(resources.getString(R.string.preferences_current_tab),
                currentTab);
        editor.commit();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this depends on onCreate having called registerMessageReceiver.
        unregisterReceiver(messageReceiver);
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of Back is consumed here; returning true keeps it from the default
        // handling, and the dialog decides whether to finish.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.sys_ask_quit_app)
                    .setTitle(R.string.com_dialog_title_quit)
                    .setNegativeButton(R.string.com_btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                finish();
                            } catch (Exception e) {
                                Log.e("close", "+++++++++++++出错+++++++++");
                            }
                        }
                    }).setPositiveButton(R.string.com_btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
            return true;

        }
        return super.dispatchKeyEvent(event);
    }

    /**********************************************************Push need start****************************************************************************/
    @Override
    protected void onResume() {
        // Because isForeground is static, it reflects whichever instance was resumed or paused
        // last.
        isForeground = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_demo_receive_message");
        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    public static boolean isForeground = false;

    public void registerMessageReceiver() {
        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority 1000 places this receiver early in delivery order for ordered broadcasts of
        // this action.
        filter.setPriority(1000);
        filter.addAction("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        registerReceiver(messageReceiver, filter);
    }

    private MessageReceiver messageReceiver;

    /**
     * 子类覆盖实现
     */
    protected void onTabsReady() {
    }

    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the action registered above is handled. The message is added to showMsg, and
            // the extras are added too when PushHelper.isEmpty reports them as non-empty.
            if ("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
                String messge = intent.getStringExtra("message");
                String extras = intent.getStringExtra("extras");
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("message" + " : " + messge + "\n");
                if (!PushHelper.isEmpty(extras)) {
                    showMsg.append("extras" + " : " + extras + "\n");
                }
            }
        }
    }

    /**
     * 设置别名的回调
     */
    private final TagAliasCallback aliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            // Code 0 does nothing, code 6002 is handed to PushHelper.handleTimeout with the
            // application context, and any other code is only logged.
            switch (code) {
                case 0:
                    break;
                case 6002:
                    PushHelper.handleTimeout(getApplicationContext());
                    break;
                default:
                    String logs = "Failed with errorCode = " + code;
                    Log.e("setAliasAndTags", logs);
            }
        }

    };
    /**********************************************************Push need end****************************************************************************/

}
