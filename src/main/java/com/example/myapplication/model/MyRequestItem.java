/*
 * Plain data holder for one customer request to a business: the requested item, its prices,
 * customer contact details, status, secure-payment state, rating eligibility and timestamps.
 */
package com.example.myapplication.model;

public class MyRequestItem {
    public long id;
    public int businessId;
    public String businessName = "";
    public String requestType = "";
    public String catalogItemType = "";
    public int itemId;
    public String itemName = "";
    public String imagePath = "";
    public int quantity = 1;
    public double unitPrice = 0d;
    /**
     * totalPrice is stored on its own, and nothing here keeps it equal to unitPrice times
     * quantity.
     */
    public double totalPrice = 0d;
    public String customerName = "";
    public String customerMobile = "";
    public String customerAddress = "";
    public String customerNote = "";
    public String status = "pending";
    public String securePaymentChoice = "direct";
    public String securePaymentState = "";
    public boolean securePaymentCanPay;
    public double securePaymentPayable;
    public boolean ratingEligible;
    public boolean isRead = true;
    public String createdAt = "";
    public String updatedAt = "";
}
