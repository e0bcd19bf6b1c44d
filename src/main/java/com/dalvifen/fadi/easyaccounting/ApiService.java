package com.dalvifen.fadi.easyaccounting;

import com.dalvifen.fadi.easyaccounting.checkpassword.model.ForgetPasswordDto;
import com.dalvifen.fadi.easyaccounting.ppp.Purch;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ApiService {
    @FormUrlEncoded
    @POST("changepassword")
    Call<Content> changePassword(
            @Field("old_password") String oldPassword,
            @Field("new_password") String newPassword,
            @Field("id") String id
    );

    // Post data to different endpoints: trial signup
    @POST("dssdew")
    Call<Content> sendDui(@Body Dui data);

    /**
     * Takes the same Dui body as sendDui but sends it to a different path: login to an account.
     */
    @POST("dsgsdg")
    Call<Content> login(@Body Dui data);

    // Profile sync; with a password in the body it also checks the account password
    @POST("upu")
    Call<Content> postProfile(@Body Dui data);

    // Contact us
    @POST("contact")
    Call<Content> getContactInfo();

    // Get agent by code
    @FormUrlEncoded
    @POST("getagentbycode")
    Call<Content> getAgentByCode(@Field("code") String code);

    // Check connection
    @GET("check-connection")
    Call<Object> checkConnection();

    // Accept device change request
    @FormUrlEncoded
    @POST("acceptChangeDevice")
    Call<Content> acceptDeviceChange(
            @Field("mobile") String mobile,
            @Field("accept") String accept
    );

    // Forget password request
    @FormUrlEncoded
    @POST("password/password_forget")
    Call<ForgetPasswordDto> requestPasswordReset(
            @Field("mobile") String mobile
    );

    // Get Fawry payment
    @FormUrlEncoded
    @POST("getFawry")
    Call<Content> requestFawryPayment(
            @Field("mobile") String mobile,
            @Field("customerid") String customerId
    );

    // Submit purchase
    @POST("mkp")
    Call<Content> submitPurchase(
            @Body Purch data,
            @Header("mis") String mis
    );
}
