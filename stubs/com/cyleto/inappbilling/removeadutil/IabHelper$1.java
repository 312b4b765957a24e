// Stand-in for the Play billing v3 helper's setup connection (the anonymous ServiceConnection of
// IabHelper.startSetup, which HomePageActivity inlines): on connect it checks billing and
// subscription support with the bound service and reports the result to the setup listener.
package com.cyleto.inappbilling.removeadutil;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

public final class IabHelper$1 implements ServiceConnection {
    final IabHelper helper;
    final IabHelper.OnIabSetupFinishedListener listener;

    public IabHelper$1(IabHelper helper, IabHelper.OnIabSetupFinishedListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        helper.service = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        if (helper.disposed) return;
        helper.service = IInAppBillingService.Stub.asInterface(binder);
        String packageName = helper.context.getPackageName();
        try {
            int response = helper.service.isBillingSupported(3, packageName, "inapp");
            if (response != 0) {
                if (listener != null) {
                    listener.onIabSetupFinished(new BillingResult(response, "Error checking for billing v3 support."));
                }
                helper.subscriptionsSupported = false;
                helper.subscriptionUpdateSupported = false;
                return;
            }
            response = helper.service.isBillingSupported(5, packageName, "subs");
            if (response == 0) {
                helper.subscriptionUpdateSupported = true;
                helper.subscriptionsSupported = true;
            } else {
                helper.subscriptionUpdateSupported = false;
                helper.subscriptionsSupported = helper.service.isBillingSupported(3, packageName, "subs") == 0;
            }
            helper.setupDone = true;
        } catch (RemoteException e) {
            if (listener != null) {
                listener.onIabSetupFinished(new BillingResult(-1001, "RemoteException while setting up in-app billing."));
            }
            return;
        }
        if (listener != null) {
            listener.onIabSetupFinished(new BillingResult(0, "Setup successful."));
        }
    }
}
