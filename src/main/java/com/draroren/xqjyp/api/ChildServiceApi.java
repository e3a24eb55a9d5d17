/*
 * Posts form requests to the school server and hands each response to the caller's OkHttpUtils
 * Callback, which receives it asynchronously. Parent, nursery, child and class ids and the parent
 * password are read lazily from AppPreferences into static fields. buildCommonParams copies them
 * into a fresh map, and most request methods add their own fields to that map before posting. The
 * cached values are shared by all callers and by ParentApi, and they stay in place until
 * clearCache resets them. After the stored preferences change, clearCache must run before the next
 * request, or the old values are sent.
 */
package com.draroren.xqjyp.api;

import com.orhanobut.logger.Logger;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.draroren.xqjyp.config.AppPreferences;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.HashMap;

/**
 * 孩子
 */
public class ChildServiceApi {

    /**
     * Each cache field is static, so one value is shared by every caller and instance. When a
     * field is null or an empty string, the matching getter reads AppPreferences again.
     */
    private static String parentsIdCache;
    private static String parentsPwdCache;
    private static String nurseryIdCache;
    private static String childIdCache;
    private static String classIdCache;

    public static String getParentsId() {
        if (!TextUtils.isEmpty(parentsIdCache)) {
            return parentsIdCache;
        }
        // A missing preference yields an empty string. The isEmpty check above treats that as
        // uncached, so the preference is reread on every call until a non-empty value is saved.
        parentsIdCache = AppPreferences.preferences.getString("parentsid", "");
        return parentsIdCache;
    }

    public static String getParentsPwd() {
        if (!TextUtils.isEmpty(parentsPwdCache)) {
            return parentsPwdCache;
        }
        parentsPwdCache = AppPreferences.preferences.getString("parentspwd", "");
        return parentsPwdCache;
    }

    public static String getChildId() {
        if (!TextUtils.isEmpty(childIdCache)) {
            return childIdCache;
        }
        // The int preference is turned into text by concatenation. When the key is absent, the
        // default 0 becomes "0", which is non-empty, so it stays cached until clearCache runs.
        childIdCache = ("" + AppPreferences.preferences.getInt("childrenid", 0));
        return childIdCache;
    }


    public static String getNurseryId() {
        if (!TextUtils.isEmpty(nurseryIdCache)) {
            return nurseryIdCache;
        }
        nurseryIdCache = AppPreferences.preferences.getString("nurseryid", "");
        return nurseryIdCache;
    }

    public static String getClassId() {
        if (!TextUtils.isEmpty(classIdCache)) {
            return classIdCache;
        }
        // This uses the same int-to-text conversion as getChildId, so a missing classid is cached
        // as "0".
        classIdCache = ("" + AppPreferences.preferences.getInt("classid", 0));
        return classIdCache;
    }

    /**
     * Setting the fields to null makes each getter reread AppPreferences on its next call. The
     * stored preferences themselves are left untouched.
     */
    public static void clearCache() {
        Logger.d("");
        parentsIdCache = null;
        parentsPwdCache = null;
        nurseryIdCache = null;
        childIdCache = null;
        classIdCache = null;
    }

