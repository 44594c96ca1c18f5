/*
 * Fragment whose view is just the fragment_options layout, inflated without attaching it to the
 * container.
 */
package com.alravan.photoframes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class OptionsFrag extends Fragment {
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_options ,container, false);
        return this.rootView;
    }

}
