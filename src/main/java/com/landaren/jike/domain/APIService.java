/*
 * Declares the app's REST endpoints as a Retrofit interface. Retrofit builds each call from the
 * method's annotations, with paths relative to the adapter's endpoint. It emits the parsed
 * response through an rx Observable. Responses that carry a payload are typed BaseModel<T>, and
 * the JSON data field becomes T; calls that need nothing back use NoDataModel. Request bodies are
 * passed as HashMap and serialized by the adapter's converter. Form posts combine @FormUrlEncoded
 * with @Field parameters instead.
 */
package com.landaren.jike.domain;

import com.landaren.jike.domain.account.user.Account;
import com.landaren.jike.domain.account.user.Login;
import com.landaren.jike.domain.account.user.Sms;
import com.landaren.jike.domain.account.user.User;
import com.landaren.jike.domain.address.model.Address;
import com.landaren.jike.domain.address.model.AddressList;
import com.landaren.jike.domain.app.model.Config;
import com.landaren.jike.domain.bankcard.data.BankCardWithDraws;
import com.landaren.jike.domain.bankcard.data.BankCards;
import com.landaren.jike.domain.bankcard.data.CheckBankCard;
import com.landaren.jike.domain.bankcard.data.Verified;
import com.landaren.jike.domain.business.model.BusinessGeneral;
import com.landaren.jike.domain.business.model.CertificatesList;
import com.landaren.jike.domain.business.model.CreateCertificate;
import com.landaren.jike.domain.business.model.GetCertificate;
import com.landaren.jike.domain.collect.model.CollectServiceListBean;
import com.landaren.jike.domain.collect.model.CollectUserListBean;
import com.landaren.jike.domain.comment.commentlist.model.CommentListBean;
import com.landaren.jike.domain.coupon.model.CouponList;
import com.landaren.jike.domain.guests.Guests;
import com.landaren.jike.domain.home.model.Hub;
import com.landaren.jike.domain.order.detail.model.OrderDetail;
import com.landaren.jike.domain.order.model.Order;
import com.landaren.jike.domain.order.model.OrderSlideList;
import com.landaren.jike.domain.pay.data.ChargeModel;
import com.landaren.jike.domain.pay.data.TransactionDetail;
import com.landaren.jike.domain.pay.data.TransactionList;
import com.landaren.jike.domain.pay.data.TransferResult;
import com.landaren.jike.domain.pay.data.Verif;
import com.landaren.jike.domain.pay.data.Wallet;
import com.landaren.jike.domain.report.model.ResonList;
import com.landaren.jike.domain.seek.model.IdClass;
import com.landaren.jike.domain.seek.model.Quicks;
import com.landaren.jike.domain.seek.model.Seek;
import com.landaren.jike.domain.seek.model.SeekTip;
import com.landaren.jike.domain.seek.model.Suppliers;
import com.landaren.jike.domain.service.model.ServiceDetail;
import com.landaren.jike.domain.service.model.ServiceList;
import com.landaren.jike.domain.task.model.Task;
import com.landaren.jike.domain.task.model.TaskList;
import com.landaren.jike.domain.task.model.TaskSquareList;
import com.landaren.jike.domain.time.model.TimeSlotList;

import java.util.HashMap;
import java.util.List;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

import rx.Observable;

/**
 * Some paths are declared more than once with different return types or parameters, such as
 * /payments/transfers, /bankcards, /validation/bankcard and /payments/orders/{oid}. The caller
 * picks the overload that matches the response shape it expects.
 */
public interface APIService {

    //根据手机验证码场景获取验证码
    @GET("/sms/code")
    Observable<BaseModel<Sms>> getSmsCode(@Query("mobile") String mobile, @Query("type") String type);

    // 检查短信验证码
    @FormUrlEncoded
    @POST("/sms/verifications")
    Observable<BaseModel<Verif>> checkSmsCode(@Field("mobile") String mobile, @Field("smscode") String smscode);

