/*
 * Lets a parent invite someone by phone number into a chosen relationship. onCreate builds the API
 * client with the current language, then initViews shows a progress dialog and loads the
 * relationship types, whose names fill relationNames for the picker dialog. The send button checks
 * the phone number and requires a picked type before invite posts the request with the stored
 * parent credentials, and a successful reply clears the form. The invite button opens
 * RelationListActivity.
 */
package com.draroren.xqjyp.func.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseActivity;
import com.draroren.xqjyp.api.KindergartenNetApi;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.entity.JsonGenericsSerializator;
import com.draroren.xqjyp.entity.RelationClassList;
import com.zhy.http.okhttp.callback.GenericsCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RelationInviteActivity extends BaseActivity {
    private Context context;
    private Button inviteButton, sendButton;
    private TextView relationText;
    private EditText phoneInput;
    private KindergartenNetApi api;
    private List<RelationClassList.RelationClass> relations;
    private String phone;
    private String[] relationNames;

    /**
     * -1 means no relationship is picked; send refuses to invite while it holds this value, and a
     * successful invite sets it back.
     */
    private int selectedRelationId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.relation_invite);
        context = this;
        api = new KindergartenNetApi(getCurrentLanguage());
        initViews();
        setListeners();
    }

    private void initViews() {
        showBackButton("");
        setToolbarTitleRes(R.string.relation_invite);
        relations = new ArrayList<>();
        phoneInput = (EditText) findViewById(R.id.et_phone_num);
        relationText = (TextView) findViewById(R.id.tv_relationship);
        inviteButton = (Button) findViewById(R.id.btn_invite);
        sendButton = (Button) findViewById(R.id.btn_send);
        // The dialog stays up until the loadRelations callback dismisses it, on either an error or
        // a response.
        showProgressDialog(context, R.string.please_wait);
        loadRelations();
    }

    private void setListeners() {
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, RelationListActivity.class));
            }
        });

        relationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // relationNames stays null until loadRelations succeeds, so taps made before then,
                // or after a failed load, show no dialog.
                if (relationNames != null) {
                    new AlertDialog.Builder(context)
                            .setItems(relationNames, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // which indexes relationNames, which is built in the same
                                    // order as relations, so the same index picks the matching
                                    // entry's id and name.
                                    selectedRelationId = relations.get(which).getId();
                                    relationText.setText(relations.get(which).getClass_name());
                                }
                            }).create().show();
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone = phoneInput.getText().toString();
                // Empty input is rejected first; anything else must match isValidPhone, e.g.
                // "13812345678" passes while the 10-digit "1381234567" fails.
                if (TextUtils.isEmpty(phone) || !isValidPhone(phone)) {
                    showToastRes(R.string.invite_phone_hint);
                } else if (selectedRelationId == -1) {
                    showToastRes(R.string.please_select_relationship);
                } else {
                    invite();
                }
            }
        });
    }

    private void invite() {
        // Credentials come from the saved parentsid and parentspwd preferences, which default to
        // empty strings.
        api.sendRelationRequest(AppPreferences.preferences.getString("parentsid", ""),
                AppPreferences.preferences.getString("parentspwd", ""),
                phone,
                selectedRelationId,
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToastRes(R.string.network_connection_error);
                    }

                    public void onResponse(String response, int id) {
                        Logger.d(response);
                        if (response != null) {
                            try {
                                JSONObject object = new JSONObject(response);
                                // The server's info text is shown for every reply that parses; a
                                // missing info or status key makes getString throw JSONException,
                                // which is only printed.
                                showToast(object.getString("info"));
                                if (object.getString("status").equals("success")) {
                                    // Only a status of exactly "success" clears the phone, the
                                    // relation text and the selection, and restores the hint for
                                    // the next invite.
                                    phoneInput.setText("");
                                    relationText.setText("");
                                    relationText.setHint(R.string.invite_relation_hint);
                                    selectedRelationId = -1;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    private void loadRelations() {
        api.getRelationClass(AppPreferences.preferences.getString("parentsid", ""),
                AppPreferences.preferences.getString("parentspwd", ""),
                new GenericsCallback<RelationClassList>(new JsonGenericsSerializator()) {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        showToastRes(R.string.network_connection_error);
                    }

                    @Override
                    public void onResponse(RelationClassList response, int id) {
                        dismissProgressDialog();
                        // A null response or null data leaves relationNames null, so the picker
                        // never opens.
                        if (response != null && response.getData() != null) {
                            // Entries are appended, not replaced; loadRelations is called only
                            // from initViews, so the list holds one copy.
                            relations.addAll(response.getData());
                            relationNames = new String[relations.size()];
                            for (int i = 0; i < relations.size(); i++) {
                                relationNames[i] = relations.get(i).getClass_name();
                            }
                        }
                    }
                });
    }

    /**
     * 验证手机
     */
    public static boolean isValidPhone(String phoneNo)
            throws PatternSyntaxException {
        // Matches 11 digits: a listed prefix, then 8 digits. "13812345678" matches. "15412345678"
        // fails because 15[^4\D] excludes 154 (and letters). 147 and 145 are the only accepted
        // 14x prefixes.
        String phoneno = "^((13[0-9])|(15[^4\\D])|(18[0-9])|(17[0-8])|(147|145))\\d{8}$";
        // matches() requires the whole input to fit the pattern, so surrounding spaces or extra
        // digits fail.
        Pattern pattern = Pattern.compile(phoneno);
        Matcher matcher = pattern.matcher(phoneNo);
        return matcher.matches();
    }
}
