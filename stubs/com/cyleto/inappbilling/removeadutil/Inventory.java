// Stand-in for the Play billing v3 helper's Inventory: the verified purchases and the details of
// the owned SKUs, as the store returned them.
package com.cyleto.inappbilling.removeadutil;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
    Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    void addSkuDetails(SkuDetails d) {
        skuMap.put(d.sku, d);
    }

    void addPurchase(Purchase p) {
        purchaseMap.put(p.sku, p);
    }
}
