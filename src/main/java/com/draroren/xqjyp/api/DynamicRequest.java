/*
 * Wraps the dynamic-feed and diary endpoints, and every method fills a string map with the account
 * credentials and the language given at construction. The build… methods pass that map to
 * NetworkUtils2.postForm and return its result. The post… methods send it with OkHttpUtils and
 * report back only through the supplied Callback. Many methods read the current child id or
 * nursery id from AppPreferences.preferences, so those values should be stored first, or 0 and the
 * empty string are sent instead.
 */
package com.draroren.xqjyp.api;

import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.app.util.NetworkUtils2;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.HashMap;
import java.util.Map;

public class DynamicRequest {

    /**
     * Language code added as "language" to every request built here.
     */
    private String language;

    public DynamicRequest(String language) {
        this.language = language;
    }

    public String buildListUrl(String parentsid, String parentspwd, Integer classid, Integer typeid){
        Map<String, String> params = new HashMap<>();
        params.put("parentsid", parentsid);
        params.put("parentspwd", parentspwd);
        // A null classid or typeid leaves that key out of the map. For example, classid=3 with
        // typeid=null adds "classid"="3" and no "typeid".
        if (classid!=null){
            params.put("classid", classid + "");
        }
        if (typeid!=null){
            params.put("typeid", typeid + "");
        }
        // The child id and nursery id come from stored preferences, with 0 and the empty string as
        // fallbacks.
        params.put("childid", AppPreferences.preferences.getInt("childrenid", 0) + "");
        params.put("nurseryid", AppPreferences.preferences.getString("nurseryid", ""));
        params.put("language", language);

        String url = "http://server.example/pmobile.php?s=/Dynamic/DynamicList/";

        return NetworkUtils2.postForm(url, params);
    }

    /**
     * 点赞
     */
    public void postLike(String parentsid, String parentspwd, int dynamicid, Callback cb){
        // Nothing is returned, so the caller learns whether the like for this dynamic succeeded
        // only through cb.
        Map<String, String> params = new HashMap<>();
        params.put("parentsid", parentsid);
        params.put("parentspwd", parentspwd);
        params.put("dynamicid", dynamicid + "");
        params.put("nurseryid", AppPreferences.preferences.getString("nurseryid", ""));
        params.put("language", language);

        String url = "http://server.example/pmobile.php?s=/Dynamic/dynamiclikes";

        // OkHttpUtils builds a POST form from the map and runs it with cb, which receives the
        // response or the error.
        OkHttpUtils
                .post().url(url).params(params).build()
                .execute(cb);
    }


    /**
     * 宝宝动态评论
     * POST
     */
    public void postComment(String parentsid, String parentspwd, int dynamicid, String content, String commentid, Callback cb){
        Map<String, String> params = new HashMap<>();
        params.put("parentsid", parentsid);
        params.put("parentspwd", parentspwd);
        // -1 means no dynamic, so dynamicid=-1 leaves the "dynamicid" field out, while any other
        // value, including 0, is sent. A null content or commentid likewise drops "content" or
        // "comment_id", and the second key uses an underscore.
        if (dynamicid!=-1){
            params.put("dynamicid", dynamicid + "");
        }
        if (content!=null){
            params.put("content", content);
        }
        if (commentid!=null){
            params.put("comment_id", commentid);
        }
        params.put("nurseryid", AppPreferences.preferences.getString("nurseryid", ""));
        params.put("language", language);

        String url = "http://server.example/pmobile.php?s=/Dynamic/dynamic_comment";

        OkHttpUtils
                .post().url(url).params(params).build()
                .execute(cb);
    }

    /**
     * 宝宝动态评论列表
     * POST
     */
    public void postCommentList(String parentsid, String parentspwd, int dynamicid, String minid, Callback cb){
        Map<String, String> params = new HashMap<>();
        params.put("parentsid", parentsid);
        params.put("parentspwd", parentspwd);
        params.put("dynamicid", dynamicid + "");
        // minid is optional here: null leaves the key out, and any other string is sent unchanged.
        if (minid!=null){
            params.put("minid", minid);
        }
        params.put("nurseryid", AppPreferences.preferences.getString("nurseryid", ""));
        params.put("language", language);

        String url = "http://server.example/pmobile.php?s=/Dynamic/DynamicCommentList";

        OkHttpUtils
                .post().url(url).params(params).build()
                .execute(cb);
    }

