/*
 * Fetches the payment configuration from the server and keeps it in one shared instance. A load
 * call sets the preload flag, listener and optional progress dialog, then loadImp sends an async
 * POST. The response handler reads those fields. On success the version and raw content are
 * written to a local property store, the content is parsed, and the icon of each type is queued
 * for caching. The instance is then marked loaded and the listener is told. On failure a
 * non-preload call falls back to the stored content. PayContext.load must have run first, since
 * loadImp builds the store from its application context.
 */
package cn.m4399.recharge.provider;

import android.content.Context;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.PayResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import cn.m4399.recharge.ui.widget.MyProgressDialog;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.PropertyUtils;
import cn.m4399.recharge.utils.common.StringUtils;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manage the payment config.
 */
public class PayConfig {
    protected static final String TAG = "PayConfig";

    // Returning codes when loading the pay configuration from the server.
    public static final int LOAD_CONFIG_SUCCESS = 0;
    public static final int LOAD_CONFIG_FAIL = 1;

    // Keys of the locally stored config.
    public static final String KEY_PAY_CONFIG_VERSION = "pay_config_version";
    /**
     * Keys in the property store opened by loadImp (names "rec_sdk" and "pay_config").
     */
    public static final String KEY_PAY_CONFIG_CONTENT = "pay_config_content";

    // Handler to listen the loading action of the sdk config.
    public interface OnConfigLoadedListener {
        /**
         * Load the config successfully.
         * @param sdkConfig config file.
         */
        public void onSuccess(JSONObject sdkConfig);

        /**
         * Failed to load the config.
         */
        public void onFailure(int statusCode, String msg);
    };

    /**
     * Changes only after a successful parse or through the setter. Empty or unparseable server
     * content leaves it null or at its earlier value.
     */
    private JSONObject mPayConfigContent;
    /**
     * Set true after any server response with a non-null JSON body, even one whose content is
     * empty. It is never reset to false.
     */
    private boolean mLoaded = false;

    private PropertyUtils mPropUtils;
    private MyProgressDialog mPDialog;

    /**
     * When true, no dialog is shown and a failed fetch is reported without trying the stored copy.
     */
    private boolean mPreload;
    /**
     * The default is a no-op, so callbacks never hit a null listener. A load call with a null
     * listener keeps whichever listener was set before.
     */
    private OnConfigLoadedListener mListener = new OnConfigLoadedListener() {
        public void onSuccess(JSONObject sdkConfig) {}
        public void onFailure(int statusCode, String msg) {}
    };
    
    /**
     * Created on the first getPayConfig call, with no locking.
     */
    private static PayConfig mInstance;

    private PayConfig() {
    }
    
    /**
     * Create the single pattern of PayConfig.
     * 
     * @return The instance of PayConfig.
     */
    public static PayConfig getPayConfig() {
        if (mInstance == null) {
            mInstance = new PayConfig();
        }
        return mInstance;
    }

    /**
     * Get payment configuration.
     */
    public JSONObject getPayConfigContent() {
        return mPayConfigContent;
    }
    
    /**
     * Set payment configuration.
     */
    public void setPayConfigContent(JSONObject payConfig) {
        mPayConfigContent = payConfig;
    }

    /**
     * Preload the sdk configuration.
     */
    public void load(OnConfigLoadedListener sdkInitedListener) {
        // This overload always counts as a preload, so no dialog is shown and no stored fallback
        // is used.
        mPreload = true;
        if (sdkInitedListener != null) {
            mListener = sdkInitedListener;
        }
        loadImp();
    }

    /**
     * Load the configuration, with a progress dialog when not preloading.
     */
    public void load(Context context, boolean preload,
            OnConfigLoadedListener sdkInitedListener) {
        mPreload = preload;
        if (sdkInitedListener != null) {
            mListener = sdkInitedListener;
        }

        // With a null context, mPDialog keeps any dialog created by an earlier call, and the
        // handler will still show and hide it.
        if (context != null) {
            mPDialog = MyProgressDialog.create(context, FtnnRes.RStringStr("m4399_rec_on_fetching_config"));
        }

        loadImp();
    }

