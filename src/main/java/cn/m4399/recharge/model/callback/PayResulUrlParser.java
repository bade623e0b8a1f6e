package cn.m4399.recharge.model.callback;

/**
 * Interface of parsing result url from web view.
 */
public interface PayResulUrlParser {
    /**
     * Parse the result url.
     */
    public void parseResultUrl(String url);

    /**
     * Pop up a abnormal error message.
     */
    public void onPayInWebAbnormal(int resultCode, String resultMsg);
}
