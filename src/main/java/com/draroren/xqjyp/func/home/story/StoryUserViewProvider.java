/*
 * Supplies the list row for a story user. It inflates a header-style layout into a holder whose
 * views are bound by id. It then fills the name text and loads the avatar into the round image
 * view. The list adapter calls create for each new row view and calls bind each time a row shows
 * an item.
 */
package com.draroren.xqjyp.func.home.story;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.StoryUser;
import com.draroren.xqjyp.widget.CircleImageView;
import com.squareup.picasso.Picasso;

import me.drakeet.multitype.ItemViewBinder;

public class StoryUserViewProvider extends ItemViewBinder {
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // Passing false leaves attaching the row to the list itself.
        View view = layoutInflater.inflate(R.layout.rate_record_rv_header, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Object o) {
        // The casts assume this binder only receives StoryUser items; any other item type fails
        // here with a ClassCastException.
        bindStoryUser((ViewHolder) viewHolder, (StoryUser) o);
    }

    protected void bindStoryUser(ViewHolder holder, StoryUser user) {
        holder.mTvParentName.setText(user.getUserName());
        // The stored avatar value is joined straight onto the server address, and the default
        // avatar shows until the image loads.
        Picasso.with(holder.mCivParent.getContext()).load("http://server.example" + user.getUserAvatar())
                .placeholder(R.drawable.default_avatar).into(holder.mCivParent);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.civ_parent)
        CircleImageView mCivParent;
        @BindView(R.id.tv_parent_name)
        TextView mTvParentName;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

}