    // 用户登录、注册
    @POST("/sign")
    Observable<BaseModel<Login>> login(@Body HashMap<String, Object> body);

    //账号注册与更新安卓推送 id
    @PATCH("/installations")
    Observable<NoDataModel> patchInstallationId(@Body HashMap<String, String> body);

    //退出登录
    @GET("/signout")
    Observable<NoDataModel> sigout();

    /**
     * The {aid} segment is replaced by the aid argument. The response has no payload, so only code
     * and msg are read.
     */
    @DELETE("/account/addresses/{aid}")
    Observable<NoDataModel> deleteAddress(@Path("aid") String aid);

    /**
     * Fetches one task by id. This is the same path that patchTask updates.
     */
    @GET("/tasks/{tid}")
    Observable<BaseModel<Task>> getDetailTask(@Path("tid") String tid);


    //添加地址
    @POST("/account/addresses")
    Observable<BaseModel<Address>> createAddress(@Body HashMap<String, Object> body);

    //当前用户文档
    @GET("/account")
    Observable<BaseModel<Account>> getAccount();

    // user 文档
    @GET("/users/{uid}")
    Observable<BaseModel<User>> getUser(@Path("uid") String uid, @Query("attr") String attr);

    /**
     * Lists the services published by the given user. It returns the same ServiceList type as
     * getMyService, so one adapter can render both.
     */
    @GET("/users/{uid}/services")
    Observable<BaseModel<ServiceList>> getServiceDetails(@Path("uid") String uid);

    @GET("/suppliers/{suid}/coupons")
    Observable<BaseModel<CouponList>> getServicerCouponList(@Path("suid") String suid, @Query("sid") String sid);

    // 删除收藏的服务者
    @DELETE("/collections/users/{uid}")
    Observable<NoDataModel> deleteCollectUser(@Path("uid") String uid);

    // 删除收藏的服务
    @DELETE("/collections/services/{sid}")
    Observable<NoDataModel> deleteCollectService(@Path("sid") String sid);

    // 获取常用的地址中的一个
    @GET("/account/addresses")
    Observable<BaseModel<AddressList>> getAddressBySid(@Query("sid") String sid);

    /**
     * PATCH sends only the keys present in the body map, so untouched fields can be left out. The
     * updated Address comes back in data.
     */
    @PATCH("/account/addresses/{aid}")
    Observable<BaseModel<Address>> editAddress(@Path("aid") String aid, @Body HashMap<String, Object> body);

    // 获取提交认证
    @GET("/business/certificates/{id}")
    Observable<BaseModel<GetCertificate>> getCertificate(@Path("id") String id);

    //获取认证列表
    @GET("/business/certificates")
    Observable<BaseModel<CertificatesList>> getCertificates();


    // 删除发布的服务
    @DELETE("/services/{sid}")
    Observable<NoDataModel> deleteService(@Path("sid") String sid);

    /**
     * The attr query selects what the wallet response includes. It is passed through unchanged.
     */
    @GET("/account/wallet")
    Observable<BaseModel<Wallet>> getWallet(@Query("attr") String attr);

    //常用列表
    @GET("/account/addresses")
    Observable<BaseModel<AddressList>> getAddressList(@Query("uat") long uat);

    /**
     * All three filters are optional query values. Any that is null is dropped from the URL.
     */
    @GET("/coupons")
    Observable<BaseModel<CouponList>> getMyCouponList(@Query("status") String status, @Query("sid") String sid, @Query("suid") String suid);

    /**
     * Creates a coupon entry from the body map. No data is returned, so callers refetch with
     * getMyCouponList to see the result.
     */
    @POST("/coupons")
    Observable<NoDataModel> postMyCoupon(@Body HashMap<String, Object> body);

    // 获取我的服务列表
    @GET("/services")
    Observable<BaseModel<ServiceList>> getMyService();

