/*
 * Loads a child's profile from the server and lets the user edit it in place. onCreateView finds
 * the views, wires the click handlers and starts LoadBabyInfoTask, whose applyInfo parses the
 * getChildInfo JSON into the fields and fills the text views and the avatar. Each editable row
 * opens a dialog (text edit, sex list, relation list, card number with type, date picker) that
 * writes the chosen value back into a field and its text view. The edited values stay in fields
 * and are read back through the public getters. The relation list comes from the same response, so
 * showRelationDialog depends on the load having finished. The face row asks for permissions before
 * opening FaceInfoActivity, and the card-manage row is bound through ButterKnife.
 */
package com.draroren.xqjyp.func.mine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseH5WebActivity;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.api.KindergartenNetApi;
import com.draroren.xqjyp.entity.RelationBean;
import com.draroren.xqjyp.fragment.BaseFragment;
import com.draroren.xqjyp.func.mine.registerface.FaceInfoActivity;
import com.draroren.app.util.BankCardValidator;
import com.draroren.app.util.NetworkUtils2;
import com.draroren.app.util.DateUtils;
import com.draroren.xqjyp.widget.CircleImageView;
import com.squareup.picasso.Picasso;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyBabyInfoFragment extends BaseFragment {
    /**
     * Filled by Picasso in applyInfo; its taps are forwarded to avatarClickListener when one is
     * set.
     */
    public CircleImageView avatarView;

    private RelativeLayout nameRow, sexRow, birthRow, relationRow, cardRow, schoolRow, faceRow;
    private TextView nameText, sexText, birthText, relationText, cardText, faceText;

    private Context context;

    /**
     * Copied from the response's data object in applyInfo, then overwritten by the edit dialogs;
     * each field pairs with the text view that shows it.
     */
    private String babyName;
    private String avatarPath;
    /**
     * From the server, 0 shows the first label and any other value the second; after showSexDialog
     * it holds the picked list position, 0 or 1.
     */
    private int sexIndex;
    /**
     * Seconds since the epoch, not milliseconds; every display multiplies by 1000 before
     * formatting.
     */
    private long birthTime;
    private String relationName;
    /**
     * Changed only through showRelationDialog, which takes the id from relations at the picked
     * position.
     */
    private int relationId;
    private String cardNumber;
    private String schoolUrl;
    private String facePicUrl;
    private long faceTime;

    /**
     * Position 0 must be the label applyInfo shows for childsex 0, since showSexDialog stores the
     * picked position as sexIndex.
     */
    private String[] sexOptions = {"女", "男"};
    /**
     * Built in applyInfo from the response's relation array and null until that parse succeeds;
     * used as the item list of the relation dialog.
     */
    private String[] relationTitles;

    /**
     * Id and title pairs appended in the same loop that fills relationTitles, so a list position
     * names the same relation in both.
     */
    private List<RelationBean> relations = new ArrayList<>();

    private KindergartenNetApi api;

    /**
     * 1 or 2, matching the two radio buttons of the card dialog; starts at 1 and falls back to 1
     * when the response has no card_type.
     */
    private String cardType = "1";


    /**
     * The getters return the current, possibly edited, values; before LoadBabyInfoTask applies a
     * response they hold Java defaults (null or 0).
     */
    public String getCardNumber() {
        return cardNumber;
    }

    public int getSexIndex() {
        return sexIndex;
    }

    public String getBabyName() {
        return babyName;
    }

    public long getBirthTime() {
        return birthTime;
    }

    public int getRelationId() {
        return relationId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is kept as context and the API client is built before the listeners are
        // wired, because the dialogs and the load task use both.
        View view = inflater.inflate(R.layout.fragment_edit_baby, container, false);

        context = getActivity();
        api = new KindergartenNetApi(getLanguage());

        // bindViews must run before bindListeners, which calls setOnClickListener on the row
        // fields it fills.
        bindViews(view);
        bindListeners();

        // The request runs in the background and its result is applied on the main thread after
        // this method has returned the view.
        new LoadBabyInfoTask().execute();
        // Binds only the card-manage row; the returned Unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Each cast assumes the layout declares that id with that widget type, otherwise a
     * ClassCastException is thrown here.
     */
    private void bindViews(View view) {
        avatarView = (CircleImageView) view.findViewById(R.id.iv_baby_avatar);

        nameRow = (RelativeLayout) view.findViewById(R.id.tr_baby_name);
        sexRow = (RelativeLayout) view.findViewById(R.id.tr_sex);
        birthRow = (RelativeLayout) view.findViewById(R.id.tr_birth);
        relationRow = (RelativeLayout) view.findViewById(R.id.tr_relation);
        cardRow = (RelativeLayout) view.findViewById(R.id.tr_card);
        schoolRow = (RelativeLayout) view.findViewById(R.id.tr_school);
        nameText = (TextView) view.findViewById(R.id.tv_baby_name);
        sexText = (TextView) view.findViewById(R.id.tv_baby_sex);
        birthText = (TextView) view.findViewById(R.id.tv_birth);
        relationText = (TextView) view.findViewById(R.id.tv_relation);
        cardText = (TextView) view.findViewById(R.id.tv_card);
        faceText = (TextView) view.findViewById(R.id.tv_face);
        faceRow = (RelativeLayout) view.findViewById(R.id.tr_face);
    }

    private void bindListeners() {
        // Six rows share one listener that dispatches on the clicked view's id.
        nameRow.setOnClickListener(rowClickListener);
        sexRow.setOnClickListener(rowClickListener);
        birthRow.setOnClickListener(rowClickListener);
        relationRow.setOnClickListener(rowClickListener);
        cardRow.setOnClickListener(rowClickListener);
        schoolRow.setOnClickListener(rowClickListener);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (avatarClickListener != null) {
                    avatarClickListener.onAvatarClick(v);
                }
            }
        });
        // The face row opens FaceInfoActivity only when requestPermissions reports true; otherwise
        // the inherited permissionDialog is shown.
        faceRow.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("CheckResult")
            public void onClick(View v) {
                requestPermissions("相机、存储", Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                        .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            // Passes faceType 1 together with the face picture URL and face time
                            // loaded by applyInfo.
                            startActivity(new Intent(context, FaceInfoActivity.class)
                                    .putExtra("faceType", 1)
                                    .putExtra("faceAddtime", faceTime)
                                    .putExtra("facePic", facePicUrl));
                        } else {
                            permissionDialog.show();
                        }
                    }
                });
            }
        });

    }

    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A fresh EditText per click, since a view can have only one parent and an earlier
            // dialog may still hold the previous one; the margins are in pixels.
            final EditText editText = new EditText(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(20, 20, 20, 20);
            editText.setLayoutParams(layoutParams);
            switch (view.getId()) {
                case R.id.tr_baby_name:
                    showEditDialog(editText, R.string.baby_name, R.id.tr_baby_name, babyName);
                    break;
                case R.id.tr_sex:
                    showSexDialog();
                    break;
                case R.id.tr_birth:
                    showBirthDialog();
                    break;
                case R.id.tr_relation:
                    showRelationDialog();
                    break;
                case R.id.tr_card:
                    showCardDialog();
                    break;
                // Does nothing when the response had no school_url, because optString yields an
                // empty string for a missing key.
                case R.id.tr_school:
                    if (!TextUtils.isEmpty(schoolUrl)) {
                        Intent intent = new Intent(context, BaseH5WebActivity.class);
                        intent.putExtra("url", schoolUrl);
                        intent.putExtra("title", "学籍信息");
                        startActivity(intent);
                    }

                    break;
            }
        }
    };

    /**
     * Callback a host registers through setAvatarClickListener to handle avatar taps.
     */
    public interface AvatarClickListener {
        void onAvatarClick(View v);
    }

    private AvatarClickListener avatarClickListener;

    public void setAvatarClickListener(AvatarClickListener avatarClickListener) {
        this.avatarClickListener = avatarClickListener;
    }

    /**
     * Fetches the child record off the main thread and applies it on the main thread. Arguments
     * passed to execute are not used; the credentials and child id come from AppPreferences.
     */
    public class LoadBabyInfoTask extends AsyncTask<String, Void, String> {

        boolean loading = false;

        @Override
        protected void onPreExecute() {
            // A network type of 0 is reported to the user with a toast.
            int netWorkState = NetworkUtils2.getNetworkType(context);
            if (netWorkState == 0) {
                showToastRes(R.string.network_connection_error);
                return;
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return requestInfo(params);
        }

        protected String requestInfo(String... params) {
            // Missing preferences fall back to empty strings and child id 0, which is sent as the
            // string "0".
            return api.getChildInfo(AppPreferences.PreferenceStore.getString("parentsid", ""),
                    AppPreferences.PreferenceStore.getString("parentspwd", ""),
                    "" + AppPreferences.PreferenceStore.getInt("childrenid", 0));
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so applyInfo may update views directly.
            applyInfo(result);
        }

        protected void applyInfo(String result) {
            // Dismissed first so the progress dialog closes even when result is null or parsing
            // fails.
            dismissProgressDialog();
            // A null result leaves every field and view unchanged.
            if (result != null) {
                JSONObject json = null;
                try {
                    // getJSONObject throws when data is absent, which skips all updates below; the
                    // optXxx calls give an empty string or 0 for missing keys.
                    json = new JSONObject(result);
                    JSONObject jsonObject = json.getJSONObject("data");
                    babyName = jsonObject.optString("childname");
                    avatarPath = jsonObject.optString("childavatar");
                    sexIndex = jsonObject.optInt("childsex");
                    birthTime = jsonObject.optLong("childbirthday");
                    relationName = jsonObject.optString("relation_name");
                    relationId = jsonObject.optInt("relationid");
                    cardNumber = jsonObject.optString("kahao");
                    schoolUrl = jsonObject.optString("school_url");
                    facePicUrl = jsonObject.optString("facepic");
                    faceTime = jsonObject.optLong("facetime");
                    // Both a missing and an empty card_type end up as type 1.
                    if (TextUtils.isEmpty(jsonObject.optString("card_type"))) {
                        cardType = "1";
                    } else {
                        cardType = jsonObject.optString("card_type");
                    }

                    // 加载头像
                    Picasso.with(context).load("http://server.example" + avatarPath)
                            .placeholder(R.drawable.default_avatar)
                            .into(avatarView);
                    // Only 0 gives the first label; any other childsex, such as 2, gives the
                    // second.
                    if (sexIndex == 0) {
                        sexText.setText("女");
                    } else {
                        sexText.setText("男");
                    }
                    nameText.setText(babyName);
                    // the server sends the birthday in seconds
                    birthText.setText(DateUtils.formatMillis(birthTime * 1000, "yyyy-MM-dd"));
                    relationText.setText(relationName);
                    cardText.setText(cardNumber);

                    // The views above are already set, so a JSONException from here on loses only
                    // the relation choices.
                    JSONArray jsonArray = json.getJSONArray("relation");
                    if (jsonArray != null) {
                        relationTitles = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            relationTitles[i] = jsonArray.getJSONObject(i).optString("title");
                            RelationBean relation = new RelationBean();
                            relation.setId(jsonArray.getJSONObject(i).optInt("id"));
                            relation.setTitle(jsonArray.getJSONObject(i).optString("title"));
                            relations.add(relation);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task skips onPostExecute, so the progress dialog has to be dismissed
            // here as well.
            dismissProgressDialog();
            super.onCancelled();
        }
    }

    /**
     * The picked position becomes sexIndex directly, the same 0-or-1 scheme applyInfo reads from
     * childsex.
     */
    private void showSexDialog() {
        new AlertDialog.Builder(context)
                .setItems(sexOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sexIndex = which;
                        sexText.setText(sexOptions[which]);
                    }
                }).create().show();
    }

    /**
     * relationTitles supplies the items and relations the id at the same position; relationName
     * keeps its loaded value.
     */
    private void showRelationDialog() {
        new AlertDialog.Builder(context)
                .setItems(relationTitles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        relationId = relations.get(which).getId();
                        relationText.setText(relationTitles[which]);
                    }
                }).create().show();
    }

    public String getCardType() {
        return cardType;
    }

    /**
     * Edits cardType and cardNumber together; the radio buttons choose type 1 or 2, and both
     * fields change only when the confirm check passes.
     */
    private void showCardDialog() {
        View viewlayout = (LinearLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_attend_card, null);

        final RadioGroup attendGroup = (RadioGroup) viewlayout.findViewById(R.id.rg_card_type);
        final RadioButton rbCard = (RadioButton) viewlayout.findViewById(R.id.rb_attend_rfid);
        final RadioButton rbCard2 = (RadioButton) viewlayout.findViewById(R.id.rb_attend_bank);
        final EditText card_num = (EditText) viewlayout.findViewById(R.id.et_card_number);

        // A type other than 1 or 2 leaves both buttons unchecked.
        if (!TextUtils.isEmpty(cardType)) {
            if (cardType.equals("1")) {
                rbCard.setChecked(true);
            } else if (cardType.equals("2")) {
                rbCard2.setChecked(true);
            }
        }
        card_num.setText(cardNumber);
        // One-element array so the anonymous listener can change the pending type; cardType itself
        // is written only on confirm, so cancelling keeps the old type.
        final String[] selectedType = {cardType};
        attendGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == rbCard.getId()) {
                    selectedType[0] = "1";
                } else if (checkedId == rbCard2.getId()) {
                    selectedType[0] = "2";
                }
            }
        });

        // The positive button gets no listener here and its real one after show(), because a
        // DialogInterface listener would close the dialog even when validation fails.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(viewlayout)
                .setTitle("设置卡号")
                .setPositiveButton("确认", null)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();

        // getButton returns the button only once the dialog has been shown, which is why show()
        // comes first.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cardnum = card_num.getText().toString().trim();
                // Type 1 only needs a non-empty trimmed number; for example "   " trims to "" and
                // is refused with a toast while the dialog stays open.
                if ("1".equals(selectedType[0])) {
                    if (cardnum.equals("")) {
                        Toast.makeText(context, "IC卡号不能为空！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    cardType = selectedType[0];
                    cardNumber = cardnum;
                    cardText.setText(cardNumber);
                    dialog.dismiss();
                } else {
                    // the validator returns "true" or an error message
                    String result = BankCardValidator.validate(cardnum);
                    // Any text other than "true" is shown as a toast and the dialog stays open for
                    // correction.
                    if (!result.equals("true")) {
                        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
                    } else {
                        cardType = selectedType[0];
                        cardNumber = cardnum;
                        cardText.setText(cardNumber);
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * The picker opens on today's date, not on birthTime.
     */
    private void showBirthDialog() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // calendar keeps the time of day from getInstance(), so birthTime is not midnight
                // of the picked day. Kept in seconds, as ChildInfo gives it.
                calendar.set(year, month, day);
                // Integer division drops the milliseconds, for example 1700000000123 ms becomes
                // 1700000000 s.
                birthTime = calendar.getTimeInMillis() / 1000;
                birthText.setText(DateUtils.formatMillis(birthTime * 1000, "yyyy-MM-dd"));
            }
        }, year, month, day);
        // The limit is the current moment, so a future birthday cannot be picked.
        dialog.getDatePicker().setMaxDate(new Date().getTime());
        dialog.show();
    }

    /**
     * Shows editText prefilled with defaultValue; on OK, non-empty text is stored for the row
     * named by viewId, while empty text keeps the old value.
     */
    private void showEditDialog(EditText editText, int title, final int viewId, String defaultValue) {
        editText.setText(defaultValue);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(editText)
                .setPositiveButton(R.string.com_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (viewId) {
                            case R.id.tr_baby_name:
                                // Only emptiness is checked, so text of spaces alone is accepted
                                // as typed.
                                if (!TextUtils.isEmpty(editText.getText().toString())) {
                                    babyName = editText.getText().toString();
                                    nameText.setText(babyName);
                                }
                                break;
                            case R.id.tr_relation:
                                if (!TextUtils.isEmpty(editText.getText().toString())) {
                                    relationName = editText.getText().toString();
                                    relationText.setText(relationName);
                                }
                                break;
                            case R.id.tr_card:
                                if (!TextUtils.isEmpty(editText.getText().toString())) {
                                    cardNumber = editText.getText().toString();
                                    cardText.setText(cardNumber);
                                }
                                break;
                            case R.id.tr_weixin:
                                if (!TextUtils.isEmpty(editText.getText().toString())) {
                                    birthText.setText(DateUtils.formatMillis(birthTime * 1000, "yyyy-MM-dd"));
                                }
                                break;
                        }
                    }
                }).create().show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is set in onCreateView, so this relies on that call having completed.
        unbinder.unbind();
    }

    /**
     * Filled by ModifyBabyInfoFragment_ViewBinding, not by bindViews.
     */
    @BindView(R.id.tr_card_manage)
    RelativeLayout mTrCardManage;
    Unbinder unbinder;

    /**
     * Called through ButterKnife's debounced click listener on the card-manage row.
     */
    @OnClick(R.id.tr_card_manage)
    public void onViewClicked() {
        startActivity(new Intent(getActivity(), EditCardInfoActivity.class));
    }
}
