/* Stand-in for Google Play Billing's purchase-flow parameters (see BillingClient). */
package com.android.billingclient.api;

public class BillingFlowParams {
    final SkuDetails skuDetails;
    final String profileId;
    final String accountId;

    private BillingFlowParams(Builder b) {
        skuDetails = b.skuDetails;
        profileId = b.profileId;
        accountId = b.accountId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private SkuDetails skuDetails;
        private String profileId;
        private String accountId;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public Builder setObfuscatedProfileId(String profileId) {
            this.profileId = profileId;
            return this;
        }

        public Builder setObfuscatedAccountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        /**
         * build accepts a missing SkuDetails here, unlike Play Billing, whose build throws
         * IllegalArgumentException when none is set.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(this);
        }
    }
}
