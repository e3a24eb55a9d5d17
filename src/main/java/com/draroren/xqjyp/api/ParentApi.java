/*
 * Wraps parent-side server endpoints, one method each, posting form fields and either returning
 * the response text or passing the response to an OkHttpUtils Callback. Three styles coexist.
 * String methods pass a map to NetworkUtils2.postForm. Methods that throw IOException call
 * OkHttpUtils synchronously and read the body. Void methods enqueue through OkHttpUtils with a
 * Callback. Credentials come either from the arguments or, in methods using buildCommonParams and
 * in the health methods, from ChildServiceApi's static cached getters; in those methods the
 * parentsId and parentsPwd arguments are not read.
 */
package com.draroren.xqjyp.api;

import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.app.util.NetworkUtils2;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.HashMap;

public class ParentApi {

    /**
     * Sent as the language field by buildCommonParams, the knowledge methods,
     * getQuestionClassList, getMyStoryListMore, getGrowthClassList, getStoryParentTop,
     * getAssessList, getStoryInfo and addStoryStar. The other requests that build their own fields
     * leave it out.
     */
    private String language;
    /**
     * The sign argument is stored unchanged as the language value, and the instance holds no other
     * state.
     */
    public ParentApi(String sign ) {
        this.language= sign;
    }


    /**
     * 获取类型列表
     * @param parentsId
     * @param parentsPwd
     * @param childId
     * @return
     */
    public String getKnowledgeTypeList(String parentsId, String parentsPwd, int childId) {
        // childId is an int and becomes text by concatenation, so 0 is sent as "0". The map is
        // typed String to Object to match what postForm is called with.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("parentsid", parentsId);
        hashMap.put("parentspwd", parentsPwd);
        hashMap.put("childid", "" + childId);
        hashMap.put("language",language);
        // The text from postForm is returned without parsing, so callers decode the JSON
        // themselves.
        String json = NetworkUtils2.postForm("http://api.school-app.example/pmobile.php?s=/Knowledge/newknowledgetypelist", hashMap);
        return json;
    }

    /**
     * 获取知识库数据
     * @param parentsId
     * @param parentsPwd
     * @param childId
     * @param typeId
     * @return
     */
    public String getKnowledgeList(String parentsId, String parentsPwd, int childId, String typeId) {
        // Each knowledge request builds its map by hand from the arguments. It therefore sends the
        // caller's credentials rather than the cached ones and omits nurseryid.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("parentsid", parentsId);
        hashMap.put("parentspwd", parentsPwd);
        hashMap.put("childid", "" + childId);
        hashMap.put("typeid", typeId);
        hashMap.put("language",language);
        String json = NetworkUtils2.postForm("http://api.school-app.example/pmobile.php?s=/Knowledge/knowledgelist", hashMap);
        return json;
    }

    /**
     * 获取知识库更多数据
     * @param parentsId
     * @param parentsPwd
     * @param childId
     * @param minId
     * @param typeId
     * @return
     */
    public String loadMoreKnowledge(String parentsId, String parentsPwd, int childId, String minId, String typeId) {
        // This sends the same fields as getKnowledgeList plus minid, the paging key for this
        // endpoint. minId is passed through as given.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("parentsid", parentsId);
        hashMap.put("parentspwd", parentsPwd);
        hashMap.put("childid", "" + childId);
        hashMap.put("minid", minId);
        hashMap.put("typeid", typeId);
        hashMap.put("language",language);
        String json = NetworkUtils2.postForm("http://api.school-app.example/pmobile.php?s=/Knowledge/knowledgeloadmore/", hashMap);
        return json;
    }

