/*
 * Shows the children in a RecyclerView, each row with a name and an avatar loaded through Picasso.
 * onCreateViewHolder and onBindViewHolder delegate to createItem and bindItem. Each holder reports
 * taps through the OnChildClickListener given to setListener.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.Children;
import com.draroren.app.util.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 孩子列表RecyclerView适配器类
 */

public class ChildrenAdapter extends RecyclerView.Adapter<ChildrenAdapter.ChildViewHolder> {

    private Context context;
    private OnChildClickListener listener;
    /**
     * The constructor replaces this empty list with its argument, so getItemCount depends on the
     * caller passing a list rather than null.
     */
    private ArrayList<Children> children = new ArrayList<>();

    public ChildrenAdapter(Context context, ArrayList<Children> children) {
        this.context = context;
        this.children = children;
    }

    @Override
    public int getItemCount() {
        return children.size();
    }

    @Override
    public void onBindViewHolder(ChildViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public ChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItem(parent, viewType);
    }

    class ChildViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView avatar;
        TextView name;
        public ChildViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_baby_photo);
            name = (TextView) itemView.findViewById(R.id.tv_baby_name);
            // The holder is its own click listener, so the position is read at tap time and stays
            // correct after items move.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            listener.onChildClick(view, getPosition());
        }

    }

    public void bindItem(ChildViewHolder holder, int position) {
        Children child = children.get(position);
        holder.name.setText(child.getChildName());
        // The avatar is resized through ViewUtils on every bind, before the image request starts.
        ViewUtils.setViewSize(context, holder.avatar, 0.45f, 0.45f);
        // The placeholder shows while loading. Picasso also replaces any earlier request on this
        // view, so a recycled row does not receive the old child's image.
        Picasso.with(context).load(child.getChildAvatar())
                .placeholder(R.drawable.default_avatar)
                .into(holder.avatar);
    }

    public ChildViewHolder createItem(ViewGroup parent, int position) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.choose_baby_rv_item, parent, false);
        return new ChildViewHolder(view);
    }

    /**
     * Must be called before any row is tapped, because onClick calls the listener directly.
     */
    public void setListener(OnChildClickListener listener) {
        this.listener = listener;
    }

    public interface OnChildClickListener {
        void onChildClick(View view, int position);
    }

}
