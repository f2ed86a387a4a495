/*
 * Inflates the blacklist layout into the given container without attaching it, since the fragment
 * manager adds the returned view itself; the fragment keeps no fields.
 */
package com.fenberel.spamblocker.ui.blacklist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fenberel.spamblocker.R;

public class BlackListFragment extends Fragment {

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_black_list, container, false);
    }
}
