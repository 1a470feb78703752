// Stand-in for MSAL (Microsoft sign-in cannot be reached here): written from the callers in this app; signs in one local account.
package com.microsoft.identity.client;

import java.util.List;

/** A request for a fresh token of an account that is already signed in. */
public class AcquireTokenSilentParameters {
    final IAccount account;
    final String authority;
    final List<String> scopes;
    final SilentAuthenticationCallback callback;

    private AcquireTokenSilentParameters(Builder builder) {
        account = builder.account;
        authority = builder.authority;
        scopes = builder.scopes;
        callback = builder.callback;
    }

    public static class Builder {
        private IAccount account;
        private String authority;
        private List<String> scopes;
        private SilentAuthenticationCallback callback;

        public Builder forAccount(IAccount account) {
            this.account = account;
            return this;
        }

        public Builder fromAuthority(String authority) {
            this.authority = authority;
            return this;
        }

        public Builder withScopes(List<String> scopes) {
            this.scopes = scopes;
            return this;
        }

        public Builder withCallback(SilentAuthenticationCallback callback) {
            this.callback = callback;
            return this;
        }

        public AcquireTokenSilentParameters build() {
            return new AcquireTokenSilentParameters(this);
        }
    }
}
