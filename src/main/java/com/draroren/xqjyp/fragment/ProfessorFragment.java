/*
 * Shows one professor's avatar as a page, and a tap opens the professor detail screen with the
 * professor id and a back label. newInstance sets the id and URL directly on fields instead of
 * fragment arguments. onSaveInstanceState writes both values and onCreate reads them back, which
 * keeps them across recreation.
 */
package com.draroren.xqjyp.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.ParentSchoolActivity;
import com.draroren.xqjyp.activity.ProfessorDetailActivity;
import com.squareup.picasso.Picasso;

public final class ProfessorFragment extends BaseFragment {
    private Context context;
    private ImageView avatarView;
    private String imageUrl;
    private int professorId;

    public static ProfessorFragment newInstance(int id,String url) {
        ProfessorFragment f = new ProfessorFragment();
        f.professorId = id;
        f.imageUrl = url;

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both keys are always written together, so the presence of the picture key is enough to
        // know the id is there as well.
        if (savedInstanceState != null && savedInstanceState.containsKey("ProfessorFragment:pic")) {
            this.imageUrl = savedInstanceState.getString("ProfessorFragment:pic");
            this.professorId = savedInstanceState.getInt("ProfessorFragment:pid");

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        View rootView = inflater.inflate(
                R.layout.professor_info_fg, container, false);
        avatarView = (ImageView) rootView.findViewById(R.id.iv_professor);
        Picasso.with(context).load(imageUrl).into(avatarView);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //打开专家详情
                Intent intent = new Intent(context, ProfessorDetailActivity.class);
                intent.putExtra("expId", professorId);
                // The back label is read from ParentSchoolActivity's static title at click time,
                // not when the fragment was created.
                intent.putExtra("back",ParentSchoolActivity.title);
                startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("ProfessorFragment:pic", imageUrl);
        outState.putInt("ProfessorFragment:pid", professorId);

    }
}
