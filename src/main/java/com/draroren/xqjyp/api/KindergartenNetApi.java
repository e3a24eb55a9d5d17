/*
 * Builds form-encoded POST requests for a parents' app against the school server's pmobile.php
 * actions. These cover logging in, registering, the main page, teachers, attendance, member and
 * child profiles, feedback, passwords, and the family members linked to a child. Every request
 * carries the language fixed at construction, and all but register carry the parent's id or email
 * together with the password. Most methods hand a HashMap to NetworkUtils2.postForm and return its
 * String result synchronously, while loginByEmail runs an OkHttpUtils request itself and reads the
 * body. The four Callback methods queue an OkHttpUtils request and deliver the response to the
 * callback, reading the current child and nursery ids from AppPreferences.PreferenceStore instead
 * of taking them as arguments. A few calls log their parameters through maskPassword, so the
 * password shows as "***".
 */
package com.draroren.xqjyp.api;

import android.util.Log;

import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.app.util.NetworkUtils2;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * The language is its only state, so one instance can serve any number of calls; each method
 * builds a fresh parameter map.
 */
public class KindergartenNetApi {

    /**
     * Sent as the "language" form field on every request; assigned only in the constructor.
     */
    private String language;

    public KindergartenNetApi(String language) {
        this.language = language;
    }

    /**
     * Same fields as login plus nurseryid, posted to the Login/appmodule action; the response
     * string from postForm is returned as is, with no parsing here.
     */
    public String loginWithNursery(String parentsId, String parentspwd, String nurseryid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("parentsid", parentsId);
        params.put("parentspwd", parentspwd);
        params.put("nurseryid", nurseryid);
        params.put("language", this.language);
        return NetworkUtils2.postForm("http://school-api.example/pmobile.php?s=/Login/appmodule", params);
    }

