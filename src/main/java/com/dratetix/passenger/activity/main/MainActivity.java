/*
 * Runs the passenger home screen: a map, a tab strip of service types, start and end address
 * fields, and a side drawer of account links. Location fixes arrive as EVENT_LOCATION events in
 * onReceiveEvent, which fill location, latLng and the app-wide local city and district, then call
 * getNearCar to draw nearby cars and a marker caption. The tabs come from serviceCategory, which
 * waits on the handler until a local city and district exist, caches the response and builds the
 * navigator. Address picking goes through startActivityForResult with request codes 1001 to 1005
 * and 1100, and onActivityResult moves on to order creation once an end address is set. Values
 * reach launched screens through getExtras(), so each key must be written before its start call.
 */
package com.dratetix.passenger.activity.main;

import android.Manifest;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;
import com.dratetix.passenger.R;
import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.activity.account.AccountActivity;
import com.dratetix.passenger.activity.account.BillActivity;
import com.dratetix.passenger.activity.account.CouponListActivity;
import com.dratetix.passenger.activity.account.OrderListActivity;
import com.dratetix.passenger.activity.account.WalletActivity;
import com.dratetix.passenger.activity.car.SearchAddressAct;
import com.dratetix.passenger.activity.car.intercity.AwaitPayActivity;
import com.dratetix.passenger.activity.car.intercity.InterCityActivity;
import com.dratetix.passenger.activity.car.online.CreateOderAct;
import com.dratetix.passenger.activity.car.online.OrderActivity;
import com.dratetix.passenger.activity.car.online.insteadDrive.createorder.InsteadOfCreateOderAct;
import com.dratetix.passenger.activity.car.online.insteadDrive.order.InsteadDriveOrderActivity;
import com.dratetix.passenger.activity.common.ActActivity;
import com.dratetix.passenger.activity.common.CityActivity;
import com.dratetix.passenger.activity.common.LoginActivity;
import com.dratetix.passenger.activity.common.SettingsActivity;
import com.dratetix.passenger.base.NavigatorAdapter;
import com.dratetix.passenger.base.NavigatorUtil;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.cache.AppCache;
import com.dratetix.passenger.service.LocationService;
import com.dratetix.passenger.constant.AppConstant;
import com.dratetix.passenger.enums.CarType;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.impl.CarImpl;
import com.dratetix.passenger.map.MapUtil;
import com.dratetix.passenger.model.AccountModel;
import com.dratetix.passenger.model.AdListModel;
import com.dratetix.passenger.model.CarModel;
import com.dratetix.passenger.model.NoticeListModel;
import com.dratetix.passenger.model.OrderModel;
import com.dratetix.passenger.model.VersionEntity;
import com.dratetix.passenger.netty.PushClient;
import com.dratetix.passenger.netty.module.BaseMsg;
import com.dratetix.passenger.netty.module.CouponMsg;
import com.dratetix.passenger.netty.module.MsgType;
import com.dratetix.passenger.netty.module.VoiceMsg;
import com.dratetix.passenger.util.ActivityUtil;
import com.dratetix.passenger.util.DeviceUtil;
import com.dratetix.passenger.util.ILog;
import com.dratetix.passenger.util.LogUtil;
import com.dratetix.passenger.util.MyPreferences;
import com.dratetix.passenger.util.PermissionsUtils;
import com.dratetix.passenger.util.eventbus.EventCode;
import com.dratetix.passenger.util.eventbus.EventMessage;
import com.dratetix.passenger.util.imageloader.ImageUtil;
import com.dratetix.passenger.util.voice.VoiceManager;
import com.dratetix.passenger.view.CircleImageView;
import com.dratetix.passenger.view.GenericDrawerLayout;
import com.dratetix.passenger.view.banner.FloatingView;
import com.dratetix.passenger.view.dialog.CouponDialog;
import com.dratetix.passenger.view.dialog.NoticeDialog;
import com.dratetix.passenger.view.dialog.TwoButtonDialog;
import com.dratetix.passenger.view.dialog.VersionDialog;
import com.dratetix.passenger.viewinject.ViewInject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/*首页*/
public class MainActivity extends TFBaseActivity
        implements View.OnClickListener, NavigatorAdapter.onNavigationSelcetCallBack, MapUtil.onGeocodeSearchListener, RadioGroup.OnCheckedChangeListener {
    /**
     * The drawer views from here to linear_invoice are not injected; initDrawerLayout finds them
     * in the inflated layout_content view. circleImageView and iv_avatar are both looked up by
     * R.id.iv_avatar, so they point at the same view.
     */
    private CircleImageView circleImageView;
    private LinearLayout linear_orderlist;
    private LinearLayout linear_purse;
    private LinearLayout linear_coupon;
    private LinearLayout linear_service;
    private RelativeLayout linear_realname;
    private CircleImageView iv_avatar;
    private TextView tv_nickname;
    private TextView tv_auth_str;
    private LinearLayout linear_set;
    private LinearLayout linear_invoice;
    /**
     * ViewInject fields are bound by id, and a click attribute names one of the public methods
     * below that take a View, such as toLocationClick or onMsg.
     */
    @ViewInject(id = R.id.mapView)
    private MapView mapView;
    /**
     * Created in initData; onResume, onRestart, onDestroy and every map call rely on it, so none
     * of them may run before initData.
     */
    private MapUtil mapUtil;
    @ViewInject(click = "toLocationClick", id = R.id.iv_location)
    private ImageView iv_location;
    @ViewInject(click = "onMsg",
            id = R.id.iv_msg2)
    private ImageView iv_msg2;
    @ViewInject(id = R.id.magic_indicator)
    private MagicIndicator magicIndicator;
    /**
     * Built in initNavigator only after service categories have loaded and been cached.
     */
    CommonNavigator commonNavigator;
    NavigatorAdapter navigatorAdapter;
    @ViewInject(click = "toStartAddressClick", id = R.id.tv_start_address)
    private TextView tv_start_address;
    @ViewInject(click = "toEndAddressClick", id = R.id.tv_end_address)
    private TextView tv_end_address;
    @ViewInject(click = "openDrawerLayoutClick", id = R.id.ll_heat)
    private LinearLayout ll_heat;
    @ViewInject(id = R.id.drawerLayout)
    private GenericDrawerLayout mDrawerLayout;
    /**
     * Start point for getNearCar and the start-address search. It is set by the first location
     * fix, by the geocode callback or by a chosen start POI, and stays null until one of these
     * happens.
     */
    private LatLng latLng;
    /**
     * Destination point. It stays null until an end POI is chosen or toEndAddressClick falls back
     * to the current fix. It is cleared when the end search is cancelled and after the order
     * screen is launched.
     */
    private LatLng endLatLng;
    @ViewInject(id = R.id.iv_user)
    private CircleImageView iv_user;
    @ViewInject(click = "openLocalCityClick", id = R.id.tv_local_city)
    private TextView tv_local_city;
    /**
     * Caption for the map marker that jumpPoint draws. getNearCar and setDjLocDesc fill it.
     */
    private String locDesc;
    /**
     * Latest fix from EVENT_LOCATION, assigned before any null check, so a null event clears it.
     */
    private AMapLocation location;
    private Intent locationIntent;
    /**
     * Becomes true after the first fix has centred the map and filled the start address. Later
     * fixes then only feed the map listener and do not move the map or overwrite the address.
     */
    private boolean isLocation;
    /**
     * Set when the first fix arrives while logged out. loginReceiver then requests nearby cars at
     * once instead of waiting for another fix.
     */
    private boolean getNearCar = false;

    @ViewInject(click = "onSafe",
            id = R.id.ll_safe)
    private LinearLayout ll_safe;
    @ViewInject(id = R.id.rb_jieji)
    private RadioButton rb_jieji;
    @ViewInject(id = R.id.rgs)
    private RadioGroup rgs;
    /**
     * Index of the checked child of rgs. It stays 0 until the user changes the group, because
     * rb_jieji is checked before the listener is attached. On the JIESONGJI tab,
     * toStartAddressClick treats 0 as its case and toEndAddressClick treats 1.
     */
    private int jsjType = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    public void openDrawerLayoutClick(View view) {
        mDrawerLayout.open();
    }

    @Override
    protected int initActionBarType() {
        return 2;
    }

    /**
     * The order matters. mapView.onCreate must get the saved state before MapUtil.init uses the
     * view, and needSetCity is true so the first fix sets the local city.
     */
    @Override
    protected void initData() {
        needSetCity = true;
        initDrawerLayout();
        mapView.onCreate(savedInstanceState);
        mapUtil = new MapUtil();
        mapUtil.init(mapView, this);
        mapUtil.setOnGeocodeSearchListener(this);
        // Checking rb_jieji before registering the listener means no onCheckedChanged call happens
        // here, so jsjType keeps its initial 0.
        rb_jieji.setChecked(true);
        rgs.setOnCheckedChangeListener(this);
        // checkPermissions may raise the location and notification dialogs. The location service
        // is started whatever the user answers.
        checkPermissions();
        locationIntent = new Intent(this, LocationService.class);
        startService(locationIntent);

        // Only logged-in users get these startup requests now. Logged-out users get the same set
        // later through loginReceiver when ACTION_LOGIN is broadcast.
        if (isLogin()) {
            openApp();
            getHomeUserInfo();
            getUnFinishOrder();
            getAdList();
            serviceCategory();
            getNoticeList();
            getVersion();
            voiceManager = new VoiceManager(this);
        }
        // The push client and the login receiver are both set up only after the user has accepted
        // the agreement stored in AppCache.
        if (AppCache.getAgreement(this)) {
            initMsgClient();
        }
        registerLoginReceiver();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Stores the position of the checked button in the group, not its id. For example,
        // checking the second radio button gives 1.
        jsjType = group.indexOfChild(group.findViewById(checkedId));
    }

    /**
     * Sends the open-app request and ignores the result: both callbacks are empty.
     */
    private void openApp() {
        AccountImpl accountImpl = new AccountImpl(this);
        accountImpl.openApp(new ActionCallbackListener<String>() {
            @Override
            public void onSuccess(String data) {

            }

            @Override
            public void onFailure(String errorEvent) {
            }
        });
    }

    /**
     * curIndex is the selected tab position. It is compared with CarType indexes and turned into a
     * service type name by getEnNameForIndex.
     */
    private List<CarType> mTitleDataList = new ArrayList<>();
    private int curIndex = 0;

    private void initNavigator() {
        // The tab titles come from the service-category string cached in AppCache, so
        // serviceCategory must save the response before calling this method.
        mTitleDataList = NavigatorUtil.gainInstance().gainCarTypeByType(NavigatorUtil.NavigatorType.COMMON, AppCache.getServiceCategory(this)).getCarType();
        commonNavigator = new CommonNavigator(this);
        navigatorAdapter = new NavigatorAdapter(mTitleDataList, 0);
        navigatorAdapter.setOnNavigationSelcetCallBack(this);
        commonNavigator.setAdapter(navigatorAdapter);
        // With fewer titles than MAX_SHOW_NUM, adjust mode spreads the tabs across the full width;
        // otherwise they keep their own widths and the strip can scroll.
        if (mTitleDataList.size() < NavigatorAdapter.MAX_SHOW_NUM) {
            commonNavigator.setAdjustMode(true);
        } else {
            commonNavigator.setAdjustMode(false);
        }

        magicIndicator.setNavigator(commonNavigator);
        LinearLayout titleContainer = commonNavigator.getTitleContainer();
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        titleContainer.setDividerPadding(UIUtil.dip2px(this, 2));
        // A selection with zero scroll offset puts the indicator on curIndex, so a rebuilt strip
        // still shows the tab chosen before the rebuild.
        magicIndicator.getNavigator().onPageSelected(curIndex);
        magicIndicator.getNavigator().onPageScrolled(curIndex, 0, 0);
        // The rgs radio group is shown only on the JIESONGJI tab. toLocationClick,
        // onNavigationSelectListener and onActivityResult repeat this same check after they change
        // curIndex.
        if (curIndex == CarType.JIESONGJI.getIndex()) {
            rgs.setVisibility(View.VISIBLE);
        } else {
            rgs.setVisibility(View.GONE);
        }
        // The CHENGJI tab never requests nearby cars, and the request also needs a fix and a
        // login.
        if (isLogin() && (curIndex != CarType.CHENGJI.getIndex() && location != null)) {
            getNearCar();
        }
    }

    /**
     * Fills the drawer header and stores the staff number app-wide. servicePhone later reads that
     * number at click time. On failure the error text is shown as a toast.
     */
    private void getHomeUserInfo() {
        AccountImpl accountImpl = new AccountImpl(this);
        accountImpl.getHomeUserInfo(new ActionCallbackListener<AccountModel>() {
            @Override
            public void onSuccess(AccountModel accountModel) {
                bindViewToData(accountModel);
                TFApplication.getInstance().setStaffNumber(accountModel.getStaffNumber());
            }

            @Override
            public void onFailure(String errorEvent) {
                showToast(errorEvent);
            }
        });
    }

    /**
     * Called from initData and from onRestart, so returning to this screen checks again for an
     * order left open.
     */
    private void getUnFinishOrder() {
        AccountImpl accountImpl = new AccountImpl(this);
        accountImpl.checkUnfinishedOrder(new ActionCallbackListener<OrderModel>() {
            @Override
            public void onSuccess(OrderModel data) {
                showUnFinishDialog(data);
            }

            @Override
            public void onFailure(String errorEvent) {

            }
        });
    }

    /**
     * The chosen city comes back under request code 1005 in onActivityResult.
     */
    public void openLocalCityClick(View view) {
        startActivityForResult(CityActivity.class, 1005);
    }

    /**
     * The avatar is loaded into both the drawer and the home-screen user icon. An empty header URL
     * leaves both images as they are, while the name and auth text are always overwritten.
     */
    private void bindViewToData(AccountModel accountModel) {
        if (!TextUtils.isEmpty(accountModel.getUserHeader())) {
            ImageUtil.loadHeat(accountModel.getUserHeader(), iv_avatar);
        }
        tv_nickname.setText(accountModel.getName());
        tv_auth_str.setText(accountModel.getUserAuthStateStr());
        if (!TextUtils.isEmpty(accountModel.getUserHeader())) {
            ImageUtil.loadHeat(accountModel.getUserHeader(), iv_user);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapUtil.onResume();
    }

    /**
     * Starts the push connection only when it is not already open, so repeated calls do not start
     * it twice.
     */
    private void initMsgClient() {
        if (!PushClient.isOpen()) {
            PushClient.start();
        }
    }

    /*初始化左侧边栏布局*/
    private void initDrawerLayout() {
        // Builds the left drawer from layout_content and wires its items to onClick.
        mDrawerLayout.setDrawerGravity(Gravity.LEFT);
        View contentLayout = View.inflate(this, R.layout.layout_content, null);
        mDrawerLayout.setContentLayout(contentLayout);
        mDrawerLayout.setOpaqueWhenTranslating(true);
        mDrawerLayout.setClipToPadding(false);
        float density = getResources().getDisplayMetrics().density;
        // Converts 100dp to pixels with rounding. For example, a density of 2.625 gives 262.5 +
        // 0.5 = 263 px.
        int emptySize = (int) (density * 100 + 0.5f);
        mDrawerLayout.setDrawerEmptySize(emptySize);
        // Sets the touch area of the opened drawer to the full device width.
        mDrawerLayout.setTouchSizeOfOpened(DeviceUtil.deviceWidth(this));
        circleImageView = contentLayout.findViewById(R.id.iv_avatar);
        linear_orderlist = contentLayout.findViewById(R.id.linear_orderlist);
        linear_purse = contentLayout.findViewById(R.id.linear_purse);
        linear_coupon = contentLayout.findViewById(R.id.linear_coupon);
        linear_service = contentLayout.findViewById(R.id.linear_service);
        linear_realname = contentLayout.findViewById(R.id.linear_realname);
        iv_avatar = contentLayout.findViewById(R.id.iv_avatar);
        tv_nickname = contentLayout.findViewById(R.id.tv_nickname);
        tv_auth_str = contentLayout.findViewById(R.id.tv_auth_str);
        linear_set = contentLayout.findViewById(R.id.linear_set);
        linear_invoice = contentLayout.findViewById(R.id.linear_invoice);
        ll_recommend = contentLayout.findViewById(R.id.ll_recommend);

        circleImageView.setOnClickListener(this);
        linear_orderlist.setOnClickListener(this);
        linear_purse.setOnClickListener(this);
        linear_coupon.setOnClickListener(this);
        linear_service.setOnClickListener(this);
        linear_realname.setOnClickListener(this);
        linear_set.setOnClickListener(this);
        linear_invoice.setOnClickListener(this);
        ll_recommend.setOnClickListener(this);
    }

    private LinearLayout ll_recommend;

    /**
     * Handles taps on the drawer items. Every item except the service phone sends a logged-out
     * user to LoginActivity. Account uses request code 1004, so user info is reloaded on OK;
     * settings uses 1100, so the voice setting is pushed on return.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_avatar:
                if (isLogin()) {
                    startActivityForResult(AccountActivity.class, 1004);
                } else {
                    startActivity(LoginActivity.class);
                }
                break;
            case R.id.linear_orderlist:
                if (isLogin()) {
                    startActivity(OrderListActivity.class);
                } else {
                    startActivity(LoginActivity.class);
                }
                break;

            case R.id.linear_purse:
                if (isLogin()) {
                    startActivity(WalletActivity.class);
                } else {
                    startActivity(LoginActivity.class);
                }
                break;
            case R.id.linear_coupon:
                if (isLogin()) {
                    startActivity(CouponListActivity.class);
                } else {
                    startActivity(LoginActivity.class);
                }
                break;

            case R.id.linear_service:
                servicePhone();
                break;
            case R.id.ll_recommend:
                if (isLogin()) {
                    getStaticUrlWithToken(99, "推荐有奖");
                } else {
                    startActivity(LoginActivity.class);
                }
                break;
            case R.id.linear_set:
                if (isLogin()) {
                    startActivityForResult(SettingsActivity.class, 1100);
                } else {
                    startActivity(LoginActivity.class);
                }

                break;
            case R.id.linear_invoice:
                if (isLogin()) {
                    startActivity(BillActivity.class);
                } else {
                    startActivity(LoginActivity.class);
                }
                break;
            default:
                break;
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and places no call. The staff
     * number is read again inside the lambda, so a value loaded after the dialog opened is still
     * used.
     */
    private void servicePhone() {
        TwoButtonDialog dialog = new TwoButtonDialog(this);
        dialog.setTitleText("是否拨打客服电话");
        dialog.setMsgText(TFApplication.getInstance().getStaffNumber());
        dialog.setOkButton("拨打");
        dialog.setCancelButton("取消");
        dialog.show();
        dialog.setDialogInterface(() -> {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + TFApplication.getInstance().getStaffNumber())));
        });
    }

    /**
     * Fine and coarse location, the only permissions requested through PermissionX here.
     */
    private String[] permissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private void checkPermissions() {
        // The PermissionX flow runs only while the stored flag is unset. The flag is written both
        // right after request() is issued and in its callback, so it is stored whatever the user
        // answers. The notification check below runs on every call.
        if (!MyPreferences.getInstance(this).hasInitSplashPermission()) {
            PermissionX.init(this)
                    .permissions(permissions)
                    .explainReasonBeforeRequest()
                    .onExplainRequestReason((ExplainScope scope, List<String> deniedList) -> {
                        scope.showRequestReasonDialog(deniedList,
                                "乘客端需要获取定位权限，以便应用可以获取用户当前的位置信息，从而提供更准确、更及时的打车服务。"
                                        + "并且用户为了查看附近的车辆，并快速叫车,需要在首页访问星途APP位置信息。您可以通过系统\"设置\"进行权限管理。",
                                "允许",
                                "拒绝"
                        );
                    })
                    .onForwardToSettings((ForwardScope scope, List<String> deniedList) -> {
                        scope.showForwardToSettingsDialog(deniedList,
                                "去设置中获取使用权限",
                                "允许",
                                "拒绝"
                        );
                    })
                    .request((allGranted, grantedList, deniedList) -> {
                        MyPreferences.getInstance(this).setInitSplashPermission(true);
                    });
            MyPreferences.getInstance(this).setInitSplashPermission(true);
        }
        checkPermissionPopupWindow();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the result to PermissionsUtils first, then to the framework.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void serviceCategory() {
        // Without a local city or district the category request cannot be sent, so
        // HANDLER_NAVIGATOR retries every 500 ms. For example, if the first geocode lands at 1.2
        // s, polls run at 0.5 s and 1.0 s, and then onGeoAddressListener calls this method
        // directly.
        if (TFApplication.getInstance().getLocalCity() == null || TFApplication.getInstance().getLocalDistrict() == null) {
            handler.sendEmptyMessageDelayed(HANDLER_NAVIGATOR, 500);
            return;
        }
        // Cancels any pending poll so that a direct call and a queued retry do not both send the
        // request.
        handler.removeMessages(HANDLER_NAVIGATOR);
        AccountImpl accountImpl = new AccountImpl(this);
        accountImpl.serviceCategory(new ActionCallbackListener<String>() {
            @Override
            public void onFailure(String errorEvent) {
                showToast(errorEvent);
            }

            @Override
            public void onSuccess(String data) {
                // A null response keeps the tabs that are already built and leaves the cache
                // unchanged.
                if (data == null) {
                    //无服务类型时
                    return;
                }
                AppCache.saveServiceCategory(getApplicationContext(), data);
                initNavigator();
            }
        });
    }

    private void showUnFinishDialog(OrderModel data) {
        // The three check flags decide the dialog. If all are 0, nothing is shown. If check1 is 1,
        // the button reads "查看". If check2 or check3 is 1, it reads "去支付". For any other mix, such
        // as a flag of 2, the dialog is built but never shown.
        if (data.getCheck1() == 0 && data.getCheck2() == 0 && data.getCheck3() == 0) {
            return;
        }
        // Dismisses any open unfinished-order dialog first, so repeated checks, for example from
        // onRestart, leave only one on screen.
        if (unFinishDialog != null && unFinishDialog.isShowing()) {
            unFinishDialog.dismiss();
        }
        unFinishDialog = new TwoButtonDialog(this);
        unFinishDialog.setTitleText("提示");
        unFinishDialog.setMsgText(data.getCheckMessage());
        unFinishDialog.setCancelButton("取消");
        if (data.getCheck1() == 1) {
            unFinishDialog.setOkButton("查看");
            unFinishDialog.show();
        } else if (data.getCheck2() == 1 || data.getCheck3() == 1) {
            unFinishDialog.setOkButton("去支付");
            unFinishDialog.show();
        }
        unFinishDialog.setDialogInterface(() -> {
            // The order id is put into the extras only around the start call and removed
            // afterwards, so later launches do not carry it. The screen is chosen by service type:
            // DAIJIA, CHENGJI, or any other type.
            getExtras().putString("OderId", data.getOrderId());
            if (data.getServiceType().equals(CarType.DAIJIA.getNameEn()))
                startActivityForResult(InsteadDriveOrderActivity.class, 1102);
            else if (data.getServiceType().equals(CarType.CHENGJI.getNameEn())) {
                startActivityForResult(AwaitPayActivity.class, 1102);
            } else {
                startActivityForResult(OrderActivity.class, 1102);
            }
            getExtras().remove("OderId");
        });
    }

    private TwoButtonDialog unFinishDialog;

    public void toLocationClick(View view) {
        // Sets needSetCity again so the following fixes also reset the local city and district to
        // the device location.
        needSetCity = true;
        if (location == null) {
            return;
        }
        TFApplication.getInstance().setLocalCity(location.getCity());
        TFApplication.getInstance().setLocalDistrict(location.getDistrict());
        mapUtil.showMapLocation(new LatLng(location.getLatitude(), location.getLongitude()));
        tv_start_address.setText(location.getPoiName());
        tv_local_city.setText(location.getCity());
        isLocation = true;
        // Recentring always switches back to the first tab.
        curIndex = 0;
        magicIndicator.getNavigator().onPageSelected(curIndex);
        magicIndicator.getNavigator().onPageScrolled(curIndex, 0, 0);
        if (curIndex == CarType.JIESONGJI.getIndex()) {
            rgs.setVisibility(View.VISIBLE);
        } else {
            rgs.setVisibility(View.GONE);
        }
        if (isLogin() && (curIndex != CarType.CHENGJI.getIndex() && location != null)) {
            getNearCar();
        }
    }

    public void onSafe(View view) {
        if (isLogin()) {
            getStaticUrlWithToken(17, "安全须知");
        } else {
            startActivity(LoginActivity.class);
        }
    }

    public void toStartAddressClick(View view) {
        // Does nothing until a start point is known.
        if (latLng == null) {
            return;
        }
        // TAG 0 marks a start-address search; toEndAddressClick sends 1.
        getExtras().putInt("TAG", 0);
        getExtras().putString("Address", tv_start_address.getText().toString());
        getExtras().putDouble("lat", latLng.latitude);
        getExtras().putDouble("lon", latLng.longitude);
        // The index extra is the JIESONGJI index only when jsjType is 0 on that tab, the current
        // index on the DAIJIA tab, and 0 otherwise. For example, on JIESONGJI with jsjType 1, the
        // start search gets 0 and the end search gets the JIESONGJI index.
        if (jsjType == 0 && curIndex == CarType.JIESONGJI.getIndex()) {//接送机出发地判断
            getExtras().putInt("index", CarType.JIESONGJI.getIndex());
        } else if (curIndex == CarType.DAIJIA.getIndex()) {//代驾出发地判断
            getExtras().putInt("index", curIndex);
        } else {
            getExtras().putInt("index", 0);
        }
        if (isLogin()) {
            // On the CHENGJI tab, the intercity screen opens instead of the address search, with a
            // shared-element transition on magicIndicator named "sharedView". Its result comes
            // back under 1001.
            if (curIndex == CarType.CHENGJI.getIndex()) {
                if (isLogin()) {
                    Intent intent = new Intent(this, InterCityActivity.class);
                    intent.putExtra("location", location);
                    getExtras().putInt("JSJ_TYPE", jsjType);
                    intent.putExtra("startAddress", String.valueOf(tv_start_address.getText()));
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(MainActivity.this, magicIndicator, "sharedView");
                    startActivityForResult(intent, 1001, options.toBundle());
                } else {
                    startActivity(LoginActivity.class);
                }
            } else {
                // The chosen start POI comes back under 1002.
                startActivityForResult(SearchAddressAct.class, 1002);
            }
        } else {
            startActivity(LoginActivity.class);
        }
    }

    public void toEndAddressClick(View view) {
        // With no destination yet, the search starts from the current fix. It returns early only
        // when there is neither a destination nor a fix.
        if (endLatLng == null && location != null) {
            endLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        }
        if (endLatLng == null) {
            return;
        }
        getExtras().putInt("TAG", 1);
        getExtras().putString("Address", tv_end_address.getText().toString());
        getExtras().putDouble("lat", endLatLng.latitude);
        getExtras().putDouble("lon", endLatLng.longitude);
        if (jsjType == 1 && curIndex == CarType.JIESONGJI.getIndex()) {//接送机目的地判断
            getExtras().putInt("index", CarType.JIESONGJI.getIndex());
        } else if (curIndex == CarType.DAIJIA.getIndex()) {//代驾目的地判断
            getExtras().putInt("index", curIndex);
        } else {
            getExtras().putInt("index", 0);
        }
        if (isLogin()) {
            if (curIndex == CarType.CHENGJI.getIndex()) {
                if (isLogin()) {
                    Intent intent = new Intent(this, InterCityActivity.class);
                    intent.putExtra("location", location);
                    getExtras().putInt("JSJ_TYPE", jsjType);
                    intent.putExtra("startAddress", String.valueOf(tv_start_address.getText()));
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(MainActivity.this, magicIndicator, "sharedView");
                    startActivityForResult(intent, 1001, options.toBundle());
                } else {
                    startActivity(LoginActivity.class);
                }
            } else {
                // The chosen end POI comes back under 1003. Cancelling that search clears the
                // destination.
                startActivityForResult(SearchAddressAct.class, 1003);
            }
        } else {
            startActivity(LoginActivity.class);
        }

    }

    @Override
    public void onNavigationSelectListener(int index) {
        magicIndicator.onPageSelected(index);
        magicIndicator.onPageScrolled(index, 0.0f, 0);
        curIndex = index;
        if (index == CarType.CHENGJI.getIndex()) {
            if (isLogin()) {
                Intent intent = new Intent(this, InterCityActivity.class);
                intent.putExtra("location", location);//当前定位地址
                getExtras().putInt("JSJ_TYPE", jsjType);
                intent.putExtra("startAddress", String.valueOf(tv_start_address.getText()));
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(MainActivity.this, magicIndicator, "sharedView");
                startActivityForResult(intent, 1001, options.toBundle());
            } else {
                startActivity(LoginActivity.class);
            }
        }
        if (curIndex == CarType.JIESONGJI.getIndex()) {
            rgs.setVisibility(View.VISIBLE);
        } else {
            rgs.setVisibility(View.GONE);
        }
        if (isLogin() && (curIndex != CarType.CHENGJI.getIndex() && location != null)) {
            getNearCar();
        }
    }

    @Override
    protected void onRestart() {
        // When the screen comes back, the traffic layer is turned on again and, for a logged-in
        // user, unfinished orders are checked again.
        super.onRestart();
        mapUtil.setTrafficEnabled();
        if (isLogin()) {
            getUnFinishOrder();
        }
    }

    @Override
    public void onGeoAddressListener(LatLng latLng, String city, String district, String addrInfo) {
        needSetCity = false;
        // getNearCar sends these two values.
        TFApplication.getInstance().setLocalCity(city);
        TFApplication.getInstance().setLocalDistrict(district);
        serviceCategory();
        if (!TextUtils.isEmpty(addrInfo))
            tv_start_address.setText(addrInfo);
        tv_local_city.setText(TFApplication.getInstance().getLocalCity());
        this.latLng = latLng;
        if (isLogin()) {
            getNearCar();
        }
        new Handler().postDelayed(() -> {
            // The lambda reads locDesc when it runs, so a caption set by getNearCar within those
            // 500 ms is the one drawn.
            mapUtil.jumpPoint(mActivity, latLng, locDesc);
        }, 500);
    }

    private void setDjLocDesc(ReturnEntity returnEntity) {
        // A negative distance or time from the server clears the caption, so the marker is drawn
        // without one.
        if ((returnEntity.getNearDistance() < 0) || (returnEntity.getNearTime() < 0)) {
            locDesc = "";
            new Handler().postDelayed(() -> {
                mapUtil.jumpPoint(mActivity, latLng, locDesc);
            }, 500);
        } else {
            String nearDistance = "" + returnEntity.getNearDistance();
            String nearTime = "" + returnEntity.getNearTime();
            // The caption is a four-character prefix, the distance, a three-character unit with a
            // space, the time, and then the minutes unit.
            locDesc = "最近司机" + nearDistance + "公里 "
                    + nearTime + "分钟";
            SpannableString spannableString = new SpannableString(locDesc);
            ForegroundColorSpan blueSpan = new ForegroundColorSpan(0xFF00C0A6);
            // The span offsets follow that layout. If the distance prints as "1.5" and the time as
            // "6", the first span covers [4,7) and the second starts at 4 + 3 + 3 = 10 and ends at
            // 11.
            spannableString.setSpan(blueSpan, 4, 4 + nearDistance.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan redSpan = new ForegroundColorSpan(0xFFFFA114);
            spannableString.setSpan(redSpan, (4 + nearDistance.length()) + 3, (4 + nearDistance.length()) + 3 + nearTime.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            new Handler().postDelayed(() -> {
                mapUtil.jumpPoint(mActivity, latLng, spannableString);
            }, 500);
        }
    }

    /**
     * what codes for MyHandler. Each retry re-posts its own code until its condition holds.
     */
    static final int HANDLER_SHOW_NOTICE = 0x01;
    static final int HANDLER_GET_AD_LIST = 0x02;
    static final int HANDLER_NAVIGATOR = 0x03;

    /**
     * Becomes true once the ad step is over: the banner is dismissed, no type "0" ads exist, the
     * data is null, or the request fails. Notices wait for this flag so they never cover the ad
     * banner.
     */
    boolean canShowNotice = false;

    MyHandler handler = new MyHandler(this);

    /**
     * An inner class, so handleMessage reads the activity's fields and handler directly.
     */
    class MyHandler extends Handler {
        WeakReference<Context> activityWeakReference;

        public MyHandler(Context context) {
            setContext(context);
        }

        public void setContext(Context context) {
            activityWeakReference = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The notice poll checks once a second until canShowNotice is set, then shows the
                // first unread notice.
                case HANDLER_SHOW_NOTICE:
                    if (canShowNotice) {
                        showNotice(noticeListModel, 0);
                    } else {
                        handler.sendEmptyMessageDelayed(HANDLER_SHOW_NOTICE, 1000);
                    }
                    break;
                case HANDLER_GET_AD_LIST:
                    // Waits for a fix with nonzero latitude and longitude before loading ads,
                    // checking every 500 ms.
                    if (location == null || location.getLatitude() == 0 || location.getLongitude() == 0) {
                        handler.sendEmptyMessageDelayed(HANDLER_GET_AD_LIST, 500);
                        return;
                    }
                    getAdList();
                    break;
                case HANDLER_NAVIGATOR:
                    // Same wait as in serviceCategory. Once a city and district are present,
                    // serviceCategory runs, and the case then continues into default, which only
                    // breaks.
                    if (TFApplication.getInstance().getLocalCity() == null || TFApplication.getInstance().getLocalDistrict() == null) {
                        handler.sendEmptyMessageDelayed(HANDLER_NAVIGATOR, 500);
                        return;
                    }
                    serviceCategory();
                default:
                    break;
            }
        }
    }

    /**
     * Sends the installed version name to the server. An update dialog may follow in
     * showVersionDialog.
     */
    private void getVersion() {
        Map<String, Object> params = new HashMap<>();
        params.put("phoneType", 2);
        params.put("version", DeviceUtil.getAppVersionName(this));
        AccountImpl accountImpl = new AccountImpl(this);
        accountImpl.getVersion(JSON.toJSONString(params), new ActionCallbackListener<VersionEntity>() {
            @Override
            public void onSuccess(VersionEntity data) {
                showVersionDialog(data);
            }

            @Override
            public void onFailure(String errorEvent) {
            }
        });
    }

    private VersionDialog versionDialog;

    private void showVersionDialog(VersionEntity versionEntity) {

        // Dialogs open only when isNew is 0 and the activity is not finishing. A needPromotion of
        // 1 shows the dialog at once.
        if (versionEntity.getIsNew() == 0 && (!isFinishing())) {
            long updateTime = AppCache.getUpdateTime(this);
            if (versionEntity.getNeedPromotion() == 1) {
                versionDialog = new VersionDialog(this);
                versionDialog.setVersionEntity(versionEntity);
                versionDialog.show();
            } else {
                //距上次更新时间超过一周才弹
                if (System.currentTimeMillis() / 1000 - updateTime > 3600 * 24 * 7) {
                    versionDialog = new VersionDialog(this);
                    versionDialog.setVersionEntity(versionEntity);
                    versionDialog.show();
                }
            }
        }
    }

    private void getAdList() {
        // Needs a usable fix. Otherwise it queues HANDLER_GET_AD_LIST and returns; the handler
        // calls back here once a fix exists.
        if (location == null || location.getLatitude() == 0 || location.getLongitude() == 0) {
            handler.sendEmptyMessageDelayed(HANDLER_GET_AD_LIST, 500);
            return;
        }
        // Drops a queued retry so ads are not requested twice once a fix exists.
        handler.removeMessages(HANDLER_GET_AD_LIST);
        Map<String, Object> params = new HashMap<>();
        params.put("lat", location.getLatitude() + "");
        params.put("lon", location.getLongitude() + "");
        AccountImpl accountImpl = new AccountImpl(this);
        accountImpl.getAdList(JSON.toJSONString(params), new ActionCallbackListener<AdListModel>() {
            @Override
            public void onSuccess(AdListModel data) {
                if (data != null) {
                    List<AdListModel.AdListBean> arrayList = data.getAdList();
                    List<AdListModel.AdListBean> arrayList_main = new ArrayList<>();
                    for (AdListModel.AdListBean addBean : arrayList) {
                        // Only ads whose type is "0" go into the floating banner on this screen.
                        if (addBean.getType().equals("0")) {
                            arrayList_main.add(addBean);
                        }
                    }
                    if (!arrayList_main.isEmpty()) {
                        FloatingView floatingView = new FloatingView(mActivity);
                        floatingView.initBanner(arrayList_main);
                        floatingView.setClickListener(new FloatingView.ClickListener() {
                            @Override
                            public void clickDismiss() {
                                canShowNotice = true;
                            }
                        });
                        floatingView.showDialog();
                    } else {
                        canShowNotice = true;
                    }
                } else {
                    canShowNotice = true;
                }
            }

            @Override
            public void onFailure(String errorEvent) {
                canShowNotice = true;
            }
        });
    }


    NoticeListModel noticeListModel;

    private void getNoticeList() {
        Map<String, Object> params = new HashMap<>();
        params.put("utype", "MOBILE");
        AccountImpl accountImpl = new AccountImpl(this);
        accountImpl.getNoticeList(JSON.toJSONString(params), new ActionCallbackListener<NoticeListModel>() {
            // Keeps the list and sends HANDLER_SHOW_NOTICE, which holds the notices back until
            // canShowNotice is true.
            @Override
            public void onSuccess(NoticeListModel data) {
                LogUtil.d("getNoticeList", "data = " + data.toString());
                noticeListModel = data;
                handler.sendEmptyMessage(HANDLER_SHOW_NOTICE);
            }

            @Override
            public void onFailure(String errorEvent) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending retry and notice message, so no poll runs against a destroyed
        // screen.
        handler.removeCallbacksAndMessages(null);
        mapUtil.clear();
        if (versionDialog != null) {
            versionDialog.dismiss();
        }
        // broadcastManager is non-null only if registerLoginReceiver registered the receiver, so
        // unregistering happens only in that case.
        if (broadcastManager != null)
            broadcastManager.unregisterReceiver(loginReceiver);
        if (voiceManager != null) {
            voiceManager.onDestroy();
        }
    }


    private LocalBroadcastManager broadcastManager;

    /**
     * Runs on each location fix but returns at once unless the schema flag in AppCache is true. A
     * successful report clears the flag, so it is sent once until the flag is set again.
     */
    private void editSchemaByLocation() {
        if (!AppCache.getSchema(this)) {
            return;
        }
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("city", location.getCity());
        paramsMap.put("district", location.getDistrict());
        paramsMap.put("latitude", location.getLatitude());
        paramsMap.put("longitude", location.getLongitude());
        AccountImpl accountImpl = new AccountImpl(this);
        accountImpl.editSchemaByLocation(JSON.toJSONString(paramsMap), new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity data) {
                AppCache.saveSchema(MainActivity.this, false);
            }

            @Override
            public void onFailure(String errorEvent) {

            }
        });
    }

    /**
     * While true, location fixes overwrite the local city and district. onGeoAddressListener sets
     * it to false, and initData and toLocationClick set it back to true.
     */
    private boolean needSetCity = true;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The intercity screen returns the tab to show under "Index". The tab strip, the radio
        // group and the nearby cars then follow that tab.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            curIndex = data.getExtras().getInt("Index");
            magicIndicator.getNavigator().onPageSelected(curIndex);
            magicIndicator.getNavigator().onPageScrolled(curIndex, 0, 0);
            if (curIndex == CarType.JIESONGJI.getIndex()) {
                rgs.setVisibility(View.VISIBLE);
            } else {
                rgs.setVisibility(View.GONE);
            }
            if (isLogin() && (curIndex != CarType.CHENGJI.getIndex() && location != null)) {
                getNearCar();
            }
        }

        // Request 1002 is the start address. The chosen POI's city and district become the local
        // city and district.
        if (requestCode == 1002 && resultCode == RESULT_OK && data.getExtras() != null) {
            PoiItem poiItem = (PoiItem) data.getExtras().getParcelable("Addr");
            tv_start_address.setText(poiItem.getTitle());
            latLng = new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude());
            mapUtil.showMapLocation(latLng);
            mapUtil.jumpPoint(this, latLng, locDesc);
            TFApplication.getInstance().setLocalCity(poiItem.getCityName());
            TFApplication.getInstance().setLocalDistrict(poiItem.getAdName());
            tv_local_city.setText(TFApplication.getInstance().getLocalCity());
        }
        // Any result other than OK for the end search clears the destination text and point.
        if (requestCode == 1003) {
            if (resultCode == RESULT_OK) {
                PoiItem poiItem = (PoiItem) data.getExtras().getParcelable("Addr");
                tv_end_address.setText(poiItem.getTitle());
                endLatLng = new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude());
            } else {
                tv_end_address.setText("");
                endLatLng = null;
            }
        }
        // The account screen finished with OK, so the drawer header is reloaded.
        if (requestCode == 1004 && resultCode == RESULT_OK) {
            getHomeUserInfo();
        }
        if (requestCode == 1005 && resultCode == RESULT_OK
                && data.getExtras() != null) {
            // A picked city resets the tab to 0 and sets the local city. After 100 ms MapUtil
            // geocodes the city name, and onGeoAddressListener then supplies the district and
            // point.
            curIndex = 0;
            tv_local_city.setText(data.getExtras().getString("selectName"));
            TFApplication.getInstance().setLocalCity(data.getExtras().getString("selectName"));
            new Handler().postDelayed(() -> {
                mapUtil.getCityAddress(data.getExtras().getString("selectName"));
            }, 100);
        }
        // The settings screen always pushes the current voice switch, whatever its result code.
        if (requestCode == 1100)
            setVoiceSetting();
        // Runs after every result. A non-empty end address, normally right after a successful
        // 1003, packs both points, both addresses, the service type, jsjType and the fix into the
        // extras and opens order creation.
        if (!TextUtils.isEmpty(tv_end_address.getText().toString())) {
            getExtras().putDouble("startLat", latLng.latitude);
            getExtras().putDouble("startLon", latLng.longitude);
            getExtras().putDouble("endtLat", endLatLng.latitude);
            getExtras().putDouble("endLon", endLatLng.longitude);
            getExtras().putString("startAddress", tv_start_address.getText().toString());
            getExtras().putString("endAddress", tv_end_address.getText().toString());
            getExtras().putString("Type", CarType.getEnNameForIndex(curIndex));
            getExtras().putInt("JSJ_TYPE", jsjType);
            getExtras().putParcelable("location", location);//当前定位地址
            // The DAIJIA type opens InsteadOfCreateOderAct, and every other type opens
            // CreateOderAct.
            if (CarType.getEnNameForIndex(curIndex).equals(CarType.DAIJIA.getNameEn()))//代驾
                startActivity(InsteadOfCreateOderAct.class);
            else
                startActivity(CreateOderAct.class);
            // Clearing the destination here stops a later result from opening order creation
            // again.
            endLatLng = null;
            tv_end_address.setText("");
        }
    }


    /**
     * Uses LocalBroadcastManager, so only ACTION_LOGIN broadcasts from inside this app reach
     * loginReceiver, and only after the agreement is accepted.
     */
    private void registerLoginReceiver() {
        if (AppCache.getAgreement(MainActivity.this)) {
            broadcastManager = LocalBroadcastManager.getInstance(MainActivity.this);
            IntentFilter loginFilter = new IntentFilter(AppConstant.ACTION_LOGIN);
            broadcastManager.registerReceiver(loginReceiver, loginFilter);
        }
    }

    /**
     * After a login it reruns the startup requests that initData skips for logged-out users.
     */
    BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            openApp();
            getAdList();
            getVersion();
            getNoticeList();
            getHomeUserInfo();
            serviceCategory();
            voiceManager = new VoiceManager(MainActivity.this);
            // Uses the start point from a fix that arrived while logged out, so no new location
            // callback is needed.
            if (getNearCar) {
                getNearCar();//登录后去附近车不需要定位回调
            }
        }
    };

    /**
     * Record whether the last nearby-car request returned no data or failed, and the failure text.
     */
    private boolean noNearCar = false;
    private String noNearCarMsg = "";

    private void getNearCar() {
        // Requires a start point. Until the first fix or an address choice sets latLng, the call
        // does nothing.
        if (latLng == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("city", TFApplication.getInstance().getLocalCity());
        params.put("district", TFApplication.getInstance().getLocalDistrict());
        params.put("latitude", latLng.latitude);
        params.put("longitude", latLng.longitude);
        // The service type is captured when the request is sent, so the response can be matched
        // against the tab selected when it returns.
        String serviceType = CarType.getEnNameForIndex(curIndex);
        params.put("serviceType", serviceType);
        ILog.p("getNearCar params=" + params.toString());
        CarImpl carImpl = new CarImpl(this);
        carImpl.getNearCar(JSON.toJSONString(params), new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity data) {
                ILog.p("getNearCar onSuccess data=" + data);
                // an answer for a tab (or for the start before the tabs came) that was left meanwhile is stale
                if (!serviceType.equals(CarType.getEnNameForIndex(curIndex))) return;
                noNearCarMsg = "";
                if (data != null) {
                    noNearCar = false;
                    // The car list arrives as a JSON string inside the response and is parsed into
                    // CarModel objects before drawing.
                    List<CarModel> carModelList = JSON.parseArray(data.getCarList(), CarModel.class);
                    mapUtil.drawNearByCar(MainActivity.this, carModelList, CarType.getEnNameForIndex(curIndex));
                    // The DAIJIA tab builds a coloured distance-and-time caption. Other tabs use
                    // the server's marker text as it is, drawn after 500 ms.
                    if (CarType.getEnNameForIndex(curIndex).equals(CarType.DAIJIA.getNameEn()))//代驾
                        setDjLocDesc(data);
                    else {
                        locDesc = data.getIndexMarkertext();
                        new Handler().postDelayed(() -> {
                            mapUtil.jumpPoint(mActivity, latLng, locDesc);
                        }, 500);
                    }
                } else {
                    noNearCar = true;
                }
            }

            @Override
            public void onFailure(String errorEvent) {
                noNearCar = true;
                noNearCarMsg = errorEvent;
                showToast(errorEvent);
            }
        });
    }

    private void setVoiceSetting() {
        // The stored voice state is sent as 1 when on and 0 when off. The server's answer is
        // ignored.
        int isOpened = 0;
        if ((AppCache.getVoiceState(this)))
            isOpened = 1;
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("voiceSwitch", isOpened);
        AccountImpl accountImpl = new AccountImpl(this);
        accountImpl.setSettings(JSON.toJSONString(paramsMap), new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity data) {
            }

            @Override
            public void onFailure(String errorEvent) {
            }
        });
    }


    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back needs two presses within 2000 ms to leave the app. Presses at 10,000 and 11,500 ms
        // exit. A second press at 12,500 ms shows the toast again and restarts the window. Back is
        // always consumed; other keys return false without reaching super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                showToast("再按一次退出应用程序");
                exitTime = System.currentTimeMillis();
            } else {
                // Exiting closes the activities tracked by ActivityUtil and stops the location
                // service started in initData.
                ActivityUtil.getInstance().exit();
                if (locationIntent != null)
                    stopService(locationIntent);
            }
            return true;
        }
        return false;
    }

    public void onMsg(View view) {
        if (isLogin()) {
            startActivity(ActActivity.class);
        } else {
            startActivity(LoginActivity.class);
        }
    }

    private void checkPermissionPopupWindow() {
        // Any exception while building or showing the notification dialog is printed and ignored,
        // so checkPermissions always finishes.
        try {
            if (!checkNotifySetting()) { //当前未开启推送消息
                TwoButtonDialog dialog = new TwoButtonDialog(this);
                dialog.setTitleText("您还未开启“允许通知”权限");
                dialog.setMsgText("请开启通知权限,以便及时收到订单提醒。是否现在去开启？");
                dialog.setOkButton("去授权");
                dialog.setCancelButton("取消");
                dialog.show();
                dialog.setDialogInterface(() -> {
                    gotoNotificationSetting();
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean checkNotifySetting() {//检测是否允许通知
        NotificationManagerCompat compat = NotificationManagerCompat.from(this);
        return compat.areNotificationsEnabled();
    }

    /**
     * Opens the app's notification settings, passing the package and channel in the standard
     * extras and in "app_package" and "app_uid". If the launch throws, it falls back to the app
     * details screen.
     */
    public void gotoNotificationSetting() {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, "30979278");
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", "30979278");
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        }
    }

    /**
     * Static, so the read notice ids are loaded from AppCache once per process and shared by every
     * instance. They are kept both as a JSON array and as its text, which is what gets saved.
     */
    private static StringBuffer sbReadedNoticeId;
    private static JSONArray readedIdList;
    private NoticeDialog noticeDialog;

    private void showNotice(NoticeListModel noticeListModel, int index) {
        // Stops when the list is null or empty, or when the index has passed its end. This also
        // ends the chain of notices.
        if (noticeListModel == null || noticeListModel.getNoticeList().size() == 0 || index >= noticeListModel.getNoticeList().size()) {
            return;
        }
        if (sbReadedNoticeId == null) {
            sbReadedNoticeId = new StringBuffer();
            sbReadedNoticeId.append(AppCache.getReadedNoticeId(this));
            if (sbReadedNoticeId.length() > 0) {
                readedIdList = JSONArray.parseArray(sbReadedNoticeId.toString());
            }
        }
        // An already-read notice is skipped by recursing to the next index. For example, with
        // notices a, b and c and a already read, index 0 recurses to 1 and b is shown.
        if (readedIdList != null && readedIdList.size() > 0) {
            for (int i = 0; i < readedIdList.size(); i++) {
                if (readedIdList.get(i).equals(noticeListModel.getNoticeList().get(index).getId())) {
                    showNotice(noticeListModel, index + 1);
                    return;
                }
            }
        }
        if (readedIdList == null)
            readedIdList = new JSONArray();
        // The id is recorded and saved before the dialog appears, so a notice counts as read even
        // if it is closed some other way.
        readedIdList.add(noticeListModel.getNoticeList().get(index).getId());
        sbReadedNoticeId.setLength(0);
        sbReadedNoticeId.append(readedIdList.toString());
        AppCache.savReadedNoticeId(this, sbReadedNoticeId.toString());
        noticeDialog = new NoticeDialog(this);
        noticeDialog.setTitleText(noticeListModel.getNoticeList().get(index).getNoticeTitle());
        noticeDialog.setMsgText(noticeListModel.getNoticeList().get(index).getNoticeDetail());
        noticeDialog.setOkButton("知道了");
        // Tapping OK moves on to the next index, so unread notices appear one after another.
        noticeDialog.setOKListener(noticeListModel.getNoticeList().get(index).getId(), index, new NoticeDialog.OKListener() {
            @Override
            public void clickOK(String noticeId, int index) {
                showNotice(noticeListModel, index + 1);
            }
        });
        noticeDialog.show();
    }

    @Override
    public void onReceiveEvent(EventMessage message) {
        super.onReceiveEvent(message);
        // For a location fix, a null fix or a map with no location listener yet ends the handling.
        // By that time the location field has already been updated.
        if (message.getCode() == EventCode.EVENT_LOCATION) {//首页定位回调
            location = (AMapLocation) message.getData();
            if (location == null) {
                return;
            }
            if (mapUtil.getOnLocationChangedListener() == null) {
                return;
            }
            // Sets the device city, sends the location report, passes the fix to the map, and,
            // while needSetCity is true, copies the fix's city and district into the local values.
            TFApplication.getInstance().setLocationCity(location.getCity());
            editSchemaByLocation();
            mapUtil.getOnLocationChangedListener().onLocationChanged(location);
            if (needSetCity) {
                TFApplication.getInstance().setLocalCity(location.getCity());
                TFApplication.getInstance().setLocalDistrict(location.getDistrict());
            }
            // Only the first fix centres the map, fills the start address and city, and requests
            // nearby cars. A logged-out user only sets the getNearCar flag, so the request waits
            // for login.
            if (!isLocation) {
                isLocation = true;
                latLng = new LatLng(location.getLatitude(), location.getLongitude());
                mapUtil.showMapLocation(new LatLng(location.getLatitude(), location.getLongitude()));
                tv_start_address.setText(location.getPoiName());
                tv_local_city.setText(TFApplication.getInstance().getLocalCity());
                if (isLogin()) {
                    getNearCar();
                } else {
                    getNearCar = true;
                }
            }
        } else if (message.getCode() == EventCode.EVENT_SOCKET) {
            String data = (String) message.getData();
            if (TextUtils.isEmpty(data))
                return;
            // A socket message is parsed twice: first as BaseMsg to read its type, then as the
            // concrete message type.
            BaseMsg baseMsg = JSON.parseObject(data, BaseMsg.class);
            if (baseMsg.getType().name().equals(MsgType.GET_COUPON.name())) {
                CouponMsg couponMsg = JSON.parseObject(data, CouponMsg.class);
                getExtras().putSerializable("couponMsg", couponMsg);
                // CouponDialog is started as an activity and reads the coupon from the extras
                // under "couponMsg".
                startActivity(CouponDialog.class);
            } else if (baseMsg.getType().name().equals(MsgType.VOICE.name())) {
                VoiceMsg voiceMsg = JSON.parseObject(data, VoiceMsg.class);
                voiceManager.init(voiceMsg.getVoiceMessage());
            }
        }


    }

    /**
     * Created only for logged-in users, in initData or loginReceiver. VOICE socket messages are
     * played through it, and onDestroy releases it.
     */
    private VoiceManager voiceManager;
}
