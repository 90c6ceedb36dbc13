/*
 * Carries one order's eight values from the constructor to read-only getters, with no checks or
 * conversions. Time, validity and price are kept as raw longs, so any unit or format is whatever
 * the caller supplied. The status and channel strings are stored as given, with no fixed set of
 * allowed values enforced here.
 */
package com.caltevik.online.edu.model;

public class OrderItem {

    private String orderNumber;
    private String orderedFor;
    private long orderTime;
    private long orderValidity;
    private long orderPrice;
    private String orderLink;
    private String status;
    private String orderVia;

    public OrderItem(String orderNumber, String orderedFor, long orderTime, long orderValidity, long orderPrice, String orderLink, String status, String orderVia) {
        this.orderNumber = orderNumber;
        this.orderedFor = orderedFor;
        this.orderTime = orderTime;
        this.orderValidity = orderValidity;
        this.orderPrice = orderPrice;
        this.orderLink = orderLink;
        this.status = status;
        this.orderVia = orderVia;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getOrderedFor() {
        return orderedFor;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public long getOrderValidity() {
        return orderValidity;
    }

    public long getOrderPrice() {
        return orderPrice;
    }

    public String getOrderLink() {
        return orderLink;
    }

    public String getStatus() {
        return status;
    }

    public String getOrderVia() {
        return orderVia;
    }
}
