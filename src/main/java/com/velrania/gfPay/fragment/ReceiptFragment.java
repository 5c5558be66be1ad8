/*
 * Turns keypad presses into a receipt amount, then creates a retail order for it and polls that
 * order. appendKey and deleteLastChar rebuild the expression in inputText and put the value that
 * CalcUtils computes into resultText. That result text is the amount that every later step reads:
 * the currency toggle, the fee dialog, the scanner and createReceipt. A MessageEvent with code
 * 1001 that carries a channel string reaches onEventMainThread, which creates the order through
 * MerchantPayManager and starts polling it. Polling callbacks are posted to uiHandler as message 1
 * (order done) or 2 (error), so onReceiptCreated and showErrorToast run on that handler's looper.
 */
package com.velrania.gfPay.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.velrania.gfPay.QRCodeActivity;
import com.velrania.gfPay.R;
import com.velrania.gfPay.api.ApiManager;
import com.velrania.gfPay.api.MerchantPayManager;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.bean.PaymentFee;
import com.velrania.gfPay.bean.UserClientInfo;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.event.MessageEvent;
import com.velrania.gfPay.image.CalcUtils;
import com.velrania.gfPay.image.ConfigUtils;
import com.velrania.gfPay.image.UiUtils;
import com.velrania.gfPay.image.StringUtils2;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReceiptFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Created in onCreateView and stopped in onDestroyView. It holds the currency, remark and
     * order number, and it runs the polling, so no method here may be called before the view
     * exists.
     */
    private MerchantPayManager receiptManager;
    private EditText remarkEdit;
    private TextView resultText;
    private TextView inputText;
    private TextView currencyUnit;
    private ImageView currencyIcon;
    /**
     * The key symbols come from string resources in onCreateView and stay empty until then.
     * mulSymbol2 is the form shown in inputText and mulSymbol is the form handed to CalcUtils, so
     * every evaluation first swaps the first for the second.
     */
    private String dotSymbol = "";
    private String addSymbol = "";
    private String mulSymbol = "";
    private String mulSymbol2 = "";

    /**
     * Both callbacks dismiss the loading dialog before anything else. On success the same amount
     * string that was queried goes on to showFeeDialog, so the dialog header shows exactly the
     * amount the fee was computed for.
     */
    private void fetchFee(final String amount) {
        showLoading();
        receiptManager.fetchPaymentFee(amount, new Callback<PaymentFee>() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                dismissDialog();
                UiUtils.showToast(getContext(), errorMessage);
            }

            @Override
            public void onSuccess(PaymentFee item) {
                dismissDialog();
                showFeeDialog(amount, item);
            }
        });
    }

    /**
     * The message names the current currency and the alternate one. Nothing changes unless the
     * user confirms, which keeps the icon, the unit label and the formatted result in step with
     * the manager's currency.
     */
    private void showCurrencyDialog() {
        String currency1 = receiptManager.getCurrency();
        String currency2 = receiptManager.getAlternateCurrency();
        String content = StringUtils2.format(getString(R.string.payment_alert_change_currency), currency1, currency2);
        UiUtils.showConfirmDialog(getContext(),
                R.string.dialog_title_tip,
                content,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        receiptManager.toggleCurrency();
                        // Any currency other than CNY gets the CAD icon and the system-currency
                        // unit label.
                        if ("CNY".equals(receiptManager.getCurrency())) {
                            currencyIcon.setImageResource(R.drawable.currency_cny);
                            currencyUnit.setText(R.string.unit_CNY);
                        } else {
                            currencyIcon.setImageResource(R.drawable.currency_cad);
                            currencyUnit.setText(R.string.unit_Sys_Curreny);
                        }
                        // Re-formats the existing result for the new currency, so the shown amount
                        // follows that currency's format without re-evaluating inputText.
                        resultText.setText(StringUtils2.formatAmount(receiptManager.getCurrency(), resultText.getText().toString()));
                        dialog.dismiss();
                    }
                }
        );
    }

    /**
     * Carries polling results onto this handler's looper. what 1 passes the order number to
     * onReceiptCreated and what 2 passes an error message to showErrorToast; other codes are
     * ignored. msg.obj must be non-null because toString is called on it.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    onReceiptCreated(msg.obj.toString());
                    break;
                case 2:
                    showErrorToast(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * Removing the only character, or pressing delete on empty input, clears the expression and
     * sets the result to "0.0". Otherwise the shortened text is evaluated again; if that gives
     * "NaN", resultText keeps its previous value.
     */
    private void deleteLastChar() {
        final String text = inputText.getText().toString();
        if (text.length() <= 1) {
            inputText.setText("");
            resultText.setText("0.0");
        } else {
            String text2 = text.substring(0, text.length() - 1);
            inputText.setText(text2);

            String result = CalcUtils.evaluate(text2.replace(mulSymbol2, mulSymbol));
            if (!"NaN".equals(result))
                resultText.setText(result);

        }
    }

    /**
     * Must run after currencyIcon and currencyUnit are bound. For CAD and USD, a stored config
     * value equal to the CNY label switches the default to CNY; any other currency is used as
     * StringUtils2 reports it.
     */
    private void initCurrency() {
        String defaultCurrency = StringUtils2.getCurrency(getContext());
        if ("CAD".equals(defaultCurrency)) {
            String cadCurrency = ConfigUtils.getString(getContext(), "curreny_change");
            if (getString(R.string.CNY_label).equals(cadCurrency)) {
                defaultCurrency = getString(R.string.CNY_label);
            }
        } else if ("USD".equals(defaultCurrency)) {
            String usdCurrency = ConfigUtils.getString(getContext(), "curreny_change_usa");
            if (getString(R.string.CNY_label).equals(usdCurrency)) {
                defaultCurrency = getString(R.string.CNY_label);
            }
        }
        receiptManager.setCurrency(defaultCurrency);
        if ("CNY".equals(receiptManager.getCurrency())) {
            currencyIcon.setImageResource(R.drawable.currency_cny);
            currencyUnit.setText(R.string.unit_CNY);
        } else {
            currencyIcon.setImageResource(R.drawable.currency_cad);
            currencyUnit.setText(R.string.unit_Sys_Curreny);
        }
    }

    /**
     * A key that fails any check is dropped without changing inputText, and only the length check
     * shows a toast.
     */
    private void appendKey(String key) {
        // The limit applies to the formatted result text, not to the typed expression, so a long
        // sum of small numbers can still grow.
        if (resultText.getText().length() > 10) {
            UiUtils.showToast(getContext(), R.string.payment_alert_max_input);
            return;
        }
        // For currencies without cents the dot key is ignored.
        if (!StringUtils2.isCentCurrency(receiptManager.getCurrency())) {//确定能否输入小数点
            if (dotSymbol.equals(key)) {
                return;
            }
        }

        String inputValue = inputText.getText().toString();
        String inputValue2 = inputText.getText().toString() + key;
        // The candidate is the current text plus the key. A result of "NaN" means it is not a
        // valid expression, so the key is dropped.
        String result = CalcUtils.evaluate(inputValue2.replace(mulSymbol2, mulSymbol));
        boolean allowInput = !"NaN".equals(result);
        if (allowInput) {
            // No more than two digits are allowed after the "." of the number being typed (the text
            // after the last operator). For example, "12.34" plus "5" gives "12.345", which is refused.
            String typedNumber = inputValue2.substring(Math.max(inputValue2.lastIndexOf(addSymbol), inputValue2.lastIndexOf(mulSymbol2)) + 1);
            String[] inputValueArray = typedNumber.split("\\.");
            if (inputValueArray.length > 1 && inputValueArray[1].length() > 2) {
                return;
            }
            System.out.println("---->text:result:" + inputValue2 + ":" + mulSymbol2 + ":" + mulSymbol);
            System.out.println("---->text:" + inputValue);
            System.out.println("---->result:" + result);

            // resultText holds the amount formatted for the current currency. createReceipt,
            // openScanner and showFeeDetail later parse this text with Float.valueOf.
            resultText.setText(StringUtils2.formatAmount(receiptManager.getCurrency(), result));
            // lastKey is the character just before the new key. For example, with "3+" on screen
            // and "+" pressed, inputValue2 is "3++" and lastKey is "+", so the second operator is
            // refused. Dot and operator keys are never appended right after another dot or
            // operator.
            int valueLength = inputValue2.length();
            if (valueLength > 1) {
                String lastKey = inputValue2.substring(valueLength - 2, valueLength - 1);
                if (addSymbol.equals(key) || dotSymbol.equals(key) || mulSymbol2.equals(key)) {
                    if (addSymbol.equals(lastKey)) {
                        return;
                    }
                    if (mulSymbol2.equals(lastKey)) {
                        return;
                    }
                    if (dotSymbol.equals(lastKey)) {
                        return;
                    }
                    inputText.setText(inputValue2);
                    return;
                }
            }
            // Digit keys, and any key typed into empty input, end up here.
            if (allowInput) {
                inputText.setText(inputValue2);
            }
        }
        StringUtils2.log("----->result:" + inputValue2 + ":" + result);
    }

    /**
     * The amount must be non-empty and above zero; otherwise a toast is shown and no request is
     * made. The remark is stored on the manager before the order request so it goes with this
     * order.
     */
    private void createReceipt(final String channel) {
        final String totalAmount = resultText.getText().toString();//如果已经有值
        if (TextUtils.isEmpty(totalAmount) || (Float.valueOf(totalAmount) <= 0)) {
            UiUtils.showToast(getContext(), R.string.payment_zero_price_error);
            return;
        }

        String remark = remarkEdit.getText().toString();
        receiptManager.setRemark(remark);
        showLoading();
        // Cleared for each new order, so the first polling success of this order is acted on.
        submitted = false;
        receiptManager.createRetailOrder(totalAmount, channel, new Callback<String>() {
            @Override
            public void onError(String errCode,
                                String errMsg) {
                dismissDialog();
                UiUtils.showToast(getContext(), errMsg);
            }

            @Override
            public void onSuccess(String returnData) {
                // The returned order number is stored on the manager before polling starts, so the
                // poll can look up this order.
                receiptManager.setOrderNo(returnData);
                receiptManager.reset(false);
                receiptManager.startOrderPolling(
                        new Callback<String>() {
                            @Override
                            public void onError(String errCode, String errMsg) {
                                // Polling errors go through uiHandler, so the loading dialog is
                                // dismissed and the toast is shown on the handler's looper.
                                uiHandler.sendMessage(uiHandler.obtainMessage(2, errMsg));
                            }

                            @Override
                            public void onSuccess(String returnData) {
                                StringUtils2.log("------>isOk:" + submitted);
                                // Polling may report success more than once. This flag makes sure
                                // the 1030 event and the handler message are sent only for the
                                // first success.
                                if (!submitted) {
                                    submitted = true;
                                    //开始重置自己
                                    MessageEvent messageEvent = new MessageEvent(1030);
                                    // Posts code 1030 for other EventBus subscribers; this
                                    // fragment's own handler reacts only to 1001.
                                    EventBus.getDefault().post(messageEvent);
                                    uiHandler.sendMessage(uiHandler.obtainMessage(1, returnData));
                                }
                            }
                        });
            }
        });
    }

    private void showErrorToast(String message) {
        dismissDialog();
        UiUtils.showToast(getContext(), message);
    }

    /**
     * Package-private flag, cleared by createReceipt and set by the first polling success.
     */
    boolean submitted;

    /**
     * Runs once per view creation. On success it copies the client's retail_surcharge flag into
     * the manager's customer rate. Errors are ignored, which leaves the manager's rate unchanged.
     */
    private void loadSurchargeSetting() {
        Callback<UserClientInfo> callback = new Callback<UserClientInfo>() {

            @Override
            public void onError(String errCode, String errMsg) {

            }

            @Override
            public void onSuccess(UserClientInfo returnData) {
                receiptManager.setCustomerRate(returnData.getClient().isRetail_surcharge());
            }

        };
        ApiManager.getInstance(getContext()).fetchUserClientInfo(callback);
    }

    /**
     * Order matters here: views are bound first, then the manager is created, then the fragment
     * registers on EventBus. The symbols are loaded before any key can be pressed, and
     * initCurrency needs both the views and the manager.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_receipt_alpha,
                container, false);
        View layout_top = rootView.findViewById(R.id.layout_top);
        UiUtils.setStatusBarMode(getActivity(), false);
        UiUtils.fitStatusBar(getContext(), layout_top);
        LinearLayout ll_exchange = (LinearLayout) rootView.findViewById(R.id.ll_exchange);

        resultText = (TextView) rootView.findViewById(R.id.tvResult);
        inputText = (TextView) rootView.findViewById(R.id.tvInput);
        remarkEdit = (EditText) rootView.findViewById(R.id.edtRemark);
        // The cursor stays hidden, so the remark field does not show a blinking caret while the
        // keypad is in use.
        remarkEdit.setCursorVisible(false);
        currencyUnit = (TextView) rootView.findViewById(R.id.tvcurrency);
        currencyIcon = (ImageView) rootView.findViewById(R.id.iv_currcency_symbol);

        receiptManager = MerchantPayManager.create(getContext());
        EventBus.getDefault().register(this);
        // With adjust-pan, the soft keyboard for the remark field shifts the window instead of
        // resizing the keypad layout.
        getActivity().getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        dotSymbol = getString(R.string.symbol_dot);
        addSymbol = getString(R.string.symbol_add);
        mulSymbol = getString(R.string.symbol_mul);
        mulSymbol2 = getString(R.string.symbol_mul2);

        // Every keypad button sends its click to onClick here.
        rootView.findViewById(R.id.v0).setOnClickListener(this);
        rootView.findViewById(R.id.v1).setOnClickListener(this);
        rootView.findViewById(R.id.v2).setOnClickListener(this);
        rootView.findViewById(R.id.v3).setOnClickListener(this);
        rootView.findViewById(R.id.v4).setOnClickListener(this);
        rootView.findViewById(R.id.v5).setOnClickListener(this);
        rootView.findViewById(R.id.v6).setOnClickListener(this);
        rootView.findViewById(R.id.v7).setOnClickListener(this);
        rootView.findViewById(R.id.v8).setOnClickListener(this);
        rootView.findViewById(R.id.v9).setOnClickListener(this);

        rootView.findViewById(R.id.vAdd).setOnClickListener(this);
        rootView.findViewById(R.id.vDot).setOnClickListener(this);
        rootView.findViewById(R.id.vDel).setOnClickListener(this);
        rootView.findViewById(R.id.vScan).setOnClickListener(this);
        rootView.findViewById(R.id.detail).setOnClickListener(this);
        rootView.findViewById(R.id.back).setOnClickListener(this);
        ll_exchange.setOnClickListener(this);
        remarkEdit.setCursorVisible(false);
        initCurrency();
        loadSurchargeSetting();
        return rootView;
    }

    /**
     * Digit buttons append their own digit. Dot and add append the symbols loaded from resources,
     * which is what appendKey compares against.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.v0:
                appendKey("0");
                break;
            case R.id.v1:
                appendKey("1");
                break;
            case R.id.v2:
                appendKey("2");
                break;
            case R.id.v3:
                appendKey("3");
                break;
            case R.id.v4:
                appendKey("4");
                break;
            case R.id.v5:
                appendKey("5");
                break;
            case R.id.v6:
                appendKey("6");
                break;
            case R.id.v7:
                appendKey("7");
                break;
            case R.id.v8:
                appendKey("8");
                break;
            case R.id.v9:
                appendKey("9");
                break;
            case R.id.vDot:
                appendKey(dotSymbol);
                break;
            case R.id.vAdd:
                appendKey(addSymbol);
                break;
            case R.id.vDel:
                deleteLastChar();
                break;
            case R.id.back:
                getActivity().finish();
                break;
            case R.id.detail:
                showFeeDetail();
                break;
            case R.id.vScan:
                openScanner();
                break;
            case R.id.ll_exchange:
                showCurrencyDialog();
                break;
            default:
                break;
        }
    }

    /**
     * The amount is checked but not put in the intent. createReceipt reads resultText again when a
     * 1001 event arrives.
     */
    private void openScanner() {
        final String totalAmount = resultText.getText().toString();//如果已经有值
        if (TextUtils.isEmpty(totalAmount) || (Float.valueOf(totalAmount) <= 0)) {
            UiUtils.showToast(getContext(), R.string.payment_zero_price_error);
            return;
        }
        Intent intent = new Intent(getContext(), QRCodeActivity.class);
        intent.putExtra("action_type", 0);
        startActivity(intent);
    }

    /**
     * Uses the same amount check as openScanner, then fetches fees for the formatted result text.
     */
    private void showFeeDetail() {
        final String totalAmount = resultText.getText().toString();//如果已经有值
        if (TextUtils.isEmpty(totalAmount) || (Float.valueOf(totalAmount) <= 0)) {
            UiUtils.showToast(getContext(), R.string.payment_zero_price_error);
            return;
        }
        fetchFee(totalAmount);
    }

    /**
     * A null fee, or one with no channels, shows a toast instead of the dialog. Each channel
     * becomes one row with an icon and a formatted fee.
     */
    private void showFeeDialog(String amount, PaymentFee item) {
        if (item == null || item.getChannels().isEmpty()) {
            UiUtils.showToast(getContext(), R.string.payment_surcharge_nothing);
            return;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View dialogView = layoutInflater.inflate(R.layout.dialog_price_detail, null);
        TextView priceText = (TextView) dialogView.findViewById(R.id.inputPriceText);
        // The header shows the queried amount formatted by the manager.
        priceText.setText(receiptManager.formatAmount(true, amount));
        ListView cny_amounts = (ListView) dialogView.findViewById(R.id.cny_amounts);
        ArrayList<Map<String, Object>> channelDatas = new ArrayList<>();
        for (PaymentFee.ChannelBean channelItem : item.getChannels()) {
            Map<String, Object> channelData = new HashMap<>();
            // Channel names are matched case-sensitively, and any unmatched name keeps the
            // launcher icon.
            int channelIcon = R.drawable.ic_launcher;
            String channel = channelItem.getChannel();
            if ("Alipay".equals(channel)) {
                channelIcon = R.drawable.statements_alipay;
            } else if ("Wechat".equals(channel)) {
                channelIcon = R.drawable.statements_wechat;
            } else if ("AlipayOnline".equals(channel)) {
                channelIcon = R.drawable.settlement_alipayonline;
            } else if ("Alipay_Direct".equals(channel)) {
                channelIcon = R.drawable.orderlist_alipay_direct;
            } else if ("Bestpay".equals(channel)) {
                channelIcon = R.drawable.statements_bestpay;
            } else if ("jd".equals(channel)) {
                channelIcon = R.drawable.statements_jd;
            }
            channelData.put("channel", channelIcon);
            channelData.put("price", receiptManager.formatChannelFee(channelItem));
            channelDatas.add(channelData);
        }
        // SimpleAdapter binds the Integer under "channel" to the ImageView as a drawable resource
        // and the "price" text to the TextView.
        SimpleAdapter channelAdapter = new SimpleAdapter(getContext(), channelDatas, R.layout.list_item_price_detail, new String[]{"channel", "price"}, new int[]{R.id.channelIcon, R.id.channelPrice});
        cny_amounts.setAdapter(channelAdapter);
        String title = getString(R.string.payment_price_detail);
        UiUtils.showViewDialog(getContext(), title, dialogView);
    }

    /**
     * Stops the manager's work and undoes the EventBus registration made in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        receiptManager.stop();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Under greenrobot EventBus this method is called on the main thread. Only MessageEvent code
     * 1001 is handled, and its message must be the channel String.
     */
    public void onEventMainThread(Object event) {
        if (event instanceof MessageEvent) {
            MessageEvent e = (MessageEvent) event;
            switch (e.code) {
                case 1001:
                    String channel = (String) e.message;
                    createReceipt(channel);
                    break;
            }
        }
    }

    /**
     * Dismisses the loading dialog and opens page 1011, with what set to 1, the order number in
     * arg3 and arg10 set to true.
     */
    private void onReceiptCreated(String orderNo) {
        dismissDialog();
        Action action = new Action(1011);
        action.what = 1;
        action.arg3 = orderNo;
        action.arg10 = true;
        openPage(action);
    }
}
