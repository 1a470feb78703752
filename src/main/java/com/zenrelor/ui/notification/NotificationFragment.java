/*
 * Builds the notification settings screen, which has one row per alert type with an on/off switch,
 * a sound icon and a label taken from server master data. onCreateView first checks the activity's
 * state and, if that check fails, navigates to the shutdown destination without wiring anything.
 * Otherwise it wires the rows and hides those whose authorization code the user lacks. Toggling a
 * switch disables it and asks NotificationViewModel to store the choice; the matching LiveData
 * observer enables it again. A coordinated main-looper handler polls until authorization
 * completes, and a chosen sound is saved to preferences and rebuilt into that type's notification
 * channel.
 */
package com.zenrelor.ui.notification;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.zenrelor.LogEntry;
import com.zenrelor.LogStorage;
import com.zenrelor.MainActivity;
import com.zenrelor.R;
import com.zenrelor.databinding.FragmentNotificationBinding;
import com.zenrelor.entities.Notifications;
import com.zenrelor.entities.Notifications.NotificationType;
import com.zenrelor.entities.NotificationsMasterData;
import com.zenrelor.entities.UserAuthorization;
import com.zenrelor.utils.HandlerUtils;
import com.zenrelor.utils.HttpUtils;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Fragment behind the notification settings screen. Its view model is scoped to this fragment, and
 * both handler containers come from one manager built in CreateHandlers.
 * openRingtonePickerNotificationType carries the row being edited from OpenNotificationSetting
 * into the picker's result callback, which receives no other hint of the type.
 */
public class NotificationFragment extends Fragment {

    /**
     * Host activity cached by getMainActivity; it starts null, so the first call asks the fragment
     * for its host.
     */
    private MainActivity singletoMainActivity=null;
    /**
     * Returns the host cast to MainActivity and caches it. If getActivity gives null, the field
     * stays null and the next call asks again. Once a non-null host is cached, later calls return
     * that same reference without asking the fragment.
     */
    private MainActivity getMainActivity() {
        if(singletoMainActivity==null) {
            singletoMainActivity=(MainActivity)getActivity();
        }
        return singletoMainActivity;
    }


    /**
     * View binding for the inflated layout. It is valid from onCreateView until onDestroyView sets
     * it to null, which is why every listener and observer checks it before touching a view.
     */
    private FragmentNotificationBinding binding;


    /**
     * Fragment-scoped view model holding one Boolean LiveData per switchable type plus the master
     * data list. It stays null when onCreateView takes the shutdown path.
     */
    NotificationViewModel notificationViewModel;
    /**
     * Handler manager created in CreateHandlers, which runs only on the normal onCreateView path.
     * It can therefore be null in onViewCreated, onDestroy and DestroyFragment.
     */
    private HandlerUtils.MainLooperHandlerManager HandlerManager;
    /**
     * Container whose handler runs the task that waits for authorization and then asks the view
     * model to load the switch states.
     */
    private HandlerUtils.HandlerContainer handlerSetSettings;
    /**
     * Container whose handler puts a tapped sound icon back to its normal drawable shortly after
     * the tap.
     */
    private HandlerUtils.HandlerContainer handlerOpenRingtoneSettings;
    /**
     * Type whose sound the picker is editing. OpenNotificationSetting sets it just before
     * launching the picker, and the picker callback reads it to choose the preference key and the
     * channel id. onSaveInstanceState stores it so it survives recreation while the picker is
     * open.
     */
    private Notifications.NotificationType openRingtonePickerNotificationType;


