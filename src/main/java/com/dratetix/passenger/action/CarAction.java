/*
 * Declares the ride and booking requests of the passenger app, in the same callback style as
 * AccountAction: each method returns nothing and delivers a ReturnEntity or a model to its
 * ActionCallbackListener. Order creation, line and class lookup, cost estimates, nearby cars and
 * cancellation are all separate calls with their own inputs.
 */
package com.dratetix.passenger.action;

import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.model.DriverClassModel;
import com.dratetix.passenger.model.InterLineModel;
import com.dratetix.passenger.model.InterNoteModel;
import com.dratetix.passenger.model.LineModel;

public interface CarAction {
    /**
     * The amount travels as a String next to the order id, so any numeric formatting is left to
     * the caller.
     */
    void addThkAmountOrder(String orderId, String amount, ActionCallbackListener<ReturnEntity> listener);

    void createPoolingAppointmentOrder(String data, ActionCallbackListener<ReturnEntity> listener);

    void createOrder(String data, ActionCallbackListener<ReturnEntity> listener);

    void createOnlineOrder(String data, ActionCallbackListener<ReturnEntity> listener);

    void getPoolingNotes(String data, ActionCallbackListener<InterNoteModel> listener);

    void scanPoolingQrcode(String data, ActionCallbackListener<ReturnEntity> listener);

    /**
     * searchLineForDate and searchLineForStart take a LineModel object plus an int userType
     * instead of a JSON string; getHotLine and getStartAndEndAddress also take userType.
     */
    void searchLineForDate(LineModel line, int userType, ActionCallbackListener<ReturnEntity> listener);

    void searchLineForStart(LineModel line, int userType, ActionCallbackListener<ReturnEntity> listener);

    /**
     * Takes a plain int offset rather than a JSON data string.
     */
    void getUnFinishOrderList(int offset, ActionCallbackListener<ReturnEntity> listener);

    void getClassesByLine(String lineId, ActionCallbackListener<ReturnEntity> listener);

    void getDriverClassDetails(String lineId, String notifity, ActionCallbackListener<DriverClassModel> listener);

    void getExpCost(String data, ActionCallbackListener<ReturnEntity> listener);

    void getHotLine(String requestUrl, String data, int userType, ActionCallbackListener<ReturnEntity> listener);

    void getNearCar(String data, ActionCallbackListener<ReturnEntity> listener);

    void getStartAndEndAddress(int userType, ActionCallbackListener<ReturnEntity> listener);

    void computeCancelMoney(String data, ActionCallbackListener<ReturnEntity> listener);

    void getLineByAddress(String data, ActionCallbackListener<InterLineModel> listener);

    void getPoolingAreaAmount(String params, ActionCallbackListener<ReturnEntity> listener);

    /**
     * Takes a data string and reports a ReturnEntity, unlike AccountAction.cancelOrder, which
     * takes an order id and reports an OrderModel.
     */
    void cancelOrder(String data, ActionCallbackListener<ReturnEntity> listener);
}
