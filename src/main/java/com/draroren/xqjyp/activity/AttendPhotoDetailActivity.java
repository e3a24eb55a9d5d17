/*
 * Shows one attendance photo. The "picUrl" intent extra is appended to a fixed media base address,
 * and Picasso loads the result into the bound ImageView with a rotating placeholder until the
 * image arrives.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroren.xqjyp.R;
import com.squareup.picasso.Picasso;

public class AttendPhotoDetailActivity extends BaseActivity {
    private Context context;

    @BindView(R.id.iv_attend_photo)
    ImageView ivAttendPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attend_photo_detail);
        // Binding must follow setContentView so that the layout's iv_attend_photo view exists to
        // be assigned to ivAttendPhoto.
        ButterKnife.bind(this);

        context = this;

        setToolbarTitle("");
        showBackButton("");

        // If the extra is absent, string concatenation appends the text "null" to the base
        // address.
        String url = getIntent().getStringExtra("picUrl");

        Picasso.with(context)
                .load("http://media.example" + url)
                .placeholder(R.drawable.loading_animated_rotate_drawable)
                .into(ivAttendPhoto);
    }
}