    /**
     * Each map entry becomes its own query parameter. Because HashMap has no fixed order, the
     * parameter order in the URL may vary between calls.
     */
    @GET("/seek")
    Observable<BaseModel<Seek>> getSeek(@QueryMap HashMap<String, Object> params);

    // 选择搜索项目
    @GET("/seek/indexes")
    Observable<BaseModel<IdClass>> getSeekIndex(@Query("uat") long uat);

    // 搜索
    @GET("/seek/hints")
    Observable<BaseModel<SeekTip>> getSeekHints(@Query("q") String q);

    // 提交评论
    @POST("/comments")
    Observable<NoDataModel> postComment(@Body HashMap<String, Object> body);


    /**
     * Posts with no parameters at all. The server identifies the account from the request context.
     */
    @POST("/business/enroll")
    Observable<NoDataModel> enrollBusiness();

    /**
     * Fetches the business index summary as a BusinessGeneral.
     */
    @GET("/business/index")
    Observable<BaseModel<BusinessGeneral>> getGeneral();

    /**
     * Partially updates the certificate {id}. It uses the same path that getCertificate reads.
     */
    @PATCH("/business/certificates/{id}")
    Observable<NoDataModel> editCertificates(@Path("id") String id, @Body HashMap<String, Object> body);


    // 获取服务者列表
    @GET("/quicks/{code}/suppliers")
    Observable<BaseModel<List<Suppliers>>> getSupplier(@Path("code") String code, @Query("lt") int lt, @Query("time") long time);


    // 获取指定类别参数
    @GET("/params/options")
    Observable<BaseModel<ResonList>> getResons(@Query("type") String type, @Query("uat") long uat);

    /**
     * Sends realname and cardno as form fields. The result can later be read through
     * authenticationUser.
     */
    @FormUrlEncoded
    @POST("/identification/idcard")
    Observable<NoDataModel> identificationIdCard(@Field("realname") String realname, @Field("cardno") String cardno);

    /**
     * Returns the current identification state as Verified, shaped by attr.
     */
    @GET("/identification/id")
    Observable<BaseModel<Verified>> authenticationUser(@Query("attr") String attr);

    // 验证银行卡
    @GET("/validation/bankcard")
    Observable<BaseModel<CheckBankCard>> checkBankCard(@Query("cardno") String cardno);

    /**
     * Same endpoint as checkBankCard but adds wdcheck. Retrofit writes the boolean as the text
     * true or false in the query.
     */
    @GET("/validation/bankcard")
    Observable<BaseModel<CheckBankCard>> checkBankCardWithDraw(@Query("cardno") String cardno, @Query("wdcheck") boolean wdcheck);


    // 提现
    @FormUrlEncoded
    @POST("/payments/withdrawals")
    Observable<NoDataModel> paymentsWithDrawals(@Field("bankid") String bankid, @Field("amount") int amount, @Field("pass") String pass);

    // 获取七牛上传凭证
    @GET("/uptoken")
    Observable<BaseModel<QiNiuToken>> getQnUpToken(@Query("privacy") String privacy);

    // 检验银行卡后，提交身份证号和姓名，确认绑定
    @POST("/identification/bankcard")
    Observable<NoDataModel> checkBankCardAndIdCard(@Body HashMap<String, Object> body);

    // 确认原支付口令
    @FormUrlEncoded
    @POST("/account/password/verifications")
    Observable<BaseModel<Verif>> checkOldPassword(@Field("pass") String pass);

    // 支付
    @POST("/payments/transfers")
    Observable<BaseModel<ChargeModel>> postPaymentsForOther(@Body HashMap<String, Object> body);

    /**
     * Same request as postPaymentsForOther, but typed NoDataModel. Any data the server returns is
     * discarded, so use it only when no ChargeModel is needed.
     */
    @POST("/payments/transfers")
    Observable<NoDataModel> postPaymentsForAccount(@Body HashMap<String, Object> body);

    // 发布服务
    @POST("/services")
    Observable<BaseModel<ServiceDetail>> postService(@Body HashMap<String, Object> body);


