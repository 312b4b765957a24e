/*
 * Drives a remove-ads subscription: it holds the current subscription state, runs the purchase
 * flow for the product chosen in the dialog, and stores the result in preferences. An inventory
 * query, started after setup or on a purchases-updated broadcast, sets currentSku, autoRenewing
 * and subscribed. The dialog's listener records the pending product and, on confirm, builds a buy
 * intent through the helper and launches it from the context, which must be an Activity. Purchase
 * results arrive at purchaseListener, and both the inventory and purchase paths end in
 * saveSubscription. Errors are shown as modal alerts on the same context.
 */
package com.cyleto.inappbilling;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.cyleto.inappbilling.removeadutil.BillingResult;
import com.cyleto.inappbilling.removeadutil.IabBroadcastReceiver;
import com.cyleto.inappbilling.removeadutil.IabHelper;
import com.cyleto.inappbilling.removeadutil.Inventory;
import com.cyleto.inappbilling.removeadutil.Purchase;
import com.removeads.billing.R;

import java.util.ArrayList;
import java.util.List;

public final class RemoveAdsManager {

    /**
     * Set by the inventory query and by the purchase listener, then persisted through
     * saveSubscription.
     */
    public boolean subscribed = false; // 是否订阅/购买
    public boolean autoRenewing = false; // 订阅时是否自动延期
    public Context context;
    public IabHelper helper; // 购买帮助器

    /**
     * Empty when no auto-renewing subscription is found; compared with pendingSku to decide
     * whether a purchase must replace an existing subscription.
     */
    public String currentSku = ""; // 当前已订阅项
    /**
     * Nothing in this class assigns the product ids; the purchase flow resets both to empty after
     * each confirm.
     */
    public String monthlySku = ""; // 月付订阅项
    public String yearlySku = ""; // 年付订阅项
    public String monthlyPrice; //月付价格
    public String yearlyPrice; //年付价格
    /**
     * Chosen by a row click and read on confirm; if it is still empty at that point, it falls back
     * to monthlySku.
     */
    String pendingSku = ""; // 当前正在执行的订阅项

    IabBroadcastReceiver broadcastReceiver;

    public RemoveAdsManager(Context context) {
        this.context = context;
    }

    // 询问库存信息监听器
    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            // Returns without changing anything once the helper has been cleared.
            if (helper == null) return;

            if (result.isFailure()) {
                showError("Failed to query inventory: " + result);
                return;
            }

            Purchase monthlyPurchase = inventory.getPurchase("remove_ads_monthly");
            Purchase yearlyPurchase = inventory.getPurchase("remove_ads_yearly");
            // Monthly is checked first, so if both products are auto-renewing, monthly wins. A
            // price is stored only for the product chosen here.
            if (monthlyPurchase != null && monthlyPurchase.autoRenewing) {
                currentSku = "remove_ads_monthly";
                autoRenewing = true;
                monthlyPrice = inventory.getSkuDetails("remove_ads_monthly").price;
            } else if (yearlyPurchase != null && yearlyPurchase.autoRenewing) {
                currentSku = "remove_ads_yearly";
                autoRenewing = true;
                yearlyPrice = inventory.getSkuDetails("remove_ads_yearly").price;
            } else {
                currentSku = "";
                autoRenewing = false;
            }

            // Counts any owned purchase, renewing or not. Example: a yearly purchase with
            // autoRenewing false gives an empty currentSku, autoRenewing false and subscribed
            // true.
            subscribed = (monthlyPurchase != null || yearlyPurchase != null);
            Toast.makeText(context, "已经购买了"+currentSku + "----" + autoRenewing + subscribed, Toast.LENGTH_SHORT);
            new StringBuilder("User ").append(subscribed ? "HAS" : "DOES NOT HAVE")
                    .append(" remove ads subscription.");

