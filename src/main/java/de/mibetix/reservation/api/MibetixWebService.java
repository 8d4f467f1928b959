/*
 * Declares the Retrofit client for the reservation backend. Every method posts the same two form
 * fields to one endpoint, so the backend operation is picked only by the func string the caller
 * passes, not by the Java method name. Each call returns an RxJava Observable that emits the
 * Gson-parsed body, and the body type differs per operation. List replies use or extend
 * ListResponse, plain acknowledgements use BaseResponse, and session calls use UserSession.
 * Nothing is sent until the Observable is subscribed.
 */
package de.mibetix.reservation.api;

import de.mibetix.reservation.api.model.Appointment;
import de.mibetix.reservation.api.model.BaseResponse;
import de.mibetix.reservation.api.model.EmployeeList;
import de.mibetix.reservation.api.model.Link;
import de.mibetix.reservation.api.model.ListResponse;
import de.mibetix.reservation.api.model.NewsEntry;
import de.mibetix.reservation.api.model.OrderItemsListResponse;
import de.mibetix.reservation.api.model.PastAppointment;
import de.mibetix.reservation.api.model.PastAppointmentListResponse;
import de.mibetix.reservation.api.model.PriceListResponse;
import de.mibetix.reservation.api.model.Salon;
import de.mibetix.reservation.api.model.User;
import de.mibetix.reservation.api.model.UserSession;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import rx.Observable;

/**
 * All calls are form posts to "/service", carrying the function name in "func"
 * and the request payload as a JSON string in "json".
 */
public interface MibetixWebService {

    /**
     * Emits a ListResponse whose childNodes hold Salon entries, valid only when isSuccess reports
     * tagName "result".
     */
    @POST("/service")
    @FormUrlEncoded
    Observable<ListResponse<Salon>> getSaloonsList(
            @Field("func") String func,
            @Field("json") String json
    );

    /**
     * Uses the same list type as getSaloonsList, so a salon's details arrive as entries in
     * childNodes.
     */
    @POST("/service")
    @FormUrlEncoded
    Observable<ListResponse<Salon>> getSalonDetails(
            @Field("func") String func,
            @Field("json") String json
    );

    /**
     * Emits a UserSession carrying session_id and customer_id; UserSession has no isSuccess, so
     * callers read tagName and message directly.
     */
    @POST("/service")
    @FormUrlEncoded
    Observable<UserSession> login(
            @Field("func") String func,
            @Field("json") String json
    );


    /**
     * Returns the same UserSession shape as login.
     */
    @POST("/service")
    @FormUrlEncoded
    Observable<UserSession> isLoggedIn(
            @Field("func") String func,
            @Field("json") String json
    );

    /**
     * Emits a BaseResponse; callers judge the outcome with isSuccess and show message.
     */
    @POST("/service")
    @FormUrlEncoded
    Observable<BaseResponse> resetPassword(
            @Field("func") String func,
            @Field("json") String json
    );

    /**
     * Registration answers with a UserSession, like login.
     */
    @POST("/service")
    @FormUrlEncoded
    Observable<UserSession> register(
            @Field("func") String func,
            @Field("json") String json
    );


    /**
     * Acknowledged with a BaseResponse only; no updated profile comes back.
     */
    @POST("/service")
    @FormUrlEncoded
    Observable<BaseResponse> updateProfile(
            @Field("func") String func,
            @Field("json") String json
    );

    /**
     * Acknowledged with a BaseResponse only.
     */
    @POST("/service")
    @FormUrlEncoded
    Observable<BaseResponse> updatePassword(
            @Field("func") String func,
            @Field("json") String json
    );

    /**
     * Acknowledged with a BaseResponse only.
     */
    @POST("/service")
    @FormUrlEncoded
    Observable<BaseResponse> sendFeedback(
            @Field("func") String func,
            @Field("json") String json
    );


    /**
     * Same BaseResponse reply as sendFeedback.
     */
    @POST("/service")
    @FormUrlEncoded
    Observable<BaseResponse> sendFeedbackForAppointment(
            @Field("func") String func,
            @Field("json") String json
    );

    /**
     * The reply extends ListResponse with the customer_absent flag and a salon name beside the
     * PastAppointment list.
     */
    @POST("/service")
    @FormUrlEncoded
    Observable<PastAppointmentListResponse> getActiveAppointments(
            @Field("func") String func,
            @Field("json") String json
    );

    /**
     * The reply adds disable-durations and disable-prices flags to the OrderItem list.
     */
    @POST("/service")
    @FormUrlEncoded
    Observable<OrderItemsListResponse> getOrderItems(
            @Field("func") String func,
            @Field("json") String json
    );

    /**
     * Each child is an EmployeeList group holding its own Employee list.
     */
    @POST("/service")
    @FormUrlEncoded
    Observable<ListResponse<EmployeeList>> getEmployeesForItems(
            @Field("func") String func,
            @Field("json") String json
    );

    /**
     * Each suggested Appointment carries its Task list under childNodes.
     */
    @POST("/service")
    @FormUrlEncoded
    Observable<ListResponse<Appointment>> getAppointmentSuggestions(
            @Field("func") String func,
            @Field("json") String json
    );

    /**
     * Acknowledged with a BaseResponse only.
     */
    @POST("/service")
    @FormUrlEncoded
    Observable<BaseResponse> makeReservation(
            @Field("func") String func,
            @Field("json") String json
    );


    /**
     * Acknowledged with a BaseResponse only.
     */
    @POST("/service")
    @FormUrlEncoded
    Observable<BaseResponse> cancelAppointment(
            @Field("func") String func,
            @Field("json") String json
    );


    /**
     * Replies with PastAppointment entries in a plain ListResponse.
     */
    @POST("/service")
    @FormUrlEncoded
    Observable<ListResponse<PastAppointment>> checkOrder(
            @Field("func") String func,
            @Field("json") String json
    );


    /**
     * Acknowledged with a BaseResponse only.
     */
    @POST("/service")
    @FormUrlEncoded
    Observable<BaseResponse> confirmPrivacy(
            @Field("func") String func,
            @Field("json") String json
    );


    /**
     * Account data arrives as a list of User entries.
     */
    @POST("/service")
    @FormUrlEncoded
    Observable<ListResponse<User>> getUsersAccount(
            @Field("func") String func,
            @Field("json") String json
    );


    /**
     * Price groups come with column titles and tax info.
     */
    @POST("/service")
    @FormUrlEncoded
    Observable<PriceListResponse> loadPriceList(
            @Field("func") String func,
            @Field("json") String json
    );

    /**
     * Emits NewsEntry items in a plain ListResponse.
     */
    @POST("/service")
    @FormUrlEncoded
    Observable<ListResponse<NewsEntry>> loadNews(
            @Field("func") String func,
            @Field("json") String json
    );

    /**
     * Emits Link items in a plain ListResponse.
     */
    @POST("/service")
    @FormUrlEncoded
    Observable<ListResponse<Link>> loadLinks(
            @Field("func") String func,
            @Field("json") String json
    );

    /**
     * Acknowledged with a BaseResponse only.
     */
    @POST("/service")
    @FormUrlEncoded
    Observable<BaseResponse> registerDevice(
            @Field("func") String func,
            @Field("json") String json
    );


}
