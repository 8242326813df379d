// Stand-in for the identity-verification SDK (not served by any registry): see README.
package com.sumsub.sns.core.data.listener;

/** Asked, off the main thread, for a new access token when the current one has expired. */
public interface TokenExpirationHandler {
    String onTokenExpired();
}