    /**
     * Load the configuration from the server.
     */
    public void loadImp() {
        // Rebuilt on every load, using the context PayContext.load stored; before that call the
        // context is null.
        mPropUtils = new PropertyUtils(PayContext.getAppContext(), "rec_sdk", "pay_config");

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The request carries only the game_union value from the shared settings.
        params.put("game_union", RechargeSettings.getSettings().getGameUnion());
        FtnnLog.v(TAG, "preload: " + mPreload + ", load rec config params: " + params);

        client.post(PayUrls.ConfigUrl, params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Display wait dialog when not preloading.
                        if (!mPreload && mPDialog != null) {
                            mPDialog.showDialog();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Hide wait dialog
                        if (!mPreload && mPDialog != null) {
                            mPDialog.hideDialog();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        FtnnLog.v(TAG, "load rec config, onSuccess: [ statusCode=" + statusCode + ", " +
                                "response=" + response + "]");

                        // A success callback with no JSON body is handled as a failed load.
                        if (response != null) {
                            onLoadConfigSuccess(response);
                        } else {
                            onLoadConfigFailure();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        FtnnLog.v(TAG, "load rec config, onFailure: [ statusCode=" + statusCode + ", " +
                                "errorResponse=" + errorResponse + "]");

                        // Called when the body is JSON but the request failed; it takes the same
                        // fallback as the text overload below.
                        onLoadConfigFailure();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        FtnnLog.v(TAG, "load rec config, onFailure: [ statusCode=" + statusCode + ", " +
                                "responseString=" + responseString + "]");

                        // Called when the body is not JSON, for example plain text.
                        onLoadConfigFailure();
                    }

                });
    }

    /**
     * Is the sdk configuration been loaded or not.
     */
    public boolean loaded() {
        return mLoaded;
    }

    /**
     * Deal with the loaded config.
     */
    private void onLoadConfigSuccess(JSONObject payConfig) {
        // optString gives "" for a missing key, so an absent version leaves the stored version
        // untouched.
        String version = payConfig.optString("version");
        if (!StringUtils.isEmpty(version)) {
            storePayConfig(PayConfig.KEY_PAY_CONFIG_VERSION, version);
        }

        // The content arrives as a JSON string. It is stored raw before parsing, so text that
        // fails to parse is still saved, and readPayConfig will later return null for it.
        String configContent = payConfig.optString("pay_config");
        if (!StringUtils.isEmpty(configContent)) {
            storePayConfig(PayConfig.KEY_PAY_CONFIG_CONTENT, configContent);

            try {
                // A parse failure only prints the trace and leaves mPayConfigContent as it was.
                mPayConfigContent = new JSONObject(configContent);
            } catch (JSONException error) {
                error.printStackTrace();
            }
        }

        preloadImageSrc();

        // Reached even when no content came back, so the listener may receive null or an older
        // config.
        mLoaded = true;

        mListener.onSuccess(mPayConfigContent);
    }

    private void preloadImageSrc() {
        // Each top-level key is a type id mapped to an object. Entries that are not objects are
        // skipped. A missing ico_url is passed to the loader as "", and no callback is given, so
        // images are only cached.
        if (mPayConfigContent == null) {
            return;
        }
        ImageLoader loader = PayContext.getImageLoader();
        DisplayImageOptions loadOptions = PayContext.getImageLoadOptions();
        JSONObject payTypeConfig;
        String url;
        for (Iterator<?> iter = mPayConfigContent.keys(); iter.hasNext();) {
            String tid = (String) iter.next();
            payTypeConfig = mPayConfigContent.optJSONObject(tid);
            if (payTypeConfig == null) {
                continue;
            }
            url = payTypeConfig.optString("ico_url");
            loader.loadImage(url, loadOptions, null);
        }
    }

    /**
     * Can not be load online,use the local config.
     */
    private void onLoadConfigFailure() {
        // The fallback passes the stored content to the listener but does not set
        // mPayConfigContent or mLoaded. With no stored copy it reports result_conf_init_error
        // (3008). If an exception is thrown, it is printed and the listener gets no callback.
        if (!mPreload) {
            try {
                JSONObject payConfigContent = readPayConfig(PayConfig.KEY_PAY_CONFIG_CONTENT);
                if (payConfigContent != null) {
                    mListener.onSuccess(payConfigContent);
                } else {
                    mListener.onFailure(PayResult.result_conf_init_error, FtnnRes
                            .RStringStr("m4399_rec_result_access_rec_config_error"));
                }
            } catch (Exception error) {
                error.printStackTrace();
            }
        } else {
            // A preload reports code 3008 at once.
            mListener.onFailure(PayResult.result_conf_init_error, FtnnRes
                    .RStringStr("m4399_rec_result_access_rec_config_error"));
        }
    }

    /**
     * Store pay config to local file.
     */
    private void storePayConfig(String key, String value) {
        mPropUtils.setProperty(key, value);
    }

    /**
     * Read local pay config.
     */
    private JSONObject readPayConfig(String key) {
        // Returns null when nothing is stored or the stored text is not valid JSON.
        String sdkConfigStr = mPropUtils.getProperty(KEY_PAY_CONFIG_CONTENT, null);
        FtnnLog.v(TAG, "read local rec config: " + sdkConfigStr);

        JSONObject sdkConfig = null;
        if (sdkConfigStr != null) {
            try {
                sdkConfig = new JSONObject(sdkConfigStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return sdkConfig;
    }
}
