/*
 * Keeps a user's package id, code and price next to a second Selected set of the same three
 * values, plus period type, expert advisor license count and a creation date string. Every field
 * is an immutable wrapper, string or enum, so the field-by-field Clone gives a copy whose fields
 * can be reassigned without touching the original.
 */
package com.zenrelor.entities;

public class UserPlan
{
    public enum PeriodTypeEnum { Mensile, Semestrale, Annuale }

    public String CreateDate;
    public Integer UserPackageId;
    public String UserCodPackage;
    public Double UserPrice;
    public Integer SelectedPackageId;
    public String SelectedCodPackage;
    public Double SelectedPrice;
    public PeriodTypeEnum PeriodType;
    public Integer ExpertAdvisorLicenseCount;

    /**
     * Leaves every field null; Clone starts from it and then fills each field.
     */
    public UserPlan()
    {
    }

    public UserPlan(PeriodTypeEnum periodType,
                    Integer userPackageId,
                    String userCodPackage,
                    Double userPrice,
                    Integer expertAdvisorLicenseCount,
                    String createDate)
    {
        this.PeriodType = periodType;
        this.UserPackageId = userPackageId;
        this.UserCodPackage = userCodPackage;
        this.UserPrice = userPrice;
        // The Selected values start as the user's own, so both sets are equal until a caller
        // changes the Selected ones.
        this.SelectedPackageId = userPackageId;
        this.SelectedCodPackage = userCodPackage;
        this.SelectedPrice = userPrice;
        this.ExpertAdvisorLicenseCount = expertAdvisorLicenseCount;
        this.CreateDate = createDate;
    }

    /**
     * Copies every field. Unlike UserPayment.Clone, nothing is recomputed.
     */
    public UserPlan Clone()
    {
        UserPlan newUserPlanObject = new UserPlan();
        newUserPlanObject.PeriodType = this.PeriodType;
        newUserPlanObject.UserPackageId = this.UserPackageId;
        newUserPlanObject.UserCodPackage = this.UserCodPackage;
        newUserPlanObject.UserPrice = this.UserPrice;
        newUserPlanObject.SelectedPackageId = this.SelectedPackageId;
        newUserPlanObject.SelectedCodPackage = this.SelectedCodPackage;
        newUserPlanObject.SelectedPrice = this.SelectedPrice;
        newUserPlanObject.ExpertAdvisorLicenseCount = this.ExpertAdvisorLicenseCount;
        newUserPlanObject.CreateDate = this.CreateDate;

        return newUserPlanObject;
    }
}
