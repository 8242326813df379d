// Stand-in for the identity-verification SDK (not served by any registry): see README.
package com.sumsub.sns.core;

/** What the SDK does after the app has handled an action: go on, or stop the flow. */
public enum SNSActionResult {
    Continue,
    Cancel
}
