/*
 * Plain holder of a package price breakdown; nothing here computes TotalPrice from the other
 * amounts.
 */
package com.zenrelor.entities;

public class UserPlanSummary
{
    public String CodPackage;
    public String PackageName;
    public Double PackagePrice;
    public Double AddedFeaturePrice;
    public Double AddedFeatureDiscount;
    public Double ExpertAdvisorPrice;
    public Double PeriodTypeDiscount;
    public Double TotalPrice;
}
