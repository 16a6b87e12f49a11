/*
 * Wraps the passenger app's server calls behind one lazily created singleton. These cover login,
 * orders, coupons, payment, wallet, invoices, trip safety, content and settings. Each request
 * method builds an OkHttp body from its input, calls the matching method on the Retrofit-generated
 * AccountApi proxy, and maps the response through an HttpResultFunc typed to what the caller's
 * Subscriber expects. It then hands that Observable and the Subscriber to HttpMethods.toSubscribe,
 * so results and errors reach the caller only through the Subscriber. The only instance state is
 * the accountApi proxy, made from the Retrofit instance held by HttpMethods; no method reads or
 * writes anything else, so the calls are independent of one another.
 */
package com.dratetix.passenger.api;

import com.dratetix.passenger.http.HttpMethods;
import com.dratetix.passenger.http.HttpResultFunc;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.model.HotNationModel;
import com.dratetix.passenger.model.AccountModel;
import com.dratetix.passenger.model.ActListModel;
import com.dratetix.passenger.model.AdListModel;
import com.dratetix.passenger.model.CostModel;
import com.dratetix.passenger.model.InvoiceListModel;
import com.dratetix.passenger.model.NoticeListModel;
import com.dratetix.passenger.model.OrderListModel;
import com.dratetix.passenger.model.OrderModel;
import com.dratetix.passenger.model.RechargeModel;
import com.dratetix.passenger.model.ShareModel;
import com.dratetix.passenger.model.TravelSafeModel;
import com.dratetix.passenger.model.VersionEntity;
import com.dratetix.passenger.model.WithDrawModel;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;

/**
 * 用户相关网络请求
 */
public class AccountHttp {

    //通过retrofit创建我们的服务
    private AccountApi accountApi = HttpMethods.getInstance().retrofit.create(AccountApi.class);

    //在首次访问SingletonHolder时创建单例
    private static class SingletonHolder {
        /**
         * Holder idiom: the JVM initializes SingletonHolder only on first access, which is the
         * first getInstance call, and class initialization is thread-safe, so one AccountHttp is
         * built without explicit locking. Building it runs the accountApi field initializer, so
         * HttpMethods.getInstance().retrofit must already be usable at that moment. If that
         * initializer throws, the holder's initialization fails and every later getInstance call
         * fails too.
         */
        private static final AccountHttp INSTANCE = new AccountHttp();
    }

    //获取单例
    public static AccountHttp getInstance() {
        // Returns the same instance on every call. No constructor is declared, so a direct new
        // AccountHttp() is still possible and would create a second AccountApi proxy over the same
        // Retrofit instance.
        return SingletonHolder.INSTANCE;
    }

