/*
 * Shows a paged transaction list under a header of totals, loaded through TransactionManager. The
 * content layout first holds a loading view; it switches to rootView when page 1 arrives, or to a
 * failure view when page 1 fails. Pull-to-refresh and EventBus messages reset page to 1, while
 * load-more increments it. Response callbacks read the shared page field to decide whether to
 * clear the list, which indicator to stop and how to recover from errors. The adapter places date
 * header rows between transaction rows, using lastTradeDate, which carries over from one page to
 * the next.
 */
package com.velrania.gfPay.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrania.gfPay.AlphaPayApplication;
import com.velrania.gfPay.R;
import com.velrania.gfPay.api.TransactionManager;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.bean.ItemObj;
import com.velrania.gfPay.bean.TransactionBean;
import com.velrania.gfPay.bean.TransactionList;
import com.velrania.gfPay.bean.TransactionSum;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.event.MessageEvent;
import com.velrania.gfPay.image.StringUtils2;
import com.velrania.gfPay.image.UiUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;

public class TransactionAlphaFragment extends BaseFragment {

    private View rootView;
    private TransactionAdapter adapter;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    /**
     * One-based page number of the most recent request; refresh sets it to 1, loadMore raises it,
     * and a failed later page lowers it again.
     */
    private int page = 1;
    /**
     * Trade date of the last row appended, so addData can tell whether the next item starts a new
     * day, even across pages.
     */
    private Calendar lastTradeDate;

    private TextView filterText;

    private TextView tradingAmountText;
    private TextView transactionCountText;
    private TextView settleAmountText;
    private TextView surchargeText;
    private TextView refundText;
    private TextView tipsText;