            Toast.makeText(context, "已经购买了"+currentSku + "----" + autoRenewing + subscribed, Toast.LENGTH_SHORT);
            //保存订阅状态到本地配置信息
            saveSubscription(subscribed);
        }
    };

    //购买成功监听器
    IabHelper.OnIabPurchaseFinishedListener purchaseListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(BillingResult result) {
            // this listener is given no purchase
            Purchase purchase = null;

            new StringBuilder("Purchase finished: ").append(result).append(", purchase: ")
                    .append(purchase);
            // Nothing happens once the helper is null, and failures are reported before any state
            // changes.
            if (helper == null) return;

            if (result.isFailure()) {
                showError("Error purchasing: " + result);
                return;
            }

            // Only the two remove-ads products change the subscription state; any other product
            // returns here.
            if (!(purchase.sku.equals("remove_ads_monthly") || purchase.sku.equals("remove_ads_yearly"))) {
                return;
            }

            showAlert("Thank you for subscribing to removing ads!");

            subscribed = true;
            autoRenewing = purchase.autoRenewing;
            currentSku = purchase.sku;

            //保存订阅状态到本地配置
            saveSubscription(subscribed);
        }
    };

    // 选择订阅项和点击去广告按钮的监听器
    public RemoveAdDialog.PlanSelectListener planSelectListener
            = new RemoveAdDialog.PlanSelectListener() {
        @Override
        public void onPlanSelected(int option) {
            // Positions 0 and 1 only record the choice; the purchase starts only when the confirm
            // button's id arrives.
            if (option == 0) {
                pendingSku = monthlySku;
            } else if (option == 1) {
                pendingSku = yearlySku;
            } else if (option == R.id.btn_remove_ad) {
                // Confirming without a prior row click buys the monthly product.
                if (TextUtils.isEmpty(pendingSku)) {
                    pendingSku = monthlySku;
                }
                List<String> oldSkus = null;
                // A replacement is requested only when a different product is already active.
                // Example: currentSku remove_ads_monthly and a pendingSku of remove_ads_yearly
                // give oldSkus [remove_ads_monthly]; when the two match, a plain buy intent is
                // used.
                if (!TextUtils.isEmpty(currentSku) && !currentSku.equals(pendingSku)) {
                    // The user currently has a valid subscription, any purchase action is going to
                    // replace that subscription
                    oldSkus = new ArrayList<String>();
                    oldSkus.add(currentSku);
                }
                // The label lets the unsupported-update case leave the whole try block while still
                // reaching the resets below it.
                purchaseFlow:
                try {
                    // Clears any earlier async flag, then the checks and flagStartAsync mark a new
                    // operation. Each failure path below calls flagEndAsync before reporting, so
                    // the helper is free again.
                    helper.flagEndAsync();
                    IabHelper iabHelper = helper;
                    // The cast requires the context to be an Activity, since the buy intent is
                    // started for a result.
                    Activity activity = (Activity) context;
                    String sku = pendingSku;
                    IabHelper.OnIabPurchaseFinishedListener listener = purchaseListener;
                    String extraData = "";
                    iabHelper.checkNotDisposed();
                    iabHelper.checkSetupDone("launchPurchaseFlow");
                    iabHelper.flagStartAsync("launchPurchaseFlow");
                    String itemType = "subs";

                    // Without subscription support no intent is built; the listener receives a
                    // failure result instead.
                    if (itemType.equals("subs") && !iabHelper.subscriptionsSupported) {
                        BillingResult r = new BillingResult(-1009, "Subscriptions are not available.");
                        iabHelper.flagEndAsync();
                        if (listener != null) {
                            listener.onIabPurchaseFinished(r);
                        }
                    } else {
                        try {
                            new StringBuilder("Constructing buy intent for ").append(sku).append(", item type: ")
                                    .append(itemType);
                            Bundle buyIntentBundle;
                            if (oldSkus == null || oldSkus.isEmpty()) {
                                buyIntentBundle = iabHelper.service.getBuyIntent(3, iabHelper.context.getPackageName(),
                                        sku, "subs", extraData);
                            } else {
                                // Replacing a subscription needs update support on the helper;
                                // otherwise a failure is reported and the rest of the flow is
                                // skipped.
                                if (!iabHelper.subscriptionUpdateSupported) {
                                    BillingResult r = new BillingResult(-1011, "Subscription updates are not available.");
                                    iabHelper.flagEndAsync();
                                    if (listener != null) {
                                        listener.onIabPurchaseFinished(r);
                                    }
                                    break purchaseFlow;
                                }

                                buyIntentBundle = iabHelper.service.getBuyIntentToReplaceSkus(5, iabHelper.context.getPackageName(),
                                        oldSkus, sku, "subs", extraData);
                            }
                            int response = IabHelper.getResponseCodeFromBundle(buyIntentBundle);
                            // Any nonzero response code counts as failure and is passed to the
                            // listener as the result code.
                            if (response != 0) {
                                new StringBuilder("Unable to buy item, Error response: ")
                                        .append(IabHelper.getResponseDesc(response));
                                iabHelper.flagEndAsync();
                                BillingResult r = new BillingResult(response, "Unable to buy item");
                                if (listener != null) {
                                    listener.onIabPurchaseFinished(r);
                                }
                            } else {
                                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                                new StringBuilder("Launching buy intent for ").append(sku)
                                        .append(". Request code: 10001");
                                // The request code, listener and item type are stored on the
                                // helper before the intent is sent; the same request code goes to
                                // startIntentSenderForResult.
                                iabHelper.requestCode = 10001;
                                iabHelper.purchaseListener = listener;
                                iabHelper.purchasingItemType = itemType;
                                activity.startIntentSenderForResult(
                                        pendingIntent.getIntentSender(), 10001, new Intent(),
                                        Integer.valueOf(0), Integer.valueOf(0),
                                        Integer.valueOf(0));
                            }
                        } catch (IntentSender.SendIntentException e) {
                            // Send failures and remote failures both end the async operation and
                            // report their own error result to the listener.
                            e.printStackTrace();
                            iabHelper.flagEndAsync();
                            BillingResult r = new BillingResult(-1004, "Failed to send intent.");
                            if (listener != null) {
                                listener.onIabPurchaseFinished(r);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            iabHelper.flagEndAsync();
                            BillingResult r = new BillingResult(-1001, "Remote exception while starting purchase flow");
                            if (listener != null) {
                                listener.onIabPurchaseFinished(r);
                            }
                        }
                    }
                } catch (IabHelper.IabAsyncInProgressException e) {
                    // An operation already in progress is shown as an error, and the resets below
                    // still run.
                    showError(e.getMessage().toString());
                }

                // Every confirm ends by clearing the pending and product ids, so monthlySku and
                // yearlySku must be set again before another purchase.
                pendingSku = "";
                monthlySku = "";
                yearlySku = "";
            }
        }
    };

    public void showError(String msg) {
        showAlert("Error: " + msg);
    }

    // Listener for the purchases-updated broadcast
    IabBroadcastReceiver.BroadcastListener broadcastListener
            = new IabBroadcastReceiver.BroadcastListener() {
        @Override
        public void onBroadcastReceived() {
            // if we receive broadcast while purchase, we need to refresh purchase information
            try {
                // Refreshes the subscription state after a purchases-updated broadcast. Unlike
                // setup, it does not clear the async flag first, so a running operation produces
                // the error alert.
                helper.queryInventoryAsync(inventoryListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                showError("Error querying inventory. Another async operation in progress.");
            }
        }
    };

    //保存本地配置信息
    public void saveSubscription(boolean subscribed) {
        // Writes the flag under the remove-ads key, replacing any earlier value.
        PurchasePrefs.setRemoveAdPurchased(subscribed, context);
    }

    /**
     * Shows a modal alert whose single OK button only closes it.
     */
    public void showAlert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(context);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        AlertDialog dialog = bld.create();
        dialog.show();
    }

}
