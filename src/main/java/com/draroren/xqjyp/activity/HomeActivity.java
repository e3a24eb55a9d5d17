/*
 * Runs the home screen: a three-column grid of feature modules, fetched from the server, or read
 * from a local cache when there is no network, and reloaded by pull-to-refresh or at start-up.
 * onCreate builds the API clients and cache store, then initViews ends by calling onRefresh, which
 * starts the first ModuleLoadTask. The task refills homeItems, the list the adapter shares, and
 * tapping a cell sends its module id to openModule, which opens the matching screen, an external
 * app or the game flow. The AsyncTask inner classes also save the teacher list into preferences
 * once per creation and, on every resume, fetch the unread count shown on the first grid cell.
 */
package com.draroren.xqjyp.activity;

import com.orhanobut.logger.Logger;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.UerbParentsApplication;
import com.draroren.xqjyp.adapter.HomeAdapter;
import com.draroren.xqjyp.api.KindergartenNetApi;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.database.CacheStore;
import com.draroren.xqjyp.database.DatabaseProvider;
import com.draroren.xqjyp.entity.HomeInfoBean;
import com.draroren.xqjyp.func.home.healthreport.FuncChooseActivity;
import com.draroren.xqjyp.func.home.iot.IotActivity;
import com.draroren.xqjyp.func.home.leave.AskForLeaveActivity;
import com.draroren.xqjyp.func.home.physical.PhysicalExaminationActivity;
import com.draroren.xqjyp.func.home.recipe.RecipeActivity;
import com.draroren.xqjyp.func.home.schoolbus.SchoolBusStatusActivity;
import com.draroren.xqjyp.func.home.story.StoryActivity;
import com.draroren.xqjyp.func.home.website.WebsiteActivity;
import com.draroren.xqjyp.func.home.zxchoosecourse.ZxChooseCourseActivity;
import com.draroren.app.util.FileUtil;
import com.draroren.app.util.NetworkUtils2;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener so that the swipe-down gesture on refreshLayout calls onRefresh,
 * the same entry point initViews uses for the first load.
 */
public class HomeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{
    private String sessionId;
    private KindergartenNetApi dataApi;
    private ParentApi authApi;
    private RecyclerView gridView;
    private SwipeRefreshLayout refreshLayout;
    private HomeAdapter moduleAdapter;
    /**
     * The adapter holds this same list object, so ModuleLoadTask changes it in place (clear, then
     * add) and then notifies the adapter instead of replacing the reference.
     */
    private List<HomeInfoBean> homeItems = new ArrayList<HomeInfoBean>();  // 首页模块列表
    /**
     * Holds the latest module load; reloadModules cancels it before starting another, so only the
     * newest result reaches onPostExecute.
     */
    private ModuleLoadTask moduleTask;
    private CacheStore cacheManager;
    /**
     * Row key in the cache store: ModuleLoadTask writes each module-list response here and reads
     * it back when offline.
     */
    private int cacheKey = 9; //无网络时,使用缓存数据
    private GridLayoutManager gridLayoutManager;
    private ImageView titleImage;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBar; // 滚动显示的布局
    private TextView unreadBadge; //动态未读数控件
    private ProgressDialog progressDialog2; //游戏下载进度
    /**
     * launchGame checks this for null to decide between the already-downloading toast and starting
     * a new download.
     */
    private ApkDownloadTask downloadTask; //apk文件下载task

