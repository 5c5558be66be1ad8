/*
 * Shows invoice totals for one merchant client over a date range and lets the user preview or
 * share the matching PDF. A range is chosen through the quick filters (setDateRange), the two date
 * pickers or the month popup, and each of these rewrites beginCalendar and endCalendar.
 * queryInvoices formats those calendars, remembers the result in beginDate/endDate and fills the
 * four amount views and the title from the service callback. Preview and email reuse the
 * remembered range to build pdfName, look for an existing file through findReceiptUri and
 * otherwise start a download whose result comes back through handler. onCreateView wires the
 * views, reads the client id and short name, and runs a first query for last month.
 */
package com.velrania.gfPay.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velrania.gfPay.R;
import com.velrania.gfPay.api.ApiManager;
import com.velrania.gfPay.api.InvoiceService;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.bean.InVoice;
import com.velrania.gfPay.bean.SubPartner;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.image.PdfDownloader;
import com.velrania.gfPay.image.StringUtils2;
import com.velrania.gfPay.image.UiUtils;
import com.velrania.gfPay.view.PartnerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class InvoiceAssistantFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout backLayout;
    /**交易金额*/
    private TextView tradeAmountText;
    /**结算金额*/
    private TextView settleAmountText;
    /**服务费*/
    private TextView serviceFeeText;
    /**小费*/
    private TextView tipText;

    private Button previewButton;
    private Button sendEmailButton;
    private Button monthButton;
    private Button createInvoiceButton;
    private TextView invoiceTitleText;
    /**
     * Last range sent to the server, as yyyyMMdd strings. They are set only when queryInvoices
     * passes its checks, and preview and email read them so the PDF covers the same range as the
     * totals on screen. Both are null until the first query, which the isEmpty fallbacks in
     * onClick cover.
     */
    private String beginDate, endDate;

    /**
     * Start and end of the selected range. setDateRange and the month popup replace them with new
     * instances, while the date picker changes them in place. The time of day is carried along,
     * but only the date part is ever formatted.
     */
    Calendar beginCalendar = Calendar.getInstance();
    Calendar endCalendar = Calendar.getInstance();

    Button beginButton;
    Button endButton;
    /**
     * Filled in onCreateView in the order filter, week, month, last month; highlightFilter uses
     * these indices, so the order must stay in step with the filter numbers passed there.
     */
    Button[] filterButtons = new Button[4];

    /**
     * Client whose invoices are queried and downloaded; taken from the current client in
     * onCreateView and replaced when a partner is picked.
     */
    private String clientId = "";
    /**
     * Prefix of the PDF name; stays empty when the user-info chain in onCreateView throws or no
     * sub-partner matches.
     */
    private String shortName = "";
    /**
     * Rebuilt on every preview or email press; handler appends its current value to pdfNames when
     * a preview result arrives.
     */
    private String pdfName = "pdfname";      //PDF下载保存后的文件名称
    private ArrayList<String> pdfNames=new ArrayList<>();
    private PopupWindow monthPopup;

    /**
     * Null calendars are rejected up front. Otherwise both ends are formatted, stored in the
     * fields used by preview and email, and sent to the invoice service; the loading dialog shown
     * here is closed in both callback branches.
     */
    private void queryInvoices() {
        if (beginCalendar == null || endCalendar == null) {
            UiUtils.showToast(getContext(), R.string.invoice_assistant_set_time);
            return;
        }
        String beginDate = StringUtils2.formatDate(beginCalendar.getTimeInMillis(), "yyyyMMdd");
        String endDate = StringUtils2.formatDate(endCalendar.getTimeInMillis(), "yyyyMMdd");
        // Date formatting yielding an empty string is the only way to reach the else branch; the
        // fields keep their previous range in that case.
        if (!TextUtils.isEmpty(beginDate) && !TextUtils.isEmpty(endDate)) {
            showLoading();
            this.beginDate = beginDate;
            this.endDate = endDate;
            InvoiceService.newInstance(getContext()).loadInvoices(clientId, beginDate, endDate, new Callback<InVoice>() {
                @Override
                public void onError(String code, String msg) {
                    dismissDialog();
                    UiUtils.showToast(getContext(), msg);
                }

                @Override
                public void onSuccess(InVoice invoice) {
                    dismissDialog();
                    //如果数据为空，提示
                    if (invoice==null){
                        // A null body is routed through onError so the user sees the same no-data
                        // toast path as a server error; the amount views keep their old values.
                        onError("-1",getResources().getString(R.string.statistic_filter_no_data));
                        return;
                    }
                    tradeAmountText.setText(StringUtils2.formatAmount(invoice.getPaid_fee()));
                    settleAmountText.setText(StringUtils2.formatAmount(invoice.getTotal_settle_amount()));
                    serviceFeeText.setText(StringUtils2.formatAmount(invoice.getTotal_surcharge()));
                    tipText.setText(StringUtils2.formatAmount(invoice.getTotal_tip_amount()));
                    // The title reads begin~end, and the following check replaces it with a single
                    // date when both ends fall on the same day, e.g. the yesterday range.
                    invoiceTitleText.setText(StringUtils2.formatDate(beginCalendar.getTimeInMillis(), "yyyy-MM-dd")
                            +"~"+StringUtils2.formatDate(endCalendar.getTimeInMillis(), "yyyy-MM-dd"));
                    if (StringUtils2.formatDate(beginCalendar.getTimeInMillis(), "yyyy-MM-dd").equals(StringUtils2.formatDate(endCalendar.getTimeInMillis(), "yyyy-MM-dd")))
                        invoiceTitleText.setText(StringUtils2.formatDate(beginCalendar.getTimeInMillis(), "yyyy-MM-dd"
)                       );
                }
            });

        } else {
            UiUtils.showToast(getContext(), R.string.statistic_filter_date_need);
        }
    }


    @Override
    public void onFilterChanged(String clientId) {
        this.clientId = clientId;
        queryInvoices();
    }

    /**
     * Filters 1 to 4 are week, this month, last month and yesterday; any other value leaves the
     * calendars as they were. The label on monthButton is always refreshed from beginCalendar
     * afterwards.
     */
    private void setDateRange(int filter) {
        Date today = new Date();
        if (filter == 1) {   //week
            endCalendar = Calendar.getInstance();
            endCalendar.setTime(today);   //to day

            beginCalendar = Calendar.getInstance();
            beginCalendar.setTime(today);
            // Both ends move back so today is excluded: if today is the 15th, begin is the 7th and
            // end is the 14th.
            beginCalendar.add(Calendar.DATE, -8);
            endCalendar.add(Calendar.DATE,-1);
            highlightFilter(1);
        } else if (filter == 2) {  //month
            beginCalendar = Calendar.getInstance();
            beginCalendar.setTime(today);
            // This month runs from the 1st through today, today included.
            beginCalendar.set(Calendar.DATE, 1);
            endCalendar = Calendar.getInstance();
            endCalendar.setTime(today);
            highlightFilter(2);
        } else if (filter == 3) {  //lastmoth
            beginCalendar = Calendar.getInstance();
            beginCalendar.setTime(today);
            // Stepping back a month before setting day 1 gives last month's first day. The end is
            // this month's 1st minus one day, so from any day in March the range is February 1 to
            // February 28 or 29.
            beginCalendar.add(Calendar.MONTH, -1);
            beginCalendar.set(Calendar.DATE, 1);

            endCalendar = Calendar.getInstance();
            endCalendar.setTime(today);
            endCalendar.set(Calendar.DATE, 1);
            endCalendar.add(Calendar.DATE, -1);
            highlightFilter(3);
        } else if (filter == 4) { //yesterday
            endCalendar = Calendar.getInstance();
            endCalendar.setTime(today);
            beginCalendar = Calendar.getInstance();
            beginCalendar.setTime(today);
            // Yesterday sets both ends to today minus one day and highlights no filter button.
            beginCalendar.add(Calendar.DATE, -1);
            endCalendar.add(Calendar.DATE, -1);
        }

        // Builds an MM/yyyy label from the begin month, zero-padded; Calendar months are 0-based,
        // hence the +1. For example, a begin date in September gives 09/year.
        String month;
        if ((beginCalendar.get(Calendar.MONTH) + 1) < 10)
            month="0" + (beginCalendar.get(Calendar.MONTH) + 1);
        else month = String.valueOf(beginCalendar.get(Calendar.MONTH) + 1);
        String year  =String.valueOf(beginCalendar.get(Calendar.YEAR));
        String monthStr=month+"/"+year;
        monthButton.setText(monthStr);

    }

    private Uri findReceiptUri(String pdfName){
        final String name = pdfName + ".pdf";
        final File receiptFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/alphapayca/");
        if(!receiptFolder.exists()){
            return null;
        }
        File receiptPath = new File(receiptFolder, name);
        if(!receiptPath.exists()){
            return null;
        }
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //7.0+以上版本
            imageUri = FileProvider.getUriForFile(getContext(), "com.alphapay.mchapp.FileProvider", receiptPath);
        } else {
            imageUri = Uri.fromFile(receiptPath);
        }
        return imageUri;
    }

    /**
     * The parameter is an index into filterButtons, not a view id. The chosen button gets the red
     * background with white text and every other button is reset to white with the theme colour,
     * so only one ever looks selected.
     */
    private void highlightFilter(int viewId) {

        for (int i = 0; i < filterButtons.length; i++) {
            if (i == viewId) {
                filterButtons[i].setBackgroundResource(R.drawable.btn_shadow_red_full);
                filterButtons[i].setTextColor(getResources().getColor(R.color.white));
            } else {
                filterButtons[i].setBackgroundResource(R.drawable.btn_shadow_white_full);
                filterButtons[i].setTextColor(getResources().getColor(R.color.theme_color));
            }
        }
    }

    /**
     * Receives download results on the main thread and closes the loading dialog for every
     * message. what 0 is treated as a preview result, 1 as a share result and 100 as a failure;
     * obj carries the file URI for 0 and 1.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            dismissDialog();
            Uri uri,uri2;
            switch (msg.what) {
                case 0:
                    pdfNames.add(pdfName);
                    uri = (Uri) msg.obj;
                    StringUtils2.log("=====> uri:" + uri);
                    if (uri != null) {
                        // Opens page 1032 titled with the invoice-assistant string and passes the
                        // URI as a string in arg4.
                        Action action = new Action(1032);
                        action.arg4 = uri.toString();
                        StringUtils2.log("=====> uri.getPath():"+uri.toString());
                        action.what = 1;
                        openPageWithTitle(action, R.string.invoice_assistant);
                    }
                    break;

                case 1:
                    uri2 = (Uri) msg.obj;
                    StringUtils2.log("=====> uri2:" + uri2);
                    // shareReceipt handles a null URI itself with an error toast.
                    shareReceipt(uri2);
                    break;
                case 100:
                    UiUtils.showToast(getContext(), R.string.invoice_assistant_error);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Offers the PDF as an EXTRA_STREAM attachment through the system chooser.
     */
    private void shareReceipt(Uri uri) {
        // A null URI means no file was found or produced, so the email error toast replaces the
        // share sheet.
        if (uri == null) {
            UiUtils.showToast(getContext(), R.string.payment_rp_bill_share_error_email);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Wrapping the intent in a chooser makes the system show the app picker each time instead
        // of reusing a default.
        startActivity(Intent.createChooser(intent,"Please select sharing medium"));
    }

    /**
     * Opens a date dialog seeded from the chosen calendar. The pick only updates that calendar and
     * its button label; no query runs until a filter or the create button is pressed.
     */
    private void showDatePicker(boolean isBegin) {
        Calendar usecal = isBegin ? beginCalendar : endCalendar;
        // Sets the JVM default locale to the resource locale so the dialog's month and day names
        // follow the app's language.
        Locale.setDefault(getResources().getConfiguration().locale);
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                AlertDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        Button btn;
                        Calendar cal;
                        if (isBegin) {
                            // monthOfYear from the picker is 0-based like Calendar.MONTH, so it is
                            // passed on unchanged; the time of day stays as before.
                            beginCalendar.set(year, monthOfYear, dayOfMonth);
                            btn = beginButton;
                            cal = beginCalendar;
                        } else {
                            endCalendar.set(year, monthOfYear, dayOfMonth);
                            btn = endButton;
                            cal = endCalendar;
                        }

                        btn.setText(StringUtils2.formatDate(cal.getTimeInMillis(), "yyyy-MM-dd"));
                    }
                },
                usecal.get(Calendar.YEAR), usecal.get(Calendar.MONTH), usecal.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnFilter:
                // The custom filter highlights index 0 and queries whatever range the pickers last
                // left in the calendars.
                highlightFilter(0);
                queryInvoices();
                break;
            case R.id.btnWeek:
                setDateRange(1);
                queryInvoices();
                break;
            case R.id.btnMonth:
                setDateRange(2);
                queryInvoices();
                break;
            case R.id.btnMonthLast:
                setDateRange(3);
                queryInvoices();
                break;
            case R.id.btnBegin:
                showDatePicker(true);
                break;
            case R.id.btnEnd:
                showDatePicker(false);
                break;

            /**预览*/
            case R.id.btnpreview:
                // Uses the last queried range so the PDF matches the figures shown; the calendars
                // are used only when no query has succeeded yet.
                String beginDate = this.beginDate;
                String endDate = this.endDate;

                if (TextUtils.isEmpty(beginDate))
                    beginDate = StringUtils2.formatDate(beginCalendar.getTimeInMillis(), "yyyyMMdd");
                if (TextUtils.isEmpty(endDate))
                    endDate = StringUtils2.formatDate(endCalendar.getTimeInMillis(), "yyyyMMdd");
                if (TextUtils.isEmpty(beginDate) || TextUtils.isEmpty(endDate)) {
                    UiUtils.showToast(getContext(), R.string.statistic_filter_date_need);
                    return ;
                }
                // The name has the form shortName_millis eReceipt(begin-end); the millisecond
                // stamp makes every press produce a new name.
                pdfName = shortName + "_" + System.currentTimeMillis()+" eReceipt(" + beginDate + "-" + endDate +")";
                Uri imageUri = findReceiptUri(pdfName);
                if (imageUri !=null){
                    handler.sendEmptyMessage(0);
                    return;
                }
                showLoading();
                // Type 0 is the preview request and handler is given the result; the loading
                // dialog is closed when handler gets a message.
                PdfDownloader.downloadInvoiceFile(getContext(), 0, beginDate, endDate, clientId, pdfName, handler);
                break;

            /**通过邮件发送发票*/
            case R.id.btnsendemail:
                //判断开始时间和结束时间是否已经赋值，如果赋值了，就按照原来的值！没有赋值，就赋值！
                String beginDate2 = this.beginDate;
                String endDate2 = this.endDate;

                if (TextUtils.isEmpty(beginDate2))
                    beginDate2 = StringUtils2.formatDate(beginCalendar.getTimeInMillis(), "yyyyMMdd");
                if (TextUtils.isEmpty(endDate2))
                    endDate2 = StringUtils2.formatDate(endCalendar.getTimeInMillis(), "yyyyMMdd");
                if (TextUtils.isEmpty(beginDate2) || TextUtils.isEmpty(endDate2)) {
                    UiUtils.showToast(getContext(), R.string.statistic_filter_date_need);
                    return;
                }
                pdfName = shortName + "_" + System.currentTimeMillis()+" eReceipt(" + beginDate2 + "-" + endDate2 +")";
                Uri imageUri2 = findReceiptUri(pdfName);
                if (imageUri2 !=null){
                    // An existing file is shared directly, without a download or a loading dialog.
                    shareReceipt(imageUri2);
                    return;
                }
                showLoading();
                // Type 1 is the email request, and its result reaches shareReceipt through handler
                // case 1.
                PdfDownloader.downloadInvoiceFile(getContext(), 1, beginDate2, endDate2, clientId, pdfName, handler);
                break;
            case R.id.btnSelectMonth:
                View contentView = LayoutInflater.from(getContext()).inflate(
                        R.layout.popup_select_month, null);

                final LinearLayout monthlayout = (LinearLayout) contentView.findViewById(R.id.layout_month);
                Calendar calendar = Calendar.getInstance();
                final int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH)+1;
                // Lists months newest first, from the current year back to 2017.
                for (int i = year; i >= 2017; i--) {
                    for (int k=12;k>=1;k--) {
                        // Months of 2017 before May are skipped, so the list starts there.
                        if(i == 2017 && k < 5)
                            continue;
                        // In the current year the current and later months are skipped, so only
                        // completed months appear; in March, for example, only February and
                        // January are offered.
                        if (i == year && k >= month)
                            continue;
                        final int selectedYear = i;
                        final int selectedMonth = k;
                        final String label = (k<10?("0"+k):k) + "/" + i;
                        View view = LayoutInflater.from(getContext()).inflate(
                                R.layout.item_mouth, null);
                        TextView tv_mouth = (TextView) view.findViewById(R.id.tv_mouth);
                        tv_mouth.setText(label);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.gravity= Gravity.CENTER;
                        monthlayout.addView(view, params);
                        tv_mouth.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                beginCalendar = Calendar.getInstance();
                                beginCalendar.set(Calendar.YEAR,selectedYear);
                                beginCalendar.set(Calendar.MONTH,selectedMonth-1);
                                beginCalendar.set(Calendar.DATE,1);

                                endCalendar = Calendar.getInstance();
                                endCalendar.set(Calendar.YEAR,selectedYear);
                                // Setting MONTH to the next month and DATE to 0 makes the lenient
                                // calendar roll back to the last day of the chosen month. For
                                // February (selectedMonth 2), MONTH becomes March and day 0
                                // becomes February 28 or 29.
                                endCalendar.set(Calendar.MONTH,selectedMonth);
                                endCalendar.set(Calendar.DATE,0);
                                // Picking a month only sets the range and label; the totals change
                                // when the create button runs queryInvoices.
                                monthButton.setText(label);
                                monthPopup.dismiss();
                            }
                        });
                    }
                }

                // A tap on the popup background outside any month item closes it without changing
                // the range.
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        monthPopup.dismiss();
                    }
                });

                int[] locations = new int[2];
                monthButton.getLocationOnScreen(locations);
                System.out.println("---->locations:"+locations[0]+"---"+locations[1]);
                // The height is the screen height minus the button's top and its height, so the
                // popup fills from just below the button to the bottom of the screen. For example,
                // a 1920-pixel screen with the button at 300 and 120 tall gives 1500.
                monthPopup = UiUtils.createPopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.getScreenHeight(getContext())-locations[1]-monthButton.getHeight());
                monthPopup.showAsDropDown(monthButton);
                break;
            case R.id.btnCreateInvoice:
                queryInvoices();
                break;
            case R.id.iv_back:
                getActivity().finish();
            default:
                break;
        }
    }


    /**
     * Views must be bound before setDateRange and queryInvoices run at the end, since both write
     * to monthButton, the filter buttons and the amount views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_invoice_assistant, container, false);
        backLayout=root.findViewById(R.id.back);
        UiUtils.setStatusBarMode(getActivity(), false);
        UiUtils.fitStatusBar(getContext(),backLayout);

        filterButtons[0] = root.findViewById(R.id.btnFilter);
        filterButtons[1] = root.findViewById(R.id.btnWeek);
        filterButtons[2] = root.findViewById(R.id.btnMonth);
        filterButtons[3] = root.findViewById(R.id.btnMonthLast);
        tradeAmountText = root.findViewById(R.id.txtTradeAmount);
        settleAmountText = root.findViewById(R.id.txtsettleAmount);
        serviceFeeText = root.findViewById(R.id.txtServicefee);
        tipText = root.findViewById(R.id.txtTip);
        previewButton = root.findViewById(R.id.btnpreview);
        sendEmailButton = root.findViewById(R.id.btnsendemail);
        monthButton = root.findViewById(R.id.btnSelectMonth);
        createInvoiceButton = root.findViewById(R.id.btnCreateInvoice);
        invoiceTitleText = root.findViewById(R.id.tv_invoice_title);
        beginButton = root.findViewById(R.id.btnBegin);
        beginButton.setOnClickListener(this);
        endButton = root.findViewById(R.id.btnEnd);
        endButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        sendEmailButton.setOnClickListener(this);
        monthButton.setOnClickListener(this);
        createInvoiceButton.setOnClickListener(this);


        root.findViewById(R.id.btnFilter).setOnClickListener(this);
        root.findViewById(R.id.btnWeek).setOnClickListener(this);
        root.findViewById(R.id.btnMonth).setOnClickListener(this);
        root.findViewById(R.id.btnMonthLast).setOnClickListener(this);
        root.findViewById(R.id.iv_back).setOnClickListener(this);
        /**低于Android 10的系统，隐藏预览按钮和发送邮件按钮*/
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            previewButton.setVisibility(View.INVISIBLE);
            sendEmailButton.setVisibility(View.INVISIBLE);
        }
        PartnerView partnerView = (PartnerView) root.findViewById(R.id.partner);
        clientId = ApiManager.getInstance(getContext()).getCurrentClientId();
        // Any null along the user-info chain throws and is caught, leaving shortName empty.
        try {
            shortName = ApiManager.getInstance(getContext()).getUserInfo().getClient().getClient().getShort_name();
        }catch (Exception e){
            e.printStackTrace();
        }
        partnerView.setup(null, null, false, new PartnerView.OnPartnerSelectedListener() {
            @Override
            public void onPartnerSelected(String clientId) {
                // The new client is queried first, and shortName is then looked up among the
                // sub-partners. If several entries match, the last one wins; if none matches or
                // the list is empty, the previous name stays.
                onFilterChanged(clientId);
                List<SubPartner> subPartnerList =ApiManager.getInstance(getContext()).getSubPartners();
                if (subPartnerList==null||subPartnerList.size()==0) return;
                for (int i = 0; i < subPartnerList.size(); i++) {
                    if (clientId.equals(subPartnerList.get(i).getClientId())){
                        shortName = subPartnerList.get(i).getShort_name();
                    }
                }
            }
        });

        // The first screen shows last month's totals, with the last-month button highlighted.
        setDateRange(3); //lastmonth
        queryInvoices();
        return root;
    }

}
