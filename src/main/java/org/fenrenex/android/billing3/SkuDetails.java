package org.fenrenex.android.billing3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an item available for purchase, parsed from its JSON form.
 */
public class SkuDetails
{
	String json;

	String productId;

	String price;

	String title;

	/**
	 * Throws JSONException when json is not a JSON object; itemType is not kept.
	 */
	public SkuDetails(String itemType, String json) throws JSONException
	{
		// The raw text is kept so toString can show the whole record.
		this.json = json;
		JSONObject o = new JSONObject(this.json);
		this.productId = o.optString("productId");

		o.optString("type");
		this.price = o.optString("price");
		this.title = o.optString("title");
		o.optString("description");

	}

	/**
	 * @return the product ID for this item.
	 */
	public String getProductId()
	{
		return productId;
	}

	/**
	 * @return the price as the store formats it, with its currency.
	 */
	public String getPrice()
	{
		return price;
	}

	/**
	 * @return the name of this item in the store.
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * @return the details of this item in string form.
	 */
	@Override
	public String toString()
	{
		return "SkuDetails:" + json;
	}
}
