/*
 * Builds the screen that shows the user's blocked and allowed numbers as two tabs, with an ad
 * banner above them. The two view models are created first, because initBlackList and
 * initWhiteList observe their LiveData. Each list then gets its own RecyclerView, adapter and
 * empty-list notice, and updates from the database reach the adapter through an observer tied to
 * the view's lifecycle. The add buttons do not open screens themselves. They call back into the
 * host activity, which onAttach requires to implement both listener interfaces.
 */
package com.fenberel.spamblocker.ui.mylist;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fenberel.spamblocker.R;
import com.fenberel.spamblocker.adapters.BlackListAdapter;
import com.fenberel.spamblocker.adapters.WhiteListAdapter;
import com.fenberel.spamblocker.ui.blacklist.BlackListViewModel;
import com.fenberel.spamblocker.ui.whitelist.WhiteListViewModel;

public class MyListFragment extends Fragment {
    /**
     * Both listeners point to the same host activity and are set in onAttach, before any click
     * handler that uses them can run.
     */
    private BlackListEventListener blackListEventListener;
    private WhiteListEventListener whiteListEventListener;
    private BlackListViewModel blackListViewModel;
    private WhiteListViewModel whiteListViewModel;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        // ViewModelProvider(this) scopes both models to this fragment, so they outlive view
        // re-creation but not the fragment itself.
        blackListViewModel = new ViewModelProvider(this).get(BlackListViewModel.class);
        whiteListViewModel = new ViewModelProvider(this).get(WhiteListViewModel.class);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_my_list, container, false);

        AdView mAdView = root.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // An ad request is issued on every view creation, including after the view is rebuilt.
        mAdView.loadAd(adRequest);

        TabHost host = root.findViewById(R.id.myListTabHost);
        // setup() is required before addTab when the TabHost comes from a layout rather than a
        // TabActivity.
        host.setup();
        TabHost.TabSpec spec1 = host.newTabSpec("tag1");
        spec1.setContent(R.id.myBlackList);
        spec1.setIndicator(getString(R.string.title_black_list));
        host.addTab(spec1);
        TabHost.TabSpec spec2 = host.newTabSpec("tag2");
        spec2.setContent(R.id.myWhiteList);
        spec2.setIndicator(getString(R.string.title_white_list));
        host.addTab(spec2);
        // Index 0 is the black-list tab, because it was added first.
        host.setCurrentTab(0);
        // LayoutParams.height is in raw pixels, so the tab strip is 120 px tall whatever the
        // screen density. The children exist only because both tabs were added above.
        host.getTabWidget().getChildAt(0).getLayoutParams().height = 120;
        host.getTabWidget().getChildAt(1).getLayoutParams().height = 120;

        // These must run after the view models are assigned, because both methods subscribe to
        // them.
        initBlackList(root);
        initWhiteList(root);
        return root;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity lacks either interface, the cast fails and is rethrown with a
            // message naming both interfaces, so the failure shows at attach time and not on the
            // first click.
            this.blackListEventListener = (BlackListEventListener) activity;
            this.whiteListEventListener = (WhiteListEventListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement BlackListEventListener and WhiteListEventListener");
        }
    }

    public void initBlackList(View root){
        RecyclerView blackList = root.findViewById(R.id.black_list);
        LinearLayout blackListNotification = root.findViewById(R.id.black_list_notification_layout);
        BlackListAdapter adapter = new BlackListAdapter();

        // The lists are vertical and not reversed, so the first item appears at the top.
        blackList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        blackList.setAdapter(adapter);

        FloatingActionButton addContact = root.findViewById(R.id.add_contact_black_list);
        addContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blackListEventListener.openBlackListDetailsActivity();
            }
        });

        // getViewLifecycleOwner drops the observer when the view is destroyed, so a rebuilt view
        // does not pile up observers on old views. It is valid here only because this runs from
        // onCreateView.
        blackListViewModel.getBlackNumbersData().observe(getViewLifecycleOwner(), items -> {
            // A non-empty list hides the empty-list notice and an empty one shows it. The adapter
            // gets every update, including empty ones.
            if(items.size() > 0){
                blackListNotification.setVisibility(View.INVISIBLE);
            } else {
                blackListNotification.setVisibility(View.VISIBLE);
            }
            adapter.setItems(items);
        });
    }

    public void initWhiteList(View root){
        RecyclerView whiteList = root.findViewById(R.id.white_list);
        LinearLayout whiteListNotification = root.findViewById(R.id.white_list_notification_layout);
        WhiteListAdapter adapter = new WhiteListAdapter();

        whiteList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        whiteList.setAdapter(adapter);

        FloatingActionButton addContact = root.findViewById(R.id.add_contact_white_list);
        addContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                whiteListEventListener.openWhiteListDetailsActivity();
            }
        });

        // Same pattern as the black list: a non-empty list hides the notice, an empty one shows
        // it, and the adapter always receives the items.
        whiteListViewModel.getWhiteNumbersData().observe(getViewLifecycleOwner(), items -> {
            if(items.size() > 0){
                whiteListNotification.setVisibility(View.INVISIBLE);
            } else {
                whiteListNotification.setVisibility(View.VISIBLE);
            }
            adapter.setItems(items);
        });
    }

    public interface BlackListEventListener{
        void openBlackListDetailsActivity();
    }
    public interface WhiteListEventListener{
        void openWhiteListDetailsActivity();
    }
}