    /**
     * A new map is built on every call, so a caller may add or overwrite entries without affecting
     * other requests. The five ids come from the cached getters and reflect whatever was read
     * since the last clearCache.
     */
    public static HashMap<String, String> buildCommonParams() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("parentsid", getParentsId());
        hashMap.put("parentspwd", getParentsPwd());
        hashMap.put("nurseryid", getNurseryId());
        hashMap.put("childid", getChildId());
        hashMap.put("classid", getClassId());
        hashMap.put("language", "");
        return hashMap;
    }

    /**
     * Unlike the methods below, this sends a GET whose only parameter is the device id, with no
     * credentials.
     */
    public void getEnvironmentRecord( String deviceId, Callback callback) {
        OkHttpUtils.get()
                .url("http://api.school-app.example/iot.php?s=/Record/GetEnvironmentRecord")

                .addParams("deviceId",deviceId)
                .build()
                .execute(callback);
    }


    /**
     * This posts with no form fields at all, not even the common credentials.
     */
    public void getDywebsiteTypeList(Callback callback) {
        OkHttpUtils.post()
                .url("http://api.school-app.example/pmobile.php?s=/Dywebsite/type_list")
                .build()
                .execute(callback);
    }

    /**
     * minId is optional. With no extra argument, no minid is sent; otherwise only minId[0] is sent
     * as minid and any further values are ignored. The page size is fixed at 20. Example:
     * getWebsiteList("3", cb, "120") posts size=20, typeid=3 and minid=120, while
     * getWebsiteList("3", cb) posts only size and typeid.
     */
    public void getWebsiteList(String typeId,Callback callback ,String ... minId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("size","20");
        params.put("typeid", typeId);
        if(minId.length>0){
            params.put("minid", minId[0]);
        }
        Logger.d(params);
        OkHttpUtils.post()
                .url("http://api.school-app.example/pmobile.php?s=/Dywebsite/website_list")
                .params(params)
                .build()
                .execute(callback);
    }

    public void getLeaveList(String month, Callback callback) {
        // month is added on top of a fresh common map, so it is the only field specific to this
        // request.
        HashMap<String, String> params = buildCommonParams();
        params.put("month", month);
        OkHttpUtils.post()
                .url("http://api.school-app.example/pmobile.php?s=/Childleave/leavelist")
                .params(params)
                .build()
                .execute(callback);
    }

    public void getLeaveDetail(String leaveId, Callback callback) {
        HashMap<String, String> params = buildCommonParams();
        // Only the logged copy below drops parentspwd; the map that is actually sent still carries
        // it.
        params.put("leave_id", leaveId);
        // the password is left out of the log
        HashMap<String, String> logged = new HashMap<>(params);
        logged.remove("parentspwd");
        Logger.d(logged);
        OkHttpUtils.post()
                .url("http://api.school-app.example/pmobile.php?s=/Childleave/leave_detail")
                .params(params)
                .build()
                .execute(callback);
    }

    public void getLeaveTypeList(Callback callback) {
        HashMap<String, String> params = buildCommonParams();
        OkHttpUtils.post()
                .url("http://api.school-app.example/pmobile.php?s=/Childleave/type")
                .params(params)
                .build()
                .execute(callback);
    }

    /**
     * The caller's entries are copied over the common ones with putAll, so a key such as childid
     * in params replaces the cached value. Because params is a raw HashMap, non-String values are
     * not checked at compile time.
     */
    public void addChildLeave( HashMap params,Callback callback) {
        HashMap<String, String> common = ChildServiceApi.buildCommonParams();
        common.putAll(params);
        // the password is left out of the log
        HashMap<String, String> logged = new HashMap<>(common);
        logged.remove("parentspwd");
        Logger.d(new Gson().toJson(logged));
        OkHttpUtils.post()
                .url("http://api.school-app.example/pmobile.php?s=/Childleave/childleave")
                .params(common)
                .build()
                .execute(callback);
    }

    public void revokeLeave(String leaveId, Callback callback) {
        HashMap<String, String> params = buildCommonParams();
        params.put("leave_id", leaveId);
        OkHttpUtils.post()
                .url("http://api.school-app.example/pmobile.php?s=/Childleave/revoke_leave")
                .params(params)
                .build()
                .execute(callback);
    }

    public void getChildCard(Callback callback) {
        HashMap<String, String> params = buildCommonParams();
        OkHttpUtils.post()
                .url("http://api.school-app.example/pmobile.php?s=/Member/child_card")
                .params(params)
                .build()
                .execute(callback);
    }

    /**
     * card_number and card_type are added to the common fields, while deleteCard below sends only
     * card_number.
     */
    public void addCard( String cardNum , String cardType,Callback callback) {
        HashMap<String, String> params = buildCommonParams();
        params.put("card_number", cardNum);
        params.put("card_type", cardType);
        OkHttpUtils.post()
                .url("http://api.school-app.example/pmobile.php?s=/Member/card_add")
                .params(params)
                .build()
                .execute(callback);
    }

    public void deleteCard(String cardNum ,Callback callback) {
        HashMap<String, String> params = buildCommonParams();
        params.put("card_number", cardNum);
        OkHttpUtils.post()
                .url("http://api.school-app.example/pmobile.php?s=/Member/card_del")
                .params(params)
                .build()
                .execute(callback);
    }

    public void deleteAnswer(String answerId ,Callback callback) {
        HashMap<String, String> params = buildCommonParams();
        params.put("answer_id", answerId);
        OkHttpUtils.post()
                .url("http://api.school-app.example/pmobile.php?s=/QuestionNew/answer_delete")
                .params(params)
                .build()
                .execute(callback);
    }

    /**
     * 查看其他家长的故事列表
     * @param othersId
     * @param callback
     */
    public void getThisParentStoryList( String othersId ,Callback callback) {
        HashMap<String, String> params = buildCommonParams();
        params.put("othersid", othersId);
        OkHttpUtils.post()
                .url("http://api.school-app.example/pmobile.php?s=/Story/ThisParentStoryList/")
                .params(params)
                .build()
                .execute(callback);
    }

    /**
     * 查看其他家长的故事列表 更多
     * @param othersId
     * @param minId
     * @param callback
     */
    public void getThisParentStoryListMore( String othersId ,String minId ,Callback callback) {
        // The paging key here is min_id, with an underscore, while getWebsiteList sends minid;
        // each method uses its own key name.
        HashMap<String, String> params = buildCommonParams();
        params.put("othersid", othersId);
        params.put("min_id", minId);
        OkHttpUtils.post()
                .url("http://api.school-app.example/pmobile.php?s=/Story/ThisParentStoryListMore/")
                .params(params)
                .build()
                .execute(callback);
    }


}
