/*
 * Declares the Retrofit endpoints the passenger app calls for nearby cars, pooling lines and
 * classes, cost estimates, order creation and cancellation, and transfer lookups. Each method
 * POSTs a caller-built JSON body to a relative path under the shared Retrofit base URL and yields
 * an RxJava 1 Observable of HttpResultEntity. Most wrap the generic ReturnEntity; three (driver
 * class, line by address, pooling notes) wrap dedicated models. Java method names do not always
 * match the server path, so the path in the annotation is what reaches the server.
 */
package com.dratetix.passenger.api;

import com.dratetix.passenger.http.entity.HttpResultEntity;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.model.DriverClassModel;
import com.dratetix.passenger.model.InterLineModel;
import com.dratetix.passenger.model.InterNoteModel;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

/**
 * Retrofit generates the implementation at runtime, and CarHttp holds the only instance created
 * here. The paths have no leading slash, so Retrofit resolves them against the base URL, which
 * must end in a slash for the path to be appended rather than replace its last segment.
 */
public interface CarApi {

    /**
     * 获取周围常在车
     */
    @POST("rest/api/travel/getNearCar")
    Observable<HttpResultEntity<ReturnEntity>> getNearCar(@Body RequestBody jsonBody);


    /**
     * Same POST-a-JSON-body pattern as the rest, under the travel group. The body is sent
     * untouched, so every field comes from the caller's string.
     */
    @POST("rest/api/travel/addThkAmountOrder")
    Observable<HttpResultEntity<ReturnEntity>> addThkAmountOrder(@Body RequestBody jsonBody);

    /**
     * The Java name differs from the path's passengerGetUnFinishedPoolingOrderList. Searching by
     * method name will not find the path string.
     */
    @POST("rest/api/pooling/passengerGetUnFinishedPoolingOrderList")
    Observable<HttpResultEntity<ReturnEntity>> getUnFinishOrderList(@Body RequestBody jsonBody);


    /**
     * 热门/拼车线路
     */
    @POST("rest/api/pooling/getHotLineList")
    Observable<HttpResultEntity<ReturnEntity>> getHotLine(@Body RequestBody jsonBody);

    /**
     * 普通约车
     */
    @POST("rest/api/pooling/searchDriverClassListByLine")
    Observable<HttpResultEntity<ReturnEntity>> searchLineForDate(@Body RequestBody jsonBody);

    /**
     * 普通约车预约人数
     */
    @POST("rest/api/pooling/searchDriverClassListByNation")
    Observable<HttpResultEntity<ReturnEntity>> searchLineForStart(@Body RequestBody jsonBody);

    /**
     * 普通约车 获取自定义约车地址
     */
    @POST("rest/api/pooling/getLineNationListStage2")
    Observable<HttpResultEntity<ReturnEntity>> getStartAndEndAddress(@Body RequestBody jsonBody);

    /**
     * 根据司机班次id 获取司机班次信息 适用与拼车，专车行程详情
     */
    @POST("rest/api/pooling/confirmDriverClass")
    Observable<HttpResultEntity<DriverClassModel>> getDriverClassDetails(@Body RequestBody jsonBody);

    /**
     * 用车时长和价格
     */
    @POST("rest/api/travel/getExpCost")
    Observable<HttpResultEntity<ReturnEntity>> getExpCost(@Body RequestBody jsonBody);

    /**
     * 专车单下单
     */
    @POST("rest/api/travel/createOrder")
    Observable<HttpResultEntity<ReturnEntity>> createOnlineOrder(@Body RequestBody jsonBody);

    /**
     * 普通拼车下单
     */
    @POST("rest/api/pooling/createOrder")
    Observable<HttpResultEntity<ReturnEntity>> createOrder(@Body RequestBody jsonBody);

    /**
     * 取消拼车订单
     */
    @POST("rest/api/pooling/cancelOrder")
    Observable<HttpResultEntity<ReturnEntity>> cancelOrder(@Body RequestBody jsonBody);

    /**
     * 取消拼车计算取消金额
     */
    @POST("rest/api/pooling/computeCancelMoney")
    Observable<HttpResultEntity<ReturnEntity>> computeCancelMoney(@Body RequestBody jsonBody);

    /**
     * 转乘 扫描拼车二维码
     */
    @POST("rest/api/pooling/scanPoolingQrcode")
    Observable<HttpResultEntity<ReturnEntity>> scanPoolingQrcode(@Body RequestBody jsonBody);

    /**
     * 转乘 获取用户已存在的拼车/接送机订单 (用做转乘订单金额)
     */
    @POST("rest/api/pooling/getPoolingAreaAmount")
    Observable<HttpResultEntity<ReturnEntity>> getPoolingAreaAmount(@Body RequestBody jsonBody);


    /**
     * 转乘 根据地址获取对应的线路(普通约车线路)
     */
    @POST("rest/api/pooling/getLineByAddress")
    Observable<HttpResultEntity<InterLineModel>> getLineByAddress(@Body RequestBody jsonBody);

    /**
     * 转乘 根据线路ID获取班次信息(普通约车班次信息)
     */
    @POST("rest/api/pooling/getClassesByLine")
    Observable<HttpResultEntity<ReturnEntity>> getClassesByLine(@Body RequestBody jsonBody);

    /**
     * 转乘 根据班次ID 获取中途乘车点提示
     */
    @POST("rest/api/pooling/getPoolingNotes")
    Observable<HttpResultEntity<InterNoteModel>> getPoolingNotes(@Body RequestBody jsonBody);


    /**
     * 转乘 / 普通约车下单
     */
    @POST("rest/api/pooling/createPoolingAppointmentOrder")
    Observable<HttpResultEntity<ReturnEntity>> createPoolingAppointmentOrder(@Body RequestBody jsonBody);


}
