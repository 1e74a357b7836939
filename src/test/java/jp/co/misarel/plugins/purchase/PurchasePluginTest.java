/*
 * Drives PurchasePlugin against InAppBillingService from the stubs. prepare reports OnComplete or
 * OnFail to the Shop object. purchase leads to a purchase screen that answerPurchaseScreen opens
 * and answers, and bought items end up consumed. Messages are read as running totals of the Unity
 * log, so index 1 is the purchase's answer after prepare's index 0. completion strips
 * "Shop.OnComplete(" and the closing ")" to parse the JSON answer, which holds the receipt string
 * and its signature.
 */
package jp.co.misarel.plugins.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;

import com.android.vending.billing.InAppBillingService;

import java.util.List;

import jp.co.misarel.AndroidHost;
import jp.co.misarel.mirror.OverrideNativeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchasePluginTest {
    private OverrideNativeActivity game;
    private final PurchasePlugin plugin = new PurchasePlugin();

    @Before
    public void launchGame() {
        game = AndroidHost.launch("mirror://shop").get();
    }

    @Test
    public void paidPurchaseCompletesWithReceiptAndIsConsumed() throws Exception {
        InAppBillingService store = AndroidHost.installPlayStore();
        // With paying set, the purchase screen buys the item; otherwise it cancels.
        store.setPaying(true);
        plugin.prepare("Shop");
        assertEquals("Shop.OnComplete()", AndroidHost.awaitUnityMessages(1).get(0));

        plugin.purchase("gem_100", "payload-1");
        AndroidHost.answerPurchaseScreen(game);
        JSONObject answer = completion(AndroidHost.awaitUnityMessages(2).get(1));
        JSONObject receipt = new JSONObject(answer.getString("receipt"));
        assertEquals("gem_100", receipt.getString("productId"));
        assertEquals("payload-1", receipt.getString("developerPayload"));
        assertFalse(answer.getString("signature").isEmpty());
        // gem_100 is no longer owned, so the plugin consumed the purchase after reporting it.
        assertTrue(ownedItems(store).isEmpty());
    }

    @Test
    public void unpaidPurchaseFailsAsCancelled() throws Exception {
        AndroidHost.installPlayStore();
        plugin.prepare("Shop");
        AndroidHost.awaitUnityMessages(1);
        plugin.purchase("gem_100", "payload-1");
        AndroidHost.answerPurchaseScreen(game);
        // The screen's cancel, RESPONSE_CODE 1 with RESULT_CANCELED, reaches the game as
        // Purchase.ERROR_CANCEL.
        assertEquals("Shop.OnFail(" + Purchase.ERROR_CANCEL + ")", AndroidHost.awaitUnityMessages(2).get(1));
    }

    @Test
    public void prepareConsumesAnOwnedItemAndReportsItsReceipt() throws Exception {
        InAppBillingService store = AndroidHost.installPlayStore();
        store.setPaying(true);
        // The purchase is made straight through the store, bypassing the plugin, so gem_500 is
        // owned before prepare runs.
        PendingIntent buy = store.getBuyIntent(3, game.getPackageName(), "gem_500", "inapp", "left-over")
                .getParcelable("BUY_INTENT");
        // setup runs the screen's onCreate, where the paying store records gem_500 as owned.
        Robolectric.buildActivity(InAppBillingService.PurchaseActivity.class, shadowOf(buy).getSavedIntent()).setup();

        plugin.prepare("Shop");
        // prepare finds the owned item, consumes it and reports its receipt as the first message,
        // instead of a bare OnComplete().
        JSONObject receipt = new JSONObject(completion(AndroidHost.awaitUnityMessages(1).get(0)).getString("receipt"));
        assertEquals("gem_500", receipt.getString("productId"));
        assertTrue(ownedItems(store).isEmpty());
    }

    @Test
    public void deviceWithoutBillingServiceFails() throws Exception {
        plugin.prepare("Shop");
        // No service was installed, so there is nothing to bind and prepare fails as message 0.
        assertEquals("Shop.OnFail(" + Purchase.ERROR_UNEXPECTED + ")", AndroidHost.awaitUnityMessages(1).get(0));
    }

    @Test
    public void failedSetupForgetsTheRequestedProduct() throws Exception {
        // This first prepare fails for lack of a store. The helper then gets a purchase request
        // before its own setup.
        plugin.prepare("Shop");
        PurchaseHelper helper = new PurchaseHelper(plugin, game);
        helper.purchase("gem_100", "payload-1");
        AndroidHost.installPlayStore();
        helper.prepare();
        // The third logged message must be a bare OnComplete(), so the setup that succeeds does
        // not go on to buy the product requested earlier.
        assertEquals("Shop.OnComplete()", AndroidHost.awaitUnityMessages(3).get(2));
    }

    private static JSONObject completion(String message) throws Exception {
        // The message is also the assertion text, so a failure shows what actually arrived.
        assertTrue(message, message.startsWith("Shop.OnComplete({"));
        return new JSONObject(message.substring("Shop.OnComplete(".length(), message.length() - 1));
    }

    private List<String> ownedItems(InAppBillingService store) throws Exception {
        // The product ids still owned; an empty list means the item was consumed.
        return store.getPurchases(3, game.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
    }
}
