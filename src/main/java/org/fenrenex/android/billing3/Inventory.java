package org.fenrenex.android.billing3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents an inventory of SKUs and purchases.
 */
public class Inventory {
  Map<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();
  Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

  Inventory() {
  }

  void addPurchase(Purchase p) {
    // Purchases are keyed by SKU, so a later purchase of the same SKU replaces the earlier one.
    purchaseMap.put(p.getSku(), p);
  }

  void addSkuDetails(SkuDetails d) {
    skuDetailsMap.put(d.getProductId(), d);
  }

  /** Returns the SKUs of all purchases of the given item type. */
  List<String> getSkusByType(String type) {
    List<String> skus = new ArrayList<>();
    // The result follows hash map order, not the order purchases were added.
    for (Purchase purchase : purchaseMap.values()) {
      if (purchase.getItemType().equals(type)) {
        skus.add(purchase.getSku());
      }
    }
    return skus;
  }

  /** Returns the details of a given product (SKU), or null if the store did not list it. */
  public SkuDetails getSkuDetails(String sku) {
    return skuDetailsMap.get(sku);
  }

  /** Returns a purchase for a given product (SKU) */
  public Purchase getPurchase(String sku) {
    return purchaseMap.get(sku);
  }
}
