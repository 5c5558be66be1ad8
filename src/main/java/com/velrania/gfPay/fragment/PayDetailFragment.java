/*
 * Shows one payment order's details and lets the user refund or release it after a six-box
 * password check, and preview or share its PDF invoice. onCreateView finds the views, shows a
 * loading view, reads the order number from the Action argument and calls loadOrder. On success,
 * bindOrderInfo swaps in the real layout and wires the command button. The first click opens
 * showPasswordDialog. The PasswordWatchers move focus box by box and call submitRefundPassword,
 * whose success sets passwordVerified and clicks the button again. Invoice actions go through
 * findTicketFile or PdfDownloader, and the results arrive as messages on ticketHandler.
 */
package com.velrania.gfPay.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velrania.gfPay.R;
import com.velrania.gfPay.api.ApiManager;
import com.velrania.gfPay.api.MerchantPayManager;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.bean.BaseBean;
import com.velrania.gfPay.bean.OrderInfo;
import com.velrania.gfPay.bean.RefundInfo;
import com.velrania.gfPay.common.AppConfig;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.event.MessageEvent;
import com.velrania.gfPay.image.ImageLoader;
import com.velrania.gfPay.image.Md5Utils;
import com.velrania.gfPay.image.PdfDownloader;
import com.velrania.gfPay.image.StringUtils2;
import com.velrania.gfPay.image.UiUtils;
import com.velrania.gfPay.view.PopupDialog;
import com.velrania.gfPay.view.adapter.AdapterItem;
import com.velrania.gfPay.view.adapter.ItemAdapter;
import com.velrania.gfPay.view.adapter.ViewHolder;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Views are found once in onCreateView. passwordVerified and the password fields persist on this
 * instance, so after one successful check the command button skips the password dialog for as long
 * as this fragment object lives.
 */
public class PayDetailFragment extends BaseFragment {
    private View rootView;
    private TextView commandButton;
    private ImageView statusIconView;
    private TextView titleText;
    private TextView partnerText;
    private TextView orderIdText;
    private TextView customerText;
    private TextView channelOrderIdText;
    private TextView totalText;
    private TextView inputText;
    private TextView paymentText;
    private TextView tradeText;
    private TextView settleText;
    private TextView createTimeText;
    private TextView payTimeText;
    private TextView ruleText;
    private TextView descriptionText;
    private ImageView channelIconView;
    private SimpleDraweeView customerAvatar;
    private LinearLayout refundDetailLayout;
    private ListView refundLogList;
    private RelativeLayout ruleLayout;
    private NestedScrollView scrollView;
    private TextView ticketView;
    /**
     * Holds the password dialog created by the latest showPasswordDialog call, so the success
     * callback in submitRefundPassword can dismiss it.
     */
    PopupDialog dialog;

    /**
     * Recreated by each showPasswordDialog call and read by KeyDeleteListener and
     * submitRefundPassword, so they stay null until the password dialog has been shown at least
     * once.
     */
    private EditText password1, password2, password3, password4, password5, password6;
    /**
     * Taken from action.arg3 and used for invoice file names and PDF downloads. It stays null when
     * the argument has no arg3.
     */
    private String orderNo;
    /**
     * Checked by the command button listener, and set only after checkRefundPassword succeeds.
     */
    private boolean passwordVerified = false;
    /**
     * Read from action.arg9. When true, bindOrderInfo clicks the command button itself, but only
     * for orders whose pre_auth is not "1".
     */
    private boolean autoCommand = false;
    /**
     * Read from action.arg10. When true, bindOrderInfo opens the invoice dialog right away, on API
     * level Q and above only.
     */
    private boolean autoTicket = false;

    /**
     * 发票文件名
     */
    private String ticketFileName = "pdf_ticket";
    /**
     * The most recent order returned by queryOrder, stored in loadOrder's success callback.
     */
    private OrderInfo orderInfo;

