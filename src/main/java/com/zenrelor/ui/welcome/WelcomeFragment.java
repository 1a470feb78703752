/*
 * Shows a welcome screen: it copies userName and userMail from the fragment arguments into static
 * fields, and fills in an Italian greeting and body text chosen by BuildConfig.BETA_VERSION. It
 * then fades in two messages at 500 ms and 1000 ms, sends the continue button to the features
 * destination, and wires a logout panel. All timed work goes through three handler containers from
 * one MainLooperHandlerManager. The manager is built in onCreateView, marked ready after the first
 * global layout and on each view ON_RESUME, and stopped in onDestroy or DestroyFragment. Logout
 * signs out through an MSAL single-account client that is built on a background executor, then
 * calls MainActivity.ShutDown(true).
 */
package com.zenrelor.ui.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.navigation.fragment.NavHostFragment;

import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;
import com.zenrelor.BuildConfig;
import com.zenrelor.MainActivity;
import com.zenrelor.R;
import com.zenrelor.databinding.FragmentWelcomeBinding;
import com.zenrelor.utils.HandlerUtils;

import java.util.concurrent.TimeUnit;

/**
 * Callbacks on the main thread and on the shared executor both read its fields. binding is the
 * only one cleared when the view goes away.
 */
public class WelcomeFragment extends Fragment {
    /**
     * These are static, so the values from the most recent onCreateView stay readable by other
     * code after this fragment is gone. Each new view overwrites them, with null when an argument
     * key is missing.
     */
    public static String UserMail = null;
    public static String UserName = null;
    private HandlerUtils.MainLooperHandlerManager HandlerManager = null;
    private FragmentWelcomeBinding binding = null;
    private HandlerUtils.HandlerContainer handlerLogout = null;
    private HandlerUtils.HandlerContainer handlerWelcomeAnimation1 = null;
    private HandlerUtils.HandlerContainer handlerWelcomeAnimation2 = null;
    private ISingleAccountPublicClientApplication msalApp = null;
    /**
     * volatile because the MSAL creation listener sets it off the main thread while the delayed
     * logout runnable reads it on the main looper. Once set to true it is never reset.
     */
    private volatile boolean msalAppCreationFailed = false;
    /**
     * Filled on the first getMainActivity call and never reassigned, so it keeps the first
     * activity seen.
     */
    private MainActivity singletoMainActivity = null;

    /**
     * If getActivity() returns null, the cache stays null and the next call tries again.
     */
    private MainActivity getMainActivity() {
        if (this.singletoMainActivity == null) {
            this.singletoMainActivity = (MainActivity) getActivity();
        }
        return this.singletoMainActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToParent is false because the fragment framework adds the returned root to the
        // container itself.
        FragmentWelcomeBinding inflate = FragmentWelcomeBinding.inflate(inflater, container, false);
        this.binding = inflate;
        View root = inflate.getRoot();
        // The handler containers must exist before onViewCreated posts the animations and before
        // the resume observer calls SetReadyToRun on HandlerManager.
        CreateHandlers();
        SetBackgroundForegroundBehaviour();
        // getArguments() must not be null here or this line throws. A missing key yields null,
        // which SetWelcomeText treats as an empty name.
        UserName = getArguments().getString("userName");
        UserMail = getArguments().getString("userMail");
        SetWelcomeText();
        SetContinueButton();
        SetLogoutButton();
        return root;
    }

