/*
 * Declares the passenger app's HTTP calls as a Retrofit interface. Each method is a POST to a path
 * relative to the base URL and returns an RxJava 1 Observable, whose HttpResultEntity type
 * argument tells the converter what to build from the reply. All but uploadFile send one prebuilt
 * RequestBody as the raw body, so callers must encode and fill it. uploadFile sends a single
 * multipart part. Paths sit under auth/mobile for login-related calls and under rest/api/user or
 * rest/api/travel for the rest.
 */
package com.dratetix.passenger.api;

import com.dratetix.passenger.http.entity.HttpResultEntity;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.model.AccountModel;
import com.dratetix.passenger.model.ActListModel;
import com.dratetix.passenger.model.AdListModel;
import com.dratetix.passenger.model.CostModel;
import com.dratetix.passenger.model.HotNationModel;
import com.dratetix.passenger.model.InvoiceListModel;
import com.dratetix.passenger.model.NoticeListModel;
import com.dratetix.passenger.model.OrderListModel;
import com.dratetix.passenger.model.OrderModel;
import com.dratetix.passenger.model.RechargeModel;
import com.dratetix.passenger.model.ShareModel;
import com.dratetix.passenger.model.TravelSafeModel;
import com.dratetix.passenger.model.VersionEntity;
import com.dratetix.passenger.model.WithDrawModel;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

/**
 * Retrofit generates the implementation from these annotations at runtime. Changing a path or
 * generic type here directly changes the request or the parsing, and subscribers in calling code
 * must match any new type.
 */
public interface AccountApi {
    /**
     * 编辑乘客信息
     */
    @POST("rest/api/user/updateUserDetailInfo")
    Observable<HttpResultEntity<String>> updateUserDetailInfo(@Body RequestBody requestBody);


    /**
     * 查询乘客信息
     */
    @POST("rest/api/user/getUserDetailInfo")
    Observable<HttpResultEntity<AccountModel>> getUserInfo(@Body RequestBody requestBody);
    /**
     * 查询乘客信息
     */
    @POST("rest/api/user/userInfo")
    Observable<HttpResultEntity<AccountModel>> getHomeUserInfo(@Body RequestBody requestBody);


    /**
     * 根据账户和验证码登录
     */
    @POST("auth/mobile/pa/login")
    Observable<HttpResultEntity<AccountModel>> codeLogin(@Body RequestBody requestBody);

    /**
     * 第三方登录
     */
    @POST("auth/mobile/pa/loginByOther")
    Observable<HttpResultEntity<AccountModel>> thirdLogin(@Body RequestBody requestBody);

    /**
     * 获取验证码
     */
    @POST("auth/mobile/getLoginCode")
    Observable<HttpResultEntity<String>> getLoginCode(@Body RequestBody requestBody);

    /**
     * 系统消息列表
     */
    @POST("rest/api/user/getNoticeList")
    Observable<HttpResultEntity<NoticeListModel>> getNoticeList(@Body RequestBody requestBody);

    /**
     * 活动列表
     */
    @POST("rest/api/user/getActivityList")
    Observable<HttpResultEntity<ActListModel>> getActivityList(@Body RequestBody requestBody);

    /**
     * 公共配置项
     */
    @POST("rest/api/user/getDictionaryByType")
    Observable<HttpResultEntity<ReturnEntity>> getNoteList(@Body RequestBody requestBody);

    /**
     * 检查版本更新
     */
    @POST("rest/api/user/getVersion")
    Observable<HttpResultEntity<VersionEntity>> getVersion(@Body RequestBody requestBody);




    /**
     * Posts to paLogout, and the reply is parsed as HttpResultEntity of String, like the other
     * calls here that expect no structured data.
     */
    @POST("rest/api/user/paLogout")
    Observable<HttpResultEntity<String>> logout(@Body RequestBody requestBody);

    /**
     * 获取语音识别token
     */
    @POST("rest/api/user/getVoiceRecognitionToken")
    Observable<HttpResultEntity<ReturnEntity>> getVoiceRecognitionToken(@Body RequestBody requestBody);

    /**
     * 乘客设置
     */
    @POST("rest/api/user/setSettings")
    Observable<HttpResultEntity<ReturnEntity>> setSettings(@Body RequestBody requestBody);