    /**
     * Returns postForm's result unparsed; the password travels as the plain parentspwd field.
     */
    public String login(String parentsId, String parentspwd) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("parentsid", parentsId);
        params.put("parentspwd", parentspwd);
        params.put("language", this.language);
        return NetworkUtils2.postForm("http://school-api.example/pmobile.php?s=Login/user_login", params);
    }

    /**
     * children is turned into its decimal text, e.g. 12 becomes "12". nurseryid goes through the
     * same concatenation, so a null nurseryid is sent as the text "null". childTime is passed
     * through unchanged as attendtime.
     */
    public String getAttendanceDetail(String parentsId, String parentspwd, int children, String nurseryid, String childTime) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("parentsid", parentsId);
        params.put("parentspwd", parentspwd);
        params.put("childid", "" + children);
        params.put("nurseryid", "" + nurseryid);
        params.put("attendtime", childTime);
        params.put("language", this.language);
        return NetworkUtils2.postForm("http://school-api.example/pmobile.php?s=/Attendance/attendetail_822/", params);
    }

	public String getMainPage(String parentsId, String parentspwd) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("parentsid", parentsId);
        params.put("parentspwd", parentspwd);
    	// Math.random() yields a fresh value in [0, 1) on each call, so repeated main page
    	// requests for the same parent differ in the r field.
    	params.put("r", "" + Math.random());
    	params.put("language", this.language);
    	return NetworkUtils2.postForm("http://school-api.example/pmobile.php?s=/Main/main/", params);
    }

    /**
     * childid is an int here and is sent as its decimal text.
     */
    public String getTeacherList(String parentsId, String parentspwd, int childid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("parentsid", parentsId);
        params.put("parentspwd", parentspwd);
        params.put("childid", "" + childid);
        params.put("language", this.language);
        return NetworkUtils2.postForm("http://school-api.example/pmobile.php?s=/Teacher/teacherlist_30", params);
    }


    /**
     * Unlike the other synchronous calls, this one goes through OkHttpUtils directly. execute()
     * blocks until the response arrives and throws IOException on failure, so on Android it has to
     * run off the main thread.
     */
    public String loginByEmail(String parentsemail, String parentspwd) throws IOException {
        HashMap<String, String> params = new HashMap<>();
        params.put("parentsemail", parentsemail);
        params.put("parentspwd", parentspwd);
        params.put("language", this.language);
        // The logged map is a masked copy, so the log shows "***" while params itself still
        // carries the password to the server.
        Logger.d("http://school-api.example/pmobile.php?s=/Login/login/" + maskPassword(params));
        ResponseBody responseBody = OkHttpUtils.post().url("http://school-api.example/pmobile.php?s=/Login/login/").params(params).build().execute().body();
        try {
            InputStream stream = responseBody.byteStream();
            String result = readStream(stream);
            return  result;
        } finally {
            responseBody.close();
        }
    }

    /**
     * Reads until read returns -1 at end of stream, each read filling at most 4096 bytes, so a
     * 10000-byte body may arrive as 4096, 4096 and 1808. The bytes are decoded once with the
     * platform default charset. The stream is not closed here; loginByEmail closes the response
     * body that owns it.
     */
    public String readStream(InputStream inputStream) throws IOException {
        // collect all bytes first so multi-byte characters are not split between chunks
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = inputStream.read(b)) != -1;) {
            out.write(b, 0, n);
        }
        return new String(out.toByteArray());
    }

    public String sendFeedback(String parentsId, String parentspwd, String classId, String content, int isOpen) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("parentsid", parentsId);
        params.put("parentspwd", parentspwd);
        params.put("classid", classId);
        params.put("content", content);
        // isOpen is sent as decimal text, so 0 becomes "0" and 1 becomes "1".
        params.put("is_open", "" + isOpen);
        params.put("language", this.language);
        return NetworkUtils2.postForm("http://school-api.example/pmobile.php?s=/Feedback/feedback/", params);
    }

    /**
     * Differs from sendFeedback by having no classid or is_open and by posting to the APPfeedback
     * action.
     */
    public String sendAppFeedback(String parentsId, String parentspwd, String content) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("parentsid", parentsId);
        params.put("parentspwd", parentspwd);
        params.put("content", content);
        params.put("language", this.language);
        return NetworkUtils2.postForm("http://school-api.example/pmobile.php?s=/Feedback/APPfeedback/", params);
    }

    /**
     * Sends the stored login password as parentspwd alongside oldpass and newpass; no comparison
     * between them happens here.
     */
    public String modifyPassword(String parentsId, String parentspwd, String oldpass, String newpass) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("parentsid", parentsId);
        params.put("parentspwd", parentspwd);
        params.put("oldpass", oldpass);
        params.put("newpass", newpass);
        params.put("language", this.language);
        return NetworkUtils2.postForm("http://school-api.example/pmobile.php?s=/Person/modifypassword", params);
    }

    /**
     * The only request without parentsid: the new account is identified by parentstel alongside
     * its password and name.
     */
    public String register(String parentstel, String parentspwd, String parentsname) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("parentstel", parentstel);
        params.put("parentspwd", parentspwd);
        params.put("parentsname", parentsname);
        params.put("language", this.language);
        return NetworkUtils2.postForm("http://school-api.example/pmobile.php?s=/Register/register", params);
    }

    public String getMemberInfo(String parentsid, String parentspwd) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("parentsid", parentsid);
        params.put("parentspwd", parentspwd);
        params.put("language", this.language);
        // Logs before posting; the logged copy has parentspwd replaced by "***".
        logParams("http://school-api.example/pmobile.php?s=/Member/MemberInfo", params);
        return NetworkUtils2.postForm("http://school-api.example/pmobile.php?s=/Member/MemberInfo", params);
    }

    public String editMember(String parentsid, String parentspwd, String name, String sex, String wx, String email) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("parentsid", parentsid);
        params.put("parentspwd", parentspwd);
        params.put("name", name);
        params.put("sex", sex);
        params.put("weixin", wx);
        params.put("email", email);
        params.put("language", this.language);
        return NetworkUtils2.postForm("http://school-api.example/pmobile.php?s=/Member/EditMember", params);
    }

    public String editAvatar(String parentsid, String parentspwd, String nurseryid, String avatar) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("parentsid", parentsid);
        params.put("parentspwd", parentspwd);
        params.put("nurseryid", nurseryid);
        params.put("avatar", avatar);
        params.put("language", this.language);
        return NetworkUtils2.postForm("http://school-api.example/pmobile.php?s=/Member/EditAvatar", params);
    }

    public String getChildInfo(String parentsid, String parentspwd, String childid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("parentsid", parentsid);
        params.put("parentspwd", parentspwd);
        params.put("childid", childid);
        params.put("language", this.language);
        // Same masked logging as getMemberInfo, now including childid.
        logParams("http://school-api.example/pmobile.php?s=/Member/ChildInfo", params);
        return NetworkUtils2.postForm("http://school-api.example/pmobile.php?s=/Member/ChildInfo", params);
    }

    /**
     * card_type is put last, after language, but HashMap keeps no insertion order, so its position
     * has no effect on the request.
     */
    public String editChild(String parentsid, String parentspwd, String childid, String relationid, String name, String sex, String birthday, String card_number,String card_type) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("parentsid", parentsid);
        params.put("parentspwd", parentspwd);
        params.put("childid", childid);
        params.put("relationid", relationid);
        params.put("name", name);
        params.put("sex", sex);
        params.put("birthday", birthday);
        params.put("card_number", card_number);
        params.put("language", this.language);
        params.put("card_type",card_type);
        logParams("http://school-api.example/pmobile.php?s=/Member/EditChild", params);
        return NetworkUtils2.postForm("http://school-api.example/pmobile.php?s=/Member/EditChild", params);
    }

    public String editChildAvatar(String parentsid, String parentspwd, String nurseryid, String childid, String avatar) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("parentsid", parentsid);
        params.put("parentspwd", parentspwd);
        params.put("nurseryid", nurseryid);
        params.put("childid", childid);
        params.put("avatar", avatar);
        params.put("language", this.language);
        return NetworkUtils2.postForm("http://school-api.example/pmobile.php?s=/Member/EditChildAvatar", params);
    }

    /**
     * today is a long and goes out as its decimal text in the time field.
     */
    public String getChildAttendance(String parentsid, String parentspwd, String nurseryid, String childid, long today) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("parentsid", parentsid);
        params.put("parentspwd", parentspwd);
        params.put("nurseryid", nurseryid);
        params.put("childid", childid);
        params.put("time", ""+ today);
        params.put("language", this.language);
        return NetworkUtils2.postForm("http://school-api.example/pmobile.php?s=/Attendance/Child", params);
    }

    /**
     * Asynchronous: the request is queued through OkHttpUtils and its result or failure goes to
     * callback, so nothing is returned. The child and nursery come from stored preferences, with 0
     * and "" passed as the fallback values.
     */
    public void getRelationClass(String parentsid, String parentspwd, Callback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("parentsid", parentsid);
        params.put("parentspwd", parentspwd);
        // The stored int is turned into text, e.g. 5 becomes "5"; the fallback 0 goes out as "0".
        params.put("childid", "" + AppPreferences.PreferenceStore.getInt("childrenid", 0));
        params.put("nurseryid", AppPreferences.PreferenceStore.getString("nurseryid", ""));
        params.put("language", this.language);
        OkHttpUtils.post().url("http://school-api.example/pmobile.php?s=/Member/relation_class").params(params).build().execute(callback);
    }

    /**
     * Uses the same stored child and nursery as getRelationClass; cprelation is sent as decimal
     * text and parentstel as given.
     */
    public void sendRelationRequest(String parentsid, String parentspwd, String parentstel, int cprelation, Callback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("parentsid", parentsid);
        params.put("parentspwd", parentspwd);
        params.put("parentstel", parentstel);
        params.put("cprelation", "" + cprelation);
        params.put("childid", "" + AppPreferences.PreferenceStore.getInt("childrenid", 0));
        params.put("nurseryid", AppPreferences.PreferenceStore.getString("nurseryid", ""));
        params.put("language", this.language);
        OkHttpUtils.post().url("http://school-api.example/pmobile.php?s=/Member/request").params(params).build().execute(callback);;
    }

    /**
     * Needs no argument besides the credentials, since the child and nursery again come from
     * preferences.
     */
    public void getChildCpList(String parentsid, String parentspwd, Callback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("parentsid", parentsid);
        params.put("parentspwd", parentspwd);
        params.put("childid", "" + AppPreferences.PreferenceStore.getInt("childrenid", 0));
        params.put("nurseryid", AppPreferences.PreferenceStore.getString("nurseryid", ""));
        params.put("language", this.language);
        OkHttpUtils.post().url("http://school-api.example/pmobile.php?s=/Member/child_cp_list").params(params).build().execute(callback);;
    }

    /**
     * deleteid is passed through unchanged; the child and nursery come from preferences like the
     * other callback calls.
     */
    public void deleteCp(String parentsid, String parentspwd, String deleteid, Callback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("parentsid", parentsid);
        params.put("parentspwd", parentspwd);
        params.put("deleteid", deleteid);
        params.put("childid", "" + AppPreferences.PreferenceStore.getInt("childrenid", 0));
        params.put("nurseryid", AppPreferences.PreferenceStore.getString("nurseryid", ""));
        params.put("language", this.language);
        OkHttpUtils.post().url("http://school-api.example/pmobile.php?s=/Member/delete_cp").params(params).build().execute(callback);;
    }

    /**
     * Writes at error level under the tag KindergartenNetApi after masking, so the password never
     * reaches the log from here.
     */
    private void logParams(String url, HashMap<String, Object> reqParams) {
        Log.e("KindergartenNetApi", url+"    " + maskPassword(reqParams).toString());
    }

    // copy of the request parameters with the password hidden, for logging
    private static HashMap<String, Object> maskPassword(Map<String, ?> reqParams) {
        // Copying into a new HashMap leaves the caller's map, which still goes out with the
        // request, untouched. The Map<String, ?> parameter accepts both the String and Object maps
        // built above.
        HashMap<String, Object> masked = new HashMap<>(reqParams);
        // Only the parentspwd key is masked, e.g. {parentsid=7, parentspwd=abc} becomes
        // {parentsid=7, parentspwd=***}; a map without that key comes back as an unchanged copy.
        if (masked.containsKey("parentspwd")) {
            masked.put("parentspwd", "***");
        }
        return masked;
    }
}
