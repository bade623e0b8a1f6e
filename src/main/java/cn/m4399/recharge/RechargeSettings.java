/*
 * Holds the game-wide recharge settings as a lazily created singleton that forwards every getter
 * and setter to one PaySettingParams object. The nested Builder collects values into its own
 * PaySettingParams, and create() passes it to PaySettingController, which sets logging and
 * installs it here. Until that happens mParams is null, so Builder.create must run before any
 * getter, setSupportExcess or toString here, and before RechargeCenter.payImp reads the game
 * union.
 */
package cn.m4399.recharge;

import android.content.pm.ActivityInfo;

import cn.m4399.recharge.control.initilize.PaySettingController;
import cn.m4399.recharge.control.initilize.PaySettingController.PaySettingParams;
import cn.m4399.recharge.model.PayCurrency;
import cn.m4399.recharge.utils.common.FtnnLog;

public class RechargeSettings {
    public final static int PORTRAIT = 0;
    public final static int LANDSCAPE = 1;
    
    private static RechargeSettings mInstance;
    /**
     * Replaced wholesale by setSettingsParams; setSupportExcess writes into this same object
     * rather than a copy.
     */
    private PaySettingParams mParams;
    
    private RechargeSettings() {
    }
    
    public static RechargeSettings getSettings() {
        if (null == mInstance) {
            mInstance = new RechargeSettings();
        }
        
        return mInstance;
    }
    
    final public String getGameUnion() {
        return mParams.getGameUnion();
    }
    
    final public String getGameName() {
        return mParams.getGameName();
    }

    final public PayCurrency getGameCurrency() {
        return mParams.getGameCurrency();
    }
    
    final public int getOrientation() {
        return mParams.getOrientation();
    }

    final public boolean isSupportExcess() {
        return mParams.isSupportExcess();
    }
    
    public void setSupportExcess(boolean supportExcess) {
        mParams.setSupportExcess(supportExcess);
    }
    
    public void setSettingsParams(PaySettingParams settingsParams) {
        // Stores the reference, not a copy, so a Builder used again after create() still changes
        // the installed settings.
        mParams = settingsParams;
    }
    
    @Override
    public String toString() {
        // Calls every getter, so it needs mParams set; the currency is printed through
        // PayCurrency's toString.
        return new StringBuilder("RechargeSettings: ")
        .append("{").append("gameUnion: ").append(getGameUnion())
        .append(", gameName").append(getGameName())
        .append(", gameCurrency: ").append(getGameCurrency()).append(", orientation: ").append(getOrientation())
        .append(", supportExcess: ").append(isSupportExcess())
        .append("}").toString();
    }
    
    /**
     * Each setter writes straight into the Builder's own PaySettingParams, whose defaults are
     * debug off, orientation 0 and support-excess off, and returns this for chaining.
     */
    public static class Builder {
        private final static String TAG = "RehcargeSettings.Builder";
        
        private PaySettingController mSettingsController;
        private PaySettingParams mSettingsParams;
        
        public Builder() {
            mSettingsController = new PaySettingController();
            mSettingsParams = new PaySettingParams();
        }
        
        /**
         * @param debugEnabled
         * @return
         */
        public Builder setDebugEnabled(boolean debugEnabled) {
            mSettingsParams.setDebugEnabled(debugEnabled);
            return this;
        }
        
        /**
         * @param gameUnion
         * @return
         */
        public Builder setGameUnion(String gameUnion) {
            mSettingsParams.setGameUnion(gameUnion);
            return this;
        }
        
        /**
         * @param gameName
         * @return
         */
        public Builder setGameName(String gameName) {
            mSettingsParams.setGameName(gameName);
            return this;
        }

        /** 
         * @param name
         *            游戏币名称
         * @param rate
         *            游戏币与人民币的兑换比例, 例如 1 RMB : 10 Gem
         * @return 
         */
        public Builder setGameCurrency(String name, int rate) {
            mSettingsParams.setGameCurrency(new PayCurrency(name, rate));
            
            return this;
        }
        
        /**
         * 屏幕方向, 只接受横屏, 竖屏及其传感器方向, 其余值忽略
         * 
         * @param orientation
         * @return
         */
        public Builder setOrientation(int orientation) {
            // Any other value is dropped and the previous one kept, initially 0, which equals
            // ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE.
            if (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE == orientation
                || ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == orientation
                || ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE == orientation
                || ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT == orientation) {
                mSettingsParams.setOrientation(orientation);
            }
            
            return this;
        }

        /**
         * @param supportExcess
         */
        public Builder setSupportExcess(boolean supportExcess) {
            mSettingsParams.setSupportExcess(supportExcess);

            return this;
        }
        
        public void create() {
            // 依据设置的 params 创建单例的 PaySettings
            mSettingsController.createSettings(mSettingsParams);
            // Logged after createSettings, so the text reflects the params just installed.
            FtnnLog.v(TAG, "After RechargeSettings created: ".concat(RechargeSettings.getSettings().toString()));
        }
    }

}
