/*
 * Builds the "my" menu screen: the merchant's name, ID and logo, plus a list of rows that each
 * open another page. It shows client info cached by ApiManager at once, then fetches fresh info
 * and redraws with it when the fetch succeeds. It reads the client role from the cached user info
 * and hides the bank row when the role is 3. After the logo lays out, a one-time layout pass
 * resizes the logo's container into a square as wide as the logo's diagonal. Every row click goes
 * to onClick, which builds an Action with a page code and opens it.
 */
package com.velrania.gfPay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velrania.gfPay.AlphaPayApplication;
import com.velrania.gfPay.R;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.bean.UserClientInfo;
import com.velrania.gfPay.bean.UserInfo;
import com.velrania.gfPay.api.ApiManager;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.image.ImageLoader;
import com.velrania.gfPay.image.UiUtils;
import com.velrania.gfPay.image.StringUtils2;

public class MyFragment extends BaseFragment implements View.OnClickListener {

    SimpleDraweeView iconView;

    TextView nameView;

    TextView idView;

    UserInfo userInfo;

    LinearLayout iconLayout;

    /**
     * Stays -1 when there is no cached user info or it has no client.
     */
    private int role = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my, container, false);
        userInfo = ApiManager.getInstance(getContext()).getUserInfo();
        if(userInfo != null){
            // The same role lookup is repeated after the click listeners are set up, and both
            // lookups give the same result from the cached user info.
            role = ApiManager.getInstance(getContext()).getUserInfo().getClient() != null ? ApiManager.getInstance(getContext()).getUserInfo().getClient().getRole() : -1;
        }

        UiUtils.setStatusBarMode(getActivity(), true);
        iconLayout = (LinearLayout) v.findViewById(R.id.layout_ivIcon);
        v.findViewById(R.id.rlPartner).setOnClickListener(this);
        v.findViewById(R.id.rlSurcharge).setOnClickListener(this);
        v.findViewById(R.id.rlQRCode).setOnClickListener(this);
        v.findViewById(R.id.rlBank).setOnClickListener(this);
        v.findViewById(R.id.rlAboutUs).setOnClickListener(this);
        v.findViewById(R.id.rlPaySetting).setOnClickListener(this);
        v.findViewById(R.id.rlCustomerService).setOnClickListener(this);
        v.findViewById(R.id.rlHelp).setOnClickListener(this);

        if(ApiManager.getInstance(getContext()).getUserInfo() != null){
            role = ApiManager.getInstance(getContext()).getUserInfo().getClient() != null ? ApiManager.getInstance(getContext()).getUserInfo().getClient().getRole() : -1;
        }
        // The bank row stays clickable but is hidden, so only users whose role is not 3 can reach
        // the bank page.
        if(role == 3){
            v.findViewById(R.id.rlBank).setVisibility(View.GONE);
        }

        v.findViewById(R.id.rlSettings).setOnClickListener(this);

        iconView = (SimpleDraweeView) v.findViewById(R.id.ivIcon);
        nameView = (TextView) v.findViewById(R.id.txtName);
        idView = (TextView) v.findViewById(R.id.txtID);

        userInfo = ApiManager.getInstance(getContext()).getUserInfo();

        // Shows the cached client info right away; the fetch callback redraws with fresh data only
        // if the fetch succeeds.
        loadUserClientInfo();

        showClientInfo(this.userInfo != null ? this.userInfo.getClient() : null);

        return v;
    }

    private void showClientInfo(UserClientInfo userClientInfo) {
        // Does nothing when either the outer info or its inner client is null, so the views keep
        // their layout defaults or earlier values.
        if (userClientInfo != null && userClientInfo.getClient() != null) {
            nameView.setText(userClientInfo.getClient().getShort_name());
            idView.setText(StringUtils2.format(getResources().getString(R.string.my_partner_id), userClientInfo.getClient().getClient_moniker()));
            StringUtils2.log("----->info.getClient().getLogo_url()" + userClientInfo.getClient().getLogo_url());
            ImageLoader.getInstance(getContext()).loadImageAspectRatio(userClientInfo.getClient().getLogo_url(), iconView, 0);
            // Each call adds a new listener. Each one has its own layoutDone counter, so it
            // resizes at most once.
            iconView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                int layoutDone = 0;

                @Override
                public void onGlobalLayout() {
                    StringUtils2.log("----->onGlobalLayout");
                    int iconWidth = iconView.getWidth();
                    int iconHeight = iconView.getHeight();
                    // A height under 10 pixels is taken to mean the logo has not laid out yet, so
                    // the listener waits for a later layout pass.
                    if (iconHeight < 10 || layoutDone > 0) {
                        return;
                    }
                    // square container large enough to hold the icon's diagonal
                    double diagonal = Math.sqrt(iconWidth * iconWidth + iconHeight * iconHeight);
                    // For a 60 by 80 pixel logo, the diagonal is sqrt(3600 + 6400) = 100, so the
                    // container becomes 100 by 100. The logo keeps its measured 60 by 80, so it
                    // fits in the square even when rotated.
                    iconLayout.getLayoutParams().width = (int) diagonal;
                    iconLayout.getLayoutParams().height = (int) diagonal;
                    iconView.getLayoutParams().height = iconHeight;
                    iconView.getLayoutParams().width = iconWidth;
                    iconLayout.requestLayout();
                    layoutDone++;
                }
            });
        }
    }

    private void loadUserClientInfo() {
        ApiManager.getInstance(getContext()).fetchUserClientInfo(new Callback<UserClientInfo>() {
            @Override
            public void onSuccess(UserClientInfo userClientInfo) {
                showClientInfo(userClientInfo);
            }

            // Errors are ignored, so the screen keeps showing the cached info.
            @Override
            public void onError(String code, String message) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Every case sets what to 1 and opens its page with a title string resource, except pay
        // settings, which opens a generic page with an empty title.
        switch (v.getId()) {
            case R.id.rlPartner:
                Action action = new Action(1022);
                action.what = 1;
                openPageWithTitle(action, R.string.my_menu_partner);
                break;

            case R.id.rlCustomerService:
                action = new Action(1031);
                action.arg3 = "https://www.merchant-portal.example/api/chat.php";
                action.what = 1;
                openPageWithTitle(action, R.string.my_menu_customer_service);
                break;
            case R.id.rlHelp:
                action = new Action(1031);
                String language = AlphaPayApplication.getInstance().getLanguage();
                // When the app language is "1", the help page uses the first manual address; any
                // other value, including null, uses the default one.
                if("1".equals(language)){
                    action.arg3 = "https://www.merchant-portal.example/zh/user-manual-cn/";

                }else {
                    action.arg3 = "https://www.merchant-portal.example/user-manual/";
                }
                action.what = 1;
                openPageWithTitle(action, R.string.my_menu_help);
                break;

            case R.id.rlSettings:
                action = new Action(1026);
                action.what = 1;
                openPageWithTitle(action, R.string.my_settings_title);
                break;

            case R.id.rlBank:
                action = new Action(1025);
                action.what = 1;
                openPageWithTitle(action, R.string.my_bank_title);
                break;

            case R.id.rlSurcharge:
                action = new Action(1024);
                action.what = 1;
                openPageWithTitle(action, R.string.my_surcharge_title);
                break;

            case R.id.rlAboutUs:
                action = new Action(3001);
                action.what = 1;
                openPageWithTitle(action, R.string.my_settings_title);
                break;

            case R.id.rlQRCode:
                action = new Action(1012);
                action.what = 1;
                openPageWithTitle(action, R.string.payment_title_partner_qrcode);
                break;

            case R.id.rlPaySetting:
                action = new Action(3005);
                action.what = 1;
                openGenericPage(action, "");
                break;
        }
    }
}
