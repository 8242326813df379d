// Stand-in for the identity-verification SDK (not served by any registry): see README.
package com.sumsub.sns.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sumsub.sns.core.data.listener.SNSActionResultHandler;
import com.sumsub.sns.core.data.listener.SNSCompleteHandler;
import com.sumsub.sns.core.data.listener.SNSErrorHandler;
import com.sumsub.sns.core.data.listener.SNSIconHandler;
import com.sumsub.sns.core.data.listener.SNSStateChangedHandler;
import com.sumsub.sns.core.data.listener.TokenExpirationHandler;
import com.sumsub.sns.core.data.model.SNSCompletionResult;
import com.sumsub.sns.core.data.model.SNSSDKState;

import java.util.List;

/**
 * The verification flow. This stand-in shows no screens: launch() plays, on the main thread, what
 * the handlers see when a user goes through the flow and submits their documents, Ready to
 * Initial to Pending and then a successful end; without an access token it fails as unauthorized.
 * It has no actions to report and never lets the token expire.
 */
public class SNSMobileSDK {
    /** Set by the host app; null means no icons. */
    public static SNSIconHandler iconHandler;

    private final Builder builder;

    private SNSMobileSDK(Builder builder) {
        this.builder = builder;
    }

    public void launch() {
        new Handler(Looper.getMainLooper()).post(() -> {
            SNSSDKState ready = new SNSSDKState.Ready();
            if (builder.accessToken == null || builder.accessToken.isEmpty()) {
                Exception exception = new IllegalStateException("No access token");
                SNSSDKState failed = new SNSSDKState.Failed.Unauthorized(exception);
                changeState(ready, failed);
                if (builder.errorHandler != null) {
                    builder.errorHandler.onError(exception);
                }
                complete(new SNSCompletionResult.AbnormalTermination(exception), failed);
                return;
            }
            SNSSDKState initial = new SNSSDKState.Initial();
            SNSSDKState pending = new SNSSDKState.Pending();
            changeState(ready, initial);
            changeState(initial, pending);
            complete(new SNSCompletionResult.SuccessTermination(), pending);
        });
    }

    private void changeState(SNSSDKState previous, SNSSDKState current) {
        if (builder.stateChangedHandler != null) {
            builder.stateChangedHandler.onStateChanged(previous, current);
        }
    }

    private void complete(SNSCompletionResult result, SNSSDKState state) {
        if (builder.completeHandler != null) {
            builder.completeHandler.onComplete(result, state);
        }
    }

    /** Collects the access token and the handlers; modules, debug and test environment change nothing here. */
    public static class Builder {
        private String accessToken;
        private SNSCompleteHandler completeHandler;
        private SNSErrorHandler errorHandler;
        private SNSStateChangedHandler stateChangedHandler;

        public Builder(Activity activity) {
        }

        public Builder withAccessToken(String accessToken, TokenExpirationHandler onTokenExpiration) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder withModules(List<?> modules) {
            return this;
        }

        public Builder withCompleteHandler(SNSCompleteHandler handler) {
            this.completeHandler = handler;
            return this;
        }

        public Builder withErrorHandler(SNSErrorHandler handler) {
            this.errorHandler = handler;
            return this;
        }

        public Builder withStateChangedHandler(SNSStateChangedHandler handler) {
            this.stateChangedHandler = handler;
            return this;
        }

        public Builder withActionResultHandler(SNSActionResultHandler handler) {
            return this;
        }

        public Builder withDebug(boolean debug) {
            return this;
        }

        public Builder onTestEnv() {
            return this;
        }

        public SNSMobileSDK build() {
            return new SNSMobileSDK(this);
        }
    }
}
