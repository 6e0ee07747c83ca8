/*
 * Checks the limits of ProductCompareStore through toggle in the test application's context. Three
 * products of one catalog mode fit, a fourth is refused as FULL, and toggling a stored product
 * removes it. A product of another business type is refused while the list holds products. Items
 * keep the business name given to toggle under "_business_name".
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProductCompareStoreTest {
    private static JSONObject product(int id) throws Exception {
        // Only id and name are set.
        return new JSONObject().put("id", id).put("name", "p" + id);
    }

    @Test
    public void keepsThreeProductsOfOneCatalogModeAndTogglesOff() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (int id = 1; id <= 3; id++) {
            assertEquals(ProductCompareStore.ADDED, ProductCompareStore.toggle(context, product(id), 7, "shop", "product"));
        }
        assertEquals(ProductCompareStore.FULL, ProductCompareStore.toggle(context, product(4), 7, "shop", "product"));
        // Toggling product 2 again removes it, leaving products 1 and 3.
        assertEquals(ProductCompareStore.REMOVED, ProductCompareStore.toggle(context, product(2), 7, "shop", "product"));
        assertEquals(ProductCompareStore.TYPE_MISMATCH, ProductCompareStore.toggle(context, product(5), 8, "hotel", "accommodation"));
        // The mismatched product was not added, so two items remain.
        assertEquals(2, ProductCompareStore.items(context).size());
        assertEquals("shop", ProductCompareStore.items(context).get(0).optString("_business_name"));
    }
}
