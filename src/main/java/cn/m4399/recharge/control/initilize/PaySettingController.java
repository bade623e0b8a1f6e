/*
 * Installs settings collected by RechargeSettings.Builder: createSettings first applies the debug
 * flag to FtnnLog, then hands the params object to the RechargeSettings singleton.
 * PaySettingParams is a plain mutable holder. Its defaults are debug off, orientation 0 and
 * support-excess off, with a null game union, name and currency.
 */
package cn.m4399.recharge.control.initilize;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.PayCurrency;
import cn.m4399.recharge.utils.common.FtnnLog;

/**
 * 初始化相关参数.
 * 
 */
final public class PaySettingController {
    /**
     * @param settingsParams
     */
    public void createSettings(PaySettingParams settingsParams) {
        // The debug flag is applied to FtnnLog on every call, so the last Builder.create decides
        // it.
        FtnnLog.setLogEnabled(settingsParams.isDebugEnabled());
        RechargeSettings.getSettings().setSettingsParams(settingsParams);
    }

    /**
     * Shared by reference once installed, so RechargeSettings and any Builder still holding it see
     * the same fields.
     */
    public static class PaySettingParams {
        private boolean mDebugEnabled = false;
        private String mGameUnion;
        private String mGameName;
        private PayCurrency mGameCurrency;
        private int mOrientation = 0;
        private boolean mSupportExcess = false;

        public PaySettingParams() {
        }
        
        public boolean isDebugEnabled() {
            return mDebugEnabled;
        }

        public void setDebugEnabled(boolean debugEnabled) {
            this.mDebugEnabled = debugEnabled;
        }

        public String getGameUnion() {
            return mGameUnion;
        }

        public void setGameUnion(String gameUnion) {
            this.mGameUnion = gameUnion;
        }

        public String getGameName() {
            return mGameName;
        }

        public void setGameName(String gameName) {
            this.mGameName = gameName;
        }

        public PayCurrency getGameCurrency() {
            return mGameCurrency;
        }

        public void setGameCurrency(PayCurrency gameCurrency) {
            this.mGameCurrency = gameCurrency;
        }

        public int getOrientation() {
            return mOrientation;
        }

        public void setOrientation(int orientation) {
            this.mOrientation = orientation;
        }

        public boolean isSupportExcess() {
            return mSupportExcess;
        }

        public void setSupportExcess(boolean supportExcess) {
            this.mSupportExcess = supportExcess;
        }
    }

}
