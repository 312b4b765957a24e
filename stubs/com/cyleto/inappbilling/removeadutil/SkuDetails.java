// Stand-in for the Play billing v3 helper's SkuDetails: a SKU and its price from the store's JSON.
package com.cyleto.inappbilling.removeadutil;

import org.json.JSONObject;

public class SkuDetails {
    public String sku;
    public String price;

    public SkuDetails(JSONObject o) {
        sku = o.optString("productId");
        price = o.optString("price");
    }
}
