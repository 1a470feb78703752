/*
 * State of an authorization attempt: a counter and four flags, all initialised to zero or false so
 * none is null after construction.
 */
package com.zenrelor.entities;

public class AuthorizationResult {

    public AuthorizationResult () {
        AttemptsCount = 0;
        Notified = false;
        IsAuthorized = false;
        AuthorizationCheckAvailable = false;
        AuthorizationProcessCompleted = false;
    }

    public Integer AttemptsCount;
    public Boolean Notified;
    public Boolean IsAuthorized;
    public Boolean AuthorizationCheckAvailable;
    public Boolean AuthorizationProcessCompleted;
}
