/*
 * Receives WeChat SDK replies for login and share. onCreate builds the shared TFApplication.mWxApi
 * client and hands it the launching intent, and onResp toasts share and error outcomes. An
 * approved login starts a two-request chain: getOpenID trades the code for an openid and access
 * token, getAccountMsg fetches the user info with them, and the raw reply goes out as a local
 * broadcast.
 */
package com.dratetix.passenger.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.util.HttpUtils;
import com.dratetix.passenger.util.LogUtil;
import com.dratetix.passenger.util.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Matched against resp.getType(): 1 marks a login reply and 2 a share reply; other types get
     * no specific handling.
     */
    private final static int RETURN_MSG_TYPE_LOGIN = 1;
    private final static int RETURN_MSG_TYPE_SHARE = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in the static TFApplication.mWxApi, which WXPayEntryActivity and WXShareUtils use
        // without creating it.
        TFApplication.mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        TFApplication.mWxApi.handleIntent(getIntent(), this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        TFApplication.mWxApi.handleIntent(intent, this);

    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        int type = resp.getType();

        // Only ERR_USER_CANCEL breaks out to the shared toast below; every other branch returns,
        // so a cancelled share (type 2) shows the share-cancel text.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // An approved login is cast to SendAuth.Resp to read its authorization code; an
                // approved share only toasts.
                if (type == RETURN_MSG_TYPE_LOGIN) {
                    //用户同意
                    String code = ((SendAuth.Resp) resp).code;
                    getOpenID(code);
                    return;
                }
                if (type == RETURN_MSG_TYPE_SHARE) {
                    ToastUtil.showToast(this, "微信分享成功");
                }
                return;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                ToastUtil.showToast(this, "拒绝授权微信绑定");
                return;
            default:
                return;
        }
        // Reached only on cancel; a reply of neither type 1 nor 2 still toasts, with empty text.
        ToastUtil.showToast(this, type == RETURN_MSG_TYPE_LOGIN ? "取消了微信绑定" : type == RETURN_MSG_TYPE_SHARE ? "取消了微信分享" : "");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes on every resume; requests already started keep running and report through toasts
        // and the broadcast.
        finish();
    }

    /**
     * 获取openid accessToken值用于后期操作
     *
     * @param code 请求码
     */
    private void getOpenID(final String code) {
        final String url = "https://api.weixin.qq.com/sns/oauth2/access_token?" + "appid=" + "YOUR_WECHAT_APP_ID" + "&secret=" + "YOUR_WECHAT_APP_SECRET" + "&code=" + code + "&grant_type=authorization_code&connect_redirect=1";
        HttpUtils.get(url, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtil.showToast(WXEntryActivity.this, responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // An empty body does nothing; a body lacking openid or access_token makes
                // getString throw, and the raw body is toasted.
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        JSONObject object = new JSONObject(responseString);

                        String openid = object.getString("openid");

                        String access_token = object.getString("access_token");
                        getAccountMsg(access_token, openid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showToast(WXEntryActivity.this, responseString);
                    }
                }
            }
        });
    }


    /**
     * Second request of the login chain: asks the userinfo endpoint for the profile of openid,
     * authorized by access_token.
     */
    private void getAccountMsg(final String access_token, final String openid) {
        //获取微信用户的昵称名称
        final String url = "https://api.weixin.qq.com/sns/userinfo?" + "access_token=" + access_token + "&openid=" + openid;
        HttpUtils.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtil.showToast(WXEntryActivity.this, responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LogUtil.e("BindWeChart", responseString);

                Intent _login = new Intent();
                Bundle _bundle = new Bundle();
                // The whole userinfo reply goes under the key openId, not just the openid value,
                // so receivers must parse the JSON.
                _bundle.putString("openId", responseString);
                _login.putExtras(_bundle);
                /**我们可以在自己应用自定义一个广播接收器，在微信返回时送出广播*/
                _login.setAction("wx_pay_action");
                // Sent through LocalBroadcastManager, so only receivers registered there see it;
                // WXPayEntryActivity sends the same action as a system broadcast.
                LocalBroadcastManager.getInstance(TFApplication.mContext).sendBroadcast(_login);
            }
        });
    }

}
