/*
 * Drives a trading screen whose single switch chooses between two lists: a live list of open
 * operations, fed through the view model's socket, and a filtered, sorted list of closed
 * operations fetched on demand. An embedded chart panel sits on top of both. onCreateView wires
 * the observers, filter controls and listeners. onViewCreated adds the chart child fragment and,
 * after the first layout pass, lets the named handler loops run; those loops re-post themselves
 * every 200 to 1000 ms while the app is in the foreground. The closed-list filter and the expanded
 * groups are static, so they outlast a recreated view. Callbacks re-read binding and return once
 * onDestroyView has cleared it.
 */
package com.zenrelor.ui.trade;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.DateValidatorPointBackward;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.zenrelor.LogEntry;
import com.zenrelor.LogStorage;
import com.zenrelor.MainActivity;
import com.zenrelor.R;
import com.zenrelor.databinding.FragmentTradeBinding;
import com.zenrelor.entities.ClosedOperation;
import com.zenrelor.entities.ClosedOperationFilter;
import com.zenrelor.entities.CrossFilter;
import com.zenrelor.entities.Operation;
import com.zenrelor.entities.TradeOperationListSwitch;
import com.zenrelor.entities.TradingAccount;
import com.zenrelor.entities.UserAuthorization;
import com.zenrelor.ui.graph.GraphFragment;
import com.zenrelor.ui.graph.GraphViewModel;
import com.zenrelor.utils.DateUtils;
import com.zenrelor.utils.HandlerUtils;
import com.zenrelor.utils.HttpUtils;
import com.zenrelor.utils.SwipeDismissList;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Must be hosted by MainActivity. Nearly every method reads or writes that activity's shared
 * fields: UserAuthorization, TradingAccountSymbols, AppIsForegroundRunning and the
 * OpenGraphForSymbolToBeManaged flags. Those flags form an automatic chart request shared between
 * the activity and this fragment.
 */
public class TradeFragment extends Fragment {
    /**
     * Static, so the closed-list filter (cross, position type, dates, real-only, sort and Max
     * flags) is kept across fragment instances. SetClosedOperationFilters creates it with the
     * default single-day range on first use. Every closed-list, summary and report request reads
     * it.
     */
    public static ClosedOperationFilter AppliedClosedOperationFilter;
    /**
     * Static list of closed-operation group ids whose details are expanded. On each
     * ClosedOperations emission, the matching items get DetailsVisible and, if their logs are
     * empty, a log request. This keeps expansions across reloads of the list.
     */
    public static List<String> ClosedOperationDetailsOpened = new ArrayList<>();
    /**
     * ArgSymbol and ArgPositionType name the chart to open automatically; they come from the
     * arguments or from the static panel fields. Both being non-null while
     * OpenGraphForSymbolToBeManaged is true means a chart request is pending.
     */
    String ArgSymbol = null;
    String ArgPositionType = null;
    /**
     * Holds "OPEN" or "CLOSED" and is set by the switch listener. It decides whether the
     * empty-list text and the profit summary may show, and which mode the chart panel loads in.
     */
    public String TradeSwitchMode = "OPEN";
    private MainActivity singletoMainActivity = null;
    /**
     * Set in onCreateView and nulled in onDestroyView. Listeners, observers and posted runnables
     * copy it to a local and return when it is null, because they can fire after the view is gone.
     */
    private FragmentTradeBinding binding;
    private TradeViewModel tradeViewModel;
    /**
     * One manager owns every handler container below. All loops are posted through it, and all of
     * them are stopped together by StopHandlers in onDestroy and DestroyFragment.
     */
    private HandlerUtils.MainLooperHandlerManager HandlerManager;
    /**
     * One container per loop or delayed action, each fetched by name in CreateHandlers. Each
     * self-repeating runnable reads InitialParentContainerHandlerId when it starts. It passes that
     * id, with its container's HandlerId, to postDelayedCoordinated when it re-posts.
     */
    private HandlerUtils.HandlerContainer handlerExpandCollapseFilters;
    private HandlerUtils.HandlerContainer handlerSetTradeOperationSwitchSize;
    private HandlerUtils.HandlerContainer handlerTradeExecuteRatesRequest;
    private HandlerUtils.HandlerContainer handlerOpenGraphPanelForSymbol;
    private HandlerUtils.HandlerContainer handlerRefreshAdapter;
    private HandlerUtils.HandlerContainer handlerManageOperationAlerts;
    private HandlerUtils.HandlerContainer handlerManageOperationResistences;
    private HandlerUtils.HandlerContainer handlerManageOperationSupports;
    private HandlerUtils.HandlerContainer handlerManageOperationPocInfos;
    private HandlerUtils.HandlerContainer handlerManageOperationSymbolInfos;
    private HandlerUtils.HandlerContainer handlerOrderByClick;
    /**
     * These two flags swallow the first callback that the cross spinner, and the position-type
     * spinner or real-only checkbox, deliver after their initial value is set. That keeps the
     * restoring of a saved filter from triggering a reload. isFirstSelectionForPositionTypeFilter
     * is read by both the checkbox and the position-type spinner, so whichever fires first
     * consumes it.
     */
    private boolean isFirstSelectionForCrossFilter = true;
    private boolean isFirstSelectionForPositionTypeFilter = true;
    /**
     * Set true only after the first layout pass in onViewCreated, and false again in onDestroy,
     * DestroyFragment and onDestroyView. The automatic chart-opening loop waits on it before
     * touching the chart.
     */
    public boolean tradeFragmentViewCreated = false;
    /**
     * Set on a report-button click and cleared when a result arrives. SetReportRequestResult
     * values arriving at other times, such as the last value replayed to a new observer, therefore
     * show no toast.
     */
    private boolean SetReportRequestExecuting = false;
    /**
     * Each first-loading flag makes the first request of its polling loop pass true as the last
     * argument, and every later request pass false. Only the alerts flag is ever reset, when
     * ON_START finds the socket disconnected.
     */
    private boolean firstLoadingExecutedManageOperationAlerts = false;
    private boolean firstLoadingExecutedManageOperationResistences = false;
    private boolean firstLoadingExecutedManageOperationSupports = false;
    private boolean firstLoadingExecutedManageOperationPocInfos = false;
    private boolean firstLoadingExecutedManageOperationSymbolInfos = false;

    private GraphFragment graphFragment;
    /**
     * Set true only inside the delayed runnable of OpenGraphPanelForSymbol; set false by
     * CloseGraphPanel and SetTradeGraphPanel. While true, the one-second refresh loop stops
     * updating the open list and feeds the chart instead.
     */
    private boolean tradeGraphPanelShown;
    private ViewGroup tradeGraphPanel;
    /**
     * The symbol, date range, position type and group id of the shown chart are static. When
     * onCreateView finds symbol and position type still set, it turns them into a pending chart
     * request and clears them. CloseGraphPanel also clears them.
     */
    private static String tradeGraphPanelSymbol;
    private static Date tradeGraphPanelFromDateTimeUTC;
    private static Date tradeGraphPanelToDateTimeUTC;
    private static String tradeGraphPanelPositionType;
    private static String tradeGraphPanelGroupId;
    /**
     * Ticket, trading-account symbol, broker name and account number of the shown chart. They are
     * filled in the delayed part of OpenGraphPanelForSymbol. The refresh loop uses the ticket to
     * tell whether the charted operation is still open.
     */
    private String tradeGraphPanelTicket;
    private String tradeGraphPanelTradingAccountSymbol;
    private String tradeGraphPanelBrokerName;
    private String tradeGraphPanelAccountNumber;

