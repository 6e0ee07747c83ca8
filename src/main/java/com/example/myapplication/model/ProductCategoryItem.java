/*
 * Holds one product category as given to the constructor. Id, name, description and the active
 * flag are fixed, and only productCount can be changed afterwards.
 */
package com.example.myapplication.model;

public class ProductCategoryItem {
    private final int id;
    private final String name;
    private final String description;
    /**
     * The only mutable field. setProductCount stores any int without a check, negative values
     * included.
     */
    private int productCount;
    private final boolean active;

    public ProductCategoryItem(int id, String name, String description, int productCount, boolean active) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.productCount = productCount;
        this.active = active;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public int getProductCount() { return productCount; }
    public void setProductCount(int productCount) { this.productCount = productCount; }
    public boolean isActive() { return active; }
}
