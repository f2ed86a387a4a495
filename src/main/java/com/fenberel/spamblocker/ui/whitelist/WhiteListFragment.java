/*
 * Inflates the white-list layout and adds no behaviour. The list itself is wired elsewhere.
 */
package com.fenberel.spamblocker.ui.whitelist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fenberel.spamblocker.R;

public class WhiteListFragment extends Fragment {

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        // attachToRoot is false because the fragment manager attaches the view.
        return inflater.inflate(R.layout.fragment_white_list, container, false);
    }
}
