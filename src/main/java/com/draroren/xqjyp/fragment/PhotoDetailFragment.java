/*
 * Shows one picture full screen with pinch-zoom, closes on tap, and offers a save on long press.
 * newInstance puts the PictureBean into the fragment arguments. The two bars go into static weak
 * references, which onCreate copies into fields, so the most recent newInstance call decides the
 * bars for every instance created afterwards. The picture is loaded with Picasso, skipping the
 * memory cache. A long press opens a two-item dialog; choosing download asks for storage
 * permission, writes the shown bitmap as a PNG, and broadcasts a media scan.
 */
package com.draroren.xqjyp.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.chrisbanes.photoview.OnViewTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.config.AppConfig;
import com.draroren.xqjyp.entity.PictureBean;
import com.draroren.xqjyp.widget.dialog.ItemClickListener;
import com.draroren.xqjyp.widget.dialog.ListDialogBuilder;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class PhotoDetailFragment extends BaseFragment {
    private PictureBean picture;
    private PhotoView photoView;
    /**
     * Static, so they are shared by all instances and overwritten on each newInstance call. The
     * weak references allow the bars to be collected, in which case get() returns null.
     */
    private static WeakReference<RelativeLayout> topBarRef;
    private static WeakReference<RelativeLayout> bottomBarRef;
    private RelativeLayout topBar;
    private RelativeLayout bottomBar;

    public PhotoDetailFragment() {
    }

    public static PhotoDetailFragment newInstance(PictureBean picture, RelativeLayout topbar, RelativeLayout bottombar) {
        PhotoDetailFragment photoDetailFragment = new PhotoDetailFragment();
        Bundle args = new Bundle();
        // The key "duiTang" must match the one read back in onCreate.
        args.putSerializable("duiTang", picture);
        photoDetailFragment.setArguments(args);
        topBarRef = new WeakReference<RelativeLayout>(topbar);
        bottomBarRef = new WeakReference<RelativeLayout>(bottombar);

        return photoDetailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picture comes from arguments, which the framework restores on recreation. The bars
        // come only from the static references and may be null.
        picture = getArguments() != null ? (PictureBean)getArguments().getSerializable("duiTang") : null;
        topBar = topBarRef != null ? topBarRef.get() : null;
        bottomBar = bottomBarRef != null ? bottomBarRef.get() : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.child_photo_detail_fragment, container, false);
        photoView = (PhotoView) view.findViewById(R.id.activity_photo);
        // Removing "thumb_" turns a thumbnail URL into the full-size one, for example
        // ".../thumb_a.jpg" into ".../a.jpg". RGB_565 uses 2 bytes per pixel instead of 4 for
        // ARGB_8888.
        Picasso.with(getActivity()).load(picture.getIsrc().replace("thumb_", ""))
                .config(Bitmap.Config.RGB_565)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)//不使用内存缓存
                .placeholder(R.drawable.loading_animated_rotate_drawable)
                .into(photoView);
        //点击整个容器关闭
        //点击图片，隐藏/显示topbar和bottombar
        photoView.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                PhotoDetailFragment.this.getActivity().finish();
                // The bar toggling is skipped when either reference was never set or has been
                // cleared.
                if (topBar == null || bottomBar == null) {
                    return;
                }

                // Each bar flips on its own between GONE and VISIBLE; a bar that is INVISIBLE
                // counts as shown and becomes GONE.
                if (topBar.getVisibility() == View.GONE) {
                    topBar.setVisibility(View.VISIBLE);
                } else {
                    topBar.setVisibility(View.GONE);
                }
                if (bottomBar.getVisibility() == View.GONE) {
                    bottomBar.setVisibility(View.VISIBLE);
                } else {
                    bottomBar.setVisibility(View.GONE);
                }
            }
        });
        //长按保存图片
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Index 0 is the download entry and index 1 is cancel; only position 0 does
                // anything after the dialog closes.
                String[] choices = new String[]{getResources().getString(R.string.growth_download),getResources().getString(R.string.cancel)};
               ListDialogBuilder.newDialog(getActivity()).setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item,choices))
                       .setCancelable(true)
                       .setItemClickListener(new ItemClickListener() {
                           @Override
                           public void onItemClick(ListDialogBuilder ld, Object itemPos, View itemView, int position) {
                               ld.dismiss();
                               if (position == 0) {
                                   // requestPermissions from BaseFragment emits whether the
                                   // permission was granted, and the save runs only in the granted
                                   // branch.
                                   requestPermissions("存储", Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                           .subscribe(new Consumer<Boolean>() {
                                               @Override
                                               public void accept(Boolean isGranted) throws Exception {
                                                   if (isGranted) {
                                                       // Until Picasso has finished, the view may still
                                                       // hold the animated placeholder rather than a
                                                       // BitmapDrawable, so the save is refused with a
                                                       // toast.
                                                       if (!(photoView.getDrawable() instanceof BitmapDrawable)) {
                                                           showToast("保存失败,请稍候再试!");
                                                           return;
                                                       }
                                                       Bitmap bitmap = ((BitmapDrawable)(photoView.getDrawable())).getBitmap();
                                                       try {
                                                           saveBitmap(bitmap);
                                                       }catch (IOException ioe) {
                                                           ioe.printStackTrace();
                                                           showToast("保存失败,请稍候再试!");
                                                       }
                                                   } else {
                                                       // When the permission is denied, the permission
                                                       // dialog held by BaseFragment is shown instead of
                                                       // saving.
                                                       permissionDialog.show();
                                                   }
                                               }
                                           });
                               }
                           }
                       })
                       .build()
                       .show();

                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        return view;
    }

    /**
     * 保存图片到external 并通知图库更新
     */
    private void saveBitmap(Bitmap bmp) throws IOException {
        // The file is named by the current time in milliseconds; with imageDir "/pics/" and a time
        // of 123, the file is "/pics/123.png".
        String path = AppConfig.imageDir + System.currentTimeMillis() + ".png";
        // When imageDir ends with "/0", the file path is built from imageDir without those two
        // characters, while the directory check below uses the full imageDir.
        if (AppConfig.imageDir.endsWith("/0")) {
            //自动剔除末尾的/0
            path = AppConfig.imageDir.substring(0,AppConfig.imageDir.length() - 2) + System.currentTimeMillis() + ".png";
        }

        File files = new File(AppConfig.imageDir);
        if (!files.exists() || !files.isDirectory()) {
            //创建目录
            files.mkdirs();
        }

        File file = new File(path);
        file.createNewFile();
        FileOutputStream bos = new FileOutputStream(file);
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
        bos.flush();
        bos.close();

        // The media-scanner broadcast asks the system to index the new file so it shows up in the
        // gallery.
        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
        Toast.makeText(getActivity(), "已保存到" + AppConfig.imageDir, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