    /**
     * 用户启动app
     */
    public void openApp(Subscriber<String> subscriber) {
        // openApp has no caller data, so it sends a zero-length body under the JSON media type.
        // The server receives an empty body, not an empty JSON object.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
        // Because the Observable is raw, the compiler does not check that HttpResultFunc<String>
        // matches Subscriber<String>. Every method in this class keeps those two type arguments
        // identical by hand, and a mismatch would only show at runtime.
        Observable observable = accountApi.openApp(body).map(new HttpResultFunc<String>());
        // With Retrofit's RxJava adapter the HTTP call is deferred until subscription, so building
        // the observable above does no network work. The request starts when toSubscribe
        // subscribes the subscriber.
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 发送登录短信
     */
    public void getLoginCode(String requestJson, Subscriber<String> subscriber) {

        // requestJson becomes the body unchanged, encoded with the UTF-8 charset named in the
        // media type. Nothing here builds, validates or escapes the JSON, so the caller owns the
        // whole payload format.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // getLoginCode and codeLogin are separate requests, and this class keeps no state linking
        // them. Any phone number or code that the second call needs must travel again in its own
        // requestJson.
        Observable observable = accountApi.getLoginCode(body).map(new HttpResultFunc<String>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 验证码登录
     */
    public void codeLogin(String requestJson, Subscriber<AccountModel> subscriber) {

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // The login result is mapped to AccountModel. thirdLogin does the same, so one subscriber
        // type can serve both login paths.
        Observable observable = accountApi.codeLogin(body).map(new HttpResultFunc<AccountModel>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }


    /**
     * 第三方登录
     */
    public void thirdLogin(String requestJson, Subscriber<AccountModel> subscriber) {

        // Only the AccountApi method differs from codeLogin. Which third-party platform is used,
        // and its credentials, must be encoded by the caller inside requestJson.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        Observable observable = accountApi.thirdLogin(body).map(new HttpResultFunc<AccountModel>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }


    /**
     * 登出
     */
    public void logout(Subscriber<String> subscriber) {
        // Like openApp, logout sends an empty body, so this request body carries nothing that
        // identifies the user or session.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");

        // The server's reply is delivered as a String. This method clears no local state itself,
        // so any local sign-out work is left to the subscriber.
        Observable observable = accountApi.logout(body).map(new HttpResultFunc<String>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 首页用户信息
     */
    public void getHomeUserInfo(String requestJson, Subscriber<AccountModel> subscriber) {
        // getHomeUserInfo and getUserInfo call different endpoints but both map to AccountModel.
        // Which fields end up filled depends on each server response, not on this code.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        Observable observable = accountApi.getHomeUserInfo(body).map(new HttpResultFunc<AccountModel>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 用户详细信息
     */
    public void getUserInfo(String requestJson, Subscriber<AccountModel> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // Same flow as getHomeUserInfo. The subscriber cannot tell the two responses apart by
        // type, only by which method it subscribed through.
        Observable observable = accountApi.getUserInfo(body).map(new HttpResultFunc<AccountModel>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 查询提示
     */
    public void getNoteList(String requestJson, Subscriber<ReturnEntity> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // Mapped to the generic ReturnEntity rather than a dedicated model, so the subscriber has
        // to read the wanted data out of that entity itself.
        Observable observable = accountApi.getNoteList(body).map(new HttpResultFunc<ReturnEntity>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 订单详情
     */
    public void getOrderDetails(String requestJson, Subscriber<OrderModel> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // getOrderDetails, cancelOrder and checkUnfinishedOrder all deliver an OrderModel. They
        // differ only in the AccountApi method called, and the order they act on is named inside
        // requestJson.
        Observable observable = accountApi.getOrderDetails(body).map(new HttpResultFunc<OrderModel>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 取消订单
     */
    public void cancelOrder(String requestJson, Subscriber<OrderModel> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // After a cancel request the subscriber gets an OrderModel back instead of a bare String,
        // so it can refresh its view from that response.
        Observable observable = accountApi.cancelOrder(body).map(new HttpResultFunc<OrderModel>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 检查未完成订单
     */
    public void checkUnfinishedOrder(String requestJson, Subscriber<OrderModel> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // Like every method here, this runs one request per call. Repeated checks, for example on
        // each app start, must be driven by the caller.
        Observable observable = accountApi.checkUnfinishedOrder(body).map(new HttpResultFunc<OrderModel>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 获取订单费用详情
     */
    public void getOrderCostDetail(String requestJson, Subscriber<CostModel> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // getOrderCostDetail and getExpCostDetail both map to CostModel, so one cost view can
        // render either response.
        Observable observable = accountApi.getOrderCostDetail(body).map(new HttpResultFunc<CostModel>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 获取支付宝授权签名
     */
    public void getAliAuthSign(String requestJson, Subscriber<String> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // The Alipay authorization result arrives as a plain String, while getAliUid and
        // getWechartUid below deliver ReturnEntity. A subscriber written for one cannot be reused
        // for the others.
        Observable observable = accountApi.getAliAuthSign(body).map(new HttpResultFunc<String>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 获取支付宝uid
     */
    public void getAliUid(String requestJson, Subscriber<ReturnEntity> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // A single request-response exchange. Any prior platform authorization step must already
        // have happened, and its output must be placed in requestJson by the caller.
        Observable observable = accountApi.getAliUid(body).map(new HttpResultFunc<ReturnEntity>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 获取微信uid
     */
    public void getWechartUid(String requestJson, Subscriber<ReturnEntity> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // Mirrors getAliUid for the WeChat platform, using the same ReturnEntity result type and
        // the same JSON body handling.
        Observable observable = accountApi.getWechartUid(body).map(new HttpResultFunc<ReturnEntity>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 获取优惠券列表
     */
    public void getCouponList(String requestJson, Subscriber<ReturnEntity> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // getCouponList and getCouponListByOrder differ only in endpoint. The order that limits
        // the second list must be given inside requestJson.
        Observable observable = accountApi.getCouponList(body).map(new HttpResultFunc<ReturnEntity>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 获取订单能使用的优惠券列表
     */
    public void getCouponListByOrder(String requestJson, Subscriber<ReturnEntity> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        Observable observable = accountApi.getCouponListByOrder(body).map(new HttpResultFunc<ReturnEntity>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 选中/取消优惠券
     */
    public void chooseCouponForMoney(String requestJson, Subscriber<ReturnEntity> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // The method takes no separate flag, so the choice between selecting and cancelling a
        // coupon must be carried inside requestJson.
        Observable observable = accountApi.chooseCouponForMoney(body).map(new HttpResultFunc<ReturnEntity>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 乘客评价接口
     */
    public void passengerEvaluate(String requestJson, Subscriber<String> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // Evaluation and complaint both deliver a String result. Neither method keeps a record
        // locally, so resubmitting means calling again with a new requestJson.
        Observable observable = accountApi.passengerEvaluate(body).map(new HttpResultFunc<String>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 乘客投诉接口
     */
    public void passengerComplaint(String requestJson, Subscriber<String> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // Same flow as passengerEvaluate but a different endpoint. The complaint content is
        // whatever the caller serialized into requestJson.
        Observable observable = accountApi.passengerComplaint(body).map(new HttpResultFunc<String>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 支付接口
     */
    public void payOder(String requestJson, Subscriber<RechargeModel> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // payOder and userRecharge both map to RechargeModel, so an order payment and a wallet
        // top-up are handled by subscribers of the same type.
        Observable observable = accountApi.payOder(body).map(new HttpResultFunc<RechargeModel>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 用户获取账户余额
     */
    public void passengerGetBalance(String requestJson, Subscriber<ReturnEntity> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // The balance comes back inside a ReturnEntity. Nothing is cached here, so every call
        // costs one request.
        Observable observable = accountApi.passengerGetBalance(body).map(new HttpResultFunc<ReturnEntity>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 用户修改订单终点
     */
    public void changeTravelEndAddress(String requestJson, Subscriber<String> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // Changing a trip's destination yields only a String. The caller must fetch the order
        // again, for example through getOrderDetails, to see the updated order.
        Observable observable = accountApi.changeTravelEndAddress(body).map(new HttpResultFunc<String>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 用户修改详细信息
     */
    public void updateUserDetailInfo(String requestJson, Subscriber<String> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // Profile edits are sent as one JSON body. If a photo is needed, it has to be sent first
        // with uploadFile, and whatever that returns goes into this JSON.
        Observable observable = accountApi.updateUserDetailInfo(body).map(new HttpResultFunc<String>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 发送文件
     */
    public void uploadFile(String filePath, Subscriber<ReturnEntity> subscriber) {
        // new File only wraps the path string; it neither checks nor opens the file.
        File file = new File(filePath);
        // A File-backed OkHttp RequestBody reads the file when the request is written, not here,
        // so the file must still exist when the upload runs. The part is always labeled image/jpg,
        // whatever the file actually holds.
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpg"), file);
        // Builds a multipart part with form field name "file" and the path's last segment as
        // filename. For example, "/sdcard/pics/a.png" is sent with filename "a.png" and type
        // image/jpg.
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);

        // Unlike every other method here, the body is a multipart part rather than JSON. The
        // upload result arrives as a ReturnEntity.
        Observable observable = accountApi.uploadFile(body).map(new HttpResultFunc<ReturnEntity>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 乘客获取订单列表
     */
    public void passengerGetOrderList(String requestJson, Subscriber<ReturnEntity> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // Paging or filtering of the order list, if any, is expressed only through requestJson,
        // since this method adds no parameters of its own.
        Observable observable = accountApi.passengerGetOrderList(body).map(new HttpResultFunc<ReturnEntity>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 获取用户流水帐单
     */
    public void userGetWaterBills(String requestJson, Subscriber<ReturnEntity> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // The account statement comes back as a generic ReturnEntity. Its layout is decided by the
        // server, not by this code.
        Observable observable = accountApi.userGetWaterBills(body).map(new HttpResultFunc<ReturnEntity>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 获取分享行程链接
     */
    public void getShareTripUrl(String requestJson, Subscriber<ShareModel> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // The share link is mapped into a ShareModel, so the subscriber receives a typed object
        // and not a raw URL string.
        Observable observable = accountApi.getShareTripUrl(body).map(new HttpResultFunc<ShareModel>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 用户充值
     */
    public void userRecharge(String requestJson, Subscriber<RechargeModel> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // Recharge uses RechargeModel like payOder, so payment handling can be shared between the
        // top-up and order-payment flows.
        Observable observable = accountApi.userRecharge(body).map(new HttpResultFunc<RechargeModel>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 获取充值列表
     */
    public void userGetRechargeList(String requestJson, Subscriber<WithDrawModel> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // The recharge list, cash-out index, both account bindings and the cash-out list all map
        // to WithDrawModel. Their subscribers share one type even though the responses hold
        // different data.
        Observable observable = accountApi.userGetRechargeList(body).map(new HttpResultFunc<WithDrawModel>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }


    /**
     * 获取提现界面信息
     */
    public void userCashOutIndex(String requestJson, Subscriber<WithDrawModel> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // Loads the data for the cash-out screen. It is a read-only request here, and the later
        // apply step is a separate call to userApplyCashOut.
        Observable observable = accountApi.userCashOutIndex(body).map(new HttpResultFunc<WithDrawModel>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 绑定支付宝账号
     */
    public void userBindAliCash(String requestJson, Subscriber<WithDrawModel> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // Alipay and WeChat binding differ only in endpoint. Account details come from the
        // caller's requestJson and are passed through unchanged.
        Observable observable = accountApi.userBindAliCash(body).map(new HttpResultFunc<WithDrawModel>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 绑定微信账号
     */
    public void userBindWXCash(String requestJson, Subscriber<WithDrawModel> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // Same flow as userBindAliCash, for the WeChat account.
        Observable observable = accountApi.userBindWXCash(body).map(new HttpResultFunc<WithDrawModel>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 申请提现
     */
    public void userApplyCashOut(String requestJson, Subscriber<String> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // Applying for cash-out delivers only a String, unlike its sibling wallet calls. A
        // subscriber typed for WithDrawModel therefore cannot be reused here.
        Observable observable = accountApi.userApplyCashOut(body).map(new HttpResultFunc<String>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }


    /**
     * 获取提现列表
     */
    public void userGetCashOutList(String requestJson, Subscriber<WithDrawModel> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // Returns the cash-out history as a WithDrawModel, using the same model as the recharge
        // list.
        Observable observable = accountApi.userGetCashOutList(body).map(new HttpResultFunc<WithDrawModel>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 用户提交审核
     */
    public void submitUserReview(String requestJson, Subscriber<String> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // Submits review material as JSON only. Image data must already have been uploaded
        // separately, since this body carries no file part.
        Observable observable = accountApi.submitUserReview(body).map(new HttpResultFunc<String>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 用户用于校验是否已设置支付密码
     */
    public void isPasscodeExist(String requestJson, Subscriber<ReturnEntity> subscriber) {

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // The pay-password calls below are independent requests. This class enforces no order
        // between existence check, SMS send, SMS check, set and change, so the caller must
        // sequence them.
        Observable observable = accountApi.isPasscodeExist(body).map(new HttpResultFunc<ReturnEntity>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 用户用于支付密码发送短信
     */
    public void sendSmsForPayPsd(String requestJson, Subscriber<ReturnEntity> subscriber) {

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // Sends an SMS for the pay-password flow. No code or result is kept here, so the
        // verification data must be resent by the caller in checkSmsForPayPsd.
        Observable observable = accountApi.sendSmsForPayPsd(body).map(new HttpResultFunc<ReturnEntity>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 用户用于校验支付密码验证码是否正确
     */
    public void checkSmsForPayPsd(String requestJson, Subscriber<ReturnEntity> subscriber) {

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // The verification result arrives as a ReturnEntity. Nothing is remembered between this
        // and setPayPsd.
        Observable observable = accountApi.checkSmsForPayPsd(body).map(new HttpResultFunc<ReturnEntity>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 用户用于设置支付密码
     */
    public void setPayPsd(String requestJson, Subscriber<ReturnEntity> subscriber) {

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // The password value travels inside requestJson exactly as the caller encoded it. No
        // hashing or masking happens in this class.
        Observable observable = accountApi.setPayPsd(body).map(new HttpResultFunc<ReturnEntity>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 用户更换支付密码
     */
    public void changePayPsd(String requestJson, Subscriber<ReturnEntity> subscriber) {

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // Same body handling as setPayPsd, on a separate endpoint, with a ReturnEntity result.
        Observable observable = accountApi.changePayPsd(body).map(new HttpResultFunc<ReturnEntity>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }


    /**
     * 发送验证码以改变手机号
     */
    public void sendSmsForUsername(String requestJson, Subscriber<ReturnEntity> subscriber) {

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // The phone-number change is three separate requests: send SMS, check SMS, change. Each
        // one carries its own requestJson, and no step here depends on an earlier step having
        // succeeded.
        Observable observable = accountApi.sendSmsForUsername(body).map(new HttpResultFunc<ReturnEntity>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 校验验证码以改变手机号
     */
    public void checkSmsForUsername(String requestJson, Subscriber<ReturnEntity> subscriber) {

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // Checks the SMS code for the phone-number change and returns a ReturnEntity. The outcome
        // is not stored, so changeUsername is not gated by it in this class.
        Observable observable = accountApi.checkSmsForUsername(body).map(new HttpResultFunc<ReturnEntity>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }


    /**
     * 改变手机号
     */
    public void changeUsername(String requestJson, Subscriber<ReturnEntity> subscriber) {

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // Submits the new phone number. Anything the server needs from the earlier check must be
        // resent in requestJson.
        Observable observable = accountApi.changeUsername(body).map(new HttpResultFunc<ReturnEntity>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }


    /**
     * 获取所有联系人
     */
    public void getAllContacts(String requestJson, Subscriber<ReturnEntity> subscriber) {

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // The contact list is returned inside a generic ReturnEntity and is not cached here.
        Observable observable = accountApi.getAllContacts(body).map(new HttpResultFunc<ReturnEntity>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }


    /**
     * 添加紧急联系人
     */
    public void addEmergencyContact(String requestJson, Subscriber<ReturnEntity> subscriber) {

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // Adding an emergency contact returns a ReturnEntity. Duplicate handling, if any, is up to
        // the server because this method sends whatever it is given.
        Observable observable = accountApi.addEmergencyContact(body).map(new HttpResultFunc<ReturnEntity>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }


    /**
     * 获取自动分享配置信息
     */
    public void getAutoShareConfigt(String requestJson, Subscriber<TravelSafeModel> subscriber) {

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // Reading and writing the auto-share configuration, and submitting an alarm, all map to
        // TravelSafeModel.
        Observable observable = accountApi.getAutoShareConfigt(body).map(new HttpResultFunc<TravelSafeModel>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }


    /**
     * 设置自动分享配置信息
     */
    public void setAutoShareConfig(String requestJson, Subscriber<TravelSafeModel> subscriber) {

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // Setting the auto-share configuration delivers the same TravelSafeModel type as reading
        // it, so the subscriber can refresh its view from the response.
        Observable observable = accountApi.setAutoShareConfig(body).map(new HttpResultFunc<TravelSafeModel>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }


    /**
     * 提交报警信息
     */
    public void insertPolice(String requestJson, Subscriber<TravelSafeModel> subscriber) {

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // Submitting an alarm is a single ordinary request with no retry or priority in this
        // class. If it fails, the error only reaches the subscriber.
        Observable observable = accountApi.insertPolice(body).map(new HttpResultFunc<TravelSafeModel>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 获取未开票订单列表
     */
    public void getUnInvoiceOrderList(String requestJson, Subscriber<ReturnEntity> subscriber) {

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // The invoice-related lists use different result types: ReturnEntity here,
        // InvoiceListModel and OrderListModel below. Each subscriber has to match its own method's
        // type.
        Observable observable = accountApi.getUnInvoiceOrderList(body).map(new HttpResultFunc<ReturnEntity>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }


    /**
     * 发起开票
     */
    public void applyInvoice(String requestJson, Subscriber<ReturnEntity> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // Requesting an invoice sends the chosen orders and details as the caller's JSON and
        // returns a ReturnEntity.
        Observable observable = accountApi.applyInvoice(body).map(new HttpResultFunc<ReturnEntity>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 获取开票信息列表
     */
    public void getInvoiceList(String requestJson, Subscriber<InvoiceListModel> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // Invoice history is typed as InvoiceListModel rather than the generic entity.
        Observable observable = accountApi.getInvoiceList(body).map(new HttpResultFunc<InvoiceListModel>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 乘客获取不同发票状态的订单
     */
    public void passengerGetOrderByInvoice(String requestJson, Subscriber<OrderListModel> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // The invoice state to filter by is supplied inside requestJson, and matching orders
        // arrive as an OrderListModel.
        Observable observable = accountApi.passengerGetOrderByInvoice(body).map(new HttpResultFunc<OrderListModel>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 获取静态页面地址
     */
    public void getStaticUrl(String requestJson, Subscriber<ReturnEntity> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // getStaticUrl and getStaticUrlWithToken hit different endpoints with identical handling.
        // Where any token comes from is decided outside this method, since none is added here.
        Observable observable = accountApi.getStaticUrl(body).map(new HttpResultFunc<ReturnEntity>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 获取带token的静态页面地址
     */
    public void getStaticUrlWithToken(String requestJson, Subscriber<ReturnEntity> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // Same flow as getStaticUrl; only the AccountApi method differs.
        Observable observable = accountApi.getStaticUrlWithToken(body).map(new HttpResultFunc<ReturnEntity>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 获取更新版本
     */
    public void getVersion(String requestJson, Subscriber<VersionEntity> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // Version data maps to VersionEntity. Comparing it with the installed version is left to
        // the subscriber.
        Observable observable = accountApi.getVersion(body).map(new HttpResultFunc<VersionEntity>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 获取广告列表
     */
    public void getAdList(String requestJson, Subscriber<AdListModel> subscriber) {

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // Ads and notices map to their own list models, so their subscribers are not
        // interchangeable.
        Observable observable = accountApi.getAdList(body).map(new HttpResultFunc<AdListModel>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 获取公告列表
     */
    public void getNoticeList(String requestJson, Subscriber<NoticeListModel> subscriber) {

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // Same flow as getAdList, typed as NoticeListModel.
        Observable observable = accountApi.getNoticeList(body).map(new HttpResultFunc<NoticeListModel>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 获取计价规则h5页面
     */
    public void showBillingRuleUrl(String requestJson, Subscriber<ReturnEntity> subscriber) {

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // The billing-rule page address comes back inside a ReturnEntity, like the other static
        // URL requests.
        Observable observable = accountApi.showBillingRuleUrl(body).map(new HttpResultFunc<ReturnEntity>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 设置常用地址
     */
    public void setCommonAddress(String requestJson, Subscriber<ReturnEntity> subscriber) {

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // Saving a common address is one request with a ReturnEntity result. The kind of address
        // being set must be encoded in requestJson.
        Observable observable = accountApi.setCommonAddress(body).map(new HttpResultFunc<ReturnEntity>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 根据位置修改方案
     */
    public void editSchemaByLocation(String requestJson, Subscriber<ReturnEntity> subscriber) {

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // The location used to change the plan is supplied by the caller inside requestJson.
        // Nothing here reads the device location.
        Observable observable = accountApi.editSchemaByLocation(body).map(new HttpResultFunc<ReturnEntity>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 获取活动列表
     */
    public void getActivityList(String requestJson, Subscriber<ActListModel> subscriber) {

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // The activity list maps to ActListModel.
        Observable observable = accountApi.getActivityList(body).map(new HttpResultFunc<ActListModel>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }


    /**
     * 获取用户审核情况
     */
    public void getUserAuthStatus(String requestJson, Subscriber<AccountModel> subscriber) {

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // getUserAuthStatus and getUserAuthState call different endpoints but both map to
        // AccountModel, so a subscriber cannot tell their results apart by type.
        Observable observable = accountApi.getUserAuthStatus(body).map(new HttpResultFunc<AccountModel>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 获取用户审核状态
     */
    public void getUserAuthState(String requestJson, Subscriber<AccountModel> subscriber) {

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // Same handling as getUserAuthStatus.
        Observable observable = accountApi.getUserAuthState(body).map(new HttpResultFunc<AccountModel>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 获取语音识别token
     */
    public void getVoiceRecognitionToken(String requestJson, Subscriber<ReturnEntity> subscriber) {

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // The speech-recognition token is fetched on every call, and this class neither stores nor
        // refreshes it.
        Observable observable = accountApi.getVoiceRecognitionToken(body).map(new HttpResultFunc<ReturnEntity>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 获取系统设置
     */
    public void getSettings(String requestJson, Subscriber<ReturnEntity> subscriber) {

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // getSettings and setSettings both use ReturnEntity. Setting values travel only in
        // requestJson.
        Observable observable = accountApi.getSettings(body).map(new HttpResultFunc<ReturnEntity>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 设置系统设置
     */
    public void setSettings(String requestJson, Subscriber<ReturnEntity> subscriber) {

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // The write counterpart of getSettings; its response arrives as a ReturnEntity.
        Observable observable = accountApi.setSettings(body).map(new HttpResultFunc<ReturnEntity>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 乘客获取司机位置
     */
    public void getDriverTrack(String requestJson, Subscriber<ReturnEntity> subscriber) {

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // Each call fetches the driver's position once. Continuous tracking needs the caller to
        // repeat the call, and every call builds a fresh request.
        Observable observable = accountApi.getDriverTrack(body).map(new HttpResultFunc<ReturnEntity>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }


    /**
     * 获取快车费用详情
     */
    public void getExpCostDetail(String requestJson, Subscriber<CostModel> subscriber) {

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // Same CostModel mapping as getOrderCostDetail, on the endpoint for the express service.
        Observable observable = accountApi.getExpCostDetail(body).map(new HttpResultFunc<CostModel>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 通过兑换码获取优惠券
     */
    public void getCouponByRedeemCode(String requestJson, Subscriber<String> subscriber) {

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // Redeeming a code yields only a String. The updated coupon list must be fetched
        // separately with getCouponList.
        Observable observable = accountApi.getCouponByRedeemCode(body).map(new HttpResultFunc<String>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 获取推荐国家
     */
    public void getHotNations(String requestJson, Subscriber<HotNationModel> subscriber) {

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // The suggested-country data is mapped to HotNationModel.
        Observable observable = accountApi.getHotNations(body).map(new HttpResultFunc<HotNationModel>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 发送广告点击量统计
     */
    public void clickAdLog(String requestJson, Subscriber<String> subscriber) {

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);

        // The click-count report delivers a String result. A failure still reaches the
        // subscriber's error path like any other call.
        Observable observable = accountApi.clickAdLog(body).map(new HttpResultFunc<String>());

        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 获取服务类别
     */
    public void serviceCategory(String requestJson, Subscriber<String> subscriber) {
        // The service categories arrive as a plain String, so any parsing into a structure is left
        // to the subscriber.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);
        Observable observable = accountApi.serviceCategory(body).map(new HttpResultFunc<String>());
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

}
