package com.lorridor.base;

import android.support.v4.app.Fragment;

/**
 * The base of the app's fragments.
 */
public class BaseFragment extends Fragment {

    protected String getFragmentTag() {
        return getClass().getSimpleName();
    }
}
