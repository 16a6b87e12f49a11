/*
 * Shows a designated-driver order on a map with a bottom panel, and updates both as the order's
 * status changes. initData builds an OrderPresenter, gives it the intent's order id and the map,
 * then requests the order details. The presenter calls back bindDataForView, which fills the
 * bottom panel and picks the title and map action from the numeric order status. Taps in
 * OrderBottomView arrive through OrderBottomCallBack and become dialogs, popups or activity
 * launches. Location and socket events from the event bus are passed to the presenter. Successful
 * payment, cancellation or evaluation sets RESULT_OK and closes the screen.
 */
package com.dratetix.passenger.activity.car.online.insteadDrive.order;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.MapView;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.PoiItem;
import com.dratetix.passenger.R;
import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.activity.car.CostDetailsActivity;
import com.dratetix.passenger.activity.car.SearchAddressAct;
import com.dratetix.passenger.activity.car.SeekHelpAct;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.enums.CarType;
import com.dratetix.passenger.model.OrderModel;
import com.dratetix.passenger.util.LogUtil;
import com.dratetix.passenger.util.eventbus.EventCode;
import com.dratetix.passenger.util.eventbus.EventMessage;
import com.dratetix.passenger.view.dialog.CancelDialog;
import com.dratetix.passenger.view.dialog.TwoButtonDialog;
import com.dratetix.passenger.view.popup.EvaluatePopup;
import com.dratetix.passenger.viewinject.ViewInject;

import java.lang.ref.WeakReference;

public class InsteadDriveOrderActivity extends TFBaseActivity implements OrderPresenter.OrderPresenterCallBack,OrderBottomView.OrderBottomCallBack, PayUtil.PayCallBack
{
    @ViewInject(id = R.id.mapView)
    private MapView mapView;
    @ViewInject(id=R.id.orderBottomView)
    private OrderBottomView orderBottomView;

    private OrderPresenter orderPresenter;

    /**
     * Set from the presenter through setShowFlag. The status-30 branch reads it and clears it, so
     * each time it is set the cancellation notice appears at most once.
     */
    private boolean showFlag = false;
    @ViewInject(id = R.id.pop_layout)
    private RelativeLayout pop_layout;

