/*
 * Implements the account and order actions of AccountAction by turning each call into a request on
 * the AccountHttp singleton and passing the outcome back to the caller's ActionCallbackListener.
 * Every method follows one path. It builds or takes a request string, then wraps the listener in a
 * SubscriberOnNextListener that forwards onSucceed to onSuccess and onError to onFailure. It puts
 * that inside a new ProgressSubscriber bound to the stored Context and hands it to the matching
 * AccountHttp method. A few methods build the body themselves from a HashMap serialized with
 * fastjson, while most pass a caller-built string through unchanged. Results reach the caller only
 * through the listener, since every method returns void.
 */
package com.dratetix.passenger.impl;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.action.AccountAction;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.api.AccountHttp;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.http.subscribers.ProgressSubscriber;
import com.dratetix.passenger.http.subscribers.SubscriberOnNextListener;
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
import com.dratetix.passenger.util.ILog;
import com.dratetix.passenger.util.RegexUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The only state kept is the Context. A new ProgressSubscriber and adapter are made on every call,
 * so requests can run at the same time and each listener hears only about its own request.
 */
public class AccountImpl implements AccountAction {

    /**
     * Handed to every ProgressSubscriber this class creates. It is set once in the constructor and
     * never reassigned.
     */
    private Context mContext;

    /**
     * Stores the Context as given, for use by every request made through this instance.
     */
    public AccountImpl(Context context) {
        mContext = context;
    }