    /**
     * Inflates the layout and runs the activity check. On success it wires every row, hides rows
     * by authorization code, observes the master data labels and starts the settings poll. On
     * failure it navigates to the shutdown destination and returns the bare root view.
     */
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Restores from the bundle only when the field is empty, so an instance that kept its own
        // value is not overwritten. The key matches the one written in onSaveInstanceState.
        if (savedInstanceState != null && openRingtonePickerNotificationType == null) {
            openRingtonePickerNotificationType = (Notifications.NotificationType) savedInstanceState.getSerializable("openRingtonePickerNotificationType");
        }
         // The layout is inflated before the activity check so that both branches have a real root
         // view to return.
         binding = FragmentNotificationBinding.inflate(inflater, container, false);
        View root = binding.getRoot();
        // A false result navigates to navigation_shutdown and returns at once. In that case no
        // listener, observer, handler or view model is set up, and later callbacks must cope with
        // the null fields.
        if(!getMainActivity().CheckIfNeededVariablesOkAndShutDownIfEmpty()) {
            NavHostFragment navHostFragment = (NavHostFragment) getMainActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
            navHostFragment.getNavController().navigate(R.id.navigation_shutdown);
            return root;
        } else {

            // A ViewModelProvider keyed on this fragment returns the same instance when the view
            // is recreated. LiveData values therefore survive, and a new observer receives the
            // latest value as soon as it becomes active.
            notificationViewModel =  new ViewModelProvider(this).get(NotificationViewModel.class);

            // This must run before the settings poll below and before any sound tap, because both
            // post to the containers it creates.
            CreateHandlers();


            getMainActivity().UnregisterCallbackForBackPressed();

            // Adds the view-lifecycle observer that repeats the activity check on start and resume
            // and marks the handlers ready on resume.
            SetBackgroundForegroundBehaviour();

            // The Open, Close and PartialClose rows are wired without any authorization check,
            // unlike the rows further down.
            binding.OpenOperationNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Returns early once onDestroyView has cleared the binding.
                    if(binding == null) {
                        return;
                    }

                    // A request is sent only when the view model already holds a value that
                    // differs from the switch. The observer's own setChecked also fires this
                    // listener, but then the value equals isChecked, so no request goes back.
                    // Example: the LiveData holds true and the observer checks the switch, so no
                    // call is made. The user then turns it off, isChecked false differs from true,
                    // and the request is sent.
                    if(notificationViewModel.IsOpenNotified.isInitialized() && notificationViewModel.IsOpenNotified.getValue() != isChecked) {

                            // The switch stays disabled while the request is pending. Only the
                            // observer below enables it again, when the LiveData delivers a
                            // non-null value.
                            binding.OpenOperationNotificationSwitch.setEnabled(false);

                            // The first argument is the type key the view model sends for this
                            // row, here Open; each row passes its own key.
                            notificationViewModel.SetUserNotification("Open",
                                    isChecked,
                                    MainActivity.Route66Notifications,
                                    HttpUtils.RetryCount,
                                    0);

                    }

                }
            });
            // The observer is bound to the view lifecycle owner, so it is dropped with the view
            // and registered again with the next view.
            notificationViewModel.IsOpenNotified.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                @Override
                public void onChanged(@Nullable Boolean NotificationEnabled) {
                    if(binding == null) {
                        return;
                    }


                        // A non-null value shows the switch in that state and hides the
                        // not-available text. A null value hides the switch and shows the
                        // not-available text instead.
                        if(NotificationEnabled!=null) {
                            binding.OpenOperationNotificationSwitch.setChecked(NotificationEnabled);
                            binding.OpenOperationNotificationSwitch.setEnabled(true);
                            binding.OpenOperationNotificationSwitch.setVisibility(View.VISIBLE);

                            binding.OpenOperationNotificationNotAvailable.setVisibility(View.GONE);
                        } else {
                            binding.OpenOperationNotificationSwitch.setVisibility(View.GONE);

                            binding.OpenOperationNotificationNotAvailable.setVisibility(View.VISIBLE);
                        }

                        // The row is made visible whether or not the value is null. Only a row
                        // that has its observer attached can reach this line.
                        binding.OpenOperationNotificationLinearLayout.setVisibility(View.VISIBLE);

                }
            });
            // Tapping the sound icon opens the system ringtone picker for the Open type.
            binding.OpenOperationNotificationSoundImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (binding == null) {
                        return;

                    }

                    OpenNotificationSetting(NotificationType.Open, binding.OpenOperationNotificationSoundImageView);

                }
            });

            // The Close row follows the same toggle pattern as Open, using the key Close and the
            // IsCloseNotifed LiveData.
            binding.CloseOperationNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(binding == null) {
                        return;
                    }

                    // This is the same guard as on the Open row: the call is skipped when the
                    // observer itself set the switch.
                    if(notificationViewModel.IsCloseNotifed.isInitialized() && notificationViewModel.IsCloseNotifed.getValue() != isChecked) {

                        binding.CloseOperationNotificationSwitch.setEnabled(false);

                        notificationViewModel.SetUserNotification("Close",
                                isChecked,
                                MainActivity.Route66Notifications,
                                HttpUtils.RetryCount,
                                0);

                    }

                }
            });
            // The Close observer mirrors the Open one; a null value swaps the switch for the
            // not-available text.
            notificationViewModel.IsCloseNotifed.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                @Override
                public void onChanged(@Nullable Boolean NotificationEnabled) {
                    if(binding == null) {
                        return;
                    }


                        if(NotificationEnabled!=null) {
                            binding.CloseOperationNotificationSwitch.setChecked(NotificationEnabled);
                            binding.CloseOperationNotificationSwitch.setEnabled(true);
                            binding.CloseOperationNotificationSwitch.setVisibility(View.VISIBLE);

                            binding.CloseOperationNotificationNotAvailable.setVisibility(View.GONE);
                        } else {
                            binding.CloseOperationNotificationSwitch.setVisibility(View.GONE);

                            binding.CloseOperationNotificationNotAvailable.setVisibility(View.VISIBLE);
                        }

                        binding.CloseOperationNotificationLinearLayout.setVisibility(View.VISIBLE);

                }
            });
            // Opens the picker for the Close type.
            binding.CloseOperationNotificationSoundImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (binding==null) {
                        return;
                    }

                    OpenNotificationSetting(NotificationType.Close, binding.CloseOperationNotificationSoundImageView);

                }
            });

            // The PartialClose row uses the key PartialClose and the IsPartialCloseNotifed
            // LiveData. Like Close, it is always shown.
            binding.PartialCloseOperationNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(binding == null) {
                        return;
                    }

                    // A request is sent only on a real change, so the observer's setChecked does
                    // not echo back to the view model.
                    if(notificationViewModel.IsPartialCloseNotifed.isInitialized() && notificationViewModel.IsPartialCloseNotifed.getValue() != isChecked) {

                        binding.PartialCloseOperationNotificationSwitch.setEnabled(false);

                        notificationViewModel.SetUserNotification("PartialClose",
                                isChecked,
                                MainActivity.Route66Notifications,
                                HttpUtils.RetryCount,
                                0);

                    }

                }
            });
            // The observer re-enables the PartialClose switch after a request and sets its state.
            notificationViewModel.IsPartialCloseNotifed.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                @Override
                public void onChanged(@Nullable Boolean NotificationEnabled) {
                    if(binding == null) {
                        return;
                    }


                        if(NotificationEnabled!=null) {
                            binding.PartialCloseOperationNotificationSwitch.setChecked(NotificationEnabled);
                            binding.PartialCloseOperationNotificationSwitch.setEnabled(true);
                            binding.PartialCloseOperationNotificationSwitch.setVisibility(View.VISIBLE);

                            binding.PartialCloseOperationNotificationNotAvailable.setVisibility(View.GONE);
                        } else {
                            binding.PartialCloseOperationNotificationSwitch.setVisibility(View.GONE);

                            binding.PartialCloseOperationNotificationNotAvailable.setVisibility(View.VISIBLE);
                        }

                        binding.PartialCloseOperationNotificationLinearLayout.setVisibility(View.VISIBLE);

                }
            });
            // Opens the picker for the PartialClose type.
            binding.PartialCloseOperationNotificationSoundImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (binding==null) {
                        return;
                    }

                    OpenNotificationSetting(NotificationType.PartialClose, binding.PartialCloseOperationNotificationSoundImageView);

                }
            });

            // The MINPROFIT code gates the min-profit row. Without it, no listener or observer is
            // attached and the whole row is hidden.
            if(MainActivity.IsAuthorized("MINPROFIT")) {
                binding.MinProfitReachedNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(binding == null) {
                            return;
                        }

                        // The min-profit switch uses the same echo guard as the rows above.
                        if(notificationViewModel.IsMinProfitReachedNotified.isInitialized() && notificationViewModel.IsMinProfitReachedNotified.getValue() != isChecked) {

                            binding.MinProfitReachedNotificationSwitch.setEnabled(false);

                            // The key sent for this row is MinProfitReached.
                            notificationViewModel.SetUserNotification("MinProfitReached",
                                    isChecked,
                                    MainActivity.Route66Notifications,
                                    HttpUtils.RetryCount,
                                    0);

                        }

                    }
                });
                // Registered only when MINPROFIT is held; DestroyFragment still tries to remove it
                // in every case.
                notificationViewModel.IsMinProfitReachedNotified.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                    @Override
                    public void onChanged(@Nullable Boolean NotificationEnabled) {
                        if(binding == null) {
                            return;
                        }


                            if(NotificationEnabled!=null) {
                                binding.MinProfitReachedNotificationSwitch.setChecked(NotificationEnabled);
                                binding.MinProfitReachedNotificationSwitch.setEnabled(true);
                                binding.MinProfitReachedNotificationSwitch.setVisibility(View.VISIBLE);

                                binding.MinProfitReachedNotificationNotAvailable.setVisibility(View.GONE);
                            } else{
                                binding.MinProfitReachedNotificationSwitch.setVisibility(View.GONE);

                                binding.MinProfitReachedNotificationNotAvailable.setVisibility(View.VISIBLE);
                            }

                            binding.MinProfitReachedNotificationLinearLayout.setVisibility(View.VISIBLE);

                    }
                });
                binding.MinProfitReachedNotificationSoundImageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (binding==null) {
                            return;
                        }

                        OpenNotificationSetting(NotificationType.MinProfitReached, binding.MinProfitReachedNotificationSoundImageView);

                    }
                });
            }
            else {
                // The row is hidden because the user lacks MINPROFIT; its switch, label and icon
                // stay inert.
                binding.MinProfitReachedNotificationLinearLayout.setVisibility(View.GONE);
            }

            // The ALERT code gates this row and each of the eleven rows after it. Every row calls
            // IsAuthorized separately and hides its layout when the check fails.
            if(MainActivity.IsAuthorized("ALERT")) {
                binding.GrowingOverAverageNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(binding == null) {
                            return;
                        }

                        // The GrowingOverAverage switch sends a request only when its value
                        // differs from the view model's current value.
                        if(notificationViewModel.IsGrowingOverAverageNotified.isInitialized() && notificationViewModel.IsGrowingOverAverageNotified.getValue() != isChecked) {

                            binding.GrowingOverAverageNotificationSwitch.setEnabled(false);

                            notificationViewModel.SetUserNotification("GrowingOverAverage",
                                    isChecked,
                                    MainActivity.Route66Notifications,
                                    HttpUtils.RetryCount,
                                    0);

                            }

                    }
                });
                // The observer is attached only under ALERT, so a hidden row never becomes visible
                // through it.
                notificationViewModel.IsGrowingOverAverageNotified.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                    @Override
                    public void onChanged(@Nullable Boolean NotificationEnabled) {
                        if(binding == null) {
                            return;
                        }

                            if(NotificationEnabled!=null) {
                                binding.GrowingOverAverageNotificationSwitch.setChecked(NotificationEnabled);
                                binding.GrowingOverAverageNotificationSwitch.setEnabled(true);
                                binding.GrowingOverAverageNotificationSwitch.setVisibility(View.VISIBLE);

                                binding.GrowingOverAverageNotificationNotAvailable.setVisibility(View.GONE);
                            } else {
                                binding.GrowingOverAverageNotificationSwitch.setVisibility(View.GONE);

                                binding.GrowingOverAverageNotificationNotAvailable.setVisibility(View.VISIBLE);
                            }

                            binding.GrowingOverAverageNotificationLinearLayout.setVisibility(View.VISIBLE);

                    }
                });
                binding.GrowingOverAverageNotificationSoundImageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (binding==null) {
                            return;
                        }

                        OpenNotificationSetting(NotificationType.GrowingOverAverage, binding.GrowingOverAverageNotificationSoundImageView);

                    }
                });
            } else {
                // The row is hidden without ALERT.
                binding.GrowingOverAverageNotificationLinearLayout.setVisibility(View.GONE);
            }
            // The Bollinger row is gated by ALERT and sends the key Bollinger.
            if(MainActivity.IsAuthorized("ALERT")) {
                binding.BollingerNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (binding == null) {
                            return;
                        }

                        // The echo guard skips the call that the observer's own setChecked would
                        // otherwise trigger.
                        if (notificationViewModel.IsBollingerNotified.isInitialized() && notificationViewModel.IsBollingerNotified.getValue() != isChecked) {

                            binding.BollingerNotificationSwitch.setEnabled(false);

                            notificationViewModel.SetUserNotification("Bollinger",
                                    isChecked,
                                    MainActivity.Route66Notifications,
                                    HttpUtils.RetryCount,
                                    0);

                        }

                    }
                });
                // The observer restores the Bollinger switch state and enabled flag, or shows the
                // not-available text on null.
                notificationViewModel.IsBollingerNotified.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                    @Override
                    public void onChanged(@Nullable Boolean NotificationEnabled) {
                        if (binding == null) {
                            return;
                        }

                            if (NotificationEnabled != null) {
                                binding.BollingerNotificationSwitch.setChecked(NotificationEnabled);
                                binding.BollingerNotificationSwitch.setEnabled(true);
                                binding.BollingerNotificationSwitch.setVisibility(View.VISIBLE);

                                binding.BollingerNotificationNotAvailable.setVisibility(View.GONE);
                            } else {
                                binding.BollingerNotificationSwitch.setVisibility(View.GONE);

                                binding.BollingerNotificationNotAvailable.setVisibility(View.VISIBLE);
                            }

                            binding.BollingerNotificationLinearLayout.setVisibility(View.VISIBLE);

                    }
                });
                binding.BollingerNotificationSoundImageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (binding==null) {
                            return;
                        }

                        OpenNotificationSetting(NotificationType.Bollinger, binding.BollingerNotificationSoundImageView);

                    }
                });
            } else {
                // The row is hidden without ALERT.
                binding.BollingerNotificationLinearLayout.setVisibility(View.GONE);
            }

            // The Bruciatura row is gated by ALERT and sends the key Bruciatura.
            if(MainActivity.IsAuthorized("ALERT")) {
                binding.BruciaturaNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (binding == null) {
                            return;
                        }

                        if (notificationViewModel.IsBruciaturaNotified.isInitialized() && notificationViewModel.IsBruciaturaNotified.getValue() != isChecked) {

                            binding.BruciaturaNotificationSwitch.setEnabled(false);

                            notificationViewModel.SetUserNotification("Bruciatura",
                                    isChecked,
                                    MainActivity.Route66Notifications,
                                    HttpUtils.RetryCount,
                                    0);

                        }

                    }
                });
                // The observer re-enables the Bruciatura switch once the LiveData delivers a
                // value.
                notificationViewModel.IsBruciaturaNotified.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                    @Override
                    public void onChanged(@Nullable Boolean NotificationEnabled) {
                        if (binding == null) {
                            return;
                        }


                            if (NotificationEnabled != null) {
                                binding.BruciaturaNotificationSwitch.setChecked(NotificationEnabled);
                                binding.BruciaturaNotificationSwitch.setEnabled(true);
                                binding.BruciaturaNotificationSwitch.setVisibility(View.VISIBLE);

                                binding.BruciaturaNotificationNotAvailable.setVisibility(View.GONE);
                            } else {
                                binding.BruciaturaNotificationSwitch.setVisibility(View.GONE);

                                binding.BruciaturaNotificationNotAvailable.setVisibility(View.VISIBLE);
                            }

                            binding.BruciaturaNotificationLinearLayout.setVisibility(View.VISIBLE);

                    }
                });
                // Opens the picker for the Bruciatura type.
                binding.BruciaturaNotificationSoundImageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (binding==null) {
                            return;
                        }

                        OpenNotificationSetting(NotificationType.Bruciatura, binding.BruciaturaNotificationSoundImageView);

                    }
                });
            } else {
                binding.BruciaturaNotificationLinearLayout.setVisibility(View.GONE);
            }

            // The Engulfing row is gated by ALERT and sends the key Engulfing.
            if(MainActivity.IsAuthorized("ALERT")) {
                binding.EngulfingNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (binding == null) {
                            return;
                        }
                        if (notificationViewModel.IsEngulfingNotified.isInitialized() && notificationViewModel.IsEngulfingNotified.getValue() != isChecked) {

                            binding.EngulfingNotificationSwitch.setEnabled(false);

                            notificationViewModel.SetUserNotification("Engulfing",
                                    isChecked,
                                    MainActivity.Route66Notifications,
                                    HttpUtils.RetryCount,
                                    0);

                            }

                    }
                });
                // The Engulfing observer follows the same null and non-null handling as the other
                // rows.
                notificationViewModel.IsEngulfingNotified.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                    @Override
                    public void onChanged(@Nullable Boolean NotificationEnabled) {
                        if (binding == null) {
                            return;
                        }

                            if (NotificationEnabled != null) {
                                binding.EngulfingNotificationSwitch.setChecked(NotificationEnabled);
                                binding.EngulfingNotificationSwitch.setEnabled(true);
                                binding.EngulfingNotificationSwitch.setVisibility(View.VISIBLE);

                                binding.EngulfingNotificationNotAvailable.setVisibility(View.GONE);
                            } else {
                                binding.EngulfingNotificationSwitch.setVisibility(View.GONE);

                                binding.EngulfingNotificationNotAvailable.setVisibility(View.VISIBLE);
                            }

                            binding.EngulfingNotificationLinearLayout.setVisibility(View.VISIBLE);

                    }
                });
                binding.EngulfingNotificationSoundImageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (binding==null) {
                            return;
                        }

                        OpenNotificationSetting(NotificationType.Engulfing, binding.EngulfingNotificationSoundImageView);

                    }
                });
            } else {
                binding.EngulfingNotificationLinearLayout.setVisibility(View.GONE);
            }

            // The EngulfingSfondamentoSupporto row is gated by ALERT and has its own key, LiveData
            // and channel, separate from Engulfing.
            if(MainActivity.IsAuthorized("ALERT")) {
                binding.EngulfingSfondamentoSupportoNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (binding == null) {
                            return;
                        }

                        if (notificationViewModel.IsEngulfingSfondamentoSupportoNotified.isInitialized() && notificationViewModel.IsEngulfingSfondamentoSupportoNotified.getValue() != isChecked) {

                            binding.EngulfingSfondamentoSupportoNotificationSwitch.setEnabled(false);

                            notificationViewModel.SetUserNotification("EngulfingSfondamentoSupporto",
                                    isChecked,
                                    MainActivity.Route66Notifications,
                                    HttpUtils.RetryCount,
                                    0);

                        }

                    }
                });
                // The observer for EngulfingSfondamentoSupporto makes its row visible on the first
                // value.
                notificationViewModel.IsEngulfingSfondamentoSupportoNotified.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                    @Override
                    public void onChanged(@Nullable Boolean NotificationEnabled) {
                        if (binding == null) {
                            return;
                        }

                            if (NotificationEnabled != null) {
                                binding.EngulfingSfondamentoSupportoNotificationSwitch.setChecked(NotificationEnabled);
                                binding.EngulfingSfondamentoSupportoNotificationSwitch.setEnabled(true);
                                binding.EngulfingSfondamentoSupportoNotificationSwitch.setVisibility(View.VISIBLE);

                                binding.EngulfingSfondamentoSupportoNotificationNotAvailable.setVisibility(View.GONE);
                            } else {
                                binding.EngulfingSfondamentoSupportoNotificationSwitch.setVisibility(View.GONE);

                                binding.EngulfingSfondamentoSupportoNotificationNotAvailable.setVisibility(View.VISIBLE);
                            }

                            binding.EngulfingSfondamentoSupportoNotificationLinearLayout.setVisibility(View.VISIBLE);

                    }
                });
                binding.EngulfingSfondamentoSupportoNotificationSoundImageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (binding==null) {
                            return;
                        }

                        OpenNotificationSetting(NotificationType.EngulfingSfondamentoSupporto, binding.EngulfingSfondamentoSupportoNotificationSoundImageView);

                    }
                });
            } else {
                binding.EngulfingSfondamentoSupportoNotificationLinearLayout.setVisibility(View.GONE);
            }

            // The MancatoSfondamento row is gated by ALERT and sends the key MancatoSfondamento.
            if(MainActivity.IsAuthorized("ALERT")) {
                binding.MancatoSfondamentoNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (binding == null) {
                            return;
                        }

                        if (notificationViewModel.IsMancatoSfondamentoNotified.isInitialized() && notificationViewModel.IsMancatoSfondamentoNotified.getValue() != isChecked) {

                            binding.MancatoSfondamentoNotificationSwitch.setEnabled(false);

                            notificationViewModel.SetUserNotification("MancatoSfondamento",
                                    isChecked,
                                    MainActivity.Route66Notifications,
                                    HttpUtils.RetryCount,
                                    0);

                        }

                    }
                });
                // The observer swaps the switch and the not-available text for MancatoSfondamento.
                notificationViewModel.IsMancatoSfondamentoNotified.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                    @Override
                    public void onChanged(@Nullable Boolean NotificationEnabled) {
                        if (binding == null) {
                            return;
                        }

                            if (NotificationEnabled != null) {
                                binding.MancatoSfondamentoNotificationSwitch.setChecked(NotificationEnabled);
                                binding.MancatoSfondamentoNotificationSwitch.setEnabled(true);
                                binding.MancatoSfondamentoNotificationSwitch.setVisibility(View.VISIBLE);

                                binding.MancatoSfondamentoNotificationNotAvailable.setVisibility(View.GONE);
                            } else {
                                binding.MancatoSfondamentoNotificationSwitch.setVisibility(View.GONE);

                                binding.MancatoSfondamentoNotificationNotAvailable.setVisibility(View.VISIBLE);
                            }

                            binding.MancatoSfondamentoNotificationLinearLayout.setVisibility(View.VISIBLE);

                    }
                });
                binding.MancatoSfondamentoNotificationSoundImageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (binding==null) {
                            return;
                        }

                        OpenNotificationSetting(NotificationType.MancatoSfondamento, binding.MancatoSfondamentoNotificationSoundImageView);

                    }
                });
            } else {
                binding.MancatoSfondamentoNotificationLinearLayout.setVisibility(View.GONE);
            }

            // The SfondamentoPoc row is gated by ALERT and sends the key SfondamentoPoc.
            if(MainActivity.IsAuthorized("ALERT")) {

                binding.SfondamentoPocNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (binding == null) {
                            return;
                        }

                        if (notificationViewModel.IsSfondamentoPocNotified.isInitialized() && notificationViewModel.IsSfondamentoPocNotified.getValue() != isChecked) {

                            binding.SfondamentoPocNotificationSwitch.setEnabled(false);

                            notificationViewModel.SetUserNotification("SfondamentoPoc",
                                    isChecked,
                                    MainActivity.Route66Notifications,
                                    HttpUtils.RetryCount,
                                    0);

                        }

                    }
                });
                // The observer for SfondamentoPoc re-enables the switch after a request.
                notificationViewModel.IsSfondamentoPocNotified.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                    @Override
                    public void onChanged(@Nullable Boolean NotificationEnabled) {
                        if (binding == null) {
                            return;
                        }


                            if (NotificationEnabled != null) {
                                binding.SfondamentoPocNotificationSwitch.setChecked(NotificationEnabled);
                                binding.SfondamentoPocNotificationSwitch.setEnabled(true);
                                binding.SfondamentoPocNotificationSwitch.setVisibility(View.VISIBLE);

                                binding.SfondamentoPocNotificationNotAvailable.setVisibility(View.GONE);
                            } else {
                                binding.SfondamentoPocNotificationSwitch.setVisibility(View.GONE);

                                binding.SfondamentoPocNotificationNotAvailable.setVisibility(View.VISIBLE);
                            }
                            binding.SfondamentoPocNotificationLinearLayout.setVisibility(View.VISIBLE);

                    }
                });
                binding.SfondamentoPocNotificationSoundImageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (binding==null) {
                            return;
                        }

                        OpenNotificationSetting(NotificationType.SfondamentoPoc, binding.SfondamentoPocNotificationSoundImageView);

                    }
                });
            } else {
                binding.SfondamentoPocNotificationLinearLayout.setVisibility(View.GONE);
            }

            // The SuperamentoLimite row is gated by ALERT and sends the key SuperamentoLimite.
            if(MainActivity.IsAuthorized("ALERT")) {

                binding.SuperamentoLimiteNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (binding == null) {
                            return;
                        }

                        if (notificationViewModel.IsSuperamentoLimiteNotified.isInitialized() && notificationViewModel.IsSuperamentoLimiteNotified.getValue() != isChecked) {

                            binding.SuperamentoLimiteNotificationSwitch.setEnabled(false);

                            notificationViewModel.SetUserNotification("SuperamentoLimite",
                                    isChecked,
                                    MainActivity.Route66Notifications,
                                    HttpUtils.RetryCount,
                                    0);

                        }

                    }
                });
                // The observer for SuperamentoLimite makes its row visible on the first value.
                notificationViewModel.IsSuperamentoLimiteNotified.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                    @Override
                    public void onChanged(@Nullable Boolean NotificationEnabled) {
                        if (binding == null) {
                            return;
                        }

                            if (NotificationEnabled != null) {
                                binding.SuperamentoLimiteNotificationSwitch.setChecked(NotificationEnabled);
                                binding.SuperamentoLimiteNotificationSwitch.setEnabled(true);
                                binding.SuperamentoLimiteNotificationSwitch.setVisibility(View.VISIBLE);

                                binding.SuperamentoLimiteNotificationNotAvailable.setVisibility(View.GONE);
                            } else {
                                binding.SuperamentoLimiteNotificationSwitch.setVisibility(View.GONE);

                                binding.SuperamentoLimiteNotificationNotAvailable.setVisibility(View.VISIBLE);
                            }
                            binding.SuperamentoLimiteNotificationLinearLayout.setVisibility(View.VISIBLE);

                    }
                });
                binding.SuperamentoLimiteNotificationSoundImageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (binding== null) {
                            return;
                        }

                        OpenNotificationSetting(NotificationType.SuperamentoLimite, binding.SuperamentoLimiteNotificationSoundImageView);

                    }
                });
            } else {
                binding.SuperamentoLimiteNotificationLinearLayout.setVisibility(View.GONE);
            }

            // The TestaSpalleConLimite row is gated by ALERT and sends the key
            // TestaSpalleConLimite.
            if(MainActivity.IsAuthorized("ALERT")) {

                binding.TestaSpalleConLimiteNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (binding == null) {
                            return;
                        }

                        if (notificationViewModel.IsTestaSpalleConLimiteNotified.isInitialized() && notificationViewModel.IsTestaSpalleConLimiteNotified.getValue() != isChecked) {

                            binding.TestaSpalleConLimiteNotificationSwitch.setEnabled(false);

                            notificationViewModel.SetUserNotification("TestaSpalleConLimite",
                                    isChecked,
                                    MainActivity.Route66Notifications,
                                    HttpUtils.RetryCount,
                                    0);

                        }

                    }
                });
                // The observer sets the TestaSpalleConLimite switch and its enabled state.
                notificationViewModel.IsTestaSpalleConLimiteNotified.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                    @Override
                    public void onChanged(@Nullable Boolean NotificationEnabled) {
                        if (binding == null) {
                            return;
                        }

                            if (NotificationEnabled != null) {
                                binding.TestaSpalleConLimiteNotificationSwitch.setChecked(NotificationEnabled);
                                binding.TestaSpalleConLimiteNotificationSwitch.setEnabled(true);
                                binding.TestaSpalleConLimiteNotificationSwitch.setVisibility(View.VISIBLE);

                                binding.TestaSpalleConLimiteNotificationNotAvailable.setVisibility(View.GONE);
                            } else {
                                binding.TestaSpalleConLimiteNotificationSwitch.setVisibility(View.GONE);

                                binding.TestaSpalleConLimiteNotificationNotAvailable.setVisibility(View.VISIBLE);
                            }
                            binding.TestaSpalleConLimiteNotificationLinearLayout.setVisibility(View.VISIBLE);

                    }
                });

                binding.TestaSpalleConLimiteNotificationSoundImageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (binding == null) {
                            return;
                        }

                        OpenNotificationSetting(NotificationType.TestaSpalleConLimite, binding.TestaSpalleConLimiteNotificationSoundImageView);

                    }
                });
            } else {
                binding.TestaSpalleConLimiteNotificationLinearLayout.setVisibility(View.GONE);
            }

            // The TestaSpalleDopoPrimoTentativo row is gated by ALERT and sends the key
            // TestaSpalleDopoPrimoTentativo.
            if(MainActivity.IsAuthorized("ALERT")) {
                binding.TestaSpalleDopoPrimoTentativoNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (binding == null) {
                            return;
                        }

                        if (notificationViewModel.IsTestaSpalleDopoPrimoTentativoNotified.isInitialized() && notificationViewModel.IsTestaSpalleDopoPrimoTentativoNotified.getValue() != isChecked) {

                            binding.TestaSpalleDopoPrimoTentativoNotificationSwitch.setEnabled(false);

                            notificationViewModel.SetUserNotification("TestaSpalleDopoPrimoTentativo",
                                    isChecked,
                                    MainActivity.Route66Notifications,
                                    HttpUtils.RetryCount,
                                    0);

                            }

                    }
                });
                // The observer restores the TestaSpalleDopoPrimoTentativo switch.
                notificationViewModel.IsTestaSpalleDopoPrimoTentativoNotified.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                    @Override
                    public void onChanged(@Nullable Boolean NotificationEnabled) {
                        if (binding == null) {
                            return;
                        }

                            if (NotificationEnabled != null) {
                                binding.TestaSpalleDopoPrimoTentativoNotificationSwitch.setChecked(NotificationEnabled);
                                binding.TestaSpalleDopoPrimoTentativoNotificationSwitch.setEnabled(true);
                                binding.TestaSpalleDopoPrimoTentativoNotificationSwitch.setVisibility(View.VISIBLE);

                                binding.TestaSpalleDopoPrimoTentativoNotificationNotAvailable.setVisibility(View.GONE);
                            } else {
                                binding.TestaSpalleDopoPrimoTentativoNotificationSwitch.setVisibility(View.GONE);

                                binding.TestaSpalleDopoPrimoTentativoNotificationNotAvailable.setVisibility(View.VISIBLE);
                            }

                            binding.TestaSpalleDopoPrimoTentativoNotificationLinearLayout.setVisibility(View.VISIBLE);

                    }
                });
                binding.TestaSpalleDopoPrimoTentativoNotificationSoundImageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (binding==null) {
                            return;
                        }

                        OpenNotificationSetting(NotificationType.TestaSpalleDopoPrimoTentativo, binding.TestaSpalleDopoPrimoTentativoNotificationSoundImageView);

                    }
                });
            } else {
                binding.TestaSpalleDopoPrimoTentativoNotificationLinearLayout.setVisibility(View.GONE);
            }

            // The TestaSpalleSfondamentoNeckLine row is gated by ALERT and sends the key
            // TestaSpalleSfondamentoNeckLine.
            if(MainActivity.IsAuthorized("ALERT")) {
                binding.TestaSpalleSfondamentoNeckLineNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (binding == null) {
                            return;
                        }

                        if (notificationViewModel.IsTestaSpalleSfondamentoNeckLineNotified.isInitialized() && notificationViewModel.IsTestaSpalleSfondamentoNeckLineNotified.getValue() != isChecked) {
                            binding.TestaSpalleSfondamentoNeckLineNotificationSwitch.setEnabled(false);

                            notificationViewModel.SetUserNotification("TestaSpalleSfondamentoNeckLine",
                                    isChecked,
                                    MainActivity.Route66Notifications,
                                    HttpUtils.RetryCount,
                                    0);
                        }
                    }
                });
                // The observer restores the TestaSpalleSfondamentoNeckLine switch or shows its
                // not-available text.
                notificationViewModel.IsTestaSpalleSfondamentoNeckLineNotified.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                    @Override
                    public void onChanged(@Nullable Boolean NotificationEnabled) {
                        if (binding == null) {
                            return;
                        }

                        if (NotificationEnabled != null) {
                            binding.TestaSpalleSfondamentoNeckLineNotificationSwitch.setChecked(NotificationEnabled);
                            binding.TestaSpalleSfondamentoNeckLineNotificationSwitch.setEnabled(true);
                            binding.TestaSpalleSfondamentoNeckLineNotificationSwitch.setVisibility(View.VISIBLE);

                            binding.TestaSpalleSfondamentoNeckLineNotificationNotAvailable.setVisibility(View.GONE);
                        } else {
                            binding.TestaSpalleSfondamentoNeckLineNotificationSwitch.setVisibility(View.GONE);

                            binding.TestaSpalleSfondamentoNeckLineNotificationNotAvailable.setVisibility(View.VISIBLE);
                        }
                        binding.TestaSpalleSfondamentoNeckLineNotificationLinearLayout.setVisibility(View.VISIBLE);
                    }
                });
                binding.TestaSpalleSfondamentoNeckLineNotificationSoundImageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (binding==null) {
                            return;
                        }

                        OpenNotificationSetting(NotificationType.TestaSpalleSfondamentoNeckLine, binding.TestaSpalleSfondamentoNeckLineNotificationSoundImageView);

                    }
                });
            } else {
                binding.TestaSpalleSfondamentoNeckLineNotificationLinearLayout.setVisibility(View.GONE);
            }

            // The ToccatoPoc row is the last one gated by ALERT and sends the key ToccatoPoc.
            if(MainActivity.IsAuthorized("ALERT")) {
                binding.ToccatoPocNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(binding == null) {
                            return;
                        }

                        if(notificationViewModel.IsToccatoPocNotified.isInitialized() && notificationViewModel.IsToccatoPocNotified.getValue() != isChecked) {

                            binding.ToccatoPocNotificationSwitch.setEnabled(false);

                            notificationViewModel.SetUserNotification("ToccatoPoc",
                                    isChecked,
                                    MainActivity.Route66Notifications,
                                    HttpUtils.RetryCount,
                                    0);

                        }
                    }
                });
                // The observer for ToccatoPoc follows the same pattern and makes the row visible.
                notificationViewModel.IsToccatoPocNotified.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                    @Override
                    public void onChanged(@Nullable Boolean NotificationEnabled) {
                        if(binding == null) {
                            return;
                        }

                        if(NotificationEnabled!=null) {
                                binding.ToccatoPocNotificationSwitch.setChecked(NotificationEnabled);
                                binding.ToccatoPocNotificationSwitch.setEnabled(true);
                                binding.ToccatoPocNotificationSwitch.setVisibility(View.VISIBLE);

                                binding.ToccatoPocNotificationNotAvailable.setVisibility(View.GONE);
                            } else{
                            binding.ToccatoPocNotificationSwitch.setVisibility(View.GONE);

                            binding.ToccatoPocNotificationNotAvailable.setVisibility(View.VISIBLE);
                        }

                        binding.ToccatoPocNotificationLinearLayout.setVisibility(View.VISIBLE);

                    }
                });
                binding.ToccatoPocNotificationSoundImageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (binding==null) {
                            return;
                        }

                        OpenNotificationSetting(NotificationType.ToccatoPoc, binding.ToccatoPocNotificationSoundImageView);

                    }
                });
            } else {
                binding.ToccatoPocNotificationLinearLayout.setVisibility(View.GONE);
            }
            // The three ALERT section headings follow the same code as the rows beneath them, so
            // they disappear together with those rows.
            if(MainActivity.IsAuthorized("ALERT")) {
                binding.VolumiNotificationTitleTextView.setVisibility(View.VISIBLE);
                binding.CompletionPatternNotificationTextView.setVisibility(View.VISIBLE);
                binding.ResistenceNotificationTextView.setVisibility(View.VISIBLE);
            } else {
                binding.VolumiNotificationTitleTextView.setVisibility(View.GONE);
                binding.CompletionPatternNotificationTextView.setVisibility(View.GONE);
                binding.ResistenceNotificationTextView.setVisibility(View.GONE);
            }
            // The capital heading follows MINPROFIT, matching the min-profit row.
            if(MainActivity.IsAuthorized("MINPROFIT")) {
                binding.CapitaleTitleTextView.setVisibility(View.VISIBLE);
            } else {
                binding.CapitaleTitleTextView.setVisibility(View.GONE);
            }

            // The Macro, Pattern and AutomatedSignal rows have only a sound icon and no switch.
            // Each is gated by its own code, and its visibility is set explicitly either way.
            if(MainActivity.IsAuthorized("MACROCONSTRAINTS")) {
            binding.MacroNotificationSoundImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (binding==null) {
                        return;
                    }

                    OpenNotificationSetting(NotificationType.Macro, binding.MacroNotificationSoundImageView);
                }
            });
                binding.MacroNotificationLinearLayout.setVisibility(View.VISIBLE);
            } else {
                binding.MacroNotificationLinearLayout.setVisibility(View.GONE);
            }
            // The Pattern sound row needs the PATTERN code.
            if(MainActivity.IsAuthorized("PATTERN")) {
                binding.PatternNotificationSoundImageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (binding==null) {
                            return;
                        }

                        OpenNotificationSetting(NotificationType.Pattern, binding.PatternNotificationSoundImageView);
                    }
                });
                binding.PatternNotificationLinearLayout.setVisibility(View.VISIBLE);
            } else {
                binding.PatternNotificationLinearLayout.setVisibility(View.GONE);
            }

            // The AutomatedSignal sound row needs the CONNECTOR code.
            if(MainActivity.IsAuthorized("CONNECTOR")) {
            binding.AutomatedSignalNotificationSoundImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (binding==null) {
                        return;
                    }

                    OpenNotificationSetting(NotificationType.AutomatedSignal, binding.AutomatedSignalNotificationSoundImageView);
                }
            });
            binding.AutomatedSignalNotificationLinearLayout.setVisibility(View.VISIBLE);
            } else {
                binding.AutomatedSignalNotificationLinearLayout.setVisibility(View.GONE);
            }

            // The section title is hidden only when all three sound-only rows are gone. Example: a
            // user holding only CONNECTOR keeps the AutomatedSignal row, so the title stays
            // visible. This check must run after the three visibility settings above.
            if(binding.AutomatedSignalNotificationLinearLayout.getVisibility() == View.GONE &&
               binding.PatternNotificationLinearLayout.getVisibility() == View.GONE &&
               binding.MacroNotificationLinearLayout.getVisibility()==View.GONE
               ) {
                binding.notificationOperativitaTitleTextView.setVisibility(View.GONE);
            } else {
                binding.notificationOperativitaTitleTextView.setVisibility(View.VISIBLE);
            }

            // Fills each row's label from the master data list, and runs again whenever the view
            // model posts a new list.
            notificationViewModel.NotificationsMasterData.observe(getViewLifecycleOwner(), new Observer<List<NotificationsMasterData>>() {
                @Override
                public void onChanged(List<NotificationsMasterData> MasterData) {
                    if (binding== null) {
                        return;
                    }
                    // Each lookup takes the first entry whose Type matches. A missing type leaves
                    // that label as it was, and later duplicates are ignored. Labels are set even
                    // for rows hidden by authorization.
                    Optional<NotificationsMasterData> optionalNMD = MasterData.stream().filter(r -> r.Type.equals(NotificationType.Open)).findFirst();
                    if (optionalNMD.isPresent()) {
                        binding.OpenOperationAverageNotificationTextView.setText(optionalNMD.get().Description);
                    }

                    optionalNMD = MasterData.stream().filter(r -> r.Type.equals(NotificationType.Close)).findFirst();
                    if (optionalNMD.isPresent()) {
                        binding.CloseOperationNotificationTextView.setText(optionalNMD.get().Description);
                    }

                    optionalNMD = MasterData.stream().filter(r -> r.Type.equals(NotificationType.PartialClose)).findFirst();
                    if (optionalNMD.isPresent()) {
                        binding.PartialCloseOperationNotificationTextView.setText(optionalNMD.get().Description);
                    }

                    optionalNMD = MasterData.stream().filter(r -> r.Type.equals(NotificationType.MinProfitReached)).findFirst();
                    if (optionalNMD.isPresent()) {
                        binding.MinProfitReachedNotificationTextView.setText(optionalNMD.get().Description);
                    }

                    optionalNMD = MasterData.stream().filter(r -> r.Type.equals(NotificationType.GrowingOverAverage)).findFirst();
                    if (optionalNMD.isPresent()) {
                        binding.GrowingOverAverageNotificationTextView.setText(optionalNMD.get().Description);
                    }

                    optionalNMD = MasterData.stream().filter(r -> r.Type.equals(NotificationType.Bollinger)).findFirst();
                    if (optionalNMD.isPresent()) {
                        binding.BollingerNotificationTextView.setText(optionalNMD.get().Description);
                    }

                    optionalNMD = MasterData.stream().filter(r -> r.Type.equals(NotificationType.Bruciatura)).findFirst();
                    if (optionalNMD.isPresent()) {
                        binding.BruciaturaNotificationTextView.setText(optionalNMD.get().Description);
                    }

                    optionalNMD = MasterData.stream().filter(r -> r.Type.equals(NotificationType.Engulfing)).findFirst();
                    if (optionalNMD.isPresent()) {
                        binding.EngulfingNotificationTextView.setText(optionalNMD.get().Description);
                    }

                    optionalNMD = MasterData.stream().filter(r -> r.Type.equals(NotificationType.EngulfingSfondamentoSupporto)).findFirst();
                    if (optionalNMD.isPresent()) {
                        binding.EngulfingSfondamentoSupportoNotificationTextView.setText(optionalNMD.get().Description);
                    }

                    optionalNMD = MasterData.stream().filter(r -> r.Type.equals(NotificationType.MancatoSfondamento)).findFirst();
                    if (optionalNMD.isPresent()) {
                        binding.MancatoSfondamentoNotificationTextView.setText(optionalNMD.get().Description);
                    }

                    optionalNMD = MasterData.stream().filter(r -> r.Type.equals(NotificationType.SfondamentoPoc)).findFirst();
                    if (optionalNMD.isPresent()) {
                        binding.SfondamentoPocNotificationTextView.setText(optionalNMD.get().Description);
                    }
                    optionalNMD = MasterData.stream().filter(r -> r.Type.equals(NotificationType.SuperamentoLimite)).findFirst();
                    if (optionalNMD.isPresent()) {
                        binding.SuperamentoLimiteNotificationTextView.setText(optionalNMD.get().Description);
                    }

                    optionalNMD = MasterData.stream().filter(r -> r.Type.equals(NotificationType.TestaSpalleConLimite)).findFirst();
                    if (optionalNMD.isPresent()) {
                        binding.TestaSpalleConLimiteNotificationTextView.setText(optionalNMD.get().Description);
                    }
                    optionalNMD = MasterData.stream().filter(r -> r.Type.equals(NotificationType.TestaSpalleDopoPrimoTentativo)).findFirst();
                    if (optionalNMD.isPresent()) {
                        binding.TestaSpalleDopoPrimoTentativoNotificationTextView.setText(optionalNMD.get().Description);
                    }

                    optionalNMD = MasterData.stream().filter(r -> r.Type.equals(NotificationType.TestaSpalleSfondamentoNeckLine)).findFirst();
                    if (optionalNMD.isPresent()) {
                        binding.TestaSpalleSfondamentoNeckLineNotificationTextView.setText(optionalNMD.get().Description);
                    }

                    optionalNMD = MasterData.stream().filter(r -> r.Type.equals(NotificationType.ToccatoPoc)).findFirst();
                    if (optionalNMD.isPresent()) {
                        binding.ToccatoPocNotificationTextView.setText(optionalNMD.get().Description);
                    }

                }
            });

            // Any callback still pending on this container is removed before the first post of the
            // settings task.
            handlerSetSettings.MainLooperHandler.removeCoordinatedCallback();
            handlerSetSettings.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
                @Override
                public void run() {
                    // The id is read at the start of every run and passed on each repost, so later
                    // runs carry the parent id of the first one.
                    long parentHandlerId=handlerSetSettings.MainLooperHandler.InitialParentContainerHandlerId;


                        UserAuthorization userAuthorization=null;
                        // Reading the activity's authorization is wrapped so that a failure is
                        // logged through LogStorage, with the stack trace and the current method
                        // name. userAuthorization then stays null and the retry branch is taken.
                        try {
                            userAuthorization = getMainActivity().UserAuthorization;

                        } catch (Exception ex) {

                            String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR,
                                    ex.getMessage(),
                                    null,
                                    stackTrace,
                                    getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }

                        // The load goes ahead only when authorization exists, its process has
                        // completed, the user is authorized, and the registered notification types
                        // LiveData holds a value. Any missing condition falls through to the retry
                        // branch.
                        if (userAuthorization != null && userAuthorization.AuthorizationResult.AuthorizationProcessCompleted && userAuthorization.AuthorizationResult.IsAuthorized && MainActivity.Route66Notifications.RegisteredNotificationTypes.isInitialized()) {


                            // Hands loading of the switch states to the view model. The per-row
                            // observers and the master data observer then fill in the screen.
                            notificationViewModel.SetNotifications(userAuthorization,
                                    MainActivity.Route66Notifications,
                                    HttpUtils.RetryCount,
                                    0);


                        } else {
                            // The same Runnable is reposted after 1000 ms while the app runs in
                            // the foreground; otherwise nothing is reposted and the poll ends.
                            // Example: authorization completes 2.5 s after the first run, so the
                            // runs at 1 s and 2 s fail and the one at about 3 s loads the
                            // settings.
                            if(MainActivity.AppIsForegroundRunning) {
                                handlerSetSettings.MainLooperHandler.postDelayedCoordinated(this, handlerSetSettings.HandlerId, parentHandlerId, 1000);
                            }
                        }

                }
            },handlerSetSettings.HandlerId,0);


            return root;

        }

        }

    /**
     * Creates the handler manager under this class's name and fetches two named containers from
     * it. It is called only on the normal onCreateView path, before anything posts to those
     * containers.
     */
    private void CreateHandlers(){

        HandlerManager = new HandlerUtils.MainLooperHandlerManager(this.getClass().getName(), false);


        handlerSetSettings = HandlerManager.GetHandlerContainer("handlerSetSettings");
        handlerOpenRingtoneSettings = HandlerManager.GetHandlerContainer("handlerOpenRingtoneSettings");



    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Waits for the first global layout pass of the new view before letting the handlers run.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Remove the listener to avoid multiple calls
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Layout is complete, the handlers can run
                if (HandlerManager != null) {
                    // HandlerManager is null when onCreateView took the shutdown path, so the
                    // check skips it.
                    HandlerManager.SetReadyToRun(true);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding drops its hold on the destroyed view, and the guards in listeners
        // and observers then return early.
        binding = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // On the shutdown path HandlerManager was never created, so this call throws and the
            // empty catch absorbs it.
            HandlerManager.StopHandlers();
        } catch (Exception ex) {

        }

        // The binding is cleared again in case onDestroyView did not run first.
        binding = null;
    }

    /**
     * Public teardown that stops the handlers and removes this view's observers from each
     * LiveData. getViewLifecycleOwner throws when the fragment has no view, so every step sits in
     * its own try, and one failure does not skip the others.
     */
    public void DestroyFragment() {

        try {
            HandlerManager.StopHandlers();
        } catch (Exception ex) {

        }

        try {
            notificationViewModel.IsOpenNotified.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {

        }

        try {
            notificationViewModel.IsCloseNotifed.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {

        }

        try {
            notificationViewModel.IsPartialCloseNotifed.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {

        }

        try {
            // The removal is attempted even when MINPROFIT kept the observer from being added;
            // with no observer, removeObservers has nothing to remove.
            notificationViewModel.IsMinProfitReachedNotified.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {

        }

        try {
            notificationViewModel.IsGrowingOverAverageNotified.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {

        }

        try {
            notificationViewModel.IsBollingerNotified.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {

        }

        try {
            notificationViewModel.IsBruciaturaNotified.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {

        }

        try {
            notificationViewModel.IsEngulfingNotified.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {

        }

        try {
            notificationViewModel.IsEngulfingSfondamentoSupportoNotified.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {

        }

        try {
            notificationViewModel.IsMancatoSfondamentoNotified.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {

        }

        try {
            notificationViewModel.IsSfondamentoPocNotified.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {

        }

        try {
            notificationViewModel.IsSuperamentoLimiteNotified.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {

        }

        try {
            notificationViewModel.IsTestaSpalleConLimiteNotified.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {

        }

        try {
            notificationViewModel.IsTestaSpalleDopoPrimoTentativoNotified.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {

        }

        try {
            notificationViewModel.IsTestaSpalleSfondamentoNeckLineNotified.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {

        }

        try {
            notificationViewModel.IsToccatoPocNotified.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {

        }

        try {
            // The master data observer is removed last, after all the switch observers.
            notificationViewModel.NotificationsMasterData.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {

        }


    }


    /**
     * Flashes the tapped icon, looks up the saved sound for the type, and opens the system
     * ringtone picker with that sound selected. The choice comes back in ringtonePickerLauncher's
     * callback, not here.
     */
    private void OpenNotificationSetting(Notifications.NotificationType myNotificationType, ImageView openImageView) {

        // Switches to the pressed drawable; the task posted below restores the normal drawable
        // after 100 ms.
        openImageView.setImageResource(R.drawable.notification_sound_touching);

        // Any earlier revert still pending on this container is removed before the new one is
        // posted.
        handlerOpenRingtoneSettings.MainLooperHandler.removeCoordinatedCallback();
        handlerOpenRingtoneSettings.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
            @Override
            public void run() {
                long parentHandlerId = handlerOpenRingtoneSettings.MainLooperHandler.InitialParentContainerHandlerId;

                openImageView.setImageResource(R.drawable.notification_sound);



            }
        }, handlerOpenRingtoneSettings.HandlerId, 100);


        // Sound choices live in a private preferences file keyed by the enum constant's name, for
        // example the key Bollinger for the Bollinger row. The picker callback writes to the same
        // file and key.
        SharedPreferences prefs = getContext().getSharedPreferences("route66_notification_prefs", Context.MODE_PRIVATE);

        String CurrentUriString = prefs.getString(myNotificationType.name(), null);
        Uri CurrentUri;
        // With no saved entry, the system default notification sound is used so the picker still
        // opens with a selection.
        if (CurrentUriString != null) {
            CurrentUri = Uri.parse(CurrentUriString);
        } else {
            CurrentUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        // The picker lists notification sounds, leaves out the silent entry, includes the default
        // entry, and starts on the current URI.
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Seleziona un suono");
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, CurrentUri);

        // Avvia il picker dei suoni
        openRingtonePickerNotificationType=myNotificationType;

        // The type field set just above must be in place before the launch, because the callback
        // reads only that field to know which row the result belongs to.
        ringtonePickerLauncher.launch(intent);

    }

    /**
     * Registered in a field initializer, so registration happens while the fragment is constructed
     * and before it starts, as the Activity Result API requires. The callback saves the picked
     * sound and rebuilds that type's notification channel. Android does not let an app change a
     * channel's sound once the channel exists.
     */
    private ActivityResultLauncher<Intent> ringtonePickerLauncher=registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // A cancelled picker or a missing result intent changes neither the preference nor
                // the channel.
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    // Ottieni l'URI del suono selezionato
                    Uri uri = result.getData().getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    // A null picked URI also leaves the preference and the channel untouched.
                    if (uri != null) {

                        // Salva l'URI nelle SharedPreferences
                        SharedPreferences prefs = getContext().getSharedPreferences("route66_notification_prefs", Context.MODE_PRIVATE);
                        // apply writes to disk in the background, but later reads from these
                        // preferences see the new value at once.
                        prefs.edit().putString(openRingtonePickerNotificationType.name(), uri.toString()).apply();


                        // Rebuilt from its string form, giving a Uri equal to the picked one for
                        // the comparison with the existing channel's sound.
                        Uri newSound = Uri.parse(uri.toString());

                        // The channel id is the prefix plus the enum name, for example
                        // route66_notificationchannel_Bollinger for the Bollinger row.
                        String CHANNEL_ID_PREFIX = "route66_notificationchannel_";
                        String GENERIC_CHANNEL_ID = CHANNEL_ID_PREFIX + openRingtonePickerNotificationType.name();

                        NotificationManager notificationManager =
                                getMainActivity().getSystemService(NotificationManager.class);

                        // Counts channels whose id continues this id after an underscore. The
                        // underscore keeps types that share a name prefix apart:
                        // route66_notificationchannel_EngulfingSfondamentoSupporto does not start
                        // with route66_notificationchannel_Engulfing_.
                        long deletedChannelsTry=
                                notificationManager.getNotificationChannels().stream().filter(r -> r.getId().startsWith(GENERIC_CHANNEL_ID + "_")).collect(Collectors.toList()).stream().count();

                        // When suffixed channels exist, all of them are deleted and the exact-id
                        // channel is not inspected. Otherwise the exact-id channel, if any, is
                        // compared and deleted when its sound differs.
                        if (deletedChannelsTry > 0) {
                            notificationManager.getNotificationChannels().stream().filter(r -> r.getId().startsWith(GENERIC_CHANNEL_ID + "_")).collect(Collectors.toList())
                                    .forEach(nc -> notificationManager.deleteNotificationChannel(nc.getId()));
                        } else {


                            Optional<NotificationChannel> firstNotificationChannel =
                                    notificationManager.getNotificationChannels().stream().filter(r -> r.getId().equals(GENERIC_CHANNEL_ID)).findFirst();
                            if (firstNotificationChannel.isPresent()) {


                                NotificationChannel existingChannel = firstNotificationChannel.get();
                                // An equal sound returns before any rebuild; the preference has
                                // already been written by then.
                                if (Objects.equals(newSound, existingChannel.getSound())) {
                                    // Same sound already set on the channel: nothing to change
                                    return;
                                }

                                // The channel is deleted before the create below, because
                                // createNotificationChannel on an existing id does not replace
                                // that channel's sound.
                                notificationManager.deleteNotificationChannel(existingChannel.getId());

                            }

                        }



                        // The channel plays the chosen sound as a notification with sonification
                        // content.
                        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION) // Usage notification
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION) // Sottotipo sonificazione
                                .build();
                        // The channel uses high importance, and its visible name is fixed text
                        // followed by the enum name.
                        NotificationChannel Usernotificationchannel = new NotificationChannel(
                                GENERIC_CHANNEL_ID,
                                "Notifiche MPFX " + openRingtonePickerNotificationType.name(),
                                NotificationManager.IMPORTANCE_HIGH
                        );



                        Usernotificationchannel.setSound(newSound, audioAttributes);
                        // Creating the channel attaches the new sound under the exact id built
                        // above.
                        notificationManager.createNotificationChannel(Usernotificationchannel);

                    }
                }
            }
    );

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the type being edited so that a recreated fragment still knows which row a
        // pending picker result belongs to. onCreateView reads it back under the same key.
        if (openRingtonePickerNotificationType != null) {
            outState.putSerializable("openRingtonePickerNotificationType", openRingtonePickerNotificationType);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Acts only when the nav controller's current destination is this screen. In that case it
        // closes the search field and turns search off in the activity.
        if(Navigation.findNavController(getMainActivity(), R.id.nav_host_fragment_activity_main).getCurrentDestination().getId()==R.id.navigation_notification) {

            getMainActivity().CloseSearchCrossEditText(false);

            getMainActivity().SetSearchEnabled(false);
        }

    }


    /**
     * The observer is added to the view lifecycle, so it is dropped with the view. It re-runs the
     * shutdown check on both ON_START and ON_RESUME.
     */
    private void SetBackgroundForegroundBehaviour() {

        // The observer follows this view's lifecycle, so it is added again with every new view and
        // never outlives the view.
        getViewLifecycleOwner().getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {

                if (event == Lifecycle.Event.ON_START || event == Lifecycle.Event.ON_RESUME) {

                    // A false result returns at once, so the handlers are not marked ready; on
                    // success the empty branch lets execution continue.
                    if(getMainActivity().CheckIfNeededVariablesOkAndShutDownIfEmpty()) {

                    } else {
                        return;
                    }


                    // The handlers are marked ready on ON_RESUME as well as after the first layout
                    // in onViewCreated. Whichever of the two comes first lets them run.
                    if(event == Lifecycle.Event.ON_RESUME) {
                       HandlerManager.SetReadyToRun(true);
                    }

                }
            }
        });

    }

}
