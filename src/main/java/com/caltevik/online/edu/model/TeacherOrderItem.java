/*
 * Pairs a phone number with a long amount, both fixed at construction and returned unchanged.
 */
package com.caltevik.online.edu.model;

public class TeacherOrderItem {

    private String phoneNumber;
    private long amount;

    public TeacherOrderItem(String phoneNumber, long amount) {
        this.phoneNumber = phoneNumber;
        this.amount = amount;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public long getAmount() {
        return amount;
    }
}
