/*
 * Wraps the story and activity form posts to the parents' server. Each method builds a fresh
 * parameter map with the parent's id and password under the keys parentsid and parentspwd, adds
 * its own ids, and appends the language chosen at construction. It then returns the string that
 * NetworkUtils2.postForm gives back for that endpoint. Only language is shared between calls, so
 * the methods carry no order requirement among themselves. Success or failure of any call is
 * visible only in the returned text, which callers have to parse.
 */
package com.draroren.xqjyp.api;

import com.draroren.app.util.NetworkUtils2;

import java.util.HashMap;

public class StoryActivityApi {
    /**
     * Sent as the language field of every request; set once by the constructor and not changed
     * afterwards.
     */
    private String language;

    public StoryActivityApi(String language) {
        this.language = language;
    }

    /**
     * Int ids go out as decimal text, for example childId 7 becomes the value 7 under childid.
     */
    public String getStoryList(String parentid, String parentpwd, int childId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("parentsid", parentid);
        params.put("parentspwd", parentpwd);
        params.put("childid", childId + "");
        params.put("language", language);
        return NetworkUtils2.postForm("http://parents.example/pmobile.php?s=/Storylist/storylist", params);
    }

    /**
     * Sends the same child, credential and language fields as getStoryList, plus lastId, to the
     * load-more endpoint.
     */
    public String loadMoreStories(String parentid, String parentpwd, int childId, int lastId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("parentsid", parentid);
        params.put("parentspwd", parentpwd);
        params.put("childid", childId + "");
        params.put("", lastId + "");
        params.put("language", language);
        return NetworkUtils2.postForm("http://parents.example/pmobile.php?s=/Storylist/storylistloadmore", params);
    }

    /**
     * Posts storyId together with the child and credential fields; the caller learns the outcome
     * only from the returned text.
     */
    public String deleteStory(String parentid,String parentpwd,int childId, int storyId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("parentsid", parentid);
        params.put("parentspwd", parentpwd);
        params.put("childid", childId + "");
        params.put("", storyId + "");
        params.put("language", language);
        return NetworkUtils2.postForm("http://parents.example/pmobile.php?s=/Storylist/deletestory", params);
    }

    public String getClassStoryList(String parentid,String parentpwd,int childId, int classId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("parentsid", parentid);
        params.put("parentspwd", parentpwd);
        params.put("classid", classId + "");
        params.put("language", language);
        return NetworkUtils2.postForm("http://parents.example/pmobile.php?s=/Storylist/bjstorylist", params);
    }

    public String loadMoreClassStories(String parentid,String parentpwd,int childId, int classId, int lastId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("parentsid", parentid);
        params.put("parentspwd", parentpwd);
        params.put("", lastId + "");
        params.put("classid", classId + "");
        params.put("language", language);
        return NetworkUtils2.postForm("http://parents.example/pmobile.php?s=/Storylist/bjstorylistloadmore", params);
    }

    /**
     * Same field set as deleteStory, sent to the add-to-tree endpoint instead.
     */
    public String addStoryToTree(String parentid,String parentpwd,int childId, int storyId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("parentsid", parentid);
        params.put("parentspwd", parentpwd);
        params.put("childid", childId + "");
        params.put("", storyId + "");
        params.put("language", language);
        return NetworkUtils2.postForm("http://parents.example/pmobile.php?s=/Storylist/addtotree", params);
    }

    public String getActivityList(String parentid,String parentpwd,String nurseryid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("parentsid", parentid);
        params.put("parentspwd", parentpwd);
        params.put("nurseryid", nurseryid);
        // The parent's id is sent twice, once as parentsid and again as pid.
        params.put("pid", parentid);
        params.put("language", language);
        return NetworkUtils2.postForm("http://parents.example/pmobile.php?s=/Activity/activitylist", params);
    }

    public String loadMoreActivities(String parentid,String parentpwd,String nurseryId,int lastId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("parentsid", parentid);
        params.put("parentspwd", parentpwd);
        // Concatenation leaves a non-null nurseryId unchanged and turns a null one into the
        // four-letter text null.
        params.put("nurseryid", nurseryId + "");
        params.put("", lastId + "");
        params.put("language", language);
        return NetworkUtils2.postForm("http://parents.example/pmobile.php?s=/Activity/activitylistloadmore", params);
    }

    /**
     * Sign-up sends, besides the credentials, the activity id, the nursery, the pid passed in, the
     * child's id and name, and a contact phone, each as its own form field.
     */
    public String signUpForActivity(String parentid,String parentpwd,int activityId, String nurseryId, String pid, int childId, String childName, String phone) {
        HashMap<String, String> params = new HashMap<>();
        params.put("parentsid", parentid);
        params.put("parentspwd", parentpwd);
        params.put("", activityId + "");
        params.put("nurseryid", nurseryId + "");
        // pid is already a String, so a null pid reaches the server as the text null rather than
        // being left out.
        params.put("pid", pid + "");
        params.put("childid", childId + "");
        params.put("childname", childName);
        params.put("phone", phone);
        params.put("language", language);
        return NetworkUtils2.postForm("http://parents.example/pmobile.php?s=/Activity/baoming", params);
    }
}
