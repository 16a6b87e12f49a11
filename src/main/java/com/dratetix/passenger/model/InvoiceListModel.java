/*
 * Wraps the invoice history as a list of InvoiceModel entries; it starts empty, so the getter is
 * non-null until setInvoiceList is given null.
 */
package com.dratetix.passenger.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 开票历史 (getInvoiceList).
 */
public class InvoiceListModel {
    private List<InvoiceModel> invoiceList = new ArrayList<>();

    public List<InvoiceModel> getInvoiceList() {
        return invoiceList;
    }

    public void setInvoiceList(List<InvoiceModel> invoiceList) {
        this.invoiceList = invoiceList;
    }
}
