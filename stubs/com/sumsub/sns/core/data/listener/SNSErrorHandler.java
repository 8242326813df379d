// Stand-in for the identity-verification SDK (not served by any registry): see README.
package com.sumsub.sns.core.data.listener;

public interface SNSErrorHandler {
    void onError(Exception exception);
}
