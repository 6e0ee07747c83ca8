/*
 * Checks, under Robolectric with the test Application as context, five storefront helpers: cart
 * stock limits, wallet amount input, report and block without a target, catalog wording, and
 * catalog cache keys and disk copy. Each test calls the helpers' static methods and asserts on
 * their results.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import com.example.myapplication.model.PublicProductItem;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The rules the storefront's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class StorefrontRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static PublicProductItem product(int id, double price, int stock) {
        PublicProductItem item = new PublicProductItem();
        // A negative stock marks the item unmanaged and stores 0, so product(3, 500, -1) has no
        // limit while product(1, 1000, 0) is managed with none left.
        item.id = id; item.name = "p" + id; item.price = price; item.stockManaged = stock >= 0; item.stock = Math.max(0, stock);
        return item;
    }

    @Test
    public void cartStopsAtStockAndKeepsOneCartPerBusiness() {
        assertFalse(ShoppingCartStore.add(app, 7, product(1, 1000, 0)));
        PublicProductItem two = product(2, 1000, 2);
        assertTrue(ShoppingCartStore.add(app, 7, two));
        assertTrue(ShoppingCartStore.add(app, 7, two));
        // Stock 2 allows exactly two adds of product 2, and the third is refused.
        assertFalse(ShoppingCartStore.add(app, 7, two));
        assertTrue(ShoppingCartStore.add(app, 7, product(3, 500, -1)));
        // Two of product 2 and one of product 3 give quantity 3 and subtotal 2 × 1000 + 500 =
        // 2500.
        assertEquals(3, ShoppingCartStore.totalQuantity(ShoppingCartStore.load(app, 7)));
        assertEquals(2500, ShoppingCartStore.subtotal(ShoppingCartStore.load(app, 7)), 0.001);
        // Business 8 has its own cart, which is empty.
        assertEquals(0, ShoppingCartStore.load(app, 8).size());
        ShoppingCartStore.clear(app, 7);
        assertEquals(0, ShoppingCartStore.load(app, 7).size());
    }

    @Test
    public void walletAmountReadsAnyDigitsAndGroupsThousands() {
        // Persian digits are read as ASCII ones, and everything else is dropped, commas included.
        assertEquals("123", WalletAmountInput.digits("۱,۲۳ تومان"));
        assertEquals("1,234,567", WalletAmountInput.group("1234567"));
        EditText input = new EditText(app);
        WalletAmountInput.install(input);
        // After install, setting text reformats it in place to ASCII digits grouped by thousands.
        input.setText("۲۵۰۰۰");
        assertEquals("25,000", input.getText().toString());
    }

    @Test
    public void reportAndBlockNeedARealTarget() {
        // A null argument with an id of 0 or -1 is expected to open no dialog.
        UgcSafety.showReportDialog(app, null, "u", "k", "item_comment", 0);
        UgcSafety.confirmBlock(app, null, "u", "k", "item_comment", -1, null);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void catalogModeLabelsAndValuesReadInPersian() {
        assertEquals("مشخصه", CatalogModeConfig.labelForKey(" "));
        // An unknown key is shown with its underscores and hyphens turned into spaces.
        assertEquals("floor area x", CatalogModeConfig.labelForKey("floor_area-x"));
        // Values are trimmed; a true in any case maps to a fixed Persian word, and other text
        // stays as it is.
        assertEquals("دارد", CatalogModeConfig.persianValue(" TRUE "));
        assertEquals("Blue", CatalogModeConfig.persianValue(" Blue "));
        assertFalse(CatalogModeConfig.fields("restaurant").isEmpty());
    }

    @Test
    public void catalogCacheKeysByViewerAndKeepsTheSyncTokenOnDisk() throws Exception {
        // The key joins the id, the owner flag as 1 or 0, and the trimmed, lower-cased viewer; a
        // false last flag adds nothing.
        assertEquals("42|owner=1|viewer=user", BusinessCatalogCache.keyFor(42, true, " User ", false));
        BusinessCatalogCache.ProductPayload payload = new BusinessCatalogCache.ProductPayload();
        payload.syncToken = "abc123";
        payload.products.add(product(5, 900, 3));
        String key = BusinessCatalogCache.keyFor(42, false, "u", false);
        BusinessCatalogCache.putProducts(app, key, payload);
        assertTrue(BusinessCatalogCache.isFresh(payload));
        // Emptying the private in-memory map forces getProducts to read the disk copy, which must
        // still hold the token and the stock.
        Field memory = BusinessCatalogCache.class.getDeclaredField("PRODUCT_CACHE");
        memory.setAccessible(true);
        ((Map<?, ?>) memory.get(null)).clear();
        BusinessCatalogCache.ProductPayload read = BusinessCatalogCache.getProducts(app, key);
        assertEquals("abc123", read.syncToken);
        assertEquals(3, read.products.get(0).stock);
        // A key that was never stored gives null.
        assertNull(BusinessCatalogCache.getProducts(app, BusinessCatalogCache.keyFor(43, false, "u", false)));
    }
}
