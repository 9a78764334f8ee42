// Stand-in for the Google Play Billing library (no registry reachable here serves it): only what WMWPurchaseHandler calls.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
  String mPurchaseToken;

  public static Builder newBuilder() {
    return new Builder();
  }

  public static class Builder {
    private final AcknowledgePurchaseParams mParams = new AcknowledgePurchaseParams();

    public Builder setPurchaseToken(String value) {
      mParams.mPurchaseToken = value;
      return this;
    }

    public AcknowledgePurchaseParams build() {
      return mParams;
    }
  }
}