    /**
     * 查询乘客设置
     */
    @POST("rest/api/user/getSettings")
    Observable<HttpResultEntity<ReturnEntity>> getSettings(@Body RequestBody requestBody);

    /**
     * 乘客评价
     */
    @POST("rest/api/user/passengerEvaluate")
    Observable<HttpResultEntity<String>> passengerEvaluate(@Body RequestBody requestBody);


    /**
     * 乘客评价司机
     */
    @POST("rest/api/user/submitUserReview")
    Observable<HttpResultEntity<String>> submitUserReview(@Body RequestBody requestBody);



    /**
     * 广告点击记录
     */
    @POST("rest/api/user/clickAdLog")
    Observable<HttpResultEntity<String>> clickAdLog(@Body RequestBody requestBody);

    /**
     * 广告列表
     */
    @POST("rest/api/user/getAdList")
    Observable<HttpResultEntity<AdListModel>> getAdList(@Body RequestBody requestBody);

    /**
     * 乘客充值
     */
    @POST("rest/api/user/userRecharge")
    Observable<HttpResultEntity<RechargeModel>> userRecharge(@Body RequestBody requestBody);


    /**
     * userCashOutIndex and the bind, cash-out list and recharge list calls below all parse into
     * WithDrawModel, so a change to that model affects every one of those replies.
     */
    @POST("rest/api/user/userCashOutIndex")
    Observable<HttpResultEntity<WithDrawModel>> userCashOutIndex(@Body RequestBody requestBody);

    /**
     * 乘客绑定支付宝账户
     */
    @POST("rest/api/user/userBindAliCash")
    Observable<HttpResultEntity<WithDrawModel>> userBindAliCash(@Body RequestBody requestBody);

    @POST("rest/api/user/userGetCashOutList")
    Observable<HttpResultEntity<WithDrawModel>> userGetCashOutList(@Body RequestBody requestBody);

    /**
     * userBindWXCash, like userBindAliCash, parses into WithDrawModel.
     */
    @POST("rest/api/user/userBindWXCash")
    Observable<HttpResultEntity<WithDrawModel>> userBindWXCash(@Body RequestBody requestBody);

    /**
     * 获取支付宝授权签名
     */
    @POST("auth/mobile/pa/alipayAuth")
    Observable<HttpResultEntity<String>> getAliAuthSign(@Body RequestBody requestBody);

    /**
     * Like getAliAuthSign, this and getWechartUid go through auth/mobile/pa rather than
     * rest/api/user, and their replies are read as a generic ReturnEntity.
     */
    @POST("auth/mobile/pa/alipaylogin")
    Observable<HttpResultEntity<ReturnEntity>> getAliUid(@Body RequestBody requestBody);

    @POST("auth/mobile/pa/authByWx")
    Observable<HttpResultEntity<ReturnEntity>> getWechartUid(@Body RequestBody requestBody);

    @POST("rest/api/user/userGetRechargeList")
    Observable<HttpResultEntity<WithDrawModel>> userGetRechargeList(@Body RequestBody requestBody);

    /**
     * Applying for a cash-out returns only String data, whereas the index and list calls return
     * WithDrawModel.
     */
    @POST("rest/api/user/userApplyCashOut")
    Observable<HttpResultEntity<String>> userApplyCashOut(@Body RequestBody requestBody);


    /**
     * getShareTripUrl is parsed into ShareModel. The two static URL calls that follow use
     * ReturnEntity and differ only in path.
     */
    @POST("rest/api/user/getShareTripUrl")
    Observable<HttpResultEntity<ShareModel>> getShareTripUrl(@Body RequestBody requestBody);


