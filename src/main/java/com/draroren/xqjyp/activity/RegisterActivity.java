/*
 * Registers a new account after SMS verification. The get-code button sends a code to the entered
 * username, used as the phone number with country code "86". The register button checks every
 * field and submits the entered code. The SMSSDK event handler passes each event (arg1 event, arg2
 * result, obj data) to the handler field, and only a result of -1 for event 3 starts RegisterTask.
 * RegisterTask sends the username, password and nickname to the register API, shows the returned
 * info, and closes the screen when status is "success". onDestroy unregisters the SMS handlers.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.api.KindergartenNetApi;
import com.draroren.app.util.NetworkUtils2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity {

    private EditText usernameInput;
    private EditText validateInput;
    private EditText passwordInput;
    private EditText repeatPasswordInput;
    private EditText nicknameInput;
    private Button registerButton;
    private Button getCodeButton;

    private String username;
    private String validateCode;
    private String password;
    private String repeatPassword;
    private String nickname;

    private Context context;
    private KindergartenNetApi registerApi;

    private static String appKey = "YOUR_SMSSDK_APP_KEY";
    private static String appSecret = "YOUR_SMSSDK_APP_SECRET";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);

        context = this;
        registerApi = new KindergartenNetApi(getCurrentLanguage());

        bindViews();
        setListeners();
        // The SDK is initialised before the event handler is registered and before either button
        // can send a request.
        SMSSDK.initSDK(this, appKey, appSecret);
        SMSSDK.registerEventHandler(new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object obj) {
                // Events are forwarded as messages so that the handler, created on the main
                // thread, runs the UI work there.
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = obj;
                handler.sendMessage(msg);
            }
        });
    }

    private void bindViews() {
        usernameInput = (EditText) findViewById(R.id.username);
        validateInput = (EditText) findViewById(R.id.validate);
        nicknameInput = (EditText) findViewById(R.id.nickname);
        passwordInput = (EditText) findViewById(R.id.password);
        repeatPasswordInput = (EditText) findViewById(R.id.repeat_password);
        getCodeButton = (Button) findViewById(R.id.btn_get_validate);
        registerButton = (Button) findViewById(R.id.btn_register);
    }

    private void setListeners() {
        getCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the username is checked before a code is requested.
                username = usernameInput.getText().toString();
                if (TextUtils.isEmpty(username)) {
                    showToastRes(R.string.input_username);
                    return;
                }
                // The code is only requested here; the outcome comes back through afterEvent.
                SMSSDK.getVerificationCode("86", username);
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                username = usernameInput.getText().toString();
                validateCode = validateInput.getText().toString();
                password = passwordInput.getText().toString();
                repeatPassword = repeatPasswordInput.getText().toString();
                nickname = nicknameInput.getText().toString();

                // Fields are checked in screen order, and only the first empty one is reported.
                if (TextUtils.isEmpty(username)) {
                    showToastRes(R.string.input_username);
                    return;
                }

                if (TextUtils.isEmpty(validateCode)) {
                    showToastRes(R.string.input_validate);
                    return;
                }

                if (TextUtils.isEmpty(password)) {
                    showToastRes(R.string.input_password);
                    return;
                }

                if (TextUtils.isEmpty(repeatPassword)) {
                    // An empty confirmation field shows the confirm-error message, not a "please
                    // enter" prompt.
                    showToastRes(R.string.input_confirm_error);
                    return;
                }

                if (TextUtils.isEmpty(nickname)) {
                    showToastRes(R.string.input_nickname);
                    return;
                }

                // Both fields are known to be non-empty by this point, so in effect this only
                // rejects a mismatch.
                if (!TextUtils.isEmpty(repeatPassword) && !TextUtils.isEmpty(password)
                        && !repeatPassword.equals(password)) {
                    showToastRes(R.string.modify_password_error);
                    return;
                }
                // Registration does not start here; it starts only when the handler receives a
                // successful event 3.
                SMSSDK.submitVerificationCode("86", username, validateCode);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops SDK callbacks from reaching this activity after it is destroyed.
        SMSSDK.unregisterAllEventHandler();
    }


    /**
     * A Handler built with no arguments uses the looper of the thread that creates it, here the
     * main thread where the activity is built.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            Log.e("event", "event=" + event);
            // A result of -1 counts as success; successful events other than 3 are ignored.
            if (result == -1) {
                if (event == 3) {// 提交验证码成功
                    new RegisterTask().execute();
                }
            } else {
                ((Throwable) data).printStackTrace();
                // Any non -1 result is reported as a wrong code; obj is read as a Throwable and
                // its stack trace printed.
                showToast("验证码错误,注册失败!");
            }
        }

    };

    /**
     * Reads the username, password and nickname fields saved by the last register click, not the
     * current text in the inputs.
     */
    public class RegisterTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            if (NetworkUtils2.getNetworkType(context) == 0) {
                showToastRes(R.string.network_connection_error);
                // Cancelling before the dialog is shown means no dismiss is needed, since
                // onPostExecute is then skipped.
                this.cancel(true);
                return;
            }
            showProgressDialog(context, R.string.committing);
        }

        @Override
        protected String doInBackground(String... params) {
            return registerApi.register(username, password, nickname);
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        protected void showResult(String result) {
            // Dismissed first so that the dialog closes on every result path.
            dismissProgressDialog();
            if (result == null) {
                showToast("注册失败!");
                return;
            }
            try {
                JSONObject object = new JSONObject(result);
                // The server's info text is shown whether or not registration succeeded.
                showToast(object.optString("info"));
                // optString returns an empty string when status is missing, so only an exact
                // "success" closes the screen.
                if (object.optString("status").equals("success")) {
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showToast("注册失败!");
            }
        }

    }
}
