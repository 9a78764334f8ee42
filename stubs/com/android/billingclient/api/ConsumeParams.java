// Stand-in for the Google Play Billing library (no registry reachable here serves it): only what WMWPurchaseHandler calls.
package com.android.billingclient.api;

public class ConsumeParams {
  String mPurchaseToken;

  public static Builder newBuilder() {
    return new Builder();
  }

  public static class Builder {
    private final ConsumeParams mParams = new ConsumeParams();

    public Builder setPurchaseToken(String value) {
      mParams.mPurchaseToken = value;
      return this;
    }

    public ConsumeParams build() {
      return mParams;
    }
  }
}
