/*
 * Public catalog entry for a service, holding price settings, booking and location modes, duration
 * and engagement counts. It computes nothing, unlike the product model's effectivePrice.
 */
package com.example.myapplication.model;

public class PublicServiceItem {
    public int id;
    public int businessId;
    public int categoryId;
    public String categoryName = "";
    public String name = "";
    public String shortDescription = "";
    public String description = "";
    public String priceType = "fixed";
    public double price = 0d;
    public double discountPrice = 0d;
    /**
     * priceVisible starts true, so a newly built service shows its price unless this is cleared.
     */
    public boolean priceVisible = true;
    public String imagePath = "";
    public String imageVersion = "";
    public int durationMinutes = 0;
    public boolean bookingEnabled = false;
    public String bookingMode = "approval";
    public String locationMode = "business";
    public boolean featured = false;
    public int likeCount = 0;
    public int viewCount = 0;
    public int commentCount = 0;
    public boolean liked = false;
}
