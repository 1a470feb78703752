/*
 * Runs a plan-configuration screen where the user picks a payment period, one of four package
 * codes and an expert advisor license count, sees the feature list and a price summary, and can
 * continue to payment, go back, delete the account or log out. onCreateView builds the handler
 * containers and wires the texts and buttons. onViewCreated observes the static LiveData fields of
 * FeaturesViewModel and starts the package, feature and user plan loads. Each click posts a short
 * delayed runnable through its own handler container, which updates the view model and asks for a
 * new summary that the observers then repaint.
 */
package com.zenrelor.ui.features;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;
import com.zenrelor.BuildConfig;
import com.zenrelor.LogEntry;
import com.zenrelor.LogStorage;
import com.zenrelor.MainActivity;
import com.zenrelor.R;
import com.zenrelor.databinding.FragmentFeaturesBinding;
import com.zenrelor.entities.Feature;
import com.zenrelor.entities.UserPlan;
import com.zenrelor.entities.UserPlanSummary;
import com.zenrelor.utils.HandlerUtils;
import com.zenrelor.utils.HttpUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class FeaturesFragment extends Fragment {

    /**
     * Set in onCreateView and cleared in onDestroyView and onDestroy. Every helper and listener
     * copies it into a local and returns when it is null, so work that runs after the view is gone
     * changes nothing on screen.
     */
    private FragmentFeaturesBinding binding;
    /**
     * Scoped to this fragment by ViewModelProvider(this), so it outlives a recreated view. Its
     * LiveData fields are reached both through this instance and through the class name, which in
     * Java means they are static fields shared by every FeaturesViewModel instance.
     */
    private FeaturesViewModel featuresViewModel;
    /**
     * Cache for the host activity cast to MainActivity. It stays null while getActivity() returns
     * null, so a later call tries again instead of keeping a null forever.
     */
    private MainActivity singletoMainActivity = null;
    /**
     * The cast throws ClassCastException if the fragment is hosted by an activity of another type.
     * Every access to UserAuthorization, Route66ProgressBar, SetSearchEnabled and ShutDown in this
     * class goes through here.
     */
    private MainActivity getMainActivity()
    {
        if(singletoMainActivity == null)
            singletoMainActivity = (MainActivity)getActivity();
        return singletoMainActivity;
    }

    /**
     * Created anew by CreateHandlers in every onCreateView. It is flagged ready after the first
     * layout of the view and on each ON_RESUME, and its handlers are stopped when the view or the
     * fragment is destroyed.
     */
    private HandlerUtils.MainLooperHandlerManager HandlerManager;

    /**
     * One container per touchable control. Each click handler calls removeCoordinatedCallback and
     * initialPostDelayedCoordinated only on its own container, so two controls never share a
     * pending runnable.
     */
    private HandlerUtils.HandlerContainer handlerPaymentPlanMensileClick;
    private HandlerUtils.HandlerContainer handlerPaymentPlanSemestraleClick;
    private HandlerUtils.HandlerContainer handlerPaymentPlanAnnualeClick;

    private HandlerUtils.HandlerContainer handlerBaseClick;
    private HandlerUtils.HandlerContainer handlerOperateClick;
    private HandlerUtils.HandlerContainer handlerAnalysisProClick;
    private HandlerUtils.HandlerContainer handlerStrategyClick;

    private HandlerUtils.HandlerContainer handlerExpertAdvisorIncrease;
    private HandlerUtils.HandlerContainer handlerExpertAdvisorDecrease;

    /**
     * Carries the 200 ms poll in SetSummaryListener that waits until features, packages and the
     * user plan have all arrived.
     */
    private HandlerUtils.HandlerContainer handlerWaitForInfoNeededForCalculationLoaded;

    /**
     * Used by ExecuteLogout both for the 100 ms pressed-look delay and for the 200 ms retries
     * while the sign-in client is still being created.
     */
    private HandlerUtils.HandlerContainer handlerLogout;

    private HandlerUtils.HandlerContainer featureBackHandler;
    private HandlerUtils.HandlerContainer handlerDeleteAccount;

    /**
     * Lock taken by SetContinueButtonEnabled, so calls coming from the four different observers
     * read the LiveData values and set the button one at a time.
     */
    private Object setContinueButtonEnabledSyncLock = new Object();

    @Override
    public View onCreateView
    (
        @NonNull LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    )
    {
        // attachToRoot is false because the fragment manager adds the returned root view to the
        // container itself.
        binding = FragmentFeaturesBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        featuresViewModel =
                new ViewModelProvider(this).get(FeaturesViewModel.class);

        // Must run before the Set* calls below. Their click listeners and
        // SetBackgroundForegroundBehaviour read HandlerManager and the containers, which would
        // otherwise still be null or belong to the manager of an earlier view.
        CreateHandlers();

        // These three depend only on BuildConfig.BETA_VERSION, so they are set once per inflated
        // view and never change while it lives.
        SetTitle();
        SetSummaryVisibility();
        SetContinueButtonLabel();

        // Registers the ON_RESUME observer on the lifecycle of this view, so it must come after
        // inflation and before the view is returned.
        SetBackgroundForegroundBehaviour();

        // Back and delete-account visibility are decided once here from
        // MainActivity.UserAuthorization. A later change to the authorization does not update them
        // until the view is recreated.
        SetDeleteAccountControls();
        SetBackControls();
        SetContinueButton();
        SetLogoutButton();
        
        return root;
    }

    private void CreateHandlers()
    {
        // The manager is named after this class; the false flag is passed through to HandlerUtils
        // as it stands.
        HandlerManager =
                new HandlerUtils.MainLooperHandlerManager(
                        this.getClass().getName(),
                        false);

        // Each container is requested under a string equal to its own field name.
        handlerPaymentPlanMensileClick = HandlerManager.GetHandlerContainer("handlerPaymentPlanMensileClick");
        handlerPaymentPlanSemestraleClick = HandlerManager.GetHandlerContainer("handlerPaymentPlanSemestraleClick");
        handlerPaymentPlanAnnualeClick = HandlerManager.GetHandlerContainer("handlerPaymentPlanAnnualeClick");

        handlerBaseClick = HandlerManager.GetHandlerContainer("handlerBaseClick");
        handlerOperateClick = HandlerManager.GetHandlerContainer("handlerOperateClick");
        handlerAnalysisProClick = HandlerManager.GetHandlerContainer("handlerAnalysisProClick");
        handlerStrategyClick = HandlerManager.GetHandlerContainer("handlerStrategyClick");

        handlerExpertAdvisorIncrease = HandlerManager.GetHandlerContainer("handlerExpertAdvisorIncrease");
        handlerExpertAdvisorDecrease = HandlerManager.GetHandlerContainer("handlerExpertAdvisorDecrease");

        handlerWaitForInfoNeededForCalculationLoaded =
                HandlerManager.GetHandlerContainer("handlerWaitForInfoNeededForCalculationLoaded");

        handlerLogout = HandlerManager.GetHandlerContainer("handlerLogout");

        featureBackHandler = HandlerManager.GetHandlerContainer("featureBackHandler");

        handlerDeleteAccount = HandlerManager.GetHandlerContainer("handlerDeleteAccount");
    }
    /**
     * Observers are registered here rather than in onCreateView because every Set*Listener returns
     * early when getView() is null, and they are bound to getViewLifecycleOwner so they stop with
     * this view.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
    {
        // Each of the first three calls registers its observer before it starts its load, so the
        // value posted by the load reaches the observer. SetSummaryListener then polls until all
        // three loads have produced data.
        SetPackagesListener();
        SetFeaturesListener();
        SetUserPlanListener();
        SetSummaryListener();

        ViewTreeObserver vto = view.getViewTreeObserver();
        // The listener removes itself on its first callback, so the manager is marked ready once,
        // after the view has first been measured and laid out. Later readiness comes from the
        // ON_RESUME observer.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                HandlerManager.SetReadyToRun(true);

            }
        });
    }
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // The view is gone, so pending handler work is stopped and the binding released. A new
        // manager is created with the next view.
        try { HandlerManager.StopHandlers(); } catch(Exception err) {};

        binding = null;
    }
    @Override
    public void onDestroy()
    {
        // Stops the handlers of the last manager again and clears the binding. The try block also
        // absorbs the NullPointerException thrown when onCreateView never ran and HandlerManager
        // is still null.
        super.onDestroy();

        try { HandlerManager.StopHandlers(); } catch(Exception err) {};

        binding = null;

    }
    /**
     * Public teardown that stops the handlers, detaches the observers this fragment placed on the
     * four static LiveData fields and drops the list adapter. Each removal has its own try block
     * because getViewLifecycleOwner throws IllegalStateException once the view is gone, and one
     * failing removal must not skip the others.
     */
    public void DestroyFragment()
    {

        try { HandlerManager.StopHandlers(); } catch(Exception err) {};

        try { FeaturesViewModel.SelectedUserPlan.removeObservers(getViewLifecycleOwner()); } catch (Exception err) {};
        try { FeaturesViewModel.Packages.removeObservers(getViewLifecycleOwner()); } catch (Exception err) {};
        try { FeaturesViewModel.Features.removeObservers(getViewLifecycleOwner()); } catch (Exception err) {};
        try { FeaturesViewModel.SelectedUserPlanSummary.removeObservers(getViewLifecycleOwner()); } catch (Exception err) {};

        // ClearReferences is called on the adapter before setAdapter(null) drops the
        // RecyclerView's hold on it; the adapter itself holds this fragment through
        // fragmentContainer, set in SetFeaturesListener.
        if(binding != null) {
            FeaturesAdapter adapter = (FeaturesAdapter) binding.featuresRecyclerView.getAdapter();
            if (adapter != null)
                adapter.ClearReferences();
            binding.featuresRecyclerView.setAdapter(null);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Search is turned off on every resume, so returning to this screen from another one
        // always disables it again, whatever the previous screen left.
        getMainActivity().SetSearchEnabled(false);
    }

    /**
     * Picks one of two fixed title texts by BuildConfig.BETA_VERSION; the choice is made once per
     * view.
     */
    private void SetTitle()
    {
        FragmentFeaturesBinding localBinding = binding;

        if(localBinding == null)
            return;

        localBinding.featureTitleTextView.setText(
                BuildConfig.BETA_VERSION
                        ? "MPFX BETA: TUTTE LE FEATURES SONO ATTIVE, PUOI VEDERE I TUTORIAL CLICCANDO SUI LINK ACCANTO A CIASCUNA FEATURE"
                        : "SELEZIONA LE FEATURES CHE VUOI ATTIVARE: 1 MESE DI PROVA GRATIS PER NUOVI UTENTI, 15 GIORNI SE SEI GIA' REGISTRATO");

    }
    /**
     * The summary block is hidden in the beta build, where package prices show as "---". In the
     * regular build it is made visible here, while its inner summary layout only appears once the
     * summary observer has run.
     */
    private void SetSummaryVisibility()
    {
        FragmentFeaturesBinding localBinding = binding;

        if(localBinding == null)
            return;

        if(BuildConfig.BETA_VERSION == true)
            localBinding.featureSummaryLinearLayout.setVisibility(View.GONE);
        else
            localBinding.featureSummaryLinearLayout.setVisibility(View.VISIBLE);

    }
    /**
     * The continue button always leads to the payment destination; only its label differs between
     * the beta and the regular build.
     */
    private void SetContinueButtonLabel()
    {
        FragmentFeaturesBinding localBinding = binding;

        if(localBinding == null)
            return;

        if(BuildConfig.BETA_VERSION == true)
            localBinding.featuresContinueButton.setText("I TUOI DATI");
        else
            localBinding.featuresContinueButton.setText("RIEPILOGO");
    }
    /**
     * Shows the back row only for an authorized user with at least one expert advisor license; a
     * null UserAuthorization short-circuits before AuthorizationResult is read. When the row is
     * hidden no click listener is attached at all. Example: ExpertAdvisorLicenseCount 0 hides the
     * row, 2 shows it and wires the click.
     */
    private void SetBackControls()
    {
        FragmentFeaturesBinding localBinding = binding;

        if(localBinding == null)
            return;

        ////////// IF THE USER IS NOT AUTHORIZED OR DOES NOT HAVE EXPERT ADVISORS ASSOCIATED THE BACK BUTTON IS HIDDEN
        if
        (
            getMainActivity().UserAuthorization == null ||
                    getMainActivity().UserAuthorization.AuthorizationResult.IsAuthorized == false ||
                    getMainActivity().UserAuthorization.ExpertAdvisorLicenseCount <= 0
        ) {
            localBinding.featureBackLinearLayout.setVisibility(View.GONE);

            return;
        }

        localBinding.featureBackLinearLayout.setVisibility(View.VISIBLE);

        localBinding.featureBackLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The handler checks the live binding but then works on the localBinding captured
                // at setup, so a click arriving after the view is destroyed does nothing.
                if(binding == null)
                    return;

                // Pressed-look feedback; the runnable posted below restores the normal border 100
                // ms later, just before navigating.
                localBinding.featureBackLinearLayout.setBackgroundResource(R.drawable.cross_summary_border_selected_touching);

                // Every click handler in this class uses the same remove-then-post pair on its own
                // container, with a 100 ms delay and the container's HandlerId.
                featureBackHandler.MainLooperHandler.removeCoordinatedCallback();

                featureBackHandler.MainLooperHandler.initialPostDelayedCoordinated(

                        new Runnable() {
                            @Override
                            public void run() {


                                ////////// RECOVER THE GIVEN INITIAL PARENT CONTAINER HANDLER ID
                                long InitialHandlerClientContainerHandlerId =
                                        featureBackHandler.MainLooperHandler.InitialParentContainerHandlerId;
                                ////////// RECOVER THE GIVEN INITIAL PARENT CONTAINER HANDLER ID

                                localBinding.featureBackLinearLayout
                                        .setBackgroundResource(R.drawable.cross_summary_border);

                                // The NavController comes from the activity's nav host, found by
                                // its container id, rather than from this fragment.
                                NavHostFragment navHostFragment = (NavHostFragment) getMainActivity()
                                        .getSupportFragmentManager()
                                        .findFragmentById(R.id.nav_host_fragment_activity_main);
                                NavController navController = navHostFragment.getNavController();

                                // popUpTo navigation_features with inclusive true removes this
                                // screen from the back stack, so pressing back on the next screen
                                // does not return here.
                                NavOptions options = new NavOptions.Builder().setPopUpTo(R.id.navigation_features, true).build();

                                // MainActivity.TradingAccountAssociated is a static flag: true
                                // leads to the account destination, false to the activate
                                // destination.
                                if(MainActivity.TradingAccountAssociated == true)
                                    navController.navigate(R.id.navigation_account, null, options);
                                else
                                    navController.navigate(R.id.navigation_activate, null, options);
                            }
                        },
                        featureBackHandler.HandlerId,
                        100);

            }
        });

    }
    /**
     * Delete account and its separator are visible only for an authorized user. The click listener
     * is set in both cases, but a GONE view receives no touches, so it only fires while the row is
     * shown.
     */
    private void SetDeleteAccountControls()
    {
        FragmentFeaturesBinding localBinding = binding;

        if(localBinding == null)
            return;

        ////////// IF THE USER IS NOT AUTHORIZED DELETE ACCOUNT IS NOT ENABLED
        if
        (
                getMainActivity().UserAuthorization == null ||
                        getMainActivity().UserAuthorization.AuthorizationResult.IsAuthorized == false
        )
        {
            localBinding.featureDeleteAccount.setVisibility(View.GONE);
            localBinding.featureDeleteAccountSeparatorView.setVisibility(View.GONE);
        }
        else
        {
            localBinding.featureDeleteAccount.setVisibility(View.VISIBLE);
            localBinding.featureDeleteAccountSeparatorView.setVisibility(View.VISIBLE);
        }

        localBinding.featureDeleteAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (binding == null)
                    return;

                localBinding.featureDeleteAccount.setBackgroundResource(R.drawable.cross_summary_border_selected_touching);

                handlerDeleteAccount.MainLooperHandler.removeCoordinatedCallback();

                handlerDeleteAccount.MainLooperHandler.initialPostDelayedCoordinated(

                        new Runnable() {
                            @Override
                            public void run() {


                                ////////// RECOVER THE GIVEN INITIAL PARENT CONTAINER HANDLER ID
                                long InitialHandlerClientContainerHandlerId =
                                        handlerDeleteAccount.MainLooperHandler.InitialParentContainerHandlerId;
                                ////////// RECOVER THE GIVEN INITIAL PARENT CONTAINER HANDLER ID

                                localBinding.featureDeleteAccount
                                        .setBackgroundResource(R.drawable.cross_summary_border);

                                NavHostFragment navHostFragment = (NavHostFragment) getMainActivity()
                                        .getSupportFragmentManager()
                                        .findFragmentById(R.id.nav_host_fragment_activity_main);
                                NavController navController = navHostFragment.getNavController();

                                NavOptions options = new NavOptions.Builder().setPopUpTo(R.id.navigation_features, true).build();

                                // Goes to the deactivate destination and, with the same inclusive
                                // popUpTo, removes this screen from the back stack.
                                navController.navigate(R.id.navigation_deactivate, null, options);
                            }
                        },
                        handlerDeleteAccount.HandlerId,
                        100);
            }
        });

    }
    /**
     * Enables continue only when all four LiveData fields hold non-null values and both lists have
     * at least one element. It is called from every observer, so the final state follows whichever
     * value arrived last. Example: plan and summary set, packages with 4 items and features an
     * empty list leave the button disabled.
     */
    private void SetContinueButtonEnabled()
    {
        synchronized (setContinueButtonEnabledSyncLock) {
            FragmentFeaturesBinding localBinding = binding;

            if (localBinding == null)
                return;


            // isInitialized turns true as soon as any value has been set, null included, so the
            // separate null checks are what keep an explicit null from enabling the button.
            if
            (
                    FeaturesViewModel.SelectedUserPlan.isInitialized() == true &&
                            FeaturesViewModel.SelectedUserPlan.getValue() != null &&
                            FeaturesViewModel.Packages.isInitialized() == true &&
                            FeaturesViewModel.Packages.getValue() != null &&
                            FeaturesViewModel.Packages.getValue().stream().count() > 0 &&
                            FeaturesViewModel.Features.isInitialized() == true &&
                            FeaturesViewModel.Features.getValue() != null &&
                            FeaturesViewModel.Features.getValue().stream().count() > 0 &&
                            FeaturesViewModel.SelectedUserPlanSummary.isInitialized() == true &&
                            FeaturesViewModel.SelectedUserPlanSummary.getValue() != null

            ) {
                localBinding.featuresContinueButton.setEnabled(true);
            } else {
                localBinding.featuresContinueButton.setEnabled(false);
            }
        }
    }
    /**
     * The click shows the activity's Route66ProgressBar and navigates to payment without
     * NavOptions, so this screen stays on the back stack. A disabled button does not call onClick,
     * so the click only happens after SetContinueButtonEnabled has passed.
     */
    private void SetContinueButton()
    {
        FragmentFeaturesBinding localBinding = binding;

        if(localBinding == null)
            return;

        localBinding.featuresContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getMainActivity().Route66ProgressBar.setVisibility(View.VISIBLE);

                NavHostFragment navHostFragment = (NavHostFragment) getMainActivity()
                        .getSupportFragmentManager()
                        .findFragmentById(R.id.nav_host_fragment_activity_main);
                NavController navController = navHostFragment.getNavController();

                navController.navigate(R.id.navigation_payment, null, null);
            }
        });

    }
    /**
     * Registers the plan observer, requests the user plan, and in the regular build attaches click
     * listeners for the three periods, the four packages and the license plus and minus controls.
     */
    private void SetUserPlanListener()
    {
        FragmentFeaturesBinding localBinding = binding;

        if (localBinding == null)
            return;

        if (getView() == null)
            return;

        // Repaints every selectable control from the plan: the matching period row and package row
        // get the selected border and white text, the others the normal border and text_color. A
        // null plan leaves the rows and the button state as they were.
        FeaturesViewModel.SelectedUserPlan.observe(getViewLifecycleOwner(), new Observer<UserPlan>() {
            @Override
            public void onChanged(@Nullable UserPlan selectedUserPlan) {

                FragmentFeaturesBinding localBinding = binding;

                if (localBinding == null)
                    return;

                if (selectedUserPlan == null)
                    return;

                SetContinueButtonEnabled();

                // Exactly one period row is highlighted when PeriodType is Mensile, Semestrale or
                // Annuale; for any other value no row is.
                localBinding.paymentPlanMensileLinearLayout.setBackgroundResource
                        (
                                selectedUserPlan.PeriodType == UserPlan.PeriodTypeEnum.Mensile ?
                                        R.drawable.cross_summary_border_selected :
                                        R.drawable.cross_summary_border
                        );
                localBinding.paymentPlanMensileTextView.setTextColor(
                        selectedUserPlan.PeriodType == UserPlan.PeriodTypeEnum.Mensile ?
                                ContextCompat.getColor(getContext(), R.color.white) :
                                ContextCompat.getColor(getContext(), R.color.text_color)
                );

                localBinding.paymentPlanSemestraleLinearLayout.setBackgroundResource
                        (
                                selectedUserPlan.PeriodType == UserPlan.PeriodTypeEnum.Semestrale ?
                                        R.drawable.cross_summary_border_selected :
                                        R.drawable.cross_summary_border
                        );
                localBinding.paymentPlanSemestraleTextView.setTextColor(
                        selectedUserPlan.PeriodType == UserPlan.PeriodTypeEnum.Semestrale ?
                                ContextCompat.getColor(getContext(), R.color.white) :
                                ContextCompat.getColor(getContext(), R.color.text_color)
                );

                localBinding.paymentPlanAnnualeLinearLayout.setBackgroundResource
                        (
                                selectedUserPlan.PeriodType == UserPlan.PeriodTypeEnum.Annuale ?
                                        R.drawable.cross_summary_border_selected :
                                        R.drawable.cross_summary_border
                        );
                localBinding.paymentPlanAnnualeTextView.setTextColor(
                        selectedUserPlan.PeriodType == UserPlan.PeriodTypeEnum.Annuale ?
                                ContextCompat.getColor(getContext(), R.color.white) :
                                ContextCompat.getColor(getContext(), R.color.text_color)
                );

                // A null SelectedCodPackage highlights no package. Example: "AP" gives the
                // AnalysisPro row the selected border and white name and price text, while the B,
                // O and S rows keep the normal look.
                localBinding.packageBaseLinearLayout.setBackgroundResource
                        (
                                selectedUserPlan.SelectedCodPackage != null &&
                                        selectedUserPlan.SelectedCodPackage.equals("B")
                                        ? R.drawable.cross_summary_border_selected : R.drawable.cross_summary_border
                        );
                localBinding.packageOperateLinearLayout.setBackgroundResource
                        (
                                selectedUserPlan.SelectedCodPackage != null &&
                                        selectedUserPlan.SelectedCodPackage.equals("O")
                                        ? R.drawable.cross_summary_border_selected : R.drawable.cross_summary_border
                        );
                localBinding.packageAnalysisProLinearLayout.setBackgroundResource
                        (
                                selectedUserPlan.SelectedCodPackage != null &&
                                        selectedUserPlan.SelectedCodPackage.equals("AP")
                                        ? R.drawable.cross_summary_border_selected : R.drawable.cross_summary_border
                        );
                localBinding.packageStrategyLinearLayout.setBackgroundResource
                        (
                                selectedUserPlan.SelectedCodPackage != null &&
                                        selectedUserPlan.SelectedCodPackage.equals("S")
                                        ? R.drawable.cross_summary_border_selected : R.drawable.cross_summary_border
                        );

                localBinding.packageNameBaseTextView.setTextColor
                        (
                                selectedUserPlan.SelectedCodPackage != null &&
                                        selectedUserPlan.SelectedCodPackage.equals("B")
                                        ? ContextCompat.getColor(getContext(), R.color.white) :
                                        ContextCompat.getColor(getContext(), R.color.text_color)
                        );
                localBinding.packageNameOperateTextView.setTextColor
                        (
                                selectedUserPlan.SelectedCodPackage != null &&
                                        selectedUserPlan.SelectedCodPackage.equals("O")
                                        ? ContextCompat.getColor(getContext(), R.color.white) :
                                        ContextCompat.getColor(getContext(), R.color.text_color)
                        );
                localBinding.packageNameAnalysisProTextView.setTextColor
                        (
                                selectedUserPlan.SelectedCodPackage != null &&
                                        selectedUserPlan.SelectedCodPackage.equals("AP")
                                        ? ContextCompat.getColor(getContext(), R.color.white) :
                                        ContextCompat.getColor(getContext(), R.color.text_color)
                        );
                localBinding.packageNameStrategyTextView.setTextColor
                        (
                                selectedUserPlan.SelectedCodPackage != null &&
                                        selectedUserPlan.SelectedCodPackage.equals("S")
                                        ? ContextCompat.getColor(getContext(), R.color.white) :
                                        ContextCompat.getColor(getContext(), R.color.text_color)
                        );

                localBinding.packagePriceBaseTextView.setTextColor
                        (
                                selectedUserPlan.SelectedCodPackage != null &&
                                        selectedUserPlan.SelectedCodPackage.equals("B")
                                        ? ContextCompat.getColor(getContext(), R.color.white) :
                                        ContextCompat.getColor(getContext(), R.color.text_color)
                        );
                localBinding.packagePriceOperateTextView.setTextColor
                        (
                                selectedUserPlan.SelectedCodPackage != null &&
                                        selectedUserPlan.SelectedCodPackage.equals("O")
                                        ? ContextCompat.getColor(getContext(), R.color.white) :
                                        ContextCompat.getColor(getContext(), R.color.text_color)
                        );
                localBinding.packagePriceAnalysisProTextView.setTextColor
                        (
                                selectedUserPlan.SelectedCodPackage != null &&
                                        selectedUserPlan.SelectedCodPackage.equals("AP")
                                        ? ContextCompat.getColor(getContext(), R.color.white) :
                                        ContextCompat.getColor(getContext(), R.color.text_color)
                        );
                localBinding.packagePriceStrategyTextView.setTextColor
                        (
                                selectedUserPlan.SelectedCodPackage != null &&
                                        selectedUserPlan.SelectedCodPackage.equals("S")
                                        ? ContextCompat.getColor(getContext(), R.color.white) :
                                        ContextCompat.getColor(getContext(), R.color.text_color)
                        );

                // Only the Base package also swaps its image, between package_base_selected and
                // package_base.
                localBinding.packageImageBaseImageView.setImageResource
                        (
                                selectedUserPlan.SelectedCodPackage != null &&
                                        selectedUserPlan.SelectedCodPackage.equals("B")
                                        ? R.drawable.package_base_selected : R.drawable.package_base
                        );

                // The count is shown as the Integer's decimal text, so 3 is displayed as "3".
                localBinding.userExpertAdvisorLicenseCountTextView
                        .setText(selectedUserPlan.ExpertAdvisorLicenseCount.toString());
            }
        });


        // UserId stays null when there is no authorization or it is not authorized, and the plan
        // is then requested with that null id.
        Integer UserId = null;

        if
        (
                getMainActivity().UserAuthorization != null &&
                        getMainActivity().UserAuthorization.AuthorizationResult.IsAuthorized == true
        )
            UserId = getMainActivity().UserAuthorization.UserId;


        // The arguments after the id, HttpUtils.RetryCount and 0, are the same pair passed to the
        // package and feature loads.
        featuresViewModel.GetUserPlan(UserId, HttpUtils.RetryCount, 0);


        // In the beta version the plan can't be changed
        if(BuildConfig.BETA_VERSION == false) {
            // A period click acts only when features, packages and the plan are loaded and the
            // plan's PeriodType differs from this row, so tapping the period already selected does
            // nothing at all.
            localBinding.paymentPlanMensileLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (binding == null)
                        return;

                    // Loaded means the LiveData has been set and its list holds at least one
                    // element; the same test is repeated in every click handler and in the summary
                    // poll.
                    boolean LocalFeatureLoaded =
                            featuresViewModel.Features.isInitialized() == true &&
                                    featuresViewModel.Features.getValue().stream().count() > 0;

                    boolean LocalPackagesLoaded =
                            featuresViewModel.Packages.isInitialized() == true &&
                                    featuresViewModel.Packages.getValue().stream().count() > 0;

                    boolean LocalSelectedUserPlanLoaded =
                            featuresViewModel.SelectedUserPlan.isInitialized() == true &&
                                    featuresViewModel.SelectedUserPlan.getValue() != null;

                    if (LocalFeatureLoaded == true && LocalPackagesLoaded == true && LocalSelectedUserPlanLoaded == true &&
                            featuresViewModel.SelectedUserPlan.getValue().PeriodType != UserPlan.PeriodTypeEnum.Mensile) {

                        // The runnable below does not reset this border; the period rows get their
                        // look from the SelectedUserPlan observer.
                        binding.paymentPlanMensileLinearLayout.setBackgroundResource(R.drawable.cross_summary_border_selected_touching);

                        handlerPaymentPlanMensileClick.MainLooperHandler.removeCoordinatedCallback();

                        handlerPaymentPlanMensileClick.MainLooperHandler.initialPostDelayedCoordinated(

                                new Runnable() {
                                    @Override
                                    public void run() {


                                        ////////// RECOVER THE GIVEN INITIAL PARENT CONTAINER HANDLER ID
                                        long InitialHandlerClientContainerHandlerId =
                                                handlerPaymentPlanMensileClick.MainLooperHandler.InitialParentContainerHandlerId;
                                        ////////// RECOVER THE GIVEN INITIAL PARENT CONTAINER HANDLER ID


                                        featuresViewModel.SetSelectedUserPlanPeriodType(UserPlan.PeriodTypeEnum.Mensile);
                                        // The period is changed before this request, which reads
                                        // SelectedUserPlan.getValue() afterwards and passes the
                                        // plan's current license count.
                                        featuresViewModel.GetUserPlanSummary(
                                                true,
                                                false,
                                                featuresViewModel.Features.getValue(),
                                                featuresViewModel.Packages.getValue(),
                                                featuresViewModel.SelectedUserPlan.getValue(),
                                                featuresViewModel.SelectedUserPlan.getValue().ExpertAdvisorLicenseCount);

                                    }
                                },
                                handlerPaymentPlanMensileClick.HandlerId,
                                100);
                    }
                }
            });
            // Same flow as the monthly row, for Semestrale.
            localBinding.paymentPlanSemestraleLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (binding == null)
                        return;

                    boolean LocalFeatureLoaded =
                            featuresViewModel.Features.isInitialized() == true &&
                                    featuresViewModel.Features.getValue().stream().count() > 0;

                    boolean LocalPackagesLoaded =
                            featuresViewModel.Packages.isInitialized() == true &&
                                    featuresViewModel.Packages.getValue().stream().count() > 0;

                    boolean LocalSelectedUserPlanLoaded =
                            featuresViewModel.SelectedUserPlan.isInitialized() == true &&
                                    featuresViewModel.SelectedUserPlan.getValue() != null;

                    if (LocalFeatureLoaded == true && LocalPackagesLoaded == true && LocalSelectedUserPlanLoaded == true &&
                            featuresViewModel.SelectedUserPlan.getValue().PeriodType != UserPlan.PeriodTypeEnum.Semestrale) {

                        binding.paymentPlanSemestraleLinearLayout.setBackgroundResource(R.drawable.cross_summary_border_selected_touching);

                        handlerPaymentPlanSemestraleClick.MainLooperHandler.removeCoordinatedCallback();

                        handlerPaymentPlanSemestraleClick.MainLooperHandler.initialPostDelayedCoordinated(

                                new Runnable() {
                                    @Override
                                    public void run() {


                                        ////////// RECOVER THE GIVEN INITIAL PARENT CONTAINER HANDLER ID
                                        long InitialHandlerClientContainerHandlerId =
                                                handlerPaymentPlanSemestraleClick.MainLooperHandler.InitialParentContainerHandlerId;
                                        ////////// RECOVER THE GIVEN INITIAL PARENT CONTAINER HANDLER ID


                                        featuresViewModel.SetSelectedUserPlanPeriodType(UserPlan.PeriodTypeEnum.Semestrale);
                                        featuresViewModel.GetUserPlanSummary(
                                                true,
                                                false,
                                                featuresViewModel.Features.getValue(),
                                                featuresViewModel.Packages.getValue(),
                                                featuresViewModel.SelectedUserPlan.getValue(),
                                                featuresViewModel.SelectedUserPlan.getValue().ExpertAdvisorLicenseCount);

                                    }
                                },
                                handlerPaymentPlanSemestraleClick.HandlerId,
                                100);
                    }
                }
            });
            // Same flow as the monthly row, for Annuale.
            localBinding.paymentPlanAnnualeLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (binding == null)
                        return;

                    boolean LocalFeatureLoaded =
                            featuresViewModel.Features.isInitialized() == true &&
                                    featuresViewModel.Features.getValue().stream().count() > 0;

                    boolean LocalPackagesLoaded =
                            featuresViewModel.Packages.isInitialized() == true &&
                                    featuresViewModel.Packages.getValue().stream().count() > 0;

                    boolean LocalSelectedUserPlanLoaded =
                            featuresViewModel.SelectedUserPlan.isInitialized() == true &&
                                    featuresViewModel.SelectedUserPlan.getValue() != null;

                    if (LocalFeatureLoaded == true && LocalPackagesLoaded == true && LocalSelectedUserPlanLoaded == true &&
                            featuresViewModel.SelectedUserPlan.getValue().PeriodType != UserPlan.PeriodTypeEnum.Annuale) {

                        binding.paymentPlanAnnualeLinearLayout.setBackgroundResource(R.drawable.cross_summary_border_selected_touching);

                        handlerPaymentPlanAnnualeClick.MainLooperHandler.removeCoordinatedCallback();

                        handlerPaymentPlanAnnualeClick.MainLooperHandler.initialPostDelayedCoordinated(

                                new Runnable() {
                                    @Override
                                    public void run() {


                                        ////////// RECOVER THE GIVEN INITIAL PARENT CONTAINER HANDLER ID
                                        long InitialHandlerClientContainerHandlerId =
                                                handlerPaymentPlanAnnualeClick.MainLooperHandler.InitialParentContainerHandlerId;
                                        ////////// RECOVER THE GIVEN INITIAL PARENT CONTAINER HANDLER ID


                                        featuresViewModel.SetSelectedUserPlanPeriodType(UserPlan.PeriodTypeEnum.Annuale);
                                        featuresViewModel.GetUserPlanSummary(
                                                true,
                                                false,
                                                featuresViewModel.Features.getValue(),
                                                featuresViewModel.Packages.getValue(),
                                                featuresViewModel.SelectedUserPlan.getValue(),
                                                featuresViewModel.SelectedUserPlan.getValue().ExpertAdvisorLicenseCount);

                                    }
                                },
                                handlerPaymentPlanAnnualeClick.HandlerId,
                                100);
                    }
                }
            });



            // Package clicks need only the plan and the features to be loaded, not the packages,
            // and they do not compare against the current package, so tapping the selected package
            // posts the same selection again.
            localBinding.packageBaseLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(binding == null)
                        return;

                    boolean LocalSelectedUserPlanLoaded =
                            featuresViewModel.SelectedUserPlan.isInitialized() == true &&
                                    featuresViewModel.SelectedUserPlan.getValue() != null;

                    boolean LocalFeatureLoaded =
                            featuresViewModel.Features.isInitialized() == true &&
                                    featuresViewModel.Features.getValue().stream().count() > 0;

                    if(LocalSelectedUserPlanLoaded == false || LocalFeatureLoaded == false)
                        return;

                    binding.packageBaseLinearLayout.setBackgroundResource(R.drawable.cross_summary_border_selected_touching);

                    handlerBaseClick.MainLooperHandler.removeCoordinatedCallback();

                    handlerBaseClick.MainLooperHandler.initialPostDelayedCoordinated(

                            new Runnable() {
                                @Override
                                public void run() {


                                    ////////// RECOVER THE GIVEN INITIAL PARENT CONTAINER HANDLER ID
                                    long InitialHandlerClientContainerHandlerId =
                                            handlerBaseClick.MainLooperHandler.InitialParentContainerHandlerId;
                                    ////////// RECOVER THE GIVEN INITIAL PARENT CONTAINER HANDLER ID


                                    featuresViewModel.SetSelectedUserPlanPackage("B");
                                    // Runs after the package code "B" is set, so the summary is
                                    // computed from the plan with that package.
                                    featuresViewModel.GetUserPlanSummary(
                                            true,
                                            false,
                                            featuresViewModel.Features.getValue(),
                                            featuresViewModel.Packages.getValue(),
                                            featuresViewModel.SelectedUserPlan.getValue(),
                                            featuresViewModel.SelectedUserPlan.getValue().ExpertAdvisorLicenseCount);

                                }
                            },
                            handlerBaseClick.HandlerId,
                            100);

                }
            });
            // Same flow as the Base row, with package code "O".
            localBinding.packageOperateLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(binding == null)
                        return;

                    boolean LocalSelectedUserPlanLoaded =
                            featuresViewModel.SelectedUserPlan.isInitialized() == true &&
                                    featuresViewModel.SelectedUserPlan.getValue() != null;

                    boolean LocalFeatureLoaded =
                            featuresViewModel.Features.isInitialized() == true &&
                                    featuresViewModel.Features.getValue().stream().count() > 0;

                    if(LocalSelectedUserPlanLoaded == false || LocalFeatureLoaded == false)
                        return;

                    binding.packageOperateLinearLayout.setBackgroundResource(R.drawable.cross_summary_border_selected_touching);

                    handlerOperateClick.MainLooperHandler.removeCoordinatedCallback();

                    handlerOperateClick.MainLooperHandler.initialPostDelayedCoordinated(

                            new Runnable() {
                                @Override
                                public void run() {


                                    ////////// RECOVER THE GIVEN INITIAL PARENT CONTAINER HANDLER ID
                                    long InitialHandlerClientContainerHandlerId =
                                            handlerOperateClick.MainLooperHandler.InitialParentContainerHandlerId;
                                    ////////// RECOVER THE GIVEN INITIAL PARENT CONTAINER HANDLER ID


                                    featuresViewModel.SetSelectedUserPlanPackage("O");
                                    featuresViewModel.GetUserPlanSummary(
                                            true,
                                            false,
                                            featuresViewModel.Features.getValue(),
                                            featuresViewModel.Packages.getValue(),
                                            featuresViewModel.SelectedUserPlan.getValue(),
                                            featuresViewModel.SelectedUserPlan.getValue().ExpertAdvisorLicenseCount);

                                }
                            },
                            handlerOperateClick.HandlerId,
                            100);
                }
            });
            // Same flow as the Base row, with package code "AP".
            localBinding.packageAnalysisProLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(binding == null)
                        return;

                    boolean LocalSelectedUserPlanLoaded =
                            featuresViewModel.SelectedUserPlan.isInitialized() == true &&
                                    featuresViewModel.SelectedUserPlan.getValue() != null;

                    boolean LocalFeatureLoaded =
                            featuresViewModel.Features.isInitialized() == true &&
                                    featuresViewModel.Features.getValue().stream().count() > 0;

                    if(LocalSelectedUserPlanLoaded == false || LocalFeatureLoaded == false)
                        return;

                    binding.packageAnalysisProLinearLayout.setBackgroundResource(R.drawable.cross_summary_border_selected_touching);

                    handlerAnalysisProClick.MainLooperHandler.removeCoordinatedCallback();

                    handlerAnalysisProClick.MainLooperHandler.initialPostDelayedCoordinated(

                            new Runnable() {
                                @Override
                                public void run() {


                                    ////////// RECOVER THE GIVEN INITIAL PARENT CONTAINER HANDLER ID
                                    long InitialHandlerClientContainerHandlerId =
                                            handlerAnalysisProClick.MainLooperHandler.InitialParentContainerHandlerId;
                                    ////////// RECOVER THE GIVEN INITIAL PARENT CONTAINER HANDLER ID


                                    featuresViewModel.SetSelectedUserPlanPackage("AP");
                                    featuresViewModel.GetUserPlanSummary(
                                            true,
                                            false,
                                            featuresViewModel.Features.getValue(),
                                            featuresViewModel.Packages.getValue(),
                                            featuresViewModel.SelectedUserPlan.getValue(),
                                            featuresViewModel.SelectedUserPlan.getValue().ExpertAdvisorLicenseCount);

                                }
                            },
                            handlerAnalysisProClick.HandlerId,
                            100);
                }
            });
            // Same flow as the Base row, with package code "S".
            localBinding.packageStrategyLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(binding == null)
                        return;

                    boolean LocalSelectedUserPlanLoaded =
                            featuresViewModel.SelectedUserPlan.isInitialized() == true &&
                                    featuresViewModel.SelectedUserPlan.getValue() != null;

                    boolean LocalFeatureLoaded =
                            featuresViewModel.Features.isInitialized() == true &&
                                    featuresViewModel.Features.getValue().stream().count() > 0;

                    if(LocalSelectedUserPlanLoaded == false || LocalFeatureLoaded == false)
                        return;

                    binding.packageStrategyLinearLayout.setBackgroundResource(R.drawable.cross_summary_border_selected_touching);

                    handlerStrategyClick.MainLooperHandler.removeCoordinatedCallback();

                    handlerStrategyClick.MainLooperHandler.initialPostDelayedCoordinated(

                            new Runnable() {
                                @Override
                                public void run() {


                                    ////////// RECOVER THE GIVEN INITIAL PARENT CONTAINER HANDLER ID
                                    long InitialHandlerClientContainerHandlerId =
                                            handlerStrategyClick.MainLooperHandler.InitialParentContainerHandlerId;
                                    ////////// RECOVER THE GIVEN INITIAL PARENT CONTAINER HANDLER ID


                                    featuresViewModel.SetSelectedUserPlanPackage("S");
                                    featuresViewModel.GetUserPlanSummary(
                                            true,
                                            false,
                                            featuresViewModel.Features.getValue(),
                                            featuresViewModel.Packages.getValue(),
                                            featuresViewModel.SelectedUserPlan.getValue(),
                                            featuresViewModel.SelectedUserPlan.getValue().ExpertAdvisorLicenseCount);

                                }
                            },
                            handlerStrategyClick.HandlerId,
                            100);
                }
            });



            // The plus control needs all three loads. Its icon switches to add_touching on the tap
            // and back to add when the runnable runs 100 ms later, whatever the increase returns.
            localBinding.userExpertAdvisorLicenseCountIncreaseLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(binding == null)
                        return;

                    boolean LocalFeatureLoaded =
                            featuresViewModel.Features.isInitialized() == true &&
                                    featuresViewModel.Features.getValue().stream().count() > 0;

                    boolean LocalPackagesLoaded =
                            featuresViewModel.Packages.isInitialized() == true &&
                                    featuresViewModel.Packages.getValue().stream().count() > 0;

                    boolean LocalSelectedUserPlanLoaded =
                            featuresViewModel.SelectedUserPlan.isInitialized() == true &&
                                    featuresViewModel.SelectedUserPlan.getValue() != null;

                    if(LocalFeatureLoaded == true && LocalPackagesLoaded == true && LocalSelectedUserPlanLoaded == true) {

                        localBinding.userExpertAdvisorLicenseCountIncreaseImageView.setImageResource(R.drawable.add_touching);

                        handlerExpertAdvisorIncrease.MainLooperHandler.removeCoordinatedCallback();

                        handlerExpertAdvisorIncrease.MainLooperHandler.initialPostDelayedCoordinated(

                                new Runnable() {
                                    @Override
                                    public void run() {


                                        ////////// RECOVER THE GIVEN INITIAL PARENT CONTAINER HANDLER ID
                                        long InitialHandlerClientContainerHandlerId =
                                                handlerExpertAdvisorIncrease.MainLooperHandler.InitialParentContainerHandlerId;
                                        ////////// RECOVER THE GIVEN INITIAL PARENT CONTAINER HANDLER ID


                                        localBinding.userExpertAdvisorLicenseCountIncreaseImageView
                                                .setImageResource(R.drawable.add);

                                        // ExpertAdvisorLicenseCountIncrease returns a boolean; a
                                        // new summary is requested only when it is true, so a
                                        // refused change triggers no summary call.
                                        boolean OperationResult = featuresViewModel.ExpertAdvisorLicenseCountIncrease();

                                        if(OperationResult == true)
                                        {
                                            featuresViewModel.GetUserPlanSummary(
                                                    true,
                                                    false,
                                                    featuresViewModel.Features.getValue(),
                                                    featuresViewModel.Packages.getValue(),
                                                    featuresViewModel.SelectedUserPlan.getValue(),
                                                    featuresViewModel.SelectedUserPlan.getValue().ExpertAdvisorLicenseCount);
                                        }

                                    }
                                },
                                handlerExpertAdvisorIncrease.HandlerId,
                                100);
                    }
                }
            });
            // Mirror of the plus control, with the minus_touching and minus icons and
            // ExpertAdvisorLicenseCountDecrease.
            localBinding.userExpertAdvisorLicenseCountDecreaseLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(binding == null)
                        return;

                    boolean LocalFeatureLoaded =
                            featuresViewModel.Features.isInitialized() == true &&
                                    featuresViewModel.Features.getValue().stream().count() > 0;

                    boolean LocalPackagesLoaded =
                            featuresViewModel.Packages.isInitialized() == true &&
                                    featuresViewModel.Packages.getValue().stream().count() > 0;

                    boolean LocalSelectedUserPlanLoaded =
                            featuresViewModel.SelectedUserPlan.isInitialized() == true &&
                                    featuresViewModel.SelectedUserPlan.getValue() != null;

                    if(LocalFeatureLoaded == true && LocalPackagesLoaded == true && LocalSelectedUserPlanLoaded == true) {

                        localBinding.userExpertAdvisorLicenseCountDecreaseImageView.setImageResource(R.drawable.minus_touching);

                        handlerExpertAdvisorDecrease.MainLooperHandler.removeCoordinatedCallback();

                        handlerExpertAdvisorDecrease.MainLooperHandler.initialPostDelayedCoordinated(

                                new Runnable() {
                                    @Override
                                    public void run() {


                                        ////////// RECOVER THE GIVEN INITIAL PARENT CONTAINER HANDLER ID
                                        long InitialHandlerClientContainerHandlerId =
                                                handlerExpertAdvisorDecrease.MainLooperHandler.InitialParentContainerHandlerId;
                                        ////////// RECOVER THE GIVEN INITIAL PARENT CONTAINER HANDLER ID


                                        localBinding.userExpertAdvisorLicenseCountDecreaseImageView
                                                .setImageResource(R.drawable.minus);

                                        // As with the increase, the summary is recomputed only
                                        // when the decrease returns true.
                                        boolean OperationResult = featuresViewModel.ExpertAdvisorLicenseCountDecrease();

                                        if(OperationResult == true)
                                        {
                                            featuresViewModel.GetUserPlanSummary(
                                                    true,
                                                    false,
                                                    featuresViewModel.Features.getValue(),
                                                    featuresViewModel.Packages.getValue(),
                                                    featuresViewModel.SelectedUserPlan.getValue(),
                                                    featuresViewModel.SelectedUserPlan.getValue().ExpertAdvisorLicenseCount);
                                        }
                                    }
                                },
                                handlerExpertAdvisorDecrease.HandlerId,
                                100);
                    }
                }
            });
        }

    }

    /**
     * Fills the name and price of the four package rows from the loaded list and shows the package
     * selector. The observer is attached before GetPackages is called, so the loaded value reaches
     * it.
     */
    private void SetPackagesListener()
    {
        if(getView() == null)
            return;


        featuresViewModel.Packages.observe(getViewLifecycleOwner(), new Observer<List<com.zenrelor.entities.Package>>() {
            @Override
            public void onChanged(@Nullable List<com.zenrelor.entities.Package> value) {

                FragmentFeaturesBinding localBinding = binding;

                if(localBinding == null)
                    return;

                // The button check runs before the list is read, so it sees the new Packages value
                // even when the list turns out empty.
                SetContinueButtonEnabled();

                // An empty list leaves packageSelectorLayout with whatever visibility the layout
                // gives it.
                if(value.stream().count() > 0)
                {
                    // Each item is matched by CodPackage against the four codes; other codes are
                    // ignored, and when a code appears twice the later item's name and price win.
                    value.forEach(item ->
                            {
                                if(item.CodPackage.equals("B"))
                                {
                                    localBinding.packageNameBaseTextView.setText(item.Name);
                                    // Prices use two decimals in the default locale, so 9.5
                                    // becomes "€ 9.50", or "€ 9,50" under an Italian locale; the
                                    // beta build shows "---" instead.
                                    if(BuildConfig.BETA_VERSION == true)
                                        localBinding.packagePriceBaseTextView.setText("---");
                                    else
                                        localBinding.packagePriceBaseTextView.setText("€ " + String.format("%.2f", item.Price));
                                }
                                if(item.CodPackage.equals("O"))
                                {
                                    localBinding.packageNameOperateTextView.setText(item.Name);
                                    if(BuildConfig.BETA_VERSION == true)
                                        localBinding.packagePriceOperateTextView.setText("---");
                                    else
                                        localBinding.packagePriceOperateTextView.setText("€ " + String.format("%.2f", item.Price));
                                }
                                if(item.CodPackage.equals("AP"))
                                {
                                    localBinding.packageNameAnalysisProTextView.setText(item.Name);

                                    if(BuildConfig.BETA_VERSION == true)
                                        localBinding.packagePriceAnalysisProTextView.setText("---");
                                    else
                                        localBinding.packagePriceAnalysisProTextView.setText("€ " + String.format("%.2f", item.Price));
                                }
                                if(item.CodPackage.equals("S"))
                                {
                                    localBinding.packageNameStrategyTextView.setText(item.Name);

                                    if(BuildConfig.BETA_VERSION == true)
                                        localBinding.packagePriceStrategyTextView.setText("---");
                                    else
                                        localBinding.packagePriceStrategyTextView.setText("€ " + String.format("%.2f", item.Price));
                                }
                            }
                    );

                    // The selector is shown only after the rows have their texts, and only when
                    // the list had at least one package.
                    localBinding.packageSelectorLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        featuresViewModel.GetPackages(HttpUtils.RetryCount, 0);

    }
    /**
     * Sets up the feature list, keeps its adapter in step with the Features LiveData and requests
     * the user's features with the same UserId rule as the plan.
     */
    private void SetFeaturesListener()
    {
        FragmentFeaturesBinding localBinding = binding;

        if(localBinding == null)
            return;

        if(getView() == null)
            return;


        RecyclerView featuresRecyclerView = localBinding.featuresRecyclerView;

        featuresRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each inflated view brings a new RecyclerView, so this divider decoration is added once
        // per view.
        featuresRecyclerView.addItemDecoration(new DividerItemDecoration(featuresRecyclerView.getContext(), DividerItemDecoration.VERTICAL));

        // The adapter starts from the current Features value, which can still be null or left over
        // from an earlier view, and is refreshed through updateFeatures whenever the observer
        // fires.
        FeaturesAdapter featuresAdapter = new FeaturesAdapter(featuresViewModel.Features.getValue());

        // Gives the adapter a reference back to this fragment; DestroyFragment later detaches the
        // adapter from the list.
        featuresAdapter.fragmentContainer = this;

        featuresRecyclerView.setAdapter(featuresAdapter);

        // Unlike the other observers this one does not check binding; it works on the captured
        // adapter, and LiveData stops calling it once the view lifecycle is destroyed.
        featuresViewModel.Features.observe(getViewLifecycleOwner(), new Observer<List<Feature>>() {
            @Override
            public void onChanged(@Nullable List<Feature> value) {

                SetContinueButtonEnabled();

                // updateFeatures receives the list exactly as posted, null included.
                featuresAdapter.updateFeatures(value);
            }
        });


        Integer UserId = null;

        if
        (
                getMainActivity().UserAuthorization != null &&
                        getMainActivity().UserAuthorization.AuthorizationResult.IsAuthorized == true
        )
            UserId = getMainActivity().UserAuthorization.UserId;


        featuresViewModel.GetUserFeatures(UserId, HttpUtils.RetryCount, 0);

    }
    /**
     * The first check runs 200 ms after this call and each retry another 200 ms later. Once the
     * data is ready the summary observer is attached and the first summary requested, and no
     * further check is posted, so that observer is attached once per poll.
     */
    private void SetSummaryListener()
    {
        handlerWaitForInfoNeededForCalculationLoaded.MainLooperHandler.removeCoordinatedCallback();

        // Polls until features, packages and the user plan are loaded, then starts the summary calculation
        handlerWaitForInfoNeededForCalculationLoaded.MainLooperHandler.initialPostDelayedCoordinated(

                new Runnable() {
                    @Override
                    public void run() {


                        ////////// RECOVER THE GIVEN INITIAL PARENT CONTAINER HANDLER ID
                        long InitialHandlerClientContainerHandlerId =
                                handlerWaitForInfoNeededForCalculationLoaded
                                .MainLooperHandler.InitialParentContainerHandlerId;
                        ////////// RECOVER THE GIVEN INITIAL PARENT CONTAINER HANDLER ID


                        if(getView() == null)
                            return;

                        // Reaching this point means the view still exists; without a view the poll
                        // returned just above and posted nothing more.
                        boolean LocalFeatureLoaded =
                                featuresViewModel.Features.isInitialized() == true &&
                                        featuresViewModel.Features.getValue().stream().count() > 0;

                        boolean LocalPackagesLoaded =
                                featuresViewModel.Packages.isInitialized() == true &&
                                        featuresViewModel.Packages.getValue().stream().count() > 0;

                        boolean LocalSelectedUserPlanLoaded =
                                featuresViewModel.SelectedUserPlan.isInitialized() == true &&
                                        featuresViewModel.SelectedUserPlan.getValue() != null;


                        // Example: features and plan loaded but packages still empty gives false,
                        // and the check repeats 200 ms later.
                        boolean ReadyForCalculation =
                                LocalFeatureLoaded == true && LocalPackagesLoaded == true && LocalSelectedUserPlanLoaded == true;


                        if(ReadyForCalculation == true)
                        {
                            // Bound to the view lifecycle like the other observers, so it stops
                            // with this view.
                            featuresViewModel.SelectedUserPlanSummary.observe(getViewLifecycleOwner(), new Observer<UserPlanSummary>() {
                                @Override
                                public void onChanged(@Nullable UserPlanSummary selectedUserPlanSummary) {

                                    FragmentFeaturesBinding localBinding = binding;

                                    if(localBinding == null)
                                        return;

                                    // The button check runs before the null test, so a null
                                    // summary disables continue.
                                    SetContinueButtonEnabled();

                                    if (selectedUserPlanSummary == null)
                                        return;

                                    // The package line is filled only when code, name and price
                                    // are all set; otherwise it reads NESSUN PACCHETTO and the
                                    // package price text keeps its previous content.
                                    if
                                    (
                                            selectedUserPlanSummary.CodPackage != null &&
                                                    selectedUserPlanSummary.PackageName != null &&
                                                    selectedUserPlanSummary.PackagePrice != null
                                    )
                                        {
                                            localBinding.userSelectedPackageNameTextView
                                                    .setText("PACCHETTO " + selectedUserPlanSummary.PackageName);
                                            localBinding.userSelectedPackagePriceTextView
                                                    .setText("€ " + String.format("%.2f", selectedUserPlanSummary.PackagePrice));
                                        }
                                    else
                                        {
                                            localBinding.userSelectedPackageNameTextView
                                                    .setText("NESSUN PACCHETTO");
                                        }

                                    // A null price prints as 0.00. Example: AddedFeaturePrice 12.5
                                    // prints "€ 12.50" in a locale with a dot decimal separator.
                                    localBinding.userSelectedAddedFeaturesPrice
                                            .setText("€ " +
                                                    String.format(
                                                            "%.2f",
                                                            selectedUserPlanSummary.AddedFeaturePrice == null ? .0  : selectedUserPlanSummary.AddedFeaturePrice));

                                    localBinding.userExpertAdvisorLicenseCountPriceTextView
                                            .setText("€ " +
                                                    String.format(
                                                            "%.2f",
                                                            selectedUserPlanSummary.ExpertAdvisorPrice == null ? .0  : selectedUserPlanSummary.ExpertAdvisorPrice
                                                    ));

                                    // Both discount lines test AddedFeaturePrice, not the discount
                                    // value: when AddedFeaturePrice is null they print 0.00,
                                    // otherwise the discount field. Example: AddedFeaturePrice
                                    // 10.0 with AddedFeatureDiscount 2.5 prints "€ 2.50".
                                    localBinding.userSelectedAddedFeaturesDiscount
                                            .setText("€ " +
                                                    String.format(
                                                            "%.2f",
                                                            selectedUserPlanSummary.AddedFeaturePrice == null ? .0  : selectedUserPlanSummary.AddedFeatureDiscount));

                                    localBinding.userSelectedPeriodTypeDiscount
                                            .setText("€ " +
                                                    String.format(
                                                            "%.2f",
                                                            selectedUserPlanSummary.AddedFeaturePrice == null ? .0  : selectedUserPlanSummary.PeriodTypeDiscount));

                                    // The total is shown only when AddedFeaturePrice is set;
                                    // otherwise 0.00 is printed whatever TotalPrice holds.
                                    localBinding.userSelectedTotalPrice
                                            .setText("€ " +
                                                    String.format(
                                                            "%.2f",
                                                            selectedUserPlanSummary.AddedFeaturePrice != null ? selectedUserPlanSummary.TotalPrice : .0));

                                    // The summary layout becomes visible only once the first
                                    // summary value has been drawn.
                                    localBinding.userSelectedPlanSummaryLinearLayout.setVisibility(View.VISIBLE);

                                }
                            });

                            // First summary request of this view; later ones come from the click
                            // handlers and CheckFeature.
                            featuresViewModel.GetUserPlanSummary(
                                    true,
                                    false,
                                    featuresViewModel.Features.getValue(),
                                    featuresViewModel.Packages.getValue(),
                                    featuresViewModel.SelectedUserPlan.getValue(),
                                    featuresViewModel.SelectedUserPlan.getValue().ExpertAdvisorLicenseCount);
                        }
                        else
                        {
                            // Reposts this same runnable with the initial parent id read at the
                            // top, so every retry stays tied to the first post of the poll.
                            handlerWaitForInfoNeededForCalculationLoaded
                                    .MainLooperHandler.postDelayedCoordinated(
                                                    this,
                                                    handlerWaitForInfoNeededForCalculationLoaded.HandlerId,
                                                    InitialHandlerClientContainerHandlerId,
                                                    200
                                    );

                            return;
                        }
                    }
                },
                handlerWaitForInfoNeededForCalculationLoaded.HandlerId,
                200);

    }
    /**
     * Public entry that recomputes the summary from the current view model values. It needs
     * SelectedUserPlan to hold a plan, since the license count is read from it.
     */
    public void CheckFeature()
    {
        featuresViewModel.GetUserPlanSummary(
                true,
                false,
                featuresViewModel.Features.getValue(),
                featuresViewModel.Packages.getValue(),
                featuresViewModel.SelectedUserPlan.getValue(),
                featuresViewModel.SelectedUserPlan.getValue().ExpertAdvisorLicenseCount);
    }

    /**
     * Set from the MSAL creation callback; it stays null until creation succeeds.
     */
    private ISingleAccountPublicClientApplication msalApp;
    /**
     * Marked volatile because it is written from the creation callback and read by the logout
     * runnable on the main thread.
     */
    private volatile boolean msalAppCreationFailed = false;
    /**
     * Starts creating the MSAL single-account client from the auth_config_single_account raw
     * resource and wires the logout row. ExecuteLogout relies on the states this leaves: msalApp
     * set, msalAppCreationFailed true, or neither while creation is still running.
     */
    private void SetLogoutButton()
    {
        FragmentFeaturesBinding localBinding = binding;

        if(localBinding == null)
            return;

        // Creation runs on MainActivity's executor rather than on the main thread; its callbacks
        // only set the two fields above.
        MainActivity.GetExecutorService().execute(new Runnable() {
            @Override
            public void run() {

                PublicClientApplication.createSingleAccountPublicClientApplication
                        (
                                getContext(),
                                R.raw.auth_config_single_account,
                                new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {

                                    @Override
                                    public void onCreated(ISingleAccountPublicClientApplication application) {

                                        msalApp = application;
                                    }

                                    @Override
                                    public void onError(MsalException exception) {

                                        msalAppCreationFailed = true;
                                    }
                                });

            }
        });


        localBinding.featuresLogoutLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ExecuteLogout();

            }
        });

    }
    /**
     * Logs a TRACE entry, gives the logout row pressed feedback and, 100 ms later, signs out
     * through MSAL and shuts the activity down.
     */
    private void ExecuteLogout()
    {
        // The log is written before the binding check, so a logout attempt is recorded even when
        // the view is already gone and nothing else happens.
        LogStorage.saveLog
            (
                new LogEntry
                    (
                        LogEntry.LogLevel.TRACE,
                        "LOGOUT",
                        null,
                        LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                        this.getClass().getName(),
                        LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())
                    )
                );


        FragmentFeaturesBinding localBinding = binding;

        if(localBinding == null)
            return;


        localBinding.featuresLogoutLinearLayout.setBackgroundResource(R.drawable.cross_summary_border_selected_touching);

        handlerLogout.MainLooperHandler.removeCoordinatedCallback();

        handlerLogout.MainLooperHandler.initialPostDelayedCoordinated(

                new Runnable() {
                    @Override
                    public void run() {


                        ////////// RECOVER THE GIVEN INITIAL PARENT CONTAINER HANDLER ID
                        long InitialHandlerClientContainerHandlerId =
                                handlerLogout.MainLooperHandler.InitialParentContainerHandlerId;
                        ////////// RECOVER THE GIVEN INITIAL PARENT CONTAINER HANDLER ID

                        FragmentFeaturesBinding localBinding = binding;

                        if(localBinding == null)
                            return;


                        localBinding.featuresLogoutLinearLayout.setBackgroundResource(R.drawable.cross_summary_border);

                        // The progress bar stays visible until ShutDown runs; each retry while the
                        // client is pending shows it again.
                        getMainActivity().Route66ProgressBar.setVisibility(View.VISIBLE);

                        // Example: creation still running gives msalApp null and the failure flag
                        // false, so the last branch repeats every 200 ms until one of the first
                        // two applies.
                        if(msalApp != null)
                        {
                            // signOut is started from the executor, not from the main thread.
                            MainActivity.GetExecutorService().execute(new Runnable() {
                                @Override
                                public void run() {

                                    msalApp.signOut(new ISingleAccountPublicClientApplication.SignOutCallback() {
                                        @Override
                                        public void onSignOut() {

                                            // On success and on error alike, ShutDown(true) runs 3
                                            // seconds later. schedule with a delay means
                                            // GetExecutorService returns a
                                            // ScheduledExecutorService, and runOnUiThread moves
                                            // the call back to the main thread. requireActivity
                                            // throws IllegalStateException if the fragment has
                                            // been detached by then.
                                            MainActivity.GetExecutorService().schedule
                                                    (
                                                            new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    requireActivity().runOnUiThread(() -> {

                                                                        getMainActivity().ShutDown(true);

                                                                    });
                                                                }
                                                            },
                                                            3,
                                                            TimeUnit.SECONDS
                                                    );

                                        }

                                        @Override
                                        public void onError(@NonNull MsalException exception) {

                                            MainActivity.GetExecutorService().schedule
                                                    (
                                                            new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    requireActivity().runOnUiThread(() -> {

                                                                        getMainActivity().ShutDown(true);

                                                                    });
                                                                }
                                                            },
                                                            3,
                                                            TimeUnit.SECONDS
                                                    );

                                        }
                                    });

                                }
                            });
                        }
                        else if(msalAppCreationFailed)
                        {
                            // Without a client there is nothing to sign out, so the activity is
                            // shut down as it is after a sign-out error.
                            getMainActivity().ShutDown(true);
                        }
                        else
                        {
                            // The client is still being created, so the logout is retried.
                            handlerLogout.MainLooperHandler.postDelayedCoordinated(
                                    this,
                                    handlerLogout.HandlerId,
                                    InitialHandlerClientContainerHandlerId,
                                    200);
                        }
                    }
                },
                handlerLogout.HandlerId,
                100);


    }

    private void SetBackgroundForegroundBehaviour()
    {
        // This observes the view's lifecycle, so the observer is dropped with the view. Every
        // ON_RESUME, including returns from the background, flags the handler manager ready again.
        getViewLifecycleOwner().getLifecycle().addObserver(new LifecycleEventObserver() {

            @Override
            public void onStateChanged(@NonNull LifecycleOwner lifecycleOwner, Lifecycle.Event lifecycleEvent) {

                // Other lifecycle events are ignored, so a pause does not clear the ready flag
                // here.
                if(lifecycleEvent == Lifecycle.Event.ON_RESUME)
                    HandlerManager.SetReadyToRun(true);

            }
        });

    }

}
