// Stand-in for the Google Play Billing library (no registry reachable here serves it): only what WMWPurchaseHandler calls.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
  void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