    /**
     * Same form as buildListUrl plus a required minid. For example, minid=120 adds "minid"="120"
     * before the map goes to the ListMore endpoint.
     */
    public String buildListMoreUrl(String parentsid, String parentspwd, Integer classid, Integer typeid, int minid){
        Map<String, String> params = new HashMap<>();
        params.put("parentsid", parentsid);
        params.put("parentspwd", parentspwd);
        if (classid!=null){
            params.put("classid", classid + "");
        }
        if (typeid!=null){
            params.put("typeid", typeid + "");
        }
        params.put("childid", AppPreferences.preferences.getInt("childrenid", 0) + "");
        params.put("nurseryid", AppPreferences.preferences.getString("nurseryid", ""));
        params.put("minid", minid + "");
        params.put("language", language);

        String url = "http://server.example/pmobile.php?s=/Dynamic/DynamicListMore/";

        return NetworkUtils2.postForm(url, params);
    }


    public String buildAddToChildUrl(String parentsid, String parentspwd, int dynamicid,
                                     int childid, String picid) {
        // Unlike most methods here, the child id comes from the childid argument rather than
        // preferences, and no nursery id is sent.
        Map<String, String> params = new HashMap<String, String>();
        params.put("parentsid", parentsid);
        params.put("parentspwd", parentspwd);
        params.put("dynamicid", dynamicid + "");
        params.put("childid", childid + "");
        if (picid!=null){
            params.put("picid", picid);
        }
        params.put("language", language);

        String url = "http://server.example/pmobile.php?s=/Dynamic/AddtoChild/";

        return NetworkUtils2.postForm(url, params);
    }

    public String buildDeletePicUrl(String parentsid, String parentspwd,
                                    int dynamicid, String picid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("parentsid", parentsid);
        params.put("parentspwd", parentspwd);
        params.put("dynamicid", dynamicid + "");
        // Uses the stored child id, and a null picid is left out.
        params.put("childid", AppPreferences.preferences.getInt("childrenid", 0) + "");
        if (picid!=null){
            params.put("picid", picid);
        }
        params.put("language", language);

        String url = "http://server.example/pmobile.php?s=/Dynamic/DynamicDeletePic/";

        return NetworkUtils2.postForm(url, params);
    }


    public String buildDeleteUrl(String parentsid, String parentspwd, int dynamicid){
        Map<String, String> params = new HashMap<>();
        params.put("parentsid", parentsid);
        params.put("parentspwd", parentspwd);
        params.put("dynamicid", dynamicid + "");
        params.put("childid", AppPreferences.preferences.getInt("childrenid", 0) + "");
        params.put("language", language);

        String url = "http://server.example/pmobile.php?s=/Dynamic/DynamicDelete/";

        return NetworkUtils2.postForm(url, params);
    }


    /**
     * The diary methods take the child id from the caller, send recordsortid as a decimal string
     * and add no nursery id.
     */
    public String buildDiaryReleaseUrl(String parentsid, String parentspwd, int childid,
                                       String diary, int recordsortid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("parentsid", parentsid);
        params.put("parentspwd", parentspwd);
        params.put("childid", childid + "");
        params.put("diary", diary);
        params.put("recordsortid", recordsortid + "");
        params.put("language", language);

        String url = "http://server.example/pmobile.php?s=/Diary/diaryrelease/";

        return NetworkUtils2.postForm(url, params);
    }

    public String buildChildAudioUrl(String parentsid, String parentspwd,
                                     int childid, int classid,
                                     String diary, String childaudio, int recordsortid) {

        // Like buildDiaryReleaseUrl but also sends classid and childaudio. diary and childaudio
        // are put in as given, so null values stay in the map.
        Map<String, String> params = new HashMap<String, String>();
        params.put("parentsid", parentsid);
        params.put("parentspwd", parentspwd);
        params.put("childid", childid + "");
        params.put("classid", classid + "");
        params.put("diary", diary);
        params.put("childaudio", childaudio);
        params.put("recordsortid", recordsortid + "");
        params.put("language", language);

        String url = "http://server.example/pmobile.php?s=/Diary/childaudio/";

        return NetworkUtils2.postForm(url, params);
    }

    public void postAdd(String parentsid, String parentspwd, String nurseryid,
                        int typeid, int classid, String is_open, String diary, String videoPic, String videoPath, Callback cb) {
        // Sends the DynamicAdd fields with video_pic and video_path in place of allpic, takes
        // is_open as a string, and reports the result asynchronously through cb.
        Map<String, String> params = new HashMap<>();
        params.put("parentsid", parentsid);
        params.put("parentspwd", parentspwd);
        params.put("nurseryid", nurseryid);
        params.put("typeid", typeid + "");
        params.put("classid", classid + "");
        params.put("childid", AppPreferences.preferences.getInt("childrenid", 0) + "");
        params.put("is_open", is_open);
        params.put("diary", diary);
        params.put("video_pic", videoPic);
        params.put("video_path", videoPath);
        params.put("language", language);

        String url = "http://server.example/pmobile.php?s=/Dynamic/DynamicAdd/";

        OkHttpUtils
                .post().url(url).params(params).build()
                .execute(cb);
    }
}