    @POST("rest/api/user/getStaticUrl")
    Observable<HttpResultEntity<ReturnEntity>> getStaticUrl(@Body RequestBody requestBody);
    @POST("rest/api/user/getStaticUrlWithToken")
    Observable<HttpResultEntity<ReturnEntity>> getStaticUrlWithToken(@Body RequestBody requestBody);
    /**
     * cancelOrder posts under rest/api/travel, not rest/api/user, even though it is declared here,
     * and its reply is an OrderModel.
     */
    @POST("rest/api/travel/cancelOrder")
    Observable<HttpResultEntity<OrderModel>> cancelOrder(@Body RequestBody requestBody);
    @POST("rest/api/user/changeTravelEndAddress")
    Observable<HttpResultEntity<String>> changeTravelEndAddress(@Body RequestBody requestBody);
    @POST("rest/api/user/passengerGetOrderList")
    Observable<HttpResultEntity<ReturnEntity>> passengerGetOrderList(@Body RequestBody requestBody);
    /**
     * The Java name chooseCouponForMoney maps to the chooseCoupon path. Method names and paths do
     * not always match, so trace a call to the server by its path.
     */
    @POST("rest/api/user/chooseCoupon")
    Observable<HttpResultEntity<ReturnEntity>> chooseCouponForMoney(@Body RequestBody requestBody);
    @POST("rest/api/user/getCouponByRedeemCode")
    Observable<HttpResultEntity<String>> getCouponByRedeemCode(@Body RequestBody requestBody);
    @POST("rest/api/user/userGetCouponsList")
    Observable<HttpResultEntity<ReturnEntity>> getCouponList(@Body RequestBody requestBody);
    @POST("rest/api/user/getUsableCouponByOrder")
    Observable<HttpResultEntity<ReturnEntity>> getCouponListByOrder(@Body RequestBody requestBody);
    @POST("rest/api/user/userGetWaterBills")
    Observable<HttpResultEntity<ReturnEntity>> userGetWaterBills(@Body RequestBody requestBody);

    /**
     * getAutoShareConfigt, insertPolice and setAutoShareConfig share TravelSafeModel as their
     * reply type.
     */
    @POST("rest/api/user/getAutoShareConfig")
    Observable<HttpResultEntity<TravelSafeModel>> getAutoShareConfigt(@Body RequestBody requestBody);
    @POST("rest/api/user/insertPolice")
    Observable<HttpResultEntity<TravelSafeModel>> insertPolice(@Body RequestBody requestBody);
    @POST("rest/api/user/setAutoShareConfig")
    Observable<HttpResultEntity<TravelSafeModel>> setAutoShareConfig(@Body RequestBody requestBody);
    @POST("rest/api/user/passengerComplaint")
    Observable<HttpResultEntity<String>> passengerComplaint(@Body RequestBody requestBody);


    /**
     * Both cost-detail calls parse into CostModel but hit different paths: getOrderCostDetail
     * under rest/api/user and getExpCostDetail under rest/api/travel.
     */
    @POST("rest/api/user/getOrderCostDetail")
    Observable<HttpResultEntity<CostModel>> getOrderCostDetail(@Body RequestBody requestBody);
    @POST("rest/api/travel/getExpCostDetail")
    Observable<HttpResultEntity<CostModel>> getExpCostDetail(@Body RequestBody requestBody);

    @POST("rest/api/user/editSchemaByLocation")
    Observable<HttpResultEntity<ReturnEntity>> editSchemaByLocation(@Body RequestBody requestBody);
    /**
     * getHotNations returns HotNationModel, while editSchemaByLocation above returns a generic
     * ReturnEntity.
     */
    @POST("rest/api/user/getHotNations")
    Observable<HttpResultEntity<HotNationModel>> getHotNations(@Body RequestBody requestBody);


    /**
     * Orders for invoicing come back as OrderListModel, while getUnInvoiceOrderList further down
     * returns ReturnEntity.
     */
    @POST("rest/api/user/passengerGetOrderByInvoice")
    Observable<HttpResultEntity<OrderListModel>> passengerGetOrderByInvoice(@Body RequestBody requestBody);

    /**
     * isPasscodeExist and the contact calls below read replies as ReturnEntity, which leaves field
     * access to that class rather than a typed model.
     */
    @POST("rest/api/user/isPasscodeExist")
    Observable<HttpResultEntity<ReturnEntity>> isPasscodeExist(@Body RequestBody requestBody);
    @POST("rest/api/user/addEmergencyContact")
    Observable<HttpResultEntity<ReturnEntity>> addEmergencyContact(@Body RequestBody requestBody);


    @POST("rest/api/user/getAllContacts")
    Observable<HttpResultEntity<ReturnEntity>> getAllContacts(@Body RequestBody requestBody);
    /**
     * The SMS calls for pay password and username are named as send-then-check pairs. Nothing in
     * this interface enforces that order, so callers must sequence the calls themselves.
     */
    @POST("rest/api/user/sendSmsForPayPsd")
    Observable<HttpResultEntity<ReturnEntity>> sendSmsForPayPsd(@Body RequestBody requestBody);

