/*
 * Gets the handler for a fresh activity and prints each active SKU with its token, then the count;
 * it asserts nothing and does not wait for the handler's queries, so it shows only what is held
 * once getInstance returns.
 */
package com.LanreTra.GameDev.RubiksCube3D;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        GooglePlayBillingHandler billing =
                GooglePlayBillingHandler.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
        String[] owned = billing.getActiveSKUsList();
        for (String sku : owned) {
            System.out.println(sku + ": " + billing.getPurchaseTokenForSku(sku));
        }
        System.out.println(owned.length + " owned");
    }
}
