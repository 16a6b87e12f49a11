/*
 * Declares the account-side requests of the passenger app as one interface. Each method takes its
 * inputs, returns nothing, and hands its outcome to an ActionCallbackListener typed to what the
 * caller reads back: a ReturnEntity, a plain String or a specific model. Implementations decide
 * how a request is carried out, and callers only ever see onSuccess or onFailure. In the shown
 * activities, the String parameters named data or params carry a JSON object built with fastjson,
 * as AccountActivity does for updateUserDetailInfo and BilListActivity does for
 * getUnInvoiceOrderList.
 */
package com.dratetix.passenger.action;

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

/**
 * Many methods report a generic ReturnEntity rather than a dedicated model, so each caller picks
 * the relevant getter itself: the shown activities read getFileUrl after uploadFile and
 * getTabOrders after getUnInvoiceOrderList.
 */
public interface AccountAction {
    /**
     * The pay-password calls sendSmsForPayPsd, checkSmsForPayPsd, setPayPsd and changePayPsd are
     * independent methods here, and the interface enforces no order between them, so any
     * sequencing has to live in callers or implementations.
     */
    void sendSmsForPayPsd(String mobile, ActionCallbackListener<ReturnEntity> listener);

    void getWechartUid(String code, ActionCallbackListener<ReturnEntity> listener);

    void getAliUid(String code, ActionCallbackListener<ReturnEntity> listener);

    /**
     * Takes nothing but the listener and reports a plain String, unlike getAliUid, which takes a
     * code and reports a ReturnEntity.
     */
    void getAliAuthSign(ActionCallbackListener<String> listener);

    /**
     * Reports a String, while sendSmsForUsername and sendSmsForPayPsd report a ReturnEntity, so a
     * caller switching between these calls must change its listener type as well.
     */
    void getLoginCode(String mobile, ActionCallbackListener<String> listener);

    void changeTravelEndAddress(String data, ActionCallbackListener<String> listener);

    void setPayPsd(String data, ActionCallbackListener<ReturnEntity> listener);

    void checkSmsForPayPsd(String code, ActionCallbackListener<ReturnEntity> listener);

    /**
     * insertPolice, setAutoShareConfigt and getAutoShareConfigt all report a TravelSafeModel,
     * though setAutoShareConfigt takes a type string rather than an order id.
     */
    void insertPolice(String orderId, ActionCallbackListener<TravelSafeModel> listener);

    void setAutoShareConfigt(String type, ActionCallbackListener<TravelSafeModel> listener);

    void getAutoShareConfigt(String orderId, ActionCallbackListener<TravelSafeModel> listener);

    void addEmergencyContact(String data, ActionCallbackListener<ReturnEntity> listener);

    void getAllContacts(String od, ActionCallbackListener<ReturnEntity> listener);

    /**
     * getHomeUserInfo and getUserInfo take only a listener and both report an AccountModel;
     * AccountActivity uses getUserInfo to fill its form and keeps the result for saving.
     */
    void getHomeUserInfo(ActionCallbackListener<AccountModel> listener);

    void getVoiceRecognitionToken(String text, ActionCallbackListener<ReturnEntity> listener);

    void isPasscodeExist(String orderId, ActionCallbackListener<ReturnEntity> listener);

    void getStaticUrlWithToken(String name, ActionCallbackListener<ReturnEntity> listener);

    void passengerComplaint(String orderId, ActionCallbackListener<String> listener);

    void passengerEvaluate(String params, ActionCallbackListener<String> listener);

    void chooseCouponForMoney(String data, ActionCallbackListener<ReturnEntity> listener);

    void submitUserReview(String data, ActionCallbackListener<String> listener);

    void getHotNations(String data, ActionCallbackListener<HotNationModel> listener);

    /**
     * loginType is passed as an int next to the id string; codeLogin likewise takes its type as an
     * int plus a separate govCode string, and both report an AccountModel.
     */
    void thirdLogin(int loginType, String unionId, ActionCallbackListener<AccountModel> listener);

    /**
     * path is a local file path: AccountActivity passes the compressed path of the picked image
     * and reads getFileUrl from the reply, treating an empty URL as nothing to display.
     */
    void uploadFile(String path, ActionCallbackListener<ReturnEntity> listener);

    void getAdList(String data, ActionCallbackListener<AdListModel> listener);

    void clickAdLog(String id, ActionCallbackListener<String> listener);

    void getCouponListByOrder(String data, ActionCallbackListener<ReturnEntity> listener);

    void sendSmsForUsername(String username, ActionCallbackListener<ReturnEntity> listener);

    void checkUnfinishedOrder(ActionCallbackListener<OrderModel> listener);

