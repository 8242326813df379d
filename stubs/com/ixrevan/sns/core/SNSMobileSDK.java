// Stand-in for the identity-verification SDK (not served by any registry): see README.
package com.ixrevan.sns.core;

import com.ixrevan.sns.core.data.listener.SNSIconHandler;

public class SNSMobileSDK {
    /** Set by the host app; null means no icons. */
    public static SNSIconHandler iconHandler;
}
