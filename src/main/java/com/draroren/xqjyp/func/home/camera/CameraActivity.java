/*
 * Lists the cameras the current user may watch. onCreate reads the title extra and the
 * application's EZVideoInfo. loadCameras then sets up the list, hands the access token to
 * EZOpenSDK and starts LoadCamerasTask; with no info or an empty token it shows a toast and
 * finishes instead. The task clears the shared lists on the main thread. In the background it
 * fetches every device's cameras and keeps only those named in the video info, and onPostExecute
 * turns them into CameraItem rows.
 */
package com.draroren.xqjyp.func.home.camera;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.UerbParentsApplication;
import com.draroren.xqjyp.activity.BaseActivity;
import com.draroren.xqjyp.entity.EZVideoInfo;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.Items;

public class CameraActivity extends BaseActivity {
    @BindView(R.id.rv_camera)
    SuperRecyclerView mRvCamera;
    private String title;
    private EZVideoInfo videoInfo;
    private me.drakeet.multitype.MultiTypeAdapter adapter;
    private Items items;
    /**
     * Filled by LoadCamerasTask with every camera of every fetched device; it is created in
     * loadCameras just before the task starts, so onPreExecute can clear it.
     */
    List<EZCameraInfo> allCameras;
    /**
     * The part of allCameras whose serial and camera number appear in videoInfo's device list, in
     * that list's order; a camera listed twice there is added twice.
     */
    List<EZCameraInfo> authorizedCameras;
    private LoadCamerasTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        ButterKnife.bind(this);
        this.title = getIntent().getStringExtra("title");
        videoInfo = UerbParentsApplication.getVideoInfo();
        Logger.d(videoInfo);
        loadCameras();
    }

    private void loadCameras() {
        showBackButton("");
        setToolbarTitle(title);
        adapter = new me.drakeet.multitype.MultiTypeAdapter();
        items = new Items();
        // Each CameraItem in items is drawn as a CameraBeanViewProvider row.
        adapter.register(CameraItem.class, new CameraBeanViewProvider());
        setupRecyclerView(mRvCamera, null, adapter);
        Logger.d(videoInfo);
        if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getAccessToken())) {
            EZOpenSDK.getInstance().setAccessToken(videoInfo.getAccessToken());
            allCameras = new ArrayList<>();
            authorizedCameras = new ArrayList<>();
            // The progress shown here is replaced by the list in onPostExecute, also when loading
            // throws.
            mRvCamera.showProgress();
            loadTask = new LoadCamerasTask();
            loadTask.execute();
        } else {
            Logger.d("对象为null");
            showToast("错误,您所在幼儿园可能尚不支持视频监控!");
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // loadTask is still null here when loadCameras took the error path.
        cancelTask(loadTask);
    }

    /**
     * 后台任务，获取所有设备及其子摄像头信息
     */
    class LoadCamerasTask extends AsyncTask {

        /**
         * A raw AsyncTask: no parameters are passed and the result is always null, so all data
         * moves through the activity's fields.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            allCameras.clear();
            authorizedCameras.clear();
            items.clear();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // A single call with arguments 0 and 50, so the list holds only what this call
                // returns.
                List<EZDeviceInfo> devices = EZOpenSDK.getInstance().getDeviceList(0, 50);
                if (devices != null) {
                    Logger.d(devices);
                    for (EZDeviceInfo device : devices) {
                        allCameras.addAll(device.getCameraInfoList());
                    }
                    Logger.d("摄像头总数量:" + allCameras.size());
                    // 筛选符合授权的摄像头
                    if (videoInfo.getDeviceList() != null && videoInfo.getDeviceList().size() > 0) {
                        // Example: an entry with serial A and camera numbers [1, 2], checked
                        // against cameras A/1, A/3 and B/1, keeps only A/1. An entry whose number
                        // list is null matches nothing, and an empty or null device list leaves
                        // authorizedCameras empty.
                        for (int i = 0; i < videoInfo.getDeviceList().size(); i++) {
                            for (EZCameraInfo cameraInfo : allCameras) {
                                if (videoInfo.getDeviceList().get(i).getCameraNo() != null  // 同一个设备序列号下可能有多个摄像头
                                        && cameraInfo.getDeviceSerial()
                                        .equals(videoInfo.getDeviceList().get(i).getDeviceSerial())) {
                                    for (int k = 0; k < videoInfo.getDeviceList().get(i).getCameraNo().size(); k++) {
                                        if (cameraInfo.getCameraNo() == videoInfo.getDeviceList().get(i).getCameraNo().get(k)) {
                                            authorizedCameras.add(cameraInfo);
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
                Logger.d("允许查看的摄像头:" + authorizedCameras.size());
                Logger.d(authorizedCameras);
            } catch (BaseException e) {
                // After a BaseException the task still returns normally, so onPostExecute runs and
                // shows whatever was collected, possibly nothing.
                showToast("抱歉,出错了!\n错误码:" + e.getErrorCode());
                Logger.e(e, "萤石出错:");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // items were cleared in onPreExecute, so rows from an earlier run are not kept.
            if (authorizedCameras.size() > 0) {
                for (EZCameraInfo cameraInfo : authorizedCameras) {
                    // The whole EZCameraInfo travels with the row so a tap can pass it on to live
                    // play.
                    items.add(new CameraItem(cameraInfo.getCameraName(), cameraInfo.getCameraNo(), cameraInfo));
                }
            }
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            mRvCamera.showRecycler();

        }
    }
}
