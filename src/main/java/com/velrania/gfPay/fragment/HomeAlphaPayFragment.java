/*
 * Drives a merchant home screen: it fetches yesterday's and today's trading figures, promotional
 * banners, a pay-feature flag and a theme, and fills fixed views and a grid of menu shortcuts from
 * them. onCreateView binds the views, reads the user's role, builds the menu and starts each load.
 * onFilterChanged repeats the loads for a newly chosen merchant and is reached from the partner
 * picker, pull-to-refresh and two EventBus codes. The fields merchantId, currency, role and
 * themeStyle are shared state read by the async callbacks, the menu cells and the click handlers.
 * Taps open in-app pages through Action codes or start QRCodeActivity, after role, pay-flag and
 * media-permission checks.
 */
package com.velrania.gfPay.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velrania.gfPay.QRCodeActivity;
import com.velrania.gfPay.R;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.bean.ActivityInfo;
import com.velrania.gfPay.bean.ActivityList;
import com.velrania.gfPay.bean.ThemeStyle;
import com.velrania.gfPay.bean.TransactionOfDay;
import com.velrania.gfPay.bean.TransactionRec;
import com.velrania.gfPay.api.ApiManager;
import com.velrania.gfPay.api.AppService;
import com.velrania.gfPay.api.TransactionManager;
import com.velrania.gfPay.common.AppConfig;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.event.MessageEvent;
import com.velrania.gfPay.image.StringUtils2;
import com.velrania.gfPay.image.ImageLoader;
import com.velrania.gfPay.image.PermissionUtils;
import com.velrania.gfPay.image.UiUtils;
import com.velrania.gfPay.view.PartnerView;
import com.velrania.gfPay.view.adapter.AdapterItem;
import com.velrania.gfPay.view.adapter.ItemAdapter;
import com.velrania.gfPay.view.banner.CustomBanner;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HomeAlphaPayFragment extends BaseFragment {
    /**
     * Width in pixels of one menu column; setupMenu sets it to a quarter of the screen width and
     * changes it to a third when the menu has six entries or fewer.
     */
    private int columnWidth;
    private TextView tradeAmountText;
    private TextView tradeCountText;
    private TextView tradeCustomersText;
    private TextView yesterdaySymbolText;
    private TextView tradeAmountTodayText;
    private TextView tradeCountTodayText;
    private TextView tradeCustomersTodayText;
    private TextView tradeAmountSymbolText;
    private GridView menuGrid;
    private ItemAdapter menuAdapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Merchant whose figures are loaded; it stays empty until onFilterChanged receives one, and
     * while empty, onFilterChanged runs loadTransactions without the loading dialog.
     */
    private String merchantId = "";
    /**
     * Currency code passed to StringUtils2.formatAmount; setupTexts fills it from the user's
     * server config and leaves "" when the user info or its config is absent.
     */
    private String currency = "";
    private CustomBanner banner;
    private TextView balanceText;
    private TextView wechatRateText;
    private TextView alipayRateText;
    private TextView balanceTipText;
    private SimpleDraweeView topBg;
    private SimpleDraweeView payIcon;
    private SimpleDraweeView qrIcon;
    private SimpleDraweeView transactionIcon;
    /**
     * Height given to the whole menu grid; each cell gets half of it, so the grid holds two rows
     * of cells.
     */
    private int menuItemHeight;
    /**
     * Null until loadTheme succeeds; while null, MenuGridItem cells show only their bundled icons.
     */
    private ThemeStyle themeStyle;
    /**
     * Role of the logged-in client, -1 when unknown; role 3 hides the day panels and is refused
     * four of the menu pages.
     */
    private int role = -1;


    /**
     * Replaces the banner contents with the given activities; a null or empty list returns early
     * and leaves whatever the banner already shows. The autoplay interval (6000 ms) and
     * page-scroll duration (200 ms) are set only when there are two or more items.
     */
    private void showBanners(List<ActivityInfo> bannerItems) {

        if (bannerItems == null || bannerItems.isEmpty()) {
            return;
        }

        if (bannerItems.size() > 1) {
            banner.setAutoPlayInterval(6000);
            banner.setScrollDuration(200);
        }
        // createView makes a bare image view that fills the slot, and bindView loads the item's
        // page_desc into it as an image URL with corner radius 10 and a gray placeholder.
        banner.setData(new CustomBanner.BannerAdapter<ActivityInfo>() {
            @Override
            public View createView(Context context, int position) {
                SimpleDraweeView view = new SimpleDraweeView(getContext());
                view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                view.setAdjustViewBounds(true);
                view.setScaleType(ImageView.ScaleType.FIT_START);
                return view;
            }

            @Override
            public void bindView(Context context, View view, int position, ActivityInfo itemData) {
                ImageLoader.getInstance(getContext()).loadImageFitXY(itemData.getPage_desc(), (SimpleDraweeView) view, 10, R.drawable.alpha_defalut_gray_hor);
            }

        }, bannerItems);
        // A tap opens page code 1006 with the tapped item's article id in arg3.
        banner.setOnItemClickListener(new CustomBanner.OnBannerClickListener<ActivityInfo>() {
            @Override
            public void onBannerClick(int position, ActivityInfo itemData) {
                Action action = new Action(1006);
                action.what = 1;
                action.arg3 = itemData.getArticle_id();
                openPage(action);
            }
        });
    }


    /**
     * Requests the home_page activity list and hands its data to showBanners; errors are ignored,
     * so a failed request leaves the banner unchanged.
     */
    private void loadActivities() {
        AppService.getInstance(getContext()).listActivities("home_page", "0", "5", new Callback<ActivityList>() {
            @Override
            public void onError(String error_code, String error_desc) {

            }

            @Override
            public void onSuccess(ActivityList page) {
                List<ActivityInfo> bannerItems = page.getData();
                showBanners(bannerItems);
            }
        });
    }

    /**
     * Queries transaction records over a seven-day window ending today and shows yesterday's row
     * through fillDailyStats; showLoading decides whether a loading dialog is shown and dismissed
     * around the request.
     */
    private void loadTransactions(final boolean showLoading) {
        long now = System.currentTimeMillis();
        String endDate = StringUtils2.formatDate(now, "yyyyMMdd");
        // 24 * 3600 * 1000 * 7 is 604,800,000 ms, i.e. seven days; the product is computed in int
        // arithmetic and then subtracted from the long timestamp.
        long startTime = now - 24 * 3600 * 1000 * 7;
        String startDate = StringUtils2.formatDate(startTime, "yyyyMMdd");
        // Yesterday is formatted as MM-dd, not yyyyMMdd, because fillDailyStats compares it by
        // string equality with each record's trade_date; a record dated in any other format never
        // matches.
        final String yesterday = StringUtils2.formatDate(now - 24 * 3600 * 1000, "MM-dd");
        if (showLoading) {
            showLoading();
        }
        TransactionManager transactionManager = TransactionManager.getInstance(getContext());
        transactionManager.queryRecords(merchantId, startDate, endDate, new Callback<List<TransactionRec>>() {
            @Override
            public void onError(String error_code, String error_desc) {
                if (showLoading) {
                    dismissDialog();
                }
                UiUtils.showToast(getContext(), error_desc);
            }

            @Override
            public void onSuccess(List<TransactionRec> list) {
                if (showLoading) {
                    dismissDialog();
                }
                // fillDailyStats runs before the empty check, so an empty result first zeroes the
                // yesterday figures and then shows the no-data message through onError.
                fillDailyStats(yesterday, list);
                if (list.isEmpty()) {
                    onError("-1", getResources().getString(R.string.statistic_filter_no_data));
                }
            }
        });
    }

    /**
     * Loads today's summary with today as both start and end date, then fills today's amount,
     * count, customers, the unsettled balance and, when present, the WeChat and Alipay rates.
     */
    private void loadTodayStats() {

        String today = StringUtils2.formatDate(System.currentTimeMillis(), "yyyyMMdd");
        AppService.getInstance(getContext()).loadDailyTransactions(merchantId, today, today, new Callback<TransactionOfDay>() {
            @Override
            public void onError(String error_id, String error_desc) {

            }

            @Override
            public void onSuccess(TransactionOfDay obj) {
                // The reply can arrive after the user has left; this check keeps the views from
                // being written once the activity is gone or finishing.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                tradeAmountTodayText.setText(StringUtils2.formatAmount(currency, obj.getTrade_amount()));
                tradeCountTodayText.setText(obj.getTrade_count());
                tradeCustomersTodayText.setText(String.valueOf(obj.getOld_customers()));
                // The balance shows the system currency unit string followed by not_settled,
                // formatted with the one-argument formatAmount that does not take the currency
                // field.
                balanceText.setText(getString(R.string.unit_Sys_Curreny) + StringUtils2.formatAmount(obj.getNot_settled()));
                // An empty rate string keeps the text already in the view instead of clearing it.
                if (!TextUtils.isEmpty(obj.getWechat_rate())) {
                    wechatRateText.setText(obj.getWechat_rate());
                }
                if (!TextUtils.isEmpty(obj.getAlipay_rate())) {
                    alipayRateText.setText(obj.getAlipay_rate());
                }
            }
        });

    }


    /**
     * Reads the currency and sets the static tip labels; onCreateView calls this before starting
     * the loads whose callbacks format amounts with currency.
     */
    private void setupTexts() {
        if (ApiManager.getInstance(getContext()).getUserInfo() != null) {
            currency = ApiManager.getInstance(getContext()).getUserInfo().getServer_config() != null ? ApiManager.getInstance(getContext())
                    .getUserInfo().getServer_config().getCurrency() : "";
        }

        balanceTipText.setText(getString(R.string.home_balance_tip));
        tradeAmountSymbolText.setText(getString(R.string.home_tip_trade_amount));
        // Today's and yesterday's amount labels both get the same home_tip_trade_amount string.
        yesterdaySymbolText.setText(getString(R.string.home_tip_trade_amount));
    }

    /**
     * Builds the eight-entry shortcut grid and its click handling. Each entry is added to
     * menuItems for display and to entries for lookup, in the same order, so a grid position
     * indexes both lists alike; adding or removing a shortcut must touch both lists.
     */
    private void setupMenu() {
        int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        columnWidth = screenWidth / 4;
        // Worked example: on a 1080-pixel-wide screen, columnWidth is 270 and menuItemHeight is
        // 270 * 7 / 4 = 472 after integer division.
        menuItemHeight = columnWidth * 7 / 4;

        menuAdapter = new ItemAdapter(getContext());

        List<MenuEntry> entries = new ArrayList<>();
        List<AdapterItem> menuItems = new ArrayList<>();

        Action clearingCenter = new Action(1017);
        clearingCenter.what = 1;
        // The last MenuEntry argument is a title string resource; a positive value opens the page
        // with that title, while -1, used by the partner QR entry, opens it untitled.
        MenuEntry clearingCenterEntry = new MenuEntry(R.drawable.home_gb_settlement, getString(R.string.home_clearing_center), clearingCenter, R.string.home_clearing_center);

        menuItems.add(new MenuGridItem(clearingCenterEntry));
        entries.add(clearingCenterEntry);

        Action partnerQrAction = new Action(1012);
        partnerQrAction.what = 1;
        MenuEntry partnerQrEntry = new MenuEntry(R.drawable.home_qrcode, getString(R.string.payment_title_partner_qrcode), partnerQrAction, -1);

        menuItems.add(new MenuGridItem(partnerQrEntry));
        entries.add(partnerQrEntry);


        Action marketingAccountAction = new Action(1015);
        // This Action uses what = 3, while the other entries set what to 1; the scan refund and QR
        // login entries do not set what at all.
        marketingAccountAction.what = 3;
        MenuEntry marketingAccountEntry = new MenuEntry(R.drawable.home_promotion, getString(R.string.home_func_marketing_account), marketingAccountAction, R.string.home_func_marketing_account);

        menuItems.add(new MenuGridItem(marketingAccountEntry));
        entries.add(marketingAccountEntry);

        // 扫码退款
        MenuEntry scanRefundEntry = new MenuEntry(R.drawable.home_scantorefund, getString(R.string.home_Scan_Refund), new Action(3002), R.string.home_Scan_Refund);
        menuItems.add(new MenuGridItem(scanRefundEntry));
        entries.add(scanRefundEntry);


        Action showTransactionRecordAction = new Action(1013);
        showTransactionRecordAction.what = 1;
        MenuEntry transactionAnalysisEntry = new MenuEntry(R.drawable.home_gb_transationreport, getString(R.string.home_transaction_analysis), showTransactionRecordAction, R.string.home_transaction_analysis);

        menuItems.add(new MenuGridItem(transactionAnalysisEntry));
        entries.add(transactionAnalysisEntry);

        Action customerStatsAction = new Action(1014);
        customerStatsAction.what = 1;
        MenuEntry customerAnalysisEntry = new MenuEntry(R.drawable.home_gb_customerreport, getString(R.string.home_user_analysis), customerStatsAction, R.string.home_user_analysis);

        menuItems.add(new MenuGridItem(customerAnalysisEntry));
        entries.add(customerAnalysisEntry);


        MenuEntry qrLogin = new MenuEntry(R.drawable.scan_and_login, getString(R.string.user_login_by_qr_code_login), new Action(1039), R.string.user_login_by_qr_code_login);
        menuItems.add(new MenuGridItem(qrLogin));
        entries.add(qrLogin);

        // 发票
        Action invoiceAction = new Action(3000);
        invoiceAction.what = 1;
        MenuEntry invoiceEntry = new MenuEntry(R.drawable.home_invoiceassistant, getString(R.string.home_Invoice_Assistant), invoiceAction, R.string.home_Invoice_Assistant);
        menuItems.add(new MenuGridItem(invoiceEntry));
        entries.add(invoiceEntry);


        menuGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        menuAdapter.setItems(menuItems);
        // The grid height is fixed at menuItemHeight and each MenuGridItem cell is menuItemHeight
        // / 2 tall, so two rows show; in the 1080-pixel example these are 472 and 236.
        menuGrid.getLayoutParams().height = menuItemHeight;

        // With the current eight entries this takes the else branch: four columns of screenWidth /
        // 4. Six or fewer entries would give three wider columns, while menuItemHeight stays
        // derived from the quarter width.
        if (entries.size() <= 6) {
            menuGrid.setNumColumns(3);
            columnWidth = screenWidth / 3;
        } else {
            menuGrid.setNumColumns(4);
        }
        menuGrid.setColumnWidth(columnWidth);
        menuGrid.setAdapter(menuAdapter);
        menuAdapter.notifyDataSetChanged();

        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // entries is the local list built above and captured by the listener; position
                // maps straight onto it because it mirrors menuItems.
                MenuEntry menuEntry = entries.get(position);
                boolean hasPermission;
                // Scan refund is refused first when the static pay flag from loadPayFlag is off,
                // before any permission prompt.
                if (!AppConfig.isPay && menuEntry.action.fragIndex == 3002) {
                    UiUtils.showToast(getContext(), R.string.view_without_permission);
                    return;
                }

                // Scan refund, QR login and invoice need the media permissions, requested with
                // code 1. When the check returns false, the tap is dropped with a toast; nothing
                // here resumes the action after a grant, so the user taps again.
                if (menuEntry.action.fragIndex == 3002
                        || menuEntry.action.fragIndex == 1039
                        || menuEntry.action.fragIndex == 3000
                ) {
                    hasPermission = PermissionUtils.checkAndRequestPermissions(
                            getActivity(),
                            PermissionUtils.mediaPermissions,
                            1);
                    System.out.println("======>hasPermission:" + hasPermission);
                    if (!hasPermission) {
                        UiUtils.showToast(getContext(), "Please activate permissions or go to the system settings page");
                        return;
                    }
                }

                // role 3 may not open these pages
                if (menuEntry.action.fragIndex == 1039) {
                    // QR login and scan refund both start QRCodeActivity, told apart by
                    // action_type 1 and 3; they are handled before the role check, so role 3 still
                    // reaches them.
                    Intent intent = new Intent(getContext(), QRCodeActivity.class);
                    intent.putExtra("action_type", 1);
                    startActivity(intent);
                } else if (menuEntry.action.fragIndex == 3002) {
                    Intent intent = new Intent(getContext(), QRCodeActivity.class);
                    intent.putExtra("action_type", 3);
                    startActivity(intent);
                } else if (role == 3 && (menuEntry.action.fragIndex == 1017
                        || menuEntry.action.fragIndex == 1015
                        || menuEntry.action.fragIndex == 1013
                        || menuEntry.action.fragIndex == 1014

                )
                ) {
                    // Role 3 gets a toast for clearing centre, marketing account, transaction
                    // analysis and customer analysis; invoice and partner QR are not in this list
                    // and fall through to the title check.
                    UiUtils.showToast(getContext(), R.string.home_role_permissions);
                } else if (menuEntry.titleRes > 0) {
                    openPageWithTitle(menuEntry.action, menuEntry.titleRes);
                } else {
                    openPage(menuEntry.action);
                }

            }
        });
    }


    /**
     * Pull-to-refresh reloads every section for the current merchant through onFilterChanged and
     * then ends the refresh animation at once; the loads finish later in their own callbacks, so
     * the indicator does not wait for the data.
     */
    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                onFilterChanged(merchantId);
                HomeAlphaPayFragment.this.refreshLayout.finishRefresh();
            }
        });

    }


    /**
     * Shows yesterday's amount, order count and customer count from the record whose trade_date
     * equals yesterday. A null or empty list, or no matching record, shows zero in all three, with
     * the amount still formatted using the currency.
     */
    private void fillDailyStats(String yesterday, List<TransactionRec> list) {
        if (list == null || list.isEmpty()) {
            tradeAmountText.setText(StringUtils2.formatAmount(currency, "0"));
            tradeCountText.setText("0");
            tradeCustomersText.setText("0");
            return;
        }
        boolean found = false;
        // The loop does not break, so if several records share yesterday's date, the values of the
        // last one are left on screen.
        for (TransactionRec rec : list) {
            if (yesterday.equals(rec.getTrade_date())) {
                found = true;
                tradeAmountText.setText(StringUtils2.formatAmount(currency, rec.getTotal()));
                tradeCountText.setText(rec.getOrders());
                tradeCustomersText.setText(String.valueOf(rec.getCustomers()));
            }
        }

        if (!found) {
            tradeAmountText.setText(StringUtils2.formatAmount(currency, "0"));
            tradeCountText.setText("0");
            tradeCustomersText.setText("0");
        }

    }


    /**
     * Fetches the service flag and stores it in the static AppConfig.isPay, which the grid and the
     * fixed pay and QR shortcuts read on each tap; a failed request leaves the previous value.
     */
    public void loadPayFlag() {
        AppService.getInstance(getContext()).fetchServiceInfo(new Callback<String>() {
            @Override
            public void onError(String error_code, String error_desc) {

            }

            @Override
            public void onSuccess(String obj) {
                // Examples: null, "" or "false" give isPay true; only the exact string "true"
                // gives false.
                System.out.println("---->obj:" + obj);
                // pay features stay on unless the server answers "true"
                AppConfig.isPay = TextUtils.isEmpty(obj) || !"true".equals(obj);
                System.out.println("---->NetManager.isPay:" + AppConfig.isPay);
            }
        });
    }

    /**
     * On success the theme is stored in themeStyle, applied to the four fixed images, announced
     * with MessageEvent 1025 and pushed to the grid by refreshing the adapter; an error keeps the
     * bundled images.
     */
    public void loadTheme() {
        AppService.getInstance(getContext()).loadThemeStyle(new Callback<ThemeStyle>() {
            @Override
            public void onError(String error_code, String error_desc) {

            }

            @Override
            public void onSuccess(ThemeStyle obj) {
                System.out.println("---->obj:" + obj);
                themeStyle = obj;
                applyTheme(obj);
                // onEventMainThread in this class has no branch for code 1025, so this fragment
                // ignores its own post.
                MessageEvent event = new MessageEvent(1025);
                EventBus.getDefault().post(event);
                // themeStyle is set before this call, and MenuGridItem.updateView reads it to
                // choose themed icons.
                menuAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Loads the themed top background and the pay, transaction and bill icons with corner radius
     * 0; each bundled drawable is the placeholder shown while its image loads.
     */
    public void applyTheme(ThemeStyle obj) {
        ImageLoader.getInstance(getContext()).loadRoundedImageWithPlaceholder(obj.getHometop_bg(), topBg, 0, R.drawable.alpha_hometop_bg);
        ImageLoader.getInstance(getContext()).loadRoundedImageWithPlaceholder(obj.getPayment(), payIcon, 0, R.drawable.home_payment);
        ImageLoader.getInstance(getContext()).loadRoundedImageWithPlaceholder(obj.getTransaction(), transactionIcon, 0, R.drawable.home_gb_transaction);
        ImageLoader.getInstance(getContext()).loadRoundedImageWithPlaceholder(obj.getBill_code(), qrIcon, 0, R.drawable.home_rp_bill);
    }


    /**
     * Stores the newly chosen merchant and re-runs all five loads; a non-empty id makes
     * loadTransactions show the loading dialog. setupMenu is not re-run, so the grid changes only
     * through loadTheme's adapter refresh.
     */
    @Override
    public void onFilterChanged(String merchantId) {
        this.merchantId = merchantId;
        boolean showRefresh = !TextUtils.isEmpty(merchantId);
        loadTransactions(showRefresh);
        loadActivities();
        loadTodayStats();
        loadPayFlag();
        loadTheme();
    }

    /**
     * Holder for one grid shortcut: its icon drawable, label text, the Action opened on tap, and a
     * title string resource or a non-positive value for no title.
     */
    public static class MenuEntry {
        public int iconRes;
        public String label;
        public Action action;
        public int titleRes;

        public MenuEntry(int iconRes, String label, Action action, int titleRes) {
            this.iconRes = iconRes;
            this.label = label;
            this.action = action;
            this.titleRes = titleRes;
        }
    }

    /**
     * Grid cell for one MenuEntry. createView builds the cell, and updateView fills it (again
     * when a theme arrives).
     */
    public class MenuGridItem extends AdapterItem {
        /**
         * Kept so updateView can read the icon, label and Action code; as an inner class, the item
         * also reads the fragment's themeStyle and menuItemHeight.
         */
        private MenuEntry entry;

        public MenuGridItem(MenuEntry menuEntry) {
            super(menuEntry);
            this.entry = menuEntry;
        }

        @Override
        public View createView(Context cxt, int position, Object item) {
            View view = LayoutInflater.from(cxt).inflate(R.layout.item_home_menu, null, false);
            // The cell is half of menuItemHeight tall, matching the two rows the grid height
            // allows.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, menuItemHeight / 2));
            // The new cell is filled at once, so it shows its label and icon without waiting for a
            // later updateView.
            updateView(cxt, position, view, item);
            return view;
        }

        @Override
        public void updateView(Context cxt, int position, View view, Object item) {
            SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.iv_menu_ic);
            TextView textView = (TextView) view.findViewById(R.id.text_menu_name);
            textView.setText(entry.label);
            // The bundled icon is set first, so the cell keeps it when no theme has loaded or the
            // theme has no URL for this shortcut; a themed URL is then loaded with the same icon
            // as placeholder.
            imageView.setImageResource(entry.iconRes);

            if (themeStyle == null) {
                return;
            }

            // Each Action code maps to one theme getter; an empty URL skips the branch and leaves
            // the bundled icon.
            if (1017 == entry.action.fragIndex && !TextUtils.isEmpty(themeStyle.getSettlement())) {
                ImageLoader.getInstance(getContext()).loadRoundedImageWithPlaceholder(themeStyle.getSettlement(), imageView, 0, entry.iconRes);
            } else if (1012 == entry.action.fragIndex && !TextUtils.isEmpty(themeStyle.getQrcode())) {
                ImageLoader.getInstance(getContext()).loadRoundedImageWithPlaceholder(themeStyle.getQrcode(), imageView, 0, entry.iconRes);
            } else if (1015 == entry.action.fragIndex && !TextUtils.isEmpty(themeStyle.getPromotion_account())) {
                ImageLoader.getInstance(getContext()).loadRoundedImageWithPlaceholder(themeStyle.getPromotion_account(), imageView, 0, entry.iconRes);
            } else if (3002 == entry.action.fragIndex && !TextUtils.isEmpty(themeStyle.getScantorefund())) {
                ImageLoader.getInstance(getContext()).loadRoundedImageWithPlaceholder(themeStyle.getScantorefund(), imageView, 0, entry.iconRes);
            } else if (1013 == entry.action.fragIndex && !TextUtils.isEmpty(themeStyle.getTransaction_report())) {
                ImageLoader.getInstance(getContext()).loadRoundedImageWithPlaceholder(themeStyle.getTransaction_report(), imageView, 0, entry.iconRes);
            } else if (1014 == entry.action.fragIndex && !TextUtils.isEmpty(themeStyle.getCustomers_report())) {
                ImageLoader.getInstance(getContext()).loadRoundedImageWithPlaceholder(themeStyle.getCustomers_report(), imageView, 0, entry.iconRes);
            } else if (1039 == entry.action.fragIndex && !TextUtils.isEmpty(themeStyle.getHome_scan_and_login())) {
                ImageLoader.getInstance(getContext()).loadRoundedImageWithPlaceholder(themeStyle.getHome_scan_and_login(), imageView, 0, entry.iconRes);
            } else if (3000 == entry.action.fragIndex && !TextUtils.isEmpty(themeStyle.getInvoiceassistant())) {
                ImageLoader.getInstance(getContext()).loadRoundedImageWithPlaceholder(themeStyle.getInvoiceassistant(), imageView, 0, entry.iconRes);
            }
        }
    }

    /**
     * One listener for the fixed shortcuts and the two day panels, dispatched on view id. Pay and
     * QR bill check the static pay flag and then the media permissions, coupon checks permissions
     * only, and the other cases open their page directly.
     */
    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Action action;
            switch (v.getId()) {
                // The pay-flag toast comes before the permission request, so a user without pay
                // access is not asked for permissions.
                case R.id.ll_menu_pay:
                    if (!AppConfig.isPay) {
                        UiUtils.showToast(getContext(), R.string.view_without_permission);
                        return;
                    }

                    if (!PermissionUtils.checkAndRequestPermissions(
                            getActivity(),
                            PermissionUtils.mediaPermissions,
                            1)) {
                        UiUtils.showToast(getContext(), "Please activate permissions or go to the system settings page");
                        return;
                    }

                    action = new Action(1007);
                    action.what = 1;
                    openPage(action);
                    break;
                // The today panel and the transaction shortcut fall through to the same page code
                // 1010.
                case R.id.llToday:
                case R.id.ll_menu_transaction:
                    action = new Action(1010);
                    action.what = 1;
                    openPage(action);
                    break;
                case R.id.ll_menu_coupon:
                    if (!PermissionUtils.checkAndRequestPermissions(
                            getActivity(),
                            PermissionUtils.mediaPermissions,
                            1)) {
                        UiUtils.showToast(getContext(), "Please activate permissions or go to the system settings page");
                        return;
                    }
                    action = new Action(1018);
                    action.what = 1;
                    openPage(action);
                    break;
                case R.id.ll_menu_qr:
                    if (!AppConfig.isPay) {
                        UiUtils.showToast(getContext(), R.string.view_without_permission);
                        return;
                    }

                    if (!PermissionUtils.checkAndRequestPermissions(
                            getActivity(),
                            PermissionUtils.mediaPermissions,
                            1)) {
                        UiUtils.showToast(getContext(), "Please activate permissions or go to the system settings page");
                        return;
                    }
                    action = new Action(1033);
                    action.what = 1;
                    openPageWithTitle(action, R.string.home_func_rp_bill);
                    break;
                // Opens trade analysis for the current merchantId, which is still empty until a
                // merchant has been chosen.
                case R.id.llYesterday:
                    action = new Action(1040);
                    action.what = 1;
                    action.arg3 = merchantId;
                    openPageWithTitle(action, R.string.home_tip_trade_analyze);
                    break;
                // Same result as the grid's QR login entry: QRCodeActivity with action_type 1, but
                // only once the permissions are held.
                case R.id.layout_scan_login:
                    boolean hasPermission = PermissionUtils.checkAndRequestPermissions(
                            getActivity(),
                            PermissionUtils.mediaPermissions,
                            1);
                    if (hasPermission) {
                        Intent intent = new Intent(getContext(), QRCodeActivity.class);
                        intent.putExtra("action_type", 1);
                        startActivity(intent);
                    } else {
                        UiUtils.showToast(getContext(), "Please activate permissions or go to the system settings page");
                        return;
                    }

                    break;
                default:
                    break;
            }


        }
    };

    /**
     * Builds the screen in this order: bind views, read the role, attach click listeners, hide the
     * day panels for role 3, pin the top block's height, hook the partner picker, then set texts
     * and start the loads. setupMenu runs before loadTheme, whose success callback calls
     * menuAdapter.notifyDataSetChanged and needs the adapter to exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_alphapay, container, false);
        LinearLayout layoutBalance = (LinearLayout) rootView.findViewById(R.id.layout_balance);
        UiUtils.setStatusBarMode(getActivity(), false);
        UiUtils.fitStatusBar(getContext(), layoutBalance);
        // Paired with the unregister in onDestroy. A view made again for the same fragment finds
        // it registered already.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        menuGrid = (GridView) rootView.findViewById(R.id.gv_menu);
        banner = (CustomBanner) rootView.findViewById(R.id.layoutBanner);
        tradeAmountText = (TextView) rootView.findViewById(R.id.tvTradeAmount);
        tradeCountText = (TextView) rootView.findViewById(R.id.tvTradeCount);
        tradeCustomersText = (TextView) rootView.findViewById(R.id.tvTradeCustomers);
        yesterdaySymbolText = (TextView) rootView.findViewById(R.id.tv_yesterday_symbol);
        tradeAmountTodayText = (TextView) rootView.findViewById(R.id.tvTradeAmountToday);
        tradeAmountSymbolText = (TextView) rootView.findViewById(R.id.tv_trade_amount_symbol);
        tradeCountTodayText = (TextView) rootView.findViewById(R.id.tvTradeCountToday);
        tradeCustomersTodayText = (TextView) rootView.findViewById(R.id.tvTradeCustomers2);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.srHome);
        ClassicsHeader classicsHeader = (ClassicsHeader) rootView.findViewById(R.id.srHeader);

        balanceText = (TextView) rootView.findViewById(R.id.txtBalance);
        wechatRateText = (TextView) rootView.findViewById(R.id.tvTodayRateWechat);
        alipayRateText = (TextView) rootView.findViewById(R.id.tvTodayRateAlipay);
        balanceTipText = (TextView) rootView.findViewById(R.id.txtBalanceTip);

        topBg = (SimpleDraweeView) rootView.findViewById(R.id.sv_top_bg);
        payIcon = (SimpleDraweeView) rootView.findViewById(R.id.sv_menu_ic_pay);
        qrIcon = (SimpleDraweeView) rootView.findViewById(R.id.sv_menu_ic_qr);
        transactionIcon = (SimpleDraweeView) rootView.findViewById(R.id.sv_menu_ic_transaction);
        // The role is read each time the view is created; it stays -1 when the user info or its
        // client is missing, so the role-3 limits do not apply.
        if (ApiManager.getInstance(getContext()).getUserInfo() != null) {
            role = ApiManager.getInstance(getContext()).getUserInfo().getClient() != null ? ApiManager.getInstance(getContext())
                    .getUserInfo().getClient().getRole() : -1;
        }

        rootView.findViewById(R.id.ll_menu_pay).setOnClickListener(menuClickListener);
        rootView.findViewById(R.id.ll_menu_coupon).setOnClickListener(menuClickListener);
        rootView.findViewById(R.id.ll_menu_transaction).setOnClickListener(menuClickListener);
        rootView.findViewById(R.id.ll_menu_qr).setOnClickListener(menuClickListener);
        rootView.findViewById(R.id.llYesterday).setOnClickListener(menuClickListener);
        rootView.findViewById(R.id.llToday).setOnClickListener(menuClickListener);
        rootView.findViewById(R.id.layout_scan_login).setOnClickListener(menuClickListener);

        // Role 3 hides today's and yesterday's panels and the yesterday heading, so their click
        // cases cannot be reached either.
        if (role == 3) {
            rootView.findViewById(R.id.llToday).setVisibility(View.GONE);
            rootView.findViewById(R.id.llYesterday).setVisibility(View.GONE);
            rootView.findViewById(R.id.tv_yesterday).setVisibility(View.GONE);
        }
        final FrameLayout layoutTop = (FrameLayout) rootView.findViewById(R.id.fl_top);
        // Runs on every layout pass but acts only on the first one with a positive height: it
        // fixes the top block's layout height to that measured value and shows the bundled top
        // background. count keeps it one-shot, while the listener stays attached.
        layoutTop.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            int count = 0;

            @Override
            public void onGlobalLayout() {
                if (layoutTop.getHeight() > 0 && 0 == count) {
                    int height = layoutTop.getHeight();
                    StringUtils2.log("------>layoutTop.getHeight()" + layoutTop.getHeight());
                    layoutTop.getLayoutParams().height = height;
                    count++;
                    ImageLoader.getInstance(getContext()).showResourceImage(topBg, R.drawable.alpha_hometop_bg);
                }
            }
        });

        PartnerView partnerView = (PartnerView) rootView.findViewById(R.id.partner);
        // Choosing a partner reloads every section through onFilterChanged with that merchant id.
        partnerView.setup(null, null, false, new PartnerView.OnPartnerSelectedListener() {
            @Override
            public void onPartnerSelected(String merchantId) {
                onFilterChanged(merchantId);
            }
        });
        setupTexts();

        loadActivities();
        setupRefresh();
        // The first transaction load passes false, so no loading dialog appears on entry;
        // merchantId is still "" at this point.
        loadTransactions(false);
        loadTodayStats();
        setupMenu();
        loadPayFlag();
        loadTheme();
        return rootView;
    }

    /**
     * Undoes the register made in onCreateView; the registration lasts for the fragment's life,
     * not the view's.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls onEventMainThread on the main thread; with an Object parameter it receives
     * every posted event, and only MessageEvent codes 1002, 1013, 1003 and 1030 are acted on.
     */
    public void onEventMainThread(Object obj) {
        if (obj instanceof MessageEvent) {
            MessageEvent event = (MessageEvent) obj;
            // For 1002, the event's message is passed as arg3 to page 1039, opened with the QR
            // login confirm title.
            if (event.code == 1002) {
                Action action = new Action(1039);
                action.arg3 = event.message;
                openPageWithTitle(action, R.string.user_login_qr_code_confirm);
            } else if (event.code == 1013) {
                // For 1013, the message is passed to queryOrder; its result string becomes arg3 of
                // page 1011, with arg9 set true, and a failure only shows the error.
                TransactionManager.getInstance(getContext()).queryOrder(event.message, new Callback<String>() {
                    @Override
                    public void onError(String error_code, String error_desc) {
                        UiUtils.showToast(getContext(), error_desc);
                        StringUtils2.log("--------->resultCode:" + error_code + "---" + error_desc);

                    }

                    @Override
                    public void onSuccess(String obj) {
                        StringUtils2.log("--------->onSuccess:" + obj);
                        Action action = new Action(1011);
                        action.arg3 = obj;
                        action.arg9 = true;
                        action.what = 1;
                        openPage(action);
                    }
                });
            } else if (event.code == 1003) {
                onFilterChanged(merchantId);
            } else if (event.code == 1030) {
                onFilterChanged(merchantId);
            }

        }
    }

    /**
     * Adds nothing to the base behaviour; data is loaded in onCreateView and onFilterChanged, not
     * on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
