/*
 * Holds a user's identity, device, chart display settings, notification minutes, trading accounts
 * and feature list, together with an AuthorizationResult that records how the last authorization
 * attempt ended. AuthorizeUser fills the profile and marks the user authorized, UnauthorizeUser
 * only clears IsAuthorized, and SetAuthorizationCheckUnavailability records that the check could
 * not be made. Each of the three sets AuthorizationProcessCompleted to true.
 */
package com.zenrelor.entities;

import java.util.List;

public class UserAuthorization
{
    public UserAuthorization()
    {
        // Must exist before any state method runs, because each of them writes fields of this
        // object without a null check.
        this.AuthorizationResult = new AuthorizationResult();
    }

    public int UserId;
    public String UserName;
    public String UserMail;
    public String UserTimezone;
    public String DeleteDate;
    /**
     * A Boolean wrapper, unlike the primitive flags below, so it can be null.
     */
    public Boolean IsWaitingForDelete;
    public Integer ExpertAdvisorLicenseCount;
    public Integer GraphFractalPeriod;
    public int DeviceId;
    public String MacAddress;
    public boolean GraphResistenceSupportVisible;
    public boolean GraphEmaVisible;
    public List<Integer> GraphEmaPeriods;
    public boolean GraphPatternVisible;
    public List<String> GraphMacroVisibilityTimeframes;
    public boolean GraphFractalVisible;
    public boolean GraphAlertVisible;
    public boolean GraphPocVisible;
    public int SelectedNotificationAlertLastMinutes;
    public Integer BeforeMacroNotificationMinutes;
    public List<TradingAccount> TradingAccounts;
    public List<String> Features;
    public AuthorizationResult AuthorizationResult;

    /**
     * Overwrites every profile field from the arguments except MacAddress, which keeps its value.
     * Lists are stored by reference, so later changes to a caller's list show here. The argument
     * order differs from the field order (graphPocVisible comes right after
     * graphResistenceSupportVisible), so positional calls need care.
     */
    public void AuthorizeUser(int userId,
                              String userName,
                              String userMail,
                              String userTimezone,
                              String deleteDate,
                              Boolean isWaitingForDelete,
                              Integer expertAdvisorLicenseCount,
                              int deviceId,
                              boolean graphResistenceSupportVisible,
                              boolean graphPocVisible,
                              boolean graphEmaVisible,
                              List<Integer> graphEmaPeriods,
                              boolean graphPatternVisible,
                              boolean graphAlertVisible,
                              boolean graphFractalVisible,
                              Integer graphFractalPeriod,
                              List<String> graphMacroVisibilityTimeframes,
                              int selectedNotificationAlertLastMinutes,
                              Integer beforeMacroNotificationMinutes,
                              List<TradingAccount> tradingAccounts,
                              List<String> features)
    {
        this.UserId = userId;
        this.UserName = userName;
        this.UserMail = userMail;
        this.UserTimezone = userTimezone;
        this.IsWaitingForDelete = isWaitingForDelete;
        this.DeleteDate = deleteDate;
        this.ExpertAdvisorLicenseCount = expertAdvisorLicenseCount;
        this.DeviceId = deviceId;
        this.GraphResistenceSupportVisible = graphResistenceSupportVisible;
        this.GraphPocVisible = graphPocVisible;
        this.GraphEmaVisible = graphEmaVisible;
        this.GraphEmaPeriods = graphEmaPeriods;
        this.GraphPatternVisible = graphPatternVisible;
        this.GraphMacroVisibilityTimeframes = graphMacroVisibilityTimeframes;
        this.GraphFractalVisible = graphFractalVisible;
        this.GraphFractalPeriod = graphFractalPeriod;
        this.GraphAlertVisible = graphAlertVisible;
        this.SelectedNotificationAlertLastMinutes = selectedNotificationAlertLastMinutes;
        this.BeforeMacroNotificationMinutes =  beforeMacroNotificationMinutes;
        this.TradingAccounts = tradingAccounts;
        this.Features = features;
        // All three flags go true together, so the result reads as a completed, available and
        // successful check.
        this.AuthorizationResult.IsAuthorized = true;
        this.AuthorizationResult.AuthorizationCheckAvailable = true;
        this.AuthorizationResult.AuthorizationProcessCompleted = true;
    }

    public void UnauthorizeUser()
    {
        // Profile fields keep any values from an earlier AuthorizeUser; only the result flags
        // change.
        this.AuthorizationResult.IsAuthorized = false;
        this.AuthorizationResult.AuthorizationCheckAvailable = true;
        this.AuthorizationResult.AuthorizationProcessCompleted = true;
    }

    public void SetAuthorizationCheckUnavailability()
    {
        // IsAuthorized is left untouched and may still be true from an earlier AuthorizeUser, so
        // AuthorizationCheckAvailable has to be read before IsAuthorized is trusted.
        this.AuthorizationResult.AuthorizationCheckAvailable = false;
        this.AuthorizationResult.AuthorizationProcessCompleted = true;
    }
}
