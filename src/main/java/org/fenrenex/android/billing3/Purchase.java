/*
 * Holds one in-app purchase: the item type, the raw purchase JSON and its signature as given. The
 * sku is read from the JSON's productId once, in the constructor.
 */
package org.fenrenex.android.billing3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app billing purchase, parsed from the JSON the store sends with its signature.
 */
public class Purchase {
  /**
   * The fields are package-private, so code in this package can read or set them without the
   * getters.
   */
  String itemType;
  String sku;
  String json;
  String signature;

  /**
   * Throws JSONException when jsonPurchaseInfo is not a JSON object.
   */
  public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
    this.itemType = itemType;
    this.json = jsonPurchaseInfo;
    this.signature = signature;
    // A missing productId leaves the sku empty rather than failing; only text that is not a JSON
    // object throws.
    this.sku = new JSONObject(json).optString("productId");
  }

  public String getItemType() {
    return itemType;
  }

  public String getSku() {
    return sku;
  }

  @Override
  public String toString() {
    return "PurchaseInfo(type:" + itemType + "):" + json;
  }
}
