/*
 * Builds a payment page where the user picks only a card type from a grid, then goes on to a
 * confirmation fragment. The starting id and the card list are both chosen with PayType.isHit on
 * the order amount: the last recorded type is kept when it qualifies, else the first hitting id in
 * MCARD_ARRAY is used. A card click sets the new id on the host, reloads the config and rebuilds
 * the grid. The pay button passes the order amount and the chosen id to the host with a new
 * confirmation fragment.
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

import java.util.ArrayList;

/**
 * <pre>
 * purpose: 通用多卡支持
 * 包含卡类型的列表供用户选择
 * function:
 * 每次进入页面时，默认支付方式为上次充值方式；当金额不能被上次充值方式充值时，则从通用多卡列表中找
 * 到第一个支持该金额的充值方式
 * </pre>
 */
public class MultiCardUnsupFragment extends TypeFragment {
    protected static final String TAG = "MultiCardUnsupFragment";

    /**
     * 卡类型GV
     */
    private GridView mCardGridView;

    /**
     * 支持的卡列表
     */
    private ArrayList<PayCard> mCardTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setId must run before initConfig, which loads the type for mId, and initConfig must run
        // before initCardList, which reads mOrder.
        setId();
        initConfig();
        initCardList();
    }

    /**
     * The last recorded type is kept only when the user has paid before, the id is in MCARD_SET,
     * the type exists and it hits the amount; any failed check falls back to findInArray. The
     * shared order is read since mOrder is not set yet.
     */
    private void setId() {
        boolean isFirstTime = PayRecord.getPayTimes() == PayRecord.TIMES_NEVER;
        String referJe = PayOrder.getOrder().getMoney();

        if (!isFirstTime) {
            int id = PayRecord.getPayType();
            if (PayCONST.MCARD_SET.contains(id)) {
                PayType payType = PayTypeVector.getPayType(id);
                if (payType != null && payType.isHit(referJe)) {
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
     * The first id in MCARD_ARRAY whose type hits the amount; PayCONST.NONE when none does.
     */
    private int findInArray() {
        String referJe = PayOrder.getOrder().getMoney();
        int found = PayCONST.NONE;
        for (int i = 0; i < PayCONST.MCARD_ARRAY.length; i++) {
            int id = PayCONST.MCARD_ARRAY[i];
            PayType payType = PayTypeVector.getPayType(id);
            if (payType != null && payType.isHit(referJe)) {
                found = id;
                break;
            }
        }
        return found;
    }

    @Override
    protected void initConfig() {
        // Each call takes a new clone of the shared order, so a card switch starts again from its
        // amount.
        mOrder = PayOrder.getOrder().clone();
        mPayType = PayTypeVector.getPayType(mId);
        mPayImpl = PayImplFactory.createPayImpl(getActivity(), mId);
        mUnit = mPayType.payField.unit;
        mSubjectStrategy = SubjectAssembler.newStrategy();
    }

    /**
     * Keeps, in MCARD_ARRAY order, only card types that hit the amount; when mId is PayCONST.NONE
     * or missing, the adapter's highlight stays at index 0.
     */
    private void initCardList() {
        String referJe = mOrder.getMoney();

        mCardTab = new ArrayList<PayCard>();
        // j always equals the list size, so add(j, ...) appends.
        for (int i = 0, j = 0; i < PayCONST.MCARD_ARRAY.length; i++) {
            int id = PayCONST.MCARD_ARRAY[i];
            PayType payType = PayTypeVector.getPayType(id);
            if (payType != null && payType.isHit(referJe)) {
                mCardTab.add(j, new PayCard(id, payType.payField.shortName));
                j++;
            }
        }
    }

    private void resetPayButtonText() {
        Button payButton = (Button) findViewById("goto_pay");
        if (payButton != null) {
            payButton.setText(RString("m4399_rec_next_step"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(RLayout("m4399_rec_page_unsup_multi_card"), container, false);
        initPage();
        // Called only here, so the rebuild after a card click does not set the button text again.
        resetPayButtonText();

        return mRootView;
    }

    @Override
    protected void initPage() {
        super.initPage();
        createCardTab();
    }

    protected void createCardTab() {
        // On a rebuild, the old grid's children are cleared before the grid is looked up again and
        // given a new adapter.
        if (mCardGridView != null) {
            mCardGridView.removeAllViewsInLayout();
        }

        mCardGridView = (GridView) findViewById("card_type_gridview");
        mCardGridView.setAdapter(new CardGridviewAdapter());
    }

    private class CardGridviewAdapter extends BaseAdapter {

        /**
         * Position of the selected card, used on the next click to deselect the previous cell.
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
            if (convertView == null) {
                item = LayoutInflater.from(getActivity()).inflate(RLayout("m4399_rec_item_card"), null);
            } else {
                item = convertView;
            }
            final Button button = (Button) item.findViewById(RId("rmd_item"));

            PayCard card = mCardTab.get(position);
            // Only the first cell gets this background; a recycled cell is not given another one,
            // so it can keep the first-cell background.
            if (position == 0) {
                button.setBackgroundResource(RDrawable("m4399_rec_card_first_btn_bg"));
            }
            button.setText(card.shortName);

            // Reset on every bind, so a recycled cell drops selection left from another position.
            button.setSelected(position == highlight);

            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A click on the already selected card does nothing; when the old cell yields
                    // no button, only the new one changes.
                    if (highlight != position) {
                        Button prevButton = findShownItemButton(parent, highlight);
                        if (prevButton != null) {
                            prevButton.setSelected(false);
                        }
                        button.setSelected(true);
                        // This swaps in a new adapter, so the assignment below updates the
                        // discarded one; the new adapter finds its highlight from mId.
                        onCardItemClicked(position);

                        highlight = position;
                    }

                }
            });

            return item;
        }
    }

    /**
     * mCardTab is not rebuilt: the amount it was filtered by is the same after the new clone.
     */
    private void onCardItemClicked(int position) {
        mId = mCardTab.get(position).dId;
        mFragmentCallback.setFragId(mId);
        initConfig();
        initPage();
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
