/*
 * Shows attendance records in a RecyclerView, one row per AttendData with card number, time,
 * temperature and a photo button. onCreateViewHolder and onBindViewHolder delegate to createItem
 * and bindItem. The photo button opens AttendPhotoDetailActivity with the record's photo URL, or
 * shows a short toast when the record has none. A null list gives zero rows, and the list can be
 * swapped with setAttends.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.AttendPhotoDetailActivity;
import com.draroren.xqjyp.entity.AttendData;
import com.draroren.app.util.DateUtils;

import java.util.List;

/**
 * Adapter
 */

public class AttendAdapter extends RecyclerView.Adapter<AttendAdapter.AttendViewHolder> {

    private Context context;
    private List<AttendData> attends;

    public AttendAdapter(Context context, List<AttendData> attends) {
        this.context = context;
        this.attends = attends;
    }

    @Override
    public int getItemCount() {
        return attends == null ? 0 : attends.size();
    }

    @Override
    public void onBindViewHolder(AttendViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public AttendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItem(parent, viewType);
    }

    class AttendViewHolder extends RecyclerView.ViewHolder {

        TextView card, time, temperature;
        Button photo;

        public AttendViewHolder(View itemView) {
            super(itemView);
            card = (TextView) itemView.findViewById(R.id.tv_attend_card);
            time = (TextView) itemView.findViewById(R.id.tv_attend_time);
            temperature = (TextView) itemView.findViewById(R.id.tv_attend_temp);
            photo = (Button) itemView.findViewById(R.id.btn_attend_photo);
        }

    }

    /**
     * Replaces the list reference only. The RecyclerView is not told, so the caller must notify
     * the adapter for the new data to show.
     */
    public void setAttends(List<AttendData> attends) {
        this.attends = attends;
    }

    public void bindItem(AttendViewHolder holder, int position) {

        // Final so the click listeners below can capture the record bound to this row.
        final AttendData attend = attends.get(position);

        // A card number of "0" is shown as a fixed label instead of the number.
        if (attend.getCard_number().equals("0")) {
            holder.card.setText("教师签到");
        } else {
            holder.card.setText(attend.getCard_number());
        }
        // addtime is treated as seconds. Multiplying by 1000L gives milliseconds in long
        // arithmetic; for example, 1500000000 becomes 1500000000000 before it is formatted as
        // month-day hour:minute.
        holder.time.setText(DateUtils.formatMillis(attend.getAddtime() * 1000L, "MM-dd HH:mm"));
        // An empty temperature shows "-" so the column is never blank.
        if (attend.getTemperature().equals("")) {
            holder.temperature.setText("-");
        } else {
            holder.temperature.setText(attend.getTemperature());
        }
        holder.photo.setVisibility(View.VISIBLE);
        // A listener is set in both branches because holders are recycled and would otherwise keep
        // the previous record's click action.
        if (TextUtils.isEmpty(attend.getPhoto())) {
            holder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(context, "暂无照片！", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            holder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, AttendPhotoDetailActivity.class)
                            .putExtra("picUrl", attend.getPhoto()));
                }
            });
        }

    }

    /**
     * The second parameter receives the view type and is unused. Every row uses the same layout,
     * not attached to parent.
     */
    public AttendViewHolder createItem(ViewGroup parent, int position) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.attend_detail_rv_item, parent, false);
        return new AttendViewHolder(view);
    }

}
