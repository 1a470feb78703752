/*
 * Shows a screen with a text reason and a button to close the app. onCreateView inflates the view
 * binding, hides the host activity's action bar, sets a text view from the "reason" fragment
 * argument, and wires the close button to the host MainActivity. Each setup helper runs only after
 * the binding is assigned and checks that it is non-null. The binding is cleared again when the
 * view or the fragment is destroyed.
 */
package com.zenrelor.ui.offline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zenrelor.MainActivity;
import com.zenrelor.databinding.FragmentOfflineBinding;

public class OfflineFragment extends Fragment {

    private FragmentOfflineBinding binding;
    /**
     * Cached host activity, filled on first use by getMainActivity.
     */
    private MainActivity singletoMainActivity = null;

    //region [Common] [Private]

    private MainActivity getMainActivity(){
        // Looks the activity up only while the cache is null, so a null result is retried on the
        // next call. A host that is not a MainActivity throws ClassCastException here.
        if(singletoMainActivity==null) singletoMainActivity = (MainActivity) getActivity();
        return singletoMainActivity;
    }

    //endregion


    //region [Override]

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentOfflineBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        //Set up the toolbar visibility
        SetToolbarVisibility();

        //Set up close button behaviour
        SetCloseButtonBehaviour ();

        //Set up the text view for the offline reason
        SetOfflineReasonTextView();

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        binding = null;
    }

    //endregion


    //region [Private]

    private void SetToolbarVisibility (){
        getMainActivity().HideSupportActionBar();
    }

    private void SetOfflineReasonTextView(){
        if(binding!=null) {
            // Requires the fragment to have been given an arguments bundle; a bundle without the
            // "reason" key yields null, which sets empty text.
            String offlineReason = this.getArguments().getString("reason");
            binding.OfflineReasonTextView.setText(offlineReason);
        }
    }

    private void SetCloseButtonBehaviour (){
        if(binding!=null) {
            //Add the onclick listener on the close app button
            binding.CloseAppButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getMainActivity().CloseAndReturnToLogin(true);
                }
            });
        }
    }
    //endregion
}
