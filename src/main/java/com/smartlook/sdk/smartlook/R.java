package com.smartlook.sdk.smartlook;

/**
 * Resource IDs used to mark views in code (whitelisting/blacklisting, custom names).
 */

public final class R {
    private R() {
    }

    public static final class id {
        public static final int smartlook_blacklisted_view;
        public static final int smartlook_custom_name;
        public static final int smartlook_whitelisted_view;

        private id() {
        }

        static {
            smartlook_whitelisted_view = 2131362892;
            smartlook_blacklisted_view = 2131362890;
            smartlook_custom_name = 2131362891;
        }
    }
}
