/*
 * Ties one inflated screen layout to typed references for its 49 child views, so callers can reach
 * them as fields instead of repeating id lookups. Control enters through either inflate overload,
 * or straight through bind when the caller already holds the inflated tree. bind resolves every id
 * under the root, then passes all the views to the private constructor, which stores them in final
 * fields. If the layout's top view is not a FrameLayout, or any listed id is absent, no binding is
 * made and bind throws instead. The object holds nothing beyond these references, and getRoot
 * exposes the top view.
 */
package com.zenrelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrelor.R;

/**
 * Implements the ViewBinding contract and narrows its one method, getRoot, to return FrameLayout.
 * The class is final and its constructor private, so instances come only from the static factories
 * below. Every instance has therefore passed bind's full check, and all 49 public fields are
 * non-null for its lifetime.
 */
public final class FragmentFeaturesBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. Its type comes from the cast in bind, so it is
   * a FrameLayout only when the layout's top element is one.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each field name here matches the R.id constant that bind uses to find it. Renaming an id in
   * the layout therefore means renaming the field, the constructor parameter and the lookup
   * together.
   */
  @NonNull
  public final LinearLayout featureBackLinearLayout;

  /**
   * Has no type suffix but is a LinearLayout. It and the ImageView, separator View and TextView
   * below are four separate lookups from the root, and none is found through another.
   */
  @NonNull
  public final LinearLayout featureDeleteAccount;

  @NonNull
  public final ImageView featureDeleteAccountImageView;

  /**
   * Declared as plain View, so a widget of any type carrying this id passes bind. The other fields
   * demand the exact class or a subclass.
   */
  @NonNull
  public final View featureDeleteAccountSeparatorView;

  @NonNull
  public final TextView featureDeleteAccountTextView;

  @NonNull
  public final LinearLayout featureSummaryLinearLayout;

  @NonNull
  public final TextView featureTitleTextView;

  /**
   * A Button, so the layout element with this id must be a Button or a subclass; otherwise the
   * assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final Button featuresContinueButton;

  /**
   * The featuresLogout views use the plural prefix while the featureDeleteAccount views use the
   * singular one. These are distinct ids, so each must be spelled exactly as shown.
   */
  @NonNull
  public final ImageView featuresLogoutImageView;

  @NonNull
  public final LinearLayout featuresLogoutLinearLayout;

  @NonNull
  public final TextView featuresLogoutTextView;

  /**
   * Typed as the androidx RecyclerView, so the layout must use that class, or a subclass, for this
   * id. This class sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView featuresRecyclerView;

  /**
   * The package-prefixed fields from here through packageStrategyLinearLayout hold four parallel
   * sets: AnalysisPro, Base, Operate and Strategy. Each set has a LinearLayout, an ImageView, a
   * name TextView and a price TextView, and packageSelectorLayout sits alongside them. Declaration
   * order is alphabetical, so the members of one set are spread apart rather than adjacent.
   */
  @NonNull
  public final LinearLayout packageAnalysisProLinearLayout;

  @NonNull
  public final LinearLayout packageBaseLinearLayout;

  @NonNull
  public final ImageView packageImageAnalysisProImageView;

  @NonNull
  public final ImageView packageImageBaseImageView;

  @NonNull
  public final ImageView packageImageOperateImageView;

  @NonNull
  public final ImageView packageImageStrategyImageView;

  @NonNull
  public final TextView packageNameAnalysisProTextView;

  @NonNull
  public final TextView packageNameBaseTextView;

  @NonNull
  public final TextView packageNameOperateTextView;

  @NonNull
  public final TextView packageNameStrategyTextView;

  @NonNull
  public final LinearLayout packageOperateLinearLayout;

  @NonNull
  public final TextView packagePriceAnalysisProTextView;

  @NonNull
  public final TextView packagePriceBaseTextView;

  @NonNull
  public final TextView packagePriceOperateTextView;

  @NonNull
  public final TextView packagePriceStrategyTextView;

  /**
   * The one package-prefixed view outside the four sets. bind searches for it from the root like
   * every other id, not through a set's container.
   */
  @NonNull
  public final LinearLayout packageSelectorLayout;

  @NonNull
  public final LinearLayout packageStrategyLinearLayout;

  /**
   * Three paymentPlan pairs follow, Annuale, Mensile and Semestrale, each a LinearLayout with a
   * TextView. The names are kept exactly as the layout ids spell them, since bind resolves each
   * one through the matching R.id constant.
   */
  @NonNull
  public final LinearLayout paymentPlanAnnualeLinearLayout;

  @NonNull
  public final TextView paymentPlanAnnualeTextView;

  @NonNull
  public final LinearLayout paymentPlanMensileLinearLayout;

  @NonNull
  public final TextView paymentPlanMensileTextView;

  @NonNull
  public final LinearLayout paymentPlanSemestraleLinearLayout;

  @NonNull
  public final TextView paymentPlanSemestraleTextView;

  /**
   * Seven userExpertAdvisorLicenseCount views: a Decrease pair and an Increase pair, each an
   * ImageView plus a LinearLayout, then TextViews named Name, Price and plain Count. This class
   * attaches no click handling to any of them.
   */
  @NonNull
  public final ImageView userExpertAdvisorLicenseCountDecreaseImageView;

  @NonNull
  public final LinearLayout userExpertAdvisorLicenseCountDecreaseLinearLayout;

  @NonNull
  public final ImageView userExpertAdvisorLicenseCountIncreaseImageView;

  @NonNull
  public final LinearLayout userExpertAdvisorLicenseCountIncreaseLinearLayout;

  @NonNull
  public final TextView userExpertAdvisorLicenseCountNameTextView;

  @NonNull
  public final TextView userExpertAdvisorLicenseCountPriceTextView;

  @NonNull
  public final TextView userExpertAdvisorLicenseCountTextView;

  /**
   * The seven userSelected fields are six TextViews and one LinearLayout,
   * userSelectedPlanSummaryLinearLayout. Several drop the TextView suffix, so the name alone does
   * not give the type; check the declaration.
   */
  @NonNull
  public final TextView userSelectedAddedFeaturesDiscount;

  @NonNull
  public final TextView userSelectedAddedFeaturesPrice;

  @NonNull
  public final TextView userSelectedPackageNameTextView;

  @NonNull
  public final TextView userSelectedPackagePriceTextView;

  @NonNull
  public final TextView userSelectedPeriodTypeDiscount;

  @NonNull
  public final LinearLayout userSelectedPlanSummaryLinearLayout;

  @NonNull
  public final TextView userSelectedTotalPrice;

  /**
   * Private, and called in this file only from bind, after every lookup has succeeded. The
   * parameters follow the same alphabetical order as the fields and the lookups. Many share a
   * type, so a reordered argument list would still compile while wiring views to the wrong fields.
   */
  private FragmentFeaturesBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout featureBackLinearLayout, @NonNull LinearLayout featureDeleteAccount,
      @NonNull ImageView featureDeleteAccountImageView,
      @NonNull View featureDeleteAccountSeparatorView,
      @NonNull TextView featureDeleteAccountTextView,
      @NonNull LinearLayout featureSummaryLinearLayout, @NonNull TextView featureTitleTextView,
      @NonNull Button featuresContinueButton, @NonNull ImageView featuresLogoutImageView,
      @NonNull LinearLayout featuresLogoutLinearLayout, @NonNull TextView featuresLogoutTextView,
      @NonNull RecyclerView featuresRecyclerView,
      @NonNull LinearLayout packageAnalysisProLinearLayout,
      @NonNull LinearLayout packageBaseLinearLayout,
      @NonNull ImageView packageImageAnalysisProImageView,
      @NonNull ImageView packageImageBaseImageView, @NonNull ImageView packageImageOperateImageView,
      @NonNull ImageView packageImageStrategyImageView,
      @NonNull TextView packageNameAnalysisProTextView, @NonNull TextView packageNameBaseTextView,
      @NonNull TextView packageNameOperateTextView, @NonNull TextView packageNameStrategyTextView,
      @NonNull LinearLayout packageOperateLinearLayout,
      @NonNull TextView packagePriceAnalysisProTextView,
      @NonNull TextView packagePriceBaseTextView, @NonNull TextView packagePriceOperateTextView,
      @NonNull TextView packagePriceStrategyTextView,
      @NonNull LinearLayout packageSelectorLayout,
      @NonNull LinearLayout packageStrategyLinearLayout,
      @NonNull LinearLayout paymentPlanAnnualeLinearLayout,
      @NonNull TextView paymentPlanAnnualeTextView,
      @NonNull LinearLayout paymentPlanMensileLinearLayout,
      @NonNull TextView paymentPlanMensileTextView,
      @NonNull LinearLayout paymentPlanSemestraleLinearLayout,
      @NonNull TextView paymentPlanSemestraleTextView,
      @NonNull ImageView userExpertAdvisorLicenseCountDecreaseImageView,
      @NonNull LinearLayout userExpertAdvisorLicenseCountDecreaseLinearLayout,
      @NonNull ImageView userExpertAdvisorLicenseCountIncreaseImageView,
      @NonNull LinearLayout userExpertAdvisorLicenseCountIncreaseLinearLayout,
      @NonNull TextView userExpertAdvisorLicenseCountNameTextView,
      @NonNull TextView userExpertAdvisorLicenseCountPriceTextView,
      @NonNull TextView userExpertAdvisorLicenseCountTextView,
      @NonNull TextView userSelectedAddedFeaturesDiscount,
      @NonNull TextView userSelectedAddedFeaturesPrice,
      @NonNull TextView userSelectedPackageNameTextView,
      @NonNull TextView userSelectedPackagePriceTextView,
      @NonNull TextView userSelectedPeriodTypeDiscount,
      @NonNull LinearLayout userSelectedPlanSummaryLinearLayout,
      @NonNull TextView userSelectedTotalPrice) {
    // Plain reference copies with no checks. Non-nullness rests on bind having rejected every null
    // before this point.
    this.rootView = rootView;
    this.featureBackLinearLayout = featureBackLinearLayout;
    this.featureDeleteAccount = featureDeleteAccount;
    this.featureDeleteAccountImageView = featureDeleteAccountImageView;
    this.featureDeleteAccountSeparatorView = featureDeleteAccountSeparatorView;
    this.featureDeleteAccountTextView = featureDeleteAccountTextView;
    this.featureSummaryLinearLayout = featureSummaryLinearLayout;
    this.featureTitleTextView = featureTitleTextView;
    this.featuresContinueButton = featuresContinueButton;
    this.featuresLogoutImageView = featuresLogoutImageView;
    this.featuresLogoutLinearLayout = featuresLogoutLinearLayout;
    this.featuresLogoutTextView = featuresLogoutTextView;
    this.featuresRecyclerView = featuresRecyclerView;
    this.packageAnalysisProLinearLayout = packageAnalysisProLinearLayout;
    this.packageBaseLinearLayout = packageBaseLinearLayout;
    this.packageImageAnalysisProImageView = packageImageAnalysisProImageView;
    this.packageImageBaseImageView = packageImageBaseImageView;
    this.packageImageOperateImageView = packageImageOperateImageView;
    this.packageImageStrategyImageView = packageImageStrategyImageView;
    this.packageNameAnalysisProTextView = packageNameAnalysisProTextView;
    this.packageNameBaseTextView = packageNameBaseTextView;
    this.packageNameOperateTextView = packageNameOperateTextView;
    this.packageNameStrategyTextView = packageNameStrategyTextView;
    this.packageOperateLinearLayout = packageOperateLinearLayout;
    this.packagePriceAnalysisProTextView = packagePriceAnalysisProTextView;
    this.packagePriceBaseTextView = packagePriceBaseTextView;
    this.packagePriceOperateTextView = packagePriceOperateTextView;
    this.packagePriceStrategyTextView = packagePriceStrategyTextView;
    this.packageSelectorLayout = packageSelectorLayout;
    this.packageStrategyLinearLayout = packageStrategyLinearLayout;
    this.paymentPlanAnnualeLinearLayout = paymentPlanAnnualeLinearLayout;
    this.paymentPlanAnnualeTextView = paymentPlanAnnualeTextView;
    this.paymentPlanMensileLinearLayout = paymentPlanMensileLinearLayout;
    this.paymentPlanMensileTextView = paymentPlanMensileTextView;
    this.paymentPlanSemestraleLinearLayout = paymentPlanSemestraleLinearLayout;
    this.paymentPlanSemestraleTextView = paymentPlanSemestraleTextView;
    this.userExpertAdvisorLicenseCountDecreaseImageView = userExpertAdvisorLicenseCountDecreaseImageView;
    this.userExpertAdvisorLicenseCountDecreaseLinearLayout = userExpertAdvisorLicenseCountDecreaseLinearLayout;
    this.userExpertAdvisorLicenseCountIncreaseImageView = userExpertAdvisorLicenseCountIncreaseImageView;
    this.userExpertAdvisorLicenseCountIncreaseLinearLayout = userExpertAdvisorLicenseCountIncreaseLinearLayout;
    this.userExpertAdvisorLicenseCountNameTextView = userExpertAdvisorLicenseCountNameTextView;
    this.userExpertAdvisorLicenseCountPriceTextView = userExpertAdvisorLicenseCountPriceTextView;
    this.userExpertAdvisorLicenseCountTextView = userExpertAdvisorLicenseCountTextView;
    this.userSelectedAddedFeaturesDiscount = userSelectedAddedFeaturesDiscount;
    this.userSelectedAddedFeaturesPrice = userSelectedAddedFeaturesPrice;
    this.userSelectedPackageNameTextView = userSelectedPackageNameTextView;
    this.userSelectedPackagePriceTextView = userSelectedPackagePriceTextView;
    this.userSelectedPeriodTypeDiscount = userSelectedPeriodTypeDiscount;
    this.userSelectedPlanSummaryLinearLayout = userSelectedPlanSummaryLinearLayout;
    this.userSelectedTotalPrice = userSelectedTotalPrice;
  }

  /**
   * The covariant FrameLayout return type satisfies ViewBinding's View-typed getRoot and spares
   * callers a cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same instance on every call; nothing is re-inflated or looked up again.
    return rootView;
  }

  /**
   * Shorthand for the three-argument overload with no parent and no attachment.
   */
  @NonNull
  public static FragmentFeaturesBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater has no parent from which to build LayoutParams for the
    // root's layout attributes, and the root is returned detached.
    return inflate(inflater, null, false);
  }

  /**
   * Works with or without a parent. When attachToParent is true, the parent must be non-null,
   * because addView is called on it directly.
   */
  @NonNull
  public static FragmentFeaturesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here, even when attaching, makes inflate return the layout's own top view
    // rather than the parent, and bind needs that view for its FrameLayout cast. A non-null parent
    // still supplies the LayoutParams type used for the root.
    View root = inflater.inflate(R.layout.fragment_features, parent, false);
    if (attachToParent) {
      // The view is attached by hand after inflation, so the root joins the parent as its last
      // child, keeping the params inflate built from that parent.
      parent.addView(root);
    }
    // bind runs after attachment, so if it throws for a missing view, the root has already been
    // added to the parent.
    return bind(root);
  }

  /**
   * Accepts a View already inflated from this layout or an equivalent one, and performs no
   * inflation itself. It throws ClassCastException if the root or a found view has the wrong
   * class, and NullPointerException naming the first id not found.
   */
  @NonNull
  public static FragmentFeaturesBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first missing one breaks out and is reported by id.
    int id;
    // The label opens a block whose normal exit is the return at its end, and every break lands
    // after the block on the error path. The label and the later String local both use the text
    // missingId without clashing, because Java keeps labels and variables in separate namespaces.
    missingId: {
      // id is written before each lookup, so when a break fires it still holds the constant that
      // failed. Keep that pairing when adding a view.
      id = R.id.featureBackLinearLayout;
      // findChildViewById is generic in its return type, so the target type here decides the cast.
      // A view found with this id that is not a LinearLayout throws ClassCastException at this
      // assignment; the lookup does not return null for it.
      LinearLayout featureBackLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (featureBackLinearLayout == null) {
        break missingId;
      }

      id = R.id.featureDeleteAccount;
      LinearLayout featureDeleteAccount = ViewBindings.findChildViewById(rootView, id);
      // Example: if the layout lacks featureDeleteAccount, the first lookup succeeds and id
      // becomes R.id.featureDeleteAccount. This test is then true, control jumps past the block,
      // and the exception text ends with id/featureDeleteAccount. Later ids are never searched,
      // even if they are also absent.
      if (featureDeleteAccount == null) {
        break missingId;
      }

      id = R.id.featureDeleteAccountImageView;
      ImageView featureDeleteAccountImageView = ViewBindings.findChildViewById(rootView, id);
      if (featureDeleteAccountImageView == null) {
        break missingId;
      }

      id = R.id.featureDeleteAccountSeparatorView;
      // Assigned to View, so this lookup can fail only on absence, never on type.
      View featureDeleteAccountSeparatorView = ViewBindings.findChildViewById(rootView, id);
      if (featureDeleteAccountSeparatorView == null) {
        break missingId;
      }

      id = R.id.featureDeleteAccountTextView;
      TextView featureDeleteAccountTextView = ViewBindings.findChildViewById(rootView, id);
      if (featureDeleteAccountTextView == null) {
        break missingId;
      }

      id = R.id.featureSummaryLinearLayout;
      LinearLayout featureSummaryLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (featureSummaryLinearLayout == null) {
        break missingId;
      }

      id = R.id.featureTitleTextView;
      TextView featureTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (featureTitleTextView == null) {
        break missingId;
      }

      id = R.id.featuresContinueButton;
      Button featuresContinueButton = ViewBindings.findChildViewById(rootView, id);
      if (featuresContinueButton == null) {
        break missingId;
      }

      id = R.id.featuresLogoutImageView;
      ImageView featuresLogoutImageView = ViewBindings.findChildViewById(rootView, id);
      if (featuresLogoutImageView == null) {
        break missingId;
      }

      id = R.id.featuresLogoutLinearLayout;
      LinearLayout featuresLogoutLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (featuresLogoutLinearLayout == null) {
        break missingId;
      }

      id = R.id.featuresLogoutTextView;
      TextView featuresLogoutTextView = ViewBindings.findChildViewById(rootView, id);
      if (featuresLogoutTextView == null) {
        break missingId;
      }

      id = R.id.featuresRecyclerView;
      RecyclerView featuresRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (featuresRecyclerView == null) {
        break missingId;
      }

      id = R.id.packageAnalysisProLinearLayout;
      LinearLayout packageAnalysisProLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (packageAnalysisProLinearLayout == null) {
        break missingId;
      }

      id = R.id.packageBaseLinearLayout;
      LinearLayout packageBaseLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (packageBaseLinearLayout == null) {
        break missingId;
      }

      id = R.id.packageImageAnalysisProImageView;
      ImageView packageImageAnalysisProImageView = ViewBindings.findChildViewById(rootView, id);
      if (packageImageAnalysisProImageView == null) {
        break missingId;
      }

      id = R.id.packageImageBaseImageView;
      ImageView packageImageBaseImageView = ViewBindings.findChildViewById(rootView, id);
      if (packageImageBaseImageView == null) {
        break missingId;
      }

      id = R.id.packageImageOperateImageView;
      ImageView packageImageOperateImageView = ViewBindings.findChildViewById(rootView, id);
      if (packageImageOperateImageView == null) {
        break missingId;
      }

      id = R.id.packageImageStrategyImageView;
      ImageView packageImageStrategyImageView = ViewBindings.findChildViewById(rootView, id);
      if (packageImageStrategyImageView == null) {
        break missingId;
      }

      id = R.id.packageNameAnalysisProTextView;
      TextView packageNameAnalysisProTextView = ViewBindings.findChildViewById(rootView, id);
      if (packageNameAnalysisProTextView == null) {
        break missingId;
      }

      id = R.id.packageNameBaseTextView;
      TextView packageNameBaseTextView = ViewBindings.findChildViewById(rootView, id);
      if (packageNameBaseTextView == null) {
        break missingId;
      }

      id = R.id.packageNameOperateTextView;
      TextView packageNameOperateTextView = ViewBindings.findChildViewById(rootView, id);
      if (packageNameOperateTextView == null) {
        break missingId;
      }

      id = R.id.packageNameStrategyTextView;
      TextView packageNameStrategyTextView = ViewBindings.findChildViewById(rootView, id);
      if (packageNameStrategyTextView == null) {
        break missingId;
      }

      id = R.id.packageOperateLinearLayout;
      LinearLayout packageOperateLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (packageOperateLinearLayout == null) {
        break missingId;
      }

      id = R.id.packagePriceAnalysisProTextView;
      TextView packagePriceAnalysisProTextView = ViewBindings.findChildViewById(rootView, id);
      if (packagePriceAnalysisProTextView == null) {
        break missingId;
      }

      id = R.id.packagePriceBaseTextView;
      TextView packagePriceBaseTextView = ViewBindings.findChildViewById(rootView, id);
      if (packagePriceBaseTextView == null) {
        break missingId;
      }

      id = R.id.packagePriceOperateTextView;
      TextView packagePriceOperateTextView = ViewBindings.findChildViewById(rootView, id);
      if (packagePriceOperateTextView == null) {
        break missingId;
      }

      id = R.id.packagePriceStrategyTextView;
      TextView packagePriceStrategyTextView = ViewBindings.findChildViewById(rootView, id);
      if (packagePriceStrategyTextView == null) {
        break missingId;
      }

      id = R.id.packageSelectorLayout;
      // Searched from rootView, so any position beneath the root satisfies it.
      LinearLayout packageSelectorLayout = ViewBindings.findChildViewById(rootView, id);
      if (packageSelectorLayout == null) {
        break missingId;
      }

      id = R.id.packageStrategyLinearLayout;
      LinearLayout packageStrategyLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (packageStrategyLinearLayout == null) {
        break missingId;
      }

      id = R.id.paymentPlanAnnualeLinearLayout;
      LinearLayout paymentPlanAnnualeLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (paymentPlanAnnualeLinearLayout == null) {
        break missingId;
      }

      id = R.id.paymentPlanAnnualeTextView;
      TextView paymentPlanAnnualeTextView = ViewBindings.findChildViewById(rootView, id);
      if (paymentPlanAnnualeTextView == null) {
        break missingId;
      }

      id = R.id.paymentPlanMensileLinearLayout;
      LinearLayout paymentPlanMensileLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (paymentPlanMensileLinearLayout == null) {
        break missingId;
      }

      id = R.id.paymentPlanMensileTextView;
      TextView paymentPlanMensileTextView = ViewBindings.findChildViewById(rootView, id);
      if (paymentPlanMensileTextView == null) {
        break missingId;
      }

      id = R.id.paymentPlanSemestraleLinearLayout;
      LinearLayout paymentPlanSemestraleLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (paymentPlanSemestraleLinearLayout == null) {
        break missingId;
      }

      id = R.id.paymentPlanSemestraleTextView;
      TextView paymentPlanSemestraleTextView = ViewBindings.findChildViewById(rootView, id);
      if (paymentPlanSemestraleTextView == null) {
        break missingId;
      }

      id = R.id.userExpertAdvisorLicenseCountDecreaseImageView;
      ImageView userExpertAdvisorLicenseCountDecreaseImageView = ViewBindings.findChildViewById(rootView, id);
      if (userExpertAdvisorLicenseCountDecreaseImageView == null) {
        break missingId;
      }

      id = R.id.userExpertAdvisorLicenseCountDecreaseLinearLayout;
      LinearLayout userExpertAdvisorLicenseCountDecreaseLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (userExpertAdvisorLicenseCountDecreaseLinearLayout == null) {
        break missingId;
      }

      id = R.id.userExpertAdvisorLicenseCountIncreaseImageView;
      ImageView userExpertAdvisorLicenseCountIncreaseImageView = ViewBindings.findChildViewById(rootView, id);
      if (userExpertAdvisorLicenseCountIncreaseImageView == null) {
        break missingId;
      }

      id = R.id.userExpertAdvisorLicenseCountIncreaseLinearLayout;
      LinearLayout userExpertAdvisorLicenseCountIncreaseLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (userExpertAdvisorLicenseCountIncreaseLinearLayout == null) {
        break missingId;
      }

      id = R.id.userExpertAdvisorLicenseCountNameTextView;
      TextView userExpertAdvisorLicenseCountNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (userExpertAdvisorLicenseCountNameTextView == null) {
        break missingId;
      }

      id = R.id.userExpertAdvisorLicenseCountPriceTextView;
      TextView userExpertAdvisorLicenseCountPriceTextView = ViewBindings.findChildViewById(rootView, id);
      if (userExpertAdvisorLicenseCountPriceTextView == null) {
        break missingId;
      }

      id = R.id.userExpertAdvisorLicenseCountTextView;
      TextView userExpertAdvisorLicenseCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (userExpertAdvisorLicenseCountTextView == null) {
        break missingId;
      }

      id = R.id.userSelectedAddedFeaturesDiscount;
      TextView userSelectedAddedFeaturesDiscount = ViewBindings.findChildViewById(rootView, id);
      if (userSelectedAddedFeaturesDiscount == null) {
        break missingId;
      }

      id = R.id.userSelectedAddedFeaturesPrice;
      TextView userSelectedAddedFeaturesPrice = ViewBindings.findChildViewById(rootView, id);
      if (userSelectedAddedFeaturesPrice == null) {
        break missingId;
      }

      id = R.id.userSelectedPackageNameTextView;
      TextView userSelectedPackageNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (userSelectedPackageNameTextView == null) {
        break missingId;
      }

      id = R.id.userSelectedPackagePriceTextView;
      TextView userSelectedPackagePriceTextView = ViewBindings.findChildViewById(rootView, id);
      if (userSelectedPackagePriceTextView == null) {
        break missingId;
      }

      id = R.id.userSelectedPeriodTypeDiscount;
      TextView userSelectedPeriodTypeDiscount = ViewBindings.findChildViewById(rootView, id);
      if (userSelectedPeriodTypeDiscount == null) {
        break missingId;
      }

      id = R.id.userSelectedPlanSummaryLinearLayout;
      LinearLayout userSelectedPlanSummaryLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (userSelectedPlanSummaryLinearLayout == null) {
        break missingId;
      }

      // The last lookup; reaching the return below means all 49 ids resolved.
      id = R.id.userSelectedTotalPrice;
      TextView userSelectedTotalPrice = ViewBindings.findChildViewById(rootView, id);
      if (userSelectedTotalPrice == null) {
        break missingId;
      }

      // The root cast assumes the layout's top element is a FrameLayout. A root of another type
      // throws ClassCastException here, after all the child lookups have already run.
      return new FragmentFeaturesBinding((FrameLayout) rootView, featureBackLinearLayout,
          featureDeleteAccount, featureDeleteAccountImageView, featureDeleteAccountSeparatorView,
          featureDeleteAccountTextView, featureSummaryLinearLayout, featureTitleTextView,
          featuresContinueButton, featuresLogoutImageView, featuresLogoutLinearLayout,
          featuresLogoutTextView, featuresRecyclerView, packageAnalysisProLinearLayout,
          packageBaseLinearLayout, packageImageAnalysisProImageView, packageImageBaseImageView,
          packageImageOperateImageView, packageImageStrategyImageView,
          packageNameAnalysisProTextView, packageNameBaseTextView, packageNameOperateTextView,
          packageNameStrategyTextView, packageOperateLinearLayout, packagePriceAnalysisProTextView,
          packagePriceBaseTextView, packagePriceOperateTextView, packagePriceStrategyTextView,
          packageSelectorLayout, packageStrategyLinearLayout, paymentPlanAnnualeLinearLayout,
          paymentPlanAnnualeTextView, paymentPlanMensileLinearLayout, paymentPlanMensileTextView,
          paymentPlanSemestraleLinearLayout, paymentPlanSemestraleTextView,
          userExpertAdvisorLicenseCountDecreaseImageView,
          userExpertAdvisorLicenseCountDecreaseLinearLayout,
          userExpertAdvisorLicenseCountIncreaseImageView,
          userExpertAdvisorLicenseCountIncreaseLinearLayout,
          userExpertAdvisorLicenseCountNameTextView, userExpertAdvisorLicenseCountPriceTextView,
          userExpertAdvisorLicenseCountTextView, userSelectedAddedFeaturesDiscount,
          userSelectedAddedFeaturesPrice, userSelectedPackageNameTextView,
          userSelectedPackagePriceTextView, userSelectedPeriodTypeDiscount,
          userSelectedPlanSummaryLinearLayout, userSelectedTotalPrice);
    }
    // Turns the numeric id into its full resource name in package:type/entry form, so the message
    // names the view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so callers of inflate or bind are not forced to catch it.
    // Only one id is named, even when several are missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
