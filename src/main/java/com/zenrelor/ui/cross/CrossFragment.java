/*
 * Lists Cross entries and overlays them with a graph panel and a macro panel, both hosted as child
 * fragments. onCreateView checks the activity's state, takes the symbol to open from the "symbol"
 * argument or from the static symbol kept by an earlier instance, then wires the view models,
 * handler loops and LiveData observers. Repeating work runs on main-looper handlers that re-post
 * themselves only while the app is in the foreground and are posted again on ON_START. State is
 * shared through flags on MainActivity, the static graph symbol and TradeFragment's static filter,
 * and back presses are routed by swapping the activity's registered callback as panels open and
 * close.
 */
package com.zenrelor.ui.cross;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.zenrelor.LogEntry;
import com.zenrelor.LogStorage;
import com.zenrelor.MainActivity;
import com.zenrelor.R;
import com.zenrelor.databinding.FragmentCrossBinding;
import com.zenrelor.entities.Cross;
import com.zenrelor.entities.Operation;
import com.zenrelor.entities.TradingAccount;
import com.zenrelor.entities.TradingTimeRange;
import com.zenrelor.entities.UserAuthorization;
import com.zenrelor.ui.graph.GraphFragment;
import com.zenrelor.ui.graph.GraphViewModel;
import com.zenrelor.ui.macro.MacroFragment;
import com.zenrelor.ui.strategy.StrategyViewModel;
import com.zenrelor.ui.trade.TradeFragment;
import com.zenrelor.ui.trade.TradeViewModel;
import com.zenrelor.utils.HandlerUtils;
import com.zenrelor.utils.HttpUtils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class CrossFragment extends Fragment {
    private CrossViewModel crossViewModel;
    private StrategyViewModel strategyViewModel;
    /**
     * IsRunning on this view model gates the trade polling loops, which skip their work while it
     * is false; it is toggled by the lifecycle observer, CloseOperation and DestroyFragment.
     */
    private TradeViewModel tradeViewModel;
    /**
     * Points at binding.tradeGraphTrendLayout once SetTradeGraphPanel runs, and stays null if
     * onCreateView returned early, which is why CloseGraphPanel checks it.
     */
    private ViewGroup tradeGraphPanel;
    /**
     * Set true only inside the delayed runnable of OpenGraphPanelForSymbol, not when the panel
     * first becomes visible, and cleared by CloseGraphPanel and SetTradeGraphPanel. While true,
     * the 30 second list refresh is skipped and back presses close the graph.
     */
    private boolean tradeGraphPanelShown;
    /**
     * Static, so it outlives this fragment instance: a symbol still set when a new instance builds
     * its view makes onCreateView reopen the graph for it. It is cleared by CloseGraphPanel and
     * once consumed in onCreateView.
     */
    private static String tradeGraphPanelSymbol;
    /**
     * These three are captured together with the symbol when the panel opens; they pick which
     * operations OnOperationClosed closes and which open operation the graph shows.
     */
    private String tradeGraphPanelTradingAccountSymbol;
    private String tradeGraphPanelBrokerName;
    private String tradeGraphPanelAccountNumber;
    private GraphFragment graphFragment;
    private MacroFragment macroFragment;

    /**
     * Symbol to open in the graph panel, from the "symbol" argument or the static symbol; read
     * again by the graph child's OnViewCreated and OnGraphLoaded callbacks.
     */
    String ArgSymbol = null;
    /**
     * Symbol the list should scroll to, from the "symbolStatistics" argument. The flag below stays
     * true until the Crosses observer finds that symbol, so the jump is retried on each emission
     * until then.
     */
    String ArgSymbolStatistics = null;
    String ArgSymbolStatisticsGroupId = null;
    Boolean GotoSymbolStatisticsToBeManaged = false;
    private MainActivity singletoMainActivity = null;
    /**
     * Caches the activity on first use. A null from getActivity() is not cached and is asked for
     * again on the next call, while a cached reference is returned even after the fragment
     * detaches.
     */
    private MainActivity getMainActivity(){
        if(singletoMainActivity == null) {
            singletoMainActivity = (MainActivity) getActivity();
        }
        return singletoMainActivity;
    }

    private HandlerUtils.MainLooperHandlerManager HandlerManager;
    /**
     * One container per repeating job, each used by a single method, so removeCoordinatedCallback
     * on one cancels only that job's pending run before it is posted again.
     */
    private HandlerUtils.HandlerContainer handlerManageOperationResistences;
    private HandlerUtils.HandlerContainer handlerManageOperationPocInfos;
    private HandlerUtils.HandlerContainer handlerManageOperationSupports;
    private HandlerUtils.HandlerContainer handlerSetFirstCrossTrend;
    private HandlerUtils.HandlerContainer handlerOpenedOperationsRefresh;
    private HandlerUtils.HandlerContainer handlerRefreshMissingTime;
    private HandlerUtils.HandlerContainer handlerOpenGraphPanelForSymbol;
    private HandlerUtils.HandlerContainer handlerCrossExecuteRatesRequest;
    private HandlerUtils.HandlerContainer handlerCreateSocket;

    private FragmentCrossBinding binding;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The binding is inflated before the state check so the shutdown path can still return a
        // root view.
        binding = FragmentCrossBinding.inflate(inflater, container, false);
        View root = binding.getRoot();
        // When the activity's required state is missing, the app navigates to the shutdown
        // destination and returns before any view model, handler or observer is set up, which is
        // why onViewCreated and onDestroy guard HandlerManager.
        if(!getMainActivity().CheckIfNeededVariablesOkAndShutDownIfEmpty()){
            NavHostFragment navHostFragment = (NavHostFragment) getMainActivity().
                    getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
            NavController navController = navHostFragment.getNavController();
            navController.navigate(R.id.navigation_shutdown);
            return root;
        }

        // Drops any back callback left registered by a previous screen before this one registers
        // its own.
        getMainActivity().UnregisterCallbackForBackPressed();

        // Created directly rather than through ViewModelProvider, so it lives only as long as this
        // fragment instance; it must exist before the observer below is attached.
        strategyViewModel = new StrategyViewModel();

        SetTradingTimeRangesChangeObserver();

        // A symbol left by an earlier instance re-arms the activity's open-graph flags, so the
        // graph child's OnViewCreated path opens it again.
        if(tradeGraphPanelSymbol != null){
            getMainActivity().OpenGraphForSymbolToBeManaged = true;
            getMainActivity().OpenGraphForSymbolToBeManagedInProgress = false;
            getMainActivity().OpenGraphForSymbolToBeManagedRequestInProgress = false;
        }

        if(getArguments() != null && getArguments().getString("symbol") != null ||
                tradeGraphPanelSymbol != null) {
            // The argument wins over the static symbol: argument "A" with static "B" gives
            // ArgSymbol "A".
            ArgSymbol = getArguments() != null && getArguments().getString("symbol") != null?
                    getArguments().getString("symbol"):tradeGraphPanelSymbol;
            // The static symbol is consumed here, and the panel is made visible at once so the
            // graph can load into it; OpenGraphPanelForSymbol later skips its own animation
            // because the panel is already visible.
            if(ArgSymbol != null && getMainActivity().OpenGraphForSymbolToBeManaged){
                tradeGraphPanelSymbol = null;
                if(binding.tradeGraphTrendLayout.getVisibility() != View.VISIBLE){
                    Animation animShow = AnimationUtils.loadAnimation(super.getContext(), R.anim.popup_show);
                    binding.tradeGraphTrendLayout.startAnimation(animShow);
                    binding.tradeGraphTrendLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        // Arriving from a closed-operation detail: back presses are routed to return there, and
        // the list scrolls to this symbol once crosses load.
        if(getArguments() != null && getArguments().getString("symbolStatistics") != null) {
            ArgSymbolStatistics = getArguments().getString("symbolStatistics");
            ManageOnBackPressedForClosedOperationComingCalls();
            GotoSymbolStatisticsToBeManaged = true;
        }

        // Both view models are scoped to this fragment through ViewModelProvider, so they are kept
        // across configuration changes, unlike strategyViewModel.
        crossViewModel =
                new ViewModelProvider(this).get(CrossViewModel.class);
        tradeViewModel =
                new ViewModelProvider(this).get(TradeViewModel.class);
        // Handlers must exist before SetupFragment, which posts the polling loops on them.
        CreateHandlers();
        SetupFragment(true);
        SetBackgroundForegroundBehaviour();
        // Passing false keeps the panel visible, as it was just shown above for a pending symbol;
        // otherwise it is hidden.
        SetTradeGraphPanel(ArgSymbol == null || !getMainActivity().OpenGraphForSymbolToBeManaged);
        SetBalanceChangedListener();
        SetCrossListViewScrollBehaviour();
        SetSearchBehaviour();

        return root;
    }

    private void CreateHandlers(){
        // All named containers below share this manager, so StopHandlers and SetReadyToRun act on
        // every job at once.
        HandlerManager = new HandlerUtils.MainLooperHandlerManager(this.getClass().getName(), false);
        handlerManageOperationResistences = HandlerManager.GetHandlerContainer("handlerManageOperationResistences");
        handlerManageOperationPocInfos = HandlerManager.GetHandlerContainer("handlerManageOperationPocInfos");
        handlerManageOperationSupports = HandlerManager.GetHandlerContainer("handlerManageOperationSupports");
        handlerSetFirstCrossTrend = HandlerManager.GetHandlerContainer("handlerSetFirstCrossTrend");
        handlerOpenedOperationsRefresh = HandlerManager.GetHandlerContainer("handlerOpenedOperationsRefresh");
        handlerRefreshMissingTime = HandlerManager.GetHandlerContainer("handlerRefreshMissingTime");
        handlerOpenGraphPanelForSymbol = HandlerManager.GetHandlerContainer("handlerOpenGraphPanelForSymbol");
        handlerCrossExecuteRatesRequest = HandlerManager.GetHandlerContainer("handlerCrossExecuteRatesRequest");
        handlerCreateSocket = HandlerManager.GetHandlerContainer("handlerCreateSocket");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //Stoppo tutti gli handler di questa classe e le classi figlie
        try {
            // Failures are swallowed, for example when onCreateView took the shutdown path and
            // HandlerManager is null.
            HandlerManager.StopHandlers();
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Public teardown that stops every handler, detaches the observers, empties the list adapter,
     * tears down the graph child and destroys both sockets, continuing past each step that fails.
     */
    public void DestroyFragment(){
        //Stoppo tutti gli handler di questa classe e le classi figlie
        try {
            HandlerManager.StopHandlers();
        }
        catch (Exception ex)
        {
        }

        // Each removal is wrapped on its own, because getViewLifecycleOwner throws once the view
        // is gone and one failure must not skip the remaining steps.
        try{
            strategyViewModel.TradingTimeRanges.removeObservers(getViewLifecycleOwner());
        }  catch (Exception ex) {
        }
        try{
            crossViewModel.Crosses.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {
        }
        try{
            crossViewModel.UpdateCrossSummaryCompleted.removeObservers(getViewLifecycleOwner());
        }catch (Exception ex) {
        }
        try{
            tradeViewModel.CurrentProfit.removeObservers(getViewLifecycleOwner());
        }catch (Exception ex) {
        }

        // The adapter was given the view models and this fragment, so it is cleared and detached
        // from the list.
        if(binding != null) {
            CrossAdapter crossAdapter = (CrossAdapter) binding.crossList.getAdapter();
            if (crossAdapter != null) {
                crossAdapter.ClearAdapters();
                crossAdapter.ClearReferences();
                crossAdapter.clear();
            }
            binding.crossList.setAdapter(null);
        }

        if(graphFragment != null){
            graphFragment.DestroyFragment();
        }

        // Turning IsRunning off makes any loop that still fires skip its work before the sockets
        // are destroyed.
        crossViewModel.IsRunning = false;
        strategyViewModel.IsRunning = false;
        tradeViewModel.IsRunning = false;
        crossViewModel.DestroyCrossSocket();
        tradeViewModel.DestroyTradeSocket();
    }

    @Override
    public void onResume() {
        super.onResume();
        NavController navController = Navigation.findNavController(getMainActivity(), R.id.nav_host_fragment_activity_main);
        // Search is enabled only when the current destination is the cross screen;
        // getCurrentDestination() is assumed non-null here.
        if(navController.getCurrentDestination().getId()==R.id.navigation_cross) {
            getMainActivity().SetSearchEnabled(true);
        }
    }

    private void SetSearchBehaviour(){
        // The search field belongs to the activity and outlives this view, so the watcher is
        // removed before being added to avoid registering it twice.
        getMainActivity().GetSearchCrossEditText().removeTextChangedListener(searchCrossTextWatcher);
        getMainActivity().GetSearchCrossEditText().addTextChangedListener(searchCrossTextWatcher);
    }

    /**
     * Jumps the list to the first cross whose symbol contains the typed text, ignoring case:
     * typing "usd" selects the first symbol containing "USD".
     */
    TextWatcher searchCrossTextWatcher = new TextWatcher() {
        // False when text was typed while no crosses were loaded, which makes afterTextChanged
        // clear the field. It is set back to true whenever crosses exist, match or not, and keeps
        // its value when the text is empty.
        boolean validInput = true;
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            if(binding == null) {
                return;
            }
            // Reads the field from the activity rather than the CharSequence argument; any failure
            // leaves the empty string, which ends the call.
            String searching = "";
            try {
                searching = getMainActivity().GetSearchCrossEditText().getText().toString();
            }
            catch (Exception ex){
                //do nothing
            }
            if(searching == null || searching.equals("")) {
                return;
            }
            try {
                // With no crosses loaded the input is rejected and cleared instead of searching an
                // empty list.
                if(crossViewModel == null ||
                        crossViewModel.Crosses == null ||
                        !crossViewModel.Crosses.isInitialized() ||
                        crossViewModel.Crosses.getValue().stream().count() <= 0){
                    validInput = false;
                    return;
                }
                validInput = true;
                String search = searching;
                Optional<Cross> crossOptional = crossViewModel.Crosses.getValue().stream().filter(c -> c.Symbol.toUpperCase().contains(search.toUpperCase())).findFirst();
                if(crossOptional.isPresent() != true){
                    return;
                }
                // indexOf finds the first element equal to the match; this is the row's position
                // in the list only while the adapter shows this list in the same order.
                int index = crossViewModel.Crosses.getValue().indexOf(crossOptional.get());
                binding.crossList.setSelection(index);
                // Requests trend data for just the matched row, since SetCrossTrend with an index
                // covers that single position.
                SetCrossTrend(index);
            }
            catch (Exception ex){
                //do nothing
            }
        }

        public void afterTextChanged(Editable s) {
            // The watcher is taken off while clearing the text, otherwise setText("") would
            // re-enter onTextChanged and afterTextChanged.
            if(!validInput){
                getMainActivity().GetSearchCrossEditText().removeTextChangedListener(this);
                getMainActivity().GetSearchCrossEditText().setText("");
                getMainActivity().GetSearchCrossEditText().addTextChangedListener(this);
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Closing the panel here also clears the static symbol and resets the back callback before
        // the view goes away.
        if(tradeGraphPanelShown){
            CloseGraphPanel();
        }
        getMainActivity().GetSearchCrossEditText().removeTextChangedListener(searchCrossTextWatcher);
        super.onDestroyView();
        // Observers, posted runnables and the watcher check binding for null after this point.
        binding = null;
    }

    private void ManageOnBackPressedForClosedOperationComingCalls(){
        // Registered only when both the statistics symbol and its group id arrived as arguments;
        // otherwise back keeps its default handling.
        if(getArguments() != null && getArguments().getString("symbolStatistics") != null && getArguments().getString("symbolStatisticsGroupId") != null) {
            OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
                @Override
                public void handleOnBackPressed() {
                    // While the graph panel is open this callback does nothing, but
                    // RegisterBackPressed has then swapped in the graph callback, and
                    // CloseGraphPanel calls this method again to restore this one.
                    if(!tradeGraphPanelShown){
                        // The group id is left on the activity for the closed-operation detail
                        // screen, then this callback is removed and back is dispatched again so
                        // the next handler runs instead of this one.
                        getMainActivity().ClosedOperationGroupIdDetailsToOpen = getArguments().getString("symbolStatisticsGroupId");
                        getMainActivity().UnregisterCallbackForBackPressed();
                        getMainActivity().getOnBackPressedDispatcher().onBackPressed();
                    }
                }
            };

            // The earlier callback is unregistered before this one is registered, the order used
            // at every registration in this class.
            getMainActivity().UnregisterCallbackForBackPressed();
            getMainActivity().RegisterCallbackForBackPressed(callback);
        }
    }

    private void SetupFragment(boolean refresh){
        UserAuthorization userAuthorization = getMainActivity().UserAuthorization;
        // refresh triggers a full reload of crosses with the standard retry count; onCreateView
        // always passes true.
        if(refresh){
            this.crossViewModel.SetCross(userAuthorization, getMainActivity().TradingAccountSymbols,HttpUtils.RetryCount, 0);
        }
        // Sockets are created before the list is built; SetCrossListView reads
        // crossViewModel.Crosses immediately to fill the adapter.
        this.tradeViewModel.CreateTradeSocket(userAuthorization, getMainActivity().TradingAccountSymbols, getMainActivity().webPubSubMessageMgr);
        this.crossViewModel.CreateCrossSocket(userAuthorization, getMainActivity().webPubSubMessageMgr);
        SetCrossListView();
        SetPocResistenceSupport();
    }

    private void SetTradingTimeRangesChangeObserver(){
        // Acts only on emissions caused by a save, delete or undo from the strategy editing; each
        // flag is cleared here after its step, so later emissions fall through every branch.
        this.strategyViewModel.TradingTimeRanges.observe(getViewLifecycleOwner(), new Observer<List<TradingTimeRange>>(){
            @Override
            public void onChanged(List<TradingTimeRange> tradingTimeRanges) {
                if(strategyViewModel.SavingInProgress || strategyViewModel.DeletingInProgress || strategyViewModel.UndoInProgress){
                    crossViewModel.SetCrossesTradingTimeRanges(tradingTimeRanges);
                }
                if(strategyViewModel.SavingInProgress || strategyViewModel.DeletingInProgress){
                    // Save and delete replace all symbol-specific ranges kept on the activity,
                    // those with a Symbol, with copies of the new ones that have an id; ranges
                    // with a null Symbol are account-wide and kept.
                    getMainActivity().TradingAccountTimeRanges.removeIf(t -> t.Symbol != null);
                    tradingTimeRanges.stream().filter(t -> t.TradingTimeRangeId != null).forEach(t -> {
                        getMainActivity().TradingAccountTimeRanges.add(new TradingTimeRange(t.TradingTimeRangeId, t.TimeFrom, t.TimeTo, t.TimeFromUtc, t.TimeToUtc, t.Symbol));
                    });
                    getMainActivity().TriggerNotificationPatternCheck();
                }
                if(strategyViewModel.SavingInProgress) {
                    strategyViewModel.SavingInProgress = false;
                    Toast.makeText(getContext(), "SALVATAGGIO EFFETTUATO", Toast.LENGTH_SHORT).show();
                }
                if(strategyViewModel.DeletingInProgress) {
                    strategyViewModel.DeletingInProgress = false;
                    Toast.makeText(getContext(), "ELIMINAZIONE EFFETTUATA", Toast.LENGTH_SHORT).show();
                }
                // Undo only pushes the ranges to the crosses, without touching the activity's list
                // or showing a toast.
                if(strategyViewModel.UndoInProgress){
                    strategyViewModel.UndoInProgress = false;
                }
            }
        });
    }

    private void CloseGraphPanel(){
        // Search was disabled while the graph was open and is enabled again here.
        getMainActivity().SetSearchEnabled(true);
        if(graphFragment != null) {
            graphFragment.HideHandOnGraph();
        }
        tradeGraphPanelShown = false;
        if(graphFragment != null) {
            graphFragment.ClearGraphFragmentData(true);
        }
        // Makes the next tick of the 30 second loop redraw the list, which it skipped while the
        // panel was shown.
        LastCrossListMacroUpdateMissingTimeForceRefresh = true;
        // Clearing the static symbol stops a later instance from reopening this graph.
        tradeGraphPanelSymbol = null;
        // Back handling falls back to the statistics callback, when the arguments call for one, or
        // to none.
        getMainActivity().UnregisterCallbackForBackPressed();
        ManageOnBackPressedForClosedOperationComingCalls();
        // Null when SetTradeGraphPanel returned early.
        if(tradeGraphPanel != null) {
            Animation animHide = AnimationUtils.loadAnimation(super.getContext(), R.anim.popup_hide);
            tradeGraphPanel.startAnimation(animHide);
            tradeGraphPanel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // Both child fragments are created here, after their container views exist in the inflated
        // layout.
        SetGraphFragment();
        SetMacroFragment();
        // The listener removes itself on the first layout pass, so the handler manager is flagged
        // ready only once per view.
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // layout inflated
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // HandlerManager is null when onCreateView took the shutdown path.
                        if(HandlerManager != null) {
                            HandlerManager.SetReadyToRun(true);
                        }
                    }
                });
    }

    private void CloseOperation(Operation operation){
        // IsRunning is off while the close request is sent, so the polling loops skip that pass,
        // then on again; the operation is marked IsClosing before the call.
        tradeViewModel.IsRunning = false;
        operation.IsClosing = true;
        tradeViewModel.CloseOperation(operation.BrokerName, operation.AccountNumber,operation.Ticket, 100.0, null, getMainActivity().UserAuthorization, getContext());
        tradeViewModel.IsRunning = true;
    }

    public void OpenMacroDetails(Date macroDate, List<Integer> daysHistory, String macro) {
        if(binding == null) {
            return;
        }

        // Search is closed and disabled while the macro panel is up; CloseMacroPanel enables it
        // again.
        getMainActivity().CloseSearchCrossEditText(false);
        getMainActivity().SetSearchEnabled(false);

        macroFragment.SetupMacroSymbol(macro);
        macroFragment.SetFilteredMacroView(macroDate, daysHistory,true);

        Animation animShow = AnimationUtils.loadAnimation(super.getContext(), R.anim.popup_show);
        binding.crossMacroLayout.startAnimation(animShow);
        binding.crossMacroLayout.setVisibility(View.VISIBLE);
        // Back then closes the macro panel instead of the default action.
        RegisterBackPressed(BackFromType.Macro);
    }

    private void SetPocResistenceSupport() {
        // The three loops share one shape: any pending run is removed, the first run is posted at
        // once, and each run re-posts itself every 1000 ms while the app is in the foreground. In
        // the background the chain stops, and ON_START posts it again.
        handlerManageOperationResistences.MainLooperHandler.removeCoordinatedCallback();
        handlerManageOperationResistences.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
            @Override
            public void run() {
                long initialParentContainerHandlerId = handlerManageOperationResistences.MainLooperHandler.InitialParentContainerHandlerId;
                //DO LOGIC//
                if(tradeViewModel.IsRunning && !tradeViewModel.IsGettingOperationResistences) {
                    // Skipped while a previous fetch is still marked in progress. The second
                    // argument is true only on the first call in this fragment instance, since the
                    // flag is never reset.
                    tradeViewModel.ManageOperationResistences(getMainActivity().UserAuthorization, !firstLoadingExecutedManageOperationResistences);
                    firstLoadingExecutedManageOperationResistences = true;
                }
                //AUTO RE-CALL//
                if(MainActivity.AppIsForegroundRunning) {
                    // The id captured at the start of the run is passed back unchanged on each
                    // re-post.
                    handlerManageOperationResistences.MainLooperHandler.postDelayedCoordinated(this, handlerManageOperationResistences.HandlerId, initialParentContainerHandlerId, 1000);
                }
            }
        }, handlerManageOperationResistences.HandlerId, 0);

        // Same loop as above, for supports.
        handlerManageOperationSupports.MainLooperHandler.removeCoordinatedCallback();
        handlerManageOperationSupports.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
            @Override
            public void run() {
                long initialParentContainerHandlerId = handlerManageOperationSupports.MainLooperHandler.InitialParentContainerHandlerId;
                //DO LOGIC//
                if(tradeViewModel.IsRunning && !tradeViewModel.IsGettingOperationSupports) {
                    tradeViewModel.ManageOperationSupports(getMainActivity().UserAuthorization, !firstLoadingExecutedManageOperationSupports);
                    firstLoadingExecutedManageOperationSupports = true;
                }
                //AUTO RE-CALL//
                if(MainActivity.AppIsForegroundRunning) {
                    handlerManageOperationSupports.MainLooperHandler.postDelayedCoordinated(this, handlerManageOperationSupports.HandlerId, initialParentContainerHandlerId, 1000);
                }
            }
        }, handlerManageOperationSupports.HandlerId, 0);

        // Same loop again, for PocInfos.
        handlerManageOperationPocInfos.MainLooperHandler.removeCoordinatedCallback();
        handlerManageOperationPocInfos.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
                    @Override
                    public void run() {
                        long initialParentContainerHandlerId = handlerManageOperationPocInfos.MainLooperHandler.InitialParentContainerHandlerId;
                        //DO LOGIC//
                        if(tradeViewModel.IsRunning && !tradeViewModel.IsGettingOperationPocInfos) {
                            tradeViewModel.ManageOperationPocInfos(getMainActivity().UserAuthorization, !firstLoadingExecutedManageOperationPocInfos);
                            firstLoadingExecutedManageOperationPocInfos = true;
                        }
                        //AUTO RE-CALL//
                        if(MainActivity.AppIsForegroundRunning) {
                            handlerManageOperationPocInfos.MainLooperHandler.postDelayedCoordinated(this, handlerManageOperationPocInfos.HandlerId, initialParentContainerHandlerId, 1000);
                        }
                    }
                }, handlerManageOperationPocInfos.HandlerId,0);
    }
    /**
     * Set after the first call of each loop and never reset, so only the first call per fragment
     * instance gets true.
     */
    private boolean firstLoadingExecutedManageOperationResistences = false;
    private boolean firstLoadingExecutedManageOperationSupports = false;
    private boolean firstLoadingExecutedManageOperationPocInfos = false;

    /**
     * Y positions of the current touch gesture, used to find its direction on release.
     */
    private List<Float> scrollYList = new ArrayList<>();
    private void SetCrossListViewScrollBehaviour(){
        if(binding == null){
            return;
        }
        // Snaps the list so a whole row sits at the top after a drag.
        binding.crossList.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if(binding ==  null){
                    return false;
                }
                int action = event.getAction();
                switch (action)
                {
                    // Down and move both record Y, but only the first entry is compared on
                    // release.
                    case MotionEvent.ACTION_DOWN:
                        scrollYList.add(event.getY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        scrollYList.add(event.getY());
                        break;
                    case MotionEvent.ACTION_UP:
                        if(scrollYList.stream().count() > 0){
                            // A positive difference means the finger moved down, toward earlier
                            // rows: down at 300 and up at 420 gives 120, so the first visible row
                            // snaps to the top; a negative value targets the next row.
                            float difference = event.getY() - scrollYList.get(0);
                            // Nothing is snapped when only one row is visible, and in that case
                            // the recorded positions are not cleared either.
                            if (binding.crossList.getFirstVisiblePosition() != binding.crossList.getLastVisiblePosition()) {
                                int nextVisibleItemIndex = binding.crossList.getFirstVisiblePosition() + (difference > 0 ? 0 : 1);
                                if(nextVisibleItemIndex >= 0 && nextVisibleItemIndex < binding.crossList.getCount()) {
                                    binding.crossList.getAdapter().getView(nextVisibleItemIndex, null, binding.crossList).measure(0, 0);
                                    if (difference > 0)
                                        binding.crossList.smoothScrollToPositionFromTop(nextVisibleItemIndex, 0);
                                    if (difference < 0) {
                                        View nextVisibleItem = binding.crossList.getChildAt(1);
                                        // Moving up snaps to the next row only if the child at
                                        // index 1 has at least 50 dp visible above the list
                                        // bottom: with 2 px per dp, a 1000 px list and that
                                        // child's top at 920 px leaves 80 px, under 100, so no
                                        // snap.
                                        if (nextVisibleItem != null && (binding.crossList.getHeight() - nextVisibleItem.getTop()) >= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getContext().getResources().getDisplayMetrics())) {
                                            binding.crossList.smoothScrollToPositionFromTop(nextVisibleItemIndex, 0);
                                        }
                                    }
                                }
                                scrollYList.clear();
                            }
                        }
                        // Returning true consumes the up event, so the ListView's own handling of
                        // it is skipped.
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * Set from outside this class before a signal change; the next non-empty Crosses emission
     * shows the toast with IsChangingSignalBehaviourTo and resets both.
     */
    public boolean IsChangingSignalBehaviour = false;
    public String IsChangingSignalBehaviourTo = null;
    private void SetCrossListView(){
        if(binding == null) {
            return;
        }
        // Without a selected trading account no adapter or observers are set; that account's
        // IsTradingEnabled is fixed in the adapter at creation.
        Optional<TradingAccount> selectedTradingAccount = getMainActivity().UserAuthorization.TradingAccounts.stream().filter(ta -> ta.IsSelected == true).findFirst();
        if(!selectedTradingAccount.isPresent()) {
            return;
        }
        boolean isTradingEnabled = selectedTradingAccount.get().IsTradingEnabled;

        // The adapter gets a copy of the current crosses and only the account-wide time ranges,
        // those with a null Symbol.
        CrossAdapter crossAdapter = new CrossAdapter(super.getContext(), crossViewModel.Crosses.getValue().stream().collect(Collectors.toList()), crossViewModel, tradeViewModel, getMainActivity().TradingAccountTimeRanges.stream().filter(t -> t.Symbol == null).collect(Collectors.toList()), getMainActivity().TradingAccountSymbols, isTradingEnabled,this, strategyViewModel, getMainActivity().UserAuthorization);
        crossAdapter.setNotifyOnChange(true);
        binding.crossList.setAdapter(crossAdapter);
        this.crossViewModel.Crosses.observe(getViewLifecycleOwner(),new Observer<List<Cross>>() {
            @Override
            public void onChanged(List<Cross> crossList)
            {
                // Empty lists are ignored entirely, leaving the adapter and all flags as they
                // were.
                if(crossList.size() > 0) {
                    FragmentCrossBinding binding = CrossFragment.this.binding;
                    List<TradingTimeRange> tradingTimeRanges = new ArrayList<TradingTimeRange>();
                    // The ranges of all crosses are gathered into the strategy view model, so it
                    // holds the current set.
                    crossList.stream().filter(data -> data.TradingTimeRanges.stream().count() > 0).forEach(t -> t.TradingTimeRanges.forEach(trt -> tradingTimeRanges.add(trt)));
                    strategyViewModel.SetTradingTimeRangeList(tradingTimeRanges);
                    // Equivalent to: not external, or no switch and no current change in progress.
                    // External with SwitchInProgress true leaves the adapter as is, yet the
                    // external flag is still cleared below.
                    if (!crossViewModel.CrossesChangeFromExternalSource || crossViewModel.CrossesChangeFromExternalSource && crossViewModel.SwitchInProgress != true && crossViewModel.CurrentChangeInProgress == null) {
                        crossAdapter.UpdateCrosses(crossList);
                        crossAdapter.notifyDataSetChanged();
                    }
                    crossViewModel.CrossesChangeFromExternalSource = false;
                    if(crossList.stream().count() > 0) {
                        getMainActivity().TriggerNotificationPatternCheck();
                    }
                    if(IsChangingSignalBehaviour && IsChangingSignalBehaviourTo != null){
                        Toast.makeText(getContext(), "SEGNALE " + IsChangingSignalBehaviourTo, Toast.LENGTH_SHORT).show();
                    }
                    IsChangingSignalBehaviourTo = null;
                    IsChangingSignalBehaviour = false;

                    // Jumps once to the symbol from the statistics screen; the flag is cleared
                    // only when the symbol is found.
                    if (crossList.stream().count() > 0 && ArgSymbolStatistics != null && GotoSymbolStatisticsToBeManaged) {
                        Optional<Cross> crossOptional = crossList.stream().filter(c -> c.Symbol.equals(ArgSymbolStatistics)).findFirst();
                        if(crossOptional.isPresent()){
                            binding.crossList.setSelection(crossList.indexOf(crossOptional.get()));
                            GotoSymbolStatisticsToBeManaged = false;
                        }
                    }
                }
            }
        });

        // These loops start after the adapter is set, since they read it back from the list.
        SetCrossListMacroUpdateMissingTime();
        SetOpenedOperationsRefreshBehaviour();
        SetCrossListSetTrendBehaviour();

        this.crossViewModel.UpdateCrossSummaryCompleted.observe(getViewLifecycleOwner(),new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean completed)
            {
                // A finished summary update reloads the crosses and marks the resulting emission
                // as external, which the observer above uses to hold the adapter update during a
                // switch or change in progress.
                if(completed == true) {
                    crossViewModel.CrossesChangeFromExternalSource = true;
                    crossViewModel.SetCross(getMainActivity().UserAuthorization, getMainActivity().TradingAccountSymbols, HttpUtils.RetryCount, 0);
                }
            }
        });
    }

    private void SetCrossListSetTrendBehaviour(){
        if(binding == null) {
            return;
        }
        // Polls every 100 ms, starting 100 ms from now, until the list has rows, then loads trends
        // for the visible rows once; after that the scroll listener takes over.
        handlerSetFirstCrossTrend.MainLooperHandler.removeCoordinatedCallback();
        handlerSetFirstCrossTrend.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
            @Override
            public void run()
            {
                long initialParentContainerHandlerId = handlerSetFirstCrossTrend.MainLooperHandler.InitialParentContainerHandlerId;

                //Comportamento da Eseguire
                FragmentCrossBinding binding = CrossFragment.this.binding;
                // A missing binding ends the poll for good, since nothing is re-posted.
                if(binding == null) {
                    return;
                }
                if(binding == null || binding.crossList == null) {
                    return;
                }
                if(binding.crossList.getCount() > 0){
                    SetCrossTrend(null);
                }
                else if(MainActivity.AppIsForegroundRunning) {
                    handlerSetFirstCrossTrend.MainLooperHandler.postDelayedCoordinated(this, handlerSetFirstCrossTrend.HandlerId, initialParentContainerHandlerId, 100);
                }
            }
        }, handlerSetFirstCrossTrend.HandlerId, 100);
        binding.crossList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Trends are requested each time scrolling stops, for the rows then visible.
                    SetCrossTrend(null);
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Requests trend data for one row when element is given, or for every visible row. List
     * positions are used as indexes into crossViewModel.Crosses, so both must keep the same order.
     */
    private void SetCrossTrend(Integer element){
        if(binding == null) {
            return;
        }
        // Nothing is requested without the STATISTICS authorization.
        if(MainActivity.IsAuthorized("STATISTICS") != true){
            return;
        }
        // First visible 3 and last visible 7 checks rows 3 to 7; element 5 checks only row 5.
        int fromPosition = element != null ? element: binding.crossList.getFirstVisiblePosition();
        int toPosition = element != null ? element: binding.crossList.getLastVisiblePosition();
        for (int i = fromPosition; i <= toPosition; i++) {
            binding.crossList.getChildAt(i - fromPosition);
            // Check and set of TrendRequestInProgress happen under one lock, so overlapping calls
            // from scrolling and search send one request per cross. A cross is requested only
            // while one of its two trend values is missing.
            synchronized (this.TrendRequestInProgressSyncLock) {
                Cross cross = crossViewModel.Crosses.getValue().get(i);
                if (cross.TrendRequestInProgress != true && (cross.AverageRRRTrend == null || cross.CumulativeProfitTrend == null)) {
                    cross.TrendRequestInProgress = true;
                    crossViewModel.SetCrossTrend(cross.Symbol, cross.TradingAccountTrend, null, null, HttpUtils.RetryCount, 0);
                }
            }
        }
    }

    /**
     * Guards TrendRequestInProgress on the crosses; used only by SetCrossTrend.
     */
    private Object TrendRequestInProgressSyncLock = new Object();


    private void SetOpenedOperationsRefreshBehaviour(){
        handlerOpenedOperationsRefresh.MainLooperHandler.removeCoordinatedCallback();
        // Refreshes the operations to notify every second while trading is running and the app is
        // in the foreground.
        handlerOpenedOperationsRefresh.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
            @Override
            public void run() {
                long initialParentContainerHandlerId = handlerOpenedOperationsRefresh.MainLooperHandler.InitialParentContainerHandlerId;
                //DO LOGIC//
                if (tradeViewModel.IsRunning) {
                    tradeViewModel.SetOperationsToNotify();
                }
                //AUTO RE-CALL//
                if (MainActivity.AppIsForegroundRunning) {
                    handlerOpenedOperationsRefresh.MainLooperHandler.postDelayedCoordinated(this, handlerOpenedOperationsRefresh.HandlerId, initialParentContainerHandlerId, 1000);
                }
            }
        }, handlerOpenedOperationsRefresh.HandlerId, 0);
    }

    private void SetBalanceChangedListener() {

        // The emitted value is not read; each profit change just redraws all rows from Crosses,
        // unless a switch or change is in progress.
        this.tradeViewModel.CurrentProfit.observe(getViewLifecycleOwner(), new Observer<Double>() {
            @Override
            public void onChanged(Double balance)
            {
                FragmentCrossBinding binding = CrossFragment.this.binding;
                if(binding == null) {
                    return;
                }
                if(crossViewModel.SwitchInProgress != true && crossViewModel.CurrentChangeInProgress == null) {
                    CrossAdapter crossAdapter = (CrossAdapter) binding.crossList.getAdapter();
                    crossAdapter.UpdateCrosses(crossViewModel.Crosses.getValue());
                    crossAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Time of the last successful list refresh by the loop below; null until the first one.
     */
    private LocalDateTime LastCrossListMacroUpdateMissingTimeRefreshLocalDateTime = null;
    /**
     * Set by CloseGraphPanel so the next tick refreshes regardless of the 60 second rule.
     */
    public Boolean LastCrossListMacroUpdateMissingTimeForceRefresh = false;
    private void SetCrossListMacroUpdateMissingTime(){
        handlerRefreshMissingTime.MainLooperHandler.removeCoordinatedCallback();
        // First run after 1000 ms, then every 30 s while in the foreground.
        handlerRefreshMissingTime.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
            @Override
            public void run()
            {
                long initialParentContainerHandlerId = handlerRefreshMissingTime.MainLooperHandler.InitialParentContainerHandlerId;
                //DO LOGIC//
                FragmentCrossBinding binding = CrossFragment.this.binding;
                // A missing binding returns before the re-post, ending the loop.
                if(binding == null) {
                    return;
                }
                LocalDateTime currentLocalDateTime = LocalDateTime.now();
                // updateGrid is true only when a refresh happened before and more than 60 s have
                // passed since; the condition below also refreshes when none has happened yet or a
                // refresh is forced. With 30 s ticks after a refresh at t, the ticks at t+30 and
                // t+60 skip and t+90 refreshes.
                Boolean updateGrid = LastCrossListMacroUpdateMissingTimeRefreshLocalDateTime != null && (LastCrossListMacroUpdateMissingTimeRefreshLocalDateTime == null || java.time.Duration.between(LastCrossListMacroUpdateMissingTimeRefreshLocalDateTime, currentLocalDateTime).getSeconds() > 60);
                if (((LastCrossListMacroUpdateMissingTimeRefreshLocalDateTime == null)
                        || (updateGrid))
                        || LastCrossListMacroUpdateMissingTimeForceRefresh == true)
                {
                    // Skipped while the graph panel is shown, before crosses are loaded, and while
                    // a switch or change is in progress.
                    if (tradeGraphPanelShown != true && crossViewModel.Crosses.isInitialized() && crossViewModel.SwitchInProgress != true && crossViewModel.CurrentChangeInProgress == null && binding != null && binding.crossList != null) {
                        try {
                            if (crossViewModel.SwitchInProgress != true && crossViewModel.CurrentChangeInProgress == null) {
                                CrossAdapter crossAdapter = (CrossAdapter) binding.crossList.getAdapter();
                                crossAdapter.UpdateCrosses(crossViewModel.Crosses.getValue());
                                crossAdapter.notifyDataSetChanged();
                                // Timestamp and force flag change only after a successful update,
                                // so a failure is retried on the next tick.
                                LastCrossListMacroUpdateMissingTimeRefreshLocalDateTime = currentLocalDateTime;
                                LastCrossListMacroUpdateMissingTimeForceRefresh = false;
                            }
                        }
                        catch (Exception ex){
                            // Failures are logged, not thrown, so the loop keeps re-posting.
                            String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                            String errorMessage = ex.getMessage();
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, errorMessage, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                }
                //AUTO RE-CALL//
                if(MainActivity.AppIsForegroundRunning) {
                    handlerRefreshMissingTime.MainLooperHandler.postDelayedCoordinated(this, handlerRefreshMissingTime.HandlerId, initialParentContainerHandlerId, 30*1000);
                }
            }
        }, handlerRefreshMissingTime.HandlerId, 1000);
    }
    /**
     * Configures TradeFragment's static closed-operation filter for one symbol and signal, then
     * navigates to the trade screen on its ClosedOperations tab. Every case orders by Period
     * descending; they differ in the date range and in which one of MaxDrawDown, MaxProfit and
     * MaxPeak is set.
     */
    public void GotoStatisticsDetails(String symbol, String signal, boolean containsVirtualPosition, String selectedTab)
    {
        TradeFragment.AppliedClosedOperationFilter.Cross= symbol;
        TradeFragment.AppliedClosedOperationFilter.PositionType = signal;
        // OnlyRealPositions is the inverse of containsVirtualPosition.
        TradeFragment.AppliedClosedOperationFilter.OnlyRealPositions = !containsVirtualPosition;
        TradeFragment.AppliedClosedOperationFilter.FilteringRequestedByStatistics = true;
        TradeFragment.AppliedClosedOperationFilter.LastFilteredByStatistics = false;
        TradeFragment.AppliedClosedOperationFilter.FilterSymbolSignals = true;
        Bundle bundle = null;
        // selectedTab must not be null, since a switch on a null String throws. Unknown tabs leave
        // the date and max filters from the previous call in place, because the filter is static.
        switch (selectedTab)
        {
            case "TotalProfit":
                TradeFragment.AppliedClosedOperationFilter.FromDateTime = null;
                TradeFragment.AppliedClosedOperationFilter.ToDateTime = null;
                TradeFragment.AppliedClosedOperationFilter.MaxDrawDown = false;
                TradeFragment.AppliedClosedOperationFilter.MaxProfit = false;
                TradeFragment.AppliedClosedOperationFilter.MaxPeak = false;
                TradeFragment.AppliedClosedOperationFilter.OrderBy("Period", "Desc");
                break;
            case "MaxProfit":
                TradeFragment.AppliedClosedOperationFilter.FromDateTime = null;
                TradeFragment.AppliedClosedOperationFilter.ToDateTime = null;
                TradeFragment.AppliedClosedOperationFilter.MaxDrawDown = false;
                TradeFragment.AppliedClosedOperationFilter.MaxProfit = true;
                TradeFragment.AppliedClosedOperationFilter.MaxPeak = false;
                TradeFragment.AppliedClosedOperationFilter.OrderBy("Period", "Desc");
                break;
            case "CurrentDayProfit":
                LocalDate today = LocalDate.now();
                Calendar calendar = Calendar.getInstance();
                // Calendar months are zero-based, hence the minus one; both bounds become the same
                // moment, today at 00:00:00.
                calendar.set(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth(), 0, 0, 0);
                TradeFragment.AppliedClosedOperationFilter.FromDateTime = calendar.getTime();
                TradeFragment.AppliedClosedOperationFilter.ToDateTime =TradeFragment.AppliedClosedOperationFilter.FromDateTime;
                TradeFragment.AppliedClosedOperationFilter.MaxDrawDown = false;
                TradeFragment.AppliedClosedOperationFilter.MaxProfit = false;
                TradeFragment.AppliedClosedOperationFilter.MaxPeak = false;
                TradeFragment.AppliedClosedOperationFilter.OrderBy("Period", "Desc");
                break;
            case "MaxDrawDown":
                TradeFragment.AppliedClosedOperationFilter.FromDateTime = null;
                TradeFragment.AppliedClosedOperationFilter.ToDateTime = null;
                TradeFragment.AppliedClosedOperationFilter.MaxDrawDown = true;
                TradeFragment.AppliedClosedOperationFilter.MaxProfit = false;
                TradeFragment.AppliedClosedOperationFilter.MaxPeak = false;
                TradeFragment.AppliedClosedOperationFilter.OrderBy("Period", "Desc");
                break;
            case "MaxPeak":
                TradeFragment.AppliedClosedOperationFilter.FromDateTime = null;
                TradeFragment.AppliedClosedOperationFilter.ToDateTime = null;
                TradeFragment.AppliedClosedOperationFilter.MaxDrawDown = false;
                TradeFragment.AppliedClosedOperationFilter.MaxProfit = false;
                TradeFragment.AppliedClosedOperationFilter.MaxPeak = true;
                TradeFragment.AppliedClosedOperationFilter.OrderBy("Period", "Desc");
                break;
        }
        // The bundle only selects the tab; the filter values travel through the static fields set
        // above.
        bundle = new Bundle();
        bundle.putString("tab", "ClosedOperations");
        NavController navController = Navigation.findNavController(getMainActivity(), R.id.nav_host_fragment_activity_main);
        navController.navigate(R.id.navigation_trade, bundle);
    }

    private void SetMacroFragment() {
        // commit() schedules the transaction rather than running it, so the child's view is not
        // created yet when the listener is attached.
        macroFragment = new MacroFragment();
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.cross_macro_details_fragment_container, macroFragment)
                .commit();
        macroFragment.SetMacroFragmentEventListener(null);
        macroFragment.SetMacroFragmentEventListener(new MacroFragment.OnMacroFragmentEventListener() {
            @Override
            public void OnMacroClosed() {
                CloseMacroPanel();
            }

            @Override
            public void OnMacroGraphClosed() {
                // After the macro's own graph closes, back is pointed at closing the macro panel
                // again.
                RegisterBackPressed(BackFromType.Macro);
            }
        });
    }

    private void CloseMacroPanel(){
        if(binding == null) {
            return;
        }
        getMainActivity().SetSearchEnabled(true);
        Animation animHide = AnimationUtils.loadAnimation(super.getContext(), R.anim.popup_hide);
        binding.crossMacroLayout.startAnimation(animHide);
        binding.crossMacroLayout.setVisibility(View.INVISIBLE);

        // Back returns to closing the graph if it is still open behind the macro; otherwise the
        // callback is dropped.
        if(tradeGraphPanelShown){
            RegisterBackPressed(BackFromType.TradeGraph);
        }
        else{
            getMainActivity().UnregisterCallbackForBackPressed();
        }
    }

    private void SetGraphFragment() {
        graphFragment = new GraphFragment();
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.graph_trend_fragment_container, graphFragment)
                .commit();
        // The graph child reports closing, closed operations, view creation, loading, settings
        // changes and macro closing through this listener.
        graphFragment.SetGraphFragmentEventListener(new GraphFragment.OnGraphFragmentEventListener() {
            @Override
            public void OnGraphClosed() {
                CloseGraphPanel();
            }

            @Override
            public void OnOperationClosed() {
                // Closes every notified operation matching the panel's symbol, broker and account,
                // then the panel.
                String symbol = tradeGraphPanelSymbol;
                String brokerName = tradeGraphPanelBrokerName;
                String accountNumber = tradeGraphPanelAccountNumber;
                tradeViewModel.OperationsToNotify.getValue().stream().filter(p-> p.Symbol.equals(symbol) && p.BrokerName.equals(brokerName) && p.AccountNumber.equals(accountNumber)).forEach(operation -> {
                    CloseOperation(operation);
                });
                CloseGraphPanel();
            }

            @Override
            public void OnViewCreated() {
                // Opens the pending symbol only once the graph child's view exists and no open is
                // in progress; the run below re-checks every 500 ms until the graph socket reports
                // created.
                if(ArgSymbol != null && getMainActivity().OpenGraphForSymbolToBeManaged && !getMainActivity().OpenGraphForSymbolToBeManagedInProgress) {
                    handlerOpenGraphPanelForSymbol.MainLooperHandler.removeCoordinatedCallback();
                    handlerOpenGraphPanelForSymbol.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
                        @Override
                        public void run()
                        {
                            long initialParentContainerHandlerId = handlerOpenGraphPanelForSymbol.MainLooperHandler.InitialParentContainerHandlerId;

                            //Comportamento da Eseguire
                            if (graphFragment.GraphSocketCreated == true) {
                                // A timeframe requested through the activity wins over the
                                // selected account's default, and is stored as
                                // LastSelectedTimeframe, which OpenGraphPanelForSymbol keeps if it
                                // is one of its known values.
                                String graphTimeFrame = getMainActivity().OpenGraphForSymbolToBeManagedTimeframeToSet == null ? getMainActivity().UserAuthorization.TradingAccounts.stream().filter(t -> t.IsSelected == true).findFirst().get().TradingTimeframe : getMainActivity().OpenGraphForSymbolToBeManagedTimeframeToSet;
                                GraphFragment.LastSelectedTimeframe = graphTimeFrame;
                                // The in-progress flag stops a second open while this one waits;
                                // OnGraphLoaded clears it.
                                if (getMainActivity().OpenGraphForSymbolToBeManagedInProgress != true) {
                                    getMainActivity().OpenGraphForSymbolToBeManagedInProgress = true;
                                    OpenGraphPanelForSymbol(ArgSymbol);
                                }
                            } else if (MainActivity.AppIsForegroundRunning) {
                                handlerOpenGraphPanelForSymbol.MainLooperHandler.postDelayedCoordinated(this, handlerOpenGraphPanelForSymbol.HandlerId, initialParentContainerHandlerId, 500);
                            }
                        }
                    }, handlerOpenGraphPanelForSymbol.HandlerId, 0);
                }
            }

            @Override
            public void OnGraphLoaded() {
                // Once the pending symbol's graph has loaded, all three activity flags are cleared
                // so later view creations don't open it again.
                if(ArgSymbol != null && getMainActivity().OpenGraphForSymbolToBeManaged == true){
                    getMainActivity().CloseToolbarNotificationPanel();
                    getMainActivity().OpenGraphForSymbolToBeManaged = false;
                    getMainActivity().OpenGraphForSymbolToBeManagedInProgress = false;
                    getMainActivity().OpenGraphForSymbolToBeManagedRequestInProgress = false;
                }
            }

            @Override
            public void OnGraphSymbolSettingsChanged(GraphViewModel.GraphHeaderInfo graphSymboSettings) {
                // Settings changed in the graph header are passed on to the crosses view model.
                crossViewModel.SetCrossSettings(graphSymboSettings);
            }

            @Override
            public void OnMacroClosed() {
                if(tradeGraphPanelShown){
                    RegisterBackPressed(BackFromType.TradeGraph);
                }
                else{
                    getMainActivity().UnregisterCallbackForBackPressed();
                }
            }
        });
    }

    /**
     * Builds a callback that closes the graph for TradeGraph or the macro panel for Macro; the
     * second assignment overrides the first only for Macro. It then takes the place of the
     * callback registered on the activity.
     */
    private void RegisterBackPressed(BackFromType _backFrom){
        OnBackPressedCallback tradeGraphCallback = (_backFrom == BackFromType.TradeGraph) ? new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                CloseGraphPanel();
            }
        } : null;

        tradeGraphCallback = (_backFrom == BackFromType.Macro) ? new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                CloseMacroPanel();
            }
        } : tradeGraphCallback;

        getMainActivity().UnregisterCallbackForBackPressed();
        getMainActivity().RegisterCallbackForBackPressed(tradeGraphCallback);
    }

    private enum BackFromType{
        TradeGraph, Macro
    }
    public void OpenGraphPanelForSymbol(String symbol){
        // Ignored while the panel is already marked shown. The panel appears now, but its state
        // fields are filled 500 ms later in the runnable.
        if(!tradeGraphPanelShown)
        {
            getMainActivity().CloseSearchCrossEditText(false);
            getMainActivity().SetSearchEnabled(false);
            // The graph is cleared and given the new header before the panel animates in.
            graphFragment.ClearGraphFragmentData(true);
            graphFragment.SetGraphHeaderInfo(symbol);
            graphFragment.SetLastSize();

            Animation animShow = AnimationUtils.loadAnimation(super.getContext(), R.anim.popup_show);
            // Already visible when onCreateView showed it for a pending symbol, in which case the
            // animation is skipped.
            if(tradeGraphPanel.getVisibility() != View.VISIBLE) {
                tradeGraphPanel.startAnimation(animShow);
                tradeGraphPanel.setVisibility(View.VISIBLE);
            }
            RegisterBackPressed(BackFromType.TradeGraph);

            //BLOCCO per Operazione in CORSO
            handlerCrossExecuteRatesRequest.MainLooperHandler.removeCoordinatedCallback();
            // Runs 500 ms later; removeCoordinatedCallback first drops a run still pending from an
            // earlier call.
            handlerCrossExecuteRatesRequest.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
                        @Override
                        public void run()
                        {
                            long initialParentContainerHandlerId = handlerCrossExecuteRatesRequest.MainLooperHandler.InitialParentContainerHandlerId;

                            //Comportamento da Eseguire
                            if(getMainActivity().OpenGraphForSymbolToBeManaged == true && getMainActivity().OpenGraphForSymbolToBeManagedRequestInProgress == true){
                                return;
                            }
                            tradeGraphPanelShown = true;
                            tradeGraphPanelSymbol = symbol;
                            // Each get() assumes the symbol exists in TradingAccountSymbols and
                            // that a trading account is selected.
                            tradeGraphPanelTradingAccountSymbol = getMainActivity().TradingAccountSymbols.stream().filter(t -> t.Symbol.equals(symbol)).findFirst().get().TradingAccountSymbol;
                            tradeGraphPanelBrokerName = getMainActivity().UserAuthorization.TradingAccounts.stream().filter(t -> t.IsSelected == true).findFirst().get().BrokerName;
                            tradeGraphPanelAccountNumber = getMainActivity().UserAuthorization.TradingAccounts.stream().filter(t -> t.IsSelected == true).findFirst().get().AccountNumber;
                            String graphTimeFrame = getMainActivity().UserAuthorization.TradingAccounts.stream().filter(t -> t.IsSelected == true).findFirst().get().TradingTimeframe;
                            // LastSelectedTimeframe is kept only if it is one of 1, 5, 15, 60, 240
                            // or D; any other value falls back to the account's timeframe, so "15"
                            // stays "15" and "30" becomes the account default.
                            if (GraphFragment.LastSelectedTimeframe != null){
                                graphTimeFrame= GraphFragment.LastSelectedTimeframe.equals("1") ? "1":graphTimeFrame;
                                graphTimeFrame= GraphFragment.LastSelectedTimeframe.equals("5") ? "5":graphTimeFrame;
                                graphTimeFrame= GraphFragment.LastSelectedTimeframe.equals("15") ? "15":graphTimeFrame;
                                graphTimeFrame= GraphFragment.LastSelectedTimeframe.equals("60") ? "60":graphTimeFrame;
                                graphTimeFrame= GraphFragment.LastSelectedTimeframe.equals("240") ? "240":graphTimeFrame;
                                graphTimeFrame= GraphFragment.LastSelectedTimeframe.equals("D") ? "D":graphTimeFrame;
                            }
                            GraphFragment.LastSelectedTimeframe = graphTimeFrame;

                            String currentOperationTicket = null;
                            String currentOperationPositionType = null;
                            List<Operation> etOperationsToEvaluate = null;

                            // If an operation is open for this symbol, broker and account, its
                            // ticket and position type are shown along with a copy of all notified
                            // operations; otherwise all three stay null.
                            Optional<Operation> operationOptional = tradeViewModel.OperationsToNotify.getValue().stream().filter(t -> t.Symbol.equals(tradeGraphPanelSymbol) && t.BrokerName.equals(tradeGraphPanelBrokerName) && t.AccountNumber.equals(tradeGraphPanelAccountNumber)).findFirst();
                            if(operationOptional.isPresent() == true) {
                                currentOperationTicket = operationOptional.get().Ticket;
                                currentOperationPositionType = operationOptional.get().PositionType;
                                etOperationsToEvaluate = tradeViewModel.OperationsToNotify.getValue().stream().collect(Collectors.toList());
                            }
                            // LastSelectedTimeframe now equals graphTimeFrame, so both calls use
                            // the same timeframe.
                            graphFragment.SetGraphFragmentData("OPEN", tradeGraphPanelSymbol, null, tradeGraphPanelTradingAccountSymbol, tradeGraphPanelBrokerName, tradeGraphPanelAccountNumber, currentOperationPositionType, (GraphFragment.LastSelectedTimeframe != null ? GraphFragment.LastSelectedTimeframe : graphTimeFrame), currentOperationTicket, etOperationsToEvaluate, 0, 400, null, null, false, tradeViewModel);
                            graphFragment.graphViewModel.ExecuteRatesRequest(tradeGraphPanelSymbol, tradeGraphPanelTradingAccountSymbol, tradeGraphPanelBrokerName, tradeGraphPanelAccountNumber, graphTimeFrame, "OPEN", 400, null, null, GraphViewModel.RatesRequestDirection.Right, false, getMainActivity().UserAuthorization);
                            // Marks the pending open's request as sent, which makes later runs
                            // return early until OnGraphLoaded.
                            if(getMainActivity().OpenGraphForSymbolToBeManaged == true){
                                getMainActivity().OpenGraphForSymbolToBeManagedRequestInProgress = true;
                            }
                        }
                }, handlerCrossExecuteRatesRequest.HandlerId, 500);
        }
    }

    /**
     * Ties the trade work to the view lifecycle: start and resume turn it on, pause turns it off.
     */
    private void SetBackgroundForegroundBehaviour()
    {
        getViewLifecycleOwner().getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                // On start or resume, missing activity state stops handling of that event.
                if (event == Lifecycle.Event.ON_START || event == Lifecycle.Event.ON_RESUME) {
                    if(getMainActivity().CheckIfNeededVariablesOkAndShutDownIfEmpty()!=true){
                        return;
                    }
                }
                // Resume flags the handler manager ready and lets the polling loops do their work.
                if(event == Lifecycle.Event.ON_RESUME){
                    HandlerManager.SetReadyToRun(true);
                    tradeViewModel.IsRunning = true;
                }

                // Pausing stops the trade polling work until the next ON_RESUME.
                if(event == Lifecycle.Event.ON_PAUSE){
                    tradeViewModel.IsRunning = false;
                }

                if(event == Lifecycle.Event.ON_START) {
                    // The trade socket is recreated 100 ms later, and the refreshes that stopped
                    // re-posting in the background start again, only if trading was not running,
                    // while IsRunning turns true at once, before the socket exists.
                    if(tradeViewModel.IsRunning!=true) {
                        handlerCreateSocket.MainLooperHandler.removeCoordinatedCallback();
                        handlerCreateSocket.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
                            @Override
                            public void run()
                            {
                                long initialParentContainerHandlerId = handlerCreateSocket.MainLooperHandler.InitialParentContainerHandlerId;

                                //Comportamento da Eseguire
                                if(getMainActivity() != null) {
                                    // Recreates the trade socket once the activity is attached;
                                    // otherwise retries every 500 ms while in the foreground.
                                    tradeViewModel.CreateTradeSocket(getMainActivity().UserAuthorization, getMainActivity().TradingAccountSymbols, getMainActivity().webPubSubMessageMgr);
                                }
                                else if(MainActivity.AppIsForegroundRunning) {
                                    handlerCreateSocket.MainLooperHandler.postDelayedCoordinated(this, handlerCreateSocket.HandlerId, initialParentContainerHandlerId, 500);
                                }
                            }
                        }, handlerCreateSocket.HandlerId, 100);
                        SetOpenedOperationsRefreshBehaviour();
                        SetCrossListMacroUpdateMissingTime();
                        SetPocResistenceSupport();
                    }
                    tradeViewModel.IsRunning = true;
                }
            }
        });
    }

    /**
     * With no static symbol the panel is marked closed and, when pannell is true, hidden; with one
     * set, both are left as they are.
     */
    private void SetTradeGraphPanel(boolean pannell){
        if(binding == null) {
            return;
        }
        tradeGraphPanel = binding.tradeGraphTrendLayout;
        if(tradeGraphPanelSymbol == null) {
            if(pannell){
                tradeGraphPanel.setVisibility(View.INVISIBLE);
            }
            tradeGraphPanelShown = false;
        }
    }
}
