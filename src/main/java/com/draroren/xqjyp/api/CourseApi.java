/*
 * Sends the course list and course detail requests as POST forms through OkHttpUtils, starting
 * from the parameter map that ChildServiceApi.buildCommonParams returns, and hands each response
 * to the caller's callback instead of returning it.
 */
package com.draroren.xqjyp.api;

import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.HashMap;

public class CourseApi {
    public void getCourseList(Callback callback) {
        HashMap<String, String> params = ChildServiceApi.buildCommonParams();
        Logger.d(params);
        OkHttpUtils
                .post()
                .url("http://parents.example/pmobile.php?s=/Course/course")
                .params(params)
                .build()
                .execute(callback);
    }

    /**
     * The three arguments go into the common map under keys of the same names, so they overwrite
     * any common entry that already uses one of those keys.
     */
    public void getCourseDetails(String courseid, String course_classid, String type, Callback callback) {
        HashMap<String, String> params = ChildServiceApi.buildCommonParams();
        params.put("courseid", courseid);
        params.put("course_classid", course_classid);
        params.put("type", type);
        OkHttpUtils
                .post()
                .url("http://parents.example/pmobile.php?s=/Course/course_details")
                .params(params)
                .build()
                .execute(callback);
    }
}
