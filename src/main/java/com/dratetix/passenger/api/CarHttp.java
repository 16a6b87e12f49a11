/*
 * Wraps the CarApi endpoints in callback-style calls, one wrapper per endpoint. Each method takes
 * a JSON string and a Subscriber. It wraps the string as a UTF-8 JSON RequestBody, calls the
 * matching CarApi method and maps the HttpResultEntity stream through HttpResultFunc. It then
 * hands the chain and the subscriber to HttpMethods.toSubscribe, so results arrive only through
 * the subscriber's callbacks and nothing is returned. Every wrapper shares a single CarApi proxy
 * owned by one lazily created CarHttp instance.
 */
package com.dratetix.passenger.api;

import com.dratetix.passenger.http.HttpMethods;
import com.dratetix.passenger.http.HttpResultFunc;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.model.DriverClassModel;
import com.dratetix.passenger.model.InterLineModel;
import com.dratetix.passenger.model.InterNoteModel;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;

/**
 * Adding an endpoint means a CarApi method plus a wrapper here that repeats the same three steps,
 * with HttpResultFunc's type argument matching the subscriber's.
 */
public class CarHttp {

    /**
     * Built while the singleton is constructed, so HttpMethods' retrofit must already be
     * configured the first time getInstance is called.
     */
    private CarApi ridingApi = HttpMethods.getInstance().retrofit.create(CarApi.class);

    /**
     * Holder-class idiom: the nested class is loaded only when getInstance first touches it. The
     * JVM initializes a class once, so concurrent first callers still get one instance.
     */
    private static class SingletonHolder {
        private static final CarHttp INSTANCE = new CarHttp();
    }

