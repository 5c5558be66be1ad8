/*
 * One page of coupon history: the item list plus paging counters and a result status and message,
 * with all counters kept as strings.
 */
package com.velrania.gfPay.bean;

import java.io.Serializable;
import java.util.List;

public class AlphaCouponHistoryList implements Serializable{

    /**
     * Returned as stored, so callers share the same list; it is null until setItems is called.
     */
    private List<AlphaCouponInfo> items;
    private String result_message_cn;
    private String result_status;
    /**
     * currentPage, pageSize and totalPages are strings, so callers must parse them before any
     * arithmetic; e.g. comparing "2" with "10" as text orders them wrongly.
     */
    private String currentPage;
    private String pageSize;
    private String totalPages;

    public String getCurrentPage() {
        return currentPage;
    }

    public List<AlphaCouponInfo> getItems() {
        return items;
    }

    public String getPageSize() {
        return pageSize;
    }

    public String getResult_message_cn() {
        return result_message_cn;
    }

    public String getResult_status() {
        return result_status;
    }

    public String getTotalPages() {
        return totalPages;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public void setItems(List<AlphaCouponInfo> items) {
        this.items = items;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public void setResult_message_cn(String result_message_cn) {
        this.result_message_cn = result_message_cn;
    }

    public void setResult_status(String result_status) {
        this.result_status = result_status;
    }

    public void setTotalPages(String totalPages) {
        this.totalPages = totalPages;
    }

}
