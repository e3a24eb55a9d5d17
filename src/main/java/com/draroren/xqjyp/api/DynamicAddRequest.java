/*
 * Builds the form for adding a dynamic entry and returns the result of NetworkUtils2.postForm for
 * the DynamicAdd endpoint. The form holds the caller's account, nursery, type, class, visibility,
 * text and picture fields, plus the stored child id and the constructor's language.
 */
package com.draroren.xqjyp.api;

import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.app.util.NetworkUtils2;

import java.util.HashMap;
import java.util.Map;

public class DynamicAddRequest {

    private String language;

    public DynamicAddRequest(String language) {
        this.language = language;
    }

    public String buildUrl(String parentsid, String parentspwd, String nurseryid, int typeId, int classId, int is_open, String diary, String allpic) {
        Map<String, String> params = new HashMap<>();
        params.put("parentsid", parentsid);
        params.put("parentspwd", parentspwd);
        params.put("nurseryid", nurseryid);
        params.put("typeid", typeId + "");
        params.put("classid", classId + "");
        params.put("is_open", is_open + "");
        // The child id is read from stored preferences, not passed by the caller, and is 0 if
        // nothing has been saved.
        params.put("childid", AppPreferences.preferences.getInt("childrenid", 0) + "");
        params.put("diary", diary);
        params.put("allpic", allpic);
        params.put("language", language);

        String url = "http://server.example/pmobile.php?s=/Dynamic/DynamicAdd/";

        return NetworkUtils2.postForm(url, params);
    }
}