    private MainActivity getMainActivity() {
        // A null from getActivity is not cached, so a later call tries again. The cast throws if
        // the host is any other activity.
        if (singletoMainActivity == null) {
            singletoMainActivity = (MainActivity) getActivity();
        }
        return singletoMainActivity;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        //INIZIALIZZAZIONE BINDING
        binding = FragmentTradeBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        //CONTROLLO PREVENTIVO DI ESISTENZA DELLE VARIABILI NECESSARIE
        if (!getMainActivity().CheckIfNeededVariablesOkAndShutDownIfEmpty()) {
            // When the activity reports missing required data, the code navigates to the shutdown
            // destination and returns the bare root. tradeViewModel and HandlerManager then stay
            // null, and onViewCreated returns at once when it sees HandlerManager null.
            NavHostFragment navHostFragment = (NavHostFragment) getMainActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
            navHostFragment.getNavController().navigate(R.id.navigation_shutdown);
            return root;
        }

        //INIT VIEWMODEL
        tradeViewModel = new ViewModelProvider(this).get(TradeViewModel.class);

        //CREAZIONE HANDLERS
        CreateHandlers();

        //SETTAGGIO BEHAVIOUR PER BACKGROUND E FOREGROUND
        SetBackgroundForegroundBehaviour();

        //UNREGISTRA EVENTI CALLBACK BACKPRESSED
        getMainActivity().UnregisterCallbackForBackPressed();

        //VERIFICA SE LA PANEL DEL GRAPH E' STATA APERTA
        if (tradeGraphPanelSymbol != null && tradeGraphPanelPositionType != null) {
            // A remaining static symbol and position type become a fresh automatic request: the
            // request flag is set and both progress flags are cleared. The chart-opening loop
            // registered in SetGraphFragment then starts over.
            getMainActivity().OpenGraphForSymbolToBeManaged = true;
            getMainActivity().OpenGraphForSymbolToBeManagedInProgress = false;
            getMainActivity().OpenGraphForSymbolToBeManagedRequestInProgress = false;
        }

        //VERIFICA SE E' STATO SELEZIONATO IL TICKER DA PARTE DEL SEGNALE
        if ((getArguments() != null && getArguments().getString("symbol") != null && getArguments().getString("positionType") != null)
                || tradeGraphPanelSymbol != null) {
            // Arguments carrying both symbol and positionType take precedence; otherwise the
            // static panel values are used.
            ArgSymbol = (getArguments().getString("symbol") != null && getArguments().getString("positionType") != null) ? getArguments().getString("symbol") : tradeGraphPanelSymbol;
            ArgPositionType = getArguments().getString("symbol") != null && getArguments().getString("positionType") != null ? getArguments().getString("positionType") : tradeGraphPanelPositionType;
            // With a pending request, the static fields are cleared right away and the panel is
            // shown with popup_show. The SetTradeGraphPanel call below is then told not to hide
            // it.
            if (ArgSymbol != null && ArgPositionType != null && getMainActivity().OpenGraphForSymbolToBeManaged) {
                tradeGraphPanelSymbol = null;
                tradeGraphPanelGroupId = null;
                tradeGraphPanelFromDateTimeUTC = null;
                tradeGraphPanelToDateTimeUTC = null;
                tradeGraphPanelPositionType = null;
                if (binding.tradeGraphLayout.getVisibility() != View.VISIBLE) {
                    Animation animation = AnimationUtils.loadAnimation(super.getContext(), R.anim.popup_show);
                    binding.tradeGraphLayout.startAnimation(animation);
                    binding.tradeGraphLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        //SETTAGGIO EVENTI PER LA MACRO DELLE OPERAZIONI
        SetOperationsMacro();

        //CREAZIONE E GESTIONE DELLE COMPONENTI DELLA VIEW (socket operazioni, elenco posizioni aperte, chiusura posizioni con swipe, profitti)
        SetupFragment();

        //VERIFICA SE E' STATO SELEZIONATO IL TICKER DA PARTE DEL SEGNALE
        SetTradeGraphPanel(ArgSymbol == null || ArgPositionType == null || !getMainActivity().OpenGraphForSymbolToBeManaged);

        //GESTIONE DELLE GESTIONE DEI FILTRI DELLE CHIUSE
        SetClosedOperationExpandCollapseFiltersBehaviour();
        // Creates the default filter when none exists yet. It must run before
        // SetClosedOperationListView and before the switch can be checked below, because the
        // closed observer and the switch listener both read AppliedClosedOperationFilter.
        SetClosedOperationFilters();

        //GESTIONE DELL'EVENTO SWITCH (background,thumb,label,expand-collapse pannello filtri)
        SetTradeOperationSwitchTextViewBehaviour();

        //GESTIONE LISTVIEW DELLE OPERAZIONI CHIUSE
        SetClosedOperationListView();
        // Its observer fills the profit, draw-down and peak labels of the closed-mode summary
        // whenever ClosedOperationStatistics changes.
        SetClosedOperationSummaryView();
        SetClosedOperationSendMail();

        // A "tab" argument equal to "ClosedOperations" checks the switch after all listeners
        // exist. The checked listener therefore runs at once and loads the closed list and
        // summary.
        if(getArguments() != null && getArguments().getString("tab") != null && getArguments().getString("tab").equals("ClosedOperations")){
            binding.TradeOperationSwitch.setChecked(true);
        }

        return root;
    }

    /**
     * Builds the manager, named after this class and created with false, and fetches one named
     * container per loop. It must run before any method that posts work, because those dereference
     * the container fields directly. The manager is made ready only in onViewCreated, after the
     * first layout pass.
     */
    private void CreateHandlers() {
        HandlerManager = new HandlerUtils.MainLooperHandlerManager(getClass().getName(), false);
        handlerOrderByClick = HandlerManager.GetHandlerContainer("handlerOrderByClick");
        handlerExpandCollapseFilters = HandlerManager.GetHandlerContainer("handlerExpandCollapseFilters");
        handlerSetTradeOperationSwitchSize = HandlerManager.GetHandlerContainer("handlerSetTradeOperationSwitchSize");
        handlerTradeExecuteRatesRequest = HandlerManager.GetHandlerContainer("handlerTradeExecuteRatesRequest");
        handlerOpenGraphPanelForSymbol = HandlerManager.GetHandlerContainer("handlerOpenGraphPanelForSymbol");
        handlerRefreshAdapter = HandlerManager.GetHandlerContainer("handlerRefreshAdapter");
        handlerManageOperationAlerts = HandlerManager.GetHandlerContainer("handlerManageOperationAlerts");
        handlerManageOperationResistences = HandlerManager.GetHandlerContainer("handlerManageOperationResistences");
        handlerManageOperationSupports = HandlerManager.GetHandlerContainer("handlerManageOperationSupports");
        handlerManageOperationPocInfos = HandlerManager.GetHandlerContainer("handlerManageOperationPocInfos");
        handlerManageOperationSymbolInfos = HandlerManager.GetHandlerContainer("handlerManageOperationSymbolInfos");
    }

    @Override
    public void onDestroy() {
        // When onCreateView returned early, HandlerManager is null and the resulting exception is
        // swallowed by the empty catch.
        super.onDestroy();

        //IMPOSTAZIONE DI BLOCCO DI ESECUZIONE DI HANDLER
        tradeFragmentViewCreated = false;

        //DISTRUZIONE WATCHGUARDS DEGLI HANDLERS
        try {
            HandlerManager.StopHandlers();
        } catch (Exception e) {
        }
    }

    /**
     * Public teardown that goes further than onDestroy. It stops the loops and detaches the
     * observers added with the view lifecycle owner. It empties and detaches every list and
     * spinner adapter, releases the chart child fragment and destroys the trade socket. Each
     * observer removal has its own try, so a failure does not skip the rest; getViewLifecycleOwner
     * throws once the view is gone.
     */
    public void DestroyFragment() {
        //IMPOSTAZIONE DI BLOCCO DI ESECUZIONE DI HANDLER
        tradeFragmentViewCreated = false;

        //DISTRUZIONE WATCHGUARDS DEGLI HANDLERS
        try {
            HandlerManager.StopHandlers();
        } catch (Exception e) {
        }

        //RIMOZIONE DEGLI OBSERVERS DEL LIVE DATA
        try {
            tradeViewModel.ClosedOperationStatistics.removeObservers(getViewLifecycleOwner());
        } catch (Exception e) {
        }
        try {
            tradeViewModel.SetReportRequestResult.removeObservers(getViewLifecycleOwner());
        } catch (Exception e) {
        }
        try {
            tradeViewModel.ClosedOperations.removeObservers(getViewLifecycleOwner());
        } catch (Exception e) {
        }
        try {
            tradeViewModel.CurrentProfit.removeObservers(getViewLifecycleOwner());
        } catch (Exception e) {
        }
        try {
            tradeViewModel.DayProfit.removeObservers(getViewLifecycleOwner());
        } catch (Exception e) {
        }
        try {
            tradeViewModel.Equity.removeObservers(getViewLifecycleOwner());
        } catch (Exception e) {
        }
        try {
            tradeViewModel.OperationsToNotify.removeObservers(getViewLifecycleOwner());
        } catch (Exception e) {
        }

        // Adapters, chart and socket are released only while binding still exists, that is before
        // onDestroyView. After that point, only the loops and observers above are handled.
        if (binding != null) {
            //DISTRUZIONE ADAPTERS
            ClosedOperationAdapter closedOperationAdapter = (ClosedOperationAdapter) binding.closedOperationsList.getAdapter();
            if (closedOperationAdapter != null) {
                closedOperationAdapter.ClearAdapters();
                closedOperationAdapter.ClearReferences();
                closedOperationAdapter.clear();
            }
            binding.closedOperationsList.setAdapter(null);
            ArrayAdapter positionTypeFilterArrayAdapter = (ArrayAdapter) binding.closedOperationFilterPositionTypeSpinner.getAdapter();
            if (positionTypeFilterArrayAdapter != null) {
                positionTypeFilterArrayAdapter.clear();
            }
            binding.closedOperationFilterPositionTypeSpinner.setAdapter(null);
            CrossFilterItemAdapter crossFilterItemArrayAdapter = (CrossFilterItemAdapter) binding.closedOperationFilterCrossSpinner.getAdapter();
            if (crossFilterItemArrayAdapter != null) {
                crossFilterItemArrayAdapter.clear();
            }
            binding.closedOperationFilterCrossSpinner.setAdapter(null);
            OperationAdapter operationAdapter = (OperationAdapter) binding.operationsList.getAdapter();
            if (operationAdapter != null) {
                operationAdapter.clear();
            }
            binding.operationsList.setAdapter(null);

            //RILASCIO RISORSE DEL FRAGMENT: GraphFragment
            if (graphFragment != null) {
                // graphFragment is created in onViewCreated, so it is null when the view was never
                // fully set up.
                graphFragment.DestroyFragment();
            }

            //DISATTIVAZIONE SOCKET
            tradeViewModel.IsRunning = false;
            // IsRunning is cleared just before, so the loops stop acting before the socket is
            // destroyed.
            tradeViewModel.DestroyTradeSocket();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        NavController navController = Navigation.findNavController(getMainActivity(), R.id.nav_host_fragment_activity_main);
        // Search is closed and disabled only when the current destination is the trade screen. A
        // resume while another destination is current leaves search untouched.
        if (navController.getCurrentDestination().getId() == R.id.navigation_trade) {
            getMainActivity().CloseSearchCrossEditText(false);
            getMainActivity().SetSearchEnabled(false);
        }
    }

    /**
     * Replaces the shared filter with a new one covering today only: From and To are the same
     * local-midnight Date. Every other field keeps the default of a freshly constructed
     * ClosedOperationFilter.
     */
    private void SetDefaultClosedOperationFilter() {
        AppliedClosedOperationFilter = new ClosedOperationFilter();

        LocalDate todayLocalDateTime = LocalDate.now();
        Calendar calendar = Calendar.getInstance();
        // LocalDate months run 1 to 12, while Calendar months are zero-based, hence the minus one:
        // for the third month, Calendar receives 2.
        calendar.set(todayLocalDateTime.getYear(), todayLocalDateTime.getMonthValue() - 1, todayLocalDateTime.getDayOfMonth(), 0, 0, 0);
        AppliedClosedOperationFilter.FromDateTime = calendar.getTime();
        AppliedClosedOperationFilter.ToDateTime = AppliedClosedOperationFilter.FromDateTime;
    }

    /**
     * Fills each closed-list filter control from AppliedClosedOperationFilter and installs its
     * listener. The cross, real-only, position-type, period and sort controls are set only when
     * UserAuthorization exists; the three change listeners at the end are installed in any case.
     * The switch listener calls this again after resetting a statistics-driven filter, which
     * rebuilds both spinner adapters.
     */
    private void SetClosedOperationFilters() {
        FragmentTradeBinding localBinding = binding;
        if (localBinding == null)
            return;

        if (AppliedClosedOperationFilter == null) {
            SetDefaultClosedOperationFilter();
        }

        if (getMainActivity().UserAuthorization != null) {

            //FILTRI PER CROSS
            SetClosedOperationCrossFilter(null);

            //FILTRO SOLO CHIUSE SU POSIZIONI REALI
            if (getMainActivity().IsAuthorized("SIMULA")) {
                // With the "SIMULA" authorization, the real-only checkbox and its rows are shown
                // with the stored value. On the first call the change listener is attached only
                // further down, so this setChecked does not reach it.
                localBinding.closedOperationFilterOnlyRealPositions.setChecked(AppliedClosedOperationFilter.OnlyRealPositions);
                localBinding.closedOperationFilterOnlyRealPositionsLinearLayout.setVisibility(LinearLayout.VISIBLE);
                localBinding.closedOperationOnlyRealLinearLayout.setVisibility(LinearLayout.VISIBLE);
            } else {
                // Without that authorization, OnlyRealPositions is forced to true and both rows
                // are hidden, so every request from this user asks for real positions only.
                AppliedClosedOperationFilter.OnlyRealPositions = true;
                localBinding.closedOperationFilterOnlyRealPositions.setChecked(true);
                localBinding.closedOperationFilterOnlyRealPositionsLinearLayout.setVisibility(LinearLayout.GONE);
                localBinding.closedOperationOnlyRealLinearLayout.setVisibility(LinearLayout.GONE);
            }

            //FILTRO PER TIPO POSIZIONE: BUY-SELL-TUTTE
            List<String> positionTypeFilterItemAdapter = new ArrayList<>();
            // Index 0, "TUTTE", means no position-type filter and is stored as null. Indexes 1 and
            // 2 are the literal strings stored as PositionType.
            positionTypeFilterItemAdapter.add("TUTTE");
            positionTypeFilterItemAdapter.add("BUY");
            positionTypeFilterItemAdapter.add("SELL");
            ArrayAdapter<String> positionTypeFilterAdapter = new ArrayAdapter<>(getContext(), R.layout.cross_filter_item_layout, positionTypeFilterItemAdapter);
            positionTypeFilterAdapter.setDropDownViewResource(R.layout.cross_filter_item_layout);
            localBinding.closedOperationFilterPositionTypeSpinner.setAdapter(positionTypeFilterAdapter);

            //SETTAGGIO DEI VALORI
            if (AppliedClosedOperationFilter.PositionType == null) {
                localBinding.closedOperationFilterPositionTypeSpinner.setSelection(0);
            } else {
                // indexOf finds the stored type among the three strings; for example, "SELL"
                // selects index 2.
                localBinding.closedOperationFilterPositionTypeSpinner.setSelection(positionTypeFilterItemAdapter.indexOf(AppliedClosedOperationFilter.PositionType));
            }

            // The calendar icon and the period label both open the same range picker.
            localBinding.closedOperationFilterCalendarImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OpenDatePicker();
                }
            });

            localBinding.closedOperationFilterPeriod.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OpenDatePicker();
                }
            });

