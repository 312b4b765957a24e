// Stand-in for the Play billing v3 helper's Purchase: parsed from the store's purchase JSON.
package com.cyleto.inappbilling.removeadutil;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public String itemType;
    public String sku;
    public String token;
    public boolean autoRenewing;
    public String originalJson;
    public String signature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        originalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(originalJson);
        sku = o.optString("productId");
        token = o.optString("token", o.optString("purchaseToken"));
        autoRenewing = o.optBoolean("autoRenewing");
        this.signature = signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
