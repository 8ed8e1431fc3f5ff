/*
 * Declares the backend's REST endpoints as Retrofit methods, each path resolved against the base
 * URL chosen in ClassComClient. Every method returns an RxJava2 Single. The request is sent when
 * the Single is subscribed, on the subscribing thread. A status outside 2xx arrives as an error,
 * except where the result type is Response. String bodies and replies go through the scalars
 * converter and all other types through Gson. In the registration lookups, a region id gives
 * districts and a district id gives schools.
 */
package uz.simplex.classcom.retrofit

import io.reactivex.Single
import java.util.ArrayList
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import uz.simplex.classcom.models.registration.EnterResponse
import uz.simplex.classcom.models.retrofitModels.AddLessonData
import uz.simplex.classcom.models.retrofitModels.AddLessonDataResponse
import uz.simplex.classcom.models.retrofitModels.EditLessonData
import uz.simplex.classcom.models.retrofitModels.ScheduleTemplate
import uz.simplex.classcom.models.retrofitModels.ScheduleTemplateWeek
import uz.simplex.classcom.models.retrofitModels.authenticateModels.AuthenticateModel
import uz.simplex.classcom.models.retrofitModels.electronicResourcesModels.ResourceCategoriesModel
import uz.simplex.classcom.models.retrofitModels.electronicResourcesModels.ResourcesCategoryItemModel
import uz.simplex.classcom.models.retrofitModels.lessonModels.LessonModel
import uz.simplex.classcom.models.retrofitModels.registerModels.AccountModel
import uz.simplex.classcom.models.retrofitModels.registerModels.CourseModel
import uz.simplex.classcom.models.retrofitModels.registerModels.DistrictModel
import uz.simplex.classcom.models.retrofitModels.registerModels.EditAccountModel
import uz.simplex.classcom.models.retrofitModels.registerModels.ModeratorModel
import uz.simplex.classcom.models.retrofitModels.registerModels.PasswordData
import uz.simplex.classcom.models.retrofitModels.registerModels.PhoneNumberModel
import uz.simplex.classcom.models.retrofitModels.registerModels.RegionModel
import uz.simplex.classcom.models.retrofitModels.registerModels.SchoolModel
import uz.simplex.classcom.models.retrofitModels.registerModels.TestingResponseModel
import uz.simplex.classcom.models.retrofitModels.registerModels.UserModel
import uz.simplex.classcom.ui.uiMain.menu.thematicPlan.Subjects.models.ThematicPlanSubjectsModel
import uz.simplex.classcom.ui.uiMain.menu.thematicPlan.subjectResources.model.SubjectResourceModel
import uz.simplex.classcom.ui.uiMain.menu.thematicPlan.thematicplan.model.ThematicPlanModel

interface ClassComInterface {
    @GET("api/schedules/scheduleTemplates")
    fun getAllScheduleTemplates(): Single<ScheduleTemplate>

    /**
     * The id goes into the query string, so getWeekIDData(3) requests
     * api/schedules/weekSchedules?weekID=3.
     */
    @GET("api/schedules/weekSchedules")
    fun getWeekIDData(@Query("weekID") id: Int): Single<ScheduleTemplateWeek>

    /**
     * The reply comes back as a raw ResponseBody with no parsing; setUpQuarter(2) requests
     * api/schedules/applySchedule/2.
     */
    @GET("api/schedules/applySchedule/{quarter}")
    fun setUpQuarter(@Path("quarter") id: Int): Single<ResponseBody>

    @GET("api/lesson-templates/{id}")
    fun getLessonIdParam(@Path("id") id: Int): Single<AddLessonDataResponse>

    /**
     * setLessonData and editLessonData send a PUT to the same path, so the only difference in the
     * request is the JSON that Gson writes from AddLessonData or EditLessonData.
     */
    @PUT("api/lesson-templates")
    fun setLessonData(@Body data: AddLessonData): Single<AddLessonDataResponse>

    @PUT("api/lesson-templates")
    fun editLessonData(@Body data: EditLessonData): Single<AddLessonDataResponse>

    /**
     * The reply is read as a plain String by the scalars converter and is not parsed as JSON.
     */
    @DELETE("api/lesson-templates/{id}")
    fun deleteLessonIdParam(@Path("id") id: Int): Single<String>

    @GET("api/courses/scheduleCourses")
    fun getCourseParam(): Single<ArrayList<CourseModel>>

    //Authentication Service
    @POST("api/authenticate")
    fun authenticateUser(@Body data: AuthenticateModel): Single<EnterResponse>