    /**
     * The query answers asynchronously, so the activity may be gone or finishing by then; in that
     * case the texts are not touched.
     */
    private void showSummary(TransactionSum summary) {
        if(getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        tradingAmountText.setText(StringUtils2.formatAmount(StringUtils2.getCurrency(getContext()), summary.getTotal_credit()));
        transactionCountText.setText(summary.getOrder_count() + " " + getString(R.string.transaction_orders));

        settleAmountText.setText(StringUtils2.formatAmount(StringUtils2.getCurrency(getContext()), summary.getTotal_settle_amount()));
        // Unlike the other totals, the surcharge text carries its own label before the amount.
        surchargeText.setText(getString(R.string.order_detail_surcharge) +  ":" + StringUtils2.formatAmount(StringUtils2.getCurrency(getContext()), summary.getSurcharge()));

        refundText.setText(StringUtils2.formatAmount(StringUtils2.getCurrency(getContext()), summary.getTotal_debit()));

        tipsText.setText(StringUtils2.formatAmount(StringUtils2.getCurrency(getContext()), summary.getTip_amount()));
    }

    /**
     * Errors are ignored here, so a failed summary query leaves the previous totals on screen.
     */
    private void loadSummary() {
        TransactionManager.getInstance(getContext()).querySummary(new Callback<TransactionSum>() {
            @Override
            public void onSuccess(TransactionSum result) {
                showSummary(result);
            }

            @Override
            public void onError(String code, String message) {

            }
        });
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TransactionAdapter(getContext());
        recyclerView.setAdapter(adapter);
    }

    private void initRefreshLayout() {
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.srTransaction);
        // A pull both reloads page 1 and queries the summary; refresh itself also calls
        // loadSummary.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh(false);
                loadSummary();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore();
            }
        });

        // Must run after the listeners are set, and before any transaction response arrives,
        // because onSuccess calls into adapter.
        initRecyclerView();
    }

    /**
     * showLoading decides only whether a dialog appears; the request always asks for the current
     * value of page.
     */
    private void loadTransactions(boolean showLoading) {

        if(showLoading) {
            showLoading();
        }

        TransactionManager.getInstance(getContext()).queryTransactions(page, new Callback<TransactionList>() {
            @Override
            public void onSuccess(TransactionList result) {
                dismissDialog();
                // Only page 1 replaces the loading or failure view with rootView and drops the old
                // rows; later pages are appended to them.
                if(page == 1) {
                    contentLayout.removeAllViews();
                    contentLayout.addView(rootView);
                    adapter.clear();
                }
                adapter.addData(result);
                adapter.notifyDataSetChanged();
                finishRefreshing();
            }

            @Override
            public void onError(String code, String message) {
                dismissDialog();
                finishRefreshing();
                // A failure on a later page keeps the rows already shown and only shows a toast,
                // while a failure on page 1 replaces the whole content with the failure view.
                if(page != 1) {
                    UiUtils.showToast(getContext(), message);
                    // The failed page is asked for again by the next load-more.
                    page--;
                } else {
                    contentLayout.removeAllViews();
                    contentLayout.addView(createFailureView());
                }
            }
        });

    }

    /**
     * page tells which gesture started the request, so only that indicator is stopped: the pull
     * indicator for page 1, the load-more footer otherwise.
     */
    private void finishRefreshing() {
        if(page == 1) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * Resetting page before the request makes the callback clear the adapter and restart date
     * grouping.
     */
    public void refresh(boolean showLoading) {
        loadSummary();

        page = 1;
        loadTransactions(showLoading);
    }

    public void loadMore() {
        page++;
        loadTransactions(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_transaction_alpha, container, false);

        // Registration here is paired with unregister in onDestroy. Events reach onEventMainThread
        // while the fragment exists; a view made again for it finds it registered already.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

        // Until page 1 loads, the content layout shows only the loading view; rootView is added to
        // it by the first successful response.
        getContentLayout().addView(createLoadingView());
        setupToolbar(rootView);

        tradingAmountText = (TextView) rootView.findViewById(R.id.tv_trandingamount);
        transactionCountText = (TextView) rootView.findViewById(R.id.tv_transaction_num);

        settleAmountText = (TextView)rootView.findViewById(R.id.tv_settleamount);

        surchargeText = (TextView) rootView.findViewById(R.id.tv_sucharge);

        refundText = (TextView) rootView.findViewById(R.id.tv_refund);

        tipsText = (TextView) rootView.findViewById(R.id.tv_tips);

        filterText = (TextView) rootView.findViewById(R.id.txtfilter);
        filterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the filter page through openPageWithTitle with a title resource, passing
                // action code 1035 and what set to 1.
                Action action = new Action(1035);
                action.what = 1;
                openPageWithTitle(action, R.string.transaction_filter_title);
            }
        });

        initRefreshLayout();

        loadSummary();
        loadTransactions(false);

        // The content layout returned here is the one whose children loadTransactions swaps later.
        return getContentLayout();
    }

    /**
     * Header row for a day, filled from the DateTotalBean in itemB; addData gives that bean its
     * date before the row is added.
     */
    public class DateTotalViewHolder extends BaseViewHolder<ItemObj> {

        TextView dateLabel;

        TextView paymentText;

        TextView refundText;

        public DateTotalViewHolder(View itemView) {
            super(itemView);

            dateLabel = (TextView) itemView.findViewById(R.id.dateLabel);

            paymentText = (TextView) itemView.findViewById(R.id.txtPayment);
            refundText = (TextView) itemView.findViewById(R.id.txtRefund);
        }

        @Override
        public void bind(ItemObj itemObj) {
            TransactionBean.DateTotalBean totalBean = (TransactionBean.DateTotalBean) itemObj.itemB;

            String date;
            // A date format type of "1" gives year-month-day with dashes; any other value gives
            // day/month/year with slashes.
            if ("1".equals(AlphaPayApplication.getInstance().getDateFormatType())) {
                date = DateFormatUtils.format(totalBean.getDate(), "yyyy-MM-dd");
            }else {
                date = DateFormatUtils.format(totalBean.getDate(), "dd/MM/yyyy");
            }

            dateLabel.setText(date);

            String totalPayment = getResources().getString(R.string.transaction_date_total_payment);
            // The string resource is a template filled with the formatted day total and the count
            // of trades.
            String payment = StringUtils2.format(totalPayment, StringUtils2.formatAmount(totalBean.getTrade_amount()), totalBean.getTrade_count());
            paymentText.setText(payment);

            String totalRefund = getResources().getString(R.string.transaction_date_total_refund);
            String refund = StringUtils2.format(totalRefund, StringUtils2.formatAmount(totalBean.getRefund_amount()), totalBean.getRefund_orders());
            refundText.setText(refund);
        }
    }

    public class TransactionViewHolder extends BaseViewHolder<ItemObj> {

        TextView payTypeText;

        TextView moneyText;

        ImageView channelIcon;

        TextView timeText;

        public TransactionViewHolder(View itemView) {
            super(itemView);

            payTypeText = (TextView) itemView.findViewById(R.id.tv_pay_type);
            moneyText = (TextView) itemView.findViewById(R.id.tv_money);
            channelIcon = (ImageView) itemView.findViewById(R.id.iv_channel);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
        }

        @Override
        public void bind(ItemObj itemObj) {
            // Rows use only itemA; the day totals in itemB are read by header rows alone.
            TransactionBean transactionBean = (TransactionBean) itemObj.itemA;

            payTypeText.setText(transactionBean.getTransactionTypeRes());

            // Only a type of exactly "Credit" is shown with a plus sign and the first color; every
            // other type gets a minus sign and the theme color.
            if("Credit".equals(transactionBean.getTransaction_type())) {
                moneyText.setTextColor(getResources().getColor(R.color.generic_name_color));
                moneyText.setText("+" + transactionBean.getClearingAmount());
            } else {
                moneyText.setTextColor(getResources().getColor(R.color.theme_color));
                moneyText.setText("-" + transactionBean.getClearingAmount());
            }

            channelIcon.setImageResource(transactionBean.getChannelIcon());

            timeText.setText(transactionBean.getTrade_time());
        }
    }
    /**
     * Common base so the adapter can bind either row kind through one bind call.
     */
    public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(T data);
    }

    public class TransactionAdapter extends RecyclerView.Adapter<BaseViewHolder> {

        private LayoutInflater inflater;

        /**
         * Each ItemObj holds the transaction, its day totals and a row type, 0 for a header and 1
         * for a transaction.
         */
        private List<ItemObj<TransactionBean, TransactionBean.DateTotalBean>> items = new ArrayList<>();

        public TransactionAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            BaseViewHolder holder = null;

            // 0 = date header, 1 = transaction row
            switch (viewType) {
                case 0:
                    view = inflater.inflate(R.layout.list_item_transaction_date_alpha, parent, false);
                    holder = new DateTotalViewHolder(view);
                    break;
                case 1:
                    view = inflater.inflate(R.layout.list_item_transaction_alpha, parent, false);
                    holder = new TransactionViewHolder(view);
                    break;
            }

            // view is non-null only for the two known row types, so only those views get the click
            // listener.
            if(view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is looked up at click time, not captured at creation,
                        // because a recycled view may show another row; NO_POSITION appears while
                        // a change is still pending.
                        int position = recyclerView.getChildAdapterPosition(v);
                        if (position == RecyclerView.NO_POSITION) return;
                        // Header rows are built with the first transaction of their day in itemA,
                        // so a click on a header opens that transaction's order.
                        TransactionBean item = items.get(position).itemA;
                        Action action = new Action(1011);
                        action.arg3 = item.getOrder_id();
                        action.what = 1;
                        openPage(action);
                    }
                });
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            ItemObj itemObj = items.get(position);
            holder.bind(itemObj);
        }

        /**
         * Does not notify the RecyclerView; loadTransactions calls notifyDataSetChanged after
         * adding the new page.
         */
        public void clear() {
            items.clear();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void addData(TransactionList data) {

            // Every transaction adds one row of type 1, and a header of type 0 is added before it
            // when needed, so items can be longer than the page.
            for (int i = 0; i < data.getData().size(); i++) {

                TransactionBean item = data.getData().get(i);

                // A date header goes before the first item and before each item of a new day
                if (page == 1 && i == 0) {
                    lastTradeDate = item.getTradeDate();
                    // setDate runs only when a totals bean is present; the header row still stores
                    // whatever getTotalBean returns.
                    if(item.getTotalBean() != null) {
                        item.getTotalBean().setDate(lastTradeDate.getTime());
                    }

                    items.add(new ItemObj<>(item, item.getTotalBean(), 0));
                } else if (!DateUtils.isSameDay(lastTradeDate, item.getTradeDate())) {
                    lastTradeDate = item.getTradeDate();

                    if(item.getTotalBean() != null) {
                        item.getTotalBean().setDate(lastTradeDate.getTime());
                    }
                    items.add(new ItemObj<>(item, item.getTotalBean(), 0));
                }

                items.add(new ItemObj<>(item, item.getTotalBean(), 1));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears TransactionManager state when the fragment goes away, after which the listener is
        // unregistered.
        TransactionManager.getInstance(getContext()).reset();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any posted object reaches this method; only MessageEvent codes 1003, 1006 and 1015 reload
     * the list and summary, and only 1006 shows the loading dialog.
     */
    public void onEventMainThread(Object event) {
        if (event instanceof MessageEvent) {
            MessageEvent messageEvent = (MessageEvent) event;
            if (messageEvent.code == 1003) {
                refresh(false);
            }

            if(messageEvent.code == 1006) {
                refresh(true);
            }

            if(messageEvent.code == 1015) {
                refresh(false);
            }
        }
    }
}
