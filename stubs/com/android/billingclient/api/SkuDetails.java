// Stand-in for the Google Play Billing library (no registry reachable here serves it): only what WMWPurchaseHandler calls.
package com.android.billingclient.api;

public class SkuDetails {
  private final String mSku;
  private final String mPrice;
  private final String mTitle;

  SkuDetails(String sku, String price, String title) {
    mSku = sku;
    mPrice = price;
    mTitle = title;
  }

  public String getSku() {
    return mSku;
  }

  public String getPrice() {
    return mPrice;
  }

  public String getTitle() {
    return mTitle;
  }
}