    /**
     * Sends the openApp request with no body built in this class and returns the String result.
     * Together with getVersion, getAdList and getNoticeList, it is one of four methods here that
     * switch off showLoading. That is why the subscriber is held in a variable instead of being
     * built inline in the call.
     */
    @Override
    public void openApp(final ActionCallbackListener<String> listener){
        // The adapter between the two callback interfaces maps onSucceed to onSuccess and onError
        // to onFailure. Every method in this class repeats it without changing or inspecting the
        // result.
        ProgressSubscriber<String> subscriber = new ProgressSubscriber<String>(new SubscriberOnNextListener<String>() {
            @Override
            public void onSucceed(String result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext);
        // Cleared before the subscriber is passed to AccountHttp, so the flag is already set when
        // AccountHttp receives it.
        subscriber.setShowLoading(false);
        AccountHttp.getInstance().openApp(subscriber);
    }

    /**
     * Checks the phone number locally before any network work, then sends it as the userName
     * field. A number rejected by RegexUtils.isMobileNum produces one onFailure call with a fixed
     * message and no request. An accepted number becomes the body {"userName":"<phone>"}.
     */
    @Override
    public void getLoginCode(final String phone, final ActionCallbackListener<String> listener){

        // The return after onFailure keeps an invalid number from reaching AccountHttp. Without it
        // the request would still go out, and the listener could get a second callback after the
        // failure.
        if (!RegexUtils.isMobileNum(phone)){
            listener.onFailure("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7");
            return;
        }
        // The map is String-valued, so fastjson writes the phone as a JSON string value.
        Map<String, String> map = new HashMap<>();
        map.put("userName", phone);

        AccountHttp.getInstance().getLoginCode(JSON.toJSONString(map), new ProgressSubscriber<String>(new SubscriberOnNextListener<String>() {
            @Override
            public void onSucceed(String result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * Logs in with a phone number and SMS code, linked to a third-party account through
     * wechatState and openId, and returns the parsed AccountModel. Unlike getLoginCode, this
     * method does no local check of the phone number.
     */
    @Override
    public void codeLogin(String phone, String verifyCode, int wechatState, String openId, final ActionCallbackListener<AccountModel> listener){
        // Object values keep type numeric, so wechatState 1 is serialized as "type":1, not
        // "type":"1". With fastjson's default settings, a null phone, code or openId is left out
        // of the JSON instead of being written as null.
        Map<String, Object> map = new HashMap<>();
        map.put("userName", phone);
        map.put("smsCode", verifyCode);
        map.put("type", wechatState);
        map.put("openId", openId);

        AccountHttp.getInstance().codeLogin(JSON.toJSONString(map), new ProgressSubscriber<AccountModel>(new SubscriberOnNextListener<AccountModel>() {
            @Override
            public void onSucceed(AccountModel model) {
                listener.onSuccess(model);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * Builds the same body as codeLogin without the phone and code fields, so only type and openId
     * are sent, for example {"type":1,"openId":"abc"}. The key order follows the HashMap's
     * iteration order.
     */
    @Override
    public void thirdLogin(int wechatState, String openId, final ActionCallbackListener<AccountModel> listener){
        Map<String, Object> map = new HashMap<>();
        map.put("type", wechatState);
        map.put("openId", openId);

        AccountHttp.getInstance().thirdLogin(JSON.toJSONString(map), new ProgressSubscriber<AccountModel>(new SubscriberOnNextListener<AccountModel>() {
            @Override
            public void onSucceed(AccountModel model) {
                listener.onSuccess(model);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * Sends a logout request with no body built here and returns the String result or the error
     * message. This method clears no local data itself.
     */
    @Override
    public void logout(final ActionCallbackListener<String> listener){

        AccountHttp.getInstance().logout(new ProgressSubscriber<String>(new SubscriberOnNextListener<String>() {
            @Override
            public void onSucceed(String result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * Passes currentPage to AccountHttp as its own argument, not inside a JSON body, so the paging
     * format is decided there. The whole ReturnEntity is returned to the caller.
     */
    @Override
    public void getNoteList(String currentPage, final ActionCallbackListener<ReturnEntity> listener){
        AccountHttp.getInstance().getNoteList(currentPage, new ProgressSubscriber<ReturnEntity>(new SubscriberOnNextListener<ReturnEntity>() {
            @Override
            public void onSucceed(ReturnEntity returnEntity) {
                listener.onSuccess(returnEntity);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * Wraps orderId as {"orderId":...} and returns the parsed OrderModel.
     */
    @Override
    public void getOrderDetails(String orderId, final ActionCallbackListener<OrderModel> listener) {
        Map<String, String> map = new HashMap<>();
        map.put("orderId", orderId);
        // The same map is serialized twice, once for ILog.p and once for the request. Both strings
        // match because the map is not changed in between.
        ILog.p(JSON.toJSONString(map));
        AccountHttp.getInstance().getOrderDetails(JSON.toJSONString(map), new ProgressSubscriber<OrderModel>(new SubscriberOnNextListener<OrderModel>() {
            @Override
            public void onSucceed(OrderModel orderModel) {
                listener.onSuccess(orderModel);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * Uses the same {"orderId":...} body as getOrderDetails but calls a different AccountHttp
     * method. Its success result is also an OrderModel.
     */
    @Override
    public void cancelOrder(String orderId, final ActionCallbackListener<OrderModel> listener) {
        Map<String, String> map = new HashMap<>();
        map.put("orderId", orderId);
        AccountHttp.getInstance().cancelOrder(JSON.toJSONString(map), new ProgressSubscriber<OrderModel>(new SubscriberOnNextListener<OrderModel>() {
            @Override
            public void onSucceed(OrderModel orderModel) {
                listener.onSuccess(orderModel);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * Takes no input from the caller. A fixed argument is passed to AccountHttp, and the String
     * result is returned.
     */
    @Override
    public void getAliAuthSign(final ActionCallbackListener<String> listener) {

        AccountHttp.getInstance().getAliAuthSign("", new ProgressSubscriber<String>(new SubscriberOnNextListener<String>() {
            @Override
            public void onSucceed(String result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * Sends the given value under the key "code" and returns the ReturnEntity as received.
     */
    @Override
    public void getAliUid(String verifyCode, final ActionCallbackListener<ReturnEntity> listener){
        Map<String, String> map = new HashMap<>();
        map.put("code", verifyCode);

        AccountHttp.getInstance().getAliUid(JSON.toJSONString(map), new ProgressSubscriber<ReturnEntity>(new SubscriberOnNextListener<ReturnEntity>() {
            @Override
            public void onSucceed(ReturnEntity returnEntity) {
                listener.onSuccess(returnEntity);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * Builds the same {"code":...} body as getAliUid. Only the AccountHttp method called is
     * different.
     */
    @Override
    public void getWechartUid(String verifyCode, final ActionCallbackListener<ReturnEntity> listener) {
        Map<String, String> map = new HashMap<>();
        map.put("code", verifyCode);

        AccountHttp.getInstance().getWechartUid(JSON.toJSONString(map), new ProgressSubscriber<ReturnEntity>(new SubscriberOnNextListener<ReturnEntity>() {
            @Override
            public void onSucceed(ReturnEntity returnEntity) {
                listener.onSuccess(returnEntity);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * Builds no map. The argument passed to AccountHttp is fastjson's serialization of a Java
     * String, which is a JSON string value, not a JSON object.
     */
    @Override
    public void getHomeUserInfo(final ActionCallbackListener<AccountModel> listener) {

        AccountHttp.getInstance().getHomeUserInfo(JSON.toJSONString(""), new ProgressSubscriber<AccountModel>(new SubscriberOnNextListener<AccountModel>() {
            @Override
            public void onSucceed(AccountModel result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * Has the same shape as getHomeUserInfo and also returns an AccountModel, but calls
     * AccountHttp.getUserInfo. The two differ only in which endpoint they call, not in their
     * parameters.
     */
    @Override
    public void getUserInfo(final ActionCallbackListener<AccountModel> listener) {

        AccountHttp.getInstance().getUserInfo(JSON.toJSONString(""), new ProgressSubscriber<AccountModel>(new SubscriberOnNextListener<AccountModel>() {
            @Override
            public void onSucceed(AccountModel result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * Uses the same fixed serialized argument as the user-info calls and returns an OrderModel.
     * What that model holds when no order is open is decided beyond this class.
     */
    @Override
    public void checkUnfinishedOrder(final ActionCallbackListener<OrderModel> listener){
         AccountHttp.getInstance().checkUnfinishedOrder(JSON.toJSONString(""), new ProgressSubscriber<OrderModel>(new SubscriberOnNextListener<OrderModel>() {
             @Override
             public void onSucceed(OrderModel result) {
                 listener.onSuccess(result);
             }

             @Override
             public void onError(String msg) {
                 listener.onFailure(msg);
             }
         }, mContext));
    }

    /**
     * Wraps orderId like getOrderDetails but expects a CostModel. With fastjson defaults, a null
     * orderId produces the empty object {}.
     */
    @Override
    public void getOrderCostDetail(String orderId, final ActionCallbackListener<CostModel> listener){
        Map<String, String> map = new HashMap<>();
        map.put("orderId", orderId);

        AccountHttp.getInstance().getOrderCostDetail(JSON.toJSONString(map), new ProgressSubscriber<CostModel>(new SubscriberOnNextListener<CostModel>() {
            @Override
            public void onSucceed(CostModel result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * From here on, most methods take a params string built by the caller and pass it on
     * unchanged. This class adds no fields and does no checks, so the caller owns the format. The
     * diamond on ProgressSubscriber takes its type from the listener, ReturnEntity here.
     */
    @Override
    public void getCouponList(String params, final ActionCallbackListener<ReturnEntity> listener) {
        AccountHttp.getInstance().getCouponList(params, new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
            @Override
            public void onSucceed(ReturnEntity result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * The same pass-through as getCouponList against a different AccountHttp method. The result is
     * again the ReturnEntity as received.
     */
    @Override
    public void getCouponListByOrder(String params, final ActionCallbackListener<ReturnEntity> listener) {
        AccountHttp.getInstance().getCouponListByOrder(params, new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
            @Override
            public void onSucceed(ReturnEntity result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * Passes params through and returns the ReturnEntity as received. Reading any amounts from it
     * is left to the caller.
     */
    @Override
    public void chooseCouponForMoney(String params, final ActionCallbackListener<ReturnEntity> listener) {
        AccountHttp.getInstance().chooseCouponForMoney(params, new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
            @Override
            public void onSucceed(ReturnEntity result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * Sends params unchanged. Success delivers only a String, so any confirmation data has to be
     * read from that string.
     */
    @Override
    public void passengerEvaluate(String params, final ActionCallbackListener<String> listener) {
        AccountHttp.getInstance().passengerEvaluate(params, new ProgressSubscriber<>(new SubscriberOnNextListener<String>() {
            @Override
            public void onSucceed(String result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * The same String-result pass-through as passengerEvaluate, sent to
     * AccountHttp.passengerComplaint.
     */
    @Override
    public void passengerComplaint(String params, final ActionCallbackListener<String> listener) {
        AccountHttp.getInstance().passengerComplaint(params, new ProgressSubscriber<>(new SubscriberOnNextListener<String>() {
            @Override
            public void onSucceed(String result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * Sends params to AccountHttp.payOder and returns a RechargeModel, the same result type as
     * userRecharge.
     */
    @Override
    public void payOder(String params, final ActionCallbackListener<RechargeModel> listener) {
        AccountHttp.getInstance().payOder(params, new ProgressSubscriber<>(new SubscriberOnNextListener<RechargeModel>() {
            @Override
            public void onSucceed(RechargeModel result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * Runs the json argument through JSON.toJSONString before sending it, unlike the pass-through
     * methods around it. The result is the ReturnEntity as received.
     */
    @Override
    public void passengerGetBalance(String json, final ActionCallbackListener<ReturnEntity> listener) {
        AccountHttp.getInstance().passengerGetBalance(JSON.toJSONString(json), new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
            @Override
            public void onSucceed(ReturnEntity result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * Passes params unchanged and returns a String result. No order data comes back for the caller
     * to update local state with.
     */
    @Override
    public void changeTravelEndAddress(String params, final ActionCallbackListener<String> listener) {
        AccountHttp.getInstance().changeTravelEndAddress(params, new ProgressSubscriber<>(new SubscriberOnNextListener<String>() {
            @Override
            public void onSucceed(String result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * A pass-through with a String result. This method does not refresh any locally held
     * AccountModel.
     */
    @Override
    public void updateUserDetailInfo(String params, final ActionCallbackListener<String> listener) {
        AccountHttp.getInstance().updateUserDetailInfo(params, new ProgressSubscriber<>(new SubscriberOnNextListener<String>() {
            @Override
            public void onSucceed(String result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * Nothing here reads files or builds a multipart body. Only the params string is passed on,
     * and the ReturnEntity is returned.
     */
    @Override
    public void uploadFile(String params, final ActionCallbackListener<ReturnEntity> listener) {
        AccountHttp.getInstance().uploadFile(params, new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
            @Override
            public void onSucceed(ReturnEntity result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * A pass-through that returns the ReturnEntity as received, unlike passengerGetOrderByInvoice,
     * which returns a typed OrderListModel.
     */
    @Override
    public void passengerGetOrderList(String params, final ActionCallbackListener<ReturnEntity> listener) {
        AccountHttp.getInstance().passengerGetOrderList(params, new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
            @Override
            public void onSucceed(ReturnEntity result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * A pass-through. The ReturnEntity is returned as received for the caller to parse.
     */
    @Override
    public void userGetWaterBills(String params, final ActionCallbackListener<ReturnEntity> listener) {
        AccountHttp.getInstance().userGetWaterBills(params, new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
            @Override
            public void onSucceed(ReturnEntity result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * Builds {"orderId":...} itself, using an Object-valued map although only a String is put in,
     * and returns a ShareModel.
     */
    @Override
    public void getShareTripUrl(String orderId, final ActionCallbackListener<ShareModel> listener) {
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);

        AccountHttp.getInstance().getShareTripUrl(JSON.toJSONString(map), new ProgressSubscriber<>(new SubscriberOnNextListener<ShareModel>() {
            @Override
            public void onSucceed(ShareModel result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * A pass-through that returns a RechargeModel. No amount is checked in this class, so any
     * check has to happen before this call or on the server.
     */
    @Override
    public void userRecharge(String params, final ActionCallbackListener<RechargeModel> listener){
        AccountHttp.getInstance().userRecharge(params, new ProgressSubscriber<>(new SubscriberOnNextListener<RechargeModel>() {
            @Override
            public void onSucceed(RechargeModel result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * Returns a WithDrawModel, the same type the cash-out list and binding calls below use.
     */
    @Override
    public void userGetRechargeList(String params, final ActionCallbackListener<WithDrawModel> listener){
        AccountHttp.getInstance().userGetRechargeList(params, new ProgressSubscriber<>(new SubscriberOnNextListener<WithDrawModel>() {
            @Override
            public void onSucceed(WithDrawModel result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * A pass-through to AccountHttp.userCashOutIndex with WithDrawModel as the result type.
     */
    @Override
    public void userCashOutIndex(String params, final ActionCallbackListener<WithDrawModel> listener){
        AccountHttp.getInstance().userCashOutIndex(params, new ProgressSubscriber<>(new SubscriberOnNextListener<WithDrawModel>() {
            @Override
            public void onSucceed(WithDrawModel result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * Binding also returns a WithDrawModel, not a status string.
     */
    @Override
    public void userBindAliCash(String params, final ActionCallbackListener<WithDrawModel> listener){
        AccountHttp.getInstance().userBindAliCash(params, new ProgressSubscriber<>(new SubscriberOnNextListener<WithDrawModel>() {
            @Override
            public void onSucceed(WithDrawModel result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * Mirrors userBindAliCash against a separate AccountHttp method, with the same params and
     * result types.
     */
    @Override
    public void userBindWXCash(String params, final ActionCallbackListener<WithDrawModel> listener){
        AccountHttp.getInstance().userBindWXCash(params, new ProgressSubscriber<>(new SubscriberOnNextListener<WithDrawModel>() {
            @Override
            public void onSucceed(WithDrawModel result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * Among the cash-out calls in this class, the only one whose result is a plain String instead
     * of a WithDrawModel.
     */
    @Override
    public void userApplyCashOut(String params, final ActionCallbackListener<String> listener){
        AccountHttp.getInstance().userApplyCashOut(params, new ProgressSubscriber<>(new SubscriberOnNextListener<String>() {
            @Override
            public void onSucceed(String result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * A pass-through that returns a WithDrawModel, as userCashOutIndex does.
     */
    @Override
    public void userGetCashOutList(String params, final ActionCallbackListener<WithDrawModel> listener){
        AccountHttp.getInstance().userGetCashOutList(params, new ProgressSubscriber<>(new SubscriberOnNextListener<WithDrawModel>() {
            @Override
            public void onSucceed(WithDrawModel result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * A pass-through with a String result and no local handling.
     */
    @Override
    public void submitUserReview(String params, final ActionCallbackListener<String> listener){
        AccountHttp.getInstance().submitUserReview(params, new ProgressSubscriber<>(new SubscriberOnNextListener<String>() {
            @Override
            public void onSucceed(String result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * Returns the ReturnEntity as received. Deciding from it whether a passcode exists is left to
     * the caller.
     */
    @Override
    public void isPasscodeExist(String params, final ActionCallbackListener<ReturnEntity> listener){
        AccountHttp.getInstance().isPasscodeExist(params, new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
            @Override
            public void onSucceed(ReturnEntity result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * sendSmsForPayPsd, checkSmsForPayPsd, setPayPsd and changePayPsd are independent
     * pass-throughs. This class keeps no state between them, so any required order of these steps
     * has to be enforced by the caller or the server.
     */
    @Override
    public void sendSmsForPayPsd(String params, final ActionCallbackListener<ReturnEntity> listener){
        AccountHttp.getInstance().sendSmsForPayPsd(params, new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
            @Override
            public void onSucceed(ReturnEntity result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * Returns the result of the SMS check as received. Nothing from it is stored for a later
     * setPayPsd call.
     */
    @Override
    public void checkSmsForPayPsd(String params, final ActionCallbackListener<ReturnEntity> listener){
        AccountHttp.getInstance().checkSmsForPayPsd(params, new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
            @Override
            public void onSucceed(ReturnEntity result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * A pass-through. params has to carry everything the request needs, because no earlier result
     * is added here.
     */
    @Override
    public void setPayPsd(String params, final ActionCallbackListener<ReturnEntity> listener){
        AccountHttp.getInstance().setPayPsd(params, new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
            @Override
            public void onSucceed(ReturnEntity result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * A pass-through that returns the ReturnEntity as received, with no local state changed.
     */
    @Override
    public void changePayPsd(String params, final ActionCallbackListener<ReturnEntity> listener){
        AccountHttp.getInstance().changePayPsd(params, new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
            @Override
            public void onSucceed(ReturnEntity result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * Unlike getLoginCode, no phone check runs here. params goes out exactly as given.
     */
    @Override
    public void sendSmsForUsername(String params, final ActionCallbackListener<ReturnEntity> listener){
        AccountHttp.getInstance().sendSmsForUsername(params, new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
            @Override
            public void onSucceed(ReturnEntity result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * Follows the same stateless pattern as the pay-password SMS calls. The result is not kept for
     * changeUsername.
     */
    @Override
    public void checkSmsForUsername(String params, final ActionCallbackListener<ReturnEntity> listener){
        AccountHttp.getInstance().checkSmsForUsername(params, new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
            @Override
            public void onSucceed(ReturnEntity result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * A pass-through. This class does not update any stored user name on success.
     */
    @Override
    public void changeUsername(String params, final ActionCallbackListener<ReturnEntity> listener){
        AccountHttp.getInstance().changeUsername(params, new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
            @Override
            public void onSucceed(ReturnEntity result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * A pass-through. The contact data arrives inside the ReturnEntity as received.
     */
    @Override
    public void getAllContacts(String params, final ActionCallbackListener<ReturnEntity> listener){
        AccountHttp.getInstance().getAllContacts(params, new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
            @Override
            public void onSucceed(ReturnEntity result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * A pass-through. The listener gets the ReturnEntity as received, and no local list is
     * updated.
     */
    @Override
    public void addEmergencyContact(String params, final ActionCallbackListener<ReturnEntity> listener){
        AccountHttp.getInstance().addEmergencyContact(params, new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
            @Override
            public void onSucceed(ReturnEntity result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * Returns a TravelSafeModel, the same type used by setAutoShareConfigt and insertPolice.
     */
    @Override
    public void getAutoShareConfigt(String params, final ActionCallbackListener<TravelSafeModel> listener){
        AccountHttp.getInstance().getAutoShareConfigt(params, new ProgressSubscriber<>(new SubscriberOnNextListener<TravelSafeModel>() {
            @Override
            public void onSucceed(TravelSafeModel result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * This action method's name differs from the AccountHttp method it calls, setAutoShareConfig.
     * Renaming either side means keeping this mapping in step.
     */
    @Override
    public void setAutoShareConfigt(String params, final ActionCallbackListener<TravelSafeModel> listener){
        AccountHttp.getInstance().setAutoShareConfig(params, new ProgressSubscriber<>(new SubscriberOnNextListener<TravelSafeModel>() {
            @Override
            public void onSucceed(TravelSafeModel result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * A pass-through whose success result is a TravelSafeModel.
     */
    @Override
    public void insertPolice(String params, final ActionCallbackListener<TravelSafeModel> listener){
        AccountHttp.getInstance().insertPolice(params, new ProgressSubscriber<>(new SubscriberOnNextListener<TravelSafeModel>() {
            @Override
            public void onSucceed(TravelSafeModel result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * A pass-through that returns the ReturnEntity as received.
     */
    @Override
    public void getUnInvoiceOrderList(String params, final ActionCallbackListener<ReturnEntity> listener){
        AccountHttp.getInstance().getUnInvoiceOrderList(params, new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
            @Override
            public void onSucceed(ReturnEntity result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * A pass-through. Whatever the request needs must already be in params, since nothing is added
     * here.
     */
    @Override
    public void applyInvoice(String params, final ActionCallbackListener<ReturnEntity> listener){
        AccountHttp.getInstance().applyInvoice(params, new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
            @Override
            public void onSucceed(ReturnEntity result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * Returns a typed InvoiceListModel instead of a ReturnEntity.
     */
    @Override
    public void getInvoiceList(String params, final ActionCallbackListener<InvoiceListModel> listener){
        AccountHttp.getInstance().getInvoiceList(params, new ProgressSubscriber<>(new SubscriberOnNextListener<InvoiceListModel>() {
            @Override
            public void onSucceed(InvoiceListModel result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * Returns an OrderListModel for the given params.
     */
    @Override
    public void passengerGetOrderByInvoice(String params, final ActionCallbackListener<OrderListModel> listener){
        AccountHttp.getInstance().passengerGetOrderByInvoice(params, new ProgressSubscriber<>(new SubscriberOnNextListener<OrderListModel>() {
            @Override
            public void onSucceed(OrderListModel result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * getStaticUrl and getStaticUrlWithToken build identical subscribers and differ only in the
     * AccountHttp method called. This class adds no token itself.
     */
    @Override
    public void getStaticUrl(String params, final ActionCallbackListener<ReturnEntity> listener){
        AccountHttp.getInstance().getStaticUrl(params, new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
            @Override
            public void onSucceed(ReturnEntity result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * The same pass-through as getStaticUrl against AccountHttp.getStaticUrlWithToken.
     */
    @Override
    public void getStaticUrlWithToken(String params, final ActionCallbackListener<ReturnEntity> listener){
        AccountHttp.getInstance().getStaticUrlWithToken(params, new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
            @Override
            public void onSucceed(ReturnEntity result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * Builds the subscriber into a variable so showLoading can be switched off before the request,
     * as openApp does.
     */
    @Override
    public void getVersion(String params, final ActionCallbackListener<VersionEntity> listener){
        ProgressSubscriber<VersionEntity> subscriber = new ProgressSubscriber<>(new SubscriberOnNextListener<VersionEntity>() {
            @Override
            public void onSucceed(VersionEntity result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext);
        subscriber.setShowLoading(false);
        AccountHttp.getInstance().getVersion(params, subscriber);
    }

    /**
     * Uses the same setup as getVersion, with showLoading cleared before the call. Results arrive
     * as an AdListModel.
     */
    @Override
    public void getAdList(String params, final ActionCallbackListener<AdListModel> listener){
        ProgressSubscriber<AdListModel> subscriber = new ProgressSubscriber<>(new SubscriberOnNextListener<AdListModel>() {
            @Override
            public void onSucceed(AdListModel result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext);
        subscriber.setShowLoading(false);
        AccountHttp.getInstance().getAdList(params, subscriber);
    }

    /**
     * Also clears showLoading before handing the subscriber over. The result type is
     * NoticeListModel.
     */
    @Override
    public void getNoticeList(String params, final ActionCallbackListener<NoticeListModel> listener){
        ProgressSubscriber<NoticeListModel> subscriber = new ProgressSubscriber<>(new SubscriberOnNextListener<NoticeListModel>() {
            @Override
            public void onSucceed(NoticeListModel result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext);
        subscriber.setShowLoading(false);
        AccountHttp.getInstance().getNoticeList(params, subscriber);
    }

    /**
     * A pass-through that returns the ReturnEntity as received. Its subscriber keeps the default
     * showLoading setting.
     */
    @Override
    public void showBillingRuleUrl(String params, final ActionCallbackListener<ReturnEntity> listener){
        AccountHttp.getInstance().showBillingRuleUrl(params, new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
            @Override
            public void onSucceed(ReturnEntity result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * A pass-through. Nothing is stored locally on success.
     */
    @Override
    public void setCommonAddress(String params, final ActionCallbackListener<ReturnEntity> listener){
        AccountHttp.getInstance().setCommonAddress(params, new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
            @Override
            public void onSucceed(ReturnEntity result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * A pass-through that returns the ReturnEntity as received.
     */
    @Override
    public void editSchemaByLocation(String params, final ActionCallbackListener<ReturnEntity> listener){
        AccountHttp.getInstance().editSchemaByLocation(params, new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
            @Override
            public void onSucceed(ReturnEntity result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * Returns a typed ActListModel.
     */
    @Override
    public void getActivityList(String params, final ActionCallbackListener<ActListModel> listener){
        AccountHttp.getInstance().getActivityList(params, new ProgressSubscriber<>(new SubscriberOnNextListener<ActListModel>() {
            @Override
            public void onSucceed(ActListModel result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * Sends a body built here, {"codeVersion":"2"}. The value is a JSON string, not a number,
     * because the map holds Strings. Returns an AccountModel.
     */
    @Override
    public void getUserAuthStatus(String params, final ActionCallbackListener<AccountModel> listener) {
        Map<String,String> map = new HashMap<>();
        map.put("codeVersion", "2");
        AccountHttp.getInstance().getUserAuthStatus(JSON.toJSONString(map), new ProgressSubscriber<>(new SubscriberOnNextListener<AccountModel>() {
            @Override
            public void onSucceed(AccountModel result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * Unlike getUserAuthStatus, sends the caller's params unchanged. Both return an AccountModel.
     */
    @Override
    public void getUserAuthState(String params, final ActionCallbackListener<AccountModel> listener) {
        AccountHttp.getInstance().getUserAuthState(params, new ProgressSubscriber<>(new SubscriberOnNextListener<AccountModel>() {
            @Override
            public void onSucceed(AccountModel result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * A pass-through. Any value it returns arrives inside the ReturnEntity and is not kept by this
     * class.
     */
    @Override
    public void getVoiceRecognitionToken(String params, final ActionCallbackListener<ReturnEntity> listener){
        AccountHttp.getInstance().getVoiceRecognitionToken(params, new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
            @Override
            public void onSucceed(ReturnEntity result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * Paired with getSettings. Neither caches values, so a read after a write always goes back to
     * AccountHttp.
     */
    @Override
    public void setSettings(String params, final ActionCallbackListener<ReturnEntity> listener){
        AccountHttp.getInstance().setSettings(params, new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
            @Override
            public void onSucceed(ReturnEntity result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * A pass-through that returns the ReturnEntity as received.
     */
    @Override
    public void getSettings(String params, final ActionCallbackListener<ReturnEntity> listener){
        AccountHttp.getInstance().getSettings(params, new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
            @Override
            public void onSucceed(ReturnEntity result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * A pass-through. Each call makes a new request with a new subscriber, so a caller that
     * repeats it creates one subscriber per call.
     */
    @Override
    public void getDriverTrack(String params, final ActionCallbackListener<ReturnEntity> listener){
        AccountHttp.getInstance().getDriverTrack(params, new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
            @Override
            public void onSucceed(ReturnEntity result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * Returns a CostModel like getOrderCostDetail, but takes caller-built params instead of an
     * orderId.
     */
    @Override
    public void getExpCostDetail(String params, final ActionCallbackListener<CostModel> listener){
        AccountHttp.getInstance().getExpCostDetail(params, new ProgressSubscriber<>(new SubscriberOnNextListener<CostModel>() {
            @Override
            public void onSucceed(CostModel result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * A pass-through with a String result.
     */
    @Override
    public void getCouponByRedeemCode(String params, final ActionCallbackListener<String> listener){
        AccountHttp.getInstance().getCouponByRedeemCode(params, new ProgressSubscriber<>(new SubscriberOnNextListener<String>() {
            @Override
            public void onSucceed(String result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * Returns a typed HotNationModel.
     */
    @Override
    public void getHotNations(String params, final ActionCallbackListener<HotNationModel> listener){
        AccountHttp.getInstance().getHotNations(params, new ProgressSubscriber<>(new SubscriberOnNextListener<HotNationModel>() {
            @Override
            public void onSucceed(HotNationModel result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * Keeps the default showLoading setting, unlike getAdList, and returns a String.
     */
    @Override
    public void clickAdLog(String params, final ActionCallbackListener<String> listener){
        AccountHttp.getInstance().clickAdLog(params, new ProgressSubscriber<>(new SubscriberOnNextListener<String>() {
            @Override
            public void onSucceed(String result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * Takes no input from the caller. City and district are read from TFApplication when the
     * method runs, so the body reflects the location at call time.
     */
    @Override
    public void serviceCategory(final ActionCallbackListener<String> listener){
        Map<String, Object> map = new HashMap<>();
        // With fastjson's default settings, null values are dropped. If the district is null, only
        // the city key is sent.
        map.put("city", TFApplication.getInstance().getLocalCity());
        map.put("district", TFApplication.getInstance().getLocalDistrict());
        // Logs the HashMap's toString form, {city=..., district=...}, not the JSON text that is
        // actually sent.
        ILog.p("serviceCategory params="+map.toString());
        AccountHttp.getInstance().serviceCategory(JSON.toJSONString(map),new ProgressSubscriber<>(new SubscriberOnNextListener<String>() {
            @Override
            public void onSucceed(String result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        },mContext));
    }

}