    void userBindWXCash(String params, ActionCallbackListener<WithDrawModel> listener);

    void userGetWaterBills(String params, ActionCallbackListener<ReturnEntity> listener);

    void userGetRechargeList(String params, ActionCallbackListener<WithDrawModel> listener);

    void userGetCashOutList(String params, ActionCallbackListener<WithDrawModel> listener);

    void userCashOutIndex(String params, ActionCallbackListener<WithDrawModel> listener);

    void userRecharge(String params, ActionCallbackListener<RechargeModel> listener);

    void userBindAliCash(String params, ActionCallbackListener<WithDrawModel> listener);

    /**
     * Shares its name with CarAction.cancelOrder but takes an order id and reports an OrderModel,
     * while the CarAction method takes a data string and reports a ReturnEntity, so a class
     * implementing both has to keep the two apart.
     */
    void cancelOrder(String orderId, ActionCallbackListener<OrderModel> listener);

    void editSchemaByLocation(String orderId, ActionCallbackListener<ReturnEntity> listener);

    void getShareTripUrl(String orderId, ActionCallbackListener<ShareModel> listener);

    void userApplyCashOut(String params, ActionCallbackListener<String> listener);

    void logout(ActionCallbackListener<String> listener);

    void codeLogin(String mobile, String code, int type, String govCode, ActionCallbackListener<AccountModel> listener);

    void passengerGetBalance(String data, ActionCallbackListener<ReturnEntity> listener);

    void payOder(String orderId, ActionCallbackListener<RechargeModel> listener);

    void getCouponList(String data, ActionCallbackListener<ReturnEntity> listener);

    void getNoticeList(String data, ActionCallbackListener<NoticeListModel> listener);

    void getNoteList(String data, ActionCallbackListener<ReturnEntity> listener);

    /**
     * BilListActivity sends a JSON object with offset 0 here and parses getTabOrders of the reply
     * as a list of BillListModel.
     */
    void getUnInvoiceOrderList(String data, ActionCallbackListener<ReturnEntity> listener);

    void applyInvoice(String data, ActionCallbackListener<ReturnEntity> listener);

    void passengerGetOrderByInvoice(String data, ActionCallbackListener<OrderListModel> listener);

    void showBillingRuleUrl(String host, ActionCallbackListener<ReturnEntity> listener);

    void getInvoiceList(String data, ActionCallbackListener<InvoiceListModel> listener);

    void getVersion(String data, ActionCallbackListener<VersionEntity> listener);

    void getDriverTrack(String orderNo, ActionCallbackListener<ReturnEntity> listener);

    void serviceCategory(ActionCallbackListener<String> listener);

    void passengerGetOrderList(String data, ActionCallbackListener<ReturnEntity> listener);

    /**
     * getOrderCostDetail takes an order id while getExpCostDetail takes a request body; both
     * report a CostModel.
     */
    void getOrderCostDetail(String orderId, ActionCallbackListener<CostModel> listener);

    void getExpCostDetail(String body, ActionCallbackListener<CostModel> listener);

    void changePayPsd(String psdNew, ActionCallbackListener<ReturnEntity> listener);

    void changeUsername(String data, ActionCallbackListener<ReturnEntity> listener);

    void checkSmsForUsername(String data, ActionCallbackListener<ReturnEntity> listener);

    void getUserInfo(ActionCallbackListener<AccountModel> listener);

    void openApp(ActionCallbackListener<String> listener);

    void getOrderDetails(String id, ActionCallbackListener<OrderModel> listener);

    void setSettings(String data, ActionCallbackListener<ReturnEntity> listener);

    void getSettings(String data, ActionCallbackListener<ReturnEntity> listener);

    /**
     * AccountActivity sends a JSON object with gender as 1 or 2, job, nickname, signNote and, only
     * when one is known, userHeader; the String delivered on success is not read there.
     */
    void updateUserDetailInfo(String data, ActionCallbackListener<String> listener);

    void getActivityList(String data, ActionCallbackListener<ActListModel> listener);

    void getStaticUrl(String data, ActionCallbackListener<ReturnEntity> listener);

    void setCommonAddress(String data, ActionCallbackListener<ReturnEntity> listener);

    /**
     * getUserAuthState and getUserAuthStatus have identical shapes, a data string in and an
     * AccountModel out, so swapping one for the other still compiles without any warning.
     */
    void getUserAuthState(String data, ActionCallbackListener<AccountModel> listener);

    void getUserAuthStatus(String data, ActionCallbackListener<AccountModel> listener);

    void getCouponByRedeemCode(String data, ActionCallbackListener<String> listener);
}
