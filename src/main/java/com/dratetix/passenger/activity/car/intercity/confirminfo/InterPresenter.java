/*
 * Builds request bodies for intercity pooling calls, hands them to CarImpl and reports the results
 * to the host through CallBack. Each method fills a HashMap with named parameters, serializes it
 * with fastjson's JSON.toJSONString, and passes the string along with an ActionCallbackListener.
 * The activity is held only through a WeakReference. It is read in the constructor to create
 * CarImpl, and again when an order is created to look up the user id. destory clears that
 * reference once the host is finished.
 */
package com.dratetix.passenger.activity.car.intercity.confirminfo;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.cache.AppCache;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.impl.CarImpl;
import com.dratetix.passenger.model.InterLineModel;
import com.dratetix.passenger.model.InterNoteModel;
import com.dratetix.passenger.util.DateUtils;
import com.dratetix.passenger.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class InterPresenter {
    private final String TAG = getClass().getSimpleName();
    /**
     * Created once from the activity available at construction and used for every request.
     */
    private CarImpl carImpl;//对接接口
    private CallBack callBack;//声明对外回调
    /**
     * Held weakly so that this presenter does not keep the activity alive.
     */
    private WeakReference<Activity> activityWeakReference;//弱引用

    public InterPresenter(CallBack callBack, WeakReference<Activity> activityWeakReference) {
        this.callBack = callBack;
        this.activityWeakReference = activityWeakReference;
        // The reference must still point to a live activity here, because get() is called
        // immediately.
        carImpl = new CarImpl(this.activityWeakReference.get());
    }

    /**
     * 获取地址列表-根据线路
     *
     * @param carSeats         车座
     * @param lineId           获取线路时的id
     * @param needRange        是否需要获取附近线路
     * @param offset           偏移量
     * @param personNum        上车人数 （非拼车传0）
     * @param poolingType      服务类型1包车,2拼车
     * @param searchStartTime  搜索时间 yyyy-MM-dd HH:mm 格式
     *                         解析时请解析到分
     *                         例如 2014-09-08  12:09
     */
    public void getClassesByLine(int carSeats, String lineId, int needRange, String offset, int personNum, int poolingType, String searchStartTime) {
        // The int arguments go into the map as boxed numbers and are serialized as JSON numbers.
        // searchStartTime is sent as given, in yyyy-MM-dd HH:mm form.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("poolingType", poolingType);
        params.put("carSeats", carSeats);
        params.put("lineId", lineId);
        params.put("needRange", needRange);
        params.put("offset", offset);
        params.put("personNum", personNum);
        params.put("searchStartTime", searchStartTime);
        carImpl.getClassesByLine(JSON.toJSONString(params), new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity data) {

            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    /**
     * 获取备注列表
     */
    public void getPoolingNotes() {
        // Sends an empty map, which serializes to "{}".
        Map<String, Object> params = new HashMap<String, Object>();
        carImpl.getPoolingNotes(JSON.toJSONString(params), new ActionCallbackListener<InterNoteModel>() {
            @Override
            public void onSuccess(InterNoteModel data) {
                callBack.getPoolingNotes(data);
            }

            @Override
            public void onFailure(String message) {
                // A failure is only logged, so the host gets no callback when this request fails.
                LogUtil.e(TAG, message);
            }
        });
    }

    /**
     * 提交订单
     *
     * @param carSeats                   车座
     * @param lineId                     线路ID
     * @param needRange                  是否需要范围搜索
     * @param notes                      备注
     * @param personNum                  上车人数
     * @param pickupAddress              上车地点
     * @param pickupLocationLat          上车地点纬度 lat
     * @param pickupLocationLon          上车地点经度 lon
     * @param poolingType                拼车订单类型 2拼车 1包车
     * @param searchStartTime            搜索出发时间 yyyy-MM-dd HH:mm 格式
     *                                   解析时请解析到分
     *                                   例如 2014-09-08 12:09
     * @param sendAddress                送达地点
     * @param sendLocationLat            送达地点纬度 lat
     * @param sendLocationLon            送达地点经度 lon
     * @param substitutionFlagStr        是否代叫（Y，代叫，N，否）
     * @param substitutionRealname       代叫人姓名（substitutionFlagStr 为Y时才有）
     * @param substitutionUsername       代叫人手机号（substitutionFlagStr 为Y时才有）
     * @param tipAmount                  小费（感谢费）
     */
    public void createPoolingAppointmentOrder(int carSeats, String lineId, int needRange, String notes, int personNum,
                                              String pickupAddress, String pickupLocationLat, String pickupLocationLon, String poolingType,
                                              String searchStartTime, String sendAddress, String sendLocationLat, String sendLocationLon,
                                              String substitutionFlagStr, String substitutionRealname, String substitutionUsername, double tipAmount) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("carSeats", carSeats);
        params.put("lineId", lineId);
        params.put("needRange", needRange);
        params.put("notes", notes);
        params.put("personNum", personNum);
        // A fixed phoneType of 2 is sent with every order.
        params.put("phoneType", 2);
        params.put("pickupAddress", pickupAddress);
        params.put("pickupLocationLat", pickupLocationLat);
        params.put("pickupLocationLon", pickupLocationLon);
        params.put("poolingType", poolingType);
        params.put("searchStartTime", searchStartTime);
        params.put("sendAddress", sendAddress);
        params.put("sendLocationLat", sendLocationLat);
        params.put("sendLocationLon", sendLocationLon);
        params.put("substitutionFlagStr", substitutionFlagStr);
        params.put("substitutionRealname", substitutionRealname);
        params.put("substitutionUsername", substitutionUsername);
        params.put("tipAmount", tipAmount);
        // The user id is looked up through the weak reference at call time. After destory has
        // cleared it, get() yields null here.
        params.put("uid", AppCache.getUserId(activityWeakReference.get()));
        carImpl.createPoolingAppointmentOrder(JSON.toJSONString(params), new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity data) {

            }

            @Override
            public void onFailure(String message) {
                LogUtil.e(TAG, "createPoolingAppointmentOrder " + message);
                // The failure message is logged and is also shown to the user through the host's
                // showToast.
                callBack.showToast(message);
            }
        });
    }

    /**
     * 获取线路
     */
    public void getLineByAddress(String pickupAddress, double pickupLocationLat, double pickupLocationLon,
                                 String poolingType, String sendAddress, double sendLocationLat, double sendLocationLon) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pickupAddress", pickupAddress);
        // Unlike in createPoolingAppointmentOrder, the coordinates here are doubles, so they
        // serialize as JSON numbers rather than strings.
        params.put("pickupLocationLat", pickupLocationLat);
        params.put("pickupLocationLon", pickupLocationLon);
        params.put("poolingType", poolingType);
        params.put("sendAddress", sendAddress);
        params.put("sendLocationLat", sendLocationLat);
        params.put("sendLocationLon", sendLocationLon);
        carImpl.getLineByAddress(JSON.toJSONString(params), new ActionCallbackListener<InterLineModel>() {
            @Override
            public void onSuccess(InterLineModel data) {
                callBack.gainLine(data);
            }

            @Override
            public void onFailure(String message) {
                // Failures are only logged, so gainLine is called on success alone.
                LogUtil.e(TAG, "getLineByAddress " + message);
            }
        });
    }

    /**
     * 获取预估费用
     *
     * @param expMileage 预估里程
     * @param expTime    预估时间
     * @param type       服务类型，KC 按 ALL 处理
     */
    public void getExpCost(int expMileage, int expTime, String type) {
        // type must be non-null. "KC" is sent to the server as "ALL", and any other value is sent
        // unchanged.
        if (type.equals("KC")) {
            type = "ALL";
        }
        Map<String, Object> params = new HashMap<String, Object>();
        // The start time is the current time from DateUtils, and it is sent with the app's current
        // city and district, so the estimate reflects where and when the request is made.
        params.put("startTime", DateUtils.getCurrentTimeSecond());
        params.put("serviceType", type);
        params.put("expMileage", expMileage);
        params.put("expTime", expTime);
        params.put("city", TFApplication.getInstance().getLocalCity());
        params.put("district", TFApplication.getInstance().getLocalDistrict());
        // The full request body is logged at error level before it is sent.
        LogUtil.e("PARAMS", JSON.toJSONString(params));
        carImpl.getExpCost(JSON.toJSONString(params), new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onFailure(String message) {
                // A failure reports false with the message and a null entity.
                callBack.getExpCost(false, message, null);
            }

            @Override
            public void onSuccess(ReturnEntity data) {
                // A null entity on success produces no callback at all, so the host hears nothing
                // in that case.
                if (data != null)
                    callBack.getExpCost(true, "", data);
            }
        });
    }

    /**
     * 销毁资源
     */
    public void destory() {
        // After the reference is cleared, any later call that reads it through get() receives
        // null.
        if (activityWeakReference != null)
            activityWeakReference.clear();
    }

    /**
     * Host-side receiver for results; the request listeners above call its methods.
     */
    public interface CallBack {
        void showToast(String msg);

        void getPoolingNotes(InterNoteModel interNoteModel);//返回备注列表

        void gainLine(InterLineModel interLineModel);//返回获取到的线路

        /**
         * 返回预估价格
         *
         * @param isSuccess   是否请求成功
         * @param message     失败时的错误消息
         * @param returnEntity 对应实体
         */
        void getExpCost(boolean isSuccess, String message, ReturnEntity returnEntity);
    }

}
