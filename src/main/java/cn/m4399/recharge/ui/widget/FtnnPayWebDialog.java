/*
 * Full-screen dialog fragment that runs an online or bank-card payment in a WebView and turns the
 * page flow into a result for a PayResulUrlParser. newInstance stores the card flag and the start
 * URL as arguments. onCreate reads the flag, and onCreateView creates the progress indicator and
 * then loads the URL. PayWebViewClient checks each page start: one URL marker reports a system
 * abnormal result, another hands the URL to the parser as a finished payment, and both dismiss the
 * dialog.
 */
package cn.m4399.recharge.ui.widget;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callback.PayResulUrlParser;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * <h1> 支付网页Dialog </h1>
 * <ul>
 * <li>网页支付
 * <li>银行卡充值
 */
public class FtnnPayWebDialog extends DialogFragment {

    protected static final String TAG = "PayWebDialog";

    private MyProgressDialog mDialog;
    private View mRootView;
    /**
     * True for bank-card payment: the dialog cannot be cancelled and the WebView stays hidden.
     */
    private boolean isCardType;

    // 支付结果解析器
    private PayResulUrlParser mParser;

    /**
     * 是否是银行卡充值, 对话框出现形式不一样
     *
     * @param isCardType 是否是银行卡充值
     * @param url        url地址
     * @return
     */
    public static FtnnPayWebDialog newInstance(boolean isCardType, String url) {
        // Arguments let the fragment read the flag and the URL again if it is re-created.
        Bundle args = new Bundle();
        args.putBoolean("card_type", isCardType);
        args.putString("url", url);
        FtnnPayWebDialog dialog = new FtnnPayWebDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * 设置无标题样式, 银行卡充值时不可取消
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        Bundle bundle = getArguments();
        // Read here, before onCreateView, because initProgressInicator and initWebview both depend
        // on it.
        isCardType = bundle.getBoolean("card_type");
        if (isCardType) {
            setCancelable(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(FtnnRes.RLayout("m4399_rec_page_pay_web"), container, false);
        // The indicator must exist before initWebview starts loading, since PayWebViewClient calls
        // mDialog on the first page start.
        initProgressInicator();
        initWebview();
        return mRootView;
    }

    /**
     * The progress shown for a page goes with the web dialog, even when that page never finishes.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mDialog.hideDialog();
    }

    /**
     * @param parser 网页支付结果解析器
     */
    public void setPayResultParser(PayResulUrlParser parser) {
        // Must be set before the page starts loading, because the WebViewClient callbacks call
        // mParser without a null check.
        mParser = parser;
    }

    /**
     * 初始化进度栏提示
     */
    private void initProgressInicator() {
        String msg = FtnnRes.RStringStr("m4399_rec_on_opening_web");
        if (isCardType) {
            msg = FtnnRes.RStringStr("m4399_rec_on_recharging");
        }
        mDialog = MyProgressDialog.create(getActivity(), msg);
    }

    /**
     * 根据传入的url地址, 加载web页面, 设置显示
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebview() {
        WebView webview = (WebView) mRootView.findViewById(FtnnRes.RId("pay_webview"));

        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);    // 支持JavaScript
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        webview.setWebViewClient(new PayWebViewClient());
        // 一开始隐藏起来, 非银行卡充值时页面加载完毕后再显示
        webview.setVisibility(View.INVISIBLE);
        // The URL comes from the arguments written by newInstance.
        webview.loadUrl(getArguments().getString("url"));     // 加载网页
    }

    /**
     * 自定义WebViewClient,用于拦截网页中的信息,解析支付结果
     */
    private class PayWebViewClient extends WebViewClient {
        // 页面开始加载
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            FtnnLog.d(TAG, "onPageStarted: " + url);
            super.onPageStarted(view, url, favicon);

            // The markers are checked in this order, so a URL that holds both is reported as
            // abnormal. After either branch the method still reaches showDialog; onDestroyView
            // hides that progress when the dismissed view is torn down.
            if (hasKeyword(url, "pay_info_display.php")) {
                view.stopLoading();

                // The result code and its message are built here and passed to the parser in place
                // of a parsed URL.
                int code = PayResult.result_system_abnormal;
                mParser.onPayInWebAbnormal(code,
                        PayResult.getCodeMsgs(getActivity(), code));
                dismiss();
            } else if (hasKeyword(url, "ac=display")) {
                // 存在关键信息，证明支付完成
                view.stopLoading();
                // The parser gets the whole URL of the result page, and loading of that page is
                // stopped.
                mParser.parseResultUrl(url);
                dismiss();
            }
            mDialog.showDialog();
        }

        // 页面加载完毕
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Non-card pages become visible on their first finish. Card pages stay hidden and only
            // the progress text shows.
            if (!isCardType) {
                view.setVisibility(View.VISIBLE);
            }
            mDialog.hideDialog();
            view.requestFocus();
        }

        // 报SSL错误时终止加载
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Only the base behaviour runs, and the base WebViewClient cancels loading of the
            // page.
            super.onReceivedSslError(view, handler, error);
        }

        // 发生错误
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Load errors are reported with the WebView's description, and this method leaves the
            // dialog open.
            int code = PayResult.result_failed_pay_online;
            mParser.onPayInWebAbnormal(code, description);
        }
    }


    private boolean hasKeyword(String url, String keyword) {
        return StringUtils.hasKeyword(url, keyword);
    }

}
