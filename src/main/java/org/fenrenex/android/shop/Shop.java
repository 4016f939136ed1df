/*
 * Connects to the billing service for three fixed products and relays its answers to the play
 * activity. The inventory and purchase callbacks record owned products in the GameApplication and
 * then call onPurchasesChanged. The connection starts in the constructor. update queries again,
 * buy launches a purchase whose result must be passed through handleActivityResult, and dispose
 * releases the connection.
 */
package org.fenrenex.android.shop;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.analytics.Analytics;
import org.fenrenex.android.billing3.BillingConnection;
import org.fenrenex.android.billing3.IabResult;
import org.fenrenex.android.billing3.Inventory;
import org.fenrenex.android.billing3.Purchase;
import org.fenrenex.android.billing3.SkuDetails;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.util.ResourceHelper;

/**
 * The game's products as the store offers them: names and prices come from the billing service,
 * and the purchases it reports are handed on to the application, where every purchase gate reads
 * them.
 */
public class Shop implements BillingConnection.Listener {

    private static final int PURCHASE_REQUEST = 7001;

    /**
     * PRODUCT_IDS and IMAGES are parallel arrays in which index i of one matches index i of the
     * other, so they must keep the same length and order.
     */
    private static final String[] PRODUCT_IDS = { GameApplication.PRODUCT_AD_REMOVAL,
            GameApplication.PRODUCT_TIME_MACHINE, GameApplication.PRODUCT_HINTS };

    private static final int[] IMAGES = { R.drawable.g4a_cart_ad_removal,
            R.drawable.g4a_button_time_machine, R.drawable.g4a_button_hint };

    private final GamePlayActivity activity;

    private final BillingConnection billing;

    public Shop(GamePlayActivity activity) {
        this.activity = activity;
        // This Shop is registered as the listener, so the results of the query started here come
        // back through onInventory and onPurchase.
        billing = new BillingConnection(activity, Arrays.asList(PRODUCT_IDS), this);
        billing.start();
    }

    /**
     * A product the store does not list, or every product while the store has not answered, is
     * shown as coming soon: it can't be bought.
     */
    public List<Product> getProducts() {
        ResourceHelper helper = new ResourceHelper(activity);
        Inventory inventory = billing.getInventory();
        List<Product> products = new ArrayList<Product>();
        for (int i = 0; i < PRODUCT_IDS.length; i++) {
            String id = PRODUCT_IDS[i];
            Drawable image = activity.getResources().getDrawable(IMAGES[i]);
            // The inventory is null while the store has not answered; in that case, or when it
            // lacks the SKU, the name comes from the string resource "g4a_product_" plus the id,
            // and the price is empty.
            SkuDetails details = inventory == null ? null : inventory.getSkuDetails(id);
            if (details == null) {
                products.add(new Product(id, helper.getString("g4a_product_" + id), "", image, true));
            } else {
                products.add(new Product(id, details.getTitle(), details.getPrice(), image, false));
            }
        }
        return products;
    }

    public void buy(String productId) {
        billing.buy(productId, PURCHASE_REQUEST);
    }

    /** Asks the store again for the products and every purchase. */
    public void update() {
        billing.queryInventory();
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return billing.handleActivityResult(requestCode, resultCode, data);
    }

    public void dispose() {
        billing.dispose();
    }

    @Override
    public void onInventory(IabResult result) {
        // This loop only adds; nothing here removes a product that the inventory no longer reports
        // as purchased.
        if (result.isSuccess()) {
            for (String id : PRODUCT_IDS) {
                if (billing.getInventory().getPurchase(id) != null) {
                    activity.getGameApplication().addPurchase(id);
                }
            }
        } else {
            activity.getGameApplication().getLogger().warn("Store: " + result);
        }
        // This runs after both success and failure, so the activity refreshes in either case.
        activity.onPurchasesChanged();
    }

    @Override
    public void onPurchase(IabResult result, Purchase purchase) {
        // A failed purchase is only logged: nothing is recorded and the activity is not told.
        if (result.isFailure()) {
            activity.getGameApplication().getLogger().warn("Purchase: " + result);
            return;
        }
        // The purchase is recorded before onPurchasesChanged, so the activity sees it when it
        // refreshes.
        activity.getGameApplication().addPurchase(purchase.getSku());
        Analytics.logPurchase(purchase.getSku());
        activity.onPurchasesChanged();
    }
}
