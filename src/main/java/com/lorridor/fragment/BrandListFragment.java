/*
 * Keeps a list of brands that callers fill through setBrandListItems at any time. Whenever the
 * view is created, it builds a three-column grid over that same list. The adapter reference exists
 * only while the view does, so an update before or after the view only changes the list and
 * notifies whatever adapter is live.
 */
package com.lorridor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorridor.R;
import com.lorridor.adapter.BrandGridItemAdapter;
import com.lorridor.base.BaseFragment;
import com.lorridor.bean.BrandItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of BrandListActivity: the brands of one group in a three-column grid
 * (BrandGridItemAdapter); each brand opens its link.
 */
public class BrandListFragment extends BaseFragment {

    /**
     * The list is filled in place and never replaced, so the list object given to each new adapter
     * is the one that later calls update.
     */
    private final List<BrandItem> brandItems = new ArrayList<>();
    private BrandGridItemAdapter adapter;

    /**
     * Shows these brands; may be called before or after the view exists.
     */
    public void setBrandListItems(List<BrandItem> items) {
        brandItems.clear();
        if (items != null) {
            brandItems.addAll(items);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_brand_list, container, false);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = new BrandGridItemAdapter(getActivity(), brandItems);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is dropped with the view, so a later setBrandListItems only refills the
        // list, and the next onCreateView builds a fresh adapter from it.
        adapter = null;
    }
}
