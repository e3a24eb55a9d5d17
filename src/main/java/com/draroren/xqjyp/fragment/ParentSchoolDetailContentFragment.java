/*
 * Holds one string given at construction and puts it into the tv_detail_content view each time the
 * fragment's view is inflated.
 */
package com.draroren.xqjyp.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.xqjyp.R;

/**
 * "详情" tab of ParentSchoolDetailActivity: the video's description text.
 */
@SuppressLint("ValidFragment")
public class ParentSchoolDetailContentFragment extends BaseFragment {
    private String content;

    /**
     * The text arrives through a constructor argument rather than fragment arguments, which is
     * what the ValidFragment suppression above covers.
     */
    public ParentSchoolDetailContentFragment(String content) {
        this.content = content;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment's container attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_parent_school_detail_content, container, false);
        ((TextView) view.findViewById(R.id.tv_detail_content)).setText(content);
        return view;
    }
}
