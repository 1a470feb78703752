/*
 * Selectable feature with price, package and activation data. The main constructor derives
 * IsChecked and parses the minimum activation date from a yyyyMMddHHmmss string. The copy
 * constructor and Clone copy the same sixteen fields and share the same Date objects, and the
 * no-argument constructor leaves every field null.
 */
package com.zenrelor.entities;

import com.zenrelor.utils.DateUtils;

import java.text.ParseException;
import java.util.Date;

public class Feature {

    /**
     * Returns the PaymentDate field, which the main constructor never sets, so it is null unless
     * assigned directly or copied from another Feature.
     */
    public Date GetPaymentDate() {return PaymentDate;}

    public Feature(Integer id,
                   String codFeature,
                   String name,
                   String description,
                   String tutorialLink,
                   Integer itemOrderIndex,
                   Double price,
                   Double userPrice,
                   Integer idPackage,
                   String codPackage,
                   String minActivationDate,
                   Boolean isCheckedForUser,
                   Boolean canBeSelected,
                   Boolean selectedAsDefault) throws ParseException {
        this.Id = id;
        this.CodFeature = codFeature;
        this.Name = name;
        this.Description = description;
        this.TutorialLink = tutorialLink;
        this.ItemOrderIndex = itemOrderIndex;
        this.Price = price;
        this.UserPrice = userPrice;
        this.IdPackage = idPackage;
        this.CodPackage = codPackage;
        this.IsCheckedForUser = isCheckedForUser;
        this.CanBeSelected = canBeSelected;
        this.SelectedAsDefault = selectedAsDefault;
        // Both flags are unboxed, so a null isCheckedForUser throws NullPointerException; if it is
        // true, selectedAsDefault is not read because || short-circuits. Example: false and true
        // give IsChecked true.
        this.IsChecked = isCheckedForUser || selectedAsDefault;
        // An empty string gives null; any other value goes to DateUtils.GetDateFromString with the
        // yyyyMMddHHmmss pattern, and a null string throws NullPointerException on equals before
        // that.
        this.MinActivationDate = minActivationDate.equals("") ? null : DateUtils.GetDateFromString(minActivationDate, "yyyyMMddHHmmss");
    }

    /**
     * Leaves every field null; Clone starts from this and assigns each one.
     */
    public Feature() {
    }

    /**
     * Copies references field by field, so both objects share the same Date instances, and
     * changing one Date through either Feature shows in the other. A null argument throws
     * NullPointerException.
     */
    public Feature(Feature feature){
        this.Id = feature.Id;
        this.CodFeature = feature.CodFeature;
        this.Name = feature.Name;
        this.Description = feature.Description;
        this.TutorialLink = feature.TutorialLink;
        this.ItemOrderIndex = feature.ItemOrderIndex;
        this.Price = feature.Price;
        this.UserPrice = feature.UserPrice;
        this.IdPackage = feature.IdPackage;
        this.CodPackage = feature.CodPackage;
        this.IsCheckedForUser = feature.IsCheckedForUser;
        this.IsChecked = feature.IsChecked;
        this.CanBeSelected = feature.CanBeSelected;
        this.SelectedAsDefault = feature.SelectedAsDefault;
        this.MinActivationDate = feature.MinActivationDate;
        this.PaymentDate = feature.PaymentDate;
    }

    /**
     * Gives the same result as the copy constructor, by a different route.
     */
    public Feature Clone() {
        Feature feature = new Feature();
        feature.Id = this.Id;
        feature.CodFeature = this.CodFeature;
        feature.Name = this.Name;
        feature.Description = this.Description;
        feature.TutorialLink = this.TutorialLink;
        feature.ItemOrderIndex = this.ItemOrderIndex;
        feature.Price = this.Price;
        feature.UserPrice = this.UserPrice;
        feature.IdPackage = this.IdPackage;
        feature.CodPackage = this.CodPackage;
        feature.IsCheckedForUser = this.IsCheckedForUser;
        feature.IsChecked = this.IsChecked;
        feature.CanBeSelected = this.CanBeSelected;
        feature.SelectedAsDefault = this.SelectedAsDefault;
        feature.MinActivationDate = this.MinActivationDate;
        feature.PaymentDate = this.PaymentDate;
        return feature;
    }

    public Integer Id;
    public String CodFeature;
    public String Name;
    public String Description;
    public String TutorialLink;
    public Integer ItemOrderIndex;
    public Double Price;
    public Double UserPrice;
    public Integer IdPackage;
    public String CodPackage;
    public Boolean IsCheckedForUser;
    public Boolean IsChecked;
    public Boolean CanBeSelected;
    public Boolean SelectedAsDefault;
    public Date MinActivationDate;
    public Date PaymentDate;
}
