/*
 * Stand-in for the Play Store's billing service (com.android.vending.billing.InAppBillingService).
 * It is not Google Play and takes no payment: billing and subscriptions are reported as supported,
 * the inventory holds no purchase, and every buy request is answered "item unavailable", so no
 * purchase ever completes. Only a test's own call to addPurchase puts a purchase in the inventory,
 * signed with the key the test gives. The SKUs asked for are kept in buyRequests.
 * A test hands an instance to bindService for the BIND intent (see the billing test).
 */
package standin;

import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

public final class PlayBillingStandIn extends IInAppBillingService.Stub {

    public final List<String> buyRequests = new ArrayList<String>();
    private final ArrayList<String> purchaseData = new ArrayList<String>();
    private final ArrayList<String> signatures = new ArrayList<String>();
    private final ArrayList<String> details = new ArrayList<String>();

    /** For tests only: a purchase of sku, signed with key. */
    public void addPurchase(String sku, boolean autoRenewing, String price, PrivateKey key) throws Exception {
        String json = new JSONObject().put("productId", sku).put("autoRenewing", autoRenewing)
                .put("purchaseToken", "test-" + sku).toString();
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(key);
        sig.update(json.getBytes("UTF-8"));
        purchaseData.add(json);
        signatures.add(Base64.encodeToString(sig.sign(), Base64.NO_WRAP));
        details.add(new JSONObject().put("productId", sku).put("price", price).toString());
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        ArrayList<String> list = new ArrayList<String>();
        ArrayList<String> wanted = skusBundle.getStringArrayList("ITEM_ID_LIST");
        for (String d : details) {
            try {
                if (wanted != null && wanted.contains(new JSONObject(d).getString("productId"))) {
                    list.add(d);
                }
            } catch (JSONException ignored) {
            }
        }
        b.putStringArrayList("DETAILS_LIST", list);
        return b;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        buyRequests.add(sku);
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 4);
        return b;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        boolean subs = "subs".equals(type);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", subs ? new ArrayList<String>(purchaseData) : new ArrayList<String>());
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", subs ? new ArrayList<String>(signatures) : new ArrayList<String>());
        return b;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
                                            String type, String developerPayload) {
        return getBuyIntent(apiVersion, packageName, newSku, type, developerPayload);
    }
}
