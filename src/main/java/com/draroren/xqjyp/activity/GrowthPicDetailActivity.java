/*
 * Shows the pictures of one growth record in a grid and lets the user pick some of them to delete
 * or to add to a child's notes. The record comes from the "growth" intent extra. Tapping a picture
 * opens ChildPhotoDetail at that position. The right-hand text toggles edit mode, which shows
 * checkboxes and the bottom button bar. Both buttons join the ids of the checked pictures into the
 * shared selectedIds string and then start an AsyncTask. Each task builds a request string from
 * stored credentials and handles the string it returns as a JSON reply, which may refresh
 * BabyNoteFragment and close this screen.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.PictureChooseAdapter;
import com.draroren.xqjyp.api.DynamicRequest;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.entity.CircleItem;
import com.draroren.xqjyp.entity.PictureBean;
import com.draroren.xqjyp.fragment.BabyNoteFragment;
import com.draroren.app.util.NetworkUtils2;
import com.draroren.xqjyp.widget.NoScrollGridView;

import org.json.JSONException;
import org.json.JSONObject;

public class GrowthPicDetailActivity extends BaseActivity {

	private TextView titleText;

	private TextView rightText;

	private Context context;
	private NoScrollGridView picGrid;

	private PictureChooseAdapter picAdapter;
	private CircleItem growthItem;
	private String title;
	private String type;
	private LinearLayout bottomOptions;
	private Button addBabyButton;
	private Button deleteButton;
	/**
	 * Starts false on every create; the right-hand text flips it, and it decides whether
	 * checkboxes and the bottom bar are shown.
	 */
	private boolean editMode;
	private DynamicRequest api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		api = new DynamicRequest(getCurrentLanguage());
		// initViews calls getChildpic and getIsDelete on this object, so the activity needs the
		// "growth" extra to start without a NullPointerException.
		growthItem = (CircleItem) getIntent().getSerializableExtra("growth");
		title = getIntent().getStringExtra("title");
		type = getIntent().getStringExtra("type");
		editMode = false;
		setContentView(R.layout.growth_pic_detail);
		initViews();
		initListeners();
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText(R.string.growth_note_detail);
		rightText = (TextView) findViewById(R.id.tv_right);
		rightText.setText(R.string.edit);

		picGrid = (NoScrollGridView) findViewById(R.id.gv_pic);
		picAdapter = new PictureChooseAdapter(context, growthItem.getChildpic(),
				false);
		picGrid.setAdapter(picAdapter);

		bottomOptions = (LinearLayout) findViewById(R.id.ll_bottom_option);
		addBabyButton = (Button) findViewById(R.id.btn_add_baby);
		deleteButton = (Button) findViewById(R.id.btn_delete);

		// The flag decides which actions are offered. 0 hides the edit entry, so nothing can be
		// selected. 1 keeps edit but hides the add button, leaving only delete. 2 keeps edit but
		// hides delete, leaving only add. Any other value leaves both buttons and the edit text as
		// the layout defines them.
		switch (growthItem.getIsDelete()) {
			case 0:
				rightText.setVisibility(View.INVISIBLE);
				break;
			case 1:
				rightText.setVisibility(View.VISIBLE);
				addBabyButton.setVisibility(View.GONE);
				break;
			case 2:
				rightText.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.GONE);
				break;
		}
	}

	private void initListeners() {
		showBackButton("");
		picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent(context, ChildPhotoDetail.class);
				// The picture list goes to the viewer through a static field rather than the
				// intent, so it must be set before startActivity; position picks the first picture
				// to show.
				ChildPhotoDetail.pictures = growthItem.getChildpic();
				intent.putExtra("position", position);
				context.startActivity(intent);
			}
		});

		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editMode = !editMode;
				// The adapter only redraws on notifyDataSetChanged, so the checkboxes appear or
				// disappear when that call is made after the mode changes.
				picAdapter.setShowCheckBox(editMode);
				if (editMode) {
					rightText.setText(R.string.cancel);
					bottomOptions.setVisibility(View.VISIBLE);
				} else {
					rightText.setText(R.string.edit);
					bottomOptions.setVisibility(View.GONE);
				}
				picAdapter.notifyDataSetChanged();
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedIds = "";
				// This builds "id,id,...," and the block below trims the last comma; for example,
				// selected ids 5 and 9 give "5,9," and then "5,9".
				for (int i = 0; i < picAdapter.getSelectedPictures().size(); i++) {
					selectedIds += ((PictureBean) picAdapter.getSelectedPictures().get(i)).getId() + ",";
				}

				if (selectedIds.length() > 0) {
					selectedIds = selectedIds.substring(0, selectedIds.length() - 1);
				}
				// With nothing selected the string stays empty, so the task is never started and
				// only the toast is shown.
				if (TextUtils.isEmpty(selectedIds)) {
					showToast("请选择要删除的照片!");
					return;
				}

				new DeletePicsTask(growthItem.getId()).execute();
			}
		});

		addBabyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedIds = "";
				for (int i = 0; i < picAdapter.getSelectedPictures().size(); i++) {
					selectedIds += ((PictureBean) picAdapter.getSelectedPictures().get(i)).getId() + ",";
				}

				if (selectedIds.length() > 0) {
					selectedIds = selectedIds.substring(0, selectedIds.length() - 1);
				}
				// Unlike delete, there is no empty check here, so an empty selectedIds is passed
				// on to the task.
				new AddToNoteTask(growthItem.getTypeId()).execute();
			}
		});
	}

	/**
	 * The click handlers write this and the tasks read it in the background, so it has to be
	 * filled before execute is called.
	 */
	private String selectedIds;

	class DeletePicsTask extends AsyncTask<String, Void, String> {
		private int growthId;

		public DeletePicsTask(int growthId) {
			this.growthId = growthId;
		}

		@Override
		protected void onPreExecute() {
			// A network type of 0 counts as offline. Cancelling in onPreExecute means
			// onPostExecute is not called, and no progress dialog is shown.
			if (NetworkUtils2.getNetworkType(context) == 0) {
				showToastRes(R.string.network_connection_error);
				cancel(true);
			} else {
				showProgressDialog(context, R.string.progressing);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			return requestDeletePics(params);
		}

		protected String requestDeletePics(String... params) {
			// Missing stored credentials fall back to empty strings. The string built here is
			// returned unchanged and becomes the result handed to onPostExecute.
			String url = api.buildDeletePicUrl(
					AppPreferences.store.getString("parentsid", ""),
					AppPreferences.store.getString("parentspwd", ""),
					growthId, selectedIds);

			return url;
		}

		@Override
		protected void onPostExecute(String result) {
			handleDeletePicsResult(result);
		}

		protected void handleDeletePicsResult(String result) {
			// The dialog is dismissed before the null check, so it also closes on a null result or
			// a parse failure.
			dismissProgressDialog();
			if (result == null)
				return;

			try {
				JSONObject object = new JSONObject(result);
				// The info toast appears whatever the status is. Only "success" refreshes and
				// finishes, and a missing key throws JSONException, which is caught below.
				showToast(object.getString("info"));

				if (object.getString("status").equals("success")) {
					// The fragment reference can be empty once that screen is gone, so the refresh
					// message is only sent while get() returns an instance.
					if (BabyNoteFragment.currentInstance.get() != null) {
						Logger.d((Object) "删除成功，刷新上个页面！");
						BabyNoteFragment.currentInstance.get().refreshHandler.sendEmptyMessage(0);
					}
					finish();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				showToast("删除失败!");
			}
		}
	}

	class AddToNoteTask extends AsyncTask<String, Void, String> {

		private int typeId;

		public AddToNoteTask(int typeId) {
			this.typeId = typeId;
		}

		@Override
		protected void onPreExecute() {
			// As in delete, a network type of 0 counts as offline and cancels the task.
			if (NetworkUtils2.getNetworkType(context) == 0) {
				showToastRes(R.string.network_connection_error);
				cancel(true);
				return;
			}
			showProgressDialog(context, R.string.progressing);
		}

		@Override
		protected String doInBackground(String... params) {

			return requestAddToNote(params);
		}

		protected String requestAddToNote(String... params) {
			// The request uses the growth record's id and the stored child id, which defaults to 0
			// when none has been saved.
			String url = api.buildAddToChildUrl(
					AppPreferences.store.getString("parentsid", ""),
					AppPreferences.store.getString("parentspwd", ""),
					growthItem.getId(), AppPreferences.store.getInt("childrenid", 0), selectedIds);

			return url;
		}

		@Override
		protected void onPostExecute(String result) {
			handleAddToNoteResult(result);
		}

		protected void handleAddToNoteResult(String json) {
			dismissProgressDialog();
			if (json == null)
				return;
			try {
				JSONObject jsonObject = new JSONObject(json);
				// There is no status check here, so any reply that parses as JSON with an "info"
				// key triggers the refresh and closes the screen.
				showToast(jsonObject.getString("info"));
				if (BabyNoteFragment.currentInstance.get() != null) {
					Logger.d((Object) "添加到宝宝记事，刷新");
					BabyNoteFragment.currentInstance.get().refreshHandler.sendEmptyMessage(0);
				}
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
				showToast("添加失败!");
			}

		}

	}
}
