/*
 * One entry of a UserPayment's Features list: the feature id, the IsDeltaAfterScheduled flag and a
 * nullable order index.
 */
package com.zenrelor.entities;

public class UserPaymentFeature
{
    public Integer FeatureId;
    public boolean IsDeltaAfterScheduled;
    public Integer ItemOrderIndex;

    public UserPaymentFeature(int featureId, boolean isDeltaAfterScheduled, Integer itemOrderIndex)
    {
        this.FeatureId = featureId;
        this.IsDeltaAfterScheduled = isDeltaAfterScheduled;
        this.ItemOrderIndex = itemOrderIndex;
    }
}
