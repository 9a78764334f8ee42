/*
 * Base activity that creates a purchase handler when it is created and disables it when it is
 * destroyed. In between, it keeps what it is told through its notify methods: whether in-app
 * purchase is available, each SKU's price and title, which SKUs were bought or restored, and the
 * last SKU that failed.
 */
package com.evtetec.common;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evtetec.billing.WMWPurchaseHandler;

import java.util.HashMap;
import java.util.HashSet;

public class BaseActivity extends Activity {
  private static final String TAG = "WMW-Activity";

  protected WMWPurchaseHandler mPurchaseHandler;
  protected boolean mIAPAvailable = false;
  protected HashMap<String, String> mPrices = new HashMap<String, String>();
  protected HashMap<String, String> mTitles = new HashMap<String, String>();
  protected HashSet<String> mPurchased = new HashSet<String>();
  protected HashSet<String> mRestored = new HashSet<String>();
  /**
   * Holds only the latest failure, and both failed info and failed purchases write it, so a later
   * failure hides an earlier one.
   */
  protected String mFailedSku;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate( savedInstanceState );
    // The handler only exists after this line, so a subclass must call super.onCreate before it
    // touches mPurchaseHandler.
    mPurchaseHandler = new WMWPurchaseHandler( this, new Handler( Looper.getMainLooper() ) );
  }

  @Override
  protected void onDestroy() {
    // The handler is disabled before the activity is torn down; without onCreate having run, this
    // would throw NullPointerException.
    mPurchaseHandler.disabled();
    super.onDestroy();
  }

  public void notifyIAPAvailability(boolean available) {
    Log.i( TAG, "IAP available: " + available );
    mIAPAvailable = available;
  }

  public void notifyProductInfo(String sku, String price, String title) {
    Log.i( TAG, "product info: " + sku + " " + price + " " + title );
    mPrices.put( sku, price );
    mTitles.put( sku, title );
  }

  public void notifyProductInfoFailed(String sku) {
    Log.i( TAG, "product info failed: " + sku );
    mFailedSku = sku;
  }

  /**
   * This writes the same maps as notifyProductInfo, so a purchase report replaces the price and
   * title seen earlier; the consumable flag is only logged.
   */
  public void notifyProductPurchase(String sku, String price, String title, boolean consumable) {
    Log.i( TAG, "product purchase: " + sku + " " + price + " " + title + " consumable: " + consumable );
    mPrices.put( sku, price );
    mTitles.put( sku, title );
  }

  public void notifyPurchaseSuccess(String sku, boolean restored) {
    // The flag chooses the set. Nothing is ever removed, so a SKU can be in both sets, and a
    // repeat report adds no second entry.
    Log.i( TAG, "purchase success: " + sku + " restored: " + restored );
    (restored ? mRestored : mPurchased).add( sku );
  }

  public void notifyPurchaseFailed(String sku) {
    Log.i( TAG, "purchase failed: " + sku );
    mFailedSku = sku;
  }
}
