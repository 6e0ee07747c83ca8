/*
 * Public catalog entry for a product or other item type, with prices, stock, images, attributes
 * and like, view, comment and save counts. Its only behaviour is effectivePrice.
 */
package com.example.myapplication.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PublicProductItem {
    public int id;
    public int businessId;
    public int categoryId;
    public String categoryName = "";
    public String itemType = "product";
    /**
     * A LinkedHashMap returns attributes in insertion order.
     */
    public final LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
    public String name = "";
    public String description = "";
    public double price = 0d;
    public double discountPrice = 0d;
    public boolean stockManaged = false;
    public int stock = 0;
    public boolean featured = false;
    public String imagePath = "";
    public String imageVersion = "";
    public final ArrayList<String> galleryPaths = new ArrayList<>();
    public int likeCount = 0;
    public int viewCount = 0;
    public int commentCount = 0;
    public boolean liked = false;
    /** Saved count and saved state. */
    public int saveCount = 0;
    public boolean saved = false;

    /**
     * Uses the discount price only when it is positive and below the regular price.
     */
    public double effectivePrice() {
        // With price 100, a discount of 80 gives 80, while a discount of 0 or 120 gives 100.
        return discountPrice > 0 && discountPrice < price ? discountPrice : price;
    }
}
