/*
 * Stand-in for the China Mobile SMS billing SDK's listener interface (see SMSPaycode).
 */
package sms.purchasesdk.cartoon;

import java.util.HashMap;

public interface OnSMSPaycodeListener {
    @SuppressWarnings("rawtypes")
    void onBillingFinish(int code, HashMap result);
}
