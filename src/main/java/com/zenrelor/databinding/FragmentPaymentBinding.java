/*
 * Holds typed references into the view tree inflated from the fragment_payment layout, so callers
 * reach its 65 named child views through fields instead of repeated ID lookups. Creation runs one
 * way: either inflate method produces the layout root and hands it to bind. bind resolves each ID
 * under that root in a fixed order and, only when every one is found, passes them with the root to
 * the private constructor. A missing ID stops the lookups and ends in a NullPointerException
 * naming the resource, so a returned instance never holds a null field. The instance keeps no
 * state beyond these final references.
 */
package com.zenrelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
 * Implements ViewBinding, whose getRoot contract is met by the private rootView. The class is
 * final and its constructor private, so the static bind method, reached directly or through
 * inflate, is the only way an instance comes to exist.
 */
public final class FragmentPaymentBinding implements ViewBinding {
    /**
     * Layout root exactly as passed to bind. It is private, so callers read it through getRoot,
     * which returns it typed as FrameLayout.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * Every public field below is final and marked NonNull because bind calls the constructor only
     * after each lookup returned a non-null view. A field's declared type is the type the lookup
     * result was assigned to in bind, so a view with the right ID but an incompatible class fails
     * during bind rather than later in caller code.
     */
    @NonNull
    public final LinearLayout addPaymentMethodLinearLayout;

    /**
     * Billing form entries come in pairs: an EditText and a LinearLayout, each resolved from its
     * own ID in bind. Neither is found through the other, so both IDs must be present in the
     * layout for binding to succeed.
     */
    @NonNull
    public final EditText billingInfoAddressEditText;

    @NonNull
    public final LinearLayout billingInfoAddressLinearLayout;

    /**
     * Like the other billing EditTexts, this only exposes the view; nothing in this class reads,
     * validates or fills its text.
     */
    @NonNull
    public final EditText billingInfoCapEditText;

    @NonNull
    public final LinearLayout billingInfoCapLinearLayout;

    @NonNull
    public final EditText billingInfoCityEditText;

    @NonNull
    public final LinearLayout billingInfoCityLinearLayout;

    /**
     * One of four ImageViews whose names end in CompletedImageView (billing info, payment method,
     * privacy, terms). This class sets neither their image nor their visibility; it only hands out
     * the references.
     */
    @NonNull
    public final ImageView billingInfoCompletedImageView;

    @NonNull
    public final EditText billingInfoFiscalCodeEditText;

    @NonNull
    public final LinearLayout billingInfoFiscalCodeLinearLayout;

    /**
     * The header fields differ in type: billingInfoHeader, paymentMethodHeader, privacyHeader and
     * termsHeader are LinearLayouts, while billsHeader and summaryHeader are TextViews. Code that
     * changes a header must use the member type declared here.
     */
    @NonNull
    public final LinearLayout billingInfoHeader;

    @NonNull
    public final EditText billingInfoNameEditText;

    @NonNull
    public final LinearLayout billingInfoNameLinearLayout;

    @NonNull
    public final EditText billingInfoPhoneEditText;

    @NonNull
    public final LinearLayout billingInfoPhoneLinearLayout;

    @NonNull
    public final EditText billingInfoRegionEditText;

    @NonNull
    public final LinearLayout billingInfoRegionLinearLayout;

    @NonNull
    public final EditText billingInfoSurnameEditText;

    @NonNull
    public final LinearLayout billingInfoSurnameLinearLayout;

    @NonNull
    public final TextView billsHeader;

    @NonNull
    public final LinearLayout container;

    /**
     * The six content fields map to IDs written with underscores, for example contentBilling comes
     * from R.id.content_billing and contentPaymentMethod from R.id.content_paymentMethod. Search
     * the layout by the ID used in bind, not by this field name.
     */
    @NonNull
    public final LinearLayout contentBilling;

    @NonNull
    public final LinearLayout contentBills;

    @NonNull
    public final LinearLayout contentPaymentMethod;

    @NonNull
    public final LinearLayout contentPrivacy;

    @NonNull
    public final LinearLayout contentSummary;

    @NonNull
    public final LinearLayout contentTerms;

    /**
     * Looked up by its own ID like every other field; this class does not tie it to
     * paymentMethodLinearLayout or to waitingpaymentMethodSetupLinearLayout in any way.
     */
    @NonNull
    public final LinearLayout noPaymentMethodLinearLayout;

    @NonNull
    public final LinearLayout paymentBackLinearLayout;

    @NonNull
    public final Button paymentConfirmButton;

