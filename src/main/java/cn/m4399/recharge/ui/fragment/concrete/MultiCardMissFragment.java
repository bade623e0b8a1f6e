/*
 * Builds a payment page where the user picks a card type from one grid and a face value from a
 * second grid, then goes on to a confirmation fragment. On creation it chooses the starting card
 * id, loads that type's config and lists every card type that accepts the order amount. The view
 * step builds both grids and selects a starting face value through StringUtils.findMatchestSum and
 * onOrderChanged. A card click reruns initConfig and initPage for the new id and rebuilds both
 * grids, while a face-value click only changes the order amount.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import cn.m4399.recharge.control.payimpl.factory.PayImplFactory;
import cn.m4399.recharge.control.strategy.subject.SubjectAssembler;
import cn.m4399.recharge.model.PayCard;
import cn.m4399.recharge.model.PayOrder;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.provider.PayCONST;
import cn.m4399.recharge.provider.PayRecord;
import cn.m4399.recharge.provider.PayTypeVector;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.concrete.confirm.MultiCardCfmFragment;
import cn.m4399.recharge.utils.common.StringUtils;

import java.util.ArrayList;

/**
 * <pre>
 * purpose: 通用多卡支持
 * 包含卡类型+面值的列表供用户选择
 * function:
 * 1. 面值为从面值列表中找到的与订单金额最接近的面值
 * 2. 每次进入页面时，默认支付方式为上次充值方式；当金额不在上次充值方式的范围内时，则从通用多卡列表中找
 * 到第一个支持该金额的充值方式
 * </pre>
 */
public class MultiCardMissFragment extends TypeFragment {
    protected static final String TAG = "MultiCardMissFragment";

    /**
     * 卡类型GV
     */
    private GridView mCardGridView;

    /**
     * 面额GV
     */
    private GridView mRmdGridView;

    /**
     * 支持的卡列表
     */
    private ArrayList<PayCard> mCardTab;

    /* 面额列表 */
    private String[] mRmdTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: initConfig reads mId, so setId must run first, and initCardList reads
        // mOrder, which initConfig sets.
        setId();
        initConfig();
        initCardList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(RLayout("m4399_rec_page_sup_multi_card"), container, false);
        // resetPayButtonText is only called here, not from initPage, so the rebuild after a card
        // click does not apply it again.
        initPage();
        resetPayButtonText();

