// Stand-in for the identity-verification SDK (not served by any registry): see README.
package com.sumsub.sns.core.data.model;

/** How the verification flow ended. */
public abstract class SNSCompletionResult {

    public static class SuccessTermination extends SNSCompletionResult {
    }

    public static class AbnormalTermination extends SNSCompletionResult {
        private final Exception exception;

        public AbnormalTermination(Exception exception) {
            this.exception = exception;
        }

        public Exception getException() {
            return exception;
        }
    }
}
