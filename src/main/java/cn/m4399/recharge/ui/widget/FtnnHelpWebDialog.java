/*
 * Full-screen dialog fragment that opens the help page from PayUrls.HelpUrl in a WebView with
 * JavaScript and zoom enabled. A progress dialog is created with the view and follows page loads:
 * it is shown when a page starts and hidden when that page finishes.
 */
package cn.m4399.recharge.ui.widget;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.recharge.provider.PayUrls;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * <h1> 帮助主页</h1>
 */
public class FtnnHelpWebDialog extends DialogFragment {

    private MyProgressDialog mDialog;
    private View mRootView;

    /**
     * The fragment takes no arguments, so a plain constructor is enough.
     */
    public static FtnnHelpWebDialog newInstance() {
        return new FtnnHelpWebDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar and a translucent full-screen theme, so the page fills the screen over the
        // caller.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(
                FtnnRes.RLayout("m4399_rec_page_pay_web"), container, false);
        // Created before initWebview because the WebViewClient callbacks use mDialog as soon as
        // loading starts.
        mDialog = MyProgressDialog.create(getActivity(),
                FtnnRes.RStringStr("m4399_rec_on_opening_web"));
        initWebview();
        return mRootView;
    }

    /**
     * 加载帮助页面, 设置显示
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebview() {
        WebView webview = (WebView) mRootView.findViewById(FtnnRes.RId("pay_webview"));

        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);    // 支持JavaScript
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Every page start in this WebView, including links followed inside it, shows the progress
        // again, and every finish hides it.
        webview.setWebViewClient(new WebViewClient() {
            // 页面加载结束
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mDialog.hideDialog();
            }

            // 页面开始加载
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mDialog.showDialog();
            }

        });
        webview.loadUrl(PayUrls.HelpUrl);
    }

}
