/*
 * Shows the macro events of one selected day in a list, lets the user move between days, and opens
 * an embedded graph panel for an event. onCreateView first runs the host activity's check and
 * navigates to the shutdown destination if it fails. Otherwise it gets the ViewModel, takes an
 * optional start date from the arguments, and wires the list, day arrows and close button. The
 * list observer splits today's events into upcoming and past groups before handing them to the
 * adapter. The day arrows and SetFilteredMacroView change the static SelectedDate and request that
 * day's macros again. DestroyFragment must be called explicitly to detach the observers, the
 * adapter and the macro socket.
 */
package com.zenrelor.ui.macro;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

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

import com.zenrelor.MainActivity;
import com.zenrelor.R;
import com.zenrelor.databinding.FragmentMacroBinding;
import com.zenrelor.entities.Macro;
import com.zenrelor.entities.TradingAccount;
import com.zenrelor.utils.DateUtils;
import com.zenrelor.utils.HttpUtils;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Works in two layouts: a full-screen list with day arrows, or a bordered single-date popup
 * switched on by SetFilteredMacroView.
 */
public class MacroFragment extends Fragment {

    private FragmentMacroBinding binding;
    private MacroViewModel macroViewModel;
    private MacroGraphFragment macroGraphFragment;
    /**
     * Event ids sent with every SetMacros request, including the arrow-click requests; empty until
     * SetFilteredMacroView replaces the list.
     */
    private List<Integer> CalendarCountryEventValueIds = new ArrayList<>();
    private String TradeGraphSymbol;
    private OnMacroFragmentEventListener macroFragmentEventListener;
    /**
     * Static, so a date chosen in one instance carries over to the next instance created; null
     * until an argument, a filter or SetSelectedDate sets it.
     */
    private static LocalDate SelectedDate;
    /**
     * Set by the day arrows and consumed by the next Macros emission, which then also invalidates
     * the list once and clears it.
     */
    private boolean ChangeDayInProgress = false;
    private MainActivity singletoMainActivity = null;

    public interface OnMacroFragmentEventListener {
        void OnMacroClosed();
        void OnMacroGraphClosed();
    }

    /**
     * Caches the cast host activity; the cast throws ClassCastException if the host is not a
     * MainActivity, and a null result while detached is not cached, so the next call tries again.
     */
    private MainActivity getMainActivity(){
        if (this.singletoMainActivity == null){
            this.singletoMainActivity = (MainActivity)getActivity();
        }
        return this.singletoMainActivity;
    }

    public void SetMacroFragmentEventListener(OnMacroFragmentEventListener listener){
        macroFragmentEventListener = listener;
    }

