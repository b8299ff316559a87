package com.lorridor.fragment;

import com.lorridor.base.BaseFragment;

/**
 * Page 0 of WallItemDetailVpAdapter, the page of a goods' detail images. Its callers only create
 * it, so it holds nothing of its own.
 */
public class GoodsDetailImageFragment extends BaseFragment {
}
