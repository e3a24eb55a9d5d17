/*
 * Lists relation entries. Each row shows the account number, a name line built from two fields, an
 * avatar fetched from a fixed media host and a delete button. The delete button is hidden for the
 * entry whose list_order is 1. A tap on it hands the bound RelationDetailBean, not a position, to
 * the optional listener.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.RelationListBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class RelationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private OnRelationClickListener relationClickListener;
    private List<RelationListBean.RelationDetailBean> items = new ArrayList<>();
    private List<RelationListBean.RelationDetailBean> relations;

    public void setOnRelationClickListener(OnRelationClickListener relationClickListener) {
        this.relationClickListener = relationClickListener;
    }

    public interface OnRelationClickListener {
        void onItemClick(View v, RelationListBean.RelationDetailBean relation);
    }

    public RelationAdapter(Context context, List<RelationListBean.RelationDetailBean> items) {
        this.context = context;
        // The list passed in becomes relations, which every count and bind reads.
        this.relations = items;
    }

    @Override
    public int getItemCount() {
        return relations.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final RelationListBean.RelationDetailBean detail = relations.get(position);
        RelationViewHolder vh = (RelationViewHolder) holder;

        vh.accountView.setText("帐号:" + detail.getParentstel());
        // Html.fromHtml returns styled text, and string concatenation keeps only its plain
        // characters: a parentsname of <b>A</b> with name B shows as A(B).
        vh.nameView.setText(Html.fromHtml(detail.getParentsname()) + "(" + detail.getName() + ")");

        // The avatar path is appended straight to the host with no separator added, and the
        // default avatar shows until the load finishes.
        Picasso.with(context).
                load("http://media.example" + detail.getParentsavatar())
                .placeholder(R.drawable.default_avatar)
                .into(vh.avatarView);


        // Only list_order 1 hides the delete button. Both branches run so a recycled row does not
        // keep the previous row's visibility.
        if (detail.getList_order() == 1) {
            vh.deleteButton.setVisibility(View.GONE);
        } else {
            vh.deleteButton.setVisibility(View.VISIBLE);
        }
        // The listener captures this row's bean, so the callback identifies the item even if
        // positions shift before the tap.
        vh.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (relationClickListener != null)
                    relationClickListener.onItemClick(v, detail);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.relation_rv_item, parent, false);
        return new RelationViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes when rows before it are added or
        // removed.
        return position;
    }

    public static class RelationViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView accountView;
        ImageView avatarView;
        Button deleteButton;

        public RelationViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.tv_relation_name);
            accountView = (TextView) itemView.findViewById(R.id.tv_relation_account);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            deleteButton = (Button) itemView.findViewById(R.id.btn_delete);
        }
    }
}