    /**
     * Declared as plain View, so the lookup in bind accepts a view of any class under this ID.
     * Only View methods are available on it without a cast.
     */
    @NonNull
    public final View paymentConfirmSeparatorView;

    /**
     * Has no type suffix, unlike its neighbours, but it is declared as a LinearLayout and bind
     * assigns its lookup result to a LinearLayout. A different class under this ID therefore fails
     * during binding.
     */
    @NonNull
    public final LinearLayout paymentDeleteAccount;

    @NonNull
    public final ImageView paymentDeleteAccountImageView;

    @NonNull
    public final View paymentDeleteAccountSeparatorView;

    @NonNull
    public final TextView paymentDeleteAccountTextView;

    @NonNull
    public final ImageView paymentLogoutImageView;

    @NonNull
    public final LinearLayout paymentLogoutLinearLayout;

    @NonNull
    public final TextView paymentLogoutTextView;

    /**
     * Card number and expiry are TextViews, so through this binding they only display text.
     * Nothing here formats or fills them.
     */
    @NonNull
    public final TextView paymentMethodCardNumber;

    @NonNull
    public final ImageView paymentMethodCompletedImageView;

    /**
     * The confirm container and its No and Yes buttons are three independent lookups from the
     * root, not searches inside this LinearLayout. Each of the three IDs must therefore be present
     * under the root.
     */
    @NonNull
    public final LinearLayout paymentMethodDeleteConfirmLinearLayout;

    @NonNull
    public final Button paymentMethodDeleteConfirmNoButton;

    @NonNull
    public final Button paymentMethodDeleteConfirmYesButton;

    @NonNull
    public final LinearLayout paymentMethodDeleteLinearLayout;

    @NonNull
    public final LinearLayout paymentMethodEditLinearLayout;

    @NonNull
    public final TextView paymentMethodExpireDate;

    @NonNull
    public final LinearLayout paymentMethodHeader;

    @NonNull
    public final ImageView paymentMethodImageView;

    @NonNull
    public final LinearLayout paymentMethodLinearLayout;

    /**
     * paymentPrivacyCheck and paymentTermsCheck are CheckBox references. This class reads no
     * checked state and attaches no listeners.
     */
    @NonNull
    public final CheckBox paymentPrivacyCheck;

    @NonNull
    public final LinearLayout paymentPrivacyCheckLinearLayout;

    @NonNull
    public final TextView paymentPrivacyTextView;

    @NonNull
    public final CheckBox paymentTermsCheck;

    @NonNull
    public final LinearLayout paymentTermsCheckLinearLayout;

    @NonNull
    public final TextView paymentTermsTextView;

    @NonNull
    public final TextView paymentUserActionDescriptionTextView;

    @NonNull
    public final LinearLayout paymentUserActionLinearLayout;

    @NonNull
    public final TextView paymentsAddedFeaturesAfterScheduled;

    /**
     * Bound but not configured here: no adapter or layout manager is set. Anything shown in it
     * depends on setup done outside this class.
     */
    @NonNull
    public final RecyclerView paymentsRecyclerView;

    @NonNull
    public final ImageView privacyCompletedImageView;

    @NonNull
    public final LinearLayout privacyHeader;

    @NonNull
    public final TextView summaryHeader;

    @NonNull
    public final ImageView termsCompletedImageView;

    @NonNull
    public final LinearLayout termsHeader;

    /**
     * Name used as it stands, with a lowercase p. The matching ID in bind is
     * R.id.waitingpaymentMethodSetupLinearLayout.
     */
    @NonNull
    public final LinearLayout waitingpaymentMethodSetupLinearLayout;