    //Register Service
    @GET("api/lessons")
    fun getLessons(): Single<ArrayList<LessonModel>>

    @GET("api/register-shared/courses")
    fun getCourses(): Single<ArrayList<CourseModel>>

    @GET("api/register-shared/regions")
    fun getRegions(): Single<ArrayList<RegionModel>>

    /**
     * The id is placed in the path, so getDistricts(5) requests api/register-shared/districts/5;
     * getSchools fills its path the same way with a district id.
     */
    @GET("api/register-shared/districts/{id}")
    fun getDistricts(@Path("id") regionId: Int): Single<ArrayList<DistrictModel>>

    @GET("api/register-shared/schools/{id}")
    fun getSchools(@Path("id") districtId: Int): Single<ArrayList<SchoolModel>>

    /**
     * Both enum lists are JSON string arrays, which Gson parses into ArrayList<String>.
     */
    @GET("api/enums/klass-numbers")
    fun getClassNumbers(): Single<ArrayList<String>>

    @GET("api/enums/klass-letters")
    fun getClassLetters(): Single<ArrayList<String>>


    /**
     * Because the type is Response<Void>, the Single succeeds for any HTTP status and the caller
     * must check the status code itself; the body is not converted.
     */
    @POST("api/register")
    fun registerUser(@Body data: AccountModel): Single<Response<Void>>


    //Account Service
    @GET("api/account")
    fun getAccountData(): Single<AccountModel>

    /**
     * setAccountData and setPassword send Gson JSON but read the reply as a plain String.
     */
    @POST("api/account")
    fun setAccountData(@Body data: EditAccountModel): Single<String>

    @POST("api/account/change_password")
    fun setPassword(@Body data: PasswordData): Single<String>

    /**
     * Because the scalars converter comes first, the String is sent as raw text/plain, not as a
     * quoted JSON string, while the reply is parsed by Gson into PhoneNumberModel.
     */
    @POST("api/account/reset_password/init")
    fun forgotPassword(@Body phone: String): Single<PhoneNumberModel>

    /**
     * The Accept header asks for plain text, which matches the String reply that the scalars
     * converter reads.
     */
    @Headers("Accept: text/plain")
    @POST("api/account/reset_password/finish")
    fun setNewPassword(@Body data: UserModel): Single<String>

    //Testing Service
    @GET("api/testing")
    fun getTests(
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("sort") sort: String
    ): Single<ArrayList<TestingResponseModel>>

    /**
     * getTests, getTraining and getConference take the same page, size and sort query parameters
     * and decode into the same TestingResponseModel list; for example, page 0 and size 20 add
     * ?page=0&size=20 plus the sort value.
     */
    @GET("api/training")
    fun getTraining(
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("sort") sort: String
    ): Single<ArrayList<TestingResponseModel>>

    @GET("api/conference")
    fun getConference(
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("sort") sort: String
    ): Single<ArrayList<TestingResponseModel>>


    //Thematic plan service
    @GET("api/calendar-thematic-plans")
    fun getThematicPlan(
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("sort") sort: String
    ): Single<ArrayList<ThematicPlanModel>>

    /**
     * planId is added to the paging parameters, so getThematicPlanSubjects(0, 10, s, 7) ends its
     * query with planId=7; getSubjectsResources adds subjectId in the same way.
     */
    @GET("api/subjects")
    fun getThematicPlanSubjects(
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("sort") sort: String,
        @Query("planId") planId: Int
    ): Single<ArrayList<ThematicPlanSubjectsModel>>

    @GET("api/subject-resources")
    fun getSubjectsResources(
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("sort") sort: String,
        @Query("subjectId") subjectId: Int
    ): Single<ArrayList<SubjectResourceModel>>


    //Moderator service
    @GET("api/moderator/avatar")
    fun getModeratorData(): Single<ModeratorModel>


    //ElectronicResource
    @GET("api/electronic-resources/categories")
    fun getResourceCategories(): Single<ArrayList<ResourceCategoriesModel>>

    /**
     * categoryId fills the path, so getResourcesCategory(4) requests
     * api/electronic-resources/all/4.
     */
    @GET("api/electronic-resources/all/{id}")
    fun getResourcesCategory(@Path("id") categoryId: Int): Single<ArrayList<ResourcesCategoryItemModel>>

    /**
     * The attachment's file; the item screens save its bytes.
     */
    @GET("api/attachments/download/{id}")
    fun downloadAttachment(@Path("id") attachmentId: Int): Single<ResponseBody>


}