    private void CreateHandlers() {
        this.HandlerManager = new HandlerUtils.MainLooperHandlerManager(getClass().getName(), false);
        this.handlerWelcomeAnimation1 = this.HandlerManager.GetHandlerContainer("handlerWelcomeAnimation1");
        this.handlerWelcomeAnimation2 = this.HandlerManager.GetHandlerContainer("handlerWelcomeAnimation2");
        this.handlerLogout = this.HandlerManager.GetHandlerContainer("handlerLogout");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The animations are posted before the manager is marked ready. Readiness is set only once
        // the first global layout of this view has happened.
        SetWelcomeAnimation();
        final View view2 = view;
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so later layout passes do not
                // call SetReadyToRun again.
                view2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                WelcomeFragment.this.HandlerManager.SetReadyToRun(true);
            }
        });
    }

    /**
     * Staggers two messages: after 500 ms welcomeMessageTextView1 plays popup_show and becomes
     * visible, and after 1000 ms welcomeMessageTextView2 does the same. Each container's
     * coordinated callback is removed before its new post.
     */
    private void SetWelcomeAnimation() {
        // The runnables capture this local reference, so they still reach these views after
        // onDestroyView sets the field to null.
        final FragmentWelcomeBinding localBinding = this.binding;
        if (localBinding != null) {
            this.handlerWelcomeAnimation1.MainLooperHandler.removeCoordinatedCallback();
            this.handlerWelcomeAnimation1.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
                @Override
                public void run() {
                    WelcomeFragment.this.handlerWelcomeAnimation1.MainLooperHandler.InitialParentContainerHandlerId.longValue();
                    Animation animation = AnimationUtils.loadAnimation(WelcomeFragment.this.getMainActivity().getApplicationContext(), R.anim.popup_show);
                    localBinding.welcomeMessageTextView1.startAnimation(animation);
                    // 0 is View.VISIBLE, so the view becomes visible in the same step that starts
                    // its animation.
                    localBinding.welcomeMessageTextView1.setVisibility(0);
                }
            }, this.handlerWelcomeAnimation1.HandlerId, 500);
            this.handlerWelcomeAnimation2.MainLooperHandler.removeCoordinatedCallback();
            this.handlerWelcomeAnimation2.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
                @Override
                public void run() {
                    WelcomeFragment.this.handlerWelcomeAnimation2.MainLooperHandler.InitialParentContainerHandlerId.longValue();
                    Animation animation = AnimationUtils.loadAnimation(WelcomeFragment.this.getMainActivity().getApplicationContext(), R.anim.popup_show);
                    localBinding.welcomeMessageTextView2.startAnimation(animation);
                    localBinding.welcomeMessageTextView2.setVisibility(0);
                }
            }, this.handlerWelcomeAnimation2.HandlerId, 1000);
        }
    }

    private void SetWelcomeText() {
        FragmentWelcomeBinding localBinding = this.binding;
        if (localBinding != null) {
            // A null or empty UserName gives the generic greeting. A name X gives "Ciao X,
            // benvenuto su My Personal Forex!".
            if (UserName == null || UserName.equals("")) {
                localBinding.welcomeUserNameTextView.setText("Benvenuto su My Personal Forex!");
            } else {
                localBinding.welcomeUserNameTextView.setText("Ciao " + UserName + ", benvenuto su My Personal Forex!");
            }
            // BETA_VERSION is a Boolean and is unboxed here. The beta text invites feedback and
            // mentions the terms during registration, while the other text describes a one-month
            // free trial and a card requirement.
            String text = BuildConfig.BETA_VERSION.booleanValue() ? "Versione BETA di My Personal Forex, tutte le funzionalit\u00e0 sono disponibili gratuitamente in questo periodo, sono gradite le tue segnalazioni di eventuali problematiche e i tuoi feedback all'indirizzo support@acmefinance.example\n\nDurante la procedura di registrazione ti verr\u00e0 chiesto di accettare i termini  e condizioni d'uso e prendere visione dell'informativa sulla privacy.\n\nTi ringraziamo per aver scelto Acme Finance e ti auguriamo buon trading con My Personal Forex!" : "Come nuovo utente dell'app hai diritto ad 1 mese di prova gratuito: durante la registrazione verranno richiesti i tuoi dati personali a scopo fatturazione e l'inserimento di una carta di credito che verr\u00e0 utilizzata solamente nel momento in cui deciderai di voler proseguire al termine del periodo di prova gratuito.\n\nPer poter procedere all'utilizzo dell'app dovrai visionare e accettare i termini e condizioni di utilizzo redatti allo scopo di definire la regolamentazione della soluzione nell'ambito delle normative europee vigenti.";
            localBinding.welcomeMessageCentralTextView.setText(text);
            // The bottom line follows the same beta switch, using the same two-way choice as the
            // central message.
            String text2 = BuildConfig.BETA_VERSION.booleanValue() ? "Prosegui e visiona le features che avrai a disposizione, guarda i video tutorial che ne spiegano l'utilizzo, inserisci i tuoi dati e registrati all'app." : "Prosegui e seleziona le features applicative che vuoi sperimentare. Al termine del mese di prova gratuito queste verranno attivate previa buon fine del pagamento del piano a cui deciderai di sottoscriverti.";
            localBinding.welcomMessageBottomTextView.setText(text2);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing binding makes the delayed logout runnable, which re-reads this field, do
        // nothing once the view is gone.
        this.binding = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Exceptions are swallowed. For example, if onCreateView never ran, HandlerManager is
            // null and the resulting NullPointerException is ignored.
            this.HandlerManager.StopHandlers();
        } catch (Exception ex) {
        }
        this.binding = null;
    }

    /**
     * Stops the same handlers as onDestroy, with the same swallowing of exceptions, but without
     * any lifecycle call and without clearing binding.
     */
    public void DestroyFragment() {
        try {
            this.HandlerManager.StopHandlers();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Search in the host activity stays disabled while this screen is resumed.
        getMainActivity().SetSearchEnabled(false);
    }

    private void SetContinueButton() {
        FragmentWelcomeBinding localBinding = this.binding;
        if (localBinding != null) {
            localBinding.gotoFeaturesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((NavHostFragment) WelcomeFragment.this.getMainActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main)).getNavController().navigate(R.id.navigation_features, null, null);
                }
            });
        }
    }

    private void SetLogoutButton() {
        FragmentWelcomeBinding localBinding = this.binding;
        if (localBinding != null) {
            // The MSAL client is built on the shared executor. msalApp stays null until onCreated
            // fires and stays null after onError; while it is null, the logout click shows the
            // progress bar and, once onError has fired, shuts down as a failed sign-out does.
            MainActivity.GetExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    // Builds the client from the raw auth_config_single_account resource. The
                    // listener sets either msalApp or msalAppCreationFailed, and neither is reset
                    // afterward.
                    PublicClientApplication.createSingleAccountPublicClientApplication(WelcomeFragment.this.getContext(), R.raw.auth_config_single_account, new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {
                        @Override
                        public void onCreated(ISingleAccountPublicClientApplication application) {
                            WelcomeFragment.this.msalApp = application;
                        }

                        @Override
                        public void onError(MsalException exception) {
                            WelcomeFragment.this.msalAppCreationFailed = true;
                        }
                    });
                }
            });
            // Each tap on the logout panel runs ExecuteLogout. The panel's pressed background
            // serves as the visual feedback.
            localBinding.featuresLogoutLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WelcomeFragment.this.ExecuteLogout();
                }
            });
        }
    }

    /**
     * On tap, the panel shows the selected-touching background. After 100 ms it restores the
     * normal background, shows the activity's Route66ProgressBar, and picks one of three paths
     * depending on the MSAL client state.
     */
    private void ExecuteLogout() {
        FragmentWelcomeBinding localBinding = this.binding;
        if (localBinding != null) {
            localBinding.featuresLogoutLinearLayout.setBackgroundResource(R.drawable.cross_summary_border_selected_touching);
            this.handlerLogout.MainLooperHandler.removeCoordinatedCallback();
            // The 100 ms delay keeps the pressed background visible briefly before it is reset.
            this.handlerLogout.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
                @Override
                public void run() {
                    WelcomeFragment.this.handlerLogout.MainLooperHandler.InitialParentContainerHandlerId.longValue();
                    // This re-reads the field instead of using the outer local, so a tap followed
                    // by onDestroyView within 100 ms does nothing.
                    FragmentWelcomeBinding localBinding = WelcomeFragment.this.binding;
                    if (localBinding != null) {
                        localBinding.featuresLogoutLinearLayout.setBackgroundResource(R.drawable.cross_summary_border);
                        WelcomeFragment.this.getMainActivity().Route66ProgressBar.setVisibility(0);
                        if (WelcomeFragment.this.msalApp != null) {
                            MainActivity.GetExecutorService().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // signOut is started from the shared executor rather than the
                                    // main looper.
                                    WelcomeFragment.this.msalApp.signOut(new ISingleAccountPublicClientApplication.SignOutCallback() {
                                        @Override
                                        public void onSignOut() {
                                            // After a successful sign-out the executor waits 3
                                            // seconds, then calls ShutDown(true) on the UI thread.
                                            // requireActivity throws if the fragment has been
                                            // detached by then.
                                            MainActivity.GetExecutorService().schedule(new Runnable() {
                                                @Override
                                                public void run() {
                                                    WelcomeFragment.this.requireActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public final void run() {
                                                            WelcomeFragment.this.getMainActivity().ShutDown(true);
                                                        }
                                                    });
                                                }
                                            }, 3, TimeUnit.SECONDS);
                                        }

                                        @Override
                                        public void onError(MsalException exception) {
                                            // A failed sign-out takes the same path as a
                                            // successful one: a 3-second wait, then
                                            // ShutDown(true), so the app closes either way.
                                            MainActivity.GetExecutorService().schedule(new Runnable() {
                                                @Override
                                                public void run() {
                                                    WelcomeFragment.this.requireActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public final void run() {
                                                            WelcomeFragment.this.getMainActivity().ShutDown(true);
                                                        }
                                                    });
                                                }
                                            }, 3, TimeUnit.SECONDS);
                                        }
                                    });
                                }
                            });
                        } else if (WelcomeFragment.this.msalAppCreationFailed) {
                            // When client creation failed, ShutDown(true) runs at once on the main
                            // looper, with no sign-out call and no 3-second wait.
                            WelcomeFragment.this.getMainActivity().ShutDown(true);
                        }
                    }
                }
            }, this.handlerLogout.HandlerId, 100);
        }
    }

    /**
     * Observes the view lifecycle, so each ON_RESUME of this view, such as on return from the
     * background, marks the handler manager ready to run again.
     */
    private void SetBackgroundForegroundBehaviour() {
        getViewLifecycleOwner().getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    WelcomeFragment.this.HandlerManager.SetReadyToRun(true);
                }
            }
        });
    }
}
