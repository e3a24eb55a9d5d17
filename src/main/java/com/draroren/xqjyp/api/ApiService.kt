/*
 * Declares the backend's calls as Retrofit methods, each returning an Observable that sends its
 * request on subscription and emits the Gson-parsed entity. How arguments travel depends on each
 * method's annotations: form fields, query parameters or a raw body.
 */
package com.draroren.xqjyp.api

import com.draroren.xqjyp.entity.ChildHwData
import com.draroren.xqjyp.entity.ChildTempData
import com.draroren.xqjyp.entity.Info
import com.draroren.xqjyp.entity.LoginBean
import com.draroren.xqjyp.entity.RecipeBean
import com.draroren.xqjyp.entity.SchoolBusStatus
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface ApiService {
    /**
     * Retrofit leaves a null email or password out of the form.
     */
    @FormUrlEncoded
    @POST("pmobile.php?s=/Login/login/")
    fun login(@Field("parentsemail") email: String?, @Field("parentspwd") password: String?): Observable<LoginBean>


    /**
     * Each map entry becomes one form field.
     */
    @FormUrlEncoded
    @POST("pmobile.php?s=/Bus/detail")
    fun busDetail(@FieldMap params: HashMap<String, String>): Observable<SchoolBusStatus>




    @FormUrlEncoded
    @POST("pmobile.php?s=/Recipe/oneday_recipe")
    fun oneDayRecipe(@FieldMap params: Map<String, String>): Observable<RecipeBean>

    /**
     * Map entries are added as query parameters after the route already in the path.
     */
    @GET("pmobile.php?s=/Health/childheightw")
    fun childHeightWeight(@QueryMap params: Map<String, String>): Observable<ChildHwData>

    @GET("pmobile.php?s=/Health/childtemp/")
    fun childTemperature(@QueryMap params: Map<String, String>): Observable<ChildTempData>

    /**
     * The body is sent unchanged with its own content type, so callers build the payload
     * themselves.
     */
    @POST("pmobile.php?s=/Bus/postFace")
    fun submitFace(@Body body: RequestBody): Observable<Info>
}
