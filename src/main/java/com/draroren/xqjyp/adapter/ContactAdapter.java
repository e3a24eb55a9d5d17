/*
 * Lists teacher contacts. Each row shows an avatar loaded by Picasso with a default placeholder,
 * the teacher and nursery names, a dial label, the weixin and email fields, and message and phone
 * icons. onCreateViewHolder inflates through inflateContact and onBindViewHolder fills through
 * bindContact. Tapping the phone icon opens the system dialer with the teacher's number filled in,
 * and the contact's user type decides whether the message icon is shown.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.ContactTeacherBean;
import com.draroren.app.util.ViewUtils;
import com.draroren.xqjyp.widget.RoundCornerImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ContactAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference. getItemCount reads its size on every call, so changes made by the owner
     * need a notify call.
     */
    private ArrayList<ContactTeacherBean> contacts;
    private Context context;

    public ContactAdapter(Context context, ArrayList<ContactTeacherBean> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateContact(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindContact((ContactViewHolder) holder,position);
    }

    public ContactViewHolder inflateContact(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.contact_rv_item,parent,false);
        ContactViewHolder viewHolder = new ContactViewHolder(view);
        return viewHolder;
    }

    /**
     * Runs on every bind of a recycled holder, so each view state is set explicitly and both click
     * listeners are replaced to capture this row's contact.
     */
    public void bindContact(ContactViewHolder vh, final int position) {

        final ContactTeacherBean contact = contacts.get(position);
        Picasso.with(context).load(contact.getTeacherAvatar())
                .placeholder(R.drawable.default_avatar)
                .into(vh.avatarView);
        vh.childNameView.setText(contact.getTeacherName());
        vh.parentsView.setText(contact.getNurseryName());
        // Prefixes the number with the make_call string. Plain string concatenation turns a null
        // number into the text "null".
        vh.telView.setText(context.getResources().getString(R.string.make_call) + contact.getTeacherTel());
        vh.weixinView.setText(contact.getTeacherWeixin());
        vh.emailView.setText(contact.getTeacherEmail());
        // A user type of 0 hides the message icon and any other value shows it. Setting both
        // branches stops a recycled row from keeping the previous row's visibility.
        if(contact.getUserType() == 0){
            vh.sendMsgView.setVisibility(View.GONE);
        }else{
            vh.sendMsgView.setVisibility(View.VISIBLE);
        }
        ViewUtils.setViewSize(context,vh.sendMsgView,0.06f,0.06f);
        ViewUtils.setViewSize(context,vh.phoneView,0.06f,0.06f);
        vh.sendMsgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        vh.phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number entered but does not place the
                // call. FLAG_ACTIVITY_NEW_TASK lets startActivity work when the stored context is
                // not an Activity.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contact.getTeacherTel()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {

        public RoundCornerImageView avatarView;
        public ImageView sendMsgView;
        public ImageView phoneView;
        public TextView childNameView;
        public TextView parentsView;
        public TextView telView;
        public TextView weixinView;
        public TextView emailView;

        public ContactViewHolder(View itemView) {
            super(itemView);

            avatarView = (RoundCornerImageView) itemView.findViewById(R.id.iv_avatar);
            sendMsgView = (ImageView) itemView.findViewById(R.id.iv_send_msg);
            phoneView = (ImageView) itemView.findViewById(R.id.iv_phone);
            childNameView = (TextView) itemView.findViewById(R.id.tv_child_name);
            parentsView = (TextView) itemView.findViewById(R.id.tv_parents);
            telView = (TextView) itemView.findViewById(R.id.tv_tel);
            weixinView = (TextView) itemView.findViewById(R.id.tv_weixin);
            emailView = (TextView) itemView.findViewById(R.id.tv_email);
        }
    }
}
