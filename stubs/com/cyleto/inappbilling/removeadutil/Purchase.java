// Stand-in for the Play billing v3 helper's Purchase: parsed from the store's purchase JSON.
package com.cyleto.inappbilling.removeadutil;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public String itemType;
    public String sku;
    public boolean autoRenewing;
    public String originalJson;

    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        this.itemType = itemType;
        originalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(originalJson);
        sku = o.optString("productId");
        autoRenewing = o.optBoolean("autoRenewing");
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