    private void SetMacroCloseBehaviour(){
        if (binding == null)
            return;

        binding.closeMacroLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if (macroFragmentEventListener != null)
                macroFragmentEventListener.OnMacroClosed();
            }
        });
    }

    /**
     * Each call replaces the container with a new graph fragment; the listener is set on the
     * instance right after commit, and closing the graph closes the panel here too.
     */
    private void SetMacroGraphFragment(){

        // Getting the fragments;
        macroGraphFragment = new MacroGraphFragment();
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.macro_graph_fragment_container, macroGraphFragment)
                .commit();

        macroGraphFragment.SetMacroGraphFragmentEventListener(null);
        macroGraphFragment.SetMacroGraphFragmentEventListener(new MacroGraphFragment.OnMacroGraphFragmentEventListener() {
            @Override
            public void OnMacroGraphClosed() {
                CloseMacroGraphPanel();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentMacroBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        // When the check fails, the rest of setup is skipped, so macroViewModel stays unset for
        // this instance.
        if (!getMainActivity().CheckIfNeededVariablesOkAndShutDownIfEmpty()){
            NavHostFragment navHostFragment = (NavHostFragment) getMainActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
            NavController navController = navHostFragment.getNavController();
            navController.navigate(R.id.navigation_shutdown);
            return root;
        }
        // Scoped to this fragment, so the ViewModel and its LiveData outlive view recreation but
        // are not shared with the activity.
        macroViewModel = new ViewModelProvider(this).get(MacroViewModel.class);
        // Drops any back-press callback left registered, for example by a graph panel that was
        // still open.
        getMainActivity().UnregisterCallbackForBackPressed();
        SetBackgroundForegroundBehaviour();

        if (getArguments() != null) {
            boolean SelectedDateExists = false;
            if (getArguments().getString("selectedDate") != null) {
                // The argument is expected as eight digits, year then month then day; any other
                // form makes LocalDate.parse throw.
                SelectedDate = LocalDate.parse(getArguments().getString("selectedDate"), DateTimeFormatter.ofPattern("yyyyMMdd"));
                SelectedDateExists = true;
            }

            // Data is loaded here only when coming from navigation or when a date was passed;
            // otherwise loading waits for a call to SetupFragmentData.
            if ((getArguments().getBoolean("isFromNavigation")) || (SelectedDateExists)) {
                SetupFragmentData();
            }
        }

        // Starts in the full-screen layout; SetFilteredMacroView switches to the popup layout
        // later.
        SetMacroViewLayout(false);
        SetMacroListView();
        SetSelectedDateBehaviour();
        SetMacroCloseBehaviour();
        SetSelectedDate();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        binding = null;
    }

    /**
     * The observers were attached to the view lifecycle; getViewLifecycleOwner throws
     * IllegalStateException when no view exists, which the empty catches absorb so the rest of the
     * teardown still runs.
     */
    public void DestroyFragment() {
        try{
            macroViewModel.MinSelectableDate.removeObservers(getViewLifecycleOwner());
        }catch (Exception ex){
        }
        try{
            macroViewModel.MaxSelectableDate.removeObservers(getViewLifecycleOwner());
        }catch (Exception ex){
        }
        try{
            macroViewModel.Macros.removeObservers(getViewLifecycleOwner());
        }catch (Exception ex){
        }
        if (binding != null) {
            // The adapter gets ClearReferences before it is emptied, and is then detached from the
            // list.
            MacroAdapter macroAdapter = (MacroAdapter) binding.macroList.getAdapter();
            if (macroAdapter != null) {
                macroAdapter.ClearReferences();
                macroAdapter.clear();
            }
            binding.macroList.setAdapter(null);
        }
        macroViewModel.DestroyMacroSocket();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The search field is closed and disabled only while the navigation destination is the
        // macro screen.
        if (Navigation.findNavController(getMainActivity(), R.id.nav_host_fragment_activity_main).getCurrentDestination().getId() == R.id.navigation_macro) {
            getMainActivity().CloseSearchCrossEditText(false);
            getMainActivity().SetSearchEnabled(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The graph fragment is created here because its container only exists once the view has
        // been inflated.
        SetMacroGraphFragment();
    }

    private void RegisterBackPressed(){
        // Create the OnBackPressedCallback
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                CloseMacroGraphPanel();
            }
        };

        // Unregistering first keeps at most one callback from this fragment active, so repeated
        // graph openings do not stack handlers.
        getMainActivity().UnregisterCallbackForBackPressed();
        getMainActivity().RegisterCallbackForBackPressed(callback);
    }

    private void CloseMacroGraphPanel(){
        if (binding == null)
            return;
        // The fade-out is started and the view is set INVISIBLE at once, so the panel keeps its
        // layout space while hidden.
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(super.getContext(), R.anim.popup_hide);
        binding.macroGraphLayout.startAnimation(fadeOutAnimation);
        binding.macroGraphLayout.setVisibility(View.INVISIBLE);
        // With the callback removed, the next back press falls through to the activity's default
        // handling.
        getMainActivity().UnregisterCallbackForBackPressed();
        if (macroFragmentEventListener != null)
            macroFragmentEventListener.OnMacroGraphClosed();
    }

    private void OpenMacroGraphPanel(final Integer macroId, final Integer calendarId, final String macroName, final String graphName, final String importance, final Date eventDate){

        if (binding == null)
            return;
        Animation fadeInAnimation = AnimationUtils.loadAnimation(super.getContext(), R.anim.popup_show);
        binding.macroGraphLayout.startAnimation(fadeInAnimation);
        binding.macroGraphLayout.setVisibility(View.VISIBLE);

        // The trade symbol comes from SetupMacroSymbol; if that was never called, null is passed.
        macroGraphFragment.SetupGraphFragment(macroId, calendarId, macroName, graphName, this.TradeGraphSymbol, importance, eventDate);
    }

    /**
     * Public entry point: it shows the panel first, then registers the back callback so that back
     * closes the panel instead of leaving the screen.
     */
    public void OpenMacroGraph(final Integer macroId, final Integer calendarId, final String macroName, final String graphName, final String importance, final Date eventDate){
        OpenMacroGraphPanel(macroId, calendarId, macroName, graphName, importance, eventDate);
        RegisterBackPressed();
    }

    public void SetupMacroSymbol(final String tradeGraphSymbol){
        this.TradeGraphSymbol = tradeGraphSymbol;
    }

    public void SetupFragmentData(){
        SetSelectableDates();
        SetMacros(false);
    }

    /**
     * True gives the popup look (bordered backgrounds, 10px padding, close button and left title
     * shown, day arrows hidden, 45dp title row); false gives the full screen look (black graph
     * background, no padding, arrows shown, 60dp title row).
     */
    private void SetMacroViewLayout(boolean setOnlyOneDate){

        if (binding ==  null)
            return;

        int dp = setOnlyOneDate ? 10 : 0;

        if (setOnlyOneDate) {
            binding.macroGraphLayout.setBackgroundResource(R.drawable.macro_graph_popup_border);
            binding.macroFragmentContainerLinearLayout.setBackgroundResource(R.drawable.macro_popup_border);
        } else {
            binding.macroGraphLayout.setBackgroundColor(Color.BLACK);
            binding.macroFragmentContainerLinearLayout.setBackground(null);
        }
        // setPadding takes pixels, so the value 10 is applied as raw pixels and is not converted
        // like the title height.
        binding.macroFragmentContainerLinearLayout.setPadding(dp, dp, dp, dp);
        binding.closeMacroLinearLayout.setVisibility(setOnlyOneDate ? View.VISIBLE : View.GONE);
        binding.leftCellMacroTitleView.setVisibility(setOnlyOneDate ? View.VISIBLE : View.GONE);
        binding.gotoPreviousDayLinearLayout.setVisibility(setOnlyOneDate ? View.GONE : View.VISIBLE);
        binding.gotoNextDayLinearLayout.setVisibility(setOnlyOneDate ? View.GONE : View.VISIBLE);

        int heightInDp = setOnlyOneDate ? 45 : 60;
        // Converts dp to pixels with the screen density; at density 2.0, 45dp becomes 90px and
        // 60dp becomes 120px.
        int heightInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightInDp, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightInPixels);
        binding.macroTitleLinearLayout.setLayoutParams(layoutParams);
    }

    public void SetFilteredMacroView(Date date, List<Integer> calendarCountryEventValueIds, boolean clearExisting){
        SetMacroViewLayout(true);
        // The date is shifted by the local-to-UTC offset before its calendar day is read. With an
        // offset of 3600 seconds, an instant at 23:30 becomes 00:30, so the following day is
        // selected.
        int totalSeconds = DateUtils.GetTotalSecondsBetweenLocalAndUtc();

        // Get the current date and time
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        // Set the date to the given date
        calendar.setTime(date);

        // Add totalSeconds to the time
        calendar.add(java.util.Calendar.SECOND, totalSeconds);

        // Get the updated LocalDate
        SelectedDate = LocalDate.of(calendar.get(java.util.Calendar.YEAR), calendar.get(java.util.Calendar.MONTH) + 1, calendar.get(java.util.Calendar.DAY_OF_MONTH));
        SetSelectedDate();
        // The new ids also apply to later arrow clicks, because those requests read this field.
        this.CalendarCountryEventValueIds = calendarCountryEventValueIds;
        SetMacros(clearExisting);
    }

    /**
     * The arrow stays visible only while SelectedDate is strictly after the minimum, so reaching
     * the minimum hides it. Nothing changes until the minimum LiveData has received a value.
     */
    private void SetGotoPreviousDateVisibility() {
        if (binding == null)
            return;

        if (macroViewModel.MinSelectableDate.isInitialized()) {
            binding.gotoPreviousDayImageView.setVisibility(LocalDate.parse(SelectedDate.toString()).isAfter(macroViewModel.MinSelectableDate.getValue()) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Same rule as the previous arrow: the next arrow is hidden once SelectedDate equals the
     * maximum.
     */
    private void SetGotoNextDateVisibility(){
        if (binding == null)
            return;

        if (macroViewModel.MaxSelectableDate.isInitialized()) {
            binding.gotoNextDayImageView.setVisibility(LocalDate.parse(SelectedDate.toString()).isBefore(macroViewModel.MaxSelectableDate.getValue()) ? View.VISIBLE : View.GONE);
        }
    }

    private void SetSelectableDates() {

        // Observers are attached before the request, so the first values to arrive update the
        // arrow visibility.
        macroViewModel.MinSelectableDate.observe(getViewLifecycleOwner(), new Observer<LocalDate>() {
            @Override
            public void onChanged(LocalDate selectableDate) {
                SetGotoPreviousDateVisibility();
            }
        });

        macroViewModel.MaxSelectableDate.observe(getViewLifecycleOwner(), new Observer<LocalDate>() {
            @Override
            public void onChanged(LocalDate selectableDate) {
                SetGotoNextDateVisibility();
            }
        });

        // Fetches the selectable range with the shared retry budget, starting from attempt 0.
        macroViewModel.SetSelectableDates(HttpUtils.RetryCount, 0);
    }

    private void SetMacros(boolean clearExisting) {
        macroViewModel.SetMacros(getMainActivity().UserAuthorization, SelectedDate, this.CalendarCountryEventValueIds, clearExisting, HttpUtils.RetryCount, 0);
    }

    private void SetSelectedDate() {

        if (binding == null)
            return;

        // With no date chosen yet, today's date is used, and later requests use it too.
        if (SelectedDate == null) {
            SelectedDate = LocalDate.now();
        }

        // The weekday names are hard-coded, while the rest of the label uses Italian formatting
        // and is uppercased, giving the weekday, day number, full month name and year.
        DayOfWeek dayOfWeek = SelectedDate.getDayOfWeek();
        String dayOfWeekItalian = "";
        switch (dayOfWeek)
        {
            case SUNDAY:
                dayOfWeekItalian = "DOMENICA";
                break;
            case MONDAY:
                dayOfWeekItalian = "LUNEDI'";
                break;
            case TUESDAY:
                dayOfWeekItalian = "MARTEDI'";
                break;
            case WEDNESDAY:
                dayOfWeekItalian = "MERCOLEDI'";
                break;
            case THURSDAY:
                dayOfWeekItalian = "GIOVEDI'";
                break;
            case FRIDAY:
                dayOfWeekItalian = "VENERDI'";
                break;
            case SATURDAY:
                dayOfWeekItalian = "SABATO";
                break;
        }

        // Create a DateTimeFormatter with the "dd MMMM yyyy" pattern and the ITALIAN locale
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd MMMM yyyy", Locale.ITALIAN);

        String italianDateString = SelectedDate.format(formatter).toUpperCase();

        binding.macroDayTextView.setText(dayOfWeekItalian + " " + italianDateString);
    }

    private void SetMacroListAdapter(List<Macro> macros) {
        if (binding == null)
            return;
        // A fresh adapter is built around the current LiveData value, which is null or stale
        // before the first load; the observer replaces its contents later.
        MacroAdapter macroAdapter = new MacroAdapter(super.getContext(), macros, macroViewModel, MacroFragment.this, getMainActivity().UserAuthorization, SelectedDate);
        macroAdapter.setNotifyOnChange(true);
        binding.macroList.setAdapter(macroAdapter);
    }

    private void SetMacroListView(){

        if (binding == null)
            return;

        SetMacroListAdapter(macroViewModel.Macros.getValue());

        macroViewModel.Macros.observe(getViewLifecycleOwner(), new Observer<List<Macro>>() {
            @Override
            public void onChanged(List<Macro> macros) {

                if (binding == null)
                    return;

                List<Macro> sortedMacros;

                // For today, events at or after the current time, or flagged ShowAfterConstraint
                // or ShowBeforeConstraint, come first, followed by the remaining past events. The
                // first entry of each group is flagged for the adapter.
                if (LocalDate.now().isEqual(SelectedDate)){
                    int IntCurrentHours = LocalDateTime.now().getHour();
                    int IntCurrentMinutes = LocalDateTime.now().getMinute();
                    String currentHours = String.format("%02d", IntCurrentHours);
                    String currentMinutes = String.format("%02d", IntCurrentMinutes);
                    String currentTimeLocal = currentHours + currentMinutes;

                    // The time string drops its colon and gets a leading 1 so that it can be
                    // compared as an integer. For example, 09:30 becomes 10930 and a current time
                    // of 14:15 becomes 11415, so that event counts as past.
                    sortedMacros = macros.stream().filter(a -> Integer.parseInt("1" + a.TimeLocal.replace(":","")) >= Integer.parseInt("1" + currentTimeLocal) || a.ShowAfterConstraint || a.ShowBeforeConstraint).collect(Collectors.toList());
                    if (sortedMacros.stream().count() > 0){
                        sortedMacros.get(0).IsFirstOfNextMacros = true;
                    }

                    List<Macro> pastMacros = macros.stream().filter(a -> Integer.parseInt("1" + a.TimeLocal.replace(":","")) < Integer.parseInt("1" + currentTimeLocal) && !a.ShowAfterConstraint && !a.ShowBeforeConstraint).collect(Collectors.toList());
                    if (pastMacros.stream().count() > 0){
                        pastMacros.get(0).IsFirstOfPastMacros = true;
                    }

                    sortedMacros.addAll(pastMacros);
                } else {
                    // Days other than today keep the order received from the ViewModel.
                    sortedMacros = macros.stream().collect(Collectors.toList());
                }

                // Assumes that SetMacroListAdapter has already installed a MacroAdapter on the
                // list.
                MacroAdapter macroAdapter = (MacroAdapter) binding.macroList.getAdapter();


                macroAdapter.UpdateMacros(sortedMacros, SelectedDate);
                // Hides the progress bar that SetProgressBar shows before a load.
                getMainActivity().Route66ProgressBar.setVisibility(View.GONE);
                macroAdapter.notifyDataSetChanged();
                // After a day change the list is invalidated as well as refreshed, once per click,
                // because the flag is cleared here.
                if (ChangeDayInProgress){
                    macroAdapter.notifyDataSetInvalidated();
                    ChangeDayInProgress = false;
                }

                // The activity's notification pattern check runs only when the loaded list is
                // non-empty.
                if (macros.stream().count() > 0){
                    getMainActivity().TriggerNotificationPatternCheck();
                }
            }
        });

        // The title row, which holds the date and the arrows, is shown only when some trading
        // account is marked selected.
        Optional<TradingAccount> selectedTradingAccount = getMainActivity().UserAuthorization.TradingAccounts.stream().filter(t -> t.IsSelected == true).findFirst();
        binding.macroTitleLinearLayout.setVisibility(selectedTradingAccount.isPresent() ? View.VISIBLE : View.GONE);
    }

    public void SetProgressBar(){
        getMainActivity().Route66ProgressBar.setVisibility(View.VISIBLE);
    }

    private void SetSelectedDateBehaviour(){
        if (binding == null)
            return;
        binding.gotoNextDayImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each arrow moves the date by one day, requests that day without clearing
                // existing data, then updates the label and both arrows, so an arrow hides as soon
                // as its bound is reached.
                ChangeDayInProgress = true;
                SelectedDate = SelectedDate.plusDays(1);
                macroViewModel.SetMacros(getMainActivity().UserAuthorization, SelectedDate, CalendarCountryEventValueIds, false, HttpUtils.RetryCount, 0);
                SetSelectedDate();
                SetGotoNextDateVisibility();
                SetGotoPreviousDateVisibility();
            }
        });

        binding.gotoPreviousDayImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeDayInProgress = true;
                SelectedDate = SelectedDate.plusDays(-1);
                macroViewModel.SetMacros(getMainActivity().UserAuthorization, SelectedDate, CalendarCountryEventValueIds, false, HttpUtils.RetryCount, 0);
                SetSelectedDate();
                SetGotoNextDateVisibility();
                SetGotoPreviousDateVisibility();
            }
        });
    }

    private void SetBackgroundForegroundBehaviour(){
        // Re-check the required variables whenever the fragment starts or resumes
        Lifecycle lifecycle = getViewLifecycleOwner().getLifecycle();
        // The observer is bound to the view lifecycle and re-runs the activity's check on every
        // start and resume; its return value is ignored here, so only its own effects apply.
        lifecycle.addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_START || event == Lifecycle.Event.ON_RESUME) {
                    getMainActivity().CheckIfNeededVariablesOkAndShutDownIfEmpty();
                }
            }
        });
    }
}
