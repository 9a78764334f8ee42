/*
 * Robolectric tests that launch the manifest's launcher activity through Start.launcher() and
 * drive its purchase handler against the stub BillingClient. The stub keeps its products and
 * purchases in static fields, so a second activity in the same test sees what the first one
 * bought. The stub posts every answer to the main looper, so each step that expects a notify first
 * calls idle().
 */
package com.evtetec.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
  /**
   * Runs everything posted to the main looper; without it no billing callback, and so no notify,
   * reaches the activity.
   */
  private static void idle() {
    shadowOf( Looper.getMainLooper() ).idle();
  }

  /**
   * Matches whole messages under the activity's tag, so these checks depend on BaseActivity's
   * exact log wording.
   */
  private static boolean logged(String message) {
    return ShadowLog.getLogsForTag( "WMW-Activity" ).stream().anyMatch( log -> log.msg.equals( message ) );
  }

  /**
   * The product goes on sale before setup. The first idle delivers billing setup, and the second
   * delivers the product details that fill mPrices and mTitles.
   */
  private static BaseActivity startedWithInfo(String sku, String price, String title) throws Exception {
    BillingClient.putOnSale( sku, price, title );
    BaseActivity activity = Start.launcher().setup().get();
    idle();
    activity.mPurchaseHandler.requestItemInfo( sku, BillingClient.SkuType.INAPP );
    idle();
    return activity;
  }

  @Test
  public void startReportsIapAndLeavingEndsTheConnection() throws Exception {
    ActivityController<? extends BaseActivity> controller = Start.launcher().setup();
    idle();
    BaseActivity activity = controller.get();
    assertTrue( activity.mIAPAvailable );

    // After destroy, asking for a product that is on sale must still end in
    // notifyProductInfoFailed.
    controller.destroy();
    BillingClient.putOnSale( "gem", "$1.99", "Gem" );
    activity.mPurchaseHandler.requestItemInfo( "gem", BillingClient.SkuType.INAPP );
    idle();
    assertEquals( "gem", activity.mFailedSku );
  }

  @Test
  public void productInfoReportsPriceAndTitle() throws Exception {
    BaseActivity activity = startedWithInfo( "sword", "$0.99", "Sword" );
    assertEquals( "$0.99", activity.mPrices.get( "sword" ) );
    assertEquals( "Sword", activity.mTitles.get( "sword" ) );
  }

  @Test
  public void purchaseFailsUnpaidSellsPaidAndRestoresOwned() throws Exception {
    // Created without idle, so setup has not been delivered; a purchase at this point is expected
    // to log that IAP is unavailable.
    BaseActivity early = Start.launcher().create().get();
    early.mPurchaseHandler.requestPurchase( "shield" );
    assertTrue( logged( "IAP available: false" ) );

    BaseActivity activity = startedWithInfo( "shield", "$2.99", "Shield" );
    // This product is expected below to be reported as consumable, while "shield" is not.
    BillingClient.putOnSale( "2206619", "$0.49", "Coins" );
    activity.mPurchaseHandler.requestItemInfo( "2206619", BillingClient.SkuType.INAPP );
    idle();

    // "unknown" was never queried, and it is expected to fail at once, with no idle needed.
    activity.mPurchaseHandler.requestPurchase( "unknown" );
    assertEquals( "unknown", activity.mFailedSku );
    // With paying off, the stub answers USER_CANCELED, which must surface as a failure with
    // nothing added to mPurchased.
    BillingClient.setPaying( false );
    activity.mPurchaseHandler.requestPurchase( "shield" );
    idle();
    assertEquals( "shield", activity.mFailedSku );
    assertFalse( activity.mPurchased.contains( "shield" ) );

    BillingClient.setPaying( true );
    activity.mPurchaseHandler.requestPurchase( "shield" );
    idle();
    activity.mPurchaseHandler.requestPurchase( "2206619" );
    idle();
    // Paying is off again, so the final "shield" request can't buy. The stub answers
    // ITEM_ALREADY_OWNED, and that must be reported as restored.
    BillingClient.setPaying( false );
    assertTrue( logged( "product purchase: shield $2.99 Shield consumable: false" ) );
    assertTrue( logged( "product purchase: 2206619 $0.49 Coins consumable: true" ) );
    assertTrue( activity.mPurchased.contains( "shield" ) && activity.mPurchased.contains( "2206619" ) );

    HashMap<String, Purchase> owned = new HashMap<String, Purchase>();
    // A separate client reads the store directly. "shield" must be owned and acknowledged;
    // "2206619" must be gone, since consuming it removes it from the store.
    BillingClient.newBuilder( activity ).setListener( (result, purchases) -> { } ).build()
        .queryPurchasesAsync( BillingClient.SkuType.INAPP, (result, purchases) -> purchases.forEach( p -> owned.put( p.getSkus().get( 0 ), p ) ) );
    idle();
    assertTrue( owned.get( "shield" ).isAcknowledged() );
    assertFalse( owned.containsKey( "2206619" ) );

    activity.mPurchaseHandler.requestPurchase( "shield" );
    idle();
    assertTrue( activity.mRestored.contains( "shield" ) );
  }

  @Test
  public void restoreAskedBeforeSetupReportsOwnedOnceSetUp() throws Exception {
    BaseActivity buyer = startedWithInfo( "map", "$3.99", "Map" );
    BillingClient.setPaying( true );
    buyer.mPurchaseHandler.requestPurchase( "map" );
    idle();
    BillingClient.setPaying( false );

    // A fresh activity sharing the store, which still holds the "map" bought above.
    BaseActivity activity = Start.launcher().create().get();
    activity.mPurchaseHandler.requestRestore();
    // The restore was asked before setup was delivered, so nothing may be reported until the
    // looper runs.
    assertFalse( activity.mRestored.contains( "map" ) );
    idle();
    assertTrue( activity.mRestored.contains( "map" ) );
    // After setup, the test expects this flag in the activity's private preferences to be true.
    assertTrue( activity.getPreferences( Context.MODE_PRIVATE ).getBoolean( "Google_IAP_Initialized_3", false ) );
  }
}
