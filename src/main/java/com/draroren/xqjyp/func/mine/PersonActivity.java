/*
 * Hosts ModifyBabyInfoFragment in fl_baby_info and drives two AsyncTasks against
 * KindergartenNetApi, both of which show a progress dialog first and end in showAnswer. The avatar
 * path runs from the fragment's avatar click to PhotoPicker, back through onActivityResult to
 * EditAvatarTask, which compresses and uploads the photo and then shows the local file in the
 * fragment. The save path copies the fragment's fields on the main thread into SaveBabyInfoTask
 * and stores the new name in preferences once the server confirms. Both requests carry the
 * parent's stored id and password and the stored childrenid, sent as text.
 */
package com.draroren.xqjyp.func.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.draroren.app.util.Base64Util;
import com.draroren.app.util.BitmapUtils;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseActivity;
import com.draroren.xqjyp.api.KindergartenNetApi;
import com.draroren.xqjyp.config.AppConfig;
import com.draroren.xqjyp.config.AppPreferences;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "我" tab of MainTabActivity: the child's profile (ModifyBabyInfoFragment, saved by tv_right; its
 * avatar a photo chosen with PhotoPicker), the app's download QR code, and the entries to the
 * relatives and feedback screens.
 */
public class PersonActivity extends BaseActivity {
    /**
     * Both the QR matrix and the bitmap use this size, so each matrix cell maps to exactly one
     * pixel: 400 × 400 gives 160,000 pixels set one by one.
     */
    private static final int QRCODE_SIZE = 400;

