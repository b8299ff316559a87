package com.lorridor.base;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the app's fragments.
 */
public class BaseFragment extends Fragment {
    /**
     * Where the fragment is in its life: RESUME while it is in front.
     */
    public enum FRAGMENT_STATUS {
        CREATE, RESUME, PAUSE, DESTROY
    }

    protected FRAGMENT_STATUS mStatus = FRAGMENT_STATUS.CREATE;
    /** The host activity, from onAttach. */
    protected Context context;
    /** The request codes this fragment has sent. */
    protected List<Integer> mRequestCodeList = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    /** Shows the host activity's progress view. */
    public void showProgress() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showProgress();
        }
    }

    public void hideProgress() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideProgress();
        }
    }

    /** Shows the host activity's pink progress view. */
    public void showProgressPink() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showProgressPink();
        }
    }

    public void hideProgressPink() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideProgressPink();
        }
    }

    public void showToast(String msg) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showToast(msg);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mStatus = FRAGMENT_STATUS.RESUME;
    }

    @Override
    public void onPause() {
        super.onPause();
        mStatus = FRAGMENT_STATUS.PAUSE;
    }

    @Override
    public void onDestroy() {
        mStatus = FRAGMENT_STATUS.DESTROY;
        super.onDestroy();
    }
}
