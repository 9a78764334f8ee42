// Stand-in for the Google Play Billing library (no registry reachable here serves it): only what WMWPurchaseHandler calls.
package com.android.billingclient.api;

import java.util.ArrayList;

public class Purchase {
  public static final class PurchaseState {
    public static final int PURCHASED = 1;
  }

  private final String mSku;
  private final String mPurchaseToken;
  boolean mAcknowledged = false;

  Purchase(String sku, String purchaseToken) {
    mSku = sku;
    mPurchaseToken = purchaseToken;
  }

  public int getPurchaseState() {
    return PurchaseState.PURCHASED;
  }

  public ArrayList<String> getSkus() {
    ArrayList<String> skus = new ArrayList<String>();
    skus.add( mSku );
    return skus;
  }

  public String getPurchaseToken() {
    return mPurchaseToken;
  }

  public boolean isAcknowledged() {
    return mAcknowledged;
  }
}