    /**
     * Create activity
     */
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_home_gridview);
		// The returned value is passed to the constructors of both API clients below.
		sessionId = getCurrentLanguage();  
		dataApi = new KindergartenNetApi(sessionId);
		authApi = new ParentApi(sessionId);
        // Assigned before initViews, because initViews triggers the first module load, and that
        // load's result is written through cacheManager.
        cacheManager = DatabaseProvider.getStore(getApplicationContext());
		// initViews finishes by calling onRefresh, so the first module load starts during
		// onCreate.
		initViews();
		//获取园所老师信息
		ContactLoadTask cTask = new ContactLoadTask();
		// The task cancels itself in onPreExecute when there is no network, so the stored contact
		// list is then left as it was.
		cTask.execute();
    }
     
    /**
     * Activity resume
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	// Runs on every resume, including the first one after onCreate, so the badge is refreshed
    	// when the user returns from a feature screen.
    	refreshUnreadCount();
    }
    
    /**
     *  刷新动态未读数
     */
    void refreshUnreadCount() {
     	// A new task is created for each call because an AsyncTask instance can be executed only
     	// once.
     	new UnreadCountTask().execute();
    };

    /**
     * 页面初始化
     */
    private void initViews() {

        // title animation
        appBar = (AppBarLayout)this.findViewById(R.id.mAppBarLayout);
        // Shows the collapsed title only when the bar is fully collapsed; with a scroll range of
        // 300, offset -300 turns it on and -299 turns it off. collapsingToolbar is read when the
        // callback fires, after the assignment below.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				if (Math.abs(verticalOffset) == appBar.getTotalScrollRange()) {
					collapsingToolbar.setTitleEnabled(true);
				} else {
					collapsingToolbar.setTitleEnabled(false);
				}
			}
        });

        collapsingToolbar = (CollapsingToolbarLayout)this.findViewById(R.id.mCtlLayout);
        // Uses the saved nursery name, or an empty title when none has been stored.
        collapsingToolbar.setTitle(AppPreferences.PreferenceStore.getString("nurseryName", ""));

        titleImage = (ImageView) findViewById(R.id.iv_home_title);

        collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.header_title_color));

        // 下拉刷新功能
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        refreshLayout.setOnRefreshListener(this);

        // Display the logo
        Picasso.with(context).load(AppPreferences.PreferenceStore.getString("index_logo", "ddd"))
                .placeholder(R.drawable.index_logo_default)
                .into(titleImage);
        gridView = (RecyclerView)findViewById(R.id.gridview);
        // Three cells per row; the grid's position indexes match homeItems indexes.
        gridLayoutManager = new GridLayoutManager(this.context, 3);
        gridView.setLayoutManager(gridLayoutManager);
        gridView.setItemAnimator(new DefaultItemAnimator());
        moduleAdapter = new HomeAdapter(this.context, homeItems);
        gridView.setAdapter(moduleAdapter);

        // 未读通知数量
        unreadBadge = (TextView)getLayoutInflater().inflate(R.layout.home_gv_item, null).findViewById(R.id.unreadNum);

        // Position is checked against the list size because a reload may have cleared or shortened
        // homeItems after the view was bound.
        moduleAdapter.setOnItemClickListener(new HomeAdapter.HomeItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (homeItems.size() > position) {
                    openModule(homeItems.get(position));
                }
            }
        });

		// By this point homeItems and moduleAdapter are both set, so onRefresh's guard passes and
		// the first load starts.
		onRefresh();
    }

    /**
     * 根据模块打开对应功能
     */
    private void openModule(HomeInfoBean module) {
    	// Dispatches on the server-supplied module id. Most cases open one activity and pass the
    	// module's infoText as the "title" extra. Ids 9, 46 and 20 add checks or launch outside
    	// apps, -1 does nothing, and any other id, including 0 from a missing moduleid, shows the
    	// update-required toast.
    	switch (module.id) {
            case 6: // 我来点名
                {
                    Intent intent = new Intent(this, AttendActivity.class);
                    intent.putExtra("title", module.infoText);
                    this.startActivity(intent);
                }
            break;

            case 2: // 宝宝成长
                {
                    Intent intent = new Intent(this, GrowthNoteActivity.class);
                    intent.putExtra("title", module.infoText);
                    this.startActivity(intent);
                }
            break;

            case 40: // 线上咨询
                {
                    Intent intent = new Intent(context, QuestionNewActivity.class);
                    intent.putExtra("title", module.infoText);
                    this.startActivity(intent);
                }
            break;

            case 8: // 在线评测
                {
                    Intent intent = new Intent(this, QuestionCateActivity.class);
                    intent.putExtra("title", module.infoText);
                    this.startActivity(intent);
                }
            break;
            case 3: // 教学活动 新
                {
                    Intent intent = new Intent(this, PlanDetailActivity.class);
                    intent.putExtra("title", module.infoText);
                    this.startActivity(intent);
                }
            break;
            
            case 4: // 每日食谱
                {
                    Intent intent = new Intent(this, RecipeActivity.class);
                    intent.putExtra("title", module.infoText);
                    this.startActivity(intent);
                }
            break;
            
            case 5: // 评语
                {
                    Intent intent = new Intent(this, CommentActivity.class);
                    intent.putExtra("title", module.infoText);
                    this.startActivity(intent);
                }
            break;
            
            case 7: // 共享活动
            	{
            		Intent intent = new Intent(this, ActionShareActivity.class);
            		intent.putExtra("title", module.infoText);
            		this.startActivity(intent);
            	}
        	break;

            case 9: // 视频监控
            	{
            		//判断幼儿园是否支持摄像监控功能
            		if(UerbParentsApplication.getVideoInfo()==null){
						Logger.d((Object) "");
            			this.showToast("错误,您所在幼儿园可能尚不支持视频监控!");
            		}else{
            			// Reached only when the application holds video info; otherwise the toast
            			// above is shown and nothing opens.
            			Intent intent = new Intent(this, com.draroren.xqjyp.func.home.camera.CameraActivity.class);
                		intent.putExtra("title", module.infoText);
                		this.startActivity(intent);
            		}
            	}
            break;
            case 45: // 综合评测
            	{
            		Intent intent = new Intent(this, EvaluationActivity.class);
            		intent.putExtra("title", module.infoText);
            		this.startActivity(intent);
            	}
            break;
            case 41: // 亲子阅读
            	{
            		Intent intent = new Intent(this, StoryActivity.class);
            		intent.putExtra("title", module.infoText);
            		this.startActivity(intent);
            	}
            break;
            case 46: // 启动外部应用
            	{
                    //检查是否安装了该应用
                    if(isPackageInstalled(this, "wawayaya.kids_iread")){
                        // Requests an auth code using the stored parent id and password. The
                        // external app is launched only from the success callback; on error the
                        // exception is printed and nothing opens.
                        authApi.getAuthCode(AppPreferences.PreferenceStore.getString("parentsid", ""), AppPreferences.PreferenceStore.getString("parentspwd", ""),"123456789",new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                handleAuthCode(response, id);
                            }

                            // Parses the response, reads "code" and starts the external app's main
                            // activity with username, authcode and empty target and action
                            // strings. A body that is not valid JSON returns before any launch.
                            public void handleAuthCode(String response, int id) {
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(response);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    return;
                                }
                                // optString returns an empty string when "code" is absent, so the
                                // app is still launched, with an empty authcode.
                                String authcode = jsonObject.optString("code");

                                // 启动activity的bundle
                                Bundle mBundle = new Bundle();
                                mBundle.putString("username", AppPreferences.PreferenceStore.getString("parentsname", ""));
                                mBundle.putString("authcode", authcode);
                                mBundle.putString("target", "");
                                mBundle.putString("action", "");

                                // 通过包名+主活动名打开
                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                // An explicit package and activity pair, so only that app's main
                                // activity can receive the bundle.
                                intent.setComponent(new ComponentName("wawayaya.kids_iread", "com.wawayaya.ui.MainActivity"));
                                intent.putExtras(mBundle);
                                // 主Activity
                                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                // 新建task
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // FLAG_ACTIVITY_NEW_TASK, added above, makes the external app run
                                // in its own task rather than on top of this one.
                                startActivity(intent);
                            }
                        });
                    }else {
                        this.showToast("");
                    }
            	}
            break;
            case 47: // 体检信息
                {
                    Intent intent = new Intent(this, PhysicalExaminationActivity.class);
                    intent.putExtra("title", module.infoText);
                    this.startActivity(intent);
                }
                break;
            case 71: // 校车点名
                {
                    Intent intent = new Intent(this, SchoolBusStatusActivity.class);
                    intent.putExtra("title", module.infoText);
                    this.startActivity(intent);
                }
                break;
            case 26: // 通知
                {
                    Intent intent = new Intent(this, Notices.class);
                    intent.putExtra("title", module.infoText);
                    this.startActivity(intent);
                }
                break;

            case 35: // 宝宝问卷
            {
                Intent intent = new Intent(this, QuestionarieActivity.class);
                intent.putExtra("title", module.infoText);
                this.startActivity(intent);
            }
            break;

            case 38: // 意见与建议
            {
                Intent intent = new Intent(context, SuggestionActivity.class);
                intent.putExtra("title", module.infoText);
                this.startActivity(intent);
            }
            break;

            case 22: // 家长学校
            {
                Intent intent = new Intent(this, ParentSchoolActivity.class);
                intent.putExtra("title", module.infoText);
                this.startActivity(intent);
            }
            break;

            case 66: // 选课走班
                {
                    Intent intent = new Intent(this, ZxChooseCourseActivity.class);
                    intent.putExtra("title", module.infoText);
                    this.startActivity(intent);
                }
                break;
            case 50: // 物联网
                {
                    Intent intent = new Intent(this, IotActivity.class);
                    intent.putExtra("title", module.infoText);
                    this.startActivity(intent);
                }
                break;
            case 51: // 教育网站
                {
                    Intent intent = new Intent(context, WebsiteActivity.class);
                    intent.putExtra("title", module.infoText);
                    this.startActivity(intent);
                }
                break;
            case 54: // 请假
                {
                    Intent intent = new Intent(this, AskForLeaveActivity.class);
                    intent.putExtra("title", module.infoText);
                    this.startActivity(intent);
                }
                break;
            case 20: // 游戏公园
                {
                    launchGame("com.dsideal.gamepark", "com.dsideal.gamepark.Main",
                            AppPreferences.PreferenceStore.getString("parentsid", "") + "@" + AppPreferences.PreferenceStore.getString("parentsname", ""));
                }
                break;

            case 69://健康调查
                {
                    Intent intent=new Intent(this,FuncChooseActivity.class);
                    intent.putExtra("title", module.infoText);
                    this.startActivity(intent);
                }
                break;

            // Id -1 is deliberately ignored, so tapping such a cell neither navigates nor shows a
            // toast.
            case -1: // 无操作
                break;

            // Any id not listed above, for example 0 from a module entry without moduleid, lands
            // here.
            default: // 未支持的模块
                this.showToast("您当前的版本还不支持该功能,请及时更新!");
                break;
		}
    }

    /**
     * 检查应用是否已经安装
     * */
    private boolean isPackageInstalled(Context context,String pkgName){
        // Compares every installed package name case-insensitively and returns on the first match;
        // it returns false when the list is empty or nothing matches.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for(int i = 0; i < packages.size(); i++){
            if(packages.get(i).packageName.equalsIgnoreCase(pkgName)){
                return true;
            }
        }
        return false;
    }

    /**
     * 获取网络数据刷新模块
     */
    private void reloadModules() {
    	// cancel(true) interrupts the previous load, and a cancelled AsyncTask skips
    	// onPostExecute, so an older response cannot overwrite the list after a newer reload
    	// starts.
    	if (moduleTask != null) {
    		moduleTask.cancel(true);
    		moduleTask = null;
    	}
        moduleTask = new ModuleLoadTask();
    	moduleTask.execute();
    }
    
	/**
	 * 启动游戏应用
	 * 
	 */
    public void launchGame(String packageName, String activityName,
                           String gameParas) {
		// If the game's activity resolves, it is started with the GameParas bundle. Otherwise the
		// network type decides: type 2 shows the no-wifi toast, type 0 the connection-error toast,
		// and any other type opens the download link unless downloadTask is already set.
		Intent intent = new Intent();
		intent.setClassName(packageName, activityName);
		// resolveActivity returns null when no installed component matches this package and class
		// name.
		if (getPackageManager().resolveActivity(intent, 0) == null) {
			// 判断网络状况，是否无网络 || 非无线，不下载
			if (NetworkUtils2.getNetworkType(context) == 2) {
				// 非无线网络，不下载，提示
				showToastRes(R.string.no_wifi);
			} else if (NetworkUtils2.getNetworkType(context) == 0) {
				// 无网络环境，不下载，提示
				showToastRes(R.string.network_connection_error);
			} else {		
				if (downloadTask != null) {
					showToastRes(R.string.game_is_downloading);
				} else {
					// 自行安装
					Uri uri = Uri.parse("http://www.kidsapp.example/Public/software/paradise.apk");
					// The APK link is handed to whatever handles ACTION_VIEW for it, so the
					// download happens outside this activity and ApkDownloadTask is not used on
					// this path.
					intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		} else {
			ComponentName cn = new ComponentName(packageName, activityName);
			Intent intent2 = new Intent();
			Bundle mBundle = new Bundle();
			// For module 20, gameParas is the parent id and parent name joined by "@", e.g.
			// "p01@name".
			mBundle.putString("GameParas", gameParas);
			intent2.putExtras(mBundle);
			intent2.setComponent(cn);
			startActivity(intent2);
		}
	}


    /**
     * 网络获取动态未读数数据
     */
    public class UnreadCountTask extends AsyncTask<String, String, String> {

        /**
         * 任务执行
         *
         * @params params
         */
        @Override
        protected String doInBackground(String... params) {
            // Defaults to "0", so any failure (network, parse error, missing key) ends with the
            // badge hidden.
            String unreadStr = "0";
            try {
                String response = dataApi.getMainPage(AppPreferences.PreferenceStore.getString("parentsid", ""),AppPreferences.PreferenceStore.getString("parentspwd",""));
                JSONObject jsonObj = new JSONObject(response);
                // getString throws when "unread_msg_count" is absent; the empty catch then leaves
                // the default "0".
                unreadStr = jsonObj.getString("unread_msg_count");
            } catch (Exception e) {

            }
            return unreadStr;
        }

        /**
         * 显示未读通知条数，放在右上角
         *
         * @param result
         */
        @Override
        protected void onPostExecute(String result) {
            showUnreadCount(result);
        }

        /**
         * Finds the badge inside the grid's first visible child. Any exception, such as
         * getChildAt(0) returning null while the grid is still empty, is swallowed and the badge
         * is left unchanged.
         */
        protected void showUnreadCount(String result){
            try{
                // Load notices
                unreadBadge = (TextView)gridView.getChildAt(0).findViewById(R.id.unreadNum);
                unreadBadge.setVisibility(View.VISIBLE);
                // "0" hides the badge; any other value, e.g. "3", is shown as "+ 3" in red at size
                // 20. It is made visible first so an earlier GONE does not hide a new non-zero
                // count.
                if(result.equals("0")){
                    unreadBadge.setVisibility(View.GONE);
                } else {
                    unreadBadge.setText("+ "+ result);
                    unreadBadge.setTextColor(HomeActivity.this.getResources().getColor(R.color.red));
                    unreadBadge.setTextSize(20);
                }
            }catch(Exception e){

            }
        }
    }
    
	/**
	 * 网络获取模块数据
	 */
	public class ModuleLoadTask extends AsyncTask<String, String, String> {
		/**
		 * Chosen on the UI thread in onPreExecute and read on the worker thread in doInBackground.
		 */
		boolean useCache = false;

		/**
		 * 任务启动
		 */
		@Override
		protected void onPreExecute() {
			// Network type 0 selects the cache, and any other type loads from the server.
			if (NetworkUtils2.getNetworkType(context) == 0) {
				useCache = true; // using cache data
			} else {
				useCache = false;
			}
		}

		/**
		 * 任务执行
		 *
		 * @params params
		 */
		@Override
		protected String doInBackground(String... params) {
			if (useCache) {
				// Returns the last module-list response stored under cacheKey; if there is none, a
				// null result makes onPostExecute return early.
				return cacheManager.getDynamicCache(cacheKey);
			} else {
				// Logs in with the stored parent id, password and nursery id; the raw response
				// text is the task's result.
				return dataApi.loginWithNursery(
						AppPreferences.PreferenceStore.getString("parentsid", ""),
						AppPreferences.PreferenceStore.getString("parentspwd", ""),
						AppPreferences.PreferenceStore.getString("nurseryid", ""));
			}
		}

		/**
		 * 显示模块
		 * 
		 * @param result
		 */
		@Override
		protected void onPostExecute(String result) {
			Logger.v(result);
			// The spinner is stopped before the null check and parsing, so it stops even when the
			// load or the parse fails.
			refreshLayout.setRefreshing(false);
			if (result == null) { // join nursery failed
				return;
			}
			try {
				// Write-through caching: the result, even one just read from the cache, is stored
				// under cacheKey, as an update when a row exists and an insert otherwise, so the
				// cache always holds the last shown response.
				if(cacheManager.hasDynamicCache(cacheKey)){
					cacheManager.updateDynamicCache(cacheKey, result); // cache data
				}else{
					cacheManager.insertDynamicCache(cacheKey, result);
				}
				
				JSONObject jsonObj = new JSONObject(result);

				// optJSONArray gives null when "modulelist" is missing or not an array; homeItems
				// is then left as it was and only redrawn.
				JSONArray jsonArray = jsonObj.optJSONArray("modulelist");
				if (jsonArray != null) {
					// Cleared only once a new array is present, so a response without modules
					// keeps the grid from the previous load.
					homeItems.clear();
			    	for (int i = 0; i < jsonArray.length(); i++) {
			    		HomeInfoBean infoItem = new HomeInfoBean();
			    		// optInt returns 0 when "moduleid" is absent; 0 matches no case in
			    		// openModule and falls through to default.
			    		infoItem.id = jsonArray.getJSONObject(i).optInt("moduleid");
			    		// "mlogo" is a relative path, and a fixed host prefix is put in front of
			    		// it to form the image URL the adapter loads.
			    		infoItem.infoImage = "http://nursery.kidsapp.example" + jsonArray.getJSONObject(i).optString("mlogo");
			    		infoItem.infoText = jsonArray.getJSONObject(i).optString("");
			    		homeItems.add(infoItem);
			    	}
				}

				// The adapter reads homeItems directly, so this redraws the grid from the list as
				// refilled above.
				moduleAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Apk下载和安装Task
	 */
	class ApkDownloadTask extends AsyncTask<String, Integer, File> {
		
		/**
		 * The activity whose context, resources and progressDialog2 field this task reads and
		 * writes in each step.
		 */
		HomeActivity activity;
		
		protected void onPreExecute() {//任务启动
			// Network type 1 shows a cancelable horizontal progress dialog scaled 0 to 100. Types
			// 2 and 0 show a toast and cancel the task, so doInBackground does not run and
			// onPostExecute is not called.
			if (NetworkUtils2.getNetworkType(activity.context) == 1) {
				//创建progressDialog2对象
				activity.progressDialog2 = new ProgressDialog(activity.context);
				//设置提示信息
				activity.progressDialog2.setMessage(activity.getResources().getString(R.string.game_downloading));
				//设置为确定模式
				activity.progressDialog2.setIndeterminate(false);
				//设置最大
				activity.progressDialog2.setMax(100);
				//设置采用水平进度条形式
				activity.progressDialog2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				//设置是否可以通过物理back键取消
				activity.progressDialog2.setCancelable(true);
				//开启
				activity.progressDialog2.show();
			} else if (NetworkUtils2.getNetworkType(activity.context) == 2) {
				activity.showToastRes(R.string.no_wifi);
				this.cancel(true);
			} else if (NetworkUtils2.getNetworkType(activity.context) == 0) {
				activity.showToastRes(R.string.network_connection_error);
				this.cancel(true);
			}
		}
		
        @Override
        protected File doInBackground(String... params) {
            // Downloading and installing are kept in named helpers, and these overrides only
            // forward to them.
            return downloadApk(params);
        }
 
        @Override
        protected void onPostExecute(File result) {
        	//after task do
        	installApk(result);
        }
        
        @Override
        protected void onProgressUpdate(Integer... values) {
        	//update progress
        	updateProgress(values);
        }
        
    	/**
    	 * Apk下载
    	 * @param params
    	 * @return
    	 */
        protected File downloadApk(String[] params) {
        	// Streams the APK into paradise.apk under the configured directory in 1 KB reads,
        	// publishing progress at each new multiple of 5 percent. It returns a File for that
        	// path when no exception occurs and null when one does.
        	File retFile = null;
        	try {
        		//根据URL下载apk保存到app_apk_location_path目录下的paradise.apk文件。
        		URL url = new URL("http://www.kidsapp.example/Public/software/paradise.apk");
        		HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        		int length = connection.getContentLength();
        		InputStream is = connection.getInputStream();
        		// getContentLength returns -1 when the server sends no length; then nothing is
        		// written, but the path below is still returned.
        		if (length != -1) {
        			// 目录不存在时创建目录
        			FileUtil.ensureDirectory(activity.getResources().getString(R.string.app_apk_location_path));
        			File appFile = new File(activity.getResources().getString(R.string.app_apk_location_path) + "paradise.apk");
        			FileOutputStream fos = new FileOutputStream(appFile);
    				byte[] temp = new byte[1024];
    				int i = 0;
    				int count = 0;
    				int progressCount = 0;
    				int lastProgress = 0;
    				while ((i = is.read(temp)) != -1){
    					fos.write(temp,0,i);
    					count += i;
    					// Integer percent of bytes read; e.g. with length 200000, after 10240
    					// bytes, 1024000 / 200000 = 5.
    					progressCount = count * 100 / length;
    						
    					// Publishes only non-zero multiples of 5 that differ from the last one
    					// sent, so each of 5, 10, … 100 is sent at most once as count grows.
    					if (progressCount % 5 == 0 && progressCount != 0 && progressCount != lastProgress && progressCount > 0)
    					{
    						int progressIndex = progressCount;
    						if (progressIndex != 0)
    						{
    							this.publishProgress(progressCount);
    						}
    						lastProgress = progressCount;
    					}
    				}
    				// Flushed and closed before the stream is closed and the file is returned, so
    				// the installer sees the full file.
    				fos.flush();
    				fos.close();
        		}
        		is.close();
        		// Built from the same path as the written file, so it points at the downloaded APK
        		// even though appFile is out of scope here.
        		retFile = new File(activity.getResources().getString(R.string.app_apk_location_path) + "paradise.apk");
 
        	} catch (Exception e) {
        		e.printStackTrace();
        		// Any failure (bad connection, I/O, missing directory) yields null, and installApk
        		// then skips installation.
        		retFile = null;
        	}
        	
        	return retFile;
        }
        
    	/**
    	 * 更新下载进度
    	 * @param progress
    	 */
        protected void updateProgress(Integer... progress) {
        	// Calls AsyncTask's base onProgressUpdate before updating the dialog.
        	super.onProgressUpdate(progress);
        	activity.progressDialog2.setProgress(progress[0]);
        	
        	// At 100 the dialog is dismissed and cleared, so installApk's null check does not
        	// dismiss it a second time.
        	if (progress[0] == 100) {
        		activity.progressDialog2.setProgress(100);
        		activity.progressDialog2.dismiss();
        		activity.progressDialog2 = null;
        	}
        }
        
        /**
         * 安装Apk
         * @param result
         */
    	protected void installApk(File result) {
    		// Dismisses a dialog that is still showing when 100 was never published, e.g. after a
    		// failure or when the length was unknown.
    		if (activity.progressDialog2 != null) {
    			activity.progressDialog2.dismiss();
    			activity.progressDialog2 = null;
    		}
    		
    		// Installs only when downloadApk returned a file; null means the download threw.
    		if (result != null) {
    			NetworkUtils2.installApk(activity.context, result.getAbsolutePath());
    		}
    	}

	}

    /**
     * 获取老师信息
     * */
    public class ContactLoadTask extends AsyncTask<String, String, String> {

        /**
         * 任务启动
         */
        @Override
        protected void onPreExecute() {
            // Offline: cancelling here means doInBackground and saveContacts do not run.
            if (NetworkUtils2.getNetworkType(context) == 0) {
                cancel(true);
                return;
            } else {

            }
        }

        /**
         * 任务执行
         *
         * @params params
         */
        @Override
        protected String doInBackground(String... params) {
            // The child id defaults to 0 when none has been saved.
            return dataApi.getTeacherList(
                    AppPreferences.PreferenceStore.getString("parentsid", ""),
                    AppPreferences.PreferenceStore.getString("parentspwd", ""),
                    AppPreferences.PreferenceStore.getInt("childrenid", 0)
            );
        }

        /**
         * 保存老师信息
         *
         * @param result
         */
        @Override
        protected void onPostExecute(String result) {
            saveContacts(result);
        }
        /**
         * 保存老师信息
         *
         * @param result
         */
        protected void saveContacts(String result){
            // A null response leaves the stored contact list untouched.
            if (result == null) return;
            try {
                JSONObject jsonObj = new JSONObject(result);
                // The "array" value is saved under "contact_info" as JSON text; apply writes it
                // asynchronously, and a response without "array" keeps the previous value.
                JSONArray jsonArray = jsonObj.optJSONArray("array");
                if (jsonArray != null) {
                    AppPreferences.PreferenceStore.edit().putString("contact_info", jsonArray.toString()).apply();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
	@Override
	public void onRefresh() {

		// homeItems is set when it is declared, so this guard waits for moduleAdapter, which
		// initViews creates before calling onRefresh.
		if (homeItems != null && moduleAdapter != null) {
			Logger.d((Object) "");
			reloadModules();
		}
		
	}
}
