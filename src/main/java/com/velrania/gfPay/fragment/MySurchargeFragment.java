/*
 * Shows and edits a merchant's surcharge settings. onCreateView binds the views and puts a loading
 * view in the content layout. When a logged-in client exists, it starts two independent requests:
 * loadSurchargeInfo sets five on/off icons, and loadChannels stores the allowed rate range, swaps
 * rootView into the content layout and fills the channel list. Each icon keeps its state in its
 * view tag, "1" for on and "0" for off; setSwitchState writes the tag, toggleSwitch flips it and
 * the update methods read it to choose the value they send. Tapping the rate row opens a dialog
 * whose input is checked against minRate and maxRate before submitCustomRate sends it.
 */
package com.velrania.gfPay.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrania.gfPay.R;
import com.velrania.gfPay.api.ApiManager;
import com.velrania.gfPay.api.MerchantPayManager;
import com.velrania.gfPay.bean.ClientPayChannel;
import com.velrania.gfPay.bean.SurchargeInfo;
import com.velrania.gfPay.bean.UserInfo;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.image.StringUtils2;
import com.velrania.gfPay.image.UiUtils;
import com.velrania.gfPay.view.adapter.AdapterItem;
import com.velrania.gfPay.view.adapter.ItemAdapter;
import com.velrania.gfPay.view.adapter.ViewHolder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MySurchargeFragment extends BaseFragment {
    View rootView;
    private Toolbar toolbar2;
    ListView channelList;
    TextView cleanDayText;
    TextView surchargeRateText;

    ImageView requireCustomerIcon;
    ImageView requireRemarkIcon;
    ImageView qrcodeSurchargeIcon;
    ImageView retailSurchargeIcon;
    ImageView gatewaySurchargeIcon;
    RelativeLayout updateRow;

    UserInfo userInfo;
    /**
     * Upper bound for a custom rate, set only when loadChannels succeeds; while it stays 0
     * showRateDialog refuses to open.
     */
    int maxRate;
    /**
     * Lower bound for a custom rate, taken from the channel response's rate value.
     */
    double minRate;

    /**
     * Fills the clean-days and current-rate texts, then builds one list row per channel. Each row
     * keeps a ViewHolder whose views are name, rate and time in that order, and fillView relies on
     * that order when it reads views[0] to views[2].
     */
    private void showChannels(ClientPayChannel resp) {
        cleanDayText.setText(StringUtils2.format(getString(R.string.my_surcharge_avail_date_val), String.valueOf(resp.getClean_days())));
        surchargeRateText.setText(resp.getCustomer_surcharge_rate() + "%");

        List<AdapterItem> items = new ArrayList<>();
        List<ClientPayChannel.ChannelInfo> channels = resp.getChannels();
        for (ClientPayChannel.ChannelInfo item : channels) {
            items.add(new AdapterItem(item) {
                @Override
                public View createView(Context context, int position, Object obj) {
                    View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_client_pay_channel, null, false);
                    TextView txtName = itemView.findViewById(R.id.txtName);
                    TextView txtRate = itemView.findViewById(R.id.txtRate);
                    TextView txtTime = itemView.findViewById(R.id.txtTime);
                    itemView.setTag(new ViewHolder(txtName, txtRate, txtTime));
                    fillView(MySurchargeFragment.this.getContext(), position, itemView, obj);
                    return itemView;
                }

                @Override
                public void updateView(Context context, int position, View itemView, Object obj) {
                    fillView(MySurchargeFragment.this.getContext(), position, itemView, obj);
                }

                public void fillView(Context context, int position, View itemView, Object obj) {
                    // A view without a ViewHolder tag is left as it is rather than cast.
                    if (itemView.getTag() == null) {
                        return;
                    }
                    ClientPayChannel.ChannelInfo item = (ClientPayChannel.ChannelInfo) obj;
                    ViewHolder viewHolder = (ViewHolder) itemView.getTag();
                    View[] views = viewHolder.getViews();
                    TextView txtName = (TextView) views[0];
                    TextView txtRate = (TextView) views[1];
                    TextView txtTime = (TextView) views[2];
                    txtName.setText(item.getChannel());
                    txtRate.setText(item.getRate() + "%");
                    // The date text is a format string given the channel's from and to values in
                    // that order.
                    txtTime.setText(StringUtils2.format(MySurchargeFragment.this.getString(R.string.my_surcharge_avail_date_between), item.getFrom(), item.getTo()));
                }
            });
        }
        ItemAdapter adapter = new ItemAdapter(getContext());
        adapter.setItems(items);
        channelList.setAdapter(adapter);
        UiUtils.setListViewHeight(channelList);

    }

    private void loadChannels() {
        // The client id goes in as a string built by concatenation, e.g. 1024 becomes "1024"; the
        // first argument is passed empty.
        MerchantPayManager.create(getContext()).fetchClientPayChannel("", "" + userInfo.getClient().getClient_id(), new Callback<ClientPayChannel>() {
            @Override
            public void onError(String statusCode, String statusMessage) {
                // On failure the loading view is replaced by a failure view, so rootView is not
                // shown and maxRate stays 0.
                getContentLayout().removeAllViews();
                getContentLayout().addView(createFailureView());
            }

            @Override
            public void onSuccess(ClientPayChannel result) {
                // The bounds are stored before the list is shown, so the rate dialog can validate
                // input as soon as the screen appears.
                maxRate = result.getMax_customer_surcharge_rate();
                minRate = result.getRate_value();
                getContentLayout().removeAllViews();
                // rootView replaces the loading view placed in onCreateView.
                getContentLayout().addView(rootView);
                showChannels(result);
            }
        });
    }

    private void loadSurchargeInfo() {
        MerchantPayManager.create(getContext()).fetchSurchargeInfo(new Callback<SurchargeInfo>() {
            // A failed fetch leaves the icons untagged; toggleSwitch and the update methods treat
            // an untagged icon as off.
            @Override
            public void onError(String statusCode, String statusMessage) {
            }

            @Override
            public void onSuccess(SurchargeInfo result) {
                applySurchargeInfo(result);
            }
        });
    }

    /**
     * Records the state in the tag as "1" or "0" and shows the matching on or off drawable.
     */
    private void setSwitchState(ImageView imageView, boolean value) {
        int resId;
        if (value) {
            imageView.setTag("1");
            resId = R.drawable.setting_checkbox_bg_open;
        } else {
            imageView.setTag("0");
            resId = R.drawable.setting_checkbox_bg_close;
        }
        imageView.setImageResource(resId);
    }

    private void applySurchargeInfo(SurchargeInfo info) {
        setSwitchState(requireCustomerIcon, info.isRequire_custinfo());
        setSwitchState(requireRemarkIcon, info.isRequire_remark());
        setSwitchState(qrcodeSurchargeIcon, info.isQrcode_surcharge());
        setSwitchState(retailSurchargeIcon, info.isRetail_surcharge());
        setSwitchState(gatewaySurchargeIcon, info.isApi_surcharge());
    }

    /**
     * Flips the icon: only a "1" tag turns it off, while "0" or no tag turns it on. A null icon is
     * ignored.
     */
    private void toggleSwitch(ImageView imageView) {
        if (null == imageView) {
            return;
        }
        int resId;
        if ("1".equals(imageView.getTag())) {
            imageView.setTag("0");
            resId = R.drawable.setting_checkbox_bg_close;
        } else {
            imageView.setTag("1");
            resId = R.drawable.setting_checkbox_bg_open;
        }
        imageView.setImageResource(resId);
    }

    private void showRateDialog() {
        // A zero or negative maximum means no usable range was loaded, so the dialog is not
        // offered.
        if (maxRate <= 0) {
            UiUtils.showToast(getContext(), R.string.my_surcharge_no_info);
            return;
        }

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_udpate_surcharge, null, false);
        final EditText input = contentView.findViewById(R.id.edtRate);
        // The hint shows the allowed range, e.g. minRate 0.5 and maxRate 3 give "0.5 - 3".
        input.setHint(minRate + " - " + maxRate);
        UiUtils.showViewDialog(getContext(), R.string.my_surcharge_customer_define, contentView, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = input.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    UiUtils.showToast(getContext(), R.string.my_surcharge_input_tip);
                    return;
                }
                try {
                    double f = Double.valueOf(text);
                    // Both ends are allowed: with range 0.5 to 3, an input of 3 passes and 3.01 is
                    // refused.
                    if (f < minRate || f > maxRate) {
                        UiUtils.showToast(getContext(), R.string.my_surcharge_avail_rate_need);
                        return;
                    }
                    // The rate is rebuilt from the typed text rather than from the double, then
                    // truncated to four decimals, e.g. "2.56789" becomes "2.5678" and "2" becomes
                    // "2.0000".
                    BigDecimal bigDecimal = new BigDecimal(text);
                    bigDecimal = bigDecimal.setScale(4, BigDecimal.ROUND_DOWN);
                    submitCustomRate(bigDecimal.toString(), dialog);
                } catch (NumberFormatException e) {
                    // Reached for text that Double.valueOf rejects, and also for text it accepts
                    // but the BigDecimal constructor rejects, such as a trailing "d" or
                    // surrounding spaces.
                    UiUtils.showToast(getContext(), R.string.my_surcharge_avail_rate_need);
                }
            }
        });
    }

    /**
     * Shows a loading dialog and sends the rate; either result closes both the loading dialog and
     * the rate dialog.
     */
    private void submitCustomRate(final String rate, final DialogInterface dialog) {
        showLoading();
        ApiManager.getInstance(getContext()).setCustomRate(rate, new Callback<String>() {
            @Override
            public void onError(String statusCode, String statusMessage) {
                // On error the server's message is shown as given.
                dialog.dismiss();
                dismissDialog();
                UiUtils.showToast(getContext(), statusMessage);
            }

            @Override
            public void onSuccess(String result) {
                dismissDialog();
                dialog.dismiss();
                UiUtils.showToast(getContext(), R.string.my_surcharge_customized_rate_ok);
                // The shown rate is the submitted string, not a value read back from the server.
                surchargeRateText.setText(rate + "%");

            }
        });
    }

    private void updateSurchargeOption(final String key, final ImageView imageView) {
        String userId = String.valueOf(userInfo.getClient().getClient_id());
        // Sends the opposite of the current state: tag "1" sends "false", and any other tag,
        // including none (shown off), sends "true", as toggleSwitch reads it. The switch flips
        // only after the server succeeds and stays as it was on error.
        String value = "1".equals(imageView.getTag()) ? "false" : "true";
        showLoading();
        MerchantPayManager.create(getContext()).updateSurcharge(userId, key, value, new Callback<String>() {
            @Override
            public void onError(String statusCode, String statusMessage) {
                dismissDialog();
            }

            @Override
            public void onSuccess(String result) {
                toggleSwitch(imageView);
                dismissDialog();
            }
        });
    }

    /**
     * Same flow as updateSurchargeOption, but it sends only the key and value through ApiManager,
     * with no client id.
     */
    private void updateRequireOption(final String key, final ImageView iconView) {
        showLoading();
        String value = "1".equals(iconView.getTag()) ? "false" : "true";
        ApiManager.getInstance(getContext()).setOption(key, value, new Callback<String>() {
            @Override
            public void onError(String statusCode, String statusMessage) {
                // On error only the loading dialog closes; the icon keeps its state and no message
                // is shown.
                dismissDialog();
            }

            @Override
            public void onSuccess(String result) {
                toggleSwitch(iconView);
                dismissDialog();
            }
        });
    }

    /**
     * Routes each tappable view to its action; the string keys are the option names sent to the
     * server, and each icon passed is the one whose tag decides the value sent.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivRequireCustomer:
                    updateRequireOption("require_custinfo", requireCustomerIcon);
                    break;
                case R.id.ivRequireRemark:
                    updateRequireOption("require_remark", requireRemarkIcon);
                    break;
                case R.id.ivSurchargeGateway:
                    updateSurchargeOption("api_surcharge", gatewaySurchargeIcon);
                    break;
                case R.id.ivSurchargeQRCode:
                    updateSurchargeOption("qrcode_surcharge", qrcodeSurchargeIcon);
                    break;
                case R.id.ivSurchargeRetail:
                    updateSurchargeOption("retail_surcharge", retailSurchargeIcon);
                    break;
                case R.id.rlUpdateSurcharge:
                    showRateDialog();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_surcharge_config, container, false);
        toolbar2 = rootView.findViewById(R.id.toolbar);

        // The scroll view's height is the screen height less 73 dp, e.g. 1920 px on a 3x-density
        // screen gives 1920 - 219 = 1701 px.
        int height = UiUtils.getScreenHeight(getContext());
        height -= UiUtils.dpToPx(getContext(), 73);
        NestedScrollView scrollView = rootView.findViewById(R.id.nscrollview);
        ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
        layoutParams.height = height;

        UiUtils.setStatusBarMode(getActivity(), false);
        UiUtils.fitStatusBar(getContext(), toolbar2);
        // The loading view stays in the content layout until loadChannels replaces it with
        // rootView or a failure view.
        getContentLayout().addView(createLoadingView());
        updateRow = rootView.findViewById(R.id.rlUpdateSurcharge);
        channelList = rootView.findViewById(R.id.lvChannels);
        cleanDayText = rootView.findViewById(R.id.txtCleanDay);
        surchargeRateText = rootView.findViewById(R.id.txtSurchargeRate);
        requireCustomerIcon = rootView.findViewById(R.id.ivRequireCustomer);
        requireRemarkIcon = rootView.findViewById(R.id.ivRequireRemark);
        qrcodeSurchargeIcon = rootView.findViewById(R.id.ivSurchargeQRCode);
        retailSurchargeIcon = rootView.findViewById(R.id.ivSurchargeRetail);
        gatewaySurchargeIcon = rootView.findViewById(R.id.ivSurchargeGateway);
        requireCustomerIcon.setOnClickListener(clickListener);
        requireRemarkIcon.setOnClickListener(clickListener);
        retailSurchargeIcon.setOnClickListener(clickListener);
        qrcodeSurchargeIcon.setOnClickListener(clickListener);
        gatewaySurchargeIcon.setOnClickListener(clickListener);
        updateRow.setOnClickListener(clickListener);
        toolbar2.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation closes the whole activity.
                getActivity().finish();
            }
        });

        // Without a logged-in client there is no client id for the requests, so the activity
        // closes and no request starts.
        userInfo = ApiManager.getInstance(getContext()).getUserInfo();
        if (null == userInfo || null == userInfo.getClient()) {
            UiUtils.showToast(getContext(), R.string.user_login_need);
            getActivity().finish();
            return rootView;
        }
        loadSurchargeInfo();
        loadChannels();

        // The content layout is returned, not rootView, because loadChannels later swaps rootView
        // into it.
        return getContentLayout();
    }
}
