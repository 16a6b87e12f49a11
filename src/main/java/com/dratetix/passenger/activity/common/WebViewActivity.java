/*
 * Shows a web page whose title and address come from the launching intent, and turns special share
 * links clicked in the page into WeChat, WeChat Moments, QQ or QQ Zone shares. Every navigation
 * goes through shouldOverrideUrlLoading. A share link is split by urlParse into raw key-value
 * pairs; its title and description are URL-decoded and handed to WXShareUtils or the Tencent SDK,
 * and any other link is loaded back into the same WebView. The title-bar back and the back key
 * both step through the page history before leaving the screen.
 */
package com.dratetix.passenger.activity.common;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dratetix.passenger.R;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.util.ILog;
import com.dratetix.passenger.viewinject.ViewInject;
import com.dratetix.passenger.wxapi.WXShareUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description: H5页面
 */

public class WebViewActivity extends TFBaseActivity{

    @ViewInject(id = R.id.webview)
    private WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initData() {

        // Needs extras carrying "title" and "url"; getExtras() returns null when the intent has no
        // extras, and this line would then throw.
        setTitleName(getIntent().getExtras().getString("title"));
        String url = getIntent().getExtras().getString("url");

        // Settings are applied before loadUrl so that the first page load already uses them.
        webViewSetting();
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d("WebViewLog","开始加载");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d("WebViewLog","加载结束");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ILog.p("WebViewLog Url："+url);
                // Markers are tested with contains, in order share1 to share4, so the first marker
                // found picks the target; a URL with none of them is loaded normally.
                if(url.contains("protocol://share1")){
                    //分享
                    try {
                        // The WeChat helpers declare UnsupportedEncodingException, and decoding a
                        // missing title or description throws as well; catching here keeps a bad
                        // share link from escaping the navigation callback.
                        weChartShare(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if(url.contains("protocol://share2")){
                    // 朋友圈
                    try {
                        weChartFriendShare(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if(url.contains("protocol://share3")){
                    //分享QQ
                    shareToQQ(url);
                }else if(url.contains("protocol://share4")){
                    //分享QQ空间
                    shareToQQZone(url);
                }else{
                    view.loadUrl(url);
                }
                // Returning true for every URL means the WebView never navigates on its own: share
                // links load nothing, and other links load only through the explicit loadUrl
                // above.
                return true;
            }
        });
    }

    //QQ分享
    private void shareToQQ(String url){
        // Only title and description are decoded; picUrl and restUrl reach the SDK exactly as they
        // appear in the link.
        Map<String, String> map = urlParse(url);
        String title_qq = null;
        String desc_qq = null;
        String picUrl = null;
        String restUrl = null;
        if(map!=null){
            // picUrl and restUrl are read before decoding, so if decoding throws, for example on a
            // missing title, the share is still attempted with the picture and link but a null
            // title and summary.
            try {
                picUrl = map.get("picUrl");
                restUrl = map.get("restUrl");
                title_qq = URLDecoder.decode(map.get("title"),"utf-8");
                desc_qq = URLDecoder.decode(map.get("description"),"utf-8");
            } catch (Exception e) {
                e.printStackTrace();
                ILog.p("分享QQ 捕获异常："+e.toString());
            }
        }

        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID",getApplicationContext());
        Bundle bundle = new Bundle();
        bundle.putInt("req_type",1);
        bundle.putString("title",title_qq);
        bundle.putString("summary",desc_qq);
        bundle.putString("targetUrl",restUrl);
        bundle.putString("imageUrl",picUrl);
        bundle.putString("appName",getString(R.string.app_name));
        tencent.shareToQQ(this,bundle,new IUiListener(){

            @Override
            public void onComplete(Object o) {

            }

            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onWarning(int i) {

            }
        });
    }

    //QQ空间分享
    private void shareToQQZone(String url){
        // Same parsing and decoding as shareToQQ, with the same outcome when decoding fails.
        Map<String, String> map =urlParse(url);
        String title_qqzone = null;
        String desc_qqzone = null;
        String picUrl = null;
        String restUrl = null;
        if(map!=null){
            try {
                picUrl = map.get("picUrl");
                restUrl = map.get("restUrl");
                title_qqzone = URLDecoder.decode(map.get("title"),"utf-8");
                desc_qqzone = URLDecoder.decode(map.get("description"),"utf-8");
            } catch (Exception e) {
                e.printStackTrace();
                ILog.p("分享QQZone 捕获异常："+e.toString());
            }
        }

        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID",getApplicationContext());
        final Bundle bundle = new Bundle();
        bundle.putInt("req_type", 0);
        bundle.putString("title", title_qqzone);// 标题
        bundle.putString("summary", desc_qqzone);// 摘要
        bundle.putString("targetUrl", restUrl);// 内容地址
        // The Qzone bundle takes its images as a list; this list holds the one picUrl from the
        // link, which may be null.
        ArrayList<String> imgUrlList = new ArrayList<>();
        imgUrlList.add(picUrl);
        bundle.putStringArrayList("imageUrl", imgUrlList);// 图片地址
        tencent.shareToQzone(this,bundle,new IUiListener(){

            @Override
            public void onComplete(Object o) {

            }

            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onWarning(int i) {

            }
        });
    }

    private void webViewSetting(){
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // File access is switched off for the page and for file URLs, so pages cannot read local
        // files through this WebView.
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // LOAD_NO_CACHE makes every load fetch from the network instead of reusing cached copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }


    @Override
    public void onBack(View view) {
        // Walks back through the page history first and closes the screen only when there is no
        // earlier page.
        if(webView.canGoBack()){
            webView.goBack();
        }else{
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed only when there is history; otherwise super handles it with the
        // Activity's default back behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //解析url
    private Map<String, String> urlParse(String url) {
        String[] UR;
        Map<String, String> map = new HashMap<>();
        if (url.indexOf("?") > 0) {
            UR = url.split("\\?");
            String[] values = UR[1].split("&");
            for (int i = 0; i < values.length; i++) {
                String[] kv = values[i].split("=");
                map.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            // Re-attaches the embedded link's own query, which the first split cut off; this
            // applies only when the URL contains exactly two "?" characters.
            if (UR.length == 3) {
                String restUrl = map.get("restUrl") + "?" + UR[2];
                map.put("restUrl", restUrl);
            }
        }
        return map;
    }
    //微信分享
    private void weChartShare(String url) throws UnsupportedEncodingException {
        // Decodes title and description as UTF-8 and passes restUrl and picUrl undecoded to the
        // WeChat share.
        Map<String, String> resultMap = urlParse(url);
        WXShareUtils wxShare = new WXShareUtils();
        if (resultMap != null) {
            String title = URLDecoder.decode(resultMap.get("title"), "utf-8");
            String desc = URLDecoder.decode(resultMap.get("description"), "utf-8");
            wxShare.share(title, desc, resultMap.get("restUrl"), resultMap.get("picUrl"));
        }
    }
    //微信朋友圈分享
    private void weChartFriendShare(String url) throws UnsupportedEncodingException {
        // Same inputs as weChartShare, sent through shareFriend for the Moments target instead.
        Map<String, String> resultMap = urlParse(url);
        WXShareUtils wxShare = new WXShareUtils();
        if (resultMap != null) {
            String title = URLDecoder.decode(resultMap.get("title"), "utf-8");
            String desc = URLDecoder.decode(resultMap.get("description"), "utf-8");
            wxShare.shareFriend(title, desc, resultMap.get("restUrl"), resultMap.get("picUrl"));
        }
    }
}
