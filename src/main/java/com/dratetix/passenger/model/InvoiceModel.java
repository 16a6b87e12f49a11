/*
 * Holds one invoice's fields: company title, id, amount, content, flags, order count, time text
 * and type. Unlike the other models here it does not implement Serializable, so Java object
 * serialization of an instance throws NotSerializableException.
 */
package com.dratetix.passenger.model;

public class InvoiceModel {
    private String company_title;
    private String invoiceId;
    /**
     * invoice_amount is a double, so decimal amounts such as 0.1 are stored approximately. Flags
     * and types are kept as text in the string fields, with no parsing here.
     */
    private double invoice_amount;

    public String getCompany_title() {
        return company_title;
    }

    public void setCompany_title(String company_title) {
        this.company_title = company_title;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public double getInvoice_amount() {
        return invoice_amount;
    }

    public void setInvoice_amount(double invoice_amount) {
        this.invoice_amount = invoice_amount;
    }

    public String getInvoice_content() {
        return invoice_content;
    }

    public void setInvoice_content(String invoice_content) {
        this.invoice_content = invoice_content;
    }

    public String getInvoice_flg() {
        return invoice_flg;
    }

    public void setInvoice_flg(String invoice_flg) {
        this.invoice_flg = invoice_flg;
    }

    public String getInvoice_type_flg() {
        return invoice_type_flg;
    }

    public void setInvoice_type_flg(String invoice_type_flg) {
        this.invoice_type_flg = invoice_type_flg;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public String getTimeSet() {
        return timeSet;
    }

    public void setTimeSet(String timeSet) {
        this.timeSet = timeSet;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    private String invoice_content;
    /**
     * The flag and type values are strings, so comparing them needs equals rather than ==, and
     * either may be null until set.
     */
    private String invoice_flg;
    private String invoice_type_flg;
    private int orderNum;
    private String timeSet;
    private String type;
}
