/*
 * Shows the user's trading accounts, admin messages and account actions (features, logout),
 * working with a fragment-scoped AccountViewModel and the host MainActivity. onCreateView first
 * checks the activity's required state and then builds the view model and named handler
 * containers. It then wires list adapters, LiveData observers and click listeners; each setup
 * method returns early when the binding is gone. The view lifecycle observer turns
 * AccountViewModel.IsRunning on and off and, on start, creates the trade socket and loads accounts
 * when not connected. Delayed UI actions go through coordinated main-looper handlers, which are
 * marked ready to run after the first layout and on every resume. DestroyFragment tears down the
 * handlers, observers, adapters and trade socket.
 */
package com.zenrelor.ui.account;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;
import com.zenrelor.BuildConfig;
import com.zenrelor.LogEntry;
import com.zenrelor.LogStorage;
import com.zenrelor.MainActivity;
import com.zenrelor.R;
import com.zenrelor.databinding.FragmentAccountBinding;
import com.zenrelor.entities.AdminMessage;
import com.zenrelor.entities.TradingAccount;
import com.zenrelor.entities.UserAuthorization;
import com.zenrelor.ui.trade.TradeFragment;
import com.zenrelor.utils.HandlerUtils;
import com.zenrelor.utils.HttpUtils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * The instance is handed to AccountAdapter, and ChangeAccount, GotoStatisticsDetails and
 * SelectionInProgress are public, so code outside this class can reach them.
 */
public class AccountFragment extends Fragment {

        /**
         * Set only by the MSAL creation callback started in SetLogoutButton. It is read by the
         * logout runnable to decide whether a sign-out can be attempted.
         */
        private ISingleAccountPublicClientApplication msalApp;
        /**
         * Written from the MSAL error callback and read on the main looper; volatile makes that
         * write visible across threads. Together with msalApp it gives the logout tap three
         * states: ready, failed, or still being created.
         */
        private volatile boolean msalAppCreationFailed = false;
        private AccountViewModel accountViewModel;
        /**
         * Cleared after the first non-empty Accounts emission. Only that emission pushes the list
         * into the adapter directly; later ones refresh it through the authorization check or the
         * balance-changed observer.
         */
        private boolean FirstLoading = true;
        /**
         * While true, the balance-changed observer skips its adapter refresh, so an account change
         * in progress is not overwritten by a balance update.
         */
        public boolean SelectionInProgress = false;
        private FragmentAccountBinding binding;
        /**
         * Built in CreateHandlers and the source of every HandlerContainer below. It is set ready
         * to run after the first global layout and again on each ON_RESUME.
         */
        private HandlerUtils.MainLooperHandlerManager HandlerManager;
        private HandlerUtils.HandlerContainer logoutImageViewClick;
        private HandlerUtils.HandlerContainer MessagesImageViewClick;
        private HandlerUtils.HandlerContainer handlerFeaturesClick;
        private HandlerUtils.HandlerContainer handlerWaitForUserAuthorizationCheck;
        private HandlerUtils.HandlerContainer handlerSetFirstAccountTrend;
        /**
         * Cache filled lazily by getMainActivity; every method reaches the activity through it.
         */
        private MainActivity singletoMainActivity = null;
        /**
         * Guards the check-and-set of TradingAccount.TrendRequestInProgress in SetAccountTrend, so
         * a trend is not requested twice for the same account.
         */
        private Object TrendRequestInProgressSyncLock = new Object();

        /**
         * The first call caches getActivity() cast to MainActivity. If that call returns null
         * nothing is cached and the next call tries again; once set, the same instance is returned
         * for the fragment's life.
         */
        private MainActivity getMainActivity() {
                if (singletoMainActivity == null)
                        singletoMainActivity = (MainActivity) getActivity();
                return singletoMainActivity;
        }

        @Override
        public View onCreateView(
                LayoutInflater inflater,
                ViewGroup container,
                Bundle savedInstanceState
        ) {
                // attachToRoot is false because the fragment container attaches the returned root
                // view itself.
                binding = FragmentAccountBinding.inflate(inflater, container, false);
                RelativeLayout root = binding.getRoot();

                // When the activity lacks required variables, the app navigates to the shutdown
                // screen and returns before the view model and handlers exist. That is why
                // onViewCreated tests HandlerManager for null and onDestroy wraps StopHandlers in
                // a try.
                if (!getMainActivity().CheckIfNeededVariablesOkAndShutDownIfEmpty()) {
                        ((NavHostFragment)getMainActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main)).getNavController().navigate(R.id.navigation_shutdown);
                        return root;
                }

