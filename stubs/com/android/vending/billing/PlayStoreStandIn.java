// Stand-in (not rebuilt) for the Play Store's billing service, on Robolectric: it answers unpaid.
package com.android.vending.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PlayStoreStandIn extends Binder {
    private static final String STORE = "com.android.vending";
    private final HashMap<String, ArrayList<String>> owned = new HashMap<>();
    private final Application app;

    public PlayStoreStandIn(Application app) {
        this.app = app;
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = STORE;
        service.serviceInfo.name = "Billing";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(STORE + ".billing.InAppBillingService.BIND").setPackage(STORE), service);
        shadowOf(app).setComponentNameAndServiceForBindService(service.serviceInfo.getComponentName(), this);
    }

    public void purchase(int responseCode, String skuType, String purchaseToken, String... skus) {
        String data = "{\"purchaseToken\":\"" + purchaseToken + "\",\"productIds\":[\"" + String.join("\",\"", skus) + "\"]}";
        if (responseCode == 0) { // OK
            owned.computeIfAbsent(skuType, type -> new ArrayList<>()).add(data);
        }
        app.sendBroadcast(new Intent(STORE + ".billing.PURCHASES_UPDATED").putExtra("RESPONSE_CODE", responseCode)
                .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", ""));
    }

    /** Call 11, getPurchases, answers with the owned purchases of a type; version checks with OK. */
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        data.enforceInterface(STORE + ".billing.IInAppBillingService");
        reply.writeNoException();
        // Every other call gets the int 0, where the real service answers calls such as
        // getSkuDetails or getBuyIntent with a Bundle.
        if (code != 11) {
            reply.writeInt(0);
            return true;
        }
        data.readInt();
        data.readString();
        ArrayList<String> purchases = owned.getOrDefault(data.readString(), new ArrayList<>());
        // The product ID and signature lists are empty strings and no RESPONSE_CODE is set, unlike
        // the real service.
        ArrayList<String> unsigned = new ArrayList<>(Collections.nCopies(purchases.size(), ""));
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", unsigned);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", unsigned);
        reply.writeTypedObject(bundle, 0);
        return true;
    }
}
