/*
 * Holds one ad source's keys and placement. Equality and hashing go by a primary key, so
 * hash-based collections treat two infos with the same key as one entry.
 */
package com.ms.sdk.adapter.common;

/**
 * description: <广告亲和模型>
 */
public class AffInfo {

    public String appId;
    public String adUnitId;
    public String affKey;

    public String platformKey;
    public String affName; //平台名 (aff_name), e.g. MsAdPlatform.MAX.getPlatformName()
    public String placement; //展示时的广告位

    public MsAdType adType; //广告类型

    public AffInfo(MsAdType adType) {
        this.adType = adType;
    }


    /**
     * Example: adUnitId "u1" and affKey "k2" give "u1_k2" for an interstitial but "u1" for a
     * banner. Concatenation turns a null part into "null", so the key can be null only for a
     * banner.
     */
    public String getPrimaryKey() {
        if (adType == MsAdType.BANNER) {
            //Banner 仅使用广告位 id 作为主键
            return adUnitId;
        } else {
            return adUnitId + "_" + affKey;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AffInfo) {
            AffInfo affObj = (AffInfo) obj;
            String adUnitKey1 = getPrimaryKey();
            String adUnitKey2 = affObj.getPrimaryKey();
            // When either key is null, equality falls back to identity, which matches hashCode.
            if (adUnitKey1 != null && adUnitKey2 != null)
                return adUnitKey1.equals(adUnitKey2);
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        String adUnitKey = getPrimaryKey();
        if (adUnitKey != null)
            return adUnitKey.hashCode();
        else
            return super.hashCode();
    }


    @Override
    public String toString() {
        return "MsAffInfo{" +
                ", primarykey='" + getPrimaryKey() + '\'' +
                ", mAffKey='" + affKey + '\'' +
                '}';
    }
}