    /**
     * The refund section is shown only when refund_logs is non-null and has at least one entry;
     * otherwise the whole section is hidden.
     */
    private void showRefundLogs(final OrderInfo info) {
        if (info.getRefund_logs() != null
                && !info.getRefund_logs().isEmpty()) {
            refundDetailLayout.setVisibility(View.VISIBLE);

            final ItemAdapter adapter = new ItemAdapter(getContext());
            adapter.setItems(buildRefundItems(info.getRefund_logs()));
            refundLogList.setAdapter(adapter);
            // Runs after setAdapter, so the height is set while the new rows are already attached
            // to the list inside the scroll view.
            UiUtils.setListViewHeight(refundLogList);
        } else {
            refundDetailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is not returned directly. The content layout holds the loading view first, and
        // loadOrder later swaps rootView in or puts a failure view in its place.
        rootView = inflater.inflate(R.layout.fragment_pay_detail, container, false);
        setupToolbar(rootView);
        //矫正NestedScrollView的高度，实际计算：44+29=73
        scrollView = rootView.findViewById(R.id.nscrollview);
        // For example, a 1920 px tall screen at 3x density subtracts 73 dp = 219 px, leaving a
        // scroll view 1701 px high.
        int h = UiUtils.getScreenHeight(getContext()) - UiUtils.dpToPx(getContext(), 73);
        StringUtils2.log("------->getScreenHeight:" + UiUtils.getScreenHeight(getContext()) + ":h:" + h);
        scrollView.getLayoutParams().height = h;
        // Only logs the measured height after each layout pass; it changes nothing.
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                StringUtils2.log("------->mNscrollview.getHeight():" + scrollView.getHeight());
            }
        });

        // Placeholder shown until queryOrder answers. If no order number is passed, nothing
        // replaces it.
        getContentLayout().addView(createLoadingView());
        commandButton = (TextView) rootView.findViewById(R.id.cmd);
        statusIconView = (ImageView) rootView.findViewById(R.id.ivStatusIcon);
        titleText = (TextView) rootView.findViewById(R.id.txtTitle);
        partnerText = (TextView) rootView.findViewById(R.id.txtPartner);
        orderIdText = (TextView) rootView.findViewById(R.id.txtOrderId);
        customerText = (TextView) rootView.findViewById(R.id.txtCustomer);
        channelOrderIdText = (TextView) rootView.findViewById(R.id.txtChannelOrderId);
        totalText = (TextView) rootView.findViewById(R.id.txtTotal);
        inputText = (TextView) rootView.findViewById(R.id.txtInput);
        paymentText = (TextView) rootView.findViewById(R.id.txtPayment);
        tradeText = (TextView) rootView.findViewById(R.id.txtTrade);
        settleText = (TextView) rootView.findViewById(R.id.txtSettle);
        createTimeText = (TextView) rootView.findViewById(R.id.txtCreateTime);
        payTimeText = (TextView) rootView.findViewById(R.id.txtPayTime);
        ruleText = (TextView) rootView.findViewById(R.id.txtRule);
        ruleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_Rule);
        descriptionText = (TextView) rootView.findViewById(R.id.txtDescription);
        channelIconView = (ImageView) rootView.findViewById(R.id.ivChannelIcon);
        customerAvatar = (SimpleDraweeView) rootView.findViewById(R.id.ivCustomer);
        refundDetailLayout = (LinearLayout) rootView.findViewById(R.id.llRefundDetail);
        refundLogList = (ListView) rootView.findViewById(R.id.lvRefundLogs);
        ticketView = (TextView) rootView.findViewById(R.id.tv_ticket);

        // When the argument is null, both auto flags are false. When arg3 is empty, no query runs
        // and the loading view stays on screen.
        final Action action = (Action) getSerializableArgument();
        autoCommand = action != null && action.arg9;
        autoTicket = action != null && action.arg10;
        if (action != null && !TextUtils.isEmpty(action.arg3)) {
            orderNo = action.arg3;
            loadOrder(orderNo);
        }

        // Back navigation closes the whole host activity rather than popping this fragment.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        if (ApiManager.getInstance(getContext()).getUserInfo() != null
                && ApiManager.getInstance(getContext()).getUserInfo().getClient() != null) {
            ApiManager.getInstance(getContext()).getUserInfo().getClient().getRole();
        }

        // At this point the content layout holds only the loading view.
        return getContentLayout();
    }

    /**
     * Runs after every successful load, including the reload after releaseAuth. Each run sets the
     * text and installs new click listeners on the command button and the invoice link, replacing
     * the ones from the previous run.
     */
    private void bindOrderInfo(final OrderInfo info) {
        titleText.setText(info.getStatusName());
        partnerText.setText(info.getShort_name());
        orderIdText.setText(info.getOrder_id());
        // With no nickname, the whole customer row is hidden, not just left blank.
        if (!TextUtils.isEmpty(info.getNickname())) {
            customerText.setText(info.getNickname());
        } else {
            rootView.findViewById(R.id.layout_customer_id).setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(info.getHeadimg()) ) {
            ImageLoader.getInstance(getContext()).loadImage(info.getHeadimg(), customerAvatar);
        }

        channelOrderIdText.setText(info.getSystem_transaction_id());
        // Total, displayed and paid amounts use the order's own currency. The settlement amount
        // uses the currency from StringUtils2.getCurrency instead.
        totalText.setText(StringUtils2.formatAmount(info.getCurrency(),info.getTotal_amount()));
        inputText.setText(StringUtils2.formatAmount(info.getCurrency(),info.getDisplay_amount()));
        paymentText.setText(StringUtils2.formatAmount(info.getCurrency(), info.getCustomer_payment_amount()));
        tradeText.setText(info.getExchange_rate());
        // When clearing_amount is empty, the settlement text keeps whatever the layout set.
        if (!TextUtils.isEmpty(info.getClearing_amount())){
            settleText.setText(StringUtils2.formatAmount(StringUtils2.getCurrency(getContext()),info.getClearing_amount()));
        }
        createTimeText.setText(info.getCreate_time());
        payTimeText.setText(info.getConfirm_time());
        if (!TextUtils.isEmpty(info.getOrder_detail())) {
            ruleText.setText(info.getOrder_detail());
        } else {
            ruleLayout.setVisibility(View.GONE);
        }
        descriptionText.setText(info.getOrder_description());
        statusIconView.setImageResource(getStatusIcon(info));
        channelIconView.setImageResource(info.getChannelIcon());
        // Only status "5" or "6" shows the command button. A pre_auth of "1" labels it as release
        // order; any other value labels it as refund.
        if("5".equals(info.getStatus()) || "6".equals(info.getStatus())) {
            commandButton.setVisibility(View.VISIBLE);
            if ("1".equals(info.getPre_auth())) {
                commandButton.setText(getText(R.string.transaction_detail_release_order));
            } else {
                commandButton.setText(getText(R.string.order_refund));
            }
            // The first click opens the password dialog and returns. After submitRefundPassword
            // succeeds it calls callOnClick, which re-enters this listener with passwordVerified
            // true and goes on to release or refund. The release path rereads arg3 from the
            // arguments rather than using info's order id.
            commandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!passwordVerified){
                        //密码输入框
                        showPasswordDialog();
                        return;
                    }
                    if ("1".equals(info.getPre_auth())) {
                        Action action = (Action) getSerializableArgument();
                        if (action != null && !TextUtils.isEmpty(action.arg3)) {
                            releaseAuth(action.arg3);
                        }
                    } else {
                        showRefundDialog(info);
                    }
                }
            });
        } else {
            commandButton.setVisibility(View.GONE);
        }

        showRefundLogs(info);
        // Only the refund path is auto-triggered. Because passwordVerified starts false, the
        // automatic click first opens the password dialog.
        if (autoCommand && commandButton.getVisibility() == View.VISIBLE
                && !"1".equals(info.getPre_auth())){
            commandButton.callOnClick();
        }

        //直接弹出预览或下载发票框
        if (autoTicket && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            showTicketDialog();
        }
        // Below Q the invoice link is made invisible, which keeps its layout space, while it still
        // receives its click listener below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            ticketView.setVisibility(View.INVISIBLE);
        }
        ticketView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTicketDialog();
            }
        });
    }

    /**
     * Handles the delete key for the six password boxes. The ACTION_DOWN of delete is swallowed
     * (returns true), so only ACTION_UP acts. A focused box with text is cleared; an empty focused
     * box moves focus to the box before it. Example: focus on empty box 4, delete gives focus to
     * box 3 with the cursor at its end, and a second delete clears box 3. The checks run from box
     * 1 to box 6, and focus only moves back to a box already checked, so one key press acts on one
     * box.
     */
    class KeyDeleteListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            StringUtils2.log("------->keyCode:" + keyCode);
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (event.getAction() != KeyEvent.ACTION_UP)
                    return true;
                if (password1.isFocused()
                        && !TextUtils.isEmpty(password1.getText())) {
                    password1.setText("");
                }
                if (password2.isFocused()) {
                    if (!TextUtils.isEmpty(password2.getText())) {
                        password2.setText("");
                    } else {
                        moveFocusToEnd(password1);
                    }
                }
                if (password3.isFocused()) {
                    if (!TextUtils.isEmpty(password3.getText())) {
                        password3.setText("");
                    } else {
                        moveFocusToEnd(password2);
                    }
                }
                if (password4.isFocused()) {
                    if (!TextUtils.isEmpty(password4.getText())) {
                        password4.setText("");
                    } else {
                        moveFocusToEnd(password3);
                    }
                }
                if (password5.isFocused()) {
                    if (!TextUtils.isEmpty(password5.getText())) {
                        password5.setText("");
                    } else {
                        moveFocusToEnd(password4);
                    }
                }
                if (password6.isFocused()) {
                    if (!TextUtils.isEmpty(password6.getText())) {
                        password6.setText("");
                    } else {
                        moveFocusToEnd(password5);
                    }
                }

                return true;
            }
            return false;
        }

        /**
         * Gives focus to the earlier box and puts the cursor after its text, so the next delete
         * clears that text.
         */
        void moveFocusToEnd(EditText v) {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            v.requestFocus();
            v.findFocus();
            Editable editable = v.getText(); // 获得输入框数据
            Selection.setSelection(editable, editable.length()); // 设置光标位置到最后
        }
    }

    /**
     * Only moves focus; the callers that need the keyboard show it separately through
     * InputMethodManager.
     */
    private void focusAndShow(EditText centerInput) {
        centerInput.setFocusable(true);
        centerInput.setFocusableInTouchMode(true);
        centerInput.requestFocus();
        centerInput.findFocus();
    }

    /**
     * Chains the boxes. Once the current box is non-empty, focus moves to next and a submission is
     * tried. The last box is its own next. Clearing a box (by delete or after a failed check)
     * leaves it empty, so the watcher does nothing then.
     */
    class PasswordWatcher implements TextWatcher {
        private EditText current;//当前输入框
        private EditText next;//要跳转的输入框

        public PasswordWatcher(EditText current, EditText next) {
            this.current = current;
            this.next = next;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = current.getText().toString();
            if (!text.equals("")) {
                focusAndShow(next);
                submitRefundPassword();
            }
        }
    }

    /**
     * Called after every non-empty change, but it sends a request only when all six boxes are
     * non-empty. Their text is joined in order from box 1 to box 6 and trimmed. Editing any box
     * while all six are full sends the check again.
     */
    private void submitRefundPassword() {
        if (!TextUtils.isEmpty(password1.getText().toString())
                && !TextUtils.isEmpty(password2.getText().toString())
                && !TextUtils.isEmpty(password3.getText().toString())
                && !TextUtils.isEmpty(password4.getText().toString())
                && !TextUtils.isEmpty(password5.getText().toString())
                && !TextUtils.isEmpty(password6.getText().toString())) {
            StringBuffer spw = new StringBuffer();
            spw.append(password1.getText().toString());
            spw.append(password2.getText().toString());
            spw.append(password3.getText().toString());
            spw.append(password4.getText().toString());
            spw.append(password5.getText().toString());
            spw.append(password6.getText().toString());

            showLoading();
            ApiManager.getInstance(getActivity()).checkRefundPassword(spw.toString().trim(), new Callback<String>() {
                @Override
                public void onError(String code, String msg) {
                    // A failed check clears all six boxes. The first box is refocused and the
                    // keyboard is shown 300 ms later on a new Handler, so the user can type the
                    // password again from the start.
                    dismissDialog();
                    UiUtils.showToast(getActivity(), msg);

                    password1.setText("");
                    password2.setText("");
                    password3.setText("");
                    password4.setText("");
                    password5.setText("");
                    password6.setText("");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            focusAndShow(password1);
                            InputMethodManager inputManager = (InputMethodManager) password1.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(password1, 0);
                        }
                    }, 300);
                }

                @Override
                public void onSuccess(String s) {
                    dismissDialog();
                    passwordVerified = true;
                    dialog.dismiss();
                    commandButton.callOnClick();
                }
            });
        }
    }

    /**
     * Builds one AdapterItem per refund log. createView inflates a row and stores its three
     * TextViews in a ViewHolder tag; updateView refills a reused row. fillView skips any row
     * without that tag. The amount is turned into a string by concatenation before formatting.
     */
    private List<AdapterItem> buildRefundItems(List<RefundInfo> refundLogs) {
        List<AdapterItem> list = new ArrayList<AdapterItem>();
        for (final RefundInfo log : refundLogs) {
            list.add(new AdapterItem(log) {
                @Override
                public View createView(Context context, int position, Object data) {
                    View rootView = LayoutInflater.from(context).inflate(R.layout.list_item_refund_log, null, false);
                    TextView txtRefundTime = (TextView) rootView.findViewById(R.id.txtRefundTime);
                    TextView txtRefundFee = (TextView) rootView.findViewById(R.id.txtRefundFee);
                    TextView txtRefundOperator = (TextView) rootView.findViewById(R.id.txtRefundOperator);
                    rootView.setTag(new ViewHolder(txtRefundTime, txtRefundFee, txtRefundOperator));
                    fillView(PayDetailFragment.this.getContext(), position, rootView, data);
                    return rootView;
                }

                @Override
                public void updateView(Context context, int position, View rootView, Object data) {
                    fillView(PayDetailFragment.this.getContext(), position, rootView, data);
                }
                public void fillView(Context context, int position, View rootView, Object data) {
                    if (rootView.getTag() == null)
                        return;
                    RefundInfo log = (RefundInfo) data;
                    View[] viewHolder = ((ViewHolder) rootView.getTag()).getViews();
                    ((TextView) viewHolder[0]).setText(log.getCreate_time());
                    ((TextView) viewHolder[1]).setText(StringUtils2.formatAmount(log.getCurrency(), log.getAmount() + ""));
                    ((TextView) viewHolder[2]).setText(log.getOperator_name());
                }
            });
        }
        return list;
    }

    /**
     * Also called by releaseAuth to refresh the page. An error replaces all content with the
     * failure view; success puts rootView back in and rebinds it.
     */
    private void loadOrder(String orderNo) {
        MerchantPayManager.create(getContext()).queryOrder(orderNo, new Callback<OrderInfo>() {
            @Override
            public void onError(String code, String msg) {
                getContentLayout().removeAllViews();
                getContentLayout().addView(createFailureView());
            }

            @Override
            public void onSuccess(OrderInfo info) {
                orderInfo = info;
                getContentLayout().removeAllViews();
                getContentLayout().addView(rootView);
                bindOrderInfo(info);
            }
        });
    }

    /**
     * Status "5" gets the success drawable. Statuses "6" and "7" share the refund drawable. Any
     * other status falls back to the channel icon.
     */
    private int getStatusIcon(OrderInfo info) {
        String status = info.getStatus();
        if ("5".equals(status)) {
            return R.drawable.statements_success;
        }else if ("7".equals(status)) {
            return R.drawable.statements_refundsuccessful;
        } else if ("6".equals(status)) {
            return R.drawable.statements_refundsuccessful;
        } else {
            return info.getChannelIcon();
        }
    }

    /**
     * Appends ".pdf" and looks for the file in a fixed folder under external storage. It returns
     * null if either the folder or the file is missing. From N onward the file is exposed through
     * the app's FileProvider authority as a content URI; older versions get a plain file URI.
     */
    private Uri findTicketFile(String fileName) {
        fileName += ".pdf";
        File ticket = null;
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/samplepayca/");
        if (!dir.exists())
            return null;
        ticket = new File(dir, fileName);
        if (!ticket.exists())
            return null;

        Uri ticketUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// 适配 7.0以后的"file uri exposed"
            ticketUri = FileProvider.getUriForFile(getContext(), "com.alphapay.mchapp.FileProvider", ticket); // for "content://xx"
        }else{
            ticketUri = Uri.fromFile(ticket);
        }

        return ticketUri;
    }

    /**
     * Sends the order id, the typed amount text unchanged, the note and the order currency.
     * Success dismisses the loading view and the refund dialog, toasts the returned code, reloads,
     * and posts MessageEvent(1003). Errors only toast and dismiss the loading view.
     */
    private void submitRefund(OrderInfo info, String amount, String note, final DialogInterface dialog) {
        showLoading();
        MerchantPayManager.create(getContext()).submitRefund(info.getOrder_id(), amount, note, info.getCurrency(), new Callback<BaseBean>() {
            @Override
            public void onError(String code, String msg) {
                UiUtils.showToast(getContext(), msg);
                dismissDialog();
            }

            @Override
            public void onSuccess(BaseBean baseBean) {
                dismissDialog();
                dialog.dismiss();
                UiUtils.showToast(getContext(), baseBean.getCode());
                // 重新加载
                reloadFragment();

                EventBus.getDefault().post(new MessageEvent(1003));
            }
        });
    }

    /**
     * When AppConfig.debugMode is false, only a no-permission toast is shown. Otherwise the three
     * order amounts are parsed as BigDecimal before the dialog opens, so a non-numeric amount
     * string throws NumberFormatException here.
     */
    private void showRefundDialog(final OrderInfo info) {
        if(!AppConfig.debugMode){
            UiUtils.showToast(getContext(), R.string.view_without_permission);
            return;
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_refund, null, false);
        TextView txtOrderAmount = (TextView) view.findViewById(R.id.txtOrderAmount);
        TextView txtRefundAmount = (TextView) view.findViewById(R.id.txtRefundAmount);
        TextView txtRefundCmd = (TextView) view.findViewById(R.id.txtRefundCmd);
        final EditText amount = (EditText) view.findViewById(R.id.edtRefund);
        final EditText note = (EditText) view.findViewById(R.id.edtRefundRemark);
        BigDecimal txAmount = new BigDecimal(info.getTotal_amount());
        BigDecimal customPayment = new BigDecimal(info.getCustomer_payment_amount());
        BigDecimal refundFee = new BigDecimal(info.getRefund_fee());
        txtOrderAmount.setText(StringUtils2.formatAmount(info.getCurrency(),info.getTotal_amount()));
        txtRefundAmount.setText(StringUtils2.formatAmount(info.getCurrency(),info.getRefund_fee()));
        txtRefundCmd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills the field with the largest refundable amount: customer payment minus
                // refund_fee, rounded down to two places. Example: 100.00 minus 0.60 gives 99.40,
                // and 10.005 minus 0 gives 10.00.
                BigDecimal refundAmount = customPayment.subtract(refundFee).setScale(2, BigDecimal.ROUND_DOWN);
                amount.setText(StringUtils2.formatAmount(info.getCurrency(),refundAmount+""));
                amount.setSelection(amount.getText().length());

            }
        });
        UiUtils.showViewDialog(getContext(), R.string.payment_refund, view, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty or unparseable amount falls through to the amount-needed toast, because
                // the catch swallows NumberFormatException. An amount above the maximum clears the
                // field and shows the too-much toast. The comparison is done in double, so with a
                // maximum of 99.40, typing 99.41 is rejected and typing 99.40 is submitted as
                // text.
                String amountText = amount.getText().toString();
                String noteText = note.getText().toString();
                if (!TextUtils.isEmpty(amountText)) {
                    try {
                        Double typedAmount = Double.valueOf(amountText);
                        //用户实付-退款手续费 = 最大退款金额
                        BigDecimal refundAmount = customPayment.subtract(refundFee).setScale(2, BigDecimal.ROUND_DOWN);
                        if (typedAmount > refundAmount.doubleValue()){
                            UiUtils.showToast(getContext(), R.string.order_refund_amount_more);
                            amount.setText("");
                            return;
                        }
                        submitRefund(info, amountText, noteText, dialog);
                        return;
                    } catch (NumberFormatException e) {
                    }
                }
                UiUtils.showToast(getContext(), R.string.order_refund_amount_need);
            }
        });
    }

    /**
     * Calls cancelOrder for the given number. On success it reloads using arg3 from the arguments,
     * which the button listener checked was non-empty before calling, and posts
     * MessageEvent(1015).
     */
    public void releaseAuth(String tradeOrderNo) {
        showLoading();
        MerchantPayManager.create(getContext()).cancelOrder(tradeOrderNo,new Callback<String>() {

            @Override
            public void onError(String code, String msg) {
                UiUtils.showToast(getContext(),msg);
                dismissDialog();
            }

            @Override
            public void onSuccess(String str) {
                Action action = (Action) getSerializableArgument();
                loadOrder(action.arg3);
                dismissDialog();

                EventBus.getDefault().post(new MessageEvent(1015));
            }
        });
    }

    /**
     * 显示密码验证框
     */
    public void showPasswordDialog() {
        // Builds new boxes on every call and rebinds the fields to them. The watchers chain box 1
        // to box 2 and so on, with box 6 pointing to itself, and all six share one
        // KeyDeleteListener.
        View divView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_refundpwd_confirm, null, false);

        password1 = (EditText) divView.findViewById(R.id.edit_password1);
        password2 = (EditText) divView.findViewById(R.id.edit_password2);
        password3 = (EditText) divView.findViewById(R.id.edit_password3);
        password4 = (EditText) divView.findViewById(R.id.edit_password4);
        password5 = (EditText) divView.findViewById(R.id.edit_password5);
        password6 = (EditText) divView.findViewById(R.id.edit_password6);

        password1.addTextChangedListener(new PasswordWatcher(password1, password2));
        password2.addTextChangedListener(new PasswordWatcher(password2, password3));
        password3.addTextChangedListener(new PasswordWatcher(password3, password4));
        password4.addTextChangedListener(new PasswordWatcher(password4, password5));
        password5.addTextChangedListener(new PasswordWatcher(password5, password6));
        password6.addTextChangedListener(new PasswordWatcher(password6, password6));

        KeyDeleteListener keyDel = new KeyDeleteListener();
        password1.setOnKeyListener(keyDel);
        password2.setOnKeyListener(keyDel);
        password3.setOnKeyListener(keyDel);
        password4.setOnKeyListener(keyDel);
        password5.setOnKeyListener(keyDel);
        password6.setOnKeyListener(keyDel);

        // Stored in the field so that a successful password check can close this dialog.
        dialog = UiUtils.showViewDialog(getContext(), getString(R.string.my_settings_change_pwd_tip4), divView);

        // Focus and keyboard are requested 300 ms after the dialog is shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                focusAndShow(password1);
                InputMethodManager inputManager = (InputMethodManager) password1.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(password1, 0);
            }
        }, 300);
    }

    /**
     * 显示设置发票框
     */
    public void showTicketDialog() {
        // Both buttons build a new file name by hashing orderNo with the current millisecond time,
        // so the name changes on every click. If findTicketFile finds that exact file, the
        // matching message goes straight to ticketHandler. Otherwise a download starts with mode 1
        // to send or mode 0 to preview.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_ticket, null, false);
        Button btnSendTicket = view.findViewById(R.id.btn_send_ticket);
        Button btnPreTicket = view.findViewById(R.id.btn_pre_ticket);
        PopupDialog popupDialog = UiUtils.showViewDialog(getContext(), getString(R.string.payment_ticket_send), view);

        //send invoice
        btnSendTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ticketFileName = "ticket_" + Md5Utils.md5(orderNo + System.currentTimeMillis());
                Uri uri = findTicketFile(ticketFileName);
                if (uri != null) {
                    ticketHandler.sendEmptyMessage(1);
                }else {
                    showLoading();
                    PdfDownloader.downloadOrderPdf(getContext(), 1, orderNo, ticketFileName, ticketHandler);
                }
                // Only the send button closes the popup; the preview button leaves it open.
                popupDialog.dismiss();
            }
        });

        //preview invoice
        btnPreTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ticketFileName = "ticket_" + Md5Utils.md5(orderNo + System.currentTimeMillis());
                Uri uri = findTicketFile(ticketFileName);
                if (uri != null) {
                    ticketHandler.sendEmptyMessage(0);
                }else {
                    showLoading();
                    PdfDownloader.downloadOrderPdf(getContext(), 0, orderNo, ticketFileName, ticketHandler);
                }
            }
        });
    }

    /**
     * Created at field initialisation with the no-argument constructor, so it uses the Looper of
     * the thread that builds the fragment. Every message first dismisses the loading view. what 0
     * opens the invoice page only when a Uri is attached, what 1 shares the attached Uri, and what
     * 100 shows the download-error toast.
     */
    private Handler ticketHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            dismissDialog();
            if (msg.what == 0) {
                Uri uri = (Uri) msg.obj;
                if (uri != null) {
                    //预览发票
                    Action actionFile = new Action(1032);
                    actionFile.arg4 = uri.toString();
                    actionFile.what = 1;
                    openPageWithTitle(actionFile, R.string.invoice_assistant);
                }
            }else if (msg.what == 1) {
                // 发送发票
                Uri uri = (Uri) msg.obj;
                StringUtils2.shareFile(getContext(), uri);
            }else if (msg.what == 100) {
                //下载失败
                UiUtils.showToast(getContext(), R.string.invoice_assistant_error);
            }
        }
    };

}
