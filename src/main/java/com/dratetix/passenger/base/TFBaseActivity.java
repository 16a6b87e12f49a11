/*
 * Base activity that puts every page inside a shared shell layout with a title bar and a content
 * area, fills annotated view fields, and applies one of three status-bar styles chosen by
 * initActionBarType. onCreate fixes the order: shell layout, activity registry, page layout plus
 * injection, EventBus registration, title bar setup, then the subclass initData. A reusable extras
 * bundle is attached to every Class-based start. A touch outside a focused EditText hides the
 * keyboard, and each resume checks the clipboard for a redeem code. Helpers fetch a page URL to
 * open in WebViewActivity and log ad clicks.
 */
package com.dratetix.passenger.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratetix.passenger.R;
import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.activity.account.ConvertActivity;
import com.dratetix.passenger.activity.common.WebViewActivity;
import com.dratetix.passenger.cache.AppCache;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.http.progress.ProgressCancelListener;
import com.dratetix.passenger.http.progress.ProgressDialogHandler;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.util.ActivityUtil;
import com.dratetix.passenger.util.ClipboardUtil;
import com.dratetix.passenger.util.DeviceUtil;
import com.dratetix.passenger.util.StatusBarUtil;
import com.dratetix.passenger.util.StringUtils;
import com.dratetix.passenger.util.ToastUtil;
import com.dratetix.passenger.util.eventbus.EventBusUtils;
import com.dratetix.passenger.util.eventbus.EventMessage;
import com.dratetix.passenger.viewinject.AnnotationUtils;
import com.dratetix.passenger.viewinject.FinalActivity;
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class TFBaseActivity extends FinalActivity implements ProgressCancelListener {
    /**
     * getClass runs on the runtime instance, so this holds the concrete subclass's full name.
     */
    protected final String TAG = getClass().getName();
    protected Bundle savedInstanceState;

    /**
     * These are the values initActionBarType may return. Any other value leaves both the title row
     * and the status bar as they are.
     */
    protected static final int ACTION_BAR_NORMAL = 0;//标题栏正常
    protected static final int ACTION_BAR_NO_TITLE_LIGHT = 1;//标题栏隐藏
    protected static final int ACTION_BAR_NO_TITLE_DARK = 2;//标题栏隐藏
    /**
     * Starts true and is not changed in this class. EventBus registration in onCreate happens
     * whether or not it is set.
     */
    private boolean isRegisteredEventBus = true;//是否已经注册了EventBus

    /**
     * Fields filled by view injection. The click value names the handler method for taps on that
     * view, such as onBack below.
     */
    @ViewInject(id = R.id.ll_root)
    private LinearLayout ll_root;
    @ViewInject(id = R.id.rl_common_title)
    protected RelativeLayout titleRl;
    @ViewInject(click = "onBack", id = R.id.common_tv_back)
    protected TextView backTv;
    @ViewInject(click = "onRight", id = R.id.common_tv_right)
    protected TextView rightTv;
    @ViewInject(click = "toTitle", id = R.id.common_tv_title)
    protected TextView titleTv;
    @ViewInject(id = R.id.common_ll_content)
    protected LinearLayout contentLl;

    /**
     * Created lazily by getExtras and never cleared, so anything put into it goes with every later
     * startActivity or startActivityForResult call from this activity.
     */
    private Bundle extras;
    private int mActionBarType;
    protected Activity mActivity;
    private ProgressDialogHandler mProgressDialogHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        // Android requires window features to be requested before setContentView and throws if
        // this comes later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tf_main);
        mActivity = this;
        ActivityUtil.getInstance().add(this);
        // The page is added before initActionBar, which may hide titleRl, and before initData, so
        // subclasses find their views ready.
        setContentLayout(getLayoutId());
        EventBusUtils.register(this);
        initActionBar();
        initData();
    }

    /**
     * 设置状态栏
     */
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, Color.WHITE, 0);
        StatusBarUtil.setLightMode(this, true);
    }
    protected void setFitSystemWindows(boolean enable) {
        ll_root.setFitsSystemWindows(enable);
    }
    public void setRightText(String text) {
        rightTv.setText(text);
    }
    public void setRightTextGreen(String text) {
        rightTv.setTextColor(Color.parseColor("#01C0A6"));
        rightTv.setText(text);
        rightTv.setTextSize(16);
        rightTv.setBackground(getDrawable(R.drawable.text_underline));
    }
    protected abstract int getLayoutId();
    protected abstract void initData();
    //设置标题布局、状态栏-是否设置状态栏黑色还是白色、状态栏背景颜色
    protected int initActionBarType() {
        return ACTION_BAR_NORMAL;
    }
    /**
     * setCompoundDrawables draws nothing unless bounds are set, so the bounds are set to the
     * drawable's minimum size and the icon goes left of the back text.
     */
    public void setLeftIcon(int resource_id) {
        Drawable img = getResources().getDrawable(resource_id);
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        backTv.setCompoundDrawables(img, null, null, null);
    }
    /**
     * The page is inflated with no parent, so adding it to contentLl gives it the container's
     * default layout params. These are then forced to fill both directions, so the page takes the
     * whole content area whatever its root declares.
     */
    private void setContentLayout(int layoutID) {
        LayoutInflater localLayoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View localView = localLayoutInflater.inflate(layoutID, null);
        contentLl.addView(localView);
        ViewGroup.LayoutParams localLayoutParams = localView.getLayoutParams();
        localLayoutParams.height = ViewGroup.LayoutParams.FILL_PARENT;
        localLayoutParams.width = ViewGroup.LayoutParams.FILL_PARENT;
        localView.setLayoutParams(localLayoutParams);
        // Injection runs only after the page layout is attached, so views declared in it are in
        // the hierarchy when annotated fields are resolved.
        AnnotationUtils.initInjectedView(this, FinalActivity.class);
    }
    /**
     * Both no-title styles hide the title row and make the status bar translucent over the
     * content. They differ only in the dark or light mode call.
     */
    private void initActionBar() {
        mActionBarType = initActionBarType();
        if (mActionBarType == ACTION_BAR_NORMAL) {
            StatusBarUtil.setColor(this, Color.WHITE, 0);
            StatusBarUtil.setLightMode(mActivity, false);
        } else if (mActionBarType == ACTION_BAR_NO_TITLE_LIGHT) {
            setHideTitle();
            StatusBarUtil.setTranslucentForImageView(mActivity, 0, null);
            StatusBarUtil.setDarkMode(mActivity, true);
        } else if (mActionBarType == ACTION_BAR_NO_TITLE_DARK) {
            setHideTitle();
            StatusBarUtil.setTranslucentForImageView(mActivity, 0, null);
            StatusBarUtil.setLightMode(mActivity, true);
        }
    }

    /**
     * 调用时机由自己决定
     * 设置左侧图标
     *
     * @param image
     */
    public void setLeftImage(int image) {
        Drawable img = getResources().getDrawable(image);
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        backTv.setCompoundDrawables(img, null, null, null);
    }

    /**
     * 调用时机由自己决定
     *
     * @param image
     */
    public void setRightImage(int image) {
        // Same bounds rule as setLeftIcon; the icon sits left of the right-hand text.
        Drawable img = getResources().getDrawable(image);
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        rightTv.setCompoundDrawables(img, null, null, null);
    }

    /**
     * 设置标题文字
     *
     * @param title
     */
    public void setTitleName(String title) {
        titleTv.setText(title);
    }

    /**
     * @param title
     */
    public void setInterCityTitleName(String title) {
        // The car icon goes in the top slot, so it is drawn above the right-hand label.
        backTv.setVisibility(View.GONE);
        titleTv.setText(title);

        Drawable img = getResources().getDrawable(R.mipmap.icon_car);
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        rightTv.setCompoundDrawables(null, img, null, null);
        rightTv.setTextColor(Color.parseColor("#F08300"));
        rightTv.setText("一键用车");
    }

    /**
     * @param title
     */
    public void setWhiteTitleName(String title) {
        titleTv.setText(title);
        // Teal bar with a white title and back icon, the reverse of the default white bar.
        titleRl.setBackgroundColor(Color.parseColor("#01C0A6"));

        Drawable img = getResources().getDrawable(R.mipmap.icon_back);
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        backTv.setCompoundDrawables(img, null, null, null);
        titleTv.setTextColor(Color.WHITE);
    }

    /**
     * @param title
     */
    public void setTitleName(String title, String rightTitle) {
        titleTv.setText(title);
        rightTv.setText(rightTitle);
        rightTv.setTextSize(DeviceUtil.dp2px(this, 5));
        rightTv.setTextColor(Color.parseColor("#F08300"));
    }

    /**
     * 标题还保留，左侧没有
     *
     * @param title
     */
    public void setTitleNamHideLeft(String title) {
        titleTv.setText(title);
        backTv.setVisibility(View.GONE);
    }

    /**
     * Tap handler for backTv, bound by its injection click value.
     */
    public void onBack(View view) {
        finish();
    }

    /**
     * 隐藏标题栏
     */
    public void setHideTitle() {
        titleRl.setVisibility(View.GONE);
    }

    /**
     * @param content
     */
    public void showToast(String content) {
        ToastUtil.showToast(this, content, 1);
    }

    public void showToast(int stringID) {
        ToastUtil.showToast(this, stringID, 1);
    }

    /**
     * Uses the shared extras bundle if it was ever created, including values put there for an
     * earlier start.
     */
    public void startActivity(Class<?> cls) {
        Intent localIntent = new Intent(this, cls);
        if (this.extras != null) {
            localIntent.putExtras(this.extras);
        }
        startActivity(localIntent);
    }

    public Bundle getExtras() {
        if (this.extras == null) {
            this.extras = new Bundle();
        }
        return this.extras;
    }

    public void startActivityForResult(Class<?> cls, int requestCode) {
        Intent localIntent = new Intent(this, cls);
        if (this.extras != null) {
            localIntent.putExtras(this.extras);
        }
        startActivityForResult(localIntent, requestCode);
    }

    // 点击输入框以外的区域时关闭键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN checks the keyboard, and the event still goes through normal dispatch
        // afterwards. Other actions go to the window first and then to onTouchEvent, the same
        // order as Activity's default.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }

        return onTouchEvent(ev);
    }

    /**
     * 判断键盘是否应该隐藏
     *
     * @param v     执行该事件的view上下文
     * @param event 分发的事件对象
     * @return true：应该隐藏键盘；false：不应该隐藏键盘
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Compares the touch point with the focused EditText's rectangle in the window, and edges
        // count as outside. For an EditText at left 100 with width 200, right is 300: a touch at x
        // 150 (y inside) returns false and keeps the keyboard, while x 300 returns true. A null or
        // non-EditText focus returns false.
        if ((v != null) && (v instanceof EditText)) {
            int[] l = {0, 0};                        // 得到对应的坐标点
            v.getLocationInWindow(l);
            int left = l[0],                        // 获取EditText View的左
                    top = l[1],                                        // 顶
                    bottom = top + v.getHeight(), // 底
                    right = left + v.getWidth();                    // 右
            // 如果触摸到的Y方向在编辑框内且x方向处于编辑框左右侧之间的话，不隐藏软键盘
            //X轴方向
            if ((event.getX() > left) && (event.getX() < right) && // Y轴方向
                    (event.getY() > top) && (event.getY() < bottom))
                return false;
            else
                return true;
        }
        return false;
    }

    /**
     * @param articleType
     */
    public void getStaticUrl(int articleType, final String titleName) {
        // The request body is the JSON object {articleType: n}. On success the returned URL and
        // the given title go into the shared extras before WebViewActivity opens. On failure the
        // error text is toasted.
        Map map = new HashMap();
        map.put("articleType", articleType);
        new AccountImpl(this).getStaticUrl(JSON.toJSONString(map), new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity data) {
                // 跳转到网页
                getExtras().putString("title", titleName);
                getExtras().putString("url", data.getRestUrl());
                startActivity(WebViewActivity.class);
            }

            @Override
            public void onFailure(String errorEvent) {
                showToast(errorEvent);
            }
        });
    }

    /**
     * Same flow as getStaticUrl, through the request variant that carries the user token.
     */
    public void getStaticUrlWithToken(int articleType, final String titleName) {
        Map map = new HashMap();
        map.put("articleType", articleType);
        new AccountImpl(this).getStaticUrlWithToken(JSON.toJSONString(map), new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity data) {
                // 跳转到网页
                getExtras().putString("title", titleName);
                getExtras().putString("url", data.getRestUrl());
                startActivity(WebViewActivity.class);
            }

            @Override
            public void onFailure(String errorEvent) {
                showToast(errorEvent);
            }
        });
    }

    /**
     * 点击广告日志生成
     */
    public void clickAdLog(String id) {
        // Sends the ad id together with the current uid. Success shows a fixed confirmation toast,
        // and failure shows the error text.
        Map map = new HashMap();
        map.put("advertisementId", id);
        map.put("uid", TFApplication.getInstance().getUid());
        new AccountImpl(this).clickAdLog(JSON.toJSONString(map), new ActionCallbackListener<String>() {
            @Override
            public void onSuccess(String data) {
                showToast("领取成功");
            }

            @Override
            public void onFailure(String errorEvent) {
                showToast(errorEvent);
            }
        });
    }


    protected boolean isRegisteredEventBus() {
        return isRegisteredEventBus;
    }

    /**
     * Empty main-thread handlers, one sticky and one not. Subclasses override them to receive
     * EventMessage posts between registration in onCreate and unregistration in onDestroy.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onReceiveStickyEvent(EventMessage message) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(EventMessage message) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    /**
     * 用户是否登陆.
     *
     * @return true, 已登陆. false, 未登陆.
     */
    protected boolean isLogin() {
        // Logged in means a stored token that is neither null nor empty.
        String userToken = AppCache.getUserToken(mActivity);
        if (!TextUtils.isEmpty(userToken)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Static, so it is shared by every activity in the process. A given clipboard text is handled
     * at most once across all screens until the text changes.
     */
    public static String prevClipboard = "";
    /**
     * A subclass sets this to false to skip the clipboard check on resume.
     */
    public boolean needClipBoard = true;

    @Override
    protected void onResume() {
        super.onResume();
        checkClipBoard();
    }

    private void checkClipBoard() {
        // The Handler is created in onResume, so the check runs on the main thread one second
        // after every resume.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (isLogin() && needClipBoard) {
                    String clipboard = ClipboardUtil.getClipContent();
                    // Empty text and the literal string "null" are ignored and not remembered.
                    if (!StringUtils.isEmpty(clipboard) && !clipboard.equals("null")) {
                        if (prevClipboard.equals(clipboard)) {
                            return;
                        }
                        // Any new text is remembered, even if it is not a code, so resuming again
                        // with the same clipboard does nothing.
                        prevClipboard = clipboard;
                        if (isConvertCode(prevClipboard)) {
                            Intent mIntent = new Intent();
                            mIntent.setClass(TFBaseActivity.this, ConvertActivity.class);
                            mIntent.putExtra("text", clipboard);
                            startActivity(mIntent);
                        }
                    }
                }
            }
        }, 1000);
    }

    /**
     * A code is trimmed text exactly 10 characters long ending in "==". For example, "  abcdefgh==
     * " trims to 10 characters ending in == and returns true, while "abcdefghi=" returns false.
     */
    public boolean isConvertCode(String content) {
        if (content != null) {
            content = content.trim();
            if (content.length() == 10) {
                if (content.substring(content.length() - 2).equals("==")) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 显示 加载对话框提示
     */
    protected void showProgressDialog(){
        // The handler is created on first use with this activity as both context and cancel
        // listener. Showing and dismissing are sent to it as messages.
        if (mProgressDialogHandler == null) {
            mProgressDialogHandler = new ProgressDialogHandler(this, this, false);
        }
        //显示对话框
        mProgressDialogHandler.obtainMessage(ProgressDialogHandler.SHOW_PROGRESS_DIALOG).sendToTarget();
    }


    /**
     * 取消 加载对话框提示
     */
    protected void dismissProgressDialog(){
        if (mProgressDialogHandler != null) {
            //解除对话框
            mProgressDialogHandler.obtainMessage(ProgressDialogHandler.DISMISS_PROGRESS_DIALOG).sendToTarget();
            // Dropping the handler makes the next show build a new one. A dismiss without a prior
            // show does nothing.
            mProgressDialogHandler = null;
        }

    }

    @Override
    public void onCancelProgress() {

    }

}
