/*
 * Inflates the shutdown screen's layout through view binding and returns its root view, holding
 * the binding only while that view exists and dropping it when the view or the fragment is
 * destroyed.
 */
package com.zenrelor.ui.shutdown;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zenrelor.databinding.FragmentShutdownBinding;

public class ShutdownFragment extends Fragment {

    private FragmentShutdownBinding binding;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        binding = FragmentShutdownBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so clearing the binding here stops it from keeping
        // the detached view hierarchy.
        binding = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        binding = null;
    }
}