            // Without both dates the label is "TUTTO". Dates that format alike give one date;
            // otherwise the label reads "DAL start AL end". With the default filter From equals
            // To, so the label shows today's date alone.
            String todayOrPeriodText = "TUTTO";
            if (AppliedClosedOperationFilter.FromDateTime != null && AppliedClosedOperationFilter.ToDateTime != null) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                String startDateText = simpleDateFormat.format(AppliedClosedOperationFilter.FromDateTime.getTime());
                String endDateText = simpleDateFormat.format(AppliedClosedOperationFilter.ToDateTime.getTime());
                todayOrPeriodText = startDateText.equals(endDateText) ? startDateText : "DAL " + startDateText + " AL " + endDateText;
            }
            localBinding.closedOperationFilterPeriod.setText(todayOrPeriodText);

            //GESTIONE EVENTI CLICK DI ORDINAMENTO
            //SYMBOL
            localBinding.closedOperationCrossLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentTradeBinding localBinding = binding;
                    if (localBinding == null) {
                        return;
                    }

                    // The header text flashes in selected_color, and a runnable on
                    // handlerOrderByClick restores text_color 100 ms later. All three sort headers
                    // share that one container.
                    localBinding.closedOperationCrossTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.selected_color));

                    handlerOrderByClick.MainLooperHandler.removeCoordinatedCallback();
                    handlerOrderByClick.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
                        @Override
                        public void run() {
                            long intialParentContainerHandlerId = handlerOrderByClick.MainLooperHandler.InitialParentContainerHandlerId;
                            FragmentTradeBinding localBinding = binding;
                            if (localBinding == null) {
                                return;
                            }
                            localBinding.closedOperationCrossTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
                        }
                    }, handlerOrderByClick.HandlerId, 100);

                    // If the cross sort is ascending it becomes descending; otherwise it becomes
                    // ascending, so the first click on an unsorted cross column sorts ascending.
                    // The list is then re-requested, and the sort is applied locally when the
                    // reloaded list reaches the ClosedOperations observer.
                    if (AppliedClosedOperationFilter.OrderByCrossAsc)
                        AppliedClosedOperationFilter.OrderBy("Cross", "Desc");
                    else
                        AppliedClosedOperationFilter.OrderBy("Cross", "Asc");
                    SetOrderByAppliedFilterControls();
                    SetTradeClosedOperationList();
                }
            });

            //POSITIONTYPE
            localBinding.closedOperationPositionTypeLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentTradeBinding localBinding = binding;
                    if (localBinding == null) {
                        return;
                    }

                    localBinding.closedOperationPositionTypeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.selected_color));

                    handlerOrderByClick.MainLooperHandler.removeCoordinatedCallback();
                    handlerOrderByClick.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
                        @Override
                        public void run() {
                            long intialParentContainerHandlerId = handlerOrderByClick.MainLooperHandler.InitialParentContainerHandlerId;
                            FragmentTradeBinding localBinding = binding;
                            if (localBinding == null) {
                                return;
                            }
                            localBinding.closedOperationPositionTypeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
                        }
                    }, handlerOrderByClick.HandlerId, 100);

                    // Same toggle for position type: ascending becomes descending, and anything
                    // else becomes ascending.
                    if (AppliedClosedOperationFilter.OrderByPositionTypeAsc)
                        AppliedClosedOperationFilter.OrderBy("PositionType", "Desc");
                    else
                        AppliedClosedOperationFilter.OrderBy("PositionType", "Asc");
                    SetOrderByAppliedFilterControls();
                    SetTradeClosedOperationList();
                }
            });

            //PERIOD
            localBinding.closedOperationPeriodLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentTradeBinding localBinding = binding;
                    if (localBinding == null) {
                        return;
                    }

                    localBinding.closedOperationPeriodTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.selected_color));

                    handlerOrderByClick.MainLooperHandler.removeCoordinatedCallback();
                    handlerOrderByClick.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
                        @Override
                        public void run() {
                            long intialParentContainerHandlerId = handlerOrderByClick.MainLooperHandler.InitialParentContainerHandlerId;
                            FragmentTradeBinding localBinding = binding;
                            if (localBinding == null) {
                                return;
                            }
                            localBinding.closedOperationPeriodTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
                        }
                    }, handlerOrderByClick.HandlerId, 100);

                    // The period toggle tests the descending flag instead. An unsorted period
                    // column therefore sorts descending on its first click, then alternates.
                    if (AppliedClosedOperationFilter.OrderByPeriodDesc)
                        AppliedClosedOperationFilter.OrderBy("Period", "Asc");
                    else
                        AppliedClosedOperationFilter.OrderBy("Period", "Desc");
                    SetOrderByAppliedFilterControls();
                    SetTradeClosedOperationList();
                }
            });

            //SETTAGGIO VISUALIZZAZIONE CONTROLLI INFORMATIVI PER ORDINAMENTO
            SetOrderByAppliedFilterControls();
        }

        //CLICK SU FILTRO POSIZIONI REALI
        localBinding.closedOperationFilterOnlyRealPositions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The first call is swallowed through the flag shared with the position-type
                // spinner. After that, each change stores the flag and reloads both the list and
                // the summary.
                if (isFirstSelectionForPositionTypeFilter) {
                    isFirstSelectionForPositionTypeFilter = false;
                } else {
                    AppliedClosedOperationFilter.OnlyRealPositions = isChecked;
                    SetTradeClosedOperationList();
                    SetTradeClosedOperationSummary();
                }
            }
        });

        //CLICK SU FILTRO CROSS
        localBinding.closedOperationFilterCrossSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner delivers one onItemSelected after its adapter and selection are set;
                // that call is ignored, so restoring the saved cross does not reload. Later, index
                // 0 clears the cross filter and any other index stores that entry's Cross.
                if (isFirstSelectionForCrossFilter) {
                    isFirstSelectionForCrossFilter = false;
                } else {
                    if (position == 0) {
                        AppliedClosedOperationFilter.Cross = null;
                    } else {
                        CrossFilter selectedCrossFilter = (CrossFilter) parent.getItemAtPosition(position);
                        AppliedClosedOperationFilter.Cross = selectedCrossFilter.Cross;
                    }

                    //AGGIORNAMENTO ELENCO OPERAZIONI CHIUSE
                    SetTradeClosedOperationList();
                    SetTradeClosedOperationSummary();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //CLICK SU FILTRO TIPOPOSIZIONE
        localBinding.closedOperationFilterPositionTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Ignored once, as with the cross spinner. Index 0 clears the type; other indexes
                // store the item text, so the filter holds "BUY" or "SELL".
                if (isFirstSelectionForPositionTypeFilter) {
                    isFirstSelectionForPositionTypeFilter = false;
                } else {
                    if (position == 0) {
                        AppliedClosedOperationFilter.PositionType = null;
                    } else {
                        AppliedClosedOperationFilter.PositionType = parent.getItemAtPosition(position).toString();
                    }

                    //AGGIORNAMENTO ELENCO OPERAZIONI CHIUSE
                    SetTradeClosedOperationList();
                    SetTradeClosedOperationSummary();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Shows an up or down arrow per column straight from the six flags, so the arrows always
     * mirror the filter object. If several flags are set, several arrows show.
     */
    private void SetOrderByAppliedFilterControls() {
        FragmentTradeBinding localBinding = binding;
        if (localBinding == null) {
            return;
        }

        localBinding.closedOperationOrderAscPeriod.setVisibility(AppliedClosedOperationFilter.OrderByPeriodAsc ? View.VISIBLE : View.GONE);
        localBinding.closedOperationOrderDescPeriod.setVisibility(AppliedClosedOperationFilter.OrderByPeriodDesc ? View.VISIBLE : View.GONE);
        localBinding.closedOperationOrderAscPositionType.setVisibility(AppliedClosedOperationFilter.OrderByPositionTypeAsc ? View.VISIBLE : View.GONE);
        localBinding.closedOperationOrderDescPositionType.setVisibility(AppliedClosedOperationFilter.OrderByPositionTypeDesc ? View.VISIBLE : View.GONE);
        localBinding.closedOperationOrderAscCross.setVisibility(AppliedClosedOperationFilter.OrderByCrossAsc ? View.VISIBLE : View.GONE);
        localBinding.closedOperationOrderDescCross.setVisibility(AppliedClosedOperationFilter.OrderByCrossDesc ? View.VISIBLE : View.GONE);
    }

    /**
     * Works in two modes. With null, it rebuilds the cross spinner with "TUTTE" followed by one
     * entry per TradingAccountSymbols item, then reselects the stored cross. With a list, it keeps
     * the adapter and only sets IsVisible per entry: index 0 always, other entries only when some
     * closed operation carries that symbol. Example: entries TUTTE, X and Y, with closed
     * operations all on X, leave Y hidden.
     */
    private void SetClosedOperationCrossFilter(List<ClosedOperation> closedOperationsToFilter) {
        FragmentTradeBinding localBinding = binding;
        if (localBinding == null) {
            return;
        }

        if (closedOperationsToFilter == null) {
            List<CrossFilter> crossFilterItemAdapter = new ArrayList<>();
            crossFilterItemAdapter.add(new CrossFilter("TUTTE"));
            getMainActivity().TradingAccountSymbols.forEach(ta -> {
                crossFilterItemAdapter.add(new CrossFilter(ta.Symbol));
            });
            CrossFilterItemAdapter crossFilterAdapter = new CrossFilterItemAdapter(getContext(), crossFilterItemAdapter);
            crossFilterAdapter.setDropDownViewResource(R.layout.cross_filter_item_layout);
            localBinding.closedOperationFilterCrossSpinner.setAdapter(crossFilterAdapter);

            //SETTAGGIO DEI VALORI
            if (AppliedClosedOperationFilter.Cross == null) {
                localBinding.closedOperationFilterCrossSpinner.setSelection(0);
            } else {
                // The stored cross is matched by string equality. If it is no longer among the
                // account symbols, no selection is made explicitly.
                Optional<CrossFilter> crossFilterOptional = crossFilterItemAdapter.stream().filter(f -> f.Cross.equals(AppliedClosedOperationFilter.Cross)).findFirst();
                if (crossFilterOptional.isPresent()) {
                    localBinding.closedOperationFilterCrossSpinner.setSelection(crossFilterItemAdapter.indexOf(crossFilterOptional.get()));
                }
            }
        } else {
            // The adapter is reused as it stands. If the spinner has none yet, this call does
            // nothing.
            CrossFilterItemAdapter crossFilterAdapter = (CrossFilterItemAdapter) localBinding.closedOperationFilterCrossSpinner.getAdapter();
            if (crossFilterAdapter != null) {
                crossFilterAdapter.Crosses.stream().collect(Collectors.toList()).forEach(f -> {
                    f.IsVisible = crossFilterAdapter.Crosses.indexOf(f) == 0 || closedOperationsToFilter.stream().filter(cotf -> cotf.Symbol.equals(f.Cross)).count() > 0;
                });

                // Makes the spinner redraw its rows after the IsVisible changes.
                crossFilterAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Opens a date-range picker in which DateValidatorPointBackward.now() allows days up to today
     * only. When both ends of the filter are set, that range is preselected. Confirming turns the
     * chosen range back into local-midnight Dates, rewrites the period label and reloads both the
     * list and the summary.
     */
    private void OpenDatePicker() {
        CalendarConstraints.Builder calendarConstraintsBuilder = new CalendarConstraints.Builder();
        calendarConstraintsBuilder.setValidator(DateValidatorPointBackward.now());

        Calendar selectedStartDateCalendar = null;
        Calendar selectedEndDateCalendar = null;
        if (AppliedClosedOperationFilter.FromDateTime != null && AppliedClosedOperationFilter.ToDateTime != null) {
            selectedStartDateCalendar = Calendar.getInstance();
            selectedEndDateCalendar = Calendar.getInstance();

            selectedStartDateCalendar.setTime(AppliedClosedOperationFilter.FromDateTime);
            selectedEndDateCalendar.setTime(AppliedClosedOperationFilter.ToDateTime);

            // The picker selects in UTC milliseconds, while the filter holds local midnights, so
            // the offset's total seconds are added to both ends. Example for a zone one hour
            // ahead, offset 3600 seconds: local midnight is 23:00 UTC of the previous day, and
            // adding 3600 seconds gives 00:00 UTC of the filter's own day.
            ZoneOffset zoneOffset = DateUtils.GetOffsetBetweenLocalAndUtc();
            selectedStartDateCalendar.add(Calendar.SECOND, zoneOffset.getTotalSeconds());
            selectedEndDateCalendar.add(Calendar.SECOND, zoneOffset.getTotalSeconds());
        }

        MaterialDatePicker.Builder<Pair<Long, Long>> builder = MaterialDatePicker.Builder
                .dateRangePicker()
                .setTitleText("SELEZIONA UN PERIODO")
                .setTheme(R.style.Route66MaterialDatePicker)
                .setCalendarConstraints(calendarConstraintsBuilder.build());

        // Without a complete range, the picker opens with nothing preselected.
        if (selectedStartDateCalendar != null && selectedEndDateCalendar != null) {
            builder.setSelection(Pair.create(selectedStartDateCalendar.getTimeInMillis(), selectedEndDateCalendar.getTimeInMillis()));
        }

        // Notice the <Pair> is required since we're using the range picker version of the builder,
        // which returns both a start and end date.
        MaterialDatePicker<Pair<Long, Long>> picker = builder.build();

        // This is the callback that will be executed when the user selects a date from the picker and clicks the positive button.
        picker.addOnPositiveButtonClickListener(selection -> {
            FragmentTradeBinding localBinding = binding;
            if (localBinding == null) {
                return;
            }

            Long startEpochMilli = selection.first;
            Long endEpochMilli = selection.second;

            // The label uses the same rules as in SetClosedOperationFilters: one date when both
            // ends format alike, otherwise DAL…AL.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            String startDateText = simpleDateFormat.format(startEpochMilli);
            String endDateText = simpleDateFormat.format(endEpochMilli);
            String todayOrPeriodText = startDateText.equals(endDateText) ? startDateText : "DAL " + startDateText + " AL " + endDateText;

            //AGGIONAMENTO ETICHETTA CON PERIODO SELEZIONATO
            localBinding.closedOperationFilterPeriod.setText(todayOrPeriodText);

            Calendar calendar = Calendar.getInstance();
            Calendar calendarResult = Calendar.getInstance();
            calendar.setTime(new Date(startEpochMilli));
            // Each end is read in the default time zone and rebuilt as that day's local midnight,
            // giving the stored filter the same shape as the default one. calendarResult is reused
            // for the end, and set overwrites both date and time each time.
            calendarResult.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
            AppliedClosedOperationFilter.FromDateTime = calendarResult.getTime();

            calendar.setTime(new Date(endEpochMilli));
            calendarResult.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
            AppliedClosedOperationFilter.ToDateTime = calendarResult.getTime();

            //AGGIORNAMENTO ELENCO OPERAZIONI CHIUSE
            SetTradeClosedOperationList();
            SetTradeClosedOperationSummary();
        });

        // Shown through the parent fragment manager under the tag DATE_PICKER.
        picker.show(getParentFragmentManager(), "DATE_PICKER");
    }

    /**
     * Starts with the filter panel hidden and only the expand icon showing, then toggles on each
     * header click. The panel and the icon views are captured once by the listener.
     */
    private void SetClosedOperationExpandCollapseFiltersBehaviour() {
        FragmentTradeBinding localBinding = binding;
        if (localBinding == null)
            return;

        LinearLayout filtersLayout = localBinding.closedOperationFilters;
        ImageView expandImageView = localBinding.closedOperationFiltersExpandImageView;
        ImageView CollapseImageView = localBinding.closedOperationFiltersCollapseImageView;

        //IMPOSTAZIONI INIZIALI DEL PULSANTE DI ESPANSIONE - COLLASSO DELLA TOOLBAR
        filtersLayout.setVisibility(View.GONE);
        expandImageView.setVisibility(View.VISIBLE);
        CollapseImageView.setVisibility(View.GONE);

        //INSERIMENTO DEL BEHAVIOR EXPAND-COLLAPSE PER APERTURA/CHIUSURA PANNELLO DEI FILTRI PER ELENCO OPERAZIONI CHIUSE
        localBinding.closedOperationExpandCollapseFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //VERIFICA MODO: DA APERTO A COLLAPSATO E VICEVERSA
                boolean setFiltersVisible = !(filtersLayout.getVisibility() == View.VISIBLE);

                //CARICAMENTO ANIMAZIONE CHE SI ATTIVERA' IN BASE A VISIBILITA
                Animation animation = setFiltersVisible ? AnimationUtils.loadAnimation(getContext(), R.anim.popup_show) : AnimationUtils.loadAnimation(getContext(), R.anim.popup_hide);

                //SE SI DEVE MOSTRARE IL CONTRORLLO TAB: LO RENDIAMO VISIBILE PRIMA DELL'AVVIO DELL'ANIMAZIONE
                if (setFiltersVisible) {
                    // The panel must be VISIBLE before startAnimation, otherwise the show
                    // animation would run on a hidden view.
                    filtersLayout.setVisibility(View.VISIBLE);
                }

                //SE SI DEVE MOSTRARE/NASCONDERE IL PULSANTE PER L'APERTURA DEL PANNELLO FILTRI
                if (!setFiltersVisible) {
                    // On closing, the icons swap back at once; on opening, they swap only in the
                    // delayed runnable.
                    expandImageView.setVisibility(View.VISIBLE);
                }

                //SE SI DEVE MOSTRARE/NASCONDERE IL PULSANTE PER LA CHIUSURA DEL PANNELLO FILTRI
                if (!setFiltersVisible) {
                    CollapseImageView.setVisibility(View.GONE);
                }

                //IMPOSTAZIONE TEMPO DI POSTDELAY
                int millisPostDelay = setFiltersVisible ? 500 : 0;

                //AVVIO DELL'ANIMAZIONE SE SI DEVE MOSTRARE IL CONTROLLO
                if (setFiltersVisible) {
                    filtersLayout.startAnimation(animation);
                }
                // The delay is 500 ms when opening, so the icons swap after the show animation,
                // and 0 ms when closing, so the panel hides in the next posted run.
                // setFiltersVisible is the value captured at click time.
                handlerExpandCollapseFilters.MainLooperHandler.removeCoordinatedCallback();
                handlerExpandCollapseFilters.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
                    @Override
                    public void run() {
                        long intialParentContainerHandlerId = handlerExpandCollapseFilters.MainLooperHandler.InitialParentContainerHandlerId;
                        //SE SI DEVE NASCONDERE IL CONTRORLLO TAB: LO NASCONDIAMO DOPO L'ANIMAZIONE
                        if (!setFiltersVisible) {
                            filtersLayout.setVisibility(View.GONE);
                        }

                        //SE SI DEVE MOSTRARE/NASCONDERE IL PULSANTE PER L'APERTURA DEL PANNELLO FILTRI
                        if (setFiltersVisible) {
                            expandImageView.setVisibility(View.GONE);
                        }

                        //SE SI DEVE MOSTRARE/NASCONDERE IL PULSANTE PER LA CHIUSURA DEL PANNELLO FILTRI
                        if (setFiltersVisible) {
                            CollapseImageView.setVisibility(View.VISIBLE);
                        }
                    }
                }, handlerExpandCollapseFilters.HandlerId, millisPostDelay);
            }
        });
    }

    /**
     * Polls every 200 ms until the view model is running and connected. It then replaces the
     * switch thumb with a copy whose gradient states have a fixed color and measure half the
     * switch width by its full height, shows the switch and sets the labels. Example: a 400×80 px
     * switch gets a 200×80 px thumb, covering one of the two labels.
     */
    private void SetTradeOperationSwitchSize() {
        handlerSetTradeOperationSwitchSize.MainLooperHandler.removeCoordinatedCallback();
        handlerSetTradeOperationSwitchSize.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
            @Override
            public void run() {
                long intialParentContainerHandlerId = handlerSetTradeOperationSwitchSize.MainLooperHandler.InitialParentContainerHandlerId;

                FragmentTradeBinding localBinding = binding;
                if (localBinding == null) {
                    return;
                }

                if (tradeViewModel.IsRunning && tradeViewModel.IsConnected(false)) {
                    TradeOperationListSwitch tradeOperationListSwitch = localBinding.TradeOperationSwitch;
                    StateListDrawable stateListDrawable = (StateListDrawable) (getResources().getDrawable(R.drawable.trade_operation_list_switch_thumb));

                    int width = tradeOperationListSwitch.getWidth();
                    int height = tradeOperationListSwitch.getHeight();

                    StateListDrawable oCloneStateListDrawable = new StateListDrawable();
                    // getStateCount, getStateDrawable and getStateSet are public only from API 29
                    // (Q). Below that, stateCount is 0, the loop is skipped, and an empty
                    // StateListDrawable is installed.
                    int stateCount = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? stateListDrawable.getStateCount() : 0;

                    for (int i = 0; i < stateCount; i++) {
                        Drawable oDrawable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? stateListDrawable.getStateDrawable(i) : null;
                        int[] states = new int[0];
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                            states = stateListDrawable.getStateSet(i);

                        // Non-gradient states are reused as they are. Gradient states are rebuilt
                        // with both colors equal, which gives a solid fill, and keep the original
                        // shape and gradient type.
                        if (oDrawable instanceof GradientDrawable) {
                            GradientDrawable oGradectDrawable = (GradientDrawable) oDrawable;
                            GradientDrawable clone = new GradientDrawable();
                            clone.setShape(oGradectDrawable.getShape());
                            clone.setGradientType(oGradectDrawable.getGradientType());
                            clone.setColors(new int[]{Color.parseColor("#393985"), Color.parseColor("#393985")});
                            // Width and height are read when this runs; the manager runs its loops
                            // only after the first layout pass, when the switch has been measured.
                            clone.setSize(width / 2, height);
                            oCloneStateListDrawable.addState(states, clone);
                        } else
                            oCloneStateListDrawable.addState(states, oDrawable);

                    }

                    tradeOperationListSwitch.setThumbDrawable(oCloneStateListDrawable);
                    localBinding.TradeOperationSwitch.setVisibility(View.VISIBLE);

                    //IMPOSTAZIONE VISIBILITA' ALTERNATIVA PER I TEXTVIEW APERTURA/CHIUSURA DELLA LEVA SWITCH
                    SetTradeOperationSwitchTextViewVisibility();
                } else {
                    if (getMainActivity().AppIsForegroundRunning) {
                        // Retries in 200 ms only while the app is in the foreground; otherwise the
                        // loop ends here.
                        handlerSetTradeOperationSwitchSize.MainLooperHandler.postDelayedCoordinated(this, handlerSetTradeOperationSwitchSize.HandlerId, intialParentContainerHandlerId, 200);
                    }
                }
            }
        }, handlerSetTradeOperationSwitchSize.HandlerId, 0);
    }

    /**
     * Checked means the closed list, unchecked the open list. Each change collapses the filter
     * panel, swaps the open and closed summaries, sets TradeSwitchMode, and sets visibility for
     * both lists and the report section. Parts that depend on an account are hidden when no
     * trading account has IsSelected true. Only switching to checked loads data.
     */
    private void SetTradeOperationSwitchTextViewBehaviour() {
        FragmentTradeBinding localBinding = binding;
        if (localBinding == null)
            return;

        localBinding.TradeOperationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                FragmentTradeBinding localBinding = binding;
                if (localBinding == null)
                    return;

                //IMPOSTAZIONE VISIBILITA TEXTVIEW APERTURA/CHIUSURA LEVA SWITCH
                SetTradeOperationSwitchTextViewVisibility();

                //VERIFICA SE C'E ALMENO UN ACCOUNT SELEZIONATO
                Optional<TradingAccount> findFirstSelectedAccountTrades = getMainActivity().UserAuthorization.TradingAccounts.stream().filter(ta -> ta.IsSelected == true).findFirst();

                if (isChecked) {
                    localBinding.closedOperationExpandCollapseFilters.setVisibility(findFirstSelectedAccountTrades.isPresent() ? View.VISIBLE : View.GONE);
                    LinearLayout filtersLayout = localBinding.closedOperationFilters;
                    ImageView expandImageView = localBinding.closedOperationFiltersExpandImageView;
                    ImageView CollapseImageView = localBinding.closedOperationFiltersCollapseImageView;
                    filtersLayout.setVisibility(View.GONE);
                    expandImageView.setVisibility(View.VISIBLE);
                    CollapseImageView.setVisibility(View.GONE);
                    localBinding.summaryLinearLayout.setVisibility(View.GONE);
                    localBinding.closedOperationSummaryLinearLayout.setVisibility(findFirstSelectedAccountTrades.isPresent() ? View.VISIBLE : View.GONE);

                    // If LastFilteredByStatistics is set, the filter is reset to today and the
                    // controls are rebuilt before loading. If FilteringRequestedByStatistics is
                    // set, the filter toggle is hidden and LastFilteredByStatistics is set, so the
                    // next switch to closed mode resets the filter.
                    if (AppliedClosedOperationFilter != null) {
                        if (AppliedClosedOperationFilter.LastFilteredByStatistics) {
                            SetDefaultClosedOperationFilter();
                            SetClosedOperationFilters();
                        }

                        if (AppliedClosedOperationFilter.FilteringRequestedByStatistics) {
                            localBinding.closedOperationExpandCollapseFilters.setVisibility(View.GONE);
                            AppliedClosedOperationFilter.LastFilteredByStatistics = true;
                        }
                    }

                    TradeSwitchMode = "CLOSED";
                    localBinding.operationsListNoOpenPositionTextView.setVisibility(View.GONE);
                    // Both requests read AppliedClosedOperationFilter, so the statistics reset
                    // above must come first.
                    SetTradeClosedOperationList();
                    SetTradeClosedOperationSummary();
                } else {
                    localBinding.closedOperationExpandCollapseFilters.setVisibility(View.GONE);
                    localBinding.closedOperationFilters.setVisibility(View.GONE);
                    localBinding.summaryLinearLayout.setVisibility(findFirstSelectedAccountTrades.isPresent() ? View.VISIBLE : View.GONE);
                    TradeSwitchMode = "OPEN";
                    localBinding.closedOperationSummaryLinearLayout.setVisibility(View.GONE);
                }

                // The closed list shows only when checked and ClosedOperationsCountCheckOk holds;
                // when that check fails, the report-by-mail section takes its place. These values
                // come from the last load; the closed observer sets visibility again once the new
                // list arrives.
                localBinding.operationsList.setVisibility((isChecked || !findFirstSelectedAccountTrades.isPresent() ? View.GONE : View.VISIBLE));
                localBinding.closedOperationsList.setVisibility((isChecked && tradeViewModel.ClosedOperationsCountCheckOk ? View.VISIBLE : View.GONE));
                localBinding.closedOperationSendMail.setVisibility((isChecked && !tradeViewModel.ClosedOperationsCountCheckOk ? View.VISIBLE : View.GONE));

                // The send button is re-enabled and its result text hidden on every switch, so a
                // finished report request can be made again.
                localBinding.closedOperationSendMailButton.setVisibility(findFirstSelectedAccountTrades.isPresent() ? View.VISIBLE : View.GONE);
                localBinding.closedOperationSendMailButton.setEnabled(true);
                localBinding.closedOperationSendMailDescription.setVisibility(View.VISIBLE);
                localBinding.closedOperationSendMailResult.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Requests statistics for the current filter; the answer arrives through
     * ClosedOperationStatistics. Each bound is moved by minus the offset's total seconds, and one
     * day is added to the end first, so a filter with From equal to To still spans 24 hours.
     * Example: an offset of 7200 seconds moves each bound back two hours. The list request and the
     * report click use the same conversion, so all three must change together or they cover
     * different ranges.
     */
    private void SetTradeClosedOperationSummary() {
        Date fromDateTimeUTC = null;
        Date toDateTimeUTC = null;
        if (AppliedClosedOperationFilter.FromDateTime != null && AppliedClosedOperationFilter.ToDateTime != null) {
            ZoneOffset zoneOffset = DateUtils.GetOffsetBetweenLocalAndUtc();

            Calendar calendarResult = Calendar.getInstance();
            calendarResult.setTime(AppliedClosedOperationFilter.FromDateTime);
            calendarResult.add(Calendar.SECOND, -zoneOffset.getTotalSeconds());
            fromDateTimeUTC = calendarResult.getTime();

            calendarResult.setTime(AppliedClosedOperationFilter.ToDateTime);
            calendarResult.add(Calendar.DAY_OF_MONTH, 1);
            calendarResult.add(Calendar.SECOND, -zoneOffset.getTotalSeconds());
            toDateTimeUTC = calendarResult.getTime();
        }
        // A null cross or position type is sent as an empty string, and a missing date range as
        // two null bounds. HttpUtils.RetryCount and 0 are the last two arguments, as in every
        // request here.
        tradeViewModel.SetTradeClosedOperationSummary(getMainActivity().UserAuthorization,
                AppliedClosedOperationFilter.Cross == null ? "" : AppliedClosedOperationFilter.Cross,
                AppliedClosedOperationFilter.PositionType == null ? "" : AppliedClosedOperationFilter.PositionType,
                AppliedClosedOperationFilter.OnlyRealPositions,
                AppliedClosedOperationFilter.FilterSymbolSignals,
                fromDateTimeUTC, toDateTimeUTC, HttpUtils.RetryCount, 0);
    }

    /**
     * Requests the closed list for the current filter and shows the activity's progress bar, which
     * the ClosedOperations observer hides when the answer arrives. Max filters and sorting are not
     * sent; they are applied locally when the list arrives.
     */
    private void SetTradeClosedOperationList() {
        FragmentTradeBinding localBinding = binding;
        if (localBinding == null)
            return;

        //VERIFICA SE C'E ALMENO UN ACCOUNT SELEZIONATO
        Optional<TradingAccount> findFirstSelectedAccountTrades = getMainActivity().UserAuthorization.TradingAccounts.stream().filter(ta -> ta.IsSelected == true).findFirst();

        localBinding.closedOperationSendMailButton.setVisibility(findFirstSelectedAccountTrades.isPresent() ? View.VISIBLE : View.GONE);
        localBinding.closedOperationSendMailButton.setEnabled(true);

        //CALCOLO DATE TRAGUARDO PER LA RICHIESTA DELL'ELENCO DELLE OPERAZIONI CHIUSE
        Date fromDateTimeUTC = null;
        Date toDateTimeUTC = null;
        if (AppliedClosedOperationFilter.FromDateTime != null && AppliedClosedOperationFilter.ToDateTime != null) {
            ZoneOffset zoneOffset = DateUtils.GetOffsetBetweenLocalAndUtc();

            Calendar calendarResult = Calendar.getInstance();
            calendarResult.setTime(AppliedClosedOperationFilter.FromDateTime);
            calendarResult.add(Calendar.SECOND, -zoneOffset.getTotalSeconds());
            fromDateTimeUTC = calendarResult.getTime();

            calendarResult.setTime(AppliedClosedOperationFilter.ToDateTime);
            calendarResult.add(Calendar.DAY_OF_MONTH, 1);
            calendarResult.add(Calendar.SECOND, -zoneOffset.getTotalSeconds());
            toDateTimeUTC = calendarResult.getTime();
        }
        // The progress bar is shown before the request so it covers the whole wait, including
        // retries.
        getMainActivity().Route66ProgressBar.setVisibility(LinearLayout.VISIBLE);
        tradeViewModel.SetTradeClosedOperations(getMainActivity().UserAuthorization,
                AppliedClosedOperationFilter.Cross == null ? "" : AppliedClosedOperationFilter.Cross,
                AppliedClosedOperationFilter.PositionType == null ? "" : AppliedClosedOperationFilter.PositionType,
                AppliedClosedOperationFilter.OnlyRealPositions,
                AppliedClosedOperationFilter.FilterSymbolSignals,
                fromDateTimeUTC, toDateTimeUTC, getMainActivity().ClosedOperationGroupIdDetailsToOpen, HttpUtils.RetryCount, 0);

        // ClosedOperationGroupIdDetailsToOpen is sent with this request and then cleared, so only
        // one load uses it.
        getMainActivity().ClosedOperationGroupIdDetailsToOpen = null;
    }

    private void SetTradeOperationSwitchTextViewVisibility() {
        FragmentTradeBinding localBinding = binding;
        if (localBinding == null)
            return;

        // Checked shows NotCheckedOpen and CheckedClose; unchecked shows CheckedOpen and
        // NotCheckedClosed. Exactly one label of each pair is visible.
        if (localBinding.TradeOperationSwitch.isChecked()) {
            localBinding.TradeOperationSwitchNotCheckedOpenOperationsTextView.setVisibility(TextView.VISIBLE);
            localBinding.TradeOperationSwitchCheckedOpenOperationsTextView.setVisibility(TextView.GONE);
            localBinding.TradeOperationSwitchCheckedCloseOperationsTextView.setVisibility(TextView.VISIBLE);
            localBinding.TradeOperationSwitchNotCheckedClosedOperationsTextView.setVisibility(TextView.GONE);
        }

        if (!localBinding.TradeOperationSwitch.isChecked()) {
            localBinding.TradeOperationSwitchNotCheckedOpenOperationsTextView.setVisibility(TextView.GONE);
            localBinding.TradeOperationSwitchCheckedOpenOperationsTextView.setVisibility(TextView.VISIBLE);
            localBinding.TradeOperationSwitchCheckedCloseOperationsTextView.setVisibility(TextView.GONE);
            localBinding.TradeOperationSwitchNotCheckedClosedOperationsTextView.setVisibility(TextView.VISIBLE);
        }
    }

    /**
     * Hides the chart's hand and clears its data, resets the shown flag and nulls the static panel
     * fields so no automatic request is rebuilt from them. It unregisters the back callback and
     * hides the panel with popup_hide.
     */
    private void CloseGraphPanel() {
        if (graphFragment != null) {
            graphFragment.HideHandOnGraph();
        }

        tradeGraphPanelShown = false;
        if (graphFragment != null) {
            graphFragment.ClearGraphFragmentData(true);
        }
        tradeGraphPanelSymbol = null;
        tradeGraphPanelGroupId = null;
        tradeGraphPanelFromDateTimeUTC = null;
        tradeGraphPanelToDateTimeUTC = null;
        tradeGraphPanelPositionType = null;

        getMainActivity().UnregisterCallbackForBackPressed();
        if (tradeGraphPanel != null) {
            Animation animation = AnimationUtils.loadAnimation(super.getContext(), R.anim.popup_hide);
            tradeGraphPanel.startAnimation(animation);
            // INVISIBLE rather than GONE, so the panel keeps its layout space and can reappear
            // without a relayout of its siblings.
            tradeGraphPanel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does nothing when onCreateView stopped early, leaving HandlerManager null. Otherwise it adds
     * the chart child fragment, starts the switch-size loop, and registers a one-shot layout
     * listener that marks the handlers ready and sets tradeFragmentViewCreated.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (HandlerManager == null) {
            return;
        }

        //CREAZIONE ISTANZA DEL GRAFICO
        SetGraphFragment();

        //ESECUZIONE DELLA IMPOSTAZIONE DELLA DIMENSIONE DELLO SWITCH DELLE POSIZIONI APERTE/CHIUSE
        SetTradeOperationSwitchSize();

        // Enable the handlers after the first layout pass of the view tree
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // OnGlobalLayoutListener fires on every layout pass, so it removes itself on the
                // first one.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                HandlerManager.SetReadyToRun(true);
                tradeFragmentViewCreated = true;
            }
        });
    }

    private void SetClosedOperationSummaryView() {
        //OSERVER PER REFRESH STATISTICHE DELLE CHIUSURE
        tradeViewModel.ClosedOperationStatistics.observe(getViewLifecycleOwner(), tradingAccountStatistics -> {
            FragmentTradeBinding localBinding = binding;
            if (localBinding == null)
                return;

            // DecimalFormat "0.00" always prints two decimals: -12.5 becomes "-12.50 €" and a null
            // statistics object becomes "0.00 €".
            DecimalFormat df = new DecimalFormat("0.00");
            df.setMaximumFractionDigits(2);

            //PROFITTO SUL PERIODO
            String closedOperationProfitEuro = df.format(tradingAccountStatistics != null && tradingAccountStatistics.TotalProfit != null ? tradingAccountStatistics.TotalProfit : 0) + " €";
            localBinding.closedOperationSummaryProfitTextView.setText(closedOperationProfitEuro);
            // A present TotalProfit is colored buy_color when it is zero or more and sell_color
            // when negative, and a missing one falls back to buy_color. Draw-down and peak show
            // "---" when missing.
            if (tradingAccountStatistics != null && tradingAccountStatistics.TotalProfit != null)
                localBinding.closedOperationSummaryProfitTextView.setTextColor(tradingAccountStatistics != null && tradingAccountStatistics.TotalProfit != null ? tradingAccountStatistics.TotalProfit >= 0 ? ContextCompat.getColor(getContext(), R.color.buy_color) : ContextCompat.getColor(getContext(), R.color.sell_color) : ContextCompat.getColor(getContext(), R.color.text_color));
            else
                localBinding.closedOperationSummaryProfitTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.buy_color));

            //DRAW-DOWN
            String closedOperationMaxDrawDown = tradingAccountStatistics != null && tradingAccountStatistics.MaxDrawDownEur != null ? df.format(tradingAccountStatistics.MaxDrawDownEur) + " €" : "---";
            localBinding.closedOperationSummaryMaxDrawDownTextView.setText(closedOperationMaxDrawDown);

            //PEAK
            String closedOperationMaxProfit = tradingAccountStatistics != null && tradingAccountStatistics.MaxProfitEur != null ? df.format(tradingAccountStatistics.MaxProfitEur) + " €" : "---";
            localBinding.closedOperationSummaryMaxProfitTextView.setText(closedOperationMaxProfit);
        });
    }

    /**
     * Wires the report button and its result. A click disables the button and sends the current
     * filter with the same UTC range as the closed list plus an ORDER BY string. The observer
     * re-enables the button; on success it hides the button and description and shows the result
     * text.
     */
    private void SetClosedOperationSendMail() {
        //GESTIONE EVENTO CLICK DI INVIO RICHIESTA REPORT ALL'INDIRIZZO EMAIL
        FragmentTradeBinding localBinding = binding;
        if (localBinding == null)
            return;

        localBinding.closedOperationSendMailButton.setOnClickListener(null);
        localBinding.closedOperationSendMailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTradeBinding localBinding = binding;
                if (localBinding == null) {
                    return;
                }

                // Disabled until the result observer re-enables it, so repeated taps do not send
                // duplicate requests.
                localBinding.closedOperationSendMailButton.setEnabled(false);

                //CREAZIONE DATE DI INIZIO E FINE PERIODO DA INVIARE ALLA FUNZIONE PER L'INVIO EMAIL
                Date fromDateTimeUTC = null;
                Date toDateTimeUTC = null;
                if (AppliedClosedOperationFilter.FromDateTime != null && AppliedClosedOperationFilter.ToDateTime != null) {
                    ZoneOffset zoneOffset = DateUtils.GetOffsetBetweenLocalAndUtc();

                    Calendar calendarResult = Calendar.getInstance();
                    calendarResult.setTime(AppliedClosedOperationFilter.FromDateTime);
                    calendarResult.add(Calendar.SECOND, -zoneOffset.getTotalSeconds());
                    fromDateTimeUTC = calendarResult.getTime();

                    calendarResult.setTime(AppliedClosedOperationFilter.ToDateTime);
                    calendarResult.add(Calendar.DAY_OF_MONTH, 1);
                    calendarResult.add(Calendar.SECOND, -zoneOffset.getTotalSeconds());
                    toDateTimeUTC = calendarResult.getTime();
                }

                //SETTAGGIO ORDERBY
                String OrderBy = "";
                // Later checks overwrite earlier ones, so if several flags are set, position type
                // wins over symbol and symbol over period. With no flag set, an empty string is
                // sent. Example: OrderByCrossDesc alone gives "SYMBOL DESC".
                if (AppliedClosedOperationFilter.OrderByPeriodAsc) {
                    OrderBy = "PERIOD ASC";
                }
                if (AppliedClosedOperationFilter.OrderByPeriodDesc) {
                    OrderBy = "PERIOD DESC";
                }
                if (AppliedClosedOperationFilter.OrderByCrossAsc) {
                    OrderBy = "SYMBOL ASC";
                }
                if (AppliedClosedOperationFilter.OrderByCrossDesc) {
                    OrderBy = "SYMBOL DESC";
                }
                if (AppliedClosedOperationFilter.OrderByPositionTypeAsc) {
                    OrderBy = "POSITIONTYPE ASC";
                }
                if (AppliedClosedOperationFilter.OrderByPositionTypeDesc) {
                    OrderBy = "POSITIONTYPE DESC";
                }

                //ASSEGNAZIONE FLAG CONTROLLO RISPOSTA AL CLICK
                SetReportRequestExecuting = true;
                // FilterSymbolSignals is not part of this request, unlike the list and summary
                // requests.
                tradeViewModel.SetReportRequest_ClosedOperationLog(AppliedClosedOperationFilter.Cross == null ? "" : AppliedClosedOperationFilter.Cross, AppliedClosedOperationFilter.PositionType == null ? "" : AppliedClosedOperationFilter.PositionType, AppliedClosedOperationFilter.OnlyRealPositions, fromDateTimeUTC, toDateTimeUTC, OrderBy, HttpUtils.RetryCount, 0);
            }
        });

        // LiveData hands its latest value to a newly attached observer. SetReportRequestExecuting
        // makes that replay, and any result not following a click here, do nothing.
        tradeViewModel.SetReportRequestResult.observe(getViewLifecycleOwner(), result -> {
            FragmentTradeBinding resultBinding = binding;
            if (resultBinding == null) {
                return;
            }

            if (SetReportRequestExecuting) {
                if (result) {
                    Toast.makeText(getContext(), "RICHIESTA INVIATA: VERIFICARE LA CASELLA DI POSTA", Toast.LENGTH_SHORT).show();
                    resultBinding.closedOperationSendMailButton.setVisibility(View.GONE);
                    resultBinding.closedOperationSendMailDescription.setVisibility(View.GONE);
                    resultBinding.closedOperationSendMailResult.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getContext(), "ERRORI DURANTE L'INVIO DELLA RICHIESTA: RIPROVARE TRA QUALCHE MINUTO", Toast.LENGTH_SHORT).show();
                }
                resultBinding.closedOperationSendMailButton.setEnabled(true);
                SetReportRequestExecuting = false;
            }
        });
    }

    /**
     * Creates the closed-list adapter from a copy of the current ClosedOperations value, passing
     * this fragment in, and installs the observer that applies the Max filters and sorting. The
     * observer captures this adapter object, so it updates only the adapter created here.
     */
    private void SetClosedOperationListView() {
        FragmentTradeBinding localBinding = binding;
        if (localBinding == null)
            return;

        // getValue is streamed directly, so ClosedOperations must already hold a list when the
        // view is built.
        ClosedOperationAdapter closedOperationAdapter = new ClosedOperationAdapter(getContext(), tradeViewModel.ClosedOperations.getValue().stream().collect(Collectors.toList()), this);
        ListView lvClosedOperations = localBinding.closedOperationsList;
        closedOperationAdapter.setNotifyOnChange(true);
        lvClosedOperations.setAdapter(closedOperationAdapter);

        //VERIFICA SE C'E ALMENO UN ACCOUNT SELEZIONATO
        Optional<TradingAccount> findFirstSelectedAccountTrades = getMainActivity().UserAuthorization.TradingAccounts.stream().filter(ta -> ta.IsSelected == true).findFirst();

        //ELABORAZIONE DI PREVISIONE PER VISUALIZZARE O MENO L'ELENCO DELLE OPERAZIONI CHIUSE AL SUCCESSIVO REFRESH DELLA VIEW
        if (!findFirstSelectedAccountTrades.isPresent()) {
            // Without a selected account, the list and the summary are hidden up front, and the
            // switch row is hidden too, so closed mode cannot be reached.
            lvClosedOperations.setVisibility(LinearLayout.GONE);
            localBinding.closedOperationSummaryLinearLayout.setVisibility(LinearLayout.GONE);
        }
        localBinding.TradeOperationSwitchRelativeLayout.setVisibility(findFirstSelectedAccountTrades.isPresent() ? View.VISIBLE : View.GONE);

        tradeViewModel.ClosedOperations.observe(getViewLifecycleOwner(), closedOperations -> {
            FragmentTradeBinding subLocalBinding = binding;
            if (subLocalBinding == null)
                return;

            //NASCONDO PROGRESS BAR
            getMainActivity().Route66ProgressBar.setVisibility(LinearLayout.GONE);

            // ClosedOperationsCountCheckOk splits the outcomes. When true, details are reopened
            // and the list shows, in closed mode with a selected account. When false, the list is
            // hidden and the report-by-mail section is shown, while the adapter is still updated.
            if (tradeViewModel.ClosedOperationsCountCheckOk) {
                List<String> groupIdsToDelete = new ArrayList<>();
                // Each remembered group id found in this load is marked DetailsVisible; if it has
                // no logs yet, SetClosedOperationLogs requests them. Ids absent from this load are
                // not expanded.
                ClosedOperationDetailsOpened.forEach(li -> {
                    Optional<ClosedOperation> findFirstGroupId = closedOperations.stream().filter(co -> co.GroupId.equals(li)).findFirst();
                    if (findFirstGroupId.isPresent()) {
                        findFirstGroupId.get().DetailsVisible = true;

                        if (findFirstGroupId.get().ClosedOperationLogs.stream().count() == 0) {
                            SetClosedOperationLogs(findFirstGroupId.get().GroupId);
                        }
                    } else {
                        groupIdsToDelete.add(li);
                    }
                });

                UpdateClosedOperationListView(closedOperationAdapter, closedOperations);
                subLocalBinding.closedOperationSendMail.setVisibility(LinearLayout.GONE);
                Optional<TradingAccount> currentSelectedAccountTrades = getMainActivity().UserAuthorization.TradingAccounts.stream().filter(ta -> ta.IsSelected == true).findFirst();
                // The selected account is looked up again here, because the selection may have
                // changed since the adapter was created.
                subLocalBinding.closedOperationsList.setVisibility(subLocalBinding.TradeOperationSwitch.isChecked() && currentSelectedAccountTrades.isPresent() ? View.VISIBLE : View.GONE);
            } else {
                subLocalBinding.closedOperationsList.setVisibility(LinearLayout.GONE);

                subLocalBinding.closedOperationSendMail.setVisibility(LinearLayout.VISIBLE);
                subLocalBinding.closedOperationSendMailDescription.setVisibility(View.VISIBLE);
                subLocalBinding.closedOperationSendMailResult.setVisibility(View.GONE);

                //AGGIORNAMENTO LISTVIEW SENZA CLEAR
                UpdateClosedOperationListView(closedOperationAdapter, closedOperations);
            }
        });
    }

    /**
     * Works in place on the list the observer received: clear, add and sort all change that same
     * list. Set Max filters run first, each reducing the list to one item; set sort flags follow.
     * Collections.sort is stable, so every later sort that is set becomes the primary key and the
     * earlier ones act as tie-breakers. The adapter then takes the list, and the cross spinner
     * hides symbols absent from it.
     */
    private void UpdateClosedOperationListView(ClosedOperationAdapter closedOperationAdapter, List<ClosedOperation> closedOperations) {

        //ELABORAZIONE RISULTATI DA MOSTRARE NELL'ELENCO
        if (AppliedClosedOperationFilter.MaxProfit) {
            // MaxProfit keeps the single operation with the highest ProfitEur. On ties the first
            // wins, because the comparison is strict. An empty list stays empty.
            ClosedOperation maxClosedOperation = null;
            for (ClosedOperation co : closedOperations) {
                if (maxClosedOperation == null || co.ProfitEur > maxClosedOperation.ProfitEur)
                    maxClosedOperation = co;
            }
            if (maxClosedOperation != null) {
                closedOperations.clear();
                closedOperations.add(maxClosedOperation);
            }
        }

        if (AppliedClosedOperationFilter.MaxDrawDown) {
            // MaxDrawDown keeps the lowest MaxDrawDownEur: between -40 and -15, it keeps -40.
            ClosedOperation maxClosedOperationMaxDrawDown = null;
            for (ClosedOperation co : closedOperations) {
                if (maxClosedOperationMaxDrawDown == null || co.MaxDrawDownEur < maxClosedOperationMaxDrawDown.MaxDrawDownEur)
                    maxClosedOperationMaxDrawDown = co;
            }

            if (maxClosedOperationMaxDrawDown != null) {
                closedOperations.clear();
                closedOperations.add(maxClosedOperationMaxDrawDown);
            }
        }

        if (AppliedClosedOperationFilter.MaxPeak) {
            // MaxPeak keeps the highest MaxProfitEur. When several Max flags are set, the later
            // ones see a single-item list, so only the first applied reduction has any effect.
            ClosedOperation maxClosedOperationMaxPeak = null;
            for (ClosedOperation co : closedOperations) {
                if (maxClosedOperationMaxPeak == null || co.MaxProfitEur > maxClosedOperationMaxPeak.MaxProfitEur)
                    maxClosedOperationMaxPeak = co;
            }

            if (maxClosedOperationMaxPeak != null) {
                closedOperations.clear();
                closedOperations.add(maxClosedOperationMaxPeak);
            }
        }

        //ORDINAMENTO DEI DATI DA VISUALIZZARE
        if (AppliedClosedOperationFilter.OrderByCrossAsc)
            Collections.sort(closedOperations, new Comparator<ClosedOperation>() {
                @Override
                public int compare(ClosedOperation o1, ClosedOperation o2) {
                    return o1.Symbol.compareTo(o2.Symbol);
                }
            });
        // Descending comparators negate the ascending comparison and return 0 for equal keys, so
        // equal items keep their current order.
        if (AppliedClosedOperationFilter.OrderByCrossDesc)
            Collections.sort(closedOperations, new Comparator<ClosedOperation>() {
                @Override
                public int compare(ClosedOperation o1, ClosedOperation o2) {
                    if (o1.Symbol.compareTo(o2.Symbol) == 0)
                        return 0;
                    else
                        return -o1.Symbol.compareTo(o2.Symbol);
                }
            });

        if (AppliedClosedOperationFilter.OrderByPositionTypeAsc)
            Collections.sort(closedOperations, new Comparator<ClosedOperation>() {
                @Override
                public int compare(ClosedOperation o1, ClosedOperation o2) {
                    return o1.PositionType.compareTo(o2.PositionType);
                }
            });
        if (AppliedClosedOperationFilter.OrderByPositionTypeDesc)
            Collections.sort(closedOperations, new Comparator<ClosedOperation>() {
                @Override
                public int compare(ClosedOperation o1, ClosedOperation o2) {
                    if (o1.PositionType.compareTo(o2.PositionType) == 0)
                        return 0;
                    else
                        return -o1.PositionType.compareTo(o2.PositionType);
                }
            });

        // Period sorting compares CloseDateTimeUTC.
        if (AppliedClosedOperationFilter.OrderByPeriodAsc)
            Collections.sort(closedOperations, new Comparator<ClosedOperation>() {
                @Override
                public int compare(ClosedOperation o1, ClosedOperation o2) {
                    return o1.CloseDateTimeUTC.compareTo(o2.CloseDateTimeUTC);
                }
            });
        if (AppliedClosedOperationFilter.OrderByPeriodDesc)
            Collections.sort(closedOperations, new Comparator<ClosedOperation>() {
                @Override
                public int compare(ClosedOperation o1, ClosedOperation o2) {
                    if (o1.CloseDateTimeUTC.compareTo(o2.CloseDateTimeUTC) == 0)
                        return 0;
                    else
                        return -o1.CloseDateTimeUTC.compareTo(o2.CloseDateTimeUTC);
                }
            });

        // Nothing in this class sets the MaxDrawDown, MaxProfit or MaxPeak sort flags or shows an
        // arrow for them. They act only when set on the shared filter object.
        if (AppliedClosedOperationFilter.OrderByMaxDrawDownAsc)
            Collections.sort(closedOperations, new Comparator<ClosedOperation>() {
                @Override
                public int compare(ClosedOperation o1, ClosedOperation o2) {
                    return o1.MaxDrawDownEur.compareTo(o2.MaxDrawDownEur);
                }
            });
        if (AppliedClosedOperationFilter.OrderByMaxDrawDownDesc)
            Collections.sort(closedOperations, new Comparator<ClosedOperation>() {
                @Override
                public int compare(ClosedOperation o1, ClosedOperation o2) {
                    if (o1.MaxDrawDownEur.compareTo(o2.MaxDrawDownEur) == 0)
                        return 0;
                    else
                        return -o1.MaxDrawDownEur.compareTo(o2.MaxDrawDownEur);
                }
            });

        // The MaxProfit sort flags compare ProfitEur; the MaxPeak flags below compare
        // MaxProfitEur.
        if (AppliedClosedOperationFilter.OrderByMaxProfitAsc)
            Collections.sort(closedOperations, new Comparator<ClosedOperation>() {
                @Override
                public int compare(ClosedOperation o1, ClosedOperation o2) {
                    return o1.ProfitEur.compareTo(o2.ProfitEur);
                }
            });
        if (AppliedClosedOperationFilter.OrderByMaxProfitDesc)
            Collections.sort(closedOperations, new Comparator<ClosedOperation>() {
                @Override
                public int compare(ClosedOperation o1, ClosedOperation o2) {
                    if (o1.ProfitEur.compareTo(o2.ProfitEur) == 0)
                        return 0;
                    else
                        return -o1.ProfitEur.compareTo(o2.ProfitEur);
                }
            });

        if (AppliedClosedOperationFilter.OrderByMaxPeakAsc)
            Collections.sort(closedOperations, new Comparator<ClosedOperation>() {
                @Override
                public int compare(ClosedOperation o1, ClosedOperation o2) {
                    return o1.MaxProfitEur.compareTo(o2.MaxProfitEur);
                }
            });
        if (AppliedClosedOperationFilter.OrderByMaxPeakDesc)
            Collections.sort(closedOperations, new Comparator<ClosedOperation>() {
                @Override
                public int compare(ClosedOperation o1, ClosedOperation o2) {
                    if (o1.MaxProfitEur.compareTo(o2.MaxProfitEur) == 0)
                        return 0;
                    else
                        return -o1.MaxProfitEur.compareTo(o2.MaxProfitEur);
                }
            });

        //AGGIORNAMENTO LISTVIEW SENZA CLEAR
        closedOperationAdapter.UpdateClosedOperations(closedOperations);

        //NOTIFICA AL LISTVIEW DI AGGIORNAMENTO ADAPTER
        closedOperationAdapter.notifyDataSetChanged();

        //IMPOSTAZIONE FILTRI DI RICERCA PER SYMBOL
        SetClosedOperationCrossFilter(closedOperations);
    }

    /**
     * Prepares the open-operations list, then starts the socket and both polling groups. It runs
     * again when ON_START finds the socket disconnected. The adapter is created only when the list
     * has none, while the socket and the loops are restarted on each run.
     */
    private void SetOperationListView() {
        FragmentTradeBinding localBinding = binding;
        if (localBinding == null)
            return;

        ListView lvOperations = localBinding.operationsList;
        if (lvOperations.getAdapter() == null) {
            // The adapter receives a copy of OperationsToNotify; the refresh loop then passes it
            // fresh copies through UpdateAdapter.
            List<Operation> operations = new ArrayList<Operation>(tradeViewModel.OperationsToNotify.getValue().stream().collect(Collectors.toList()));
            lvOperations.setAdapter(new OperationAdapter(getContext(), operations));
        }

        //VERIFICA SE C'E ALMENO UN ACCOUNT SELEZIONATO
        Optional<TradingAccount> findFirstSelectedAccountTrades = getMainActivity().UserAuthorization.TradingAccounts.stream().filter(ta -> ta.IsSelected == true).findFirst();

        //ELABORAZIONE DI PREVISIONE PER VISUALIZZARE O MENO L'ELENCO DELLE OPERAZIONI APERTE AL SUCCESSIVO REFRESH DELLA VIEW
        if (!findFirstSelectedAccountTrades.isPresent()) {
            lvOperations.setVisibility(LinearLayout.GONE);
            localBinding.summaryLinearLayout.setVisibility(LinearLayout.GONE);
        }
        // Without a selected account, the switch row is hidden, leaving the open view as the only
        // one.
        localBinding.TradeOperationSwitchRelativeLayout.setVisibility(findFirstSelectedAccountTrades.isPresent() ? View.VISIBLE : View.GONE);

        //CREAZIONE PARAMETRI PUBBLICI SOCKET OPERAZIONI
        SetOperationListView_CreateTradeSocket();

        //REFRESH PERIODICO LISTVIEW OPERAZIONI APERTE
        SetOperationListView_RefreshAdapter();

        //REFRESH PERIODICO NOTIFICHE DELLE OPERAZIONI
        SetOperationListView_SetNotifications();

        //GESTIONE EVENTO CLICK SU OPERATION PER APRIMENTO GRAFICO
        lvOperations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap opens the chart for the row's symbol, position type and ticket, with no
                // group id and no date range.
                String symbol = ((OperationAdapter) parent.getAdapter()).getItem(position).Symbol;
                String positiontype = ((OperationAdapter) parent.getAdapter()).getItem(position).PositionType;
                String ticket = ((OperationAdapter) parent.getAdapter()).getItem(position).Ticket;
                OpenGraphPanelForSymbol(symbol, positiontype, ticket, null, null, null);
            }
        });
    }

    /**
     * Puts a new GraphFragment into graph_fragment_container and registers its event listener. The
     * commit runs asynchronously, so the listener set right after it is already in place when the
     * child reports OnViewCreated.
     */
    private void SetGraphFragment() {
        graphFragment = new GraphFragment();

        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.graph_fragment_container, graphFragment)
                .commit();

        graphFragment.SetGraphFragmentEventListener(null);
        graphFragment.SetGraphFragmentEventListener(new GraphFragment.OnGraphFragmentEventListener() {
            // Limit on polls that find the chart socket ready but no matching operation. At 500 ms
            // per poll, 100000 polls take about 50000 seconds, roughly 13.9 hours.
            int maxNumberOfTentatives = 100000;

            @Override
            public void OnViewCreated() {
                //APERTURA GRAFICO SE STATO RICHIESTO DI APRIRE UN GRAFICO PER UNA PARTICOLARE CROSS
                if (ArgSymbol != null && ArgPositionType != null && getMainActivity().OpenGraphForSymbolToBeManaged && !getMainActivity().OpenGraphForSymbolToBeManagedInProgress) {
                    // A one-element array lets the anonymous runnable increase the counter, since
                    // captured locals must be effectively final.
                    int[] tentativeNumber = new int[]{1};
                    handlerOpenGraphPanelForSymbol.MainLooperHandler.removeCoordinatedCallback();
                    handlerOpenGraphPanelForSymbol.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
                        @Override
                        public void run() {
                            long intialParentContainerHandlerId = handlerOpenGraphPanelForSymbol.MainLooperHandler.InitialParentContainerHandlerId;
                            // The loop has three gates, each retried every 500 ms: the view must
                            // have had its first layout pass, the chart socket must exist, and
                            // OperationsToNotify must hold an operation with the requested symbol
                            // and position type.
                            if (tradeFragmentViewCreated) {
                                boolean stopExecution = false;
                                boolean graphOpened = false;
                                // While the chart socket does not exist, the counter does not
                                // advance, so the limit counts only polls with the socket ready.
                                if (graphFragment.GraphSocketCreated) {
                                    Optional<Operation> operation = tradeViewModel.OperationsToNotify.getValue().stream().filter(o -> o.Symbol.equals(ArgSymbol) && o.PositionType.equals(ArgPositionType)).findFirst();
                                    if (tentativeNumber[0] >= maxNumberOfTentatives) {
                                        //NUMERO MASSIMO DI TENTATIVI RAGGIUNTO
                                        stopExecution = true;
                                        graphOpened = false;
                                    } else if (operation.isPresent()) {
                                        String ticket = operation.get().Ticket;

                                        // The timeframe comes from the request when it carries
                                        // one, otherwise from the selected trading account's
                                        // TradingTimeframe; get() requires a selected account.
                                        GraphFragment.LastSelectedTimeframe = getMainActivity().OpenGraphForSymbolToBeManagedTimeframeToSet != null ? getMainActivity().OpenGraphForSymbolToBeManagedTimeframeToSet : getMainActivity().UserAuthorization.TradingAccounts.stream().filter(ta -> ta.IsSelected == true).findFirst().get().TradingTimeframe;

                                        // InProgress is set before the chart opens. A repeated
                                        // OnViewCreated therefore does not start this loop again
                                        // for the same request.
                                        if (!getMainActivity().OpenGraphForSymbolToBeManagedInProgress) {
                                            getMainActivity().OpenGraphForSymbolToBeManagedInProgress = true;

                                            //APERTURA GRAFICO
                                            OpenGraphPanelForSymbol(ArgSymbol, ArgPositionType, ticket, null, null, null);
                                            stopExecution = false;
                                            graphOpened = true;
                                        }
                                    } else {
                                        tentativeNumber[0]++;
                                        stopExecution = false;
                                        graphOpened = false;
                                    }
                                } else {
                                    stopExecution = false;
                                    graphOpened = false;
                                }

                                // Giving up clears every request flag in the activity and closes
                                // the panel, ending the automatic request.
                                if (stopExecution) {
                                    getMainActivity().OpenGraphForSymbolToBeManaged = false;
                                    getMainActivity().OpenGraphForSymbolToBeManagedInProgress = false;
                                    getMainActivity().OpenGraphForSymbolToBeManagedRequestInProgress = false;
                                    getMainActivity().OpenGraphForSymbolToBeManagedTimeframeToSet = null;
                                    //TENTATIVO DI CHIUSURA DEL GRAFICO
                                    CloseGraphPanel();
                                } else {
                                    // After a successful open the loop ends. Otherwise it
                                    // continues only while the app is in the foreground.
                                    if (!graphOpened) {
                                        if (getMainActivity().AppIsForegroundRunning) {
                                            handlerOpenGraphPanelForSymbol.MainLooperHandler.postDelayedCoordinated(this, handlerOpenGraphPanelForSymbol.HandlerId, intialParentContainerHandlerId, 500);
                                        }
                                    }
                                }
                            } else {
                                // Before the first layout pass, this branch re-posts every 500 ms
                                // without checking AppIsForegroundRunning.
                                handlerOpenGraphPanelForSymbol.MainLooperHandler.postDelayedCoordinated(this, handlerOpenGraphPanelForSymbol.HandlerId, intialParentContainerHandlerId, 500);
                            }
                        }
                    }, handlerOpenGraphPanelForSymbol.HandlerId, 0);
                }
            }

            @Override
            public void OnOperationClosed() {
                FragmentTradeBinding localBinding = binding;
                if (localBinding == null)
                    return;

                //CHIUSURA DELLA OPERAZIONE
                int operationToCloseIndex = -1;
                // Finds the row holding the panel's ticket. It then closes every operation in the
                // adapter that shares that row's symbol, broker and account, not only that ticket,
                // and finally closes the panel.
                for (int n = 0; n < localBinding.operationsList.getCount(); n++) {
                    if (((Operation) localBinding.operationsList.getItemAtPosition(n)).Ticket.equals(tradeGraphPanelTicket))
                        operationToCloseIndex = n;
                }

                Operation closingOperation = (Operation) localBinding.operationsList.getItemAtPosition(operationToCloseIndex);
                String BrokerName = closingOperation.BrokerName;
                String AccountNumber = closingOperation.AccountNumber;
                String Symbol = closingOperation.Symbol;
                List<Operation> operationsToClose = ((OperationAdapter) localBinding.operationsList.getAdapter()).Operations.stream().filter(o -> o.Symbol.equals(Symbol) && o.BrokerName.equals(BrokerName) && o.AccountNumber.equals(AccountNumber)).collect(Collectors.toList());

                operationsToClose.forEach((operation -> {
                    CloseOperationFromGraph(operation.Ticket);
                }));

                //CHIUSURA DELLA PANNELLO DEL GRAFICO
                CloseGraphPanel();
            }

            @Override
            public void OnGraphLoaded() {
                //RESET FLAG DI APERTURA RICHIESTA DEL GRAFICO DI UNA CROSS
                if (ArgSymbol != null && ArgPositionType != null && getMainActivity().OpenGraphForSymbolToBeManaged) {
                    // Once the requested chart has loaded, the notification panel is closed and
                    // every request flag is cleared, which ends the automatic request.
                    getMainActivity().CloseToolbarNotificationPanel();
                    getMainActivity().OpenGraphForSymbolToBeManaged = false;
                    getMainActivity().OpenGraphForSymbolToBeManagedInProgress = false;
                    getMainActivity().OpenGraphForSymbolToBeManagedRequestInProgress = false;
                    getMainActivity().OpenGraphForSymbolToBeManagedTimeframeToSet = null;
                }
            }

            @Override
            public void OnGraphSymbolSettingsChanged(GraphViewModel.GraphHeaderInfo graphHeaderInfo) {

            }

            @Override
            public void OnGraphClosed() {
                CloseGraphPanel();
            }

            @Override
            public void OnMacroClosed() {
                // When a macro closes while a chart is shown, the back callback is registered
                // again; with no chart, back handling is released.
                if (tradeGraphPanelShown) {
                    RegisterBackPressed(BackFromType.TradeGraph);
                } else {
                    getMainActivity().UnregisterCallbackForBackPressed();
                }
            }
        });
    }

    /**
     * Keeps a single back callback: any previous one is unregistered before the new one is
     * registered. For TradeGraph, back closes the chart panel, and CloseGraphPanel in turn
     * unregisters the callback.
     */
    private void RegisterBackPressed(BackFromType fromType) {
        OnBackPressedCallback currentCallbackForBackPressed = null;

        if (fromType == BackFromType.TradeGraph) {
            //CHIUSURA PANEL DEL GRAFICO DEL SIMBOLO
            currentCallbackForBackPressed = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    CloseGraphPanel();
                }
            };
        }

        //DEREGISTRAZIONE CALLBACK PRECEDENTE
        getMainActivity().UnregisterCallbackForBackPressed();

        //REGISTRAZIONE CALLBACK CORRENTE
        getMainActivity().RegisterCallbackForBackPressed(currentCallbackForBackPressed);
    }

    /**
     * Public entry that opens the chart panel and does nothing while a chart is shown. The chart
     * is reset, titled and revealed at once, but the state fields and the rates request are set
     * 500 ms later in a posted runnable. The callers shown here pass null for groupId and both
     * dates.
     */
    public void OpenGraphPanelForSymbol(String symbol, String positionType, String ticket, String groupId, Date fromDateTimeUTC, Date toDateTimeUTC) {
        if (tradeGraphPanelShown) {
            return;
        }

        //INIZALIZZAZIONE GRAFICO PER LA LASTSIZE
        graphFragment.ClearGraphFragmentData(true);
        graphFragment.SetGraphHeaderInfo(symbol);
        graphFragment.SetLastSize();

        //APERTURA ANIMATA DEL PANNELLO DEL GRAFICO DEL SYMBOLO
        Animation animation = AnimationUtils.loadAnimation(super.getContext(), R.anim.popup_show);
        if (tradeGraphPanel.getVisibility() != View.VISIBLE) {
            tradeGraphPanel.startAnimation(animation);
            tradeGraphPanel.setVisibility(View.VISIBLE);
        }

        // Registered immediately, so back closes the panel even before the delayed request runs.
        RegisterBackPressed(BackFromType.TradeGraph);

        handlerTradeExecuteRatesRequest.MainLooperHandler.removeCoordinatedCallback();
        handlerTradeExecuteRatesRequest.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
            @Override
            public void run() {
                long intialParentContainerHandlerId = handlerTradeExecuteRatesRequest.MainLooperHandler.InitialParentContainerHandlerId;

                // While an automatic request already has its rates request in flight, the delayed
                // step does nothing, so the same chart is not requested twice. RequestInProgress
                // is set at the end of this runnable.
                if (getMainActivity().OpenGraphForSymbolToBeManaged && getMainActivity().OpenGraphForSymbolToBeManagedRequestInProgress){
                    return;
                }

                tradeGraphPanelShown = true;
                tradeGraphPanelSymbol = symbol;
                tradeGraphPanelGroupId = groupId;
                tradeGraphPanelFromDateTimeUTC = fromDateTimeUTC;
                tradeGraphPanelToDateTimeUTC = toDateTimeUTC;

                // get() requires the symbol to be listed in TradingAccountSymbols; the lookups
                // below require a selected trading account.
                String tradingAccountSymbol = getMainActivity().TradingAccountSymbols.stream().filter(ta -> ta.Symbol.equals(symbol)).findFirst().get().TradingAccountSymbol;
                tradeGraphPanelTradingAccountSymbol = tradingAccountSymbol;
                tradeGraphPanelPositionType = positionType;

                UserAuthorization userAuthorization = getMainActivity().UserAuthorization;
                tradeGraphPanelBrokerName = userAuthorization.TradingAccounts.stream().filter(ta -> ta.IsSelected == true).findFirst().get().BrokerName;
                tradeGraphPanelAccountNumber = userAuthorization.TradingAccounts.stream().filter(ta -> ta.IsSelected == true).findFirst().get().AccountNumber;

                tradeGraphPanelTicket = ticket;
                TradingAccount trdAcc = userAuthorization.TradingAccounts.stream().filter(ta -> ta.IsSelected == true).findFirst().get();
                // An earlier timeframe choice is kept; only a null LastSelectedTimeframe falls
                // back to the account's TradingTimeframe.
                GraphFragment.LastSelectedTimeframe = GraphFragment.LastSelectedTimeframe == null ? trdAcc.TradingTimeframe : GraphFragment.LastSelectedTimeframe;

                // In closed mode, the chart data, including the operations copy, 0, 400 and the
                // date range, is set before rates are requested. In open mode, the one-second
                // refresh loop supplies it once tradeGraphPanelShown is true.
                if (TradeSwitchMode.equals("CLOSED")) {
                    graphFragment.SetGraphFragmentData(TradeSwitchMode, tradeGraphPanelSymbol, tradeGraphPanelGroupId, tradeGraphPanelTradingAccountSymbol, tradeGraphPanelBrokerName, tradeGraphPanelAccountNumber, tradeGraphPanelPositionType, graphFragment.graphTimeframe, tradeGraphPanelTicket, tradeViewModel.OperationsToNotify.getValue().stream().collect(Collectors.toList()), 0, 400, tradeGraphPanelFromDateTimeUTC, tradeGraphPanelToDateTimeUTC, false, tradeViewModel);
                }

                graphFragment.graphViewModel.ExecuteRatesRequest(tradeGraphPanelSymbol, tradeGraphPanelTradingAccountSymbol, tradeGraphPanelBrokerName, tradeGraphPanelAccountNumber, GraphFragment.LastSelectedTimeframe, TradeSwitchMode, 400, tradeGraphPanelFromDateTimeUTC, tradeGraphPanelToDateTimeUTC, GraphViewModel.RatesRequestDirection.Right, false, getMainActivity().UserAuthorization);
                // Marks that an automatic request has issued its rates request, so a further call
                // for it exits early above.
                if(getMainActivity().OpenGraphForSymbolToBeManaged){
                    getMainActivity().OpenGraphForSymbolToBeManagedRequestInProgress = true;
                }
            }
        }, handlerTradeExecuteRatesRequest.HandlerId, 500);
    }

    /**
     * Runs on every SetOperationListView call, including the reconnect path on ON_START, and
     * passes the user's authorization, the trading-account symbols and the activity's message
     * manager.
     */
    private void SetOperationListView_CreateTradeSocket() {
        //CREAZIONE PARAMETRI PUBBLICI SOCKET OPERAZIONI
        UserAuthorization userAuthorization = getMainActivity().UserAuthorization;

        //CREAZIONE SOCKET PER LA RACCOLTA DATI DEL LISTVIEW DELLE OPERAZIONI
        tradeViewModel.CreateTradeSocket(userAuthorization, getMainActivity().TradingAccountSymbols, getMainActivity().webPubSubMessageMgr);
    }

    /**
     * Requests the logs of one closed group through the view model. The closed observer also calls
     * it when a remembered expanded group has no logs yet.
     */
    public void SetClosedOperationLogs(String groupId) {
        tradeViewModel.SetClosedOperationLogs(groupId, HttpUtils.RetryCount, 0);
    }

    /**
     * Navigates to the cross destination, passing the symbol and group id under the keys
     * symbolStatistics and symbolStatisticsGroupId.
     */
    public void GotoSymbolStatistics(String symbol, String groupId) {
        Bundle bundle = new Bundle();
        bundle.putString("symbolStatistics", symbol);
        bundle.putString("symbolStatisticsGroupId", groupId);

        NavController navController = Navigation.findNavController(getMainActivity(), R.id.nav_host_fragment_activity_main);
        navController.navigate(R.id.navigation_cross, bundle);
    }

    /**
     * One-second loop. While binding exists and the view model is running and connected, it
     * recomputes the averages and OperationsToNotify and passes the registered notification types.
     * It then refreshes the open list when no chart is shown, or feeds the chart in open mode. It
     * re-posts itself only while the app is in the foreground.
     */
    private void SetOperationListView_RefreshAdapter() {
        handlerRefreshAdapter.MainLooperHandler.removeCoordinatedCallback();
        handlerRefreshAdapter.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
            @Override
            public void run() {
                long intialParentContainerHandlerId = handlerRefreshAdapter.MainLooperHandler.InitialParentContainerHandlerId;

                FragmentTradeBinding localBinding = binding;
                if (localBinding != null && tradeViewModel.IsRunning && tradeViewModel.IsConnected(false)) {
                    //ACCOUNT DELL'UTENTE
                    UserAuthorization userAuthorization = getMainActivity().UserAuthorization;

                    //CHIAMATA DI COLLEZIONE LISTA OPERAZIONI DA NOTIFICARE
                    tradeViewModel.SetOperationsAverageRRR();
                    tradeViewModel.SetOperationsToNotify();

                    // Notification types are passed only when the LiveData is initialized and
                    // holds at least one type.
                    if (getMainActivity().Route66Notifications != null && getMainActivity().Route66Notifications.RegisteredNotificationTypes != null && getMainActivity().Route66Notifications.RegisteredNotificationTypes.isInitialized() && getMainActivity().Route66Notifications.RegisteredNotificationTypes.getValue().stream().count() > 0) {
                        tradeViewModel.SetRegisteredNotificationTypes(getMainActivity().Route66Notifications.RegisteredNotificationTypes.getValue());
                    }

                    // The open list stays frozen while a chart is shown; the chart takes the
                    // updates instead.
                    if (!tradeGraphPanelShown) {
                        //AGGIORNAIMENTO LISTVIEW DELLE OPERAZIONI APERTE
                        OperationAdapter operationAdapter = (OperationAdapter) localBinding.operationsList.getAdapter();
                        // Each second a fresh copy goes to UpdateAdapter together with
                        // SelectedNotificationAlertLastMinutes. The empty text then shows only for
                        // zero rows in OPEN mode.
                        List<Operation> operations = new ArrayList<Operation>(tradeViewModel.OperationsToNotify.getValue().stream().collect(Collectors.toList()));

                        //AGGIORNAMENTO LISTVIEW SENZA CLEAR
                        operationAdapter.UpdateAdapter(getMainActivity().UserAuthorization.SelectedNotificationAlertLastMinutes, operations);

                        //NOTIFICA AL LISTVIEW DI AGGIORNAMENTO ADAPTER
                        operationAdapter.notifyDataSetChanged();

                        //NASCONDERE IL MESSAGGIO DI NESSUNA POSIZIONE APERTA LA LISTVIEW DELLE POSIZIONI CONTIENE DATI
                        localBinding.operationsListNoOpenPositionTextView.setVisibility(operationAdapter.Operations.stream().count() == 0 && TradeSwitchMode.equals("OPEN") ? View.VISIBLE : View.GONE);
                    }

                    //REFRESH DEI DATI DEL PANNELLO DEL GRAFICO SE NECESSARIO SULLE POSIZIONI APERTE
                    if (tradeGraphPanelShown) {
                        if (TradeSwitchMode.equals("OPEN")) {
                            // When the charted ticket is no longer among OperationsToNotify, the
                            // panel is closed; otherwise the chart is given the current list.
                            if (tradeViewModel.OperationsToNotify.getValue().stream().filter(o -> o.Ticket.equals(tradeGraphPanelTicket)).count() == 0) {
                                CloseGraphPanel();
                            } else {
                                List<Operation> operations = null;
                                operations = tradeViewModel.OperationsToNotify.getValue().stream().collect(Collectors.toList());
                                graphFragment.SetGraphFragmentData(TradeSwitchMode, tradeGraphPanelSymbol, tradeGraphPanelGroupId, tradeGraphPanelTradingAccountSymbol, tradeGraphPanelBrokerName, tradeGraphPanelAccountNumber, tradeGraphPanelPositionType, graphFragment.graphTimeframe, tradeGraphPanelTicket, operations, 0, 400, tradeGraphPanelFromDateTimeUTC, tradeGraphPanelToDateTimeUTC, false, tradeViewModel);
                            }
                        }
                    }
                }

                if (getMainActivity().AppIsForegroundRunning) {
                    // Each run captures InitialParentContainerHandlerId at its start and hands it
                    // back when re-posting, as every loop here does.
                    handlerRefreshAdapter.MainLooperHandler.postDelayedCoordinated(this, handlerRefreshAdapter.HandlerId, intialParentContainerHandlerId, 1000);
                }
            }
        }, handlerRefreshAdapter.HandlerId, 0);
    }

    /**
     * Starts five independent one-second loops, for alerts, resistances, supports, POC infos and
     * symbol infos. Each acts only while the view model is running and connected and its IsGetting
     * flag is false, so at most one request of each kind is pending. Each re-posts only while the
     * app is in the foreground.
     */
    private void SetOperationListView_SetNotifications() {
        handlerManageOperationAlerts.MainLooperHandler.removeCoordinatedCallback();
        handlerManageOperationAlerts.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
            @Override
            public void run() {
                long intialParentContainerHandlerId = handlerManageOperationAlerts.MainLooperHandler.InitialParentContainerHandlerId;

                //INTERROGAZIONE DEI DATI DELLE NOTIFICHE E REFRESH DELL'ELENCO ALERT DELLE OPERAZIONI APERTE
                if (tradeViewModel.IsRunning && tradeViewModel.IsConnected(false)) {
                    // The IsGetting check skips a tick while the previous alerts request is still
                    // running, rather than queueing another one.
                    if (!tradeViewModel.IsGettingOperationAlerts) {
                        //INTERROGAZIONE DELLE NOTIFICHE E REFRESH ALERTS
                        tradeViewModel.ManageOperationAlerts(getMainActivity().UserAuthorization, !firstLoadingExecutedManageOperationAlerts);
                        // Set right after the call, so only the first request of this loop passes
                        // true. ON_START with a lost connection resets it, for alerts only.
                        firstLoadingExecutedManageOperationAlerts = true;
                    }
                }

                if (getMainActivity().AppIsForegroundRunning) {
                    handlerManageOperationAlerts.MainLooperHandler.postDelayedCoordinated(this, handlerManageOperationAlerts.HandlerId, intialParentContainerHandlerId, 1000);
                }
            }
        }, handlerManageOperationAlerts.HandlerId, 0);


        handlerManageOperationResistences.MainLooperHandler.removeCoordinatedCallback();
        handlerManageOperationResistences.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
            @Override
            public void run() {
                long intialParentContainerHandlerId = handlerManageOperationResistences.MainLooperHandler.InitialParentContainerHandlerId;

                //INTERROGAZIONE E REFRESH DELLE RESISTENZE DELLE OPERAZIONI APERTE
                if (tradeViewModel.IsRunning && tradeViewModel.IsConnected(false)) {
                    // Same gating and first-load handling as alerts, using
                    // IsGettingOperationResistences.
                    if (!tradeViewModel.IsGettingOperationResistences) {
                        tradeViewModel.ManageOperationResistences(getMainActivity().UserAuthorization, !firstLoadingExecutedManageOperationResistences);
                        firstLoadingExecutedManageOperationResistences = true;
                    }
                }

                if (getMainActivity().AppIsForegroundRunning) {
                    handlerManageOperationResistences.MainLooperHandler.postDelayedCoordinated(this, handlerManageOperationResistences.HandlerId, intialParentContainerHandlerId, 1000);
                }
            }
        }, handlerManageOperationResistences.HandlerId, 0);

        handlerManageOperationSupports.MainLooperHandler.removeCoordinatedCallback();
        handlerManageOperationSupports.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
            @Override
            public void run() {
                long intialParentContainerHandlerId = handlerManageOperationSupports.MainLooperHandler.InitialParentContainerHandlerId;

                //INTERROGAZIONE E REFRESH DEI SUPPORTI DELLE OPERAZIONI APERTE
                if (tradeViewModel.IsRunning && tradeViewModel.IsConnected(false)) {
                    // Same gating and first-load handling as alerts, using
                    // IsGettingOperationSupports.
                    if (!tradeViewModel.IsGettingOperationSupports) {
                        tradeViewModel.ManageOperationSupports(getMainActivity().UserAuthorization, !firstLoadingExecutedManageOperationSupports);
                        firstLoadingExecutedManageOperationSupports = true;
                    }
                }

                if (getMainActivity().AppIsForegroundRunning) {
                    handlerManageOperationSupports.MainLooperHandler.postDelayedCoordinated(this, handlerManageOperationSupports.HandlerId, intialParentContainerHandlerId, 1000);
                }
            }
        }, handlerManageOperationSupports.HandlerId, 0);

        handlerManageOperationPocInfos.MainLooperHandler.removeCoordinatedCallback();
        handlerManageOperationPocInfos.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
            @Override
            public void run() {
                long intialParentContainerHandlerId = handlerManageOperationPocInfos.MainLooperHandler.InitialParentContainerHandlerId;

                //INTERROGAZIONE E REFRESH DELLE INFO POC DELLE OPERAZIONI APERTE
                if (tradeViewModel.IsRunning && tradeViewModel.IsConnected(false)) {
                    // Same gating and first-load handling as alerts, using
                    // IsGettingOperationPocInfos.
                    if (!tradeViewModel.IsGettingOperationPocInfos) {
                        tradeViewModel.ManageOperationPocInfos(getMainActivity().UserAuthorization, !firstLoadingExecutedManageOperationPocInfos);
                        firstLoadingExecutedManageOperationPocInfos = true;
                    }
                }

                if (getMainActivity().AppIsForegroundRunning) {
                    handlerManageOperationPocInfos.MainLooperHandler.postDelayedCoordinated(this, handlerManageOperationPocInfos.HandlerId, intialParentContainerHandlerId, 1000);
                }
            }
        }, handlerManageOperationPocInfos.HandlerId, 0);

        handlerManageOperationSymbolInfos.MainLooperHandler.removeCoordinatedCallback();
        handlerManageOperationSymbolInfos.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
            @Override
            public void run() {
                long intialParentContainerHandlerId = handlerManageOperationSymbolInfos.MainLooperHandler.InitialParentContainerHandlerId;

                //INTERROGAZIONE E REFRESH DELLE INFO SIMBOLO DELLE OPERAZIONI APERTE
                if (tradeViewModel.IsRunning && tradeViewModel.IsConnected(false)) {
                    // Same gating and first-load handling as alerts, using
                    // IsGettingOperationSymbolInfos.
                    if (!tradeViewModel.IsGettingOperationSymbolInfos) {
                        tradeViewModel.ManageOperationSymbolInfos(getMainActivity().UserAuthorization, !firstLoadingExecutedManageOperationSymbolInfos);
                        firstLoadingExecutedManageOperationSymbolInfos = true;
                    }
                }

                if (getMainActivity().AppIsForegroundRunning) {
                    handlerManageOperationSymbolInfos.MainLooperHandler.postDelayedCoordinated(this, handlerManageOperationSymbolInfos.HandlerId, intialParentContainerHandlerId, 1000);
                }
            }
        }, handlerManageOperationSymbolInfos.HandlerId, 0);
    }

    /**
     * Removes earlier observers first, because SetupFragment runs again after a reconnect and
     * would otherwise add another observer per LiveData. Each observer formats its value with two
     * decimals and a euro sign and picks profit_color or loss_color by sign. In OPEN mode it shows
     * the summary only when an account is selected.
     */
    private void SetProfitSection() {
        tradeViewModel.CurrentProfit.removeObservers(getViewLifecycleOwner());
        tradeViewModel.DayProfit.removeObservers(getViewLifecycleOwner());
        tradeViewModel.Equity.removeObservers(getViewLifecycleOwner());

        //VISUALIZZAZIONE PROFITTO CORRENTE DALLE POSIZIONI APERTE
        tradeViewModel.CurrentProfit.observe(getViewLifecycleOwner(), currentProfit -> {
            FragmentTradeBinding localBinding = binding;
            if (localBinding == null)
                return;

            DecimalFormat df = new DecimalFormat("0.00");
            df.setMaximumFractionDigits(2);
            // The value goes through toString and parseFloat, so any numeric type is accepted.
            // Example: 3.5 becomes "3.50 €" in profit_color, -0.4 becomes "-0.40 €" in loss_color,
            // and zero counts as profit.
            Float p = Float.parseFloat(currentProfit.toString());
            String profit = df.format(p) + " €";

            //VISIBILITA' DEL TAB DI SUMMARY
            if (TradeSwitchMode.equals("OPEN")) {
                //VERIFICA SE C'E ALMENO UN ACCOUNT SELEZIONATO
                Optional<TradingAccount> findFirstSelectedAccountTrades = getMainActivity().UserAuthorization.TradingAccounts.stream().filter(ta -> ta.IsSelected == true).findFirst();
                localBinding.summaryLinearLayout.setVisibility(findFirstSelectedAccountTrades.isPresent() ? View.VISIBLE : View.GONE);
            }

            //colorare i valori del profitto
            localBinding.dayProfitTextView.setTextColor(p >= 0 ? ContextCompat.getColor(getContext(), R.color.profit_color) : ContextCompat.getColor(getContext(), R.color.loss_color));

            //visualizzare i valori nella view
            localBinding.dayProfitTextView.setText(profit);

        });

        //VISUALIZZAZIONE DEL PROFITTO DEL GIORNO
        tradeViewModel.DayProfit.observe(getViewLifecycleOwner(), dayProfit -> {
            FragmentTradeBinding localBinding = binding;
            if (localBinding == null)
                return;

            DecimalFormat df = new DecimalFormat("0.00");
            df.setMaximumFractionDigits(2);
            // Formatted and colored exactly as in the observer above.
            Float p = Float.parseFloat(dayProfit.toString());
            String profit = df.format(p) + " €";
            //VISIBILITA' DEL TAB DI SUMMARY
            if (TradeSwitchMode.equals("OPEN")) {
                //VERIFICA SE C'E ALMENO UN ACCOUNT SELEZIONATO
                Optional<TradingAccount> findFirstSelectedAccountTrades = getMainActivity().UserAuthorization.TradingAccounts.stream().filter(ta -> ta.IsSelected == true).findFirst();
                localBinding.summaryLinearLayout.setVisibility(findFirstSelectedAccountTrades.isPresent() ? View.VISIBLE : View.GONE);
            }

            //colorare i valori del profitto del giorno
            localBinding.currentProfitTextView.setTextColor(p >= 0 ? ContextCompat.getColor(getContext(), R.color.profit_color) : ContextCompat.getColor(getContext(), R.color.loss_color));

            //visualizzare i valori nella view
            localBinding.currentProfitTextView.setText(profit);
        });

        //VISUALIZZAZIONE DEL EQUITY ISTANTANEO
        tradeViewModel.Equity.observe(getViewLifecycleOwner(), equity -> {
            FragmentTradeBinding localBinding = binding;
            if (localBinding == null)
                return;

            DecimalFormat df = new DecimalFormat("0.00");
            df.setMaximumFractionDigits(2);
            // Equity uses the same sign rule, so a negative equity shows in loss_color.
            Float p = Float.parseFloat(equity.toString());
            String instantEquity = df.format(p) + " €";
            //VISIBILITA' DEL TAB DI SUMMARY
            if (TradeSwitchMode.equals("OPEN")) {
                //VERIFICA SE C'E ALMENO UN ACCOUNT SELEZIONATO
                Optional<TradingAccount> findFirstSelectedAccountTrades = getMainActivity().UserAuthorization.TradingAccounts.stream().filter(ta -> ta.IsSelected == true).findFirst();
                localBinding.summaryLinearLayout.setVisibility(findFirstSelectedAccountTrades.isPresent() ? View.VISIBLE : View.GONE);
            }

            //colorare i valori dell'equity
            localBinding.equityTextView.setTextColor(p >= 0 ? ContextCompat.getColor(getContext(), R.color.profit_color) : ContextCompat.getColor(getContext(), R.color.loss_color));

            //visualizzare i valori nella view
            localBinding.equityTextView.setText(instantEquity);
        });
    }

    /**
     * Lets the user close a position by swiping a row toward the start edge. SwipeDismissList
     * receives SINGLE_UNDO mode and the view model. Its dismiss callback logs a TRACE entry
     * carrying the ticket, then closes the row through CloseOperation.
     */
    private void SetSwipeListBehaviour(final OperationAdapter adapter, ListView lvOperations) {
        //IMPOSTAZIONE DELLO SWIPE PER LA CHIUSURA DELLE POSIZIONI DALLA LISTVIEW
        SwipeDismissList swipeList = new SwipeDismissList(
                lvOperations,
                new SwipeDismissList.OnDismissCallback() {
                    public SwipeDismissList.Undoable onDismiss(AbsListView listView, final int position) {
                        FragmentTradeBinding localBinding = binding;
                        if (localBinding == null)
                            return null;

                        // The row is read before CloseOperation removes it from the adapter.
                        Operation closingOperation = (Operation) localBinding.operationsList.getItemAtPosition(position);

                        String paramLog = null;
                        try {
                            paramLog = "{ \"ticket\": \"" + closingOperation.Ticket + "\" }";
                        } catch (Exception ex) {

                        }
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.TRACE, "RICHIESTA CHIUSURA POSIZIONE DA ELENCO POSIZIONI", paramLog, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                        //CHIUSURA DELLA POSIZIONE
                        CloseOperation(position);
                        // The callback returns null after closing.
                        return null;
                    }
                }, SwipeDismissList.UndoMode.SINGLE_UNDO,tradeViewModel);

        swipeList.setSwipeDirection(SwipeDismissList.SwipeDirection.START);
    }

    /**
     * Closes the row at position. IsRunning is cleared so the loops skip their work, the operation
     * is marked IsClosing, and the row view is animated back to full opacity. The close is then
     * requested with 100.0 and the user's authorization, and the row is removed from the adapter
     * until the next refresh brings data back. IsRunning is set true again before returning, so
     * the pause covers only this method.
     */
    private void CloseOperation(int position) {
        FragmentTradeBinding localBinding = binding;
        if (localBinding == null)
            return;

        //STOP THREAD
        tradeViewModel.IsRunning = false;

        Operation closingOperation = (Operation) localBinding.operationsList.getItemAtPosition(position);
        // position is an adapter index, while getChildAt expects an index among the visible
        // children, hence the subtraction of getFirstVisiblePosition.
        closingOperation.IsClosing = true;

        //IMPLEMENTAZIONE PER RIPRISTINARE L'ELEMENTO SULLA VIEW - NON DISTRUGGERE L'ELEMENTO SULLA VIEW SE LA CHIUSURA DELLA POSIZINE FALLISCE
        localBinding.operationsList.getChildAt(position - localBinding.operationsList.getFirstVisiblePosition()).animate().alpha(1f).setDuration(200).translationX(10);

        //CHIUSURA DELLA POSIZIONE
        tradeViewModel.CloseOperation(closingOperation.BrokerName, closingOperation.AccountNumber, closingOperation.Ticket, 100.0, null, getMainActivity().UserAuthorization, getContext());

        //RIMOZIONE FITTIZIA (FINO ALLA PROSSIMA UPDATE DI DATI SULLA PAGINA) DELL'ELEMENTO CHIUSO SULLA VIEW
        OperationAdapter adapter = (OperationAdapter) localBinding.operationsList.getAdapter();
        adapter.remove(position);

        //RIAVVIO THREAD
        tradeViewModel.IsRunning = true;
    }

    /**
     * Scans the whole open list for the ticket, keeping the last match, and closes that row
     * through CloseOperation.
     */
    private void CloseOperationFromGraph(String ticket) {
        FragmentTradeBinding localBinding = binding;
        if (localBinding == null)
            return;

        //STOP THREAD
        tradeViewModel.IsRunning = false;

        //RECUPERO DEL NUMERO DI POSIZIONE
        int operationToCloseIndex = -1;
        for (int n = 0; n < localBinding.operationsList.getCount(); n++) {
            if (((Operation) localBinding.operationsList.getItemAtPosition(n)).Ticket.equals(ticket))
                operationToCloseIndex = n;
        }

        //CHIUSURA DELLA POSIZIONE CON GESTIONE DI TANTE POSIZIONI APERTE
        CloseOperation(operationToCloseIndex);
    }

    /**
     * Ties processing to the view lifecycle. On START or RESUME, a failed activity check returns
     * before anything else. ON_PAUSE clears IsRunning, so every loop skips its work. ON_START sets
     * IsRunning again, and if the socket is disconnected it resets the alerts first-load flag and
     * reruns SetupFragment to rebuild the socket, loops and observers.
     */
    private void SetBackgroundForegroundBehaviour() {
        //RISPOSTA AL BACKGROUND
        getViewLifecycleOwner().getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                //CONTROLLO PREVENTIVO DI ESISTENZA DELLE VARIABILI NECESSARIE
                if ((event == Lifecycle.Event.ON_START || event == Lifecycle.Event.ON_RESUME) && !getMainActivity().CheckIfNeededVariablesOkAndShutDownIfEmpty()) {
                    return;
                }

                //SOSPENSIONE ELABORAZIONE
                if (event == Lifecycle.Event.ON_PAUSE) {
                    tradeViewModel.IsRunning = false;
                }

                //RIPRESA ELABORAZIONE E RICONNESSIONE SOCKET SE NECESSARIO
                if (event == Lifecycle.Event.ON_START) {
                    tradeViewModel.IsRunning = true;

                    if (event == Lifecycle.Event.ON_START && !tradeViewModel.IsConnected(false)) {
                        // Only the alerts loop gets a first-load request again after a reconnect;
                        // the other four keep passing false.
                        firstLoadingExecutedManageOperationAlerts = false;
                        SetupFragment();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the chart-opening loop from touching the chart until a new view finishes its first
        // layout.
        tradeFragmentViewCreated = false;

        if (tradeGraphPanelShown) {
            // Closing here also clears the static panel fields, so the next view gets no automatic
            // request from them.
            CloseGraphPanel();
        }

        // From here on, every callback that reads binding returns early.
        binding = null;
    }

    /**
     * Builds the open side. The list and its adapter come first, because the swipe setup reads the
     * adapter from the list; the profit observers follow. Runs from onCreateView and again on an
     * ON_START reconnect.
     */
    private void SetupFragment() {
        FragmentTradeBinding localBinding = binding;
        if (localBinding == null)
            return;

        //INIZIALIZZAZIONE E GESTIONE: LISTVIEW OPERAZIONI APERTE
        SetOperationListView();
        SetSwipeListBehaviour((OperationAdapter) localBinding.operationsList.getAdapter(), localBinding.operationsList);

        //VISUALIZZAZIONE PROFITTO CORRENTE DALLE POSIZIONI APERTE
        SetProfitSection();
    }

    /**
     * Stores the panel view and resets tradeGraphPanelShown. The panel is made INVISIBLE unless a
     * chart request is pending, in which case onCreateView has already shown it.
     */
    private void SetTradeGraphPanel(boolean hideTradeGraphPanel) {
        FragmentTradeBinding localBinding = binding;
        if (localBinding == null)
            return;

        tradeGraphPanel = localBinding.tradeGraphLayout;
        if (hideTradeGraphPanel)
            tradeGraphPanel.setVisibility(View.INVISIBLE);

        tradeGraphPanelShown = false;
    }

    private void SetOperationsMacro() {
        // On each OperationsToNotify emission, macros are requested for every operation, with
        // today and tomorrow as local dates, iterating a copy of the emitted list.
        tradeViewModel.OperationsToNotify.observe(getViewLifecycleOwner(), operations -> {
            LocalDate todayLocalDateTime = LocalDate.now();
            LocalDate tomorrowLocalDateTime = todayLocalDateTime.plusDays(1);

            operations.stream().collect(Collectors.toList()).forEach(operation -> {
                tradeViewModel.SetOperationMacros(getMainActivity().UserAuthorization, todayLocalDateTime, tomorrowLocalDateTime, operation, HttpUtils.RetryCount, 0);
            });
        });
    }

    /**
     * Kind of back-press registration, used by RegisterBackPressed; TradeGraph is its only value.
     */
    private enum BackFromType {TradeGraph}
}
