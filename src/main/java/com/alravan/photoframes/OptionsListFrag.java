/*
 * Hosts a horizontal list of option categories. onCreateView inflates the layout.
 * onActivityCreated finds the RecyclerView, gives it a horizontal LinearLayoutManager and an
 * OptionsAdapter that starts with App.frameCategories. selectTab later swaps the adapter's list to
 * match the pressed tab. The hosting activity receives the item clicks and must implement
 * OptionsAdapter.OnOptionClickListener.
 */
package com.alravan.photoframes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class OptionsListFrag extends Fragment {
    View rootView;
    RecyclerView listView;
    RecyclerView.LayoutManager layoutManager;
    OptionsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_options_list, container, false);


        return this.rootView;
    }

    /**
     * Swaps the adapter's list by tab button id; any other id leaves the list unchanged. The
     * adapter exists only after onActivityCreated() has run.
     */
    public void selectTab(int id) {
        switch (id) {
            case R.id.btnFrames:
                this.adapter.setOptions(App.frameCategories);
                break;
            case R.id.btnGreetings:
                this.adapter.setOptions(App.greetingCategories);
                break;
            case R.id.btnQuotes:
                this.adapter.setOptions(App.quoteCategories);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reads rootView, which onCreateView() assigns, so onCreateView() must have run first.
        this.listView = this.rootView.findViewById(R.id.listOptions);
        // Tells RecyclerView that changes to the items do not change the list's own size, so it
        // can skip relayout on updates.
        this.listView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        this.listView.setLayoutManager(layoutManager);

        // getActivity() is the Context that OptionsAdapter casts to its click listener.
        this.adapter = new OptionsAdapter(getActivity(), App.frameCategories);
        this.listView.setAdapter(adapter);

    }
}