    // 记录客户联系服务提供方的行为
    @POST("/actions")
    Observable<NoDataModel> recordPhone(@Body HashMap<String, Object> body);

    // 创建订单
    @POST("/orders")
    Observable<BaseModel<Order>> postOrder(@Body HashMap<String, Object> body);

    // 发起订单支付
    @FormUrlEncoded
    @POST("/payments/orders/{oid}")
    Observable<NoDataModel> postPaymentOrder(@Path("oid") String oid, @Field("mode") String mode, @Field("pass") String pass);

    /**
     * PATCH on the order payment path, with an action form field. POST on the same path is used by
     * postPaymentOrder and paymentOrderByPing.
     */
    @FormUrlEncoded
    @PATCH("/payments/orders/{oid}")
    Observable<NoDataModel> patchPaymentOrder(@Path("oid") String oid, @Field("action") String action);

    // 获取订单支付凭证
    @FormUrlEncoded
    @POST("/payments/orders/{oid}")
    Observable<BaseModel<ChargeModel>> paymentOrderByPing(@Path("oid") String oid, @Field("mode") String mode);


    // 获取hub
    @GET("/hub")
    Observable<BaseModel<Hub>> getHub();


    // 获取快单提示
    @GET("/quicks/{code}")
    Observable<BaseModel<Quicks.OptionsBean>> getQuick(@Path("code") String code, @Query("lt") int lt, @Query("time") long time);

    // 获取应用配置
    @GET("/init")
    Observable<BaseModel<Config>> getAppConfig(@Query("uat") long uat);


    // 从任务大厅获取发布的任务
    @GET("/tasks/square")
    Observable<BaseModel<TaskSquareList>> getTasksFromSquare();

    // 浏览服务
    @GET("/services/{sid}")
    Observable<BaseModel<ServiceDetail>> openService(@Path("sid") String sid, @Query("geo") String geo, @Query("time") String time, @Query("edit") String edit);

    /**
     * Returns all bank cards. getBankCardWithDraw hits the same path with a type filter and a
     * different model.
     */
    @GET("/bankcards")
    Observable<BaseModel<BankCards>> getBankCards();

    /**
     * The type query value decides which card set comes back. It is parsed as BankCardWithDraws
     * instead of BankCards.
     */
    @GET("/bankcards")
    Observable<BaseModel<BankCardWithDraws>> getBankCardWithDraw(@Query("type") String type);

    // 获取某个服务者某个服务提供的评价
    @GET("/services/{sid}/comments")
    Observable<BaseModel<CommentListBean>> getServiceCommentList(@Path("sid") String sid,
                                                                 @Query("skip") String skip,
                                                                 @Query("limit") String limit);

    // 获取用户收到的评价
    @GET("/users/{uid}/comments")
    Observable<BaseModel<CommentListBean>> getUserCommentList(@Path("uid") String uid,
                                                              @Query("skip") String skip,
                                                              @Query("limit") String limit);

    // 获取我收藏的服务者
    @GET("/collections/users")
    Observable<BaseModel<CollectUserListBean>> getCollectSupplierList(@Query("skip") int skip,
                                                                      @Query("limit") int limit);

    // 添加服务者收藏
    @POST("/collections/users")
    Observable<NoDataModel> postCollectUser(@Body HashMap<String, String> body);

    /**
     * Paged with integer skip and limit. For example, skip 20 with limit 10 asks for the third
     * page of ten.
     */
    @GET("/collections/services")
    Observable<BaseModel<CollectServiceListBean>> getCollectServiceList(@Query("skip") int skip,
                                                                        @Query("limit") int limit);

    // 添加服务收藏
    @POST("/collections/services")
    Observable<NoDataModel> postCollectService(@Body HashMap<String, String> body);

    // 提交投诉
    @POST("/complaints")
    Observable<NoDataModel> postComplaint(@Body HashMap<String, Object> body);

