/*
 * Wraps the Google Play BillingClient for an Activity that must be a BaseActivity, and reports
 * availability, product info, purchase success and purchase failure back to it. The constructor
 * starts the connection, and onBillingSetupFinished marks billing supported and runs any restore
 * that requestRestore deferred. requestItemInfo fills mDetails, which requestPurchase needs to
 * launch the flow for a sku. Results arrive in onPurchasesUpdated, which hands each purchase to
 * processPurchase to acknowledge or consume it. requestRestore queries owned purchases and records
 * the outcome under a SharedPreferences flag that requestPurchase clears.
 */
package com.evtetec.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.evtetec.common.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WMWPurchaseHandler implements PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener, ConsumeResponseListener, PurchasesResponseListener, AcknowledgePurchaseResponseListener {
  private static final String TAG = "WMW-G-IAP";
  private static final boolean logging = false;
  /**
   * SKUs matched by exact string in isConsumable; purchases of these are consumed, and others are
   * acknowledged instead.
   */
  private static final String[] kConsumables = {
      "2206619"
  };

  /**
   * Preference key set true after a successful restore query, and false after a failed one or on
   * every requestPurchase call.
   */
  private static final String INITIALIZED = "Google_IAP_Initialized_3";

  private Activity mActivity;
  private boolean mIsSupported = false;
  private BillingClient billingClient;
  /**
   * Last sku passed to requestItemInfo; only this sku gets notifyProductInfo, and it is the sku
   * reported when a details query fails.
   */
  private String mQuerySku;
  /**
   * Set only when launchBillingFlow returns OK, and null until then; consume and failure callbacks
   * report this sku, so if two purchases overlap they both report the later one.
   */
  private String mPurchaseSku;
  /**
   * Set together with mIsSupported, only on an OK setup result; requestRestore waits on this flag.
   */
  private boolean mHasInitialised = false;
  private boolean mPendingRestore = false;
  private HashMap<String, SkuDetails> mDetails = new HashMap<String, SkuDetails>();
  private HashMap<String, Purchase> mPurchases = new HashMap<String, Purchase>();

  public WMWPurchaseHandler(Activity activity, Handler handler) {
    mActivity = activity;
    billingClient = BillingClient.newBuilder( activity )
        .setListener( this )
        .enablePendingPurchases()
        .build();
    // The connection completes asynchronously, so requestPurchase treats billing as unsupported
    // until onBillingSetupFinished reports OK.
    billingClient.startConnection( this );
  }

  /**
   * Skips purchases that are already acknowledged; the result arrives in
   * onAcknowledgePurchaseResponse, which ignores it.
   */
  private void acknowledgePurchase(Purchase purchase) {
    if (!purchase.isAcknowledged()) {
      AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
      builder.setPurchaseToken( purchase.getPurchaseToken() );
      AcknowledgePurchaseParams acknowledgePurchaseParams = builder.build();
      billingClient.acknowledgePurchase( acknowledgePurchaseParams, this );
    }
  }


  private boolean isConsumable(final String sku) {
    for (int i = 0; i < kConsumables.length; ++i) {
      if (kConsumables[i].equals(sku)) {
        return true;
      }
    }

    return false;
  }

  private void processPurchase(Purchase purchase) {
    // Pending or other non-purchased states are neither recorded nor notified here.
    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
      return;
    }
    // Only the first SKU decides acknowledgement; for skus ["x", "2206619"] the purchase is
    // acknowledged and then also consumed by the loop below.
    if (!isConsumable(purchase.getSkus().get(0))) {
      acknowledgePurchase( purchase );
    }
    // Consume the purchase once if any of its SKUs is consumable
    for ( String sk : purchase.getSkus() ) {
      mPurchases.put( sk, purchase );
      if ( !isConsumable( sk ) ) {
        continue;
      }
      ConsumeParams.Builder builder = ConsumeParams.newBuilder();
      builder.setPurchaseToken( purchase.getPurchaseToken() );
      ConsumeParams cParams = builder.build();
      billingClient.consumeAsync( cParams, this );
      // Stops after the first consumable SKU, so the token is consumed at most once.
      break;
    }
      // Non-consumables are reported here at once, while consumables are reported from
      // onConsumeResponse after consumption succeeds; product details are sent only if
      // requestItemInfo has cached them.
      for ( String sk : purchase.getSkus() ) {
        if ( !isConsumable( sk ) ){
          SkuDetails d = mDetails.get( sk );
          if ( d != null ) {
            ((BaseActivity) mActivity).notifyProductPurchase( sk, d.getPrice(), d.getTitle(), isConsumable( sk ) );
          }
          ((BaseActivity) mActivity).notifyPurchaseSuccess( sk, false );
        }
      }
  }


  public void disabled() {
    billingClient.endConnection();
  }

  @Override
  public void onBillingSetupFinished(BillingResult billingResult) {
    if ( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ) {
      mIsSupported = true;
      mHasInitialised = true;
      ((BaseActivity) mActivity).notifyIAPAvailability( true );
      if ( mPendingRestore ) {
        requestRestore();
      }
    }
  }

  @Override
  public void onBillingServiceDisconnected() {
  }

  @Override
  public void onConsumeResponse(BillingResult billingResult, String outToken) {
    // Consumes started by a restore before any purchase launch report nothing, because no purchase
    // sku is known yet.
    if (mPurchaseSku == null) {
      return;
    }
    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
      ((BaseActivity) mActivity).notifyPurchaseFailed(mPurchaseSku);
      return;
    }

    // Details are looked up by mPurchaseSku, not by the consumed token, so the sku reported is the
    // one last launched.
    SkuDetails d = mDetails.get(mPurchaseSku);
    String title = "";
    String price = "";
    String sku = "";
    if (d != null) {
      sku = d.getSku();
      price = d.getPrice();
      title = d.getTitle();
      ((BaseActivity) mActivity).notifyProductPurchase(sku, price, title, isConsumable(mPurchaseSku));
    }
    ((BaseActivity) mActivity).notifyPurchaseSuccess(mPurchaseSku, false);

  }

  @Override
  public void onPurchasesUpdated(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases) {
    // OK processes every returned purchase, ITEM_ALREADY_OWNED reports mPurchaseSku as a success
    // with the restored flag true, and any other code reports it as failed.
    int response = billingResult.getResponseCode();
    if ( response == BillingClient.BillingResponseCode.OK ) {
      // The list is iterated without a null check, so an OK result is expected to carry a list.
      for ( Purchase pur : purchases ) {
        processPurchase( pur );
      }
    } else if ( response == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED ) {
      ((BaseActivity) mActivity).notifyPurchaseSuccess(mPurchaseSku, true);
    }
    else {
      ((BaseActivity) mActivity).notifyPurchaseFailed(mPurchaseSku);
    }
  }

  @Override
  public void onQueryPurchasesResponse( BillingResult billingResult, List<Purchase> purchases) {
    // Only an OK result records purchases and sets the flag true; any other code stores false.
    if ( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ) {
      for ( Purchase purchase : purchases ) {
        if ( purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED ) {
          continue;
        }
        for ( String sk : purchase.getSkus() ) {
          mPurchases.put( sk, purchase );
        }
        acknowledgePurchase( purchase );
      }
      // Second pass reports every purchased sku with the restored flag true, after the first pass
      // has recorded and acknowledged them all.
      for ( Purchase purchase : purchases ) {
        if ( purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED ) {
          continue;
        }
        for ( String sk : purchase.getSkus() ) {
          ((BaseActivity) mActivity).notifyPurchaseSuccess(sk, true);
        }
      }
      // Third pass runs processPurchase, which consumes consumables and reports each
      // non-consumable again with the flag false.
      for ( Purchase purchase : purchases ) {
        processPurchase( purchase );
      }
      SharedPreferences prefs = mActivity.getPreferences( Context.MODE_PRIVATE );
      SharedPreferences.Editor edit = prefs.edit();
      edit.putBoolean( INITIALIZED, true );
      // commit writes synchronously, so the flag is stored before this callback returns.
      edit.commit();
    }
    else {
      SharedPreferences prefs = mActivity.getPreferences( Context.MODE_PRIVATE );
      SharedPreferences.Editor edit = prefs.edit();
      edit.putBoolean( INITIALIZED, false );
      edit.commit();
    }
  }


  @Override
  public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
    if ( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ) {
      for ( SkuDetails d : skuDetailsList ) {
        String sku = d.getSku();

        // Only the queried sku is reported, but every returned detail is cached for later
        // requestPurchase and processPurchase lookups.
        if ( sku.equals( mQuerySku ) ){
          ((BaseActivity) mActivity).notifyProductInfo( sku, d.getPrice(), d.getTitle() );
        }
        mDetails.put( sku, d );
      }
     } else {
      ((BaseActivity) mActivity).notifyProductInfoFailed( mQuerySku );
    }
  }

  @Override
  public void onAcknowledgePurchaseResponse( BillingResult billingResult ) {
  }

  public void requestItemInfo( String sku, String type ) {
    mQuerySku = sku;

    List<String> skuList = new ArrayList<> ();
    skuList.add(sku);
    SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
    // Always queries in-app products.
    SkuDetailsParams params = builder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();
    billingClient.querySkuDetailsAsync(params, this);

  }

  public void requestPurchase(String sku) {
    // The flag is cleared before the support check, so it ends false even when the launch fails or
    // billing is unsupported.
    SharedPreferences prefs = mActivity.getPreferences( Context.MODE_PRIVATE );
    SharedPreferences.Editor edit = prefs.edit();
    edit.putBoolean( INITIALIZED, false );
    edit.commit();
    if ( mIsSupported && billingClient != null ) {
      BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
      // Uses details cached by an earlier successful requestItemInfo for this sku.
      builder.setSkuDetails( mDetails.get( sku ) );
      BillingFlowParams billingFlowParams = builder.build();
      BillingResult rc = billingClient.launchBillingFlow(mActivity, billingFlowParams);
      if ( rc.getResponseCode() == BillingClient.BillingResponseCode.OK ) {
        mPurchaseSku = sku;
      } else {
        ((BaseActivity) mActivity).notifyPurchaseFailed(sku);
      }
    } else {
      ((BaseActivity) mActivity).notifyIAPAvailability( mIsSupported );
      // Logs regardless of the logging constant.
      Log.i(TAG, "IAP is not supported");
    }
  }
  public void requestRestore() {
    // Defer the restore until billing setup has finished
    if ( !mHasInitialised ) {
      // onBillingSetupFinished calls this method again once setup returns OK; if setup fails, the
      // restore stays pending.
      mPendingRestore = true;
      return;
    }

    if ( mIsSupported && billingClient != null ) {
      // Cleared only here, once the query is actually issued.
      mPendingRestore = false;
      billingClient.queryPurchasesAsync( BillingClient.SkuType.INAPP, this );
    } else {
      ((BaseActivity) mActivity).notifyIAPAvailability(mIsSupported);
      Log.i(TAG, "IAP is not supported");
    }
  }
}