        return mRootView;
    }

    @Override
    protected void initConfig() {
        // Each call takes a new clone of the shared order, so a card switch starts again from the
        // shared order's amount.
        mOrder = PayOrder.getOrder().clone();
        mPayType = PayTypeVector.getPayType(mId);
        mPayImpl = PayImplFactory.createPayImpl(getActivity(), mId);
        mUnit = mPayType.payField.unit;
        mSubjectStrategy = SubjectAssembler.newStrategy();
        String rmdString = mPayType.payField.sdkHandMoney;
        // sdkHandMoney is a comma-separated list, e.g. "10,30,50" gives {"10","30","50"}; entries
        // are not trimmed, so "10, 30" keeps the space in " 30".
        mRmdTab = rmdString.split(",");
    }

    /**
     * The last recorded type is kept only when the user has paid before, the id is in MCARD_SET,
     * the type exists and its range covers the amount; any failed check falls back to findInArray.
     * It reads the shared order because mOrder is not set yet.
     */
    private void setId() {
        boolean isFirstTime = PayRecord.getPayTimes() == PayRecord.TIMES_NEVER;
        String referJe = PayOrder.getOrder().getMoney();

        if (!isFirstTime) {
            int id = PayRecord.getPayType();
            if (PayCONST.MCARD_SET.contains(id)) {
                PayType payType = PayTypeVector.getPayType(id);
                if (payType != null && payType.inRange(referJe)) {
                    mId = id;
                } else {
                    mId = findInArray();
                }
            } else {
                mId = findInArray();
            }
        } else {
            mId = findInArray();
        }
    }

    /**
     * Walks MCARD_ARRAY in order and returns the first id whose type exists and accepts the
     * amount; when none match, it returns PayCONST.NONE.
     */
    private int findInArray() {
        String referJe = PayOrder.getOrder().getMoney();
        int found = PayCONST.NONE;
        for (int i = 0; i < PayCONST.MCARD_ARRAY.length; i++) {
            int id = PayCONST.MCARD_ARRAY[i];
            PayType payType = PayTypeVector.getPayType(id);
            if (payType != null && payType.inRange(referJe)) {
                found = id;
                break;
            }
        }
        return found;
    }

    /**
     * Keeps only cards whose range covers the amount, in array order. The list can lack mId when
     * the PayCONST.NONE fallback matched nothing, and then the card adapter highlights index 0.
     */
    private void initCardList() {
        String referJe = mOrder.getMoney();

        mCardTab = new ArrayList<PayCard>();
        // j always equals the list size, so add(j, ...) appends and the list keeps MCARD_ARRAY
        // order.
        for (int i = 0, j = 0; i < PayCONST.MCARD_ARRAY.length; i++) {
            int id = PayCONST.MCARD_ARRAY[i];
            PayType payType = PayTypeVector.getPayType(id);
            if (payType != null && payType.inRange(referJe)) {
                mCardTab.add(j, new PayCard(id, payType.payField.shortName));
                j++;
            }
        }
    }

    @Override
    protected void initPage() {
        // The base setup runs before the grids are built, and the face-value indicator is reset
        // only after the face-value grid exists.
        super.initPage();
        createCardTab();
        createRmdTab();
        resetSumInidicator();
    }

    /**
     * Does nothing when the layout has no goto_pay view.
     */
    private void resetPayButtonText() {
        Button payButton = (Button) findViewById("goto_pay");
        if (payButton != null) {
            payButton.setText(RString("m4399_rec_next_step"));
        }
    }

    private void resetSumInidicator() {
        // The index goes straight into mRmdTab, and RmdGridviewAdapter computes its highlight the
        // same way, so the order amount and the selected cell start out matching.
        int index = StringUtils.findMatchestSum(mOrder.getMoney(), mRmdTab);
        onOrderChanged(mRmdTab[index]);
    }

    protected void createCardTab() {
        // On a rebuild after a card click, the old grid's children are cleared before the grid is
        // looked up again and given a new adapter.
        if (mCardGridView != null) {
            mCardGridView.removeAllViewsInLayout();
        }

        mCardGridView = (GridView) findViewById("card_type_gridview");
        mCardGridView.setAdapter(new CardGridviewAdapter());
    }

    private class CardGridviewAdapter extends BaseAdapter {

        /**
         * Position of the selected card, used on the next click to find and deselect the previous
         * cell.
         */
        private int highlight;

        public CardGridviewAdapter() {
            for (int i = 0; i < mCardTab.size(); i++) {
                PayCard card = mCardTab.get(i);
                if (card.dId == mId) {
                    highlight = i;
                    break;
                }
            }
        }

        @Override
        public int getCount() {
            return mCardTab.size();
        }

        @Override
        public Object getItem(int position) {
            return mCardTab.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View item = null;
            // A recycled cell is reused; otherwise a new cell is inflated without a parent.
            if (convertView == null) {
                item = LayoutInflater.from(getActivity()).inflate(RLayout("m4399_rec_item_card"), null);
            } else {
                item = convertView;
            }
            final Button button = (Button) item.findViewById(RId("rmd_item"));

            PayCard card = mCardTab.get(position);
            // Only the first cell gets the special background. Recycled views are not reset, so a
            // reused cell can keep the first-cell background.
            if (position == 0) {
                button.setBackgroundResource(RDrawable("m4399_rec_card_first_btn_bg"));
            }
            button.setText(card.shortName);

            // Set on every bind, so a recycled cell loses a selection state left from another
            // position.
            button.setSelected(position == highlight);

            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A click on the card that is already selected does nothing.
                    if (highlight != position) {
                        Button prevButton = findShownItemButton(parent, highlight);
                        // When no button comes back for the old position, only the new cell is
                        // updated.
                        if (prevButton != null) {
                            prevButton.setSelected(false);
                        }
                        button.setSelected(true);
                        // onCardItemClicked gives the grid a new adapter, so the assignment below
                        // updates this discarded adapter; the new one finds its highlight from
                        // mId.
                        onCardItemClicked(position);

                        highlight = position;
                    }

                }
            });

            return item;
        }
    }

    /**
     * Tells the host the new fragment id, then reloads the config and rebuilds the page for that
     * card; mCardTab is kept, as the amount it was filtered by is the same.
     */
    private void onCardItemClicked(int position) {
        mId = mCardTab.get(position).dId;
        mFragmentCallback.setFragId(mId);
        initConfig();
        initPage();
    }

    // -----------------------------------------------------------------------------
    // --
    // 关于面额GridView
    // --
    // -----------------------------------------------------------------------------

    private void createRmdTab() {
        if (mRmdGridView != null) {
            mRmdGridView.removeAllViewsInLayout();
        }

        mRmdGridView = (GridView) findViewById("rmd_gridview");
        mRmdGridView.setAdapter(new RmdGridviewAdapter());
    }

    private class RmdGridviewAdapter extends BaseAdapter {

        /**
         * Starts at the face value that resetSumInidicator also picks, so the two agree on the
         * first display.
         */
        private int highlight;

        public RmdGridviewAdapter() {
            highlight = StringUtils.findMatchestSum(mOrder.getMoney(), mRmdTab);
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
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View item = null;
            if (convertView == null) {
                item = LayoutInflater.from(getActivity()).inflate(RLayout("m4399_rec_item_rmd"), null);
            } else {
                item = convertView;
            }
            final Button button = (Button) item.findViewById(RId("rmd_item"));
            // The button is disabled when the order has a subject and the face value is below the
            // order amount. A value that does not parse becomes -1 and is disabled then too.
            if (shouldDisable(mRmdTab[position])) {
                button.setEnabled(false);
                button.setTextColor(0xffaaaaaa);
            } else {
                button.setEnabled(true);
                button.setTextColor(0xff333333);
            }
            // Label is the face value followed by the current type's unit, e.g. "50" plus mUnit.
            button.setText(mRmdTab[position] + mUnit);

            // Reset on every bind, so recycled cells do not carry another position's selection.
            button.setSelected(position == highlight);

            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Clicking the selected value again does nothing; otherwise selection moves
                    // and the order amount becomes that face value.
                    if (highlight != position) {
                        Button prevButton = findShownItemButton(parent, highlight);
                        if (prevButton != null) {
                            prevButton.setSelected(false);
                        }
                        button.setSelected(true);
                        onOrderChanged(mRmdTab[position]);

                        highlight = position;
                    }

                }
            });

            return item;
        }

        private boolean shouldDisable(String itemJe) {
            int itemJeInt = StringUtils.str2Int(itemJe, -1);
            int je = mOrder.getIntMoney();
            // With amount 30 and a subject set, "50" stays enabled and "20" is disabled; with no
            // subject every value stays enabled.
            if (StringUtils.isEmpty(mOrder.getSubject()) || itemJeInt >= je) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    protected void onPayButtonClicked() {
        Bundle bundle = new Bundle();
        bundle.putString("money", mOrder.getMoney());
        BaseFragment newFrag = new MultiCardCfmFragment();
        newFrag.setArguments(bundle);

        mFragmentCallback.gotoCfmFragment(newFrag, mId);
    }
}
