/*
 * Inherits the result parsing of TenPayImpl unchanged; it only adds the order's chosen bank to the
 * request as pay_bank, on top of the parent's params.
 */
package cn.m4399.recharge.control.payimpl;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.control.payimpl.abs.PayImpl;
import cn.m4399.recharge.model.PayOrder;
import com.loopj.android.http.RequestParams;

public class WyPayImpl extends TenPayImpl {
    protected final static String TAG = "WyPayImpl";
    
    public static class WyPayImplCreator implements PayImplCreator {
        @Override
        public PayImpl create(FragmentActivity fragActivity, int id) {
            return new WyPayImpl(fragActivity, id);
        }
    }

    public WyPayImpl(FragmentActivity context, int dId) {
        super(context, dId);
    }
    
    @Override
    protected RequestParams orderToRequestParams(String payType, PayOrder order) {
        // Parent params are built first, so pay_bank is added alongside every field they already
        // hold.
        RequestParams params = super.orderToRequestParams(payType, order);
        params.put("pay_bank", order.getPayBank());
        return params;
    }
}
