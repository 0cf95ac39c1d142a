package com.LanreTra.GameDev.RubiksCube3D;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.vending.billing.PlayStoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingHandlerTest {
    @Test
    public void loadsOwnedPurchasesAtStartThenFollowsReports() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayStoreStandIn store = new PlayStoreStandIn(activity.getApplication());
        store.purchase(0, "inapp", "gems-token", "gems");
        store.purchase(0, "subs", "subs-token", "premium");

        GooglePlayBillingHandler handler = GooglePlayBillingHandler.getInstance(activity);
        for (int i = 0; i < 500 && handler.getActiveSKUsList().length < 2; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("gems-token", handler.getPurchaseTokenForSku("gems"));
        assertEquals("subs-token", handler.getPurchaseTokenForSku("premium"));
        assertSame(handler, GooglePlayBillingHandler.getInstance(activity));

        store.purchase(0, "inapp", "pack-token", "coins", "skin");
        store.purchase(1, "inapp", "hat-token", "hat"); // 1: USER_CANCELED
        shadowOf(getMainLooper()).idle();
        assertEquals(4, handler.getActiveSKUsList().length);
        assertEquals("pack-token", handler.getPurchaseTokenForSku("skin"));
        assertEquals("", handler.getPurchaseTokenForSku("hat"));
    }
}
