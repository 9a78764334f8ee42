// Stand-in for the Google Play Billing library (no registry reachable here serves it): only what WMWPurchaseHandler calls.
package com.android.billingclient.api;

public class BillingResult {
  private final int mResponseCode;

  BillingResult(int responseCode) {
    mResponseCode = responseCode;
  }

  public int getResponseCode() {
    return mResponseCode;
  }
}
