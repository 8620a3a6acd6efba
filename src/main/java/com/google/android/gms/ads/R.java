package com.google.android.gms.ads;

public final class R {
    public static final class styleable {
        /**
         * These three indices point into AdsAttrs, in the order its values are listed.
         */
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] AdsAttrs = new int[]{2130903040, 2130903041, 2130903042};
    }
}
