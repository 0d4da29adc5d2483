/*
 * Declares the HTTP endpoints as a Retrofit interface, and each method returns an unexecuted Call
 * that runs only when the caller uses execute or enqueue. Every method except uploadImage passes a
 * Model object through the Retrofit instance's converter as a POST body. The response is decoded
 * into the Model type named in the Call. Paths without a leading slash resolve under the base
 * URL's path, so the result depends on which builder produced the proxy.
 */
package com.welneno.connect.services

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface WelnenoApiServices {
    /**
     * With a base URL whose path is /a/b/, this posts to /a/b/login; if the base lacked the final
     * slash, the segment b would be replaced instead.
     */
    @POST("login")
    fun login(@Body loginData: Model.login_data): Call<Model.profile>

    @POST("preforgotpassword")
    fun preforgotpassword(@Body params: Model.forgot_data): Call<Model.forgot_res>

    @POST("forgotpassword")
    fun forgotpassword(@Body params: Model.reset_pwd_data): Call<Model.resetPwdRes>

    @POST("signup")
    fun signup(@Body params: Model.signup_data): Call<Model.profile>

    @POST("presignup")
    fun presignup(@Body params: Model.signup_data): Call<Model.otpres>

    @POST("resendotp")
    fun resendotp(@Body params: Model.otp_resend_data): Call<Model.otpres>

    @POST("dashboardkpis")
    fun dashboardHome(@Body params: Model.business_data): Call<Model.home_dash>

    @POST("getBusiness")
    fun getBusiness(@Body params: Model.business_data): Call<Model.list>

    @POST("getBusinessUser")
    fun getBusinessUser(@Body params: Model.business_data): Call<Model.buser>

    /**
     * Multi-segment paths append both segments under the base path, for example
     * /a/b/profileslist/shortlisted.
     */
    @POST("profileslist/shortlisted")
    fun getShortlisted(@Body params: Model.profile_list_data): Call<Model.profile_list>

    @POST("profileslist/viewed")
    fun getViewed(@Body params: Model.profile_list_data): Call<Model.profile_list>

    @POST("profileslist/whoviewed")
    fun getWhoViewed(@Body params: Model.profile_list_data): Call<Model.profile_list>

    @POST("profileslist/whoshortlisted")
    fun getWhoShortlisted(@Body params: Model.profile_list_data): Call<Model.profile_list>

    @POST("profileslist/suggestions")
    fun getProfileList(@Body params: Model.sugg_search_data): Call<Model.profile_list>

    @POST("search/keyword")
    fun keywordSearch(@Body params: Model.keyword_search_data): Call<Model.profile_list>

    /**
     * Unlike the list searches, this decodes into a single Model.profile, the same type that
     * login, signup and getUser return.
     */
    @POST("search/id")
    fun getProfile(@Body params: Model.id_search_data): Call<Model.profile>

    @POST("getUser")
    fun getUser(@Body params: Model.getUser_data): Call<Model.profile>

    @POST("updateimage")
    fun editImage(@Body params: Model.image_edit): Call<Model.newProfileRes>

    @POST("updatebasicinfo")
    fun editBasicInfo(@Body params: Model.basic_info_edit): Call<Model.newProfileRes>

    @POST("updatefamilyinfo")
    fun editFamilyInfo(@Body params: Model.family_info_edit): Call<Model.newProfileRes>

    @POST("updatereligioninfo")
    fun editReligionInfo(@Body params: Model.religion_info_edit): Call<Model.newProfileRes>

    @POST("updatelifestyle")
    fun editLifeStyle(@Body params: Model.life_style_edit): Call<Model.newProfileRes>

    @POST("updatecontactinfo")
    fun editContactInfo(@Body params: Model.contact_info_edit): Call<Model.newProfileRes>

    @POST("updateaboutme")
    fun editAboutMe(@Body params: Model.about_me_edit): Call<Model.newProfileRes>

    @POST("updateprofessionalinfo")
    fun editProfessionalInfo(@Body params: Model.professional_info_edit): Call<Model.newProfileRes>

    @POST("interestAction")
    fun interestAction(@Body params: Model.interest_data): Call<Model.resetPwdRes>

    @POST("sentInterest")
    fun sentInterest(@Body params: Model.interest_data): Call<Model.resetPwdRes>

    /**
     * The six interestlist paths differ only in their last segment and share request and response
     * types, so choosing the wrong method still compiles and only changes which list comes back.
     */
    @POST("interestlist/pending")
    fun interestInboxPending(@Body params: Model.profile_list_data): Call<Model.profile_list>

    @POST("interestlist/accepted")
    fun interestInboxAccepted(@Body params: Model.profile_list_data): Call<Model.profile_list>

    @POST("interestlist/declined")
    fun interestInboxDeclined(@Body params: Model.profile_list_data): Call<Model.profile_list>

    @POST("interestlist/sentAccepted")
    fun interestSentAccepted(@Body params: Model.profile_list_data): Call<Model.profile_list>

    @POST("interestlist/sentDeclined")
    fun interestSentDeclined(@Body params: Model.profile_list_data): Call<Model.profile_list>

    @POST("interestlist/sentPending")
    fun interestSentPending(@Body params: Model.profile_list_data): Call<Model.profile_list>

    @POST("shortlistProfile")
    fun shortlistProfile(@Body params: Model.shortlist_data): Call<Model.resetPwdRes>

    @POST("phoneView")
    fun phoneView(@Body params: Model.phone_viewed): Call<Model.resetPwdRes>

    @POST("phoneViewedCheck")
    fun phoneViewedCheck(@Body params: Model.phone_viewed_check): Call<Model.resetPwdRes>

    @POST("pincode")
    fun pincodeCheck(@Body params: Model.pincode_data): Call<Model.Result>

    @POST("search/regular")
    fun regularSearch(@Body params: Model.regular_search_data): Call<Model.profile_list>

    /**
     * The leading slash makes this path absolute, so it resolves to the host root and drops any
     * path in the base URL. The RequestBody is sent as is, without the converter, and its media
     * type sets Content-Type. The header values are plain strings, so blobSize must already be
     * formatted, for example "2048" for a 2048-byte body. The returned ResponseBody must be closed
     * by whoever reads it.
     */
    @POST("/")
    fun uploadImage(
        @Body file: RequestBody,
        @Header("x-ambry-content-type") contentType: String,
        @Header("x-ambry-service-id") serviceId: String,
        @Header("x-ambry-blob-size") blobSize: String
    ): Call<ResponseBody>
}