    /**
     * Request codes for startActivityForResult; onActivityResult tells the address picker's result
     * from the coupon result by these values.
     */
    private final int INTENT_CODE_MODIFY_END = 1002;
    private final int INTENT_CODE_GET_COUPONID = 1001;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_insteaddrive_order;
    }



    @Override
    protected void initData() {
        setTitleName(getString(R.string.waiting_for_order));
        // The presenter is created first because every following line calls it. The map view
        // receives its onCreate before initMapView hands it to the presenter. Details are
        // requested last, after the order id and map are in place.
        orderPresenter = new OrderPresenter(this);
        orderBottomView.setOrderBottomCallBack(this);
        orderPresenter.setOrderId(getIntent());
        orderPresenter.initImpl(new WeakReference<>(this));
        mapView.onCreate(savedInstanceState);
        orderPresenter.initMapView(mapView, orderBottomView);
        orderPresenter.getOrderDetails(1);

    }

    /**
     * 持久化数据显示到控件上
     *
     * @param orderModel 从服务端获取的数据
     */
    @Override
    public void bindDataForView(OrderModel orderModel) {
        // A null model leaves both the bottom panel and the title unchanged.
        if (orderModel == null) {
            return;
        }
        //绑定查看的View视图
        orderBottomView.bindDataForView(orderModel);

        //设置不同订单所在的状态
        setViewForOrderStatus(orderModel);
    }

    /**
     * 设置是否弹出订单取消提醒
     * @param flag
     */
    @Override
    public void setShowFlag(boolean flag) {
        showFlag = flag;
    }

    /**
     * 设置视图为不同订单的状态
     *
     * @param orderModel 订单数据
     */
    private void setViewForOrderStatus(OrderModel orderModel) {
        // Codes 25 and 34 share the trip-ended branch. Both 34 and 35 also fetch the driver track.
        // Any status not listed leaves the title and map as they are.
        switch (orderModel.getOrderStatus()) {
            case 30: //已取消
                setTitleName("订单已取消");
                // With showFlag false, the title changes to cancelled but no dialog appears and
                // the activity stays open.
                if (showFlag) {
                    showFlag = false;
                    orderPresenter.waitingPointMarkerRemove();
                    showNotice("订单提醒", "该订单已经取消");

                }
                break;
            case 1://待接单
                // Designated-driver orders get a shorter waiting title; every other service type
                // gets the driver-specific wording.
                if (orderModel.getServiceType().equals(CarType.DAIJIA.getNameEn())) {
                    setTitleName("等待接单");
                } else {
                    setTitleName("等待司机接单");
                }

                break;
            case 5://已接单
                setTitleName("等待接驾");
                orderPresenter.hideWaitingMarker();
                break;
            case 10://已到达
                setTitleName("司机已到达");
                orderPresenter.clearNavi();
                break;
            case 15: //行程中
                setTitleName("行程中");
                orderPresenter.drawStartPointIcon();
                break;
            case 25:
            case 34: //行程结束
                setTitleName("行程结束");
                orderPresenter.getDriverTrack();
                break;
            case 35://订单已完成
                    setTitleName("订单已完成");
                    orderPresenter.getDriverTrack();
                break;
            default:
                break;
        }
    }

    /**
     * 弹窗提醒用户当前的状态
     * @param title
     * @param msg
     */
    private void showNotice(String title, String msg) {
        TwoButtonDialog changeDialog = new TwoButtonDialog(this);
        changeDialog.setTitleText(title);
        changeDialog.setMsgText(msg);
        changeDialog.setOkButton("确定");
        changeDialog.setCancelButton("返回");
        changeDialog.show();
        // Both the confirm and return buttons close the activity, so the user cannot stay on a
        // cancelled order.
        changeDialog.setDialogInterface(() -> finish());
        changeDialog.setDialogCancelInterface(() -> finish());
    }
    @Override
    protected void onResume() {
        super.onResume();
        orderPresenter.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        orderPresenter.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (orderPresenter == null) {
            return;
        }
        // The extras are read only when the result is RESULT_OK; a cancelled picker changes
        // nothing.
        if (requestCode == INTENT_CODE_GET_COUPONID && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String couponId = bundle.getString("CouponId");
            orderPresenter.setCouponId(couponId);
        } else if (requestCode == INTENT_CODE_MODIFY_END && resultCode == RESULT_OK) {
            // The current navigation is cleared before the presenter gets the new destination.
            orderPresenter.clearNavi();
            Bundle extras = data.getExtras();
            PoiItem addr = extras.getParcelable("Addr");
            orderPresenter.changeTravelEndAddress(addr);

        }
    }

    @Override
    public void onReceiveEvent(EventMessage eventMessage) {
        super.onReceiveEvent(eventMessage);

        switch (eventMessage.getCode()) {
            case EventCode.EVENT_LOCATION://定位的EVENTBUS信息回来
                AMapLocation location = (AMapLocation) eventMessage.getData();
                orderPresenter.getLocation(location);
                break;
            case EventCode.EVENT_SOCKET://接收服务端传回来的SOCKT推送的消息
                orderPresenter.dealSocketMsg(eventMessage);
                break;
            default:
                break;
        }
    }


    /**
     * 联系司机
     */
    @Override
    public void telDriverClick() {
        if (orderPresenter != null) {
            OrderModel orderModel = orderPresenter.getOrderModel();
            if (orderModel == null) {
                LogUtil.e(TAG, "orderMode is null");
                return;
            }
            // ACTION_DIAL with a tel: URI opens the dialer with the number filled in; it does not
            // place the call.
            String phoneNumber = "tel:" + orderModel.getPhone();
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(phoneNumber)));
        }
    }

    /**
     * 联系客服电话
     */
    @Override
    public void clickContactService() {
        TwoButtonDialog changeDialog = new TwoButtonDialog(this);
        changeDialog.setTitleText("是否拨打客服电话");
        changeDialog.setMsgText(TFApplication.getInstance().getStaffNumber());
        changeDialog.setOkButton("拨打");
        changeDialog.setCancelButton("取消");
        changeDialog.show();
        // Only the confirm button is given an action, which dials the staff number also shown as
        // the dialog message.
        changeDialog.setDialogInterface(() -> startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + TFApplication.getInstance().getStaffNumber()))));
    }

    @Override
    public void chartDriverClick() {

    }


    /**
     * 更换终点地址
     */
    @Override
    public void clickChangeEnd() {
        if(orderPresenter!=null&&orderPresenter.getOrderModel()!=null){
            OrderModel orderModel = orderPresenter.getOrderModel();
            int orderStatus = orderModel.getOrderStatus();
            // The end address can be changed only while the trip is in progress (status 15); taps
            // in any other status do nothing.
            if (orderStatus == 15) {
                // SearchAddressAct gets the current end address and coordinates as its starting
                // point. It returns the chosen PoiItem under "Addr" to onActivityResult with
                // INTENT_CODE_MODIFY_END.
                getExtras().putInt("TAG", 1);
                getExtras().putString("Address", orderModel.getEndAddress());
                // The end location list is ordered longitude then latitude. For example, [116.4,
                // 39.9] gives lat 39.9 and lon 116.4.
                getExtras().putDouble("lat", orderModel.getEndLocation().get(1));
                // The end location list is ordered longitude then latitude. For example, [116.4,
                // 39.9] gives lat 39.9 and lon 116.4.
                getExtras().putDouble("lon", orderModel.getEndLocation().get(0));
                getExtras().putInt("index", CarType.DAIJIA.getIndex());
                startActivityForResult(SearchAddressAct.class, INTENT_CODE_MODIFY_END);
            }
        }else{
            LogUtil.e(TAG,
                    "clickChangeEnd orderPresenter " + orderPresenter + " order Model " + orderPresenter.getOrderModel());
        }

    }

    /**
     * 取消订单
     */
    @Override
    public void clickCancelOrder() {
        if(orderPresenter!=null&&orderPresenter.getOrderModel()!=null){
            OrderModel orderModel = orderPresenter.getOrderModel();
            int orderStatus = orderModel.getOrderStatus();
            // Cancelling is offered only before the trip starts: waiting for a driver (1),
            // accepted (5) or driver arrived (10).
            if (orderStatus == 5||orderStatus== 10||orderStatus==1) {
                SpannableString msg = new SpannableString("是否确定取消订单？");

                CancelDialog cancelDialog = new CancelDialog(this);
                cancelDialog.setMsg(msg);
                cancelDialog.show();
                // Confirming only sends the cancel request; the screen closes later, when the
                // presenter reports back through cancelOrderResult.
                cancelDialog.setFinishedListener(value -> {
                    orderPresenter.cancelOrder(orderModel.getOrderId());
                });
            }
        }else{
            LogUtil.e(TAG,
                    "clickComplaint orderPresenter " + orderPresenter + " order Model " + orderPresenter.getOrderModel());
        }

    }

    /**
     * 订单投诉
     */
    @Override
    public void clickComplaint() {

        if(orderPresenter!=null&&orderPresenter.getOrderModel()!=null){
            OrderModel orderModel = orderPresenter.getOrderModel();
            // Complaints are allowed from status 25 upward. That covers 25, 34 and 35, and also
            // cancelled orders (30).
            if (orderModel.getOrderStatus() >= 25) {
                // The mode argument is 1 here and 0 in toEvaluateDriver, so the same popup class
                // serves both complaint and evaluation.
                EvaluatePopup complaintPopup = new EvaluatePopup(this, 1, orderModel);
                complaintPopup.showAtLocation(pop_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        }else{
            LogUtil.e(TAG, "clickComplaint orderPresenter " + orderPresenter + " order Model " + orderPresenter.getOrderModel());
        }

    }

    @Override
    public void clickHelp() {
        if (orderPresenter != null) {
            AMapLocation aMapLocation = orderPresenter.getAMapLocation();
            // Without a known location the help screen is not opened at all.
            if (aMapLocation == null) {
                return;
            }
            getExtras().putDouble("lat", aMapLocation.getLatitude());
            getExtras().putDouble("lon", aMapLocation.getLongitude());
            getExtras().putString("orderId", orderPresenter.getOrderId());
            startActivity(SeekHelpAct.class);

        }
    }

    @Override
    public void clickShare() {
        orderPresenter.shareOrder();
    }

    /**
     * 计费详情
     */
    @Override
    public void toFreeDetails() {
        if (orderPresenter != null) {
            // The key is spelled "OderId"; it must match what CostDetailsActivity reads.
            getExtras().putString("OderId", orderPresenter.getOrderId());
            startActivity(CostDetailsActivity.class);
        }
    }

    /**
     * 去支付
     */
    @Override
    public void toPay() {
        if (orderPresenter != null) {
            // This activity is passed as the PayCallBack, so the outcome comes back through
            // paySuccess, payCancel or payFailed.
            orderPresenter.toPay(this, new WeakReference<>(this), -1, pop_layout);
        }
    }

    /**
     * 去评论
     */
    @Override
    public void toEvaluateDriver() {
        if (orderPresenter != null) {
            EvaluatePopup popup = new EvaluatePopup(this, 0, orderPresenter.getOrderModel());
            popup.showAtLocation(pop_layout,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
            // Completing the evaluation closes the order screen with RESULT_OK.
            popup.setOnSelectCarCallBack(() -> {
                setResult(RESULT_OK);
                finish();
            });
        }
    }

    /**
     * 支付成功
     * @param code
     * @param info
     */
    @Override
    public void paySuccess(int code, String info) {
        // Only success closes the screen. A cancelled or failed payment only shows its message, so
        // the user can retry.
        if (!TextUtils.isEmpty(info)) {
            showToast(info);
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void payCancel(int code, String info) {
        if (!TextUtils.isEmpty(info)) {
            showToast(info);
        }

    }

    @Override
    public void payFailed(int code, String info) {
        if (!TextUtils.isEmpty(info)) {
            showToast(info);
        }
    }

    /**
     * 取消订单的回掉
     *
     * @param b
     */
    @Override
    public void cancelOrderResult(boolean b) {
        // The screen closes with RESULT_OK whatever the boolean says.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onNaviAllLengthAndTimeLatLng(int allLength, int allTime, NaviLatLng latLng) {

    }
}
