// Stand-in for the identity-verification SDK (not served by any registry): see README.
package com.ixrevan.sns.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ixrevan.sns.core.data.listener.SNSActionResultHandler;
import com.ixrevan.sns.core.data.listener.SNSCompleteHandler;
import com.ixrevan.sns.core.data.listener.SNSErrorHandler;
import com.ixrevan.sns.core.data.listener.SNSIconHandler;
import com.ixrevan.sns.core.data.listener.SNSStateChangedHandler;
import com.ixrevan.sns.core.data.listener.TokenExpirationHandler;
import com.ixrevan.sns.core.data.model.SNSCompletionResult;
import com.ixrevan.sns.core.data.model.SNSSDKState;

import java.util.List;

/**
 * The verification flow. This stand-in shows no screens: launch() plays, on the main thread, what
 * the handlers see when a user goes through the flow and submits their documents, Ready to
 * Initial to Pending and then a successful end; without an access token it fails as unauthorized.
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

    public static class Builder {
        private final Activity activity;
        private String accessToken;
        private TokenExpirationHandler tokenExpirationHandler;
        private List<?> modules;
        private SNSCompleteHandler completeHandler;
        private SNSErrorHandler errorHandler;
        private SNSStateChangedHandler stateChangedHandler;
        private SNSActionResultHandler actionResultHandler;
        private boolean debug;
        private boolean testEnvironment;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder withAccessToken(String accessToken, TokenExpirationHandler onTokenExpiration) {
            this.accessToken = accessToken;
            this.tokenExpirationHandler = onTokenExpiration;
            return this;
        }

        public Builder withModules(List<?> modules) {
            this.modules = modules;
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
            this.actionResultHandler = handler;
            return this;
        }

        public Builder withDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder onTestEnv() {
            this.testEnvironment = true;
            return this;
        }

        public SNSMobileSDK build() {
            return new SNSMobileSDK(this);
        }
    }
}