    /**
     * One listener for the three entry rows, told apart by view id; an unmatched id does nothing.
     */
    private View.OnClickListener entryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_relation_invite:
                    startActivity(new Intent(context, RelationInviteActivity.class));
                    break;
                case R.id.tv_relation_list:
                    startActivity(new Intent(context, RelationListActivity.class));
                    break;
                case R.id.tv_feedback:
                    startActivity(new Intent(context, FeedBackActivity.class));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        ButterKnife.bind(this);
        setToolbarTitleRes(R.string.person_title);
        // After recreation the fragment manager has already restored the fragment, so one is added
        // only when none is found; adding regardless would stack a second copy in the container.
        ModifyBabyInfoFragment info = (ModifyBabyInfoFragment) getSupportFragmentManager().findFragmentById(R.id.fl_baby_info);
        if (info == null) {
            info = new ModifyBabyInfoFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_baby_info, info).commit();
        }
        // Set on every create because the listener lives only in memory, while the fragment may be
        // a restored instance.
        info.setAvatarClickListener(new ModifyBabyInfoFragment.AvatarClickListener() {
            @Override
            public void onAvatarClick(View v) {
                // One photo from a three-column grid; the choice comes back through
                // onActivityResult.
                PhotoPicker.builder().setPhotoCount(1).setGridColumnCount(3).start(PersonActivity.this);
            }
        });
        findViewById(R.id.tv_relation_invite).setOnClickListener(entryListener);
        findViewById(R.id.tv_relation_list).setOnClickListener(entryListener);
        findViewById(R.id.tv_feedback).setOnClickListener(entryListener);
        setRightButtonText(R.string.person_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is looked up at click time, so the task reads the instance attached
                // now.
                new SaveBabyInfoTask((ModifyBabyInfoFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.fl_baby_info)).execute();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed PhotoPicker result is handled, and its first chosen path goes to the
        // upload.
        if (resultCode == RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE) {
            ArrayList<String> photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            if (!photos.isEmpty()) {
                new EditAvatarTask(photos.get(0)).execute();
            }
        }
    }

    /**
     * Sends the chosen photo to /Member/EditChildAvatar as Base64 JPEG text, as UploadImgService
     * sends pictures, and shows it as the child's avatar once saved.
     */
    private class EditAvatarTask extends AsyncTask<Void, Void, String> {
        private final String path;

        EditAvatarTask(String path) {
            this.path = path;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog(context, R.string.please_wait);
        }

        @Override
        protected String doInBackground(Void... params) {
            BitmapUtils imageCompressor = new BitmapUtils();
            // Decoding and JPEG compression run here, off the main thread, with the photo sampled
            // to the bounds 896 and 672 before encoding.
            byte[] bytes = imageCompressor.toJpegBytes(imageCompressor.decodeSampledBitmap(path, 896, 672));
            // childrenid is an int preference, 0 when missing, sent as text.
            return new KindergartenNetApi(getCurrentLanguage()).editChildAvatar(
                    AppPreferences.PreferenceStore.getString("parentsid", ""),
                    AppPreferences.PreferenceStore.getString("parentspwd", ""),
                    AppPreferences.PreferenceStore.getString("nurseryid", ""),
                    "" + AppPreferences.PreferenceStore.getInt("childrenid", 0),
                    Base64Util.encode(bytes));
        }

        @Override
        protected void onPostExecute(String result) {
            // On success the avatar is shown from the local file, not fetched back from the
            // server.
            if (showAnswer(result)) {
                Picasso.with(context).load(new File(path)).placeholder(R.drawable.default_avatar).into(
                        ((ModifyBabyInfoFragment) getSupportFragmentManager().findFragmentById(R.id.fl_baby_info)).avatarView);
            }
        }
    }

    /**
     * Sends the profile as the fragment holds it now to /Member/EditChild; the birthday in seconds,
     * as ChildInfo gives it.
     */
    private class SaveBabyInfoTask extends AsyncTask<Void, Void, String> {
        private final String name, sex, birthday, relationId, cardNumber, cardType;

        /**
         * Every value is copied here, on the main thread, so doInBackground reads only these
         * copies and not the fragment.
         */
        SaveBabyInfoTask(ModifyBabyInfoFragment info) {
            name = info.getBabyName();
            // Numeric values are turned into text: a sex index of 1 becomes "1".
            sex = "" + info.getSexIndex();
            birthday = "" + info.getBirthTime();
            relationId = "" + info.getRelationId();
            cardNumber = info.getCardNumber();
            cardType = info.getCardType();
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog(context, R.string.please_wait);
        }

        @Override
        protected String doInBackground(Void... params) {
            return new KindergartenNetApi(getCurrentLanguage()).editChild(
                    AppPreferences.PreferenceStore.getString("parentsid", ""),
                    AppPreferences.PreferenceStore.getString("parentspwd", ""),
                    "" + AppPreferences.PreferenceStore.getInt("childrenid", 0),
                    relationId, name, sex, birthday, cardNumber, cardType);
        }

        @Override
        protected void onPostExecute(String result) {
            if (showAnswer(result)) {
                // The stored child name changes only after the server reports success.
                AppPreferences.PreferenceStore.edit().putString("childrenname", name).apply();
            }
        }
    }

    /**
     * Shows the back end's answer (its info, or the network error); true when it says success.
     */
    private boolean showAnswer(String result) {
        // Dismissed first, since both tasks showed the dialog in onPreExecute and end here on
        // every outcome.
        dismissProgressDialog();
        try {
            JSONObject json = new JSONObject(result);
            // getString throws JSONException when info or status is missing, so such an answer is
            // reported as a network error like malformed JSON.
            showToast(json.getString("info"));
            // Any status other than "success" returns false.
            return "success".equals(json.getString("status"));
        } catch (JSONException | NullPointerException e) {
            showToastRes(R.string.network_connection_error);
            return false;
        }
    }

    /**
     * Shows the app's download address as a QR code, for a relative to scan.
     */
    void onClick() {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(AppConfig.apkUrl, BarcodeFormat.QR_CODE,
                    QRCODE_SIZE, QRCODE_SIZE);
            // RGB_565 has no alpha channel, which a black-and-white code doesn't need.
            Bitmap bitmap = Bitmap.createBitmap(QRCODE_SIZE, QRCODE_SIZE, Bitmap.Config.RGB_565);
            for (int x = 0; x < QRCODE_SIZE; x++) {
                for (int y = 0; y < QRCODE_SIZE; y++) {
                    // Each set module becomes a black pixel, every other pixel white.
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            ImageView imageView = new ImageView(context);
            imageView.setImageBitmap(bitmap);
            // The bitmap is shown in an ImageView built in code inside a plain dialog.
            new AlertDialog.Builder(context).setTitle(R.string.person_qrcode).setView(imageView).show();
        } catch (WriterException e) {
            // An encoding failure shows a retry-later toast instead of the dialog.
            showToastRes(R.string.tip_error_please_try_later);
        }
    }
}
