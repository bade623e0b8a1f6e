/*
 * Shows a bank payment confirmation page with a grid of banks to choose from and keeps the chosen
 * bank on the order. initConfig runs the base setup, applies the optional money argument and
 * parses the bank list from the pay config into mRmdBankTab. initPage then binds that array to the
 * grid through an adapter. The adapter tracks the highlighted index and writes the chosen bank's
 * flag to the order when the highlighted item is shown and when a tap changes the selection.
 */
package cn.m4399.recharge.ui.fragment.concrete.confirm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.m4399.recharge.provider.PayConfig;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.utils.common.StringUtils;

import org.json.JSONObject;

/**
 * 网银支付充值确认界面
 */
public class WyCfmFragment extends TypeFragment {

    protected static final String TAG = WyCfmFragment.class.getSimpleName();

    /**
     * Banks parsed from the pay config; stays null when the config gives none, and the adapter
     * then reports zero items, so no bank is set on the order.
     */
    protected Bank[] mRmdBankTab;
    protected GridView mGridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(RLayout("m4399_rec_page_confirm_wangyin"), container, false);
        initPage();
        return mRootView;
    }

    @Override
    protected void initConfig() {
        super.initConfig();
        try {
            String money = getArguments().getString("money");
            mOrder.setMoney(money);
        } catch (Exception e) {
        }

        createPayBanks();
    }

    private void createPayBanks() {
        JSONObject payConfigContent = PayConfig.getPayConfig().getPayConfigContent();
        String banksStr = null;
        if (payConfigContent != null) {
            // Bank list comes from the "710" entry of the pay config, as "flag,name|flag,name";
            // optString returns an empty string, never null, when "bank" is missing, and that
            // gives no banks.
            JSONObject wyContent = payConfigContent.optJSONObject("710");
            if (wyContent != null) {
                banksStr = wyContent.optString("bank");
            }
        }

        if (!StringUtils.isEmpty(banksStr)) {
            // Example: "A,Alpha|B,Beta" splits into two entries, giving banks with flags A and B
            // and names Alpha and Beta; each entry is read as a flag, a comma, then a name.
            String[] banks = banksStr.split("\\|");
            mRmdBankTab = new Bank[banks.length];
            for (int i = 0; i < banks.length; ++i) {
                String[] flagAndName = banks[i].split(",");
                mRmdBankTab[i] = new Bank(flagAndName[0], flagAndName[1]);
            }
        }
    }

    @Override
    protected void initPage() {
        super.initPage();
        createRmdBankTable();
        resetBackAreaText();
    }

    private void resetBackAreaText() {
        TextView backAreaText = (TextView) findViewById("back_text");
        if (backAreaText != null) {
            backAreaText.setText(RStringStr("m4399_rec_previous_step"));
        }
    }

    private void createRmdBankTable() {
        // When the page is built again, the old grid's child views are cleared before the grid is
        // looked up and given a new adapter, whose highlight starts back at the first bank.
        if (mGridView != null) {
            mGridView.removeAllViewsInLayout();
        }

        mGridView = (GridView) findViewById("rmd_gridview");
        mGridView.setAdapter(new RmdBankGridviewAdapter());
    }

    public final class Bank {
        public String flag;
        public String name;

        public Bank(String flag, String name) {
            this.flag = flag;
            this.name = name;
        }
    }

    private class RmdBankGridviewAdapter extends BaseAdapter {

        /**
         * Index of the selected bank; it starts at 0, so the first bank counts as chosen before
         * any tap.
         */
        public int highlight;

        @Override
        public int getCount() {
            if (null == mRmdBankTab) {
                return 0;
            }
            return mRmdBankTab.length;

        }

        @Override
        public Object getItem(int position) {
            return mRmdBankTab[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View item = null;
            if (convertView == null) {
                // A new item is inflated only when there is no view to recycle.
                item = LayoutInflater.from(getActivity()).inflate(RLayout("m4399_rec_item_rmd"), null);
            } else {
                item = convertView;
            }

            final Button button = (Button) item.findViewById(RId("rmd_item"));
            button.setText(mRmdBankTab[position].name);
            // The highlighted bank, the first one until the user picks another, is selected and set
            // on the order; a recycled view loses the selection it carried.
            button.setSelected(position == highlight);
            if (position == highlight) {
                mOrder.setPayBank(mRmdBankTab[position].flag);
            }

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the bank that is already selected does nothing; otherwise the old
                    // button, if it is found among the grid's shown items, is deselected before
                    // the new one is selected and its flag goes on the order.
                    if (highlight != position) {
                        Button prevButton = findShownItemButton(parent, highlight);
                        if (prevButton != null) {
                            prevButton.setSelected(false);
                        }
                        button.setSelected(true);
                        mOrder.setPayBank(mRmdBankTab[position].flag);
                        highlight = position;
                    }
                }
            });

            return item;
        }
    }
}