    @POST("rest/api/user/checkSmsForPayPsd")
    Observable<HttpResultEntity<ReturnEntity>> checkSmsForPayPsd(@Body RequestBody requestBody);
    @POST("rest/api/user/sendSmsForUsername")
    Observable<HttpResultEntity<ReturnEntity>> sendSmsForUsername(@Body RequestBody requestBody);

    @POST("rest/api/user/checkSmsForUsername")
    Observable<HttpResultEntity<ReturnEntity>> checkSmsForUsername(@Body RequestBody requestBody);

    @POST("rest/api/user/changeUsername")
    Observable<HttpResultEntity<ReturnEntity>> changeUsername(@Body RequestBody requestBody);

    @POST("rest/api/user/serviceCategory")
    Observable<HttpResultEntity<String>> serviceCategory(@Body RequestBody requestBody);

    @POST("rest/api/user/changePayPsd")
    Observable<HttpResultEntity<ReturnEntity>> changePayPsd(@Body RequestBody requestBody);

    @POST("rest/api/user/openApp")
    Observable<HttpResultEntity<String>> openApp(@Body RequestBody requestBody);

    /**
     * getUserAuthState posts to getUserAuthStatus, while the method named getUserAuthStatus posts
     * to getUserReview. Both parse into AccountModel, so choose by path.
     */
    @POST("rest/api/user/getUserAuthStatus")
    Observable<HttpResultEntity<AccountModel>> getUserAuthState(@Body RequestBody requestBody);

    @POST("rest/api/user/getUserReview")
    Observable<HttpResultEntity<AccountModel>> getUserAuthStatus(@Body RequestBody requestBody);


    /**
     * passengerGetOrderInfo and checkUnfinishedOrder both return OrderModel, the same type
     * cancelOrder uses.
     */
    @POST("rest/api/user/passengerGetOrderInfo")
    Observable<HttpResultEntity<OrderModel>> getOrderDetails(@Body RequestBody requestBody);


    @POST("rest/api/user/checkUnfinishedOrder")
    Observable<HttpResultEntity<OrderModel>> checkUnfinishedOrder(@Body RequestBody requestBody);
    @POST("rest/api/user/showBillingRuleUrl")
    Observable<HttpResultEntity<ReturnEntity>> showBillingRuleUrl(@Body RequestBody requestBody);

    @POST("rest/api/user/setPayPsd")
    Observable<HttpResultEntity<ReturnEntity>> setPayPsd(@Body RequestBody requestBody);

    @POST("rest/api/user/applyInvoice")
    Observable<HttpResultEntity<ReturnEntity>> applyInvoice(@Body RequestBody requestBody);

    /**
     * getInvoiceList is one of the few list calls with its own model, InvoiceListModel.
     */
    @POST("rest/api/user/getInvoiceList")
    Observable<HttpResultEntity<InvoiceListModel>> getInvoiceList(@Body RequestBody requestBody);

    @POST("rest/api/user/getUnInvoiceOrderList")
    Observable<HttpResultEntity<ReturnEntity>> getUnInvoiceOrderList(@Body RequestBody requestBody);

    @POST("rest/api/user/getDriverTrack")
    Observable<HttpResultEntity<ReturnEntity>> getDriverTrack(@Body RequestBody requestBody);

    @Multipart
    @POST("rest/api/user/uploadFile")
    Observable<HttpResultEntity<ReturnEntity>> uploadFile(@Part MultipartBody.Part file) ;

    @POST("rest/api/user/passengerGetBalance")
    Observable<HttpResultEntity<ReturnEntity>> passengerGetBalance(@Body RequestBody requestBody);

    /**
     * The Java name payOder maps to the payOrder path, and like userRecharge it parses into
     * RechargeModel.
     */
    @POST("rest/api/user/payOrder")
    Observable<HttpResultEntity<RechargeModel>> payOder(@Body RequestBody requestBody);

    /**
     * setCommonAddress returns ReturnEntity, and the caller builds its RequestBody as for every
     * non-multipart call here.
     */
    @POST("rest/api/user/setCommonAddress")
    Observable<HttpResultEntity<ReturnEntity>> setCommonAddress(@Body RequestBody requestBody);

}