                // Scoped to this fragment, so the accounts, messages and trade socket state live
                // as long as this fragment instance.
                this.accountViewModel = new ViewModelProvider(this).get(AccountViewModel.class);
                // Must run before the setup calls below, which post to these containers.
                CreateHandlers();
                getMainActivity().UnregisterCallbackForBackPressed();
                // Registered before the list and listeners are set up, so ON_START, which creates
                // the socket and loads accounts, reaches an observer that already exists.
                SetBackgroundForegroundBehaviour();

                // The adapter is attached before its observers are registered and before
                // SetAccountListSetTrendBehaviour starts polling the list count.
                SetAccountsListView();
                SetBalanceChangedListener();
                SetAccountListSetTrendBehaviour();
                SetLogoutButton();
                SetUserInfo();
                SetFeaturesBehaviours();
                SetGotoFeaturesButton();

                return root;
        }

        /**
         * Creates one named container per delayed action. Every use follows the same pattern:
         * removeCoordinatedCallback drops any pending runnable, then initialPostDelayedCoordinated
         * posts a new one. Repeated taps within the delay therefore collapse into a single action.
         */
        private void CreateHandlers() {
                HandlerManager = new HandlerUtils.MainLooperHandlerManager(getClass().getName(), false);
                handlerFeaturesClick = HandlerManager.GetHandlerContainer("handlerFeaturesClick");
                MessagesImageViewClick = HandlerManager.GetHandlerContainer("MessagesImageViewClick");
                logoutImageViewClick = HandlerManager.GetHandlerContainer("logoutImageViewClick");
                handlerSetFirstAccountTrend = HandlerManager.GetHandlerContainer("handlerSetFirstAccountTrend");
                handlerWaitForUserAuthorizationCheck = HandlerManager.GetHandlerContainer("handlerWaitForUserAuthorizationCheck");
        }

        @Override
        public void onViewCreated(View view, Bundle arg1) {
                // The listener removes itself on its first callback, so the handlers are marked
                // ready once per view, after the first layout pass has measured the list.
                view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                    // HandlerManager is null on the early shutdown path in
                                    // onCreateView, where CreateHandlers never runs.
                                    if (HandlerManager != null)
                                        HandlerManager.SetReadyToRun(true);
                        }
                });
        }

        @Override
        public void onDestroyView() {
                super.onDestroyView();
                // Callbacks copy binding into a local and return when it is null. Clearing it here
                // makes any late callback from handlers or observers a no-op on the destroyed
                // view.
                binding = null;
        }

        @Override
        public void onDestroy() {
                super.onDestroy();
                try {
                        // Exceptions are swallowed, which also covers the shutdown path where
                        // HandlerManager was never created.
                        HandlerManager.StopHandlers();
                } catch (Exception e) { }
                binding = null;
        }

        /**
         * Teardown that runs in order. Handlers stop first, so no delayed runnable touches
         * adapters while they are cleared. Observers are removed next; each removal is wrapped
         * because getViewLifecycleOwner throws when no view exists. Adapters are then cleared and
         * detached, and finally the view model stops running and drops its trade socket.
         */
        public void DestroyFragment() {
                try {
                        HandlerManager.StopHandlers();
                } catch (Exception e) {}

                try {
                        accountViewModel.AdminMessages.removeObservers(getViewLifecycleOwner());
                } catch(Exception e) { }

                try {
                        accountViewModel.CurrentBalanceChanged.removeObservers(getViewLifecycleOwner());
                } catch(Exception e) { }

                try {
                        accountViewModel.Accounts.removeObservers(getViewLifecycleOwner());
                } catch(Exception e) { }

                if (binding != null) {
                        AdminMessagesAdapter adminMessagesAdapter = (AdminMessagesAdapter) binding.MessagesListView.getAdapter();
                        if (adminMessagesAdapter != null)
                                adminMessagesAdapter.clear();

                        binding.MessagesListView.setAdapter(null);

                        AccountAdapter accountAdapter = (AccountAdapter) binding.accountList.getAdapter();
                        if (accountAdapter != null) {
                                // Called before clear() so the adapter lets go of what it holds,
                                // such as the view model and fragment passed to its constructor.
                                accountAdapter.ClearReferences();
                                accountAdapter.clear();
                        }

                        binding.accountList.setAdapter(null);
                }

                accountViewModel.IsRunning = false;
                accountViewModel.DestroyTradeSocket();
        }

        private void SetGotoFeaturesButton() {
                FragmentAccountBinding internalBinding = binding;

                if (internalBinding == null)
                        return ;

                // The label depends only on the BETA_VERSION build flag; both texts are fixed
                // strings set once per view.
                if (BuildConfig.BETA_VERSION)
                        internalBinding.accountFeaturesTextView.setText("I TUOI DATI");
                else
                        internalBinding.accountFeaturesTextView.setText("PIANO DI ABBONAMENTO");
        }

        private void SetFeaturesBehaviours() {
                FragmentAccountBinding internalBinding = binding;
                if (internalBinding == null)
                        return;

                // A tap shows the touched border at once. After 100 ms the border is restored and
                // the app navigates away, which leaves the pressed state visible briefly.
                internalBinding.accountFeatures.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                FragmentAccountBinding internalBinding = binding;

                                if (internalBinding == null)
                                        return ;

                                internalBinding.accountFeatures.setBackgroundResource(R.drawable.cross_summary_border_selected_touching);

                                // Dropping the pending runnable first means a double tap within
                                // 100 ms navigates only once.
                                handlerFeaturesClick.MainLooperHandler.removeCoordinatedCallback();
                                handlerFeaturesClick.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
                                        @Override
                                        public void run() {
                                                long InitialParentHandlerId = handlerFeaturesClick.MainLooperHandler.InitialParentContainerHandlerId;

                                                internalBinding.accountFeatures.setBackgroundResource(R.drawable.cross_summary_border);

                                                // Users waiting for account deletion go to the
                                                // deactivate screen instead. popUpTo the account
                                                // destination, inclusive, removes this screen from
                                                // the back stack, so Back does not return here.
                                                if (!getMainActivity().UserAuthorization.IsWaitingForDelete)
                                                        ((NavHostFragment) getMainActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main)).getNavController().navigate(R.id.navigation_features,null,null);
                                                else {
                                                        NavController navController = ((NavHostFragment) getMainActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main)).getNavController();
                                                        NavOptions navOptions = new NavOptions.Builder().setPopUpTo(R.id.navigation_account, true).build();
                                                        navController.navigate(R.id.navigation_deactivate, null, navOptions);
                                                }
                                        }
                                },handlerFeaturesClick.HandlerId, 100);
                        }
                });
        }

        private void SetUserInfo() {
                FragmentAccountBinding internalBinding = binding;
                // Even without a view, admin messages are still requested so the view model's data
                // stays current.
                if (internalBinding == null) {
                        accountViewModel.GetAdminMessages(HttpUtils.RetryCount, 0);
                        return;
                }

                List<AdminMessage> adminMessages = accountViewModel.AdminMessages.getValue();
                // Seeded with whatever AdminMessages holds now; later values arrive through the
                // observer below.
                AdminMessagesAdapter adminMessagesAdapter = new AdminMessagesAdapter(super.getContext(), adminMessages);
                adminMessagesAdapter.setNotifyOnChange(true);
                internalBinding.MessagesListView.setAdapter(adminMessagesAdapter);

                accountViewModel.AdminMessages.observe(getViewLifecycleOwner(), new Observer<List<AdminMessage>>() {
                        @Override
                        public void onChanged(List<AdminMessage> adminMessages) {
                                FragmentAccountBinding binding1 = binding;
                                if (binding1 != null) {
                                        // An empty list shows "---" on the empty border in the
                                        // normal text color. Otherwise the count is shown on the
                                        // pattern border in white; for example, three messages
                                        // display "3".
                                        if(adminMessages.stream().count() == 0) {
                                                binding1.MessagesCountTextView.setBackgroundResource(R.drawable.notification_toolbar_border_empty);
                                                binding1.MessagesCountTextView.setText("---");
                                                binding1.MessagesCountTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
                                        }
                                        else {
                                                binding1.MessagesCountTextView.setBackgroundResource(R.drawable.notification_toolbar_border_pattern);
                                                binding1.MessagesCountTextView.setText(Long.valueOf(adminMessages.stream().count()).toString());
                                                binding1.MessagesCountTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                                        }
                                }
                                // The adapter is updated even when the binding is gone, because
                                // the closure holds the adapter and not the view.
                                adminMessagesAdapter.UpdateMessages(adminMessages);
                                adminMessagesAdapter.notifyDataSetChanged();
                        }
                });

                internalBinding.accountMessagesLinearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                FragmentAccountBinding clickBinding = AccountFragment.this.binding;
                                if (clickBinding == null)
                                        return;

                                // Taps do nothing while there are no messages.
                                // AdminMessages.getValue() must be non-null here, because the
                                // stream is taken directly.
                                if(accountViewModel.AdminMessages.getValue().stream().count() > 0) {
                                        clickBinding.accountMessagesLinearLayout.setBackgroundResource(R.drawable.cross_summary_border_selected_touching);

                                        MessagesImageViewClick.MainLooperHandler.removeCoordinatedCallback();
                                        MessagesImageViewClick.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
                                                @Override
                                                public void run() {
                                                        long InitialParentHandlerId = MessagesImageViewClick.MainLooperHandler.InitialParentContainerHandlerId;

                                                        FragmentAccountBinding binding = AccountFragment.this.binding;

                                                        if (binding == null)
                                                            return;

                                                        // Toggles the messages list. Showing it pins
                                                        // UserInfoLayout to the parent top; hiding it pins
                                                        // it to the bottom. The opposite rule is removed
                                                        // each time because RelativeLayout would otherwise
                                                        // keep both alignments.
                                                        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) binding.UserInfoLayout.getLayoutParams();
                                                        clickBinding.accountMessagesLinearLayout.setBackgroundResource(R.drawable.cross_summary_border);
                                                        if (binding.MessagesListView.getVisibility() == View.GONE) {
                                                                binding.MessagesListView.setVisibility(View.VISIBLE);
                                                                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                                                                relativeParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                                                binding.UserInfoLayout.setLayoutParams(relativeParams);
                                                        } else {
                                                                binding.MessagesListView.setVisibility(View.GONE);
                                                                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                                                                relativeParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                                                                binding.UserInfoLayout.setLayoutParams(relativeParams);
                                                        }
                                                }
                                        },MessagesImageViewClick.HandlerId, 100);
                                }
                        }
                });

                // Issued after the observer is attached, so the reply updates the badge and the
                // adapter.
                accountViewModel.GetAdminMessages(HttpUtils.RetryCount, 0);
        }

        private void SetLogoutButton() {
                FragmentAccountBinding internalBinding = binding;
                if (internalBinding == null)
                        return;

                // The MSAL client is created on the executor and stored only in onCreated. On
                // error msalApp stays null, and a logout tap then shuts down without a sign-out.
                MainActivity.GetExecutorService().execute(new Runnable() {
                        public void run() {
                                // The client configuration comes from the raw resource
                                // auth_config_single_account, and the application context is used
                                // so the client does not hold this fragment's activity.
                                PublicClientApplication.createSingleAccountPublicClientApplication(getMainActivity().getApplicationContext(),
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

                // A tap logs a trace entry, highlights the row, shows the activity's progress bar,
                // and acts after 100 ms.
                internalBinding.accountLogoutLinearLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                                // The log is written before the binding check, so a tap is
                                // recorded even if the view is already gone.
                                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.TRACE,
                                        "LOGOUT",
                                        null,
                                        LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                                        getClass().getName(),
                                        LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                                FragmentAccountBinding internalBinding = binding;

                                if (internalBinding == null)
                                        return;

                                internalBinding.accountLogoutLinearLayout.setBackgroundResource(R.drawable.cross_summary_border_selected_touching);
                                getMainActivity().Route66ProgressBar.setVisibility(View.VISIBLE);

                                logoutImageViewClick.MainLooperHandler.removeCoordinatedCallback();
                                logoutImageViewClick.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
                                        public void run() {
                                                long InitialParentHandlerId = logoutImageViewClick.MainLooperHandler.InitialParentContainerHandlerId;

                                                FragmentAccountBinding internalBinding = binding;

                                                if (internalBinding != null)
                                                        internalBinding.accountLogoutLinearLayout.setBackgroundResource(R.drawable.cross_summary_border);

                                                // Three cases follow. With a client, sign-out runs
                                                // on the executor and the app shuts down three
                                                // seconds later, whether sign-out succeeds or fails.
                                                // If creation failed, the app shuts down at once. If
                                                // creation is still pending, nothing more happens
                                                // and the progress bar stays visible until the user
                                                // taps again.
                                                if (msalApp != null) {
                                                        MainActivity.GetExecutorService().execute(new Runnable() {
                                                                public void run() {
                                                                        msalApp.signOut(new ISingleAccountPublicClientApplication.SignOutCallback() {
                                                                                @Override
                                                                                public void onSignOut() {
                                                                                        MainActivity.GetExecutorService().schedule(new Runnable() {
                                                                                                        public void run() {
                                                                                                                // ShutDown is marshalled onto the UI thread.
                                                                                                                // requireActivity throws if the fragment is no
                                                                                                                // longer attached when the three seconds elapse.
                                                                                                                requireActivity().runOnUiThread(() -> getMainActivity().ShutDown(true));
                                                                                                        }
                                                                                        }, 3, TimeUnit.SECONDS);
                                                                                }

                                                                                @Override
                                                                                public void onError(MsalException exception) {
                                                                                        MainActivity.GetExecutorService().schedule(new Runnable() {
                                                                                                        public void run() {
                                                                                                                requireActivity().runOnUiThread(() -> getMainActivity().ShutDown(true));
                                                                                                        }
                                                                                        }, 3, TimeUnit.SECONDS);
                                                                                }
                                                                        });
                                                                }
                                                        });
                                                } else if (msalAppCreationFailed) {
                                                        getMainActivity().ShutDown(true);
                                                }
                                        }
                                },logoutImageViewClick.HandlerId, 100);
                        }
                });
        }

        @Override
        public void onResume() {
                super.onResume();
                // Search is closed and disabled only when the account screen is the current
                // destination, since onResume can run while navigation has already moved on.
                if (Navigation.findNavController(getMainActivity() , R.id.nav_host_fragment_activity_main).getCurrentDestination().getId() == R.id.navigation_account) {
                        getMainActivity().CloseSearchCrossEditText(false);
                        getMainActivity().SetSearchEnabled(false);
                }
        }

        /**
         * Requests trends only for rows currently on screen. List position i is used both as the
         * adapter position of the account and, offset by the first visible position, as the child index. For
         * example, with visible positions 3 to 6, children 0 to 3 map to accounts 3 to 6.
         */
        private void SetAccountTrend() {
                if(binding != null) {
                    // For an empty list, the last visible position is one less than the first, so
                    // the loop body never runs.
                    int FirstVisibileItemId = binding.accountList.getFirstVisiblePosition();
                    int LastVisibileItemId = binding.accountList.getLastVisiblePosition();
                    View convertView = null;

                    for (int i = FirstVisibileItemId; i <= LastVisibileItemId; i++) {
                        convertView = binding.accountList.getChildAt(i - FirstVisibileItemId);
                        String BrokerName = null;
                        String AccountNumber = null;
                        TradingAccount account = null;

                        // The flag is checked and set under the lock. A scroll-idle pass and the
                        // initial poll therefore cannot both request the same account. An account
                        // with AverageRRRTrend present but CumulativeProfitTrend null still
                        // qualifies.
                        synchronized (TrendRequestInProgressSyncLock) {
                            account = (TradingAccount) binding.accountList.getItemAtPosition(i);

                            if (!account.TrendRequestInProgress && (account.AverageRRRTrend == null || account.CumulativeProfitTrend == null)) {
                                account.TrendRequestInProgress = true;
                                BrokerName = account.BrokerName;
                                AccountNumber = account.AccountNumber;

                                // The call runs while the lock is held, and only for accounts that
                                // have just been flagged.
                                accountViewModel.SetAccountTrend(BrokerName, AccountNumber, null, null, HttpUtils.RetryCount, 0);
                            }
                        }
                    }
                }
        }

        /**
         * Requests trends for the initial rows by polling every 100 ms until the list has items,
         * then for newly visible rows whenever scrolling stops.
         */
        private void SetAccountListSetTrendBehaviour() {
                FragmentAccountBinding internalBinding = binding;
                if (internalBinding == null)
                        return;

                handlerSetFirstAccountTrend.MainLooperHandler.removeCoordinatedCallback();
                handlerSetFirstAccountTrend.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
                        @Override
                        public void run() {
                                // The parent id of this chain is passed back when reposting, so
                                // the retry stays part of the same coordinated sequence.
                                long HandlerId = handlerSetFirstAccountTrend.MainLooperHandler.InitialParentContainerHandlerId;
                                FragmentAccountBinding internalBinding = binding;

                                if (internalBinding != null) {
                                        if(internalBinding.accountList.getCount() > 0) {
                                                SetAccountTrend();
                                        } else {
                                                // Polling continues only while the app runs in the
                                                // foreground. Once it stops, trends load on the next
                                                // scroll-idle event.
                                                if (getMainActivity().AppIsForegroundRunning)
                                                        handlerSetFirstAccountTrend.MainLooperHandler.postDelayedCoordinated(this, handlerSetFirstAccountTrend.HandlerId, HandlerId, 100);
                                        }
                                }
                        }
                },handlerSetFirstAccountTrend.HandlerId, 100);

                internalBinding.accountList.setOnScrollListener(new AbsListView.OnScrollListener() {
                        public void onScrollStateChanged(AbsListView absListView, int i) {
                                // Only the idle state is handled, so rows passed during a fling
                                // are not requested until scrolling stops.
                                switch (i) {
                                        case SCROLL_STATE_IDLE:
                                                SetAccountTrend();
                                                break;
                                }
                        }

                        public void onScroll(AbsListView absListView, int i, int i1, int i2) {}
                });
        }

        /**
         * The Boolean value is ignored; any emission counts as a balance change and refreshes the
         * rows.
         */
        private void SetBalanceChangedListener() {
                accountViewModel.CurrentBalanceChanged.observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Boolean>() {
                        @Override
                        public void onChanged(Boolean BalanceChanged) {
                             FragmentAccountBinding internalBinding = binding;
                                // Updates are skipped while the view is gone, while the view model
                                // is not running (for example after ON_PAUSE), or while an account
                                // selection is in progress.
                                if (internalBinding != null && accountViewModel.IsRunning && !SelectionInProgress) {
                                        AccountAdapter accountAdapter = (AccountAdapter)internalBinding.accountList.getAdapter();
                                        // Collectors.toList builds a new list, so the adapter
                                        // receives a copy and not the list held by the LiveData.
                                        accountAdapter.UpdateAccounts(accountViewModel.Accounts.getValue().stream().collect(Collectors.toList()));
                                        accountAdapter.notifyDataSetChanged();
                                }
                        }
                });
        }
        /**
         * Creates the trade socket from the current authorization and the activity's pub/sub
         * manager, then requests the account list. Results arrive through the Accounts observer in
         * SetAccountsListView.
         */
        private void SetupAccounts() {
                    UserAuthorization userAuthorization = getMainActivity().UserAuthorization;

                    accountViewModel.CreateTradeSocket(userAuthorization, getMainActivity().webPubSubMessageMgr);
                    accountViewModel.SetAccounts(userAuthorization, HttpUtils.RetryCount, 0);
        }

        public void ChangeAccount(String brokerName, String accountNumber) {
                // The progress bar shown here is hidden in the authorization wait runnable in
                // SetAccountsListView, once the server and local selections agree.
                getMainActivity().Route66ProgressBar.setVisibility(View.VISIBLE);
                accountViewModel.SetTradingAccountSelected(brokerName, accountNumber, getMainActivity().UserAuthorization.DeviceId, HttpUtils.RetryCount, 0);
        }

        private void SetBackgroundForegroundBehaviour() {
                // Observes the view lifecycle, not the fragment's own, so the observer goes away
                // with the view.
                getViewLifecycleOwner().getLifecycle().addObserver(new LifecycleEventObserver() {
                        @Override
                        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {

                                // On start and resume, the activity's required state is checked
                                // first; if that fails, shutdown has already been triggered and
                                // nothing else runs.
                                if (event == Lifecycle.Event.ON_START || event == Lifecycle.Event.ON_RESUME) {
                                        if (!getMainActivity().CheckIfNeededVariablesOkAndShutDownIfEmpty())
                                                return;
                                }

                                if(event == Lifecycle.Event.ON_RESUME) {
                                        // Resuming re-enables the coordinated handlers, covering
                                        // returns from the background after the first layout.
                                        HandlerManager.SetReadyToRun(true);
                                }

                                if(event == Lifecycle.Event.ON_PAUSE)
                                        accountViewModel.IsRunning = false;

                                if(event == Lifecycle.Event.ON_START) {
                                        accountViewModel.IsRunning = true;

                                        // The socket and accounts are set up again only when the
                                        // view model reports no connection, so a plain return from
                                        // the background reuses the existing one.
                                        if(event == Lifecycle.Event.ON_START && !accountViewModel.IsConnected(false))
                                            SetupAccounts();
                                }
                        }
                });
        }

        /**
         * Prepares the static closed-operation filter shared with TradeFragment, then opens the
         * trade screen on its closed operations tab. The six fields set first are reset on every
         * call.
         */
        public void GotoStatisticsDetails(String keyDate, String  AccountFragmentStatisticsType) {
                TradeFragment.AppliedClosedOperationFilter.Cross = null;
                TradeFragment.AppliedClosedOperationFilter.PositionType = null;
                TradeFragment.AppliedClosedOperationFilter.OnlyRealPositions = true;
                TradeFragment.AppliedClosedOperationFilter.FilteringRequestedByStatistics = true;
                TradeFragment.AppliedClosedOperationFilter.LastFilteredByStatistics = false;
                TradeFragment.AppliedClosedOperationFilter.FilterSymbolSignals = false;

                // Any other statistics type matches no case and leaves the dates, order and Max
                // flags as the filter last had them.
                switch (AccountFragmentStatisticsType) {
                        case "CurrentDayProfit":
                                LocalDate localDate = LocalDate.now();

                                Calendar calendar = Calendar.getInstance();
                                // Calendar months are zero-based, hence getMonthValue() - 1. From
                                // and To are the same instant at the start of today.
                                calendar.set(localDate.getYear(), localDate.getMonthValue() - 1, localDate.getDayOfMonth(), 0, 0, 0);
                                TradeFragment.AppliedClosedOperationFilter.FromDateTime = calendar.getTime();
                                TradeFragment.AppliedClosedOperationFilter.ToDateTime = TradeFragment.AppliedClosedOperationFilter.FromDateTime;
                                TradeFragment.AppliedClosedOperationFilter.MaxDrawDown = false;
                                TradeFragment.AppliedClosedOperationFilter.MaxProfit = false;
                                TradeFragment.AppliedClosedOperationFilter.MaxPeak = false;
                                TradeFragment.AppliedClosedOperationFilter.OrderBy("Period","Desc");
                                break;

                        case "MaxPeak":
                        case "MaxDrawDown":
                                calendar = Calendar.getInstance();
                                // keyDate is read as digits: the first four characters are the
                                // year, the next two the month (one-based, converted to
                                // zero-based), and the next two the day. A string shorter than
                                // eight characters or with non-digits throws.
                                calendar.set(Integer.parseInt(keyDate.substring(0, 4)), Integer.parseInt(keyDate.substring(4, 6)) - 1, Integer.parseInt(keyDate.substring(6, 8)), 0, 0, 0);
                                TradeFragment.AppliedClosedOperationFilter.FromDateTime = calendar.getTime();
                                TradeFragment.AppliedClosedOperationFilter.ToDateTime = TradeFragment.AppliedClosedOperationFilter.FromDateTime;
                                TradeFragment.AppliedClosedOperationFilter.MaxDrawDown = false;
                                TradeFragment.AppliedClosedOperationFilter.MaxProfit = false;
                                TradeFragment.AppliedClosedOperationFilter.MaxPeak = false;
                                TradeFragment.AppliedClosedOperationFilter.OrderBy("Period","Desc");
                                break;
                }

                Bundle args = new Bundle();
                // The tab argument tells the trade screen which tab to open.
                args.putString("tab", "ClosedOperations");
            Navigation.findNavController(getMainActivity() , R.id.nav_host_fragment_activity_main).navigate(R.id.navigation_trade, args);
        }

        /**
         * Builds the adapter list with the selected account first and the others after it. If no
         * account is selected the list starts empty even when accounts exist, and the first
         * non-empty emission fills it. Accounts.getValue() must be non-null here.
         */
        private void SetAccountsListView() {
                FragmentAccountBinding internalBinding = binding;
                if (internalBinding == null)
                    return;

                List<TradingAccount> tradingAccountList = new ArrayList<>();
                Optional<TradingAccount> selectedTradingAccount = accountViewModel.Accounts.getValue().stream().filter(account -> account.IsSelected).findFirst();
                if(selectedTradingAccount.isPresent()) {
                    tradingAccountList.add(selectedTradingAccount.get());
                    tradingAccountList.addAll(accountViewModel.Accounts.getValue().stream().filter(account -> !account.IsSelected).collect(Collectors.toList()));
                }

                AccountAdapter accountAdapter = new AccountAdapter(super.getContext(), tradingAccountList, accountViewModel, AccountFragment.this);
                accountAdapter.setNotifyOnChange(true);
                // Every adapter data change marks the view model as running again, including the
                // notify calls made in this class.
                accountAdapter.registerDataSetObserver(new DataSetObserver() {
                        public void onChanged() {
                                super.onChanged();
                                accountViewModel.IsRunning = true;
                        }
                });

                internalBinding.accountList.setAdapter(accountAdapter);

                accountViewModel.Accounts.observe(getViewLifecycleOwner(), new Observer<List<TradingAccount>>() {
                        @Override
                        public void onChanged(List<TradingAccount> tradingAccounts) {

                        // Empty emissions are ignored, so the list never clears on an empty reply.
                        if(tradingAccounts.stream().count() > 0) {
                                if(FirstLoading) {
                                        accountAdapter.UpdateAccounts(tradingAccounts);
                                        accountAdapter.notifyDataSetChanged();
                                        FirstLoading = false;
                                }

                                UserAuthorization userAuthorization = getMainActivity().UserAuthorization;
                                // The check runs only when both the local authorization and the
                                // server list have a selected account.
                                if(userAuthorization.TradingAccounts.stream().filter(account -> account.IsSelected).count() > 0 && tradingAccounts.stream().anyMatch(account -> account.IsSelected)) {

                                        TradingAccount currentSelectedAccount = userAuthorization.TradingAccounts.stream().filter(account -> account.IsSelected).findFirst().get();
                                        TradingAccount servermSelectedAccount = tradingAccounts.stream().filter(account -> account.IsSelected).findFirst().get();

                                        //
                                        // Se l'account selezionato è differente da quello
                                        // dell'autorizzazione corrente, riautorizzo il dispositivo
                                        // e attendo che l'autorizzazione sia aggiornata
                                        //
                                        if (!currentSelectedAccount.AccountNumber.equals(servermSelectedAccount.AccountNumber) ||
                                                !currentSelectedAccount.BrokerName.equals(servermSelectedAccount.BrokerName)) {

                                                // Reauthorization updates the activity's
                                                // authorization, which the runnable below polls
                                                // every 100 ms. When the selected broker and number
                                                // match the server's, it restarts pub/sub, refreshes
                                                // the list and notifications, and hides the progress
                                                // bar.
                                                getMainActivity().AuthorizeUserDevice(userAuthorization.UserId);

                                                handlerWaitForUserAuthorizationCheck.MainLooperHandler.removeCoordinatedCallback();
                                                handlerWaitForUserAuthorizationCheck.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                                long HandlerId = handlerWaitForUserAuthorizationCheck.MainLooperHandler.InitialParentContainerHandlerId;
                                                                // findFirst must find a selected account, since
                                                                // get() is called without checking.
                                                                Optional<TradingAccount> loadedAccount = userAuthorization.TradingAccounts.stream().filter(account -> account.IsSelected).findFirst();

                                                                if (!loadedAccount.get().AccountNumber.equals(servermSelectedAccount.AccountNumber) ||
                                                                        !loadedAccount.get().BrokerName.equals(servermSelectedAccount.BrokerName)) {
                                                                        // Polling stops while the app is in the background
                                                                        // and does not resume by itself; the next Accounts
                                                                        // emission starts it again.
                                                                        if (getMainActivity().AppIsForegroundRunning)
                                                                                handlerWaitForUserAuthorizationCheck.MainLooperHandler.postDelayedCoordinated(this, handlerWaitForUserAuthorizationCheck.HandlerId, HandlerId, 100);
                                                                } else {
                                                                        getMainActivity().WaitAndStartWebPubSubClient(true, true);
                                                                        accountAdapter.UpdateAccounts(tradingAccounts);
                                                                        accountAdapter.notifyDataSetChanged();
                                                                        getMainActivity().TriggerNotificationPatternCheck();
                                                                        getMainActivity().SetToolbarNotificationAlerts();
                                                                        getMainActivity().SetToolbarNotificationAutomatedSignals(HttpUtils.RetryCount, 0);
                                                                        getMainActivity().Route66ProgressBar.setVisibility(View.GONE);
                                                                }

                                                        }
                                                }, handlerWaitForUserAuthorizationCheck.HandlerId, 0);
                                        }
                                }

                            }
                        }
                });
        }
}
