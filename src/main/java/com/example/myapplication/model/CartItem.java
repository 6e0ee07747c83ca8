/*
 * Holds one cart line for a product or other item type, with its chosen variant, size, add-ons,
 * service modes and note. lineTotal prices the line from unitPrice and quantity, and variantKey
 * folds the choices into one comparable string.
 */
package com.example.myapplication.model;

import java.util.ArrayList;

public class CartItem {
    public int productId;
    public String name = "";
    public int quantity = 1;
    public double unitPrice;
    public boolean stockManaged;
    public int stock;
    public String itemType = "product";
    public long selectedVariantId = 0L;
    public String selectedSize = "";
    public final ArrayList<Long> selectedAddonIds = new ArrayList<>();
    public final ArrayList<String> selectedAddons = new ArrayList<>();
    public final ArrayList<String> serviceModes = new ArrayList<>();
    public String itemNote = "";
    public String optionSummary = "";

    /**
     * No rounding is applied, so a unit price of 2.5 with quantity 3 gives 7.5.
     */
    public double lineTotal() {
        return unitPrice * quantity;
    }

    public String variantKey() {
        StringBuilder addonPart = new StringBuilder();
        // Add-on ids win whenever any are set, and add-on names are used only when the id list is
        // empty; null ids become 0.
        if (!selectedAddonIds.isEmpty()) {
            for (Long id : selectedAddonIds) {
                if (addonPart.length() > 0) addonPart.append(',');
                addonPart.append(id == null ? 0L : id.longValue());
            }
        } else {
            for (String value : selectedAddons) {
                if (addonPart.length() > 0) addonPart.append(',');
                addonPart.append(value == null ? "" : value);
            }
        }
        // For example, product 5, variant 0, size "L", add-ons 4 and 7 and note " hot " give
        // "5|0|L|4,7|hot".
        return productId + "|" + selectedVariantId + "|" + (selectedSize == null ? "" : selectedSize)
                + "|" + addonPart + "|" + (itemNote == null ? "" : itemNote.trim());
    }
}
