/*
 * Shows a list of Sign records as rows of three text cells: date, sign-on time and sign-off time.
 * RecyclerView calls onCreateViewHolder, which inflates the row through inflateRow, then
 * onBindViewHolder, which casts the holder and fills it through fillRow. The list passed to the
 * constructor is read on every call, so the owner must notify the adapter after changing it.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.AttendaceActivity;
import com.draroren.xqjyp.entity.Sign;

import java.util.List;

public class AttendanceAdapter extends RecyclerView.Adapter {

    /**
     * Read once when the adapter is built. Each cell gets a third by integer division: a width of
     * 1080 gives 360 per cell, and 1081 also gives 360, leaving one pixel unused.
     */
    private int columnWidth = AttendaceActivity.screenWidth;

    private Context context;
    private List<Sign> signs;

    public AttendanceAdapter(Context context, List<Sign> signs) {
        this.signs = signs;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return signs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        fillRow((AttendanceViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateRow(parent,viewType);
    }

    public void fillRow(AttendanceViewHolder vh, int position) {

        Sign sign = signs.get(position);
        vh.dateView.setText(sign.getDate());
        vh.signOnView.setText(sign.getSignOn());
        vh.signOffView.setText(sign.getSignOff());

        vh.dateView.setWidth(columnWidth / 3);
        vh.signOnView.setWidth(columnWidth / 3);
        vh.signOffView.setWidth(columnWidth / 3);
    }

    public AttendanceViewHolder inflateRow(ViewGroup parent, int viewType) {
        return new AttendanceViewHolder(LayoutInflater.from(context).inflate(R.layout.list_statistics_item,parent,false));
    }

    /**
     * Looks up the three cells once per row, so binding does not search the view tree again.
     */
    public class AttendanceViewHolder extends RecyclerView.ViewHolder {

        TextView dateView;
        TextView signOnView;
        TextView signOffView;

        public AttendanceViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.sign_date);
            signOnView = (TextView) itemView.findViewById(R.id.sign_on);
            signOffView = (TextView) itemView.findViewById(R.id.sign_off);
        }
    }
}