    public static CarHttp getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 获取周围常在车
     * @param jsonData
     * @param subscriber
     */
    public void getNearCar(String jsonData, Subscriber<ReturnEntity> subscriber){
        // The string is neither parsed nor validated, so malformed JSON fails only at the server.
        // A null jsonData throws NullPointerException here, before any request is built. The
        // declared charset makes OkHttp encode the string as UTF-8.
        Observable observable = ridingApi.getNearCar(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData))
                .map(new HttpResultFunc<ReturnEntity>());
        // Retrofit's Rx observables are cold, so the POST goes out only when toSubscribe
        // subscribes. Building the chain alone sends nothing.
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    public void addThkAmountOrder(String jsonData, Subscriber<ReturnEntity> subscriber) {
        // Declared raw, so the compiler does not check that the mapped value matches the
        // subscriber's type. HttpResultFunc's type argument must agree with the Subscriber's by
        // hand.
        Observable observable = ridingApi.addThkAmountOrder(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData))
                .map(new HttpResultFunc<ReturnEntity>());
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    public void getUnFinishOrderList(String jsonData, Subscriber<ReturnEntity> subscriber) {
        // Calls the endpoint whose server path is the unfinished pooling order list, despite the
        // shorter Java name.
        Observable observable = ridingApi.getUnFinishOrderList(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData))
                .map(new HttpResultFunc<ReturnEntity>());
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 热门/拼车线路
     * @param jsonData
     * @param subscriber
     */
    public void getHotLine(String jsonData, Subscriber<ReturnEntity> subscriber){
        Observable observable = ridingApi.getHotLine(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData))
                .map(new HttpResultFunc<ReturnEntity>());
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 普通约车
     * @param jsonData
     * @param subscriber
     */
    public void searchLineForDate(String jsonData, Subscriber<ReturnEntity> subscriber){
        Observable observable = ridingApi.searchLineForDate(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData))
                .map(new HttpResultFunc<ReturnEntity>());
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 普通约车预约人数
     * @param jsonData
     * @param subscriber
     */
    public void searchLineForStart(String jsonData, Subscriber<ReturnEntity> subscriber){
        Observable observable = ridingApi.searchLineForStart(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData))
                .map(new HttpResultFunc<ReturnEntity>());
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }


    /**
     * 普通约车 获取自定义约车地址
     * @param jsonData
     * @param subscriber
     */
    public void getStartAndEndAddress(String jsonData, Subscriber<ReturnEntity> subscriber){
        Observable observable = ridingApi.getStartAndEndAddress(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData))
                .map(new HttpResultFunc<ReturnEntity>());
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }


    /**
     * 根据司机班次id 获取司机班次信息 适用与拼车，专车行程详情
     * @param jsonData
     * @param subscriber
     */
    public void getDriverClassDetails(String jsonData, Subscriber<DriverClassModel> subscriber){
        // One of three wrappers whose subscriber gets a dedicated model instead of ReturnEntity.
        // The Subscriber type, HttpResultFunc's argument and CarApi's return type all have to name
        // DriverClassModel together.
        Observable observable = ridingApi.getDriverClassDetails(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData))
                .map(new HttpResultFunc<DriverClassModel>());
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }


    /**
     * 用车时长和价格
     * @param jsonData
     * @param subscriber
     */
    public void getExpCost(String jsonData, Subscriber<ReturnEntity> subscriber){
        Observable observable = ridingApi.getExpCost(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData))
                .map(new HttpResultFunc<ReturnEntity>());
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 专车单下单
     * @param jsonData
     * @param subscriber
     */
    public void createOnlineOrder(String jsonData, Subscriber<ReturnEntity> subscriber){
        // Travel-group order creation. createOrder below posts to the pooling group's createOrder
        // path instead, so the two are not interchangeable.
        Observable observable = ridingApi.createOnlineOrder(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData))
                .map(new HttpResultFunc<ReturnEntity>());
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 普通拼车下单
     * @param jsonData
     * @param subscriber
     */
    public void createOrder(String jsonData, Subscriber<ReturnEntity> subscriber){
        Observable observable = ridingApi.createOrder(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData))
                .map(new HttpResultFunc<ReturnEntity>());
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 取消拼车订单
     * @param jsonData
     * @param subscriber
     */
    public void cancelOrder(String jsonData, Subscriber<ReturnEntity> subscriber){
        Observable observable = ridingApi.cancelOrder(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData))
                .map(new HttpResultFunc<ReturnEntity>());
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 取消拼车计算取消金额
     * @param jsonData
     * @param subscriber
     */
    public void computeCancelMoney(String jsonData, Subscriber<ReturnEntity> subscriber){
        // Separate from cancelOrder: this posts to the compute path, and any order between the two
        // calls is kept by callers, not enforced here.
        Observable observable = ridingApi.computeCancelMoney(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData))
                .map(new HttpResultFunc<ReturnEntity>());
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }


    /**
     * 转乘 扫描拼车二维码
     */
    public void scanPoolingQrcode(String jsonData, Subscriber<ReturnEntity> subscriber){
        Observable observable = ridingApi.scanPoolingQrcode(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData))
                .map(new HttpResultFunc<ReturnEntity>());
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 转乘 获取用户已存在的拼车/接送机订单
     */
    public void getPoolingAreaAmount(String jsonData, Subscriber<ReturnEntity> subscriber){
        Observable observable = ridingApi.getPoolingAreaAmount(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData))
                .map(new HttpResultFunc<ReturnEntity>());
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 转乘 根据地址获取对应的线路(普通约车线路)
     */
    public void getLineByAddress(String jsonData, Subscriber<InterLineModel> subscriber){
        // Typed result: the subscriber receives InterLineModel, matching CarApi's return type for
        // this path.
        Observable observable = ridingApi.getLineByAddress(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData))
                .map(new HttpResultFunc<InterLineModel>());
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 普通约车时间和班次(时间)
     * @param jsonData
     * @param subscriber
     */
    public void getClassesByLine(String jsonData, Subscriber<ReturnEntity> subscriber){
        // Posts to the getClassesByLine path, the same one CarApi documents as the transfer class
        // lookup by line ID.
        Observable observable = ridingApi.getClassesByLine(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData))
                .map(new HttpResultFunc<ReturnEntity>());
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 转乘 根据班次ID 获取中途乘车点提示
     */
    public void getPoolingNotes(String jsonData, Subscriber<InterNoteModel> subscriber){
        // Typed result: the subscriber receives InterNoteModel for the pooling notes path.
        Observable observable = ridingApi.getPoolingNotes(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData))
                .map(new HttpResultFunc<InterNoteModel>());
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 转乘 / 普通约车下单
     */
    public void createPoolingAppointmentOrder(String jsonData, Subscriber<ReturnEntity> subscriber){
        // The same wrapper serves both transfer and ordinary booking orders. Which one is made is
        // decided only by the JSON the caller builds.
        Observable observable = ridingApi.createPoolingAppointmentOrder(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData))
                .map(new HttpResultFunc<ReturnEntity>());
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }
}
