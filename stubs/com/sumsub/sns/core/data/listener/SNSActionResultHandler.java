// Stand-in for the identity-verification SDK (not served by any registry): see README.
package com.sumsub.sns.core.data.listener;

import com.sumsub.sns.core.SNSActionResult;

public interface SNSActionResultHandler {
    SNSActionResult onActionResult(String actionId, String actionType, String answer, boolean allowContinuing);
}
