/*
 * Lets a merchant key in an amount on an on-screen keypad, optionally as a sum of terms, and turns
 * it into a payment QR code through MerchantPayManager. Each key goes through appendInput, which
 * checks the candidate expression and evaluates it with CalcUtils; the raw text goes into
 * inputText and the formatted amount into resultText. deleteLastChar removes one character and
 * re-evaluates the same way. Generating a code and showing the fee detail both read the amount
 * from resultText, and generating a code also sends the remark, the chosen term in months and the
 * pre-authorisation flag. The currency is set at start from settings and can be toggled through a
 * confirm dialog, which reformats the shown amount.
 */
package com.velrania.gfPay.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.velrania.gfPay.R;
import com.velrania.gfPay.api.ApiManager;
import com.velrania.gfPay.api.MerchantPayManager;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.bean.PaymentFee;
import com.velrania.gfPay.bean.QRCodeInfo;
import com.velrania.gfPay.bean.UserClientInfo;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.image.CalcUtils;
import com.velrania.gfPay.image.ConfigUtils;
import com.velrania.gfPay.image.StringUtils2;
import com.velrania.gfPay.image.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RPBillFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Raw keyed text; appendInput and deleteLastChar are the only methods that write it.
     */
    private TextView inputText;
    /**
     * Evaluated amount, formatted for the current currency; this is the value used when generating
     * a code or fetching fees.
     */
    private TextView resultText;
    private EditText remarkEdit;
    private TextView currencyText;
    private MerchantPayManager presenter;
    /**
     * Term in months picked from termOptions; it stays 0 until the term dialog is used, and it is
     * sent with createQrCode either way.
     */
    private int termMonths;
    private ImageView showPreIcon;
    private ImageView preCheckIcon;

    /**
     * Key and operator strings loaded from resources in onCreateView; mulSymbol2 is the displayed
     * multiply sign and is swapped for mulSymbol before each evaluation.
     */
    private String dotSymbol = "";
    private String addSymbol = "";
    private String mulSymbol = "";
    private String mulSymbol2 = "";
    /**
     * Indexed by the row position in the term dialog, so it must keep the same order and length as
     * getTermLabels.
     */
    int[] termOptions = new int[]{1, 3, 6, 12, 24};
    /**
     * Pre-authorisation toggle held as "0" or "1"; only the confirm dialog of the check icon flips
     * it, and "1" makes createQrCode receive true.
     */
    private String preAuthFlag = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rpbill_alpha, container, false);
        View layoutTop = view.findViewById(R.id.layout_top);
        UiUtils.setStatusBarMode(getActivity(), false);
        UiUtils.fitStatusBar(getContext(), layoutTop);
        resultText = (TextView) view.findViewById(R.id.tvResult);
        inputText = (TextView) view.findViewById(R.id.tvInput);
        remarkEdit = (EditText) view.findViewById(R.id.edtRemark);
        LinearLayout llExchange = (LinearLayout) view.findViewById(R.id.ll_exchange);
        currencyText = (TextView) view.findViewById(R.id.tvcurrency);
        showPreIcon = (ImageView) view.findViewById(R.id.iv_show_pre);

        presenter = MerchantPayManager.create(getContext());
        Window window = getActivity().getWindow();
        // Pans the window instead of resizing it when the soft keyboard opens for the remark
        // field.
        window.getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;

        // These are read before any key listener can fire, because appendInput compares every key
        // against these strings.
        dotSymbol = getString(R.string.symbol_dot);
        addSymbol = getString(R.string.symbol_add);
        mulSymbol = getString(R.string.symbol_mul);
        mulSymbol2 = getString(R.string.symbol_mul2);

        view.findViewById(R.id.v0).setOnClickListener(this);
        view.findViewById(R.id.v1).setOnClickListener(this);
        view.findViewById(R.id.v2).setOnClickListener(this);
        view.findViewById(R.id.v3).setOnClickListener(this);
        view.findViewById(R.id.v4).setOnClickListener(this);
        view.findViewById(R.id.v5).setOnClickListener(this);
        view.findViewById(R.id.v6).setOnClickListener(this);
        view.findViewById(R.id.v7).setOnClickListener(this);
        view.findViewById(R.id.v8).setOnClickListener(this);
        view.findViewById(R.id.v9).setOnClickListener(this);
        view.findViewById(R.id.vAdd).setOnClickListener(this);
        view.findViewById(R.id.vDot).setOnClickListener(this);
        view.findViewById(R.id.vDel).setOnClickListener(this);

        view.findViewById(R.id.btn_generate_code).setOnClickListener(this);
        view.findViewById(R.id.ivBillRecords).setOnClickListener(this);
        view.findViewById(R.id.ivAvailDate).setOnClickListener(this);
        view.findViewById(R.id.detail).setOnClickListener(this);
        view.findViewById(R.id.back).setOnClickListener(this);
        showPreIcon.setOnClickListener(this);
        llExchange.setOnClickListener(this);

        remarkEdit.setCursorVisible(false);
        // refreshCurrency needs presenter and currencyText, so it must stay after they are set
        // above.
        refreshCurrency();
        loadSurchargeInfo();
        return view;
    }

    private void appendInput(String str) {
        // Checks the length of the formatted result, not of the typed text; once the amount shows
        // more than 10 characters, every key, operators included, is refused.
        if (resultText.getText().length() > 10) {
            UiUtils.showToast(getContext(), R.string.payment_alert_max_input);
            return;
        }

        // Currencies without decimals take no dot
        if (!StringUtils2.isCentCurrency(presenter.getCurrency())) {
            if (dotSymbol.equals(str)) {
                return;
            }
        }

        String oldVal = inputText.getText().toString();
        String val = oldVal + str;
        // The evaluator gets mulSymbol in place of the displayed mulSymbol2; correct is false when
        // CalcUtils.evaluate returns the string "NaN".
        String expression = val.replace(mulSymbol2, mulSymbol);
        expression = CalcUtils.evaluate(expression);
        boolean correct = !"NaN".equals(expression);

        StringUtils2.log("------>correct:" + correct);
        StringUtils2.log("------>expression:" + expression);
        StringUtils2.log("------>newVal:" + val);

        // Runs on the evaluated result rather than on the typed text, and drops the key when that
        // result has more than one dot or more than two decimals.
        if (!isValidExpression(expression)) {
            return;
        }

        if (correct) {
            // Looks at the text after the dot of the number being typed (after the last operator).
            // More than two characters there rejects the key, e.g. "1.234".
            String[] pair = val.substring(Math.max(val.lastIndexOf(addSymbol), val.lastIndexOf(mulSymbol2)) + 1).split("\\.");
            // With no operator in val, both lastIndexOf calls return -1, so the substring starts
            // at 0 and the whole text is checked.
            if (pair.length > 1) {
                String fraction = pair[1];
                if (fraction.length() > 2) {
                    return;
                }
            }

            // Only a value that evaluated is formatted for the currency and shown; otherwise
            // resultText keeps its previous amount.
            expression = StringUtils2.formatAmount(presenter.getCurrency(), expression);
            resultText.setText(expression);
        }

        // Two operators or dots in a row are not accepted
        int len = val.length();
        if (len > 1) {
            // lastKey is the character just before the new key. Example: the text 12 plus the add
            // symbol, then the add key again, gives len 4 with lastKey equal to the add symbol, so
            // the key is dropped.
            String lastKey = val.substring(len - 2, len - 1);
            if (addSymbol.equals(str) || dotSymbol.equals(str) || mulSymbol2.equals(str)) {
                if (addSymbol.equals(lastKey)) {
                    return;
                }
                if (mulSymbol2.equals(lastKey)) {
                    return;
                }
                if (dotSymbol.equals(lastKey)) {
                    return;
                }
                // An operator or dot that follows a digit is kept even when correct is false, so a
                // trailing operator can be typed while resultText still shows the earlier amount.
                inputText.setText(val);
                return;
            }
        }

        // Digits, and the first key typed into empty text, are kept only if the new expression
        // evaluates.
        if (correct) {
            inputText.setText(val);
        }
    }

    // Each operand may hold at most one dot and two decimal places
    private boolean isValidExpression(String expression) {
        // buf collects the current operand and is reset at each add or multiply symbol, and its
        // dots are recounted after every character. Example: "1.2.3" fails at the second dot, and
        // "3.456" fails once its fraction reaches three digits. "3." passes because split drops
        // the empty fraction.
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < expression.length(); i++) {
            char ch = expression.charAt(i);
            String chStr = Character.toString(ch);
            if (addSymbol.equals(chStr) || mulSymbol.equals(chStr)) {
                buf = new StringBuffer();
            } else {
                buf.append(chStr);
                int countDot = 0;
                for (int j = 0; j < buf.length(); j++) {
                    char pch = buf.charAt(j);
                    if (dotSymbol.charAt(0) == pch) {
                        countDot++;
                    }
                }
                if (countDot > 1) {
                    return false;
                }

                String[] pair = buf.toString().split("\\.");
                if (pair.length > 1) {
                    String fraction = pair[1];
                    if (fraction.length() > 2) {
                        return false;
                    }
                }
            }
        }
        return true;
    }


    private void generateQrCode() {
        final String amountText = resultText.getText().toString();
        // The amount is parsed from resultText with Float.valueOf; empty text, or a value of zero
        // or less, stops here with a toast before any request is sent.
        if (TextUtils.isEmpty(amountText) || Float.valueOf(amountText) <= 0) {
            UiUtils.showToast(getContext(), R.string.payment_zero_price_error);
            return;
        }

        presenter.setRemark(remarkEdit.getText().toString());

        showLoading();
        // A preAuthFlag of "1" becomes true for the request.
        boolean flag = "1".equals(preAuthFlag);
        presenter.createQrCode(flag, amountText, termMonths, new Callback<QRCodeInfo>() {
            @Override
            public void onError(String code, String message) {
                dismissDialog();
                UiUtils.showToast(getContext(), message);
            }

            @Override
            public void onSuccess(QRCodeInfo info) {
                dismissDialog();
                // The next page receives the formatted amount in arg3, the QR data as
                // info.toString() in arg4 and the remark in arg5.
                Action action = new Action(1008);
                action.what = 1;
                action.arg3 = presenter.formatAmount(true, amountText);
                action.arg4 = info.toString();
                action.arg5 = presenter.getRemark();
                openPageWithTitle(action, R.string.order_title_qr_code);
            }
        });
    }

    private void deleteLastChar() {
        String oldVal = inputText.getText().toString();
        // Deleting the only character, or pressing delete on empty text, clears the text and
        // resets the result to "0.0".
        if (oldVal.length() <= 1) {
            inputText.setText("");
            resultText.setText("0.0");
            return;
        }

        String sub = oldVal.substring(0, oldVal.length() - 1);
        inputText.setText(sub);
        String result = sub.replace(mulSymbol2, mulSymbol);
        // Re-evaluates the shortened text. If it no longer evaluates, resultText keeps its old
        // value; otherwise the value is shown exactly as CalcUtils returns it, without the
        // currency formatting that appendInput applies.
        result = CalcUtils.evaluate(result);
        if ("NaN".equals(result)) {
            return;
        }

        resultText.setText(result.toString());
    }


    private void onDetailClick() {
        final String amountText = resultText.getText().toString();
        // Uses the same amount check as generateQrCode, so the fee request is sent only for a
        // positive amount.
        if (TextUtils.isEmpty(amountText) || Float.valueOf(amountText) <= 0) {
            UiUtils.showToast(getContext(), R.string.payment_zero_price_error);
            return;
        }

        fetchFee(amountText);
    }


    private void showTermDialog() {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_rp_bill_select_term, null);
        final ListView lvTerms = (ListView) dialogView.findViewById(R.id.lvTerms);
        lvTerms.setAdapter(new ArrayAdapter(getContext(), R.layout.list_item_simple_1, getTermLabels()));
        String title = getString(R.string.payment_rp_bill_tip);
        final Dialog termDialog = UiUtils.showViewDialog(getContext(), title, dialogView);
        lvTerms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes termOptions directly, so the third row gives 6 months; the
                // choice is only stored here, and no request is sent.
                termMonths = termOptions[position];
                if (termDialog != null && termDialog.isShowing()) {
                    termDialog.dismiss();
                }
            }
        });
    }

    /**
     * Returns five labels in the order of termOptions; adding an option means adding a label at
     * the same index.
     */
    private ArrayList<String> getTermLabels() {
        ArrayList<String> labels = new ArrayList<>();
        labels.add(getString(R.string.payment_rp_bill_d1));
        labels.add(getString(R.string.payment_rp_bill_d3));
        labels.add(getString(R.string.payment_rp_bill_d6));
        labels.add(getString(R.string.payment_rp_bill_d12));
        labels.add(getString(R.string.payment_rp_bill_d24));
        return labels;
    }

    private void showExchangeDialog() {
        String currency = presenter.getCurrency();
        String alternateCurrency = presenter.getAlternateCurrency();
        String msg = getString(R.string.payment_alert_change_currency);
        // The prompt names the current currency and the currency it would switch to.
        msg = StringUtils2.format(msg, currency, alternateCurrency);
        UiUtils.showConfirmDialog(getContext(), R.string.dialog_title_tip, msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only resultText is reformatted for the new currency; inputText keeps the typed
                // expression, and the unit label switches between CNY and the system currency.
                presenter.toggleCurrency();
                if ("CNY".equals(presenter.getCurrency())) {
                    currencyText.setText(R.string.unit_CNY);
                } else {
                    currencyText.setText(R.string.unit_Sys_Curreny);
                }
                String newResult = StringUtils2.formatAmount(presenter.getCurrency(), resultText.getText().toString());
                resultText.setText(newResult);
                dialog.dismiss();
            }
        });
    }

    private void refreshCurrency() {
        // For CAD or USD, a config entry names the currency to switch to; when that entry equals
        // the CNY label, the presenter starts in CNY, otherwise it starts in the app currency.
        String currency = StringUtils2.getCurrency(getContext());
        String targetCurrencyName = "";
        if ("CAD".equals(currency)) {
            targetCurrencyName = ConfigUtils.getString(getContext(), "curreny_change");
        } else if ("USD".equals(currency)) {
            targetCurrencyName = ConfigUtils.getString(getContext(), "curreny_change_usa");
        }

        if (getString(R.string.CNY_label).equals(targetCurrencyName)) {
            currency = getString(R.string.CNY_label);
        }

        presenter.setCurrency(currency);
        if ("CNY".equals(presenter.getCurrency())) {
            currencyText.setText(R.string.unit_CNY);
        } else {
            currencyText.setText(R.string.unit_Sys_Curreny);
        }
    }

    private void loadSurchargeInfo() {
        // Runs once from onCreateView. On success, the client's retail-surcharge flag goes to the
        // presenter; a failure is ignored and setCustomerRate is not called.
        ApiManager.getInstance(getContext()).fetchUserClientInfo(new Callback<UserClientInfo>() {
            @Override
            public void onError(String code, String message) {

            }

            @Override
            public void onSuccess(UserClientInfo info) {
                presenter.setCustomerRate(info.getClient().isRetail_surcharge());
            }
        });
    }

    private void fetchFee(final String amount) {
        showLoading();
        // The loading dialog is dismissed on both paths before the result is shown or the error is
        // shown in a toast.
        presenter.fetchPaymentFee(amount, new Callback<PaymentFee>() {
            @Override
            public void onError(String code, String message) {
                dismissDialog();
                UiUtils.showToast(getContext(), message);
            }

            @Override
            public void onSuccess(PaymentFee paymentFee) {
                dismissDialog();
                showFeeChannels(amount, paymentFee);
            }
        });
    }

    private void showFeeChannels(String inputPrice, PaymentFee paymentFee) {
        // A null fee, or a fee with no channels, shows a toast instead of the dialog.
        if (paymentFee == null || paymentFee.getChannels().isEmpty()) {
            UiUtils.showToast(getContext(), R.string.payment_surcharge_nothing);
            return;
        }

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_price_detail, null);
        ((TextView) contentView.findViewById(R.id.inputPriceText)).setText(presenter.getCurrency() + StringUtils2.formatAmount(presenter.getCurrency(), inputPrice));
        ListView listView = (ListView) contentView.findViewById(R.id.cny_amounts);
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        String[] from = {"channel", "price"};
        int[] to = {R.id.channelIcon, R.id.channelPrice};
        for (PaymentFee.ChannelBean channelBean : paymentFee.getChannels()) {
            Map<String, Object> item = new HashMap<String, Object>();
            // Each channel becomes one row; channel names not matched below keep the launcher
            // icon.
            int imgResId = R.drawable.ic_launcher;
            String channel = channelBean.getChannel();
            if ("Alipay".equals(channel)) {
                imgResId = R.drawable.statements_alipay;
            } else if ("Wechat".equals(channel)) {
                imgResId = R.drawable.statements_wechat;
            } else if ("AlipayOnline".equals(channel)) {
                imgResId = R.drawable.settlement_alipayonline;
            } else if ("Alipay_Direct".equals(channel)) {
                imgResId = R.drawable.orderlist_alipay_direct;
            } else if ("Bestpay".equals(channel)) {
                imgResId = R.drawable.statements_bestpay;
            } else if ("jd".equals(channel)) {
                imgResId = R.drawable.statements_jd;
            }

            item.put("channel", imgResId);
            item.put("price", presenter.formatChannelFee(channelBean));
            data.add(item);
        }

        // SimpleAdapter binds the int under "channel" as the image resource of channelIcon and the
        // string under "price" as the text of channelPrice.
        SimpleAdapter adapter = new SimpleAdapter(getContext(), data, R.layout.list_item_price_detail, from, to);
        listView.setAdapter(adapter);
        String title = getString(R.string.payment_price_detail);
        UiUtils.showViewDialog(getContext(), title, contentView);
    }

    @Override
    public void onClick(View v) {
        // Digit keys pass their digit, while the dot and add keys pass the resource symbols that
        // appendInput compares against.
        switch (v.getId()) {
            case R.id.vDel:
                deleteLastChar();
                break;
            case R.id.v0:
                appendInput("0");
                break;
            case R.id.v1:
                appendInput("1");
                break;
            case R.id.v2:
                appendInput("2");
                break;
            case R.id.v3:
                appendInput("3");
                break;
            case R.id.v4:
                appendInput("4");
                break;
            case R.id.v5:
                appendInput("5");
                break;
            case R.id.v6:
                appendInput("6");
                break;
            case R.id.v7:
                appendInput("7");
                break;
            case R.id.v8:
                appendInput("8");
                break;
            case R.id.v9:
                appendInput("9");
                break;
            case R.id.vDot:
                appendInput(dotSymbol);
                break;
            case R.id.vAdd:
                appendInput(addSymbol);
                break;
            case R.id.ll_exchange:
                showExchangeDialog();
                break;
            case R.id.ivAvailDate:
                showTermDialog();
                break;
            case R.id.detail:
                onDetailClick();
                break;
            case R.id.btn_generate_code:
                generateQrCode();
                break;

            case R.id.iv_show_pre:
                // The popup is rebuilt on every tap, so preCheckIcon always points at the check
                // icon of the newest popup, which the confirm callback below updates.
                View contentView = getLayoutInflater().inflate(R.layout.popup_pre_auth, null);
                PopupWindow preAuth = UiUtils.createPopupWindow(contentView, 350, ViewGroup.LayoutParams.WRAP_CONTENT);
                preCheckIcon = (ImageView) contentView.findViewById(R.id.iv_pre_check);
                if ("1".equals(preAuthFlag)) {
                    preCheckIcon.setImageResource(R.drawable.ic_checked);
                } else {
                    preCheckIcon.setImageResource(R.drawable.ic_uncheck);
                }
                // Routes taps on the check icon back into this method, where the iv_pre_check case
                // handles them.
                preCheckIcon.setOnClickListener(this);
                // The x offset is half the icon width minus 175, which is half the 350 width
                // passed to createPopupWindow; with both in pixels, the popup's centre sits under
                // the icon's centre.
                preAuth.showAsDropDown(showPreIcon, showPreIcon.getWidth() / 2 - 175, 0);
                break;
            case R.id.iv_pre_check:
                int msgId = 0;
                // The tip shown depends on the current state, and the flag flips only if the user
                // confirms.
                if ("0".equals(preAuthFlag)) {
                    msgId = R.string.pay_pre_auth_tip1;
                } else if ("1".equals(preAuthFlag)) {
                    msgId = R.string.pay_pre_auth_tip2;
                }
                UiUtils.showConfirmDialog(getContext(), R.string.dialog_title_tip, getString(msgId), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if ("0".equals(preAuthFlag)) {
                            preAuthFlag = "1";
                            preCheckIcon.setImageResource(R.drawable.ic_checked);
                        } else {
                            preAuthFlag = "0";
                            preCheckIcon.setImageResource(R.drawable.ic_uncheck);
                        }
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.back:
                getActivity().finish();
                break;
            case R.id.ivBillRecords:
                Action action = new Action(1044);
                action.what = 1;
                openPageWithTitle(action, R.string.payment_rp_bill_list_title);
                break;
            default:
                break;
        }
    }
}
