// Stand-in for the Google Play Billing library (no registry reachable here serves it, and a billing service is not
// rebuilt): only what WMWPurchaseHandler calls, over a small in-memory store. Products are put on sale, and purchases
// paid, only by a test's own call; otherwise every purchase ends unpaid. Callbacks come on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BillingClient {
  public static final class BillingResponseCode {
    public static final int SERVICE_DISCONNECTED = -1;
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ITEM_UNAVAILABLE = 4;
    public static final int ITEM_ALREADY_OWNED = 7;
    public static final int ITEM_NOT_OWNED = 8;
  }

  public static final class SkuType {
    public static final String INAPP = "inapp";
  }

  private static final HashMap<String, SkuDetails> sOnSale = new HashMap<String, SkuDetails>();
  private static final HashMap<String, Purchase> sOwned = new HashMap<String, Purchase>();
  private static boolean sPaying = false;
  private static int sLastToken = 0;

  private final Handler mMainHandler = new Handler( Looper.getMainLooper() );
  private final PurchasesUpdatedListener mListener;
  private boolean mEnded = false;

  /** For a test: puts a product on sale in the store. */
  public static void putOnSale(String sku, String price, String title) {
    sOnSale.put( sku, new SkuDetails( sku, price, title ) );
  }

  /** For a test: whether the store's buyer pays for what is bought from now on. */
  public static void setPaying(boolean paying) {
    sPaying = paying;
  }

  private BillingClient(PurchasesUpdatedListener listener) {
    mListener = listener;
  }

  public static Builder newBuilder(Context context) {
    return new Builder();
  }

  public static class Builder {
    private PurchasesUpdatedListener mListener;

    public Builder setListener(PurchasesUpdatedListener listener) {
      mListener = listener;
      return this;
    }

    /**
     * Does nothing here; the library's method enables pending purchases.
     */
    public Builder enablePendingPurchases() {
      return this;
    }

    public BillingClient build() {
      return new BillingClient( mListener );
    }
  }

  private BillingResult answer(int responseCode) {
    return new BillingResult( mEnded ? BillingResponseCode.SERVICE_DISCONNECTED : responseCode );
  }

  private Purchase owned(String purchaseToken) {
    for ( Purchase purchase : sOwned.values() ) {
      if ( !mEnded && purchase.getPurchaseToken().equals( purchaseToken ) ) {
        return purchase;
      }
    }
    return null;
  }

  public void startConnection(BillingClientStateListener listener) {
    BillingResult result = answer( BillingResponseCode.OK );
    mMainHandler.post( () -> listener.onBillingSetupFinished( result ) );
  }

  public void endConnection() {
    mEnded = true;
  }

  public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
    List<SkuDetails> details = new ArrayList<SkuDetails>();
    for ( String sku : params.mSkus ) {
      if ( !mEnded && sOnSale.containsKey( sku ) ) {
        details.add( sOnSale.get( sku ) );
      }
    }
    BillingResult result = answer( BillingResponseCode.OK );
    mMainHandler.post( () -> listener.onSkuDetailsResponse( result, details ) );
  }

  /**
   * No purchase screen is shown, unlike the library, which opens Google Play's purchase UI. Here
   * the outcome comes only from the in-memory store and setPaying.
   */
  public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
    if ( params.mSkuDetails == null || !sOnSale.containsKey( params.mSkuDetails.getSku() ) ) {
      return answer( BillingResponseCode.ITEM_UNAVAILABLE );
    }
    String sku = params.mSkuDetails.getSku();
    mMainHandler.post( () -> {
      if ( sOwned.containsKey( sku ) ) {
        mListener.onPurchasesUpdated( answer( BillingResponseCode.ITEM_ALREADY_OWNED ), null );
      } else if ( !sPaying ) {
        mListener.onPurchasesUpdated( answer( BillingResponseCode.USER_CANCELED ), null );
      } else {
        Purchase purchase = new Purchase( sku, "token-" + ++sLastToken );
        sOwned.put( sku, purchase );
        List<Purchase> purchases = new ArrayList<Purchase>();
        purchases.add( purchase );
        mListener.onPurchasesUpdated( answer( BillingResponseCode.OK ), purchases );
      }
    } );
    return answer( BillingResponseCode.OK );
  }

  public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
    Purchase purchase = owned( params.mPurchaseToken );
    if ( purchase != null ) {
      purchase.mAcknowledged = true;
    }
    BillingResult result = answer( purchase == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK );
    mMainHandler.post( () -> listener.onAcknowledgePurchaseResponse( result ) );
  }

  public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
    Purchase purchase = owned( params.mPurchaseToken );
    if ( purchase != null ) {
      sOwned.values().remove( purchase );
    }
    BillingResult result = answer( purchase == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK );
    mMainHandler.post( () -> listener.onConsumeResponse( result, params.mPurchaseToken ) );
  }

  /**
   * The SKU type is ignored, so every owned product is returned, while the library returns only
   * purchases of the given type.
   */
  public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
    List<Purchase> purchases = new ArrayList<Purchase>( mEnded ? new ArrayList<Purchase>() : sOwned.values() );
    BillingResult result = answer( BillingResponseCode.OK );
    mMainHandler.post( () -> listener.onQueryPurchasesResponse( result, purchases ) );
  }
}