    /**
     * 根据知识id得到详情
     * @param parentsId
     * @param parentsPwd
     * @param knowledgeId
     * @return
     */
    public String getKnowledgeDetail(String parentsId, String parentsPwd, String knowledgeId) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("parentsid", parentsId);
        hashMap.put("parentspwd", parentsPwd);
        hashMap.put("", knowledgeId);
        hashMap.put("language",language);
        String json = NetworkUtils2.postForm("http://api.school-app.example/pmobile.php?s=/Knowledge/knowledgedetail/", hashMap);
        return json;
    }

    /**
     * 获取问题分类
     * @param parentsId
     * @param parentsPwd
     * @return
     */
    public String getQuestionClassList(String parentsId, String parentsPwd) {
        // Like the knowledge requests, this map is built by hand and holds only the two
        // credentials and language.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("parentsid", parentsId);
        hashMap.put("parentspwd", parentsPwd);
        hashMap.put("language",language);

        String json = NetworkUtils2.postForm("http://api.school-app.example/pmobile.php?s=/Question/question_class", hashMap);
        return json;
    }

    /**
     * 添加新问题
     * @param parentsId
     * @param parentsPwd
     * @param questionClass
     * @param parentsName
     * @param parentsAvatar
     * @param title
     * @param content
     * @param newsId    视频id   可选
     * @param answer_uid    回答者id   可选
     * @return
     */
    public String addQuestion(String parentsId, String parentsPwd , String questionClass , String parentsName , String parentsAvatar, String title, String content, String newsId, String answer_uid) {
        // The parentsId and parentsPwd arguments are not read here, because buildCommonParams
        // supplies the cached credentials. newsId and answer_uid are added only when non-null, so
        // passing null leaves the field out rather than sending an empty value.
        HashMap<String, Object> hashMap = buildCommonParams();
        hashMap.put("question_class", questionClass);
        hashMap.put("parentsname", parentsName);
        hashMap.put("parentsavatar", parentsAvatar);
        hashMap.put("title", title);
        hashMap.put("content", content);
        if(newsId!=null){
            hashMap.put("news_id",newsId);
        }
        if(answer_uid!=null){
            hashMap.put("answer_uid", answer_uid);
        }
        String json = NetworkUtils2.postForm("http://api.school-app.example/pmobile.php?s=/Question/question_add", hashMap);
        return json;
    }
    /**
     * 获取问题列表
     * @param parentsId
     * @param parentsPwd
     * @param questionClass
     * @return
     */
    public String  getQuestionList(String parentsId, String parentsPwd ,String questionClass) {
        // A null questionClass leaves question_class out of the request entirely.
        HashMap<String, Object> hashMap = buildCommonParams();
        if (questionClass !=null){
            hashMap.put("question_class", questionClass);
        }
        String json = NetworkUtils2.postForm("http://api.school-app.example/pmobile.php?s=/Question/questionlist", hashMap);
        return json;
    }

    /**
     * 获取更多
     * @param parentsId
     * @param parentsPwd
     * @param questionClass
     * @param questionId
     * @return
     */
    public String loadMoreQuestions(String parentsId, String parentsPwd ,String questionClass , String questionId) {
        // question_id is always put, even when null, whereas question_class is skipped when null.
        HashMap<String, Object> hashMap = buildCommonParams();
        if (questionClass !=null) {
            hashMap.put("question_class", questionClass);
        }
        hashMap.put("question_id", questionId);
        String json = NetworkUtils2.postForm("http://api.school-app.example/pmobile.php?s=/Question/questionloadmore", hashMap);
        return json;
    }

    /**
     * 获取我的问题
     * @param parentsId
     * @param parentsPwd
     * @return
     */
    public String getMyQuestionList(String parentsId, String parentsPwd) {
        // Only the common fields are sent, and the two credential arguments are unused.
        HashMap<String, Object> hashMap = buildCommonParams();
        String json = NetworkUtils2.postForm("http://api.school-app.example/pmobile.php?s=/Question/myquestionlist", hashMap);
        return json;
    }

    /**
     * 我的问题 更多
     * @param parentsId
     * @param parentsPwd
     * @param questionId
     * @return
     */
    public String loadMoreMyQuestions(String parentsId, String parentsPwd , String questionId) {
        HashMap<String, Object> hashMap = buildCommonParams();
        hashMap.put("question_id", questionId);
        String json = NetworkUtils2.postForm("http://api.school-app.example/pmobile.php?s=/Question/myquestionloadmore", hashMap);
        return json;
    }

    /**
     * 获取视频 分类
     * @param parentsId
     * @param parentsPwd
     * @return
     */
    public String  getVideoClassList(String parentsId, String parentsPwd) {
        HashMap<String, Object> hashMap = buildCommonParams();
        String json = NetworkUtils2.postForm("http://api.school-app.example/pmobile.php?s=/Video/videoclasslist", hashMap);
        return json;
    }

    /**
     * 根据视频类型获取视频列表
     * @param parentsId
     * @param parentsPwd
     * @param classId
     * @return
     */
    public String getVideoDataList(String parentsId, String parentsPwd, String classId) {
        HashMap<String, Object> hashMap = buildCommonParams();
        hashMap.put("class_id", classId);
        String json  =  NetworkUtils2.postForm("http://api.school-app.example/pmobile.php?s=/Video/videodatalist", hashMap);
        return json;
    }

    /**
     * 根据视频id获取视频详细信息
     * @param parentsId
     * @param parentsPwd
     * @param videoId
     * @return
     */
    public String getVideoData(String parentsId, String parentsPwd,String videoId) {
        HashMap<String, Object> hashMap = buildCommonParams();
        hashMap.put("", videoId);
        String json =  NetworkUtils2.postForm("http://api.school-app.example/pmobile.php?s=/Video/videodata", hashMap);
        return json;
    }

    /**
     * 获取更多视频
     * @param parentsId
     * @param parentsPwd
     * @param classId
     * @param videoId
     * @return
     */
    public String loadMoreVideoData(String parentsId, String parentsPwd,String classId, String videoId) {
        // Unlike getVideoDataList, this sends video_id next to class_id as its paging value.
        HashMap<String, Object> hashMap = buildCommonParams();
        hashMap.put("class_id",classId );
        hashMap.put("video_id", videoId);
        String json = NetworkUtils2.postForm("http://api.school-app.example/pmobile.php?s=/Video/videodatalistmore", hashMap);
        return json;
    }


    /**
     * 提交评论
     * @param parentsId
     * @param parentsPwd
     * @param mid     标识   必选
     * @param parentsName 家长名字   必选
     * @param questionClass     问题分类   必选
     * @param parentsAvatar    头像地址   必选
     * @param newsId    新闻id   可选
     * @param content      评论内容    必选
     * @param audio    音频    可选
     * @param extra    可选
     * @param answer_uid    回答者id   可选
     * @return
     */
    public String  addVideoComment (String parentsId,String parentsPwd,String mid,String parentsName,String questionClass,String parentsAvatar,String newsId,String content,String audio,String extra,String answer_uid) {
        // mid, parentsname, parentsavatar, question_class and content are always put. answer_uid,
        // news_id, audio and extra are put only when non-null. The credential arguments are
        // unused, since the common map already holds the cached ones.
        HashMap<String, Object> hashMap = buildCommonParams();
        hashMap.put("mid",mid );
        hashMap.put("parentsname", parentsName);
        hashMap.put("parentsavatar", parentsAvatar);
        hashMap.put("question_class", questionClass);
        if(answer_uid!=null){
            hashMap.put("answer_uid", answer_uid);
        }
        if(newsId!=null){
            hashMap.put("news_id",newsId);
        }
        hashMap.put("content",content);
        if(audio!=null){
            hashMap.put("audio", audio);
        }
        if(extra!=null){
            hashMap.put("", extra);
        }
        String json = NetworkUtils2.postForm("http://api.school-app.example/pmobile.php?s=/VideoCom/addComment", hashMap);
        return json;
    }

    /**
     * 获取视频评论
     * @param parentsId
     * @param parentsPwd
     * @param videoId
     * @return
     */
    public String  getVideoComments (String parentsId, String parentsPwd, String videoId) {
        HashMap<String, Object> hashMap = buildCommonParams();
        hashMap.put("videoid",videoId);
        String json = NetworkUtils2.postForm("http://api.school-app.example/pmobile.php?s=/VideoCom/listComment", hashMap);
        return json;
    }

    /**
     *
     * 获取更多视频评论
     * @param parentsId
     * @param parentsPwd
     * @param videoId
     * @param minId
     * @return
     */
    public String loadMoreVideoComments (String parentsId,String parentsPwd,String videoId ,String minId) {
        // Paging sends min_id alongside videoid, on top of the common fields.
        HashMap<String, Object> hashMap = buildCommonParams();
        hashMap.put("videoid",videoId);
        hashMap.put("min_id",minId);
        String json = NetworkUtils2.postForm("http://api.school-app.example/pmobile.php?s=/VideoCom/moreComment", hashMap);
        return json;
    }

    /**
     * 专家个人信息
     * @param parentsId
     * @param parentsPwd
     * @param expertId
     * @return
     */
    public String getExpertInfo (String parentsId, String parentsPwd, String expertId) {
        // The load-more variant below sends the same expertid plus question_id as its paging
        // value.
        HashMap<String, Object> hashMap = buildCommonParams();
        hashMap.put("expertid",expertId);
        String json = NetworkUtils2.postForm("http://api.school-app.example/pmobile.php?s=/Question/expertinfo", hashMap);
        return json;
    }

    /**
     * 专家个人信息   加载更多
     * @param parentsId
     * @param parentsPwd
     * @param expertId
     * @param questionId
     * @return
     */
    public String getExpertInfoMore (String parentsId, String parentsPwd, String expertId , String questionId ){
        HashMap<String, Object> hashMap = buildCommonParams();
        hashMap.put("expertid",expertId);
        hashMap.put("question_id",questionId);
        String json = NetworkUtils2.postForm("http://api.school-app.example/pmobile.php?s=/Question/expertinfomore", hashMap);
        return json;
    }

    /**
     * 获取故事分类
     * @param parentsId
     * @param parentsPwd
     * @return
     */
    public String getStoryClassList(String parentsId, String parentsPwd) {
        HashMap<String, Object> hashMap = buildCommonParams();
        String json = NetworkUtils2.postForm("http://api.school-app.example/pmobile.php?s=/Story/StoryClasslist", hashMap);
        return json;
    }

    /**
     * 根据故事类型获取故事列表
     * @param parentsId
     * @param parentsPwd
     * @param classId
     * @return
     */
    public String getStoryList(String parentsId, String parentsPwd, String classId) {
        HashMap<String, Object> hashMap = buildCommonParams();
        hashMap.put("class_id",classId);
        String json = NetworkUtils2.postForm("http://api.school-app.example/pmobile.php?s=/Story/listStory", hashMap);
        return json;
    }

    /**
     * 获取故事主题 更多
     * @param parentsId
     * @param parentsPwd
     * @param classId
     * @param minId
     * @return
     */
    public String loadMoreStories(String parentsId, String parentsPwd, String classId , String minId) {

        // The paging key is min_id, sent together with class_id on top of the common fields.
        HashMap<String, Object> params = buildCommonParams();
        params.put("class_id",classId);
        params.put("min_id",minId);
        String json = NetworkUtils2.postForm("http://api.school-app.example/pmobile.php?s=/Story/morelistStory", params);
        return json;
    }

    /**
     * 给故事配音 提交
     * @param parentsId
     * @param parentsPwd
     * @param storyId
     * @param audio
     *
     * @return
     */
    public String addStory (String parentsId, String parentsPwd, String storyId, String audio) {
        // This builds its own map from the arguments instead of using buildCommonParams. Only the
        // given credentials, story_id and an optional audio are sent, with no nursery, child or
        // language fields.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("parentsid", parentsId);
        hashMap.put("parentspwd", parentsPwd);
        hashMap.put("story_id", storyId);
        if(audio!=null){
            hashMap.put("audio", audio);
        }
        String json = NetworkUtils2.postForm("http://api.school-app.example/pmobile.php?s=/Story/addStory", hashMap);
        return json;
    }

    /**
     * 获取我的故事列表
     * @param parentsId
     * @param parentsPwd
     * @return
     */
    public String getMyStoryList(String parentsId, String parentsPwd) {
        HashMap<String, Object> hashMap = buildCommonParams();
        String json = NetworkUtils2.postForm("http://api.school-app.example/pmobile.php?s=/Story/MyStoryList", hashMap);
        return json;
    }

    /**
     * 我的故事更多
     * @param parentsId
     * @param parentsPwd
     * @param minId
     * @return
     */
    public String getMyStoryListMore(String parentsId, String parentsPwd, String minId) {
        // Unlike getMyStoryList, which uses the cached common fields, this sends the given
        // credentials, min_id and language only, without childid or nurseryid.
        HashMap<String, Object> hashMap = new HashMap<>();;
        hashMap.put("parentsid", parentsId);
        hashMap.put("parentspwd", parentsPwd);
        hashMap.put("min_id", minId);
        hashMap.put("language",language);
        String json = NetworkUtils2.postForm("http://api.school-app.example/pmobile.php?s=/Story/MyStoryListMore", hashMap);
        return json;
    }

    /**
     * 家长获取评价班级
     * @param parentsId
     * @param parentsPwd
     * @return
     */
    public  String getGrowthClassList(String parentsId ,String parentsPwd) {
        // Only the caller's credentials and language are sent; no child or nursery id is included.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("parentsid", parentsId);
        hashMap.put("parentspwd", parentsPwd);
        hashMap.put("language",language);
        String json = NetworkUtils2.postForm("http://api.school-app.example/pmobile.php?s=/GrowthEvaluation/ClassList", hashMap);
        return json;
    }

    /**
     * 故事家长排行
     * @param parentsId
     * @param parentsPwd
     * @return
     */
    public String  getStoryParentTop( String parentsId ,String parentsPwd) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("parentsid", parentsId);
        hashMap.put("parentspwd", parentsPwd);
        hashMap.put("language",language);
        // nurseryid is read directly from AppPreferences on every call rather than through
        // ChildServiceApi's cache. It therefore reflects the stored value even when clearCache has
        // not run.
        hashMap.put("nurseryid", AppPreferences.preferences.getString("nurseryid", ""));
        String json = NetworkUtils2.postForm("http://api.school-app.example/pmobile.php?s=/Story/StoryParentTop/", hashMap);
        return json;
    }

    /**
     * 评价获取评价表
     * @param parentsId
     * @param parentsPwd
     * @param classId
     * @param nurseryId
     * @return
     */
    public String getAssessList( String parentsId ,String parentsPwd ,String classId ,String nurseryId ) {
        // classid and nurseryid come from the caller here, not from the cached getters.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("parentsid", parentsId);
        hashMap.put("parentspwd", parentsPwd);
        hashMap.put("classid", classId);
        hashMap.put("nurseryid", nurseryId);
        hashMap.put("language",language);

        String json ;
        json = NetworkUtils2.postForm("http://api.school-app.example/pmobile.php?s=/Assess/assesslist/", hashMap);
        return json;
    }

    /**
     * Unlike ChildServiceApi.buildCommonParams, this map has no classid and carries this
     * instance's language. The values come from the static cached getters, so they are the ones
     * read since the last clearCache. A new map is built on every call, so callers can add fields
     * freely.
     */
    private HashMap<String, Object> buildCommonParams() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("parentsid", ChildServiceApi.getParentsId());
        hashMap.put("parentspwd", ChildServiceApi.getParentsPwd());
        hashMap.put("nurseryid", ChildServiceApi.getNurseryId());
        hashMap.put("childid", ChildServiceApi.getChildId());
        hashMap.put("language", language);
        return hashMap;
    }

    /**
     * 故事大王 获取 主题 列表
     * @return
     */
    public String getThemeStoryList(String parentsId ,String parentsPwd , String childId,String nurseryId) throws IOException {

        // execute() without a callback runs the request on the calling thread, and body().string()
        // reads the whole response. The call blocks until the body arrives and reports network or
        // read failures as IOException, so it must not run on the Android main thread.
        String json = OkHttpUtils.post()
                .url("http://api.school-app.example/pmobile.php?s=/ThemeStory/StoryList")
                .addParams("parentsid",parentsId)

                .addParams("parentspwd",parentsPwd)
                .addParams("childid",childId)
                .addParams("nurseryid",nurseryId)
                .build()
                .execute().body().string();
        return  json;
    }


    public String getThemeStoryListMore(String parentsId ,String parentsPwd , String childId,String nurseryId ,String minId) throws IOException {
        // This posts to the same StoryList endpoint as getThemeStoryList, with min_id as the only
        // added field. It blocks the calling thread in the same way.
        String json = OkHttpUtils.post()
                .url("http://api.school-app.example/pmobile.php?s=/ThemeStory/StoryList")
                .addParams("parentsid",parentsId)
                .addParams("parentspwd",parentsPwd)
                .addParams("childid",childId)
                .addParams("nurseryid",nurseryId)
                .addParams("min_id",minId)
                .build()
                .execute().body().string();
        return  json;
    }
    /**
     * 家长删除主题故事
     * @param parentsId
     * @param parentsPwd
     * @param nurseryId
     * @param storyId
     * @param callback
     */
    public void deleteStory(String parentsId, String parentsPwd,String nurseryId,String storyId,Callback callback) {

        // execute(callback) returns at once, and the result of the deletion reaches callback
        // asynchronously.
        OkHttpUtils.post()
                .url("http://api.school-app.example/pmobile.php?s=/ThemeStory/DeleteStory")
                .addParams("parentsid",parentsId)
                .addParams("parentspwd",parentsPwd)
                .addParams("nurseryid",nurseryId)
                .addParams("storyid",storyId)
                .build()
                .execute(callback);
    }

    /**
     * 获取提问箱分类
     * @param parentsId
     * @param parentsPwd
     * @param callback
     */
    public void getQuestionNewClassList( String parentsId ,String parentsPwd ,Callback callback){

        // Only the two credentials are sent, with no nursery, class or language fields.
        OkHttpUtils.post()
                .url("http://api.school-app.example/pmobile.php?s=/QuestionNew/question_class")
                .addParams("parentsid",parentsId)
                .addParams("parentspwd",parentsPwd)
                .build()
                .execute(callback);
    }

    /**
     * 提问箱根据分类获取问题列表
     * @param parentsId
     * @param parentsPwd
     * @param nurseryId
     * @param classId
     * @return
     */
    public String getQuestionNewList(String parentsId, String parentsPwd, String nurseryId, String classId) throws IOException {
        // This call is synchronous, like getThemeStoryList. getQuestionNewListMore, which posts to
        // the same questionlist endpoint with min_id, is asynchronous, so paging through this list
        // mixes both styles.
        String json = OkHttpUtils.post()
                .url("http://api.school-app.example/pmobile.php?s=/QuestionNew/questionlist")
                .addParams("parentsid",parentsId)
                .addParams("parentspwd",parentsPwd)
                .addParams("nurseryid",nurseryId)
                .addParams("class_id",classId)
                .build()
                .execute().body().string();
        return  json;
    }

    /**
     * 获取 问题箱 更多
     * @param parentsId
     * @param parentsPwd
     * @param nurseryId
     * @param classId
     * @param minId
     * @param callback
     */
    public void getQuestionNewListMore(String parentsId, String parentsPwd, String nurseryId, String classId,String minId ,Callback callback){
        OkHttpUtils.post()
                .url("http://api.school-app.example/pmobile.php?s=/QuestionNew/questionlist")
                .addParams("parentsid",parentsId)
                .addParams("parentspwd",parentsPwd)
                .addParams("nurseryid",nurseryId)
                .addParams("class_id",classId)
                .addParams("min_id",minId)
                .build()
                .execute(callback);
    }

    /**
     * 获取问题箱详情
     * @param parentsId
     * @param parentsPwd
     * @param nurseryId
     * @param classId
     * @param questionId
     * @param callback
     */
    public void getAnswerList(String parentsId, String parentsPwd, String nurseryId, String classId,String questionId,Callback callback){
        // question_id selects the question, together with the same nursery and class fields used
        // by the list calls.
        OkHttpUtils.post()
                .url("http://api.school-app.example/pmobile.php?s=/QuestionNew/answerlist")
                .addParams("parentsid",parentsId)
                .addParams("parentspwd",parentsPwd)
                .addParams("nurseryid",nurseryId)
                .addParams("class_id",classId)
                .addParams("question_id",questionId)
                .build()
                .execute(callback);
    }

    /**
     * 问题箱 回复问题
     * @param parentsId
     * @param parentsPwd
     * @param nurseryId
     * @param classId
     * @param questionId
     * @param answerContent
     * @param callback
     */
    public void addAnswer(final String parentsId, final String parentsPwd, final String nurseryId, final String classId, final String questionId, final String answerContent, Callback callback){

        // answer_content carries the reply text. The other five fields are the same identifiers
        // sent by getAnswerList.
        OkHttpUtils.post()
                .url("http://api.school-app.example/pmobile.php?s=/QuestionNew/answer_add")
                .addParams("parentsid",parentsId)
                .addParams("parentspwd",parentsPwd)
                .addParams("nurseryid",nurseryId)
                .addParams("class_id",classId)
                .addParams("question_id",questionId)
                .addParams("answer_content",answerContent)
                .build()
                .execute(callback);
    }


    /**
     * 营养食谱
     * @param parentsId
     * @param parentsPwd
     * @param nurseryId
     * @param callback
     */
    public void getNutritionList(String parentsId, String parentsPwd, String nurseryId, Callback callback){
        // The log line includes the parent and nursery ids but not the password.
        Logger.i("parentsid: "+parentsId +"nurseryid: "+ nurseryId);
        OkHttpUtils.post()
                .url("http://api.school-app.example/pmobile.php?s=Food/NutritionList")
                .addParams("parentsid",parentsId)

                .addParams("parentspwd",parentsPwd)
                .addParams("nurseryid",nurseryId)
                .build()
                .execute(callback);
    }
    
    public void getAuthCode( String parentsId, String parentsPwd,String clientId ,Callback callback) {
    	// client_id is sent with the caller's credentials, and the response reaches callback
    	// asynchronously.
    	OkHttpUtils.post()
                .url("http://api.school-app.example/pmobile.php?s=/Oauth/MGetAuthCode")
                .addParams("parentsid",parentsId)
                .addParams("parentspwd",parentsPwd)
                .addParams("client_id",clientId)
                .build()
                .execute(callback);
    }


    public void getStoryInfo( String parentsId, String parentsPwd ,String storyId, Callback callback){
        // Among the asynchronous story calls, only this one and addStoryStar add language.
        OkHttpUtils.post()
                .url("http://api.school-app.example/pmobile.php?s=/Story/StoryInfo")
                .addParams("parentsid",parentsId)
                .addParams("parentspwd",parentsPwd)
                .addParams("story_id",storyId)
                .addParams("language",language)
                .build()
                .execute(callback);
    }


    public void addStoryStar(String parentsId,String parentsPwd,String storyId,String storyParentId, String numberId, Callback callback){

        // The map carries story_id, story_parent_id and number_id along with the credentials and
        // language, and is sent as one set of form fields.
        HashMap<String, String> params = new HashMap<>();
        params.put("parentsid",parentsId);
        params.put("parentspwd",parentsPwd);
        params.put("story_id",storyId);
        params.put("story_parent_id",storyParentId);
        params.put("number_id",numberId);
        params.put("language",language);

        OkHttpUtils.post()
                .url("http://api.school-app.example/pmobile.php?s=/Story/addStoryXing/")
                .params(params)
                .build()
                .execute(callback);
    }

    /**
     *
     * minId 为空表示第一次加载
     * minId 不为空表示加载更多健康成长数据
     * @param callback
     * @param minId
     */
    public  void getHealthData(Callback callback ,String ... minId) throws Exception {
        // Credentials and ids come from ChildServiceApi's cache rather than from arguments, and
        // language is not sent. Only minId[0] is used. Example: getHealthData(cb) sends four
        // fields, while getHealthData(cb, "57") sends five, with minid=57.
        HashMap<String, String> params = new HashMap<>();
        params.put("parentsid", ChildServiceApi.getParentsId());
        params.put("parentspwd", ChildServiceApi.getParentsPwd());
        params.put("childid", ChildServiceApi.getChildId());
        params.put("nurseryid", ChildServiceApi.getNurseryId());
        if (minId.length != 0){
            params.put("minid",minId[0]);
        }
        OkHttpUtils.post()
                .url("http://api.school-app.example/pmobile.php?s=/Health/health_data")
                .params(params)
                .build()
                .execute(callback);
    }

    /**
     * This sends the same four cached fields as getHealthData plus healthid.
     */
    public  void getHealthDetail( String healthId , Callback callback) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("parentsid", ChildServiceApi.getParentsId());
        params.put("parentspwd", ChildServiceApi.getParentsPwd());
        params.put("childid", ChildServiceApi.getChildId());

        params.put("nurseryid", ChildServiceApi.getNurseryId());
        params.put("healthid", healthId);
        // the password is left out of the log
        HashMap<String, String> logged = new HashMap<>(params);
        logged.remove("parentspwd");
        Logger.d(logged.toString());
        OkHttpUtils.post()
                .url("http://api.school-app.example/pmobile.php?s=/Health/health_detail")
                .params(params)
                .build()
                .execute(callback);
    }

}
