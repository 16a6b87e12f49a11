/*
 * Carries out the car and order actions: it turns each call's arguments into a request body, sends
 * it through the CarHttp singleton, and adapts the ProgressSubscriber callbacks back to the
 * caller's ActionCallbackListener. Each adapter passes onSucceed's value to onSuccess and
 * onError's message to onFailure unchanged. The stored context goes to every subscriber, which
 * uses it for the loading dialog and for opening the login screen. No method here calls
 * setObservable, so a "901" error reaches onFailure as that string rather than being retried.
 */
package com.dratetix.passenger.impl;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.action.CarAction;
import com.dratetix.passenger.api.CarApi;
import com.dratetix.passenger.api.CarHttp;
import com.dratetix.passenger.http.HttpUtil;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.http.subscribers.ProgressSubscriber;
import com.dratetix.passenger.http.subscribers.SubscriberOnNextListener;
import com.dratetix.passenger.model.DriverClassModel;
import com.dratetix.passenger.model.InterLineModel;
import com.dratetix.passenger.model.InterNoteModel;
import com.dratetix.passenger.model.LineModel;
import com.dratetix.passenger.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class CarImpl extends HttpUtil<CarApi> implements CarAction {
    /**
     * Must be an Activity whenever a loading dialog is shown, because the dialog handler casts it;
     * getNearCar is the only method here that turns the dialog off.
     */
    private Context mContext;

    public CarImpl(Context context) {
        mContext = context;
    }

    /**
     * 根据实时位置获取当前位置附近司机列表
     * param : JOSN
     */
    @Override
    public void getNearCar(String param, final ActionCallbackListener<ReturnEntity> listener) {
        // The caller's param is sent unchanged, so it must already be the JSON body the endpoint
        // expects.
        ProgressSubscriber<ReturnEntity> progressSubscriber = new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
            @Override
            public void onSucceed(ReturnEntity returnEntity) {
                listener.onSuccess(returnEntity);
            }

            @Override
            public void onError(String msg) {
                // msg is either one of the fixed network messages or the server's raw error text,
                // for example "999" when that error repeats on the same subscriber.
                listener.onFailure(msg);
            }
        }, mContext);
        // Loading is off for this lookup, so no dialog appears and the context is never cast to an
        // Activity for it. The subscriber still dismisses on error, which is a no-op here.
        progressSubscriber.setShowLoading(false);
        CarHttp.getInstance().getNearCar(param, progressSubscriber);
    }

    /**
     * 加小费
     *
     * @param orderId   订单id
     * @param tipAmount 小费金额
     */
    @Override
    public void addThkAmountOrder(String orderId, String tipAmount, final ActionCallbackListener<ReturnEntity> listener) {
        Map<String, String> map = new HashMap<>();
        // The uid is read from the application singleton at call time, so it belongs to whichever
        // user is stored when the request is built.
        map.put("uid", TFApplication.getInstance().getUid());
        map.put("orderId", orderId);
        map.put("tipAmount", tipAmount);
        // A new subscriber is made per call, so the one-time logout or retry allowance applies to
        // each request separately.
        CarHttp.getInstance().addThkAmountOrder(JSON.toJSONString(map), new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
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
     * 有未完结订单列表
     *
     * @param offset
     * @param listener
     */
    @Override
    public void getUnFinishOrderList(int offset, final ActionCallbackListener<ReturnEntity> listener) {
        Map<String, String> map = new HashMap<>();
        // The offset is turned into text, so 20 is sent as {"offset":"20"} rather than as a
        // number.
        map.put("offset", offset + "");
        CarHttp.getInstance().getUnFinishOrderList(JSON.toJSONString(map), new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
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
     * 获取合乘热线
     */
    @Override
    public void getHotLine(String city, String district, int offset, final ActionCallbackListener<ReturnEntity> listener) {
        Map<String, String> map = new HashMap<>();
        map.put("city", city);
        map.put("district", district);
        // All three values are strings, so an offset of 0 is sent as "0" beside the city and
        // district names.
        map.put("offset", offset + "");
        CarHttp.getInstance().getHotLine(JSON.toJSONString(map), new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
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
     * 搜索日期班次
     */
    @Override
    public void searchLineForDate(LineModel model, int offset, final ActionCallbackListener<ReturnEntity> listener) {
        // setOffset changes the caller's model object, so the offset stays on it after this call
        // returns.
        model.setOffset(offset);
        // Logs the exact body before it is sent, which shows the serialized model including the
        // offset just set.
        LogUtil.e("Params", JSON.toJSONString(model));
        CarHttp.getInstance().searchLineForDate(JSON.toJSONString(model), new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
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
     * 搜索起点班次
     */
    @Override
    public void searchLineForStart(LineModel model, int offset, final ActionCallbackListener<ReturnEntity> listener) {
        model.setOffset(offset);
        // Same serialization as searchLineForDate, without the log line.
        String param = JSON.toJSONString(model);
        CarHttp.getInstance().searchLineForStart(param, new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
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
     * 获取搜索条件查询条件
     */
    @Override
    public void getStartAndEndAddress(int searchType, final ActionCallbackListener<ReturnEntity> listener) {
        // Integer values keep searchType numeric, so 1 is sent as {"searchType":1}, unlike the
        // string offsets used by the other methods.
        Map<String, Integer> map = new HashMap<>();
        map.put("searchType", searchType);
        CarHttp.getInstance().getStartAndEndAddress(JSON.toJSONString(map), new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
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
     * 创建订单
     *
     * @param orderJson
     * @param listener
     */
    @Override
    public void createOrder(String orderJson, final ActionCallbackListener<ReturnEntity> listener) {
        // orderJson is passed on untouched, so the caller builds the whole order body and any
        // missing field is the caller's responsibility.
        CarHttp.getInstance().createOrder(orderJson, new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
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
     * 扫码拼车
     *
     * @param qrcode
     * @param listener
     */
    @Override
    public void scanPoolingQrcode(String qrcode, final ActionCallbackListener<ReturnEntity> listener) {
        // The scanned text is passed directly instead of being wrapped in a JSON object, as the
        // order-id calls are.
        CarHttp.getInstance().scanPoolingQrcode(qrcode, new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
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
     * 获取区域价格
     *
     * @param param
     * @param listener
     */
    @Override
    public void getPoolingAreaAmount(String param, final ActionCallbackListener<ReturnEntity> listener) {
        // param is passed through unchanged, and the loading dialog is shown while the price is
        // fetched.
        CarHttp.getInstance().getPoolingAreaAmount(param, new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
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
     * 取消订单
     *
     * @param id
     * @param listener
     */
    @Override
    public void cancelOrder(String id, final ActionCallbackListener<ReturnEntity> listener) {
        Map<String, String> map = new HashMap<>();
        // The id is wrapped as {"orderId": id}; computeCancelMoney below builds the same body for
        // its request.
        map.put("orderId", id);
        CarHttp.getInstance().cancelOrder(JSON.toJSONString(map), new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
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
     * 根据订单id获取取消金额
     */
    @Override
    public void computeCancelMoney(String param, final ActionCallbackListener<ReturnEntity> listener) {
        Map<String, String> map = new HashMap<>();
        map.put("orderId", param);
        // The same single-key body as cancelOrder, so both requests identify the order the same
        // way.
        CarHttp.getInstance().computeCancelMoney(JSON.toJSONString(map), new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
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
     * 根据司机车型Id获取司机车型详情
     */
    @Override
    public void getDriverClassDetails(String driverClassId, String poolingType, ActionCallbackListener<DriverClassModel> listener) {
        Map<String, String> map = new HashMap<>();
        map.put("driverClassId", driverClassId);
        map.put("poolingType", poolingType);
        // This subscriber is typed to DriverClassModel, so the parsed model goes straight to the
        // listener without a ReturnEntity wrapper.
        CarHttp.getInstance().getDriverClassDetails(JSON.toJSONString(map), new ProgressSubscriber<>(new SubscriberOnNextListener<DriverClassModel>() {
            @Override
            public void onSucceed(DriverClassModel model) {
                listener.onSuccess(model);
            }


            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * 获取预估价格
     */
    @Override
    public void getExpCost(String param, final ActionCallbackListener<ReturnEntity> listener) {
        // Unlike getNearCar, this estimate keeps the default loading dialog, so the context must
        // be an Activity here.
        CarHttp.getInstance().getExpCost(param, new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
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
     * 创建网约车订单
     *
     * @param param
     * @param listener
     */
    @Override
    public void createOnlineOrder(String param, final ActionCallbackListener<ReturnEntity> listener) {
        // The caller-built param is sent as-is, the same as createOrder.
        CarHttp.getInstance().createOnlineOrder(param, new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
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
     * 根据地址筛选路线
     *
     * @param address
     * @param listener
     */
    @Override
    public void getLineByAddress(String address, final ActionCallbackListener<InterLineModel> listener) {
        // The address is passed on raw, and the subscriber is typed to InterLineModel so the
        // listener receives that model directly.
        CarHttp.getInstance().getLineByAddress(address, new ProgressSubscriber<>(new SubscriberOnNextListener<InterLineModel>() {
            @Override
            public void onSucceed(InterLineModel model) {
                listener.onSuccess(model);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * 查询路线班次
     */
    @Override
    public void getClassesByLine(String zxLineId, final ActionCallbackListener<ReturnEntity> listener) {
        // zxLineId is the whole argument, not a key in a map, so no JSON wrapping happens before
        // the request.
        CarHttp.getInstance().getClassesByLine(zxLineId, new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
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
     * 查询路线注意事项
     */
    @Override
    public void getPoolingNotes(String zxLineId, final ActionCallbackListener<InterNoteModel> listener) {
        // Same raw line id as getClassesByLine, but the result arrives typed as InterNoteModel.
        CarHttp.getInstance().getPoolingNotes(zxLineId, new ProgressSubscriber<>(new SubscriberOnNextListener<InterNoteModel>() {
            @Override
            public void onSucceed(InterNoteModel noteModel) {
                listener.onSuccess(noteModel);
            }

            @Override
            public void onError(String msg) {
                listener.onFailure(msg);
            }
        }, mContext));
    }

    /**
     * 创建拼车预约订单
     */
    @Override
    public void createPoolingAppointmentOrder(String param, final ActionCallbackListener<ReturnEntity> listener) {
        // The caller-built body is passed on unchanged, and errors go back to the caller as plain
        // message strings.
        CarHttp.getInstance().createPoolingAppointmentOrder(param, new ProgressSubscriber<>(new SubscriberOnNextListener<ReturnEntity>() {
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
}
