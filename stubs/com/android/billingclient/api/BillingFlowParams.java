// Stand-in for the Google Play Billing library (no registry reachable here serves it): only what WMWPurchaseHandler calls.
package com.android.billingclient.api;

public class BillingFlowParams {
  SkuDetails mSkuDetails;

  public static Builder newBuilder() {
    return new Builder();
  }

  public static class Builder {
    private final BillingFlowParams mParams = new BillingFlowParams();

    public Builder setSkuDetails(SkuDetails value) {
      mParams.mSkuDetails = value;
      return this;
    }

    public BillingFlowParams build() {
      return mParams;
    }
  }
}