    // 提交登记游客信息
    @POST("/guests")
    Observable<BaseModel<Guests>> registerGuests(@Body HashMap<String, Object> body);

    // 拉取订单详情
    @GET("/orders/{oid}")
    Observable<BaseModel<OrderDetail>> getOrderDetail(@Path("oid") String oid, @Query("req") String req);

    // 更新订单
    @PATCH("/orders/{oid}")
    Observable<BaseModel<OrderDetail>> patchOrderDetail(@Path("oid") String oid, @Body HashMap<String, Object> body);

    // 获取服务时间
    @GET("/services/{sid}/timeslots")
    Observable<BaseModel<TimeSlotList>> getTimeSlots(@Path("sid") String sid);

    // 获取订单列表信息
    @GET("/orders")
    Observable<BaseModel<OrderSlideList>> getOrderListSlide(
            @Query("status") String status, @Query("skip") String skip,
            @Query("limit") String limit);

    // 服务提供方获取订单列表
    @GET("/business/orders")
    Observable<BaseModel<OrderSlideList>> getOrderListBusiness(
            @Query("status") String status, @Query("skip") int skip,
            @Query("limit") int limit);

    // 获取订单
    @GET("/orders/{oid}")
    Observable<BaseModel<Order>> getDetailOrder(@Path("oid") String oid);

    // 提交举报
    @POST("/reports")
    Observable<NoDataModel> postReport(@Body HashMap<String, Object> body);

    // 获取任务列表
    @GET("/tasks")
    Observable<BaseModel<TaskList>> getTaskList(@Query("status") String status, @Query("skip") String skip,
                                                @Query("limit") String limit);

    //获取我接受的任务
    @GET("/tasks/acceptions")
    Observable<BaseModel<TaskList>> getMineAcceptionsTask();

    //获取我已发布的任务
    @GET("/tasks/releases")
    Observable<BaseModel<TaskList>> getMineReleasesTask();

    // 修改任务状态
    @PATCH("/tasks/{tid}")
    Observable<NoDataModel> patchTask(@Path("tid") String tid, @Body HashMap<String, Object> body);

    /**
     * Creates a task from the body map and returns the stored Task, including server-set fields.
     */
    @POST("/tasks")
    Observable<BaseModel<Task>> releaseTask(@Body HashMap<String, Object> body);

    /**
     * Partially updates service {sid} and returns the resulting ServiceDetail.
     */
    @PATCH("/services/{sid}")
    Observable<BaseModel<ServiceDetail>> patchService(@Path("sid") String sid, @Body HashMap<String, Object> body);

    // 刷新令牌
    @PATCH("/sign")
    Observable<BaseModel<Login>> refreshToken();

    // 提交认证
    @POST("/business/certificates")
    Observable<BaseModel<CreateCertificate>> createCertificates(@Body HashMap<String, Object> body);

    // 提交修改用户
    @PATCH("/account/profile")
    Observable<BaseModel<Account>> submitUser(@Body HashMap<String, Object> body);

    // 设置支付密码
    @FormUrlEncoded
    @POST("/account/password")
    Observable<NoDataModel> setPassword(@Field("pass") String pass, @Field("verif") String verif);

    /**
     * Paged transaction history. The skip and limit values work as in the collection lists, with
     * uat passed through.
     */
    @GET("/transactions")
    Observable<BaseModel<TransactionList>> getTransactions(@Query("skip") int skip,
                                                           @Query("limit") int limit,
                                                           @Query("uat") long uat);

    /**
     * Fetches one transaction, identified by the id from the list.
     */
    @GET("/transactions/{id}")
    Observable<BaseModel<TransactionDetail>> getTransactionDetail(@Path("id") String id);

    /**
     * Queries the outcome of a transfer by id and returns it as TransferResult.
     */
    @GET("/payments/check/{id}")
    Observable<BaseModel<TransferResult>> getTransferResult(@Path("id") String id);
}
