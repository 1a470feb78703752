// Stand-in for MSAL (Microsoft sign-in cannot be reached here): written from the callers in this app; signs in one local account.
package com.microsoft.identity.client;

public interface IAccount {
    /** The mail of the account. */
    String getUsername();

    String getAuthority();

    /** A JWT whose payload holds name, preferred_username, oid and exp. */
    String getIdToken();
}