    /**
     * Private and called only from bind, after all 65 lookups succeeded. It stores each argument
     * without checks, so the NonNull annotations rest on bind's null tests. Parameter order must
     * match the argument list in bind. Many neighbouring parameters share a type, so a swap would
     * still compile but would store the wrong view in a field.
     */
    private FragmentPaymentBinding(@NonNull FrameLayout rootView,
            @NonNull LinearLayout addPaymentMethodLinearLayout,
            @NonNull EditText billingInfoAddressEditText,
            @NonNull LinearLayout billingInfoAddressLinearLayout,
            @NonNull EditText billingInfoCapEditText,
            @NonNull LinearLayout billingInfoCapLinearLayout,
            @NonNull EditText billingInfoCityEditText,
            @NonNull LinearLayout billingInfoCityLinearLayout,
            @NonNull ImageView billingInfoCompletedImageView,
            @NonNull EditText billingInfoFiscalCodeEditText,
            @NonNull LinearLayout billingInfoFiscalCodeLinearLayout,
            @NonNull LinearLayout billingInfoHeader, @NonNull EditText billingInfoNameEditText,
            @NonNull LinearLayout billingInfoNameLinearLayout,
            @NonNull EditText billingInfoPhoneEditText,
            @NonNull LinearLayout billingInfoPhoneLinearLayout,
            @NonNull EditText billingInfoRegionEditText,
            @NonNull LinearLayout billingInfoRegionLinearLayout,
            @NonNull EditText billingInfoSurnameEditText,
            @NonNull LinearLayout billingInfoSurnameLinearLayout, @NonNull TextView billsHeader,
            @NonNull LinearLayout container, @NonNull LinearLayout contentBilling,
            @NonNull LinearLayout contentBills, @NonNull LinearLayout contentPaymentMethod,
            @NonNull LinearLayout contentPrivacy, @NonNull LinearLayout contentSummary,
            @NonNull LinearLayout contentTerms,
            @NonNull LinearLayout noPaymentMethodLinearLayout,
            @NonNull LinearLayout paymentBackLinearLayout, @NonNull Button paymentConfirmButton,
            @NonNull View paymentConfirmSeparatorView,
            @NonNull LinearLayout paymentDeleteAccount,
            @NonNull ImageView paymentDeleteAccountImageView,
            @NonNull View paymentDeleteAccountSeparatorView,
            @NonNull TextView paymentDeleteAccountTextView,
            @NonNull ImageView paymentLogoutImageView,
            @NonNull LinearLayout paymentLogoutLinearLayout,
            @NonNull TextView paymentLogoutTextView, @NonNull TextView paymentMethodCardNumber,
            @NonNull ImageView paymentMethodCompletedImageView,
            @NonNull LinearLayout paymentMethodDeleteConfirmLinearLayout,
            @NonNull Button paymentMethodDeleteConfirmNoButton,
            @NonNull Button paymentMethodDeleteConfirmYesButton,
            @NonNull LinearLayout paymentMethodDeleteLinearLayout,
            @NonNull LinearLayout paymentMethodEditLinearLayout,
            @NonNull TextView paymentMethodExpireDate, @NonNull LinearLayout paymentMethodHeader,
            @NonNull ImageView paymentMethodImageView,
            @NonNull LinearLayout paymentMethodLinearLayout,
            @NonNull CheckBox paymentPrivacyCheck,
            @NonNull LinearLayout paymentPrivacyCheckLinearLayout,
            @NonNull TextView paymentPrivacyTextView, @NonNull CheckBox paymentTermsCheck,
            @NonNull LinearLayout paymentTermsCheckLinearLayout,
            @NonNull TextView paymentTermsTextView,
            @NonNull TextView paymentUserActionDescriptionTextView,
            @NonNull LinearLayout paymentUserActionLinearLayout,
            @NonNull TextView paymentsAddedFeaturesAfterScheduled,
            @NonNull RecyclerView paymentsRecyclerView,
            @NonNull ImageView privacyCompletedImageView,
            @NonNull LinearLayout privacyHeader, @NonNull TextView summaryHeader,
            @NonNull ImageView termsCompletedImageView, @NonNull LinearLayout termsHeader,
            @NonNull LinearLayout waitingpaymentMethodSetupLinearLayout) {
        // Each final field is assigned exactly once here. The order of these assignments has no
        // effect on the result.
        this.rootView = rootView;
        this.addPaymentMethodLinearLayout = addPaymentMethodLinearLayout;
        this.billingInfoAddressEditText = billingInfoAddressEditText;
        this.billingInfoAddressLinearLayout = billingInfoAddressLinearLayout;
        this.billingInfoCapEditText = billingInfoCapEditText;
        this.billingInfoCapLinearLayout = billingInfoCapLinearLayout;
        this.billingInfoCityEditText = billingInfoCityEditText;
        this.billingInfoCityLinearLayout = billingInfoCityLinearLayout;
        this.billingInfoCompletedImageView = billingInfoCompletedImageView;
        this.billingInfoFiscalCodeEditText = billingInfoFiscalCodeEditText;
        this.billingInfoFiscalCodeLinearLayout = billingInfoFiscalCodeLinearLayout;
        this.billingInfoHeader = billingInfoHeader;
        this.billingInfoNameEditText = billingInfoNameEditText;
        this.billingInfoNameLinearLayout = billingInfoNameLinearLayout;
        this.billingInfoPhoneEditText = billingInfoPhoneEditText;
        this.billingInfoPhoneLinearLayout = billingInfoPhoneLinearLayout;
        this.billingInfoRegionEditText = billingInfoRegionEditText;
        this.billingInfoRegionLinearLayout = billingInfoRegionLinearLayout;
        this.billingInfoSurnameEditText = billingInfoSurnameEditText;
        this.billingInfoSurnameLinearLayout = billingInfoSurnameLinearLayout;
        this.billsHeader = billsHeader;
        this.container = container;
        this.contentBilling = contentBilling;
        this.contentBills = contentBills;
        this.contentPaymentMethod = contentPaymentMethod;
        this.contentPrivacy = contentPrivacy;
        this.contentSummary = contentSummary;
        this.contentTerms = contentTerms;
        this.noPaymentMethodLinearLayout = noPaymentMethodLinearLayout;
        this.paymentBackLinearLayout = paymentBackLinearLayout;
        this.paymentConfirmButton = paymentConfirmButton;
        this.paymentConfirmSeparatorView = paymentConfirmSeparatorView;
        this.paymentDeleteAccount = paymentDeleteAccount;
        this.paymentDeleteAccountImageView = paymentDeleteAccountImageView;
        this.paymentDeleteAccountSeparatorView = paymentDeleteAccountSeparatorView;
        this.paymentDeleteAccountTextView = paymentDeleteAccountTextView;
        this.paymentLogoutImageView = paymentLogoutImageView;
        this.paymentLogoutLinearLayout = paymentLogoutLinearLayout;
        this.paymentLogoutTextView = paymentLogoutTextView;
        this.paymentMethodCardNumber = paymentMethodCardNumber;
        this.paymentMethodCompletedImageView = paymentMethodCompletedImageView;
        this.paymentMethodDeleteConfirmLinearLayout = paymentMethodDeleteConfirmLinearLayout;
        this.paymentMethodDeleteConfirmNoButton = paymentMethodDeleteConfirmNoButton;
        this.paymentMethodDeleteConfirmYesButton = paymentMethodDeleteConfirmYesButton;
        this.paymentMethodDeleteLinearLayout = paymentMethodDeleteLinearLayout;
        this.paymentMethodEditLinearLayout = paymentMethodEditLinearLayout;
        this.paymentMethodExpireDate = paymentMethodExpireDate;
        this.paymentMethodHeader = paymentMethodHeader;
        this.paymentMethodImageView = paymentMethodImageView;
        this.paymentMethodLinearLayout = paymentMethodLinearLayout;
        this.paymentPrivacyCheck = paymentPrivacyCheck;
        this.paymentPrivacyCheckLinearLayout = paymentPrivacyCheckLinearLayout;
        this.paymentPrivacyTextView = paymentPrivacyTextView;
        this.paymentTermsCheck = paymentTermsCheck;
        this.paymentTermsCheckLinearLayout = paymentTermsCheckLinearLayout;
        this.paymentTermsTextView = paymentTermsTextView;
        this.paymentUserActionDescriptionTextView = paymentUserActionDescriptionTextView;
        this.paymentUserActionLinearLayout = paymentUserActionLinearLayout;
        this.paymentsAddedFeaturesAfterScheduled = paymentsAddedFeaturesAfterScheduled;
        this.paymentsRecyclerView = paymentsRecyclerView;
        this.privacyCompletedImageView = privacyCompletedImageView;
        this.privacyHeader = privacyHeader;
        this.summaryHeader = summaryHeader;
        this.termsCompletedImageView = termsCompletedImageView;
        this.termsHeader = termsHeader;
        this.waitingpaymentMethodSetupLinearLayout = waitingpaymentMethodSetupLinearLayout;
    }

