package com.google.android.gms.ads.impl;

public final class R {
    /**
     * Seven consecutive int constants, each one greater than the one before.
     */
    public static final class string {
        public static final int s1 = 2131492942;
        public static final int s2 = 2131492943;
        public static final int s3 = 2131492944;
        public static final int s4 = 2131492945;
        public static final int s5 = 2131492946;
        public static final int s6 = 2131492947;
        public static final int s7 = 2131492948;
    }
}
