/*
 * RxJava subscriber that shows a loading dialog when a request starts, hides it on completion or
 * error, and passes results and readable error messages to a SubscriberOnNextListener. Network
 * exceptions become fixed messages. The error messages "999" and "905" clear the stored login and
 * open the login screen, and "901" resubscribes once to a stored observable. The dialog is driven
 * by messages posted to a ProgressDialogHandler, and timeoutIndex lets each special error be
 * handled only once until a value arrives.
 */
package com.dratetix.passenger.http.subscribers;

import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.activity.common.LoginActivity;
import com.dratetix.passenger.cache.AppCache;
import com.dratetix.passenger.http.progress.ProgressCancelListener;
import com.dratetix.passenger.http.progress.ProgressDialogHandler;
import com.dratetix.passenger.util.ActivityUtil;
import com.dratetix.passenger.util.ILog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;

/**
 * 用于在Http请求开始时，自动显示一个ProgressDialog
 * 在Http请求结束是，关闭ProgressDialog
 * 调用者自己对请求数据进行处理
 *
 */
public class ProgressSubscriber<T> extends Subscriber<T> implements ProgressCancelListener {
    /**
     * Source to resubscribe to on a "901" error. It stays null unless setObservable is called, and
     * then a "901" is reported instead of retried.
     */
    Observable observable;
    // 是否显示加载框，默认为true
    private boolean isShowLoading = true;
    /**
     * A value of 0 allows one logout or retry; the special branches raise it and onNext sets it
     * back to 0.
     */
    private int timeoutIndex = 0;
    private SubscriberOnNextListener mSubscriberOnNextListener;
    private ProgressDialogHandler mProgressDialogHandler;

    private Context context;

    public ProgressSubscriber(SubscriberOnNextListener mSubscriberOnNextListener, Context context) {
        this.mSubscriberOnNextListener = mSubscriberOnNextListener;
        this.context = context;
        // The dialog is built non-cancelable, so its cancel listener, and with it
        // onCancelProgress, is never wired up through this constructor.
        mProgressDialogHandler = new ProgressDialogHandler(context, this, false);
    }

    private void showProgressDialog() {
        if (mProgressDialogHandler != null) {
            mProgressDialogHandler.obtainMessage(ProgressDialogHandler.SHOW_PROGRESS_DIALOG).sendToTarget();
        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialogHandler != null) {
            mProgressDialogHandler.obtainMessage(ProgressDialogHandler.DISMISS_PROGRESS_DIALOG).sendToTarget();
            // Nulling the handler turns any later dismiss or show call into a no-op, so at most
            // one DISMISS message is posted per subscriber.
            mProgressDialogHandler = null;
        }
    }

    public void setObservable(Observable observable){
        this.observable=observable;
    }

    /**
     * 订阅开始时调用
     * 显示ProgressDialog
     */
    @Override
    public void onStart() {
        if (isShowLoading)
            showProgressDialog();
    }

    /**
     * 完成，隐藏ProgressDialog
     */
    @Override
    public void onCompleted() {
        if (isShowLoading)
            dismissProgressDialog();
    }

