/*
 * Supplies the rows for CameraItem entries in the camera list. The overridden adapter callbacks
 * only forward to the protected helpers. createViewHolder inflates item_camera into a ViewHolder
 * that ButterKnife binds, and bindCamera shows the name and makes the row open
 * CameraRealPlayActivity for that camera.
 */
package com.draroren.xqjyp.func.home.camera;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroren.xqjyp.R;

import me.drakeet.multitype.ItemViewBinder;

public class CameraBeanViewProvider extends ItemViewBinder<CameraItem, CameraBeanViewProvider.ViewHolder> {

    @Override
    protected void onBindViewHolder(ViewHolder holder, @NonNull CameraItem item) {
        bindCamera(holder, item);
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    protected ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Passing parent with attachToRoot false gives the row the parent's layout params and
        // leaves attaching it to the RecyclerView.
        View root = inflater.inflate(R.layout.item_camera, parent, false);
        return new ViewHolder(root);
    }

    protected void bindCamera(ViewHolder holder, final CameraItem item) {
        final Context context = holder.mLlCameraItem.getContext();
        holder.mTvCameraName.setText(item.name);
        // The listener is set again on every bind and captures this item, so a recycled row opens
        // the camera it currently shows.
        holder.mLlCameraItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,CameraRealPlayActivity.class);
                // The key must match the one CameraRealPlayActivity reads with getParcelableExtra.
                intent.putExtra("com.videogo.EXTRA_CAMERA_INFO",item.cameraInfo);
                context.startActivity(intent);
            }
        });
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_camera_name)
        TextView mTvCameraName;
        @BindView(R.id.ll_camera_item)
        LinearLayout mLlCameraItem;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
