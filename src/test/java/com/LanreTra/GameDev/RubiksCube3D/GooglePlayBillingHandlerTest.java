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
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingHandlerTest {
    @Test
    public void loadsOwnedPurchasesAtStartThenFollowsReports() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayStoreStandIn store = new PlayStoreStandIn(activity.getApplication());
        store.purchase(0, "subs", "subs-token", "premium");

        GooglePlayBillingHandler handler = GooglePlayBillingHandler.getInstance(activity);
        // the INAPP and SUBS queries have both answered once the handler has logged them
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("GooglePlayBillingHandler").size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("subs-token", handler.getPurchaseTokenForSku("premium"));
        assertSame(handler, GooglePlayBillingHandler.getInstance(activity));

        store.purchase(0, "inapp", "pack-token", "coins", "skin");
        store.purchase(1, "inapp", "hat-token", "hat"); // 1: USER_CANCELED
        // Idling runs the two broadcasts that purchase queued on the main looper.
        shadowOf(getMainLooper()).idle();
        // Three is premium plus coins and skin, while hat is left out.
        assertEquals(3, handler.getActiveSKUsList().length);
        assertEquals("pack-token", handler.getPurchaseTokenForSku("skin"));
        assertEquals("", handler.getPurchaseTokenForSku("hat"));
    }
}
