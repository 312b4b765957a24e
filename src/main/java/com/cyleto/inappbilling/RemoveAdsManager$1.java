/*
 * Continues billing setup once the helper reports completion. On failure it shows an error;
 * otherwise it registers a receiver for purchase-update broadcasts and starts an inventory query
 * that fills the manager's subscription state. It reads and writes the manager's package-visible
 * fields, so it must stay in the same package.
 */
package com.cyleto.inappbilling;

import android.content.IntentFilter;

import com.cyleto.inappbilling.removeadutil.BillingResult;
import com.cyleto.inappbilling.removeadutil.IabBroadcastReceiver;
import com.cyleto.inappbilling.removeadutil.IabHelper;

public final class RemoveAdsManager$1 implements IabHelper.OnIabSetupFinishedListener {
    final com.cyleto.inappbilling.RemoveAdsManager manager;

    public RemoveAdsManager$1(final com.cyleto.inappbilling.RemoveAdsManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onIabSetupFinished(final BillingResult BillingResult) {
        if (!BillingResult.isSuccess()) {
            manager.showError("Problem setting up in-app billing: " + BillingResult);
        } else if (manager.helper != null) {
            manager.broadcastReceiver = new IabBroadcastReceiver(manager.broadcastListener);
            final IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            manager.context.registerReceiver(manager.broadcastReceiver, filter);
            try {
                // Clears any leftover async flag so the inventory query can start; if another
                // operation still blocks it, an error alert is shown instead.
                manager.helper.flagEndAsync();
                manager.helper.queryInventoryAsync(manager.inventoryListener);
            } catch (IabHelper.IabAsyncInProgressException ex) {
                manager.showError("Error querying inventory. Another async operation in progress.");
            }
        }
    }
}