    /**
     * 对错误进行统一处理
     * 隐藏ProgressDialog
     *
     * @param e
     */
    @Override
    public void onError(Throwable e) {
        // The dismiss is posted even when isShowLoading is false; the handler then finds no dialog
        // and does nothing.
        dismissProgressDialog();
        ILog.p("onError e.message=" + e.getMessage() + ",e = " + e.toString());

        if(mSubscriberOnNextListener == null){
            return;
        }
        // A socket timeout and any HttpException both produce the same timeout-and-retry message.
        if (e instanceof SocketTimeoutException || e instanceof HttpException) {
            if (e instanceof SocketTimeoutException) {
                ILog.p("SocketTimeoutException " + e.getMessage());
            } else if (e instanceof HttpException) {
                ILog.p("HttpException " + e);
            }
            mSubscriberOnNextListener.onError("网络连接超时，请重试");
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            mSubscriberOnNextListener.onError("网络中断，请检查您的网络状态");
        } else if ("999".equals(e.getMessage())) {
            // Only the first such error on this subscriber logs the user out. A repeat before any
            // onNext reaches the listener as the raw text "999".
            if (timeoutIndex == 0) {
                timeoutIndex++;
                mSubscriberOnNextListener.onError("token超时，请重新登录");
                ActivityUtil.getInstance().exit();

                // The alias is removed using the user id before that id is cleared a few lines
                // below; reversing these steps would read the cleared id.
                PushServiceFactory.getCloudPushService().removeAlias(AppCache.getUserId(context), new CommonCallback() {
                    @Override
                    public void onSuccess(String response) {

                    }

                    @Override
                    public void onFailed(String errorCode, String errorMessage) {

                    }
                });
                AppCache.saveUserToken(context,"");
                AppCache.saveRefreshToken(context,"");
                AppCache.saveUserId(context,"");
                TFApplication.getInstance().setToken("");
                TFApplication.getInstance().setRefreshToken("");
                TFApplication.getInstance().setUid("");
                Intent intent = new Intent(context , LoginActivity.class);
                intent.putExtra("logoutStart",true);
                context.startActivity(intent);
            } else {
                mSubscriberOnNextListener.onError(e.getMessage());
            }

        }else if ("905".equals(e.getMessage())) {
            // Same logout as the "999" branch, except that the listener gets no message and the
            // login Intent also carries Type=1.
            if (timeoutIndex == 0) {
                timeoutIndex++;
                ActivityUtil.getInstance().exit();

                PushServiceFactory.getCloudPushService().removeAlias(AppCache.getUserId(context), new CommonCallback() {
                    @Override
                    public void onSuccess(String response) {

                    }

                    @Override
                    public void onFailed(String errorCode, String errorMessage) {

                    }
                });
                AppCache.saveUserToken(context,"");
                AppCache.saveRefreshToken(context,"");
                AppCache.saveUserId(context,"");
                TFApplication.getInstance().setToken("");
                TFApplication.getInstance().setRefreshToken("");
                TFApplication.getInstance().setUid("");
                Intent intent = new Intent(context , LoginActivity.class);
                intent.putExtra("Type" , 1);
                intent.putExtra("logoutStart",true);
                context.startActivity(intent);
            } else {
                mSubscriberOnNextListener.onError(e.getMessage());
            }
        }else if ("901".equals(e.getMessage())) {
            // Example: the first "901" subscribes a fresh subscriber to the stored observable.
            // That subscriber has no observable of its own, so a second "901" makes it report
            // "901" to the listener instead of retrying again.
            if (timeoutIndex == 0 && observable != null) {
                timeoutIndex++;
                ILog.p("901!!!!! "+e+",message="+e.getMessage());
                ProgressSubscriber<T> retrySubscriber = new ProgressSubscriber<T>(mSubscriberOnNextListener, context);
                retrySubscriber.setShowLoading(isShowLoading);
                observable.subscribe(retrySubscriber);
            } else {
                mSubscriberOnNextListener.onError(e.getMessage());
            }
        } else {
            mSubscriberOnNextListener.onError(e.getMessage());
        }
    }

    /**
     * 将http请求获得的T对象传到调用者
     *
     * @param t 由调用者选择解析方法
     */
    @Override
    public void onNext(T t) {
        // A delivered value re-arms the one-time handling of the special errors for this
        // subscriber.
        timeoutIndex = 0;
        if (mSubscriberOnNextListener != null)
            mSubscriberOnNextListener.onSucceed(t);
    }

    /**
     * 取消ProgressDialog的时候，取消对observable的订阅，同时也取消了http请求
     */
    @Override
    public void onCancelProgress() {
        // Unsubscribing stops any further callbacks from the source.
        if (!this.isUnsubscribed()) {
            this.unsubscribe();
        }
    }

    public void setShowLoading(boolean showLoading) {
        isShowLoading = showLoading;
    }
}
