package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import cn.m4399.recharge.provider.PayCONST;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.concrete.confirm.SmsCfmFragment;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * The unsupport-sms interface.
 */
public class SmsMissFragment extends TypeFragment {
    protected static final String TAG = "SmsMissFragment";
    protected GridView mGridView;
    protected String[] mRmdTab; // Quick number of choice.

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(RLayout("m4399_rec_page_sup_sms_miss"),
                container, false);

        initPage();
        // Called after initPage so that the label set here is the one that is kept.
        resetPayButtonText();

        return mRootView;
    }

    @Override
    protected void initPage() {
        super.initPage();

        createRmdTab();

        resetSumInidicator();
    }

    /**
     * Reset text for submit button.
     */
    private void resetPayButtonText() {
        Button next = (Button) findViewById("goto_pay");
        if (next != null) {
            next.setText(RString("m4399_rec_next_step"));
        }
    }

    /**
     * Reset sum indicator according to input sum money.
     */
    private void resetSumInidicator() {
        // The preset closest to the entered money is chosen, and the order is reset to that
        // preset's value, so a typed sum is replaced by a listed one.
        int index = StringUtils.findMatchestSum(mOrder.getMoney(), mRmdTab);
        onOrderChanged(mRmdTab[index]);
    }

    /**
     * Create quick choice tab gridview.
     */
    private void createRmdTab() {
        // The presets come from one comma-separated string; "10,50,100" gives three buttons, in
        // that order.
        mRmdTab = mPayType.payField.sdkHandMoney.split(",");
        if (mGridView != null) {
            // Clears any grid views left by an earlier call before the adapter is replaced.
            mGridView.removeAllViewsInLayout();
        }
        mGridView = (GridView) findViewById("rmd_gridview");
        mGridView.setAdapter(new RmdAmountGridviewAdapter());
    }

    /**
     * The gridview of quick choice tab, each item is a number button.
     */
    private class RmdAmountGridviewAdapter extends BaseAdapter {
        /**
         * Starts on the same preset index that resetSumInidicator picked, so the highlighted
         * button matches the order.
         */
        private int highlight; // The item index to be highlight.

        public RmdAmountGridviewAdapter() {
            highlight = StringUtils.findMatchestSum(mOrder.getMoney(),
                    mRmdTab);
        }

        @Override
        public int getCount() {
            return mRmdTab.length;
        }

        @Override
        public Object getItem(int position) {
            return mRmdTab[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                final ViewGroup parent) {
            View item = null;
            if (convertView == null) {
                item = LayoutInflater.from(getActivity()).inflate(
                        RLayout("m4399_rec_item_rmd"), null);
            } else {
                item = convertView;
            }

            final Button button = (Button) item.findViewById(RId("rmd_item"));
            // Set button disable if the corresponding sum not suited for item
            // id. Otherwise enable it again with the item's dark text, as the view may be recycled.
            if (shouldDisable(mRmdTab[position])) {
                button.setEnabled(false);
                // Set text gray.
                button.setTextColor(0xffaaaaaa);
            } else {
                button.setEnabled(true);
                button.setTextColor(0xff333333);
            }
            // Set text.
            button.setText(mRmdTab[position] + mUnit);
            // Highlight, and clear the selection a recycled view may carry.
            button.setSelected(position == highlight);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on the item that is already highlighted does nothing.
                    if (RmdAmountGridviewAdapter.this.highlight != position) {
                        Button prevSelected = findShownItemButton(parent,
                            RmdAmountGridviewAdapter.this.highlight);
                        if (prevSelected != null) {
                            prevSelected.setSelected(false);
                        }
                        button.setSelected(true);
                        onOrderChanged(mRmdTab[position]);
                        RmdAmountGridviewAdapter.this.highlight = position;
                    }
                }
            });
            return item;
        }

        /**
         * True when the item should be disabled: there is a subject and the preset is below the
         * order's money. A preset that won't parse becomes -1 and so is always
         * disabled when a subject is set.
         */
        private boolean shouldDisable(String itemJe) {
            int itemJeInt = StringUtils.str2Int(itemJe, -1);
            int je = mOrder.getIntMoney();
            if (!StringUtils.isEmpty(mOrder.getSubject()) && itemJeInt < je) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    protected void onPayButtonClicked() {
        // These channels go through the sms confirm page first.
        if (mId == PayCONST.SMS_LIANTONG || mId == PayCONST.SMS_DIANXIN) {
            Bundle bundle = new Bundle();
            bundle.putString("money", mOrder.getMoney());
            BaseFragment newFrag = new SmsCfmFragment();
            newFrag.setArguments(bundle);
            mFragmentCallback.gotoCfmFragment(newFrag, mId);

        } else {
            super.onPayButtonClicked();
        }
    }
}
