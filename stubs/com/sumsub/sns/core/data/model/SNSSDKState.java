// Stand-in for the identity-verification SDK (not served by any registry): see README.
package com.sumsub.sns.core.data.model;

/** Where the applicant's verification stands. */
public abstract class SNSSDKState {

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    public static class Ready extends SNSSDKState {
    }

    public static class Initial extends SNSSDKState {
    }

    public static class Incomplete extends SNSSDKState {
    }

    public static class Pending extends SNSSDKState {
    }

    public static class TemporarilyDeclined extends SNSSDKState {
    }

    public static class FinallyRejected extends SNSSDKState {
    }

    public static class Approved extends SNSSDKState {
    }

    public abstract static class Failed extends SNSSDKState {
        private final Throwable exception;

        Failed(Throwable exception) {
            this.exception = exception;
        }

        public Throwable getException() {
            return exception;
        }

        public static class Unauthorized extends Failed {
            public Unauthorized(Throwable exception) {
                super(exception);
            }
        }

        public static class Unknown extends Failed {
            public Unknown(Throwable exception) {
                super(exception);
            }
        }
    }
}
