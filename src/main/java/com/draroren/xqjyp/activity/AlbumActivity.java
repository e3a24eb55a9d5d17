/*
 * Lets the user pick images from device storage, grouped by the month each file was last modified,
 * and returns the chosen paths. Paths passed in the "dataList" extra appear first as thumbnails in
 * a horizontal strip. A background task queries MediaStore, fills albumGroups and then builds
 * AlbumAdapter, whose toggle callback adds or removes thumbnails. selectedPaths, thumbViews and
 * the strip must change together, and removeSelected updates all three along with the counters.
 * Confirm and the right button return the list with RESULT_OK, while the cancel button and back
 * return RESULT_CANCELED.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.AlbumAdapter;
import com.draroren.xqjyp.exception.ResponseException;
import com.draroren.app.util.DateUtils;
import com.draroren.app.util.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class AlbumActivity extends BaseActivity {

	private ArrayList<String> allImages = new ArrayList<String>();

	/**
	 * Maps each selected path to its thumbnail in the strip. It lets removeSelected find the view
	 * and stops the same path being added twice.
	 */
	private HashMap<String, ImageView> thumbViews = new HashMap<String, ImageView>();

	String[] projection = { MediaStore.Images.Media._ID};
	private Cursor cursor;
	private int dataColumn;

	private ListView albumList;
	private TextView cancelButton;
	private TextView doneButton;
	private TextView confirmButton;
	private TextView titleView;
	private HorizontalScrollView scrollView;
	private LinearLayout selectedLayout;
	private ResponseException lastError;
	private Context context4;
	private ArrayList<String> selectedPaths;
	/**
	 * Image paths grouped by "yyyy-MM" month keys, filled by the background query and shown by
	 * AlbumAdapter.
	 */
	private HashMap<String, ArrayList<String>> albumGroups = new HashMap<String, ArrayList<String>>();
	private AlbumAdapter albumAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_layout);
		context4 = this;
		// Selections are added to and removed from this list, and it is the list sent back in the
		// result.
		selectedPaths = getIntent().getStringArrayListExtra("dataList");
		
		if (selectedPaths == null) {
			selectedPaths = new ArrayList<String>();
		}
		initViews();
		initListeners();
	}

	private void initViews() {
		cancelButton = (TextView) findViewById(R.id.tv_back);
		cancelButton.setVisibility(View.VISIBLE);
		cancelButton.setCompoundDrawables(null, null, null, null);
		cancelButton.setText(R.string.cancel);
		doneButton = (TextView) findViewById(R.id.tv_right);
		titleView = (TextView) findViewById(R.id.tv_title);
		// The query runs in the background, and its onPostExecute runs on the main thread only
		// after onCreate returns. So the views found below are ready when the adapter is built.
		loadImages();
		selectedLayout = (LinearLayout) findViewById(R.id.selected_image_layout);
		confirmButton = (TextView) findViewById(R.id.send);
		scrollView = (HorizontalScrollView) findViewById(R.id.scrollview);
		albumList = (ListView) findViewById(R.id.lv_ablum);
		showSelected();
	}

	/**
	 * 加载选中的照片
	 */
	private void showSelected() {
		// onCreate already replaces a null list, so the loop normally runs.
		if (selectedPaths == null) {
			return;
		} else {
			for (final String path : selectedPaths) {

				ImageView itemView = (ImageView) LayoutInflater.from(this)
						.inflate(R.layout.choose_imageview, selectedLayout, false);
				selectedLayout.addView(itemView);
				// Keyed by path so a tap on this thumbnail can remove the matching entry.
				thumbViews.put(path, itemView);
				try {
					ImageLoader.getInstance(this).display(itemView, path, R.drawable.camera_default, 100, 100);
				} catch (IOException e) {
					lastError = new ResponseException(e);
					showToast(lastError.getMessage());
				}
				itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						removeSelected(path);
					}
				});
			}

			// Both labels show the selection count. For example, 3 selected paths gives a confirm
			// label of the confirm text followed by "(3)".
			titleView.setText(String.format(getResources().getString(R.string.have_added_photos), selectedPaths.size() + ""));
			confirmButton.setText(getResources().getString(R.string.confirm) + "(" + selectedPaths.size() + ")");
		}

	}

	private void initListeners() {
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("dataList", selectedPaths);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("dataList", selectedPaths);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});
	}

	/**
	 * Returns false when the path has no thumbnail, which is how the toggle callback tells whether
	 * anything was removed.
	 */
	private boolean removeSelected(String path) {

		if (thumbViews.containsKey(path)) {
			selectedLayout.removeView(thumbViews.get(path));
			thumbViews.remove(path);
			removeFromList(selectedPaths, path);
			titleView.setText(String.format(getResources().getString(R.string.have_added_photos), selectedPaths.size() + ""));
			confirmButton.setText(getResources().getString(R.string.confirm) + "(" + selectedPaths.size() + ")");

			return true;
		}
		return false;
	}

	/**
	 * Removes only the first entry equal to the path.
	 */
	private void removeFromList(ArrayList<String> list, String path) {

		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).equals(path)) {
				list.remove(i);
				break;
			}
		}
	}

	private void loadImages() {
		new AsyncTask<Void, Void, ArrayList<String>>() {

			@Override
			protected ArrayList<String> doInBackground(Void... params) {
				ArrayList<String> result = new ArrayList<String>();
				String[] projection = { MediaStore.Images.Media.DATA };
				// Reads only the file path column of external images, in default order.
				cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						projection, null, null, null);
				if (cursor == null) {
					return result;
				}
				dataColumn = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				while (cursor.moveToNext()) {
					String path = cursor.getString(dataColumn);
					// Paths containing this fixed substring are skipped, so they appear in neither
					// the groups nor the result.
					if(path.contains("acmeapp")){
						continue;
					}
					dealWithPath(path);
					result.add(path);
				}
				return result;
			}

			private void dealWithPath(String newPath) {
				// Files are grouped by last-modified time formatted as year and month, so all
				// files from the same month share one list.
				String date = DateUtils.formatMillis(new File(newPath).lastModified(), "yyyy-MM");
				if (albumGroups.containsKey(date)) {
					ArrayList<String> items = albumGroups.get(date);
					items.add(newPath);
				} else {
					ArrayList<String> items = new ArrayList<String>();
					items.add(newPath);
					albumGroups.put(date, items);
				}
			}

			@Override
			protected void onPreExecute() {
				showProgressDialog(context4, R.string.progressing);
			}

			@Override
			protected void onPostExecute(ArrayList<String> result) {
				dismissProgressDialog();
				// Skips the UI work if the screen is already closing when the query ends.
				if (AlbumActivity.this != null && !AlbumActivity.this.isFinishing()) {
					// An empty result shows a toast but still sets up the adapter.
					if (result.size() == 0) {
						showToastRes(R.string.no_pic_album);
					}
					allImages.clear();
					allImages.addAll(result);

					if (albumAdapter == null) {
						albumAdapter = new AlbumAdapter(AlbumActivity.this,
								albumGroups, selectedPaths);
						albumList.setAdapter(albumAdapter);
					} else {
						albumAdapter.notifyDataSetChanged();
					}

					albumAdapter
							.setListener(new AlbumAdapter.OnAlbumImageToggleListener() {

								@Override
								public void onToggle(final ToggleButton toggle,
										int groupId, int childId, final String path, final boolean isChecked) {
									// At 20 selections every toggle, even an uncheck, resets the
									// button and tries a removal. Checking a 21st image finds no
									// thumbnail and shows the limit toast, while unchecking a
									// selected one removes it and leaves 19.
									if (selectedPaths.size() >= 20) {
										toggle.setChecked(false);
										if (!removeSelected(path))
											showToastRes(R.string.pic_choose_limit);
										return;
									}
									if (isChecked) {
										// A path that already has a thumbnail is not added again.
										if (!thumbViews.containsKey(path)) {
											ImageView itemView = (ImageView) LayoutInflater
													.from(AlbumActivity.this)
													.inflate(
															R.layout.choose_imageview,
															selectedLayout, false);
											selectedLayout.addView(itemView);
											// Waits 100 ms so the strip has been measured. It then
											// scrolls by the content width minus the visible
											// width, which brings the new thumbnail into view.
											itemView.postDelayed(new Runnable() {
												@Override
												public void run() {
													int offset = selectedLayout.getMeasuredWidth() - scrollView.getWidth();
													if(offset>0){
														scrollView.smoothScrollTo(offset,0);
													}
												}
											},100);
											thumbViews.put(path, itemView);
											selectedPaths.add(path);
											try {
												ImageLoader.getInstance(AlbumActivity.this).
														display(itemView, path, R.drawable.camera_default, 100, 100);
											} catch (IOException e) {
												lastError = new ResponseException(e);
												showToast(lastError.getMessage());
											}
											itemView.setOnClickListener(new View.OnClickListener() {

														@Override
														public void onClick(View v) {
															// Tapping the thumbnail also unchecks the grid
															// toggle so both views agree.
															toggle.setChecked(false);
															removeSelected(path);
														}
													});

											titleView.setText(String.format(getResources().getString(R.string.have_added_photos), selectedPaths.size() + ""));
											confirmButton.setText(getResources().getString(R.string.confirm) + "(" + selectedPaths.size() + ")");
										}
									} else {
										removeSelected(path);

									}
								}
							});
				}
			}
		}.execute();
	}

	@Override
	public void onBackPressed() {
		// Back returns no selection, the same as the cancel button.
		setResult(RESULT_CANCELED, new Intent());
		finish();
		finish();
	}
}
