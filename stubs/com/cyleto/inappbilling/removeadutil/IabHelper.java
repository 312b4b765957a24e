// Stand-in for the Play billing v3 helper (IabHelper), written from its callers: HomePageActivity
// inlines startSetup, RemoveAdsManager inlines launchPurchaseFlow, so only the members they use are
// here. It talks to whatever IInAppBillingService the bind hands over; with no Play Store that bind
// never happens and the app stays unpaid. Purchases are kept only when their signature verifies
// against the public key given to the constructor (SHA1withRSA, as Play signs them).
package com.cyleto.inappbilling.removeadutil;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

public class IabHelper {

    public boolean debugLogging = false;
    public boolean setupDone = false;
    public boolean disposed = false;
    public boolean subscriptionsSupported = false;
    public boolean subscriptionUpdateSupported = false;
    public boolean asyncInProgress = false;
    public String asyncOperation = "";
    public boolean serviceBound = false;

    public Context context;
    public IInAppBillingService service;
    public ServiceConnection serviceConnection;

    public int requestCode;
    public String purchasingItemType;
    public OnIabPurchaseFinishedListener purchaseListener;

    String signatureBase64;

    public IabHelper(Context ctx, String base64PublicKey) {
        context = ctx.getApplicationContext();
        signatureBase64 = base64PublicKey;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(BillingResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(BillingResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public void checkState() {
        checkNotDisposed();
    }

    public void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    public void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    public void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
    }

    public void flagEndAsync() {
        asyncOperation = "";
        asyncInProgress = false;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        final Handler handler = new Handler(Looper.getMainLooper());
        checkNotDisposed();
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            public void run() {
                BillingResult result = new BillingResult(0, "Inventory refresh successful.");
                final Inventory inv = new Inventory();
                try {
                    int r = queryPurchases(inv, "inapp");
                    if (r == 0 && subscriptionsSupported) {
                        r = queryPurchases(inv, "subs");
                    }
                    if (r != 0) {
                        result = new BillingResult(r, "Error refreshing inventory (querying owned items).");
                    }
                } catch (Exception e) {
                    result = new BillingResult(-1001, "Remote exception while refreshing inventory.");
                }
                flagEndAsync();
                final BillingResult finalResult = result;
                if (!disposed && listener != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            listener.onQueryInventoryFinished(finalResult, inv);
                        }
                    });
                }
            }
        }).start();
    }

    int queryPurchases(Inventory inv, String itemType) throws Exception {
        String continueToken = null;
        ArrayList<String> owned = new ArrayList<String>();
        do {
            Bundle items = service.getPurchases(3, context.getPackageName(), itemType, continueToken);
            int response = getResponseCodeFromBundle(items);
            if (response != 0) {
                return response;
            }
            ArrayList<String> dataList = items.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = items.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int i = 0; dataList != null && i < dataList.size(); ++i) {
                String data = dataList.get(i);
                String signature = signatureList == null ? null : signatureList.get(i);
                if (verifyPurchase(signatureBase64, data, signature)) {
                    Purchase purchase = new Purchase(itemType, data);
                    inv.addPurchase(purchase);
                    owned.add(purchase.sku);
                }
            }
            continueToken = items.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
        if (!owned.isEmpty()) {
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST", owned);
            Bundle details = service.getSkuDetails(3, context.getPackageName(), itemType, query);
            ArrayList<String> detailsList = details.getStringArrayList("DETAILS_LIST");
            for (int i = 0; detailsList != null && i < detailsList.size(); ++i) {
                inv.addSkuDetails(new SkuDetails(new JSONObject(detailsList.get(i))));
            }
        }
        return 0;
    }

    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    public static int getResponseCodeFromBundle(Bundle b) {
        Object o = b.get("RESPONSE_CODE");
        if (o == null) {
            return 0;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof Long) {
            return (int) ((Long) o).longValue();
        }
        throw new RuntimeException("Unexpected type for bundle response code: " + o.getClass().getName());
    }

    public static String getResponseDesc(int code) {
        String[] descs = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
                + "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
        String[] helperDescs = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
                + "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
                + "-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/"
                + "-1009:Subscriptions not available/-1010:Invalid consumption attempt/"
                + "-1011:Subscription updates not available").split("/");
        if (code <= -1000) {
            int index = -1000 - code;
            return index >= 0 && index < helperDescs.length ? helperDescs[index] : code + ":Unknown IAB Helper Error";
        }
        return code >= 0 && code < descs.length ? descs[code] : code + ":Unknown";
    }
}
