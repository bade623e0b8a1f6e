/*
 * Builds a payment page where the user either types an amount or taps a face value from a grid
 * built from the type's sdkHandMoney list. A text watcher keeps the two in step: empty input
 * restores the shared order's amount, other input selects any matching face value and is either
 * accepted through onOrderChanged or shortened when checkInputSum rejects it. Tapping a face value
 * clears the input with the watcher detached, so the clear does not reset the amount, then sets
 * the order to that value.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import cn.m4399.recharge.model.PayOrder;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * <pre>
 * purpose: 普通支持,包含输入框和金额列表的方式
 * </pre>
 */
public class NormalSupFragment extends TypeFragment {
    protected static final String TAG = "NormalSupFragment";

    /* 面额列表Gridview */
    protected GridView mGridView;

    /* 面额列表 */
    protected String[] mRmdTab;

    /* 输入框 */
    protected EditText moneyEditText;

    /* 输入框watcher */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String money = moneyEditText.getText().toString();
            // Clearing the box puts the order back to the shared order's amount rather than
            // leaving the last typed one.
            if (money.equals("")) {
                onOrderChanged(PayOrder.getOrder().getMoney());
            } else {
                if (mGridView != null) {
                    // Grid selection follows the typed text even before the amount check below.
                    setRmdState(money);
                }
                if (!mPayImpl.checkInputSum(money)) {
                    int index = moneyEditText.getSelectionStart();
                    // Removes the character before the cursor, e.g. with the cursor at the end
                    // "1005" becomes "100"; editing s here calls this watcher again with the
                    // shorter text, which is checked in turn.
                    s.delete(index - 1, index);
                } else {
                    onOrderChanged(money);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(RLayout("m4399_rec_page_sup_normal"), container, false);
        initPage();
        return mRootView;
    }

    @Override
    protected void initPage() {
        super.initPage();
        moneyEditText = (EditText) findViewById("input_sum");

        // The watcher is added only when the layout has an input_sum field.
        if (moneyEditText != null) {
            moneyEditText.addTextChangedListener(mTextWatcher);
        }
        createRmdTable();
    }

    private void createRmdTable() {
        String rmdString = mPayType.payField.sdkHandMoney;
        // e.g. "10,30,50" gives {"10","30","50"}; entries are not trimmed.
        mRmdTab = rmdString.split(",");

        if (mGridView != null) {
            mGridView.removeAllViewsInLayout();
        }

        mGridView = (GridView) findViewById("rmd_gridview");
        mGridView.setAdapter(new RmdAmountGridviewAdapter());

    }

    /**
     * Strips mUnit from each shown button's label and selects the one equal to the typed text,
     * deselecting the rest; only the grid's current child views are visited.
     */
    private void setRmdState(String money) {
        for (int i = 0; i < mGridView.getChildCount(); i++) {
            View view = mGridView.getChildAt(i);
            Button button = (Button) view.findViewById(RId("rmd_item"));
            if (button != null) {
                String sumText = button.getText().toString().replace(mUnit, "");
                if (money.equals(sumText)) {
                    button.setSelected(true);
                } else if (button.isSelected()) {
                    button.setSelected(false);
                }
            }
        }
    }

    private class RmdAmountGridviewAdapter extends BaseAdapter {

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

            button.setText(mRmdTab[position] + RStringStr("m4399_rec_unit_yuan"));
            // A true result disables the button: this happens when the order has a subject and the
            // face value is below the order amount. Otherwise a recycled view is enabled again.
            if (shouldDisable(mRmdTab[position])) {
                button.setEnabled(false);
                button.setTextColor(0xffaaaaaa);
            } else {
                button.setEnabled(true);
                button.setTextColor(0xff333333);
            }
            // Selected only on an exact string match with the order amount, so "50" and "50.00" do
            // not match.
            button.setSelected(mOrder.getMoney().equals(mRmdTab[position]));

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deselects every cell currently laid out in the grid before selecting the
                    // tapped one.
                    for (int i = parent.getChildCount(); i > 0; i--) {
                        Button otherButton = (Button) parent.getChildAt(i - 1).findViewById(RId("rmd_item"));
                        if (otherButton != null)
                            otherButton.setSelected(false);
                    }
                    button.setSelected(true);
                    onMoneyButtonClicked(position);
                }
            });

            return item;
        }

        private boolean shouldDisable(String itemJe) {
            int itemJeInt = StringUtils.str2Int(itemJe, -1);
            int je = mOrder.getIntMoney();
            // With amount 30 and a subject set, "50" stays enabled and "20" is disabled; with no
            // subject nothing is disabled.
            if (StringUtils.isEmpty(mOrder.getSubject()) || itemJeInt >= je)
                return false;
            else
                return true;
        }
    }

    public void onMoneyButtonClicked(int pos) {
        // The watcher is detached while the box is cleared, otherwise the empty text would reset
        // the order to the shared amount and the tapped value would have to overwrite it.
        moneyEditText.removeTextChangedListener(mTextWatcher);
        moneyEditText.setText("");
        moneyEditText.clearFocus();
        moneyEditText.addTextChangedListener(mTextWatcher);
        onOrderChanged(mRmdTab[pos]);
    }
}