    /**
     * Covariant override: ViewBinding declares getRoot as returning View, and narrowing it to
     * FrameLayout lets callers use FrameLayout methods without a cast. Every call returns the same
     * object that bind received.
     */
    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Form for a root not yet placed in any parent. It delegates with a null parent and
     * attachToParent false, so the inflater has no parent to build layout params from, and the
     * root is not added anywhere; the caller decides where it goes.
     */
    @NonNull
    public static FragmentPaymentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates and binds in one call. Precondition: when attachToParent is true, parent must be
     * non-null, because it is dereferenced to add the view. With a null parent the flag must be
     * false.
     */
    @NonNull
    public static FragmentPaymentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater always gets false for attachment, even when the caller asked for it. With a
        // non-null parent, LayoutInflater still builds layout params from that parent. Because the
        // third argument is false, it also returns the inflated layout root rather than the
        // parent, and the root is the view bind must search and store.
        View root = inflater.inflate(R.layout.fragment_payment, parent, false);
        if (attachToParent) {
            // Attachment is done here by hand after inflation, so the view added to parent is the
            // same root that bind receives and getRoot later returns.
            parent.addView(root);
        }
        // bind runs after addView. When attachToParent is true and a required view is missing, the
        // exception is thrown with the root already added to parent.
        return bind(root);
    }

    /**
     * Resolves every required child under a root that was inflated elsewhere. That root must be a
     * FrameLayout whose hierarchy holds all 65 IDs. The lookups run in the order written below,
     * and that order decides which ID an error names.
     */
    @NonNull
    public static FragmentPaymentBinding bind(@NonNull View rootView) {
        // Looks up every required view; the first one missing breaks out and is reported by ID.
        int id;
        // The labeled block lets any failed check jump past the return to the shared error code
        // after the block. id is declared outside the block, so the value stored just before the
        // failing lookup is still readable there.
        missingId: {
            // Each step stores the ID in id before looking it up, and that order is what makes the
            // error name the view that was missing. findChildViewById is generic, so its result is
            // cast to the declared local type at assignment. A view with this ID of an unrelated
            // class therefore throws ClassCastException here instead of reaching the null check.
            id = R.id.addPaymentMethodLinearLayout;
            LinearLayout addPaymentMethodLinearLayout = ViewBindings.findChildViewById(rootView, id);
            // Null means no view under rootView carries this ID. The break skips every later
            // lookup, so at most one missing ID is reported per call.
            if (addPaymentMethodLinearLayout == null) {
                break missingId;
            }

            id = R.id.billingInfoAddressEditText;
            EditText billingInfoAddressEditText = ViewBindings.findChildViewById(rootView, id);
            if (billingInfoAddressEditText == null) {
                break missingId;
            }

            id = R.id.billingInfoAddressLinearLayout;
            LinearLayout billingInfoAddressLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (billingInfoAddressLinearLayout == null) {
                break missingId;
            }

            id = R.id.billingInfoCapEditText;
            EditText billingInfoCapEditText = ViewBindings.findChildViewById(rootView, id);
            // Worked case: if both billingInfoCapEditText and termsHeader are absent, this break
            // leaves id equal to R.id.billingInfoCapEditText. termsHeader is never looked up, and
            // only the Cap name appears in the message. Once the Cap view exists, the next call
            // reports termsHeader.
            if (billingInfoCapEditText == null) {
                break missingId;
            }

            id = R.id.billingInfoCapLinearLayout;
            LinearLayout billingInfoCapLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (billingInfoCapLinearLayout == null) {
                break missingId;
            }

            id = R.id.billingInfoCityEditText;
            EditText billingInfoCityEditText = ViewBindings.findChildViewById(rootView, id);
            if (billingInfoCityEditText == null) {
                break missingId;
            }

            id = R.id.billingInfoCityLinearLayout;
            LinearLayout billingInfoCityLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (billingInfoCityLinearLayout == null) {
                break missingId;
            }

            id = R.id.billingInfoCompletedImageView;
            ImageView billingInfoCompletedImageView = ViewBindings.findChildViewById(rootView, id);
            if (billingInfoCompletedImageView == null) {
                break missingId;
            }

            id = R.id.billingInfoFiscalCodeEditText;
            EditText billingInfoFiscalCodeEditText = ViewBindings.findChildViewById(rootView, id);
            if (billingInfoFiscalCodeEditText == null) {
                break missingId;
            }

            id = R.id.billingInfoFiscalCodeLinearLayout;
            LinearLayout billingInfoFiscalCodeLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (billingInfoFiscalCodeLinearLayout == null) {
                break missingId;
            }

            id = R.id.billingInfoHeader;
            LinearLayout billingInfoHeader = ViewBindings.findChildViewById(rootView, id);
            if (billingInfoHeader == null) {
                break missingId;
            }

            id = R.id.billingInfoNameEditText;
            EditText billingInfoNameEditText = ViewBindings.findChildViewById(rootView, id);
            if (billingInfoNameEditText == null) {
                break missingId;
            }

            id = R.id.billingInfoNameLinearLayout;
            LinearLayout billingInfoNameLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (billingInfoNameLinearLayout == null) {
                break missingId;
            }

            id = R.id.billingInfoPhoneEditText;
            EditText billingInfoPhoneEditText = ViewBindings.findChildViewById(rootView, id);
            if (billingInfoPhoneEditText == null) {
                break missingId;
            }

            id = R.id.billingInfoPhoneLinearLayout;
            LinearLayout billingInfoPhoneLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (billingInfoPhoneLinearLayout == null) {
                break missingId;
            }

            id = R.id.billingInfoRegionEditText;
            EditText billingInfoRegionEditText = ViewBindings.findChildViewById(rootView, id);
            if (billingInfoRegionEditText == null) {
                break missingId;
            }

            id = R.id.billingInfoRegionLinearLayout;
            LinearLayout billingInfoRegionLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (billingInfoRegionLinearLayout == null) {
                break missingId;
            }

            id = R.id.billingInfoSurnameEditText;
            EditText billingInfoSurnameEditText = ViewBindings.findChildViewById(rootView, id);
            if (billingInfoSurnameEditText == null) {
                break missingId;
            }

            id = R.id.billingInfoSurnameLinearLayout;
            LinearLayout billingInfoSurnameLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (billingInfoSurnameLinearLayout == null) {
                break missingId;
            }

            id = R.id.billsHeader;
            TextView billsHeader = ViewBindings.findChildViewById(rootView, id);
            if (billsHeader == null) {
                break missingId;
            }

            id = R.id.container;
            LinearLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            // From here several IDs use underscores while the locals and fields use camel case, so
            // content_billing is held in contentBilling. The ID constant, not the variable name,
            // is what must match the layout.
            id = R.id.content_billing;
            LinearLayout contentBilling = ViewBindings.findChildViewById(rootView, id);
            if (contentBilling == null) {
                break missingId;
            }

            id = R.id.content_bills;
            LinearLayout contentBills = ViewBindings.findChildViewById(rootView, id);
            if (contentBills == null) {
                break missingId;
            }

            id = R.id.content_paymentMethod;
            LinearLayout contentPaymentMethod = ViewBindings.findChildViewById(rootView, id);
            if (contentPaymentMethod == null) {
                break missingId;
            }

            id = R.id.content_privacy;
            LinearLayout contentPrivacy = ViewBindings.findChildViewById(rootView, id);
            if (contentPrivacy == null) {
                break missingId;
            }

            id = R.id.content_summary;
            LinearLayout contentSummary = ViewBindings.findChildViewById(rootView, id);
            if (contentSummary == null) {
                break missingId;
            }

            id = R.id.content_terms;
            LinearLayout contentTerms = ViewBindings.findChildViewById(rootView, id);
            if (contentTerms == null) {
                break missingId;
            }

            id = R.id.noPaymentMethodLinearLayout;
            LinearLayout noPaymentMethodLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (noPaymentMethodLinearLayout == null) {
                break missingId;
            }

            id = R.id.paymentBackLinearLayout;
            LinearLayout paymentBackLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (paymentBackLinearLayout == null) {
                break missingId;
            }

            id = R.id.paymentConfirmButton;
            Button paymentConfirmButton = ViewBindings.findChildViewById(rootView, id);
            if (paymentConfirmButton == null) {
                break missingId;
            }

            // Looked up as plain View, so this step checks only that a view with the ID exists,
            // not its class.
            id = R.id.paymentConfirmSeparatorView;
            View paymentConfirmSeparatorView = ViewBindings.findChildViewById(rootView, id);
            if (paymentConfirmSeparatorView == null) {
                break missingId;
            }

            // Assigned to a LinearLayout despite the suffix-free name, so the cast on this
            // assignment applies to whatever view the layout puts under this ID.
            id = R.id.paymentDeleteAccount;
            LinearLayout paymentDeleteAccount = ViewBindings.findChildViewById(rootView, id);
            if (paymentDeleteAccount == null) {
                break missingId;
            }

            id = R.id.paymentDeleteAccountImageView;
            ImageView paymentDeleteAccountImageView = ViewBindings.findChildViewById(rootView, id);
            if (paymentDeleteAccountImageView == null) {
                break missingId;
            }

            id = R.id.paymentDeleteAccountSeparatorView;
            View paymentDeleteAccountSeparatorView = ViewBindings.findChildViewById(rootView, id);
            if (paymentDeleteAccountSeparatorView == null) {
                break missingId;
            }

            id = R.id.paymentDeleteAccountTextView;
            TextView paymentDeleteAccountTextView = ViewBindings.findChildViewById(rootView, id);
            if (paymentDeleteAccountTextView == null) {
                break missingId;
            }

            id = R.id.paymentLogoutImageView;
            ImageView paymentLogoutImageView = ViewBindings.findChildViewById(rootView, id);
            if (paymentLogoutImageView == null) {
                break missingId;
            }

            id = R.id.paymentLogoutLinearLayout;
            LinearLayout paymentLogoutLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (paymentLogoutLinearLayout == null) {
                break missingId;
            }

            id = R.id.paymentLogoutTextView;
            TextView paymentLogoutTextView = ViewBindings.findChildViewById(rootView, id);
            if (paymentLogoutTextView == null) {
                break missingId;
            }

            id = R.id.paymentMethodCardNumber;
            TextView paymentMethodCardNumber = ViewBindings.findChildViewById(rootView, id);
            if (paymentMethodCardNumber == null) {
                break missingId;
            }

            id = R.id.paymentMethodCompletedImageView;
            ImageView paymentMethodCompletedImageView = ViewBindings.findChildViewById(rootView, id);
            if (paymentMethodCompletedImageView == null) {
                break missingId;
            }

            id = R.id.paymentMethodDeleteConfirmLinearLayout;
            LinearLayout paymentMethodDeleteConfirmLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (paymentMethodDeleteConfirmLinearLayout == null) {
                break missingId;
            }

            // The No and Yes buttons must be Button instances or subclasses for these assignments
            // to succeed. A view of another class under either ID throws ClassCastException before
            // the null check.
            id = R.id.paymentMethodDeleteConfirmNoButton;
            Button paymentMethodDeleteConfirmNoButton = ViewBindings.findChildViewById(rootView, id);
            if (paymentMethodDeleteConfirmNoButton == null) {
                break missingId;
            }

            id = R.id.paymentMethodDeleteConfirmYesButton;
            Button paymentMethodDeleteConfirmYesButton = ViewBindings.findChildViewById(rootView, id);
            if (paymentMethodDeleteConfirmYesButton == null) {
                break missingId;
            }

            id = R.id.paymentMethodDeleteLinearLayout;
            LinearLayout paymentMethodDeleteLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (paymentMethodDeleteLinearLayout == null) {
                break missingId;
            }

            id = R.id.paymentMethodEditLinearLayout;
            LinearLayout paymentMethodEditLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (paymentMethodEditLinearLayout == null) {
                break missingId;
            }

            id = R.id.paymentMethodExpireDate;
            TextView paymentMethodExpireDate = ViewBindings.findChildViewById(rootView, id);
            if (paymentMethodExpireDate == null) {
                break missingId;
            }

            id = R.id.paymentMethodHeader;
            LinearLayout paymentMethodHeader = ViewBindings.findChildViewById(rootView, id);
            if (paymentMethodHeader == null) {
                break missingId;
            }

            id = R.id.paymentMethodImageView;
            ImageView paymentMethodImageView = ViewBindings.findChildViewById(rootView, id);
            if (paymentMethodImageView == null) {
                break missingId;
            }

            id = R.id.paymentMethodLinearLayout;
            LinearLayout paymentMethodLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (paymentMethodLinearLayout == null) {
                break missingId;
            }

            // The two CheckBox lookups need CheckBox instances or subclasses under their IDs. A
            // plain TextView here would fail the cast at assignment.
            id = R.id.paymentPrivacyCheck;
            CheckBox paymentPrivacyCheck = ViewBindings.findChildViewById(rootView, id);
            if (paymentPrivacyCheck == null) {
                break missingId;
            }

            id = R.id.paymentPrivacyCheckLinearLayout;
            LinearLayout paymentPrivacyCheckLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (paymentPrivacyCheckLinearLayout == null) {
                break missingId;
            }

            id = R.id.paymentPrivacyTextView;
            TextView paymentPrivacyTextView = ViewBindings.findChildViewById(rootView, id);
            if (paymentPrivacyTextView == null) {
                break missingId;
            }

            id = R.id.paymentTermsCheck;
            CheckBox paymentTermsCheck = ViewBindings.findChildViewById(rootView, id);
            if (paymentTermsCheck == null) {
                break missingId;
            }

            id = R.id.paymentTermsCheckLinearLayout;
            LinearLayout paymentTermsCheckLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (paymentTermsCheckLinearLayout == null) {
                break missingId;
            }

            id = R.id.paymentTermsTextView;
            TextView paymentTermsTextView = ViewBindings.findChildViewById(rootView, id);
            if (paymentTermsTextView == null) {
                break missingId;
            }

            id = R.id.paymentUserActionDescriptionTextView;
            TextView paymentUserActionDescriptionTextView = ViewBindings.findChildViewById(rootView, id);
            if (paymentUserActionDescriptionTextView == null) {
                break missingId;
            }

            id = R.id.paymentUserActionLinearLayout;
            LinearLayout paymentUserActionLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (paymentUserActionLinearLayout == null) {
                break missingId;
            }

            id = R.id.paymentsAddedFeaturesAfterScheduled;
            TextView paymentsAddedFeaturesAfterScheduled = ViewBindings.findChildViewById(rootView, id);
            if (paymentsAddedFeaturesAfterScheduled == null) {
                break missingId;
            }

            // The local type is the androidx RecyclerView, so the layout must place that class or
            // a subclass under this ID for the assignment to succeed.
            id = R.id.paymentsRecyclerView;
            RecyclerView paymentsRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (paymentsRecyclerView == null) {
                break missingId;
            }

            id = R.id.privacyCompletedImageView;
            ImageView privacyCompletedImageView = ViewBindings.findChildViewById(rootView, id);
            if (privacyCompletedImageView == null) {
                break missingId;
            }

            id = R.id.privacyHeader;
            LinearLayout privacyHeader = ViewBindings.findChildViewById(rootView, id);
            if (privacyHeader == null) {
                break missingId;
            }

            id = R.id.summaryHeader;
            TextView summaryHeader = ViewBindings.findChildViewById(rootView, id);
            if (summaryHeader == null) {
                break missingId;
            }

            id = R.id.termsCompletedImageView;
            ImageView termsCompletedImageView = ViewBindings.findChildViewById(rootView, id);
            if (termsCompletedImageView == null) {
                break missingId;
            }

            id = R.id.termsHeader;
            LinearLayout termsHeader = ViewBindings.findChildViewById(rootView, id);
            if (termsHeader == null) {
                break missingId;
            }

            // Final lookup. Getting past its null check means all 65 IDs resolved and the
            // constructor call below is reached.
            id = R.id.waitingpaymentMethodSetupLinearLayout;
            LinearLayout waitingpaymentMethodSetupLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (waitingpaymentMethodSetupLinearLayout == null) {
                break missingId;
            }

            // The FrameLayout cast runs only after every lookup succeeded. A root of another class
            // therefore throws ClassCastException here rather than a missing-view error, and only
            // when every child is present. The arguments must follow the constructor's parameter
            // order exactly, since the compiler cannot catch swaps between same-typed views such
            // as the billing EditTexts.
            return new FragmentPaymentBinding((FrameLayout) rootView, addPaymentMethodLinearLayout,
                    billingInfoAddressEditText, billingInfoAddressLinearLayout,
                    billingInfoCapEditText, billingInfoCapLinearLayout, billingInfoCityEditText,
                    billingInfoCityLinearLayout, billingInfoCompletedImageView,
                    billingInfoFiscalCodeEditText, billingInfoFiscalCodeLinearLayout,
                    billingInfoHeader, billingInfoNameEditText, billingInfoNameLinearLayout,
                    billingInfoPhoneEditText, billingInfoPhoneLinearLayout,
                    billingInfoRegionEditText, billingInfoRegionLinearLayout,
                    billingInfoSurnameEditText, billingInfoSurnameLinearLayout, billsHeader,
                    container, contentBilling, contentBills, contentPaymentMethod, contentPrivacy,
                    contentSummary, contentTerms, noPaymentMethodLinearLayout,
                    paymentBackLinearLayout, paymentConfirmButton, paymentConfirmSeparatorView,
                    paymentDeleteAccount, paymentDeleteAccountImageView,
                    paymentDeleteAccountSeparatorView, paymentDeleteAccountTextView,
                    paymentLogoutImageView, paymentLogoutLinearLayout, paymentLogoutTextView,
                    paymentMethodCardNumber, paymentMethodCompletedImageView,
                    paymentMethodDeleteConfirmLinearLayout, paymentMethodDeleteConfirmNoButton,
                    paymentMethodDeleteConfirmYesButton, paymentMethodDeleteLinearLayout,
                    paymentMethodEditLinearLayout, paymentMethodExpireDate, paymentMethodHeader,
                    paymentMethodImageView, paymentMethodLinearLayout, paymentPrivacyCheck,
                    paymentPrivacyCheckLinearLayout, paymentPrivacyTextView, paymentTermsCheck,
                    paymentTermsCheckLinearLayout, paymentTermsTextView,
                    paymentUserActionDescriptionTextView, paymentUserActionLinearLayout,
                    paymentsAddedFeaturesAfterScheduled, paymentsRecyclerView,
                    privacyCompletedImageView, privacyHeader, summaryHeader,
                    termsCompletedImageView, termsHeader, waitingpaymentMethodSetupLinearLayout);
        }
        // Reached only through a break, so id holds the ID whose lookup returned null.
        // getResourceName turns it into the package:type/entry form, so a missing termsHeader
        // yields a name ending in id/termsHeader.
        String missingId = rootView.getResources().getResourceName(id);
        // Full message for that case: Missing required view with ID: followed by the package and
        // id/termsHeader. The method throws instead of returning, so no partly filled binding is
        // ever handed to a caller.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
