// Stand-in for MSAL (Microsoft sign-in cannot be reached here): written from the callers in this app; signs in one local account.
package com.microsoft.identity.client;

import android.app.Activity;

import java.util.List;

/** An interactive sign-in request. */
public class AcquireTokenParameters {
    /**
     * Package-visible fields in this stub, where MSAL exposes the request through getters such as
     * getScopes and getActivity.
     */
    final Activity activity;
    final List<String> scopes;
    final Prompt prompt;
    final AuthenticationCallback callback;

    private AcquireTokenParameters(Builder builder) {
        activity = builder.activity;
        scopes = builder.scopes;
        prompt = builder.prompt;
        callback = builder.callback;
    }

    public static class Builder {
        private Activity activity;
        private List<String> scopes;
        private Prompt prompt;
        private AuthenticationCallback callback;

        public Builder startAuthorizationFromActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder withScopes(List<String> scopes) {
            this.scopes = scopes;
            return this;
        }

        public Builder withPrompt(Prompt prompt) {
            this.prompt = prompt;
            return this;
        }

        public Builder withCallback(AuthenticationCallback callback) {
            this.callback = callback;
            return this;
        }

        public AcquireTokenParameters build() {
            return new AcquireTokenParameters(this);
        }
    }
}
