/*
 * Builds a post of either up to 20 picked photos or one recorded video, with diary text and a
 * visibility flag, then hands it to a background upload service and closes. The add button opens a
 * chooser and asks for permissions, then starts the photo picker or the video recorder.
 * onActivityResult reads their results and switches between the add button, the photo grid and the
 * video preview. Photo paths live in one list shared with the grid adapter. isVideoMode follows
 * the last choice and decides which upload service the submit button starts.
 */
package com.draroren.xqjyp.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.GrowthPicAdapter;
import com.draroren.xqjyp.controls.UploadImgService;
import com.draroren.xqjyp.controls.UploadVideoService;
import com.draroren.app.util.DensityUtil;
import com.draroren.app.util.NetworkUtils2;
import com.draroren.app.util.ViewUtils;
import com.draroren.xqjyp.widget.FullyGridLayoutManager;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class TakeChildPhoto extends BaseActivity implements MediaPlayer.OnCompletionListener,
        TextureView.SurfaceTextureListener, View.OnClickListener {
    /**
     * Selected photo paths, also held by photoAdapter. onActivityResult replaces it with the
     * picker's list and may append the "camera_default" placeholder as the last element.
     */
    ArrayList<String> photoPaths;
    private TextView uploadButton;
    private RecyclerView photoGrid;
    private FullyGridLayoutManager gridLayoutManager;
    private TextView titleView;
    private EditText diaryInput;
    private GrowthPicAdapter photoAdapter;
    //    video prev
    private FrameLayout previewParent;
    private TextureView previewTexture;
    private MediaPlayer mediaPlayer;
    private ImageView playButton;
    private ImageView previewImage;
    /**
     * Set from the recorder's "path" extra, with videoThumbPath from "imagePath". The first feeds
     * the MediaPlayer and the second gives the still image shown over the preview.
     */
    private String videoPath;
    private String videoThumbPath;

    private ImageView addButton;
    private Context context;
    private String diaryText = "";
    private ToggleButton openToggle;
    String defaultValue = "1";
    /**
     * Visibility flag sent with each upload. It is 0 while openToggle is checked and 1 while it is
     * unchecked.
     */
    private int isOpen = 0;
    /**
     * Set to true once the recorder is launched and to false whenever the photo picker opens, so
     * it follows the most recent choice. The submit listener uses it to choose the video or photo
     * service.
     */
    private boolean isVideoMode = false;

    /**
     * Tapping the last grid cell removes the "camera_default" placeholder before reopening the
     * picker, so the picker's preselection holds only real paths. For example, with 3 photos the
     * list has 4 entries and index 3 triggers it. At 20 photos there is no placeholder, so tapping
     * the last photo also reopens the picker.
     */
    public GrowthPicAdapter.OnItemClickListener photoItemListener = new GrowthPicAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View position, int index) {
            if (photoPaths.size() <= 20) {
                if (index == photoPaths.size() - 1) {
                    photoPaths.remove("camera_default");
                    openPhotoPicker();
                }
            }
        }
    };
    public View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View position) {
            TakeChildPhoto.this.finish();
        }
    };
    /**
     * Checks the network first, then builds an upload intent and finishes the activity. The video
     * branch sends isOpen as a string and the photo branch as an int. The photo list is passed as
     * it is held.
     */
    public View.OnClickListener submitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View position) {

            if (!NetworkUtils2.isNetworkAvailable(TakeChildPhoto.this)) {
                showToastRes(R.string.network_connection_error);
                return;
            }

            diaryText = diaryInput.getText().toString();
            if (isVideoMode) {
                Intent intent = new Intent(context, UploadVideoService.class);
                intent.putExtra("videoPath", videoPath);
                intent.putExtra("videoPic", videoThumbPath);
                intent.putExtra("videoText", diaryText);
                intent.putExtra("isOpen", isOpen + "");
                startService(intent);
                finish();
            } else {
                // A list holding only the placeholder means no real photo was picked.
                if (photoPaths.size() == 1 && photoPaths.get(0).equals("camera_default")) {
                    showToastRes(R.string.have_not_add_photos);
                    return;
                }
                if (photoPaths.size() == 0 && TextUtils.isEmpty(diaryText)) {
                    showToastRes(R.string.have_not_add_photo);
                    return;
                }
                Intent intent = new Intent(context, UploadImgService.class);
                intent.putExtra("pics", photoPaths);
                intent.putExtra("diary", diaryText);
                intent.putExtra("isOpen", isOpen);
                startService(intent);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_takephoto);
        // 始终隐藏软键盘
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // context must be set before initViews, which passes it to ViewUtils and the layout
        // manager. photoPaths and the adapter must exist before the grid is bound to them.
        context = this;
        photoPaths = new ArrayList<>();
        photoAdapter = new GrowthPicAdapter(this, photoPaths);
        initViews();
        bindListeners();
        titleView.setText("");
    }

    private void initViews() {
        previewParent = (FrameLayout) findViewById(R.id.preview_video_parent);

        uploadButton = (TextView) findViewById(R.id.tv_right);

        uploadButton.setText(R.string.upload);
        showBackButton("");
        photoGrid = (RecyclerView) findViewById(R.id.myGrid);
        ViewUtils.setViewWidth(context, photoGrid, 0.76f);
        // The photo grid shows four cells per row.
        gridLayoutManager = new FullyGridLayoutManager(context, 4);
        photoGrid.setLayoutManager(gridLayoutManager);

        photoGrid.setAdapter(photoAdapter);
        diaryInput = (EditText) findViewById(R.id.disp_txt);
        titleView = (TextView) findViewById(R.id.tv_title);
        addButton = (ImageView) findViewById(R.id.iv_add);
        ViewUtils.setViewSize(context, addButton, 0.178f, 0.178f);

        openToggle = (ToggleButton) findViewById(R.id.tb_is_open);

        previewImage = (ImageView) findViewById(R.id.iv_preview);
    }

    @Override
    protected void onDestroy() {
        Intent intent1 = new Intent(context, UploadImgService.class);
        stopService(intent1);
        Intent intent2 = new Intent(context, UploadVideoService.class);
        stopService(intent2);
        super.onDestroy();
    }

    private void bindListeners() {
        uploadButton.setOnClickListener(submitClickListener);
        photoAdapter.setOnItemClickListener(photoItemListener);
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Item 0 is photos and item 1 is video. The tapped index arrives as which and
                // selects the branch inside the permission callback.
                String[] photosuploader = new String[]{getString(R.string.growth_photo), getString(R.string.growth_video)};
                new AlertDialog.Builder(context)
                        .setItems(photosuploader, new DialogInterface.OnClickListener() {

                            @Override
                            @SuppressLint("CheckResult")
                            public void onClick(DialogInterface dialog, final int which) {
                                // All three permissions are requested for either choice. The
                                // consumer receives a single boolean for the whole request and
                                // only proceeds when it is true.
                                askPermissions("", Manifest.permission.CAMERA,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                                        .subscribe(new Consumer<Boolean>() {
                                            @Override
                                            public void accept(Boolean granted) throws Exception {
                                                if (granted) {
                                                    Logger.d((Object) "");
                                                    switch (which) {
                                                        case 0:
                                                            openPhotoPicker();
                                                            break;
                                                        case 1:
                                                            if (DensityUtil.hasSdCard()) {
                                                                Intent intent = new Intent(context, VideoRecordActivity.class);
                                                                // Request code 3 is matched in onActivityResult to
                                                                // read the recording's video and image paths.
                                                                startActivityForResult(intent, 3);
                                                                isVideoMode = true;
                                                            } else {
                                                                showToastRes(R.string.no_sd_error);
                                                            }
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                } else {
                                                    Logger.d((Object) "");
                                                    permissionDialog.show();
                                                }
                                            }
                                        });
                            }
                        }).create().show();
            }
        });

        openToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    isOpen = 0;
                } else {
                    isOpen = 1;
                }

                Logger.d((Object) (isOpen + ""));
            }
        });
    }

    /**
     * Runs after each recording result. It sizes the preview views as screen fractions, registers
     * this activity for surface and click callbacks, and creates a fresh MediaPlayer. The video
     * itself is loaded only once the surface becomes available.
     */
    private void initVideoPlayer() {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        previewTexture = (TextureView) findViewById(R.id.preview_video);
        ViewUtils.setViewSize(this, previewTexture, 0.23f, 0.23f);
        ViewUtils.setViewSize(this, previewParent, 0.23f, 0.23f);
        playButton = (ImageView) findViewById(R.id.previre_play);
        ViewUtils.setViewSize(this, playButton, 0.05f, 0.05f);
        previewTexture.setSurfaceTextureListener(this);
        previewTexture.setOnClickListener(this);
        playButton.setOnClickListener(this);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
    }

    private void openPhotoPicker() {
        // Preselects the current paths so the picker returns the whole new selection, limited to
        // 20.
        me.iwf.photopicker.PhotoPicker.builder()
                .setPhotoCount(20)
                .setSelected(photoPaths)
                .setGridColumnCount(3)
                .start(TakeChildPhoto.this);
        isVideoMode = false;
    }

    @Override
    protected void onStop() {
        // mediaPlayer stays null until a video has been recorded, so the null check keeps
        // photo-only sessions from touching it.
        if (mediaPlayer != null && (mediaPlayer.isPlaying())) {
            mediaPlayer.pause();
            playButton.setVisibility(View.GONE);
        }
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, so a cancelled picker or recorder leaves the screen
        // as it was.
        if (resultCode == RESULT_OK) {

            // 233: 照片选择返回
            if (requestCode == 233) {
                photoPaths = data.getStringArrayListExtra("SELECTED_PHOTOS");
                photoAdapter.setPaths(photoPaths);
            }

            // This size check runs for every OK result, including request 3, before the video
            // branch sets its own visibility. For example, 5 picked paths show the grid and append
            // the placeholder, making 6 entries. 20 paths show the grid with no placeholder, and 0
            // brings back the add button.
            previewParent.setVisibility(View.GONE);
            if (photoPaths.size() > 0 && photoPaths.size() < 20) {
                addButton.setVisibility(View.GONE);
                photoGrid.setVisibility(View.VISIBLE);
                photoPaths.add("camera_default");
                photoAdapter.notifyDataSetChanged();
            } else if (photoPaths.size() == 0) {
                addButton.setVisibility(View.VISIBLE);
                photoGrid.setVisibility(View.GONE);
                photoAdapter.notifyDataSetChanged();
            } else if (photoPaths.size() == 20) {
                addButton.setVisibility(View.GONE);
                photoGrid.setVisibility(View.VISIBLE);
                photoAdapter.notifyDataSetChanged();
            }

            // 3: 视频录制返回
            if (requestCode == 3) {
                videoPath = data.getStringExtra("path");
                videoThumbPath = data.getStringExtra("imagePath");
                // If no path came back, the video views stay hidden, but the player is still set
                // up.
                if (videoPath != null) {
                    previewParent.setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.GONE);
                    photoGrid.setVisibility(View.GONE);
                }
                initVideoPlayer();
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shared handler for the preview texture and the play button. A tap on the video pauses it and
     * shows the play button. A tap on the play button starts playback and hides both the still
     * image and the button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.preview_video:
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playButton.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.previre_play:
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
                previewImage.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /***
     * 加载视频预览
     */
    private void loadVideoPreview(Surface surface) {
        try {
            // reset returns the player to idle so it can take a new data source. The data source
            // and surface must be set before prepare, which is synchronous, so the video is ready
            // to start on return.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.seekTo(0);
            // The thumbnail is at least 500 pixels each way. Before layout the ImageView measures
            // 0, so a width of 0 gives 500, while a width of 720 gives 720. OPTIONS_RECYCLE_INPUT
            // recycles the decoded full-size bitmap after cropping.
            Bitmap videoThumb = ThumbnailUtils.extractThumbnail(
                    BitmapFactory.decodeFile(videoThumbPath),
                    Math.max(500, previewImage.getWidth()),
                    Math.max(500, previewImage.getHeight()),
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            previewImage.setImageBitmap(videoThumb);
            previewImage.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Wraps the TextureView's SurfaceTexture in a Surface for MediaPlayer, so the video is
        // loaded only once the view has a surface.
        loadVideoPreview(new Surface(surface));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
