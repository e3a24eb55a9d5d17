/*
 * Builds the three comment requests (list, load more and delete). Each one puts the account
 * credentials, a child id, the constructor's language and its own fields into a string map. It
 * then passes the map with a fixed endpoint to NetworkUtils2.postForm and returns whatever that
 * call gives back. The language, set once at construction, is the only state the methods share.
 */
package com.draroren.xqjyp.api;

import com.draroren.app.util.NetworkUtils2;

import java.util.HashMap;
import java.util.Map;

public class CommentRequest {

    /**
     * Language code sent as the "language" field of every request. It never changes after
     * construction.
     */
    private String language;

    public CommentRequest(String language) {
        this.language = language;
    }

    public String buildListUrl(String parentsid, String parentspwd, int childid) {
        Map<String, String> params = new HashMap<>();
        params.put("parentsid", parentsid);
        params.put("parentspwd", parentspwd);
        params.put("childid", childid + "");
        params.put("language", language);

        String url = "http://server.example/pmobile.php?s=/Comment/commentlist_241";

        return NetworkUtils2.postForm(url, params);
    }

    public String buildLoadMoreUrl(String parentsid, String parentspwd, int childid, String minid) {
        Map<String, String> params = new HashMap<>();
        params.put("parentsid", parentsid);
        params.put("parentspwd", parentspwd);
        params.put("childid", childid + "");
        // minid is put in as given. HashMap allows null values, so a null minid stays in the map
        // as a null value and is not left out.
        params.put("minid", minid);
        params.put("language", language);

        String url = "http://server.example/pmobile.php?s=/Comment/commentloadmore";

        return NetworkUtils2.postForm(url, params);
    }

    public String buildDeleteUrl(String parentsid, String parentspwd, int childid, String commentid) {
        Map<String, String> params = new HashMap<>();
        params.put("parentsid", parentsid);
        params.put("parentspwd", parentspwd);
        params.put("childId", childid + "");
        params.put("commentid", commentid);
        params.put("language", language);

        String url = "http://server.example/pmobile.php?s=/Comment/commentdel";

        return NetworkUtils2.postForm(url, params);
    }
}
