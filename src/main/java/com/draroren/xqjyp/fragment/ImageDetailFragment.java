/*
 * Shows one image in a zoomable PhotoView, loaded with Picasso from a URL passed in the fragment
 * arguments. newInstance stores the URL and keeps references to two bars, onCreate reads the URL
 * back, and onCreateView loads it. Tapping the image finishes the hosting activity, then flips
 * each bar between visible and gone.
 */
package com.draroren.xqjyp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.github.chrisbanes.photoview.OnViewTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.draroren.xqjyp.R;
import com.squareup.picasso.Picasso;

public class ImageDetailFragment extends Fragment {

	private String imageUrl;
	private PhotoView photoView;
	private RelativeLayout topBar;
	private RelativeLayout bottomBar;

	/**
	 * The bars are kept in plain fields rather than the arguments Bundle, so a fragment the system
	 * recreates has null bars and the null check in onViewTap returns early.
	 */
	public static ImageDetailFragment newInstance(String imageUrl,
			RelativeLayout bar1, RelativeLayout bar2) {
		final ImageDetailFragment f = new ImageDetailFragment();

		final Bundle args = new Bundle();
		args.putString("url", imageUrl);
		f.setArguments(args);
		f.topBar = bar1;
		f.bottomBar = bar2;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageUrl = getArguments() != null ? getArguments().getString("url")
				: null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.image_detail_fragment,
				container, false);
		photoView = (PhotoView) v.findViewById(R.id.activity_photo);
		// Every "thumb_" in the URL is removed before loading; the animated drawable shows until
		// the image arrives.
		Picasso.with(getActivity())
				.load(imageUrl.replace("thumb_", ""))
				.placeholder(R.drawable.loading_animated_rotate_drawable)
				.into(photoView);
		photoView.setOnViewTapListener(new OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {
				getActivity().finish();
				if (topBar == null || bottomBar == null) {
					return;
				}

				if (topBar.getVisibility() == View.GONE) {
					topBar.setVisibility(View.VISIBLE);
				} else {
					topBar.setVisibility(View.GONE);
				}

				if (bottomBar.getVisibility() == View.GONE) {
					bottomBar.setVisibility(View.VISIBLE);
				} else {
					bottomBar.setVisibility(View.GONE);
				}
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

}
