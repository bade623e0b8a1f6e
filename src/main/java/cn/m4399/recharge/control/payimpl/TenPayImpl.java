/*
 * Parses the web-payment result for this method. Success needs stat success, order_stat 1 and no
 * msg= in the URL; a URL with msg= is a failure that uses the server's msg when present, and a
 * missing JSON is a failure with the generic failure text. Other cases keep code 0 with an empty
 * message. Every result is marked unreusable and shown in SHOW mode, and WyPayImpl inherits this
 * parsing.
 */
package cn.m4399.recharge.control.payimpl;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.control.payimpl.abs.PayImpl;
import cn.m4399.recharge.control.payimpl.abs.WebPayImpl;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.utils.common.StringUtils;

import org.json.JSONObject;

public class TenPayImpl extends WebPayImpl {

    public static class TenPayImplCreator implements PayImplCreator {
        @Override
        public PayImpl create(FragmentActivity fragActivity, int id) {
            return new TenPayImpl(fragActivity, id);
        }
    }
    
    public TenPayImpl(FragmentActivity context, int dId) {
        super(context, dId);
    }
    
    @Override
    protected void parseResultUrl(String url, JSONObject json) {
        int code = 0;
        String eMsg = "";
        boolean hasErrorMsg = StringUtils.hasKeyword(url, "msg=");

        if (null == json) {
            code = PayResult.result_failed_pay_online;
            eMsg = getCodeMsg(code);
        } else {
            if (json.optString("stat").equals("success") && json.optString("order_stat").equals("1")
                && !hasErrorMsg) {
                code = PayResult.result_success;
                eMsg = getCodeMsg(code);
            } else if (hasErrorMsg) {
                code = PayResult.result_failed_pay_online;
                // The server text is used only when msg exists and is not JSON null.
                if (json.has("msg") && !json.isNull("msg")) {
                    eMsg = json.optString("msg");
                } else {
                    eMsg = getCodeMsg(code);
                }
            }
        }

        PayResult result = new PayResult(mId, code, eMsg, mPorder, null, PayResult.MARK_UNREUSABLE);
        onTransactionFinished(result, ResultMode.SHOW);
    }

}
