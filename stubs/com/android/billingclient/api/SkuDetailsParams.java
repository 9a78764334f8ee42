// Stand-in for the Google Play Billing library (no registry reachable here serves it): only what WMWPurchaseHandler calls.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
  List<String> mSkus;

  public static Builder newBuilder() {
    return new Builder();
  }

  public static class Builder {
    private final SkuDetailsParams mParams = new SkuDetailsParams();

    public Builder setSkusList(List<String> value) {
      mParams.mSkus = value;
      return this;
    }

    public Builder setType(String type) {
      return this;
    }

    public SkuDetailsParams build() {
      return mParams;
    }
  }
}
