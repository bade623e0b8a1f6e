package cn.m4399.recharge.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import cn.m4399.recharge.provider.PayCONST;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * all the payment result.
 * 
 */
public class PayResult implements Parcelable {
    /**
     * reusableType for PayResult.
     * Whether the money just exchanged may be used again or not.
     */
    public static final int MARK_REUSABLE = 0;
    public static final int MARK_UNREUSABLE = 1;

    // int type result
    public static final int result_success = 9000;
    public static final int result_on_process = 9001;
    public static final int result_order_submitted = 9002;

    // 3xxx, system runtime errors
    public static final int result_no_network = 3002;
    public static final int faile_fetch_online_date = 3003;
    public static final int result_conf_init_error = 3008;
    public static final int result_order_error = 3009;

    // 4xxx, system error
    public static final int result_system_abnormal = 4000;
    public static final int result_error_data = 4001;

    // 6xxx
    public static final int result_user_canclled = 6001;
    public static final int result_failed_pay = 6002;

    // 7xxx, order create result;
    public static final int result_failed_pay_online = 7001;
    public static final int result_failed_exchange_youbi = 7002;
    public static final int result_miss_result = 7003;
    public static final int result_send_sms_failed = 7004;

    // 702x, unknown for paying
    public static final int result_failed_unknown = 7020;

    /**
     * The payment action result, see {@link #getCodeMsgs}.
     */
    private int code;

    /**
     * The payment action result description.
     */
    private String msg;

    /**
     * The id of the type which the user choose.
     */
    private int id;

    /**
     * The payment order id.
     */
    private String eorder;

    /**
     * The warning tips after the payment action end.
     */
    private String warmTips;

    /**
     * Show whether the result can be reused.
     */
    private int reuseType;

    /**
     * The above code map to the string key here. This map is used to get {@link FtnnRes#RStringStr}
     * can conveniently.
     * 
     * result for code:<br>
     * 9xxx- success<br>
     * 3xxx- system runtime error<br>
     * 4xxx- system error<br>
     * 6xxx- user action error<br>
     * 7xxx- order create error<br>
     * 702x- unknown for paying.
     */
    public static final SparseArray<String> codeMsgs = new SparseArray<String>();

    // Initialize the map.
    static {
        // For system runtime errors.
        codeMsgs.put(result_no_network, "m4399_rec_result_no_network");
        codeMsgs.put(faile_fetch_online_date, "m4399_rec_result_faile_fetch_online_date");


        // Payment success or on process.
        codeMsgs.put(result_success, "m4399_rec_result_success");
        codeMsgs.put(result_on_process, "m4399_rec_result_on_process");
        codeMsgs.put(result_order_submitted, "m4399_rec_result_order_submitted_tips");

        
        codeMsgs.put(result_order_error, "m4399_rec_result_order_error");

        // For system error
        codeMsgs.put(result_system_abnormal, "m4399_rec_result_system_abnormal");
        codeMsgs.put(result_error_data, "m4399_rec_result_error_data");
        // For user action error
        codeMsgs.put(result_user_canclled, "m4399_rec_result_user_canclled");
        codeMsgs.put(result_failed_pay, "m4399_rec_result_failed_pay");

        // For order create error
        codeMsgs.put(result_failed_pay_online, "m4399_rec_result_failed_pay_online");
        codeMsgs.put(result_failed_exchange_youbi, "m4399_rec_result_failed_exchange_youbi");
        codeMsgs.put(result_miss_result, "m4399_rec_result_miss_result");
        codeMsgs.put(result_send_sms_failed, "m4399_rec_result_send_sms_failed");

        // Unknown for paying.
        codeMsgs.put(result_failed_unknown, "m4399_rec_result_failed_unknown");
    }

    /**
     * Get the description for code.
     * 
     * @param code
     *            the pay action result status, see {@link PayResult}.
     * @return the warm tips for user.
     */
    public static String getCodeMsgs(Context context, int code) {
        // The context argument is not used.
        String msg = "";

        try {
            // codeMsgs.get gives null for a code with no entry. If the lookup throws, the generic
            // unknown-failure text is returned instead of the exception.
            msg = FtnnRes.RStringStr(codeMsgs.get(code));
        } catch (Exception error) {
            msg = FtnnRes.RStringStr("m4399_rec_result_failed_unknown");
        }

        return msg;
    }

    /**
     * Code -1 matches no result constant, so success() is false. Strings start empty rather than
     * null, and the result starts as unreusable.
     */
    public PayResult() {
        id = PayCONST.NONE;

        code = -1;
        msg = "";
        eorder = "";
        warmTips = "";
        reuseType = MARK_UNREUSABLE;
    }

    public PayResult(int type, int code, String msg, String eorder, String warmTips, int reuseType) {
        this.id = type;

        this.code = code;
        this.msg = msg;
        this.eorder = eorder;
        this.warmTips = warmTips;
        this.reuseType = reuseType;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them: id, code, msg, eorder,
     * warmTips, reuseType. Changing one side alone shifts every later field.
     */
    public PayResult(Parcel parcel) {
        id = parcel.readInt();

        code = parcel.readInt();
        msg = parcel.readString();
        eorder = parcel.readString();
        warmTips = parcel.readString();
        reuseType = parcel.readInt();
    }

    /**
     * If the recharge succeeds, or it's in process, or the order is submitted, true will be
     * returned.
     * 
     * @return true if success.
     */
    public boolean success() {
        boolean success = false;

        // The pending states 9001 and 9002 also return true, so this cannot tell a finished
        // payment from a submitted one.
        if (code == result_on_process || code == result_order_submitted || code == result_success) {
            success = true;
        }

        return success;
    }

    /**
     * Whether the result is marked as reusable.
     * 
     * @return true if the reuse type is {@link #MARK_REUSABLE}.
     */
    public boolean reusable() {
        // Only MARK_REUSABLE (0) returns true. Any other value, including unknown ones, counts as
        // not reusable.
        if (reuseType == MARK_REUSABLE) {
            return true;
        } else {
            return false;
        }
    }


    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getId() {
        return id;
    }

    public void setId(int dId) {
        this.id = dId;
    }

    public String getEorder() {
        return eorder;
    }

    public void setEorder(String eorder) {
        this.eorder = eorder;
    }

    public String getWarmTips() {
        return warmTips;
    }

    public void setWarmTips(String warmTips) {
        this.warmTips = warmTips;
    }

    public int getReuseType() {
        return reuseType;
    }

    public void setReuseType(int reuseType) {
        this.reuseType = reuseType;
    }

    @Override
    public String toString() {
        return new StringBuilder("Result: [").append(code).append(", ").append(msg).append(", ")
                .append(id).append(", ").append(eorder).append(", ").append(warmTips).append(", ")
                .append(reuseType).append("]").toString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match PayResult(Parcel).
        dest.writeInt(id);

        dest.writeInt(code);
        dest.writeString(msg);
        dest.writeString(eorder);
        dest.writeString(warmTips);
        dest.writeInt(reuseType);
    }

    public static final Parcelable.Creator<PayResult> CREATOR =
            new Parcelable.Creator<PayResult>() {
                @Override
                public PayResult createFromParcel(Parcel source) {
                    return new PayResult(source);
                }

                @Override
                public PayResult[] newArray(int size) {
                    return new PayResult[size];
                }
            };
}
