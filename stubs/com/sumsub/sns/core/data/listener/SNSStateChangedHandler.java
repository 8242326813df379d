// Stand-in for the identity-verification SDK (not served by any registry): see README.
package com.sumsub.sns.core.data.listener;

import com.sumsub.sns.core.data.model.SNSSDKState;

public interface SNSStateChangedHandler {
    void onStateChanged(SNSSDKState previousState, SNSSDKState currentState);
}
