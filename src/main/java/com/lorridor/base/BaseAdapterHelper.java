package com.lorridor.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.utils.FrescoUtils;

/**
 * One row of a QuickAdapter: its view (reused when Android hands it back) and the child views
 * already looked up.
 */
public class BaseAdapterHelper {
    private final View view;
    private final SparseArray<View> views = new SparseArray<>();

    private BaseAdapterHelper(Context context, ViewGroup parent, int layoutResId) {
        view = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        view.setTag(this);
    }

    static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutResId) {
        if (convertView != null && convertView.getTag() instanceof BaseAdapterHelper) {
            return (BaseAdapterHelper) convertView.getTag();
        }
        return new BaseAdapterHelper(context, parent, layoutResId);
    }

    public View getView() {
        return view;
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V getView(int viewId) {
        View v = views.get(viewId);
        if (v == null) {
            v = view.findViewById(viewId);
            views.put(viewId, v);
        }
        return (V) v;
    }

    /**
     * Shows the picture at url in the row's Fresco view viewId.
     */
    public BaseAdapterHelper setImageByFresco(int viewId, String url) {
        SimpleDraweeView image = getView(viewId);
        FrescoUtils.loadSimpleDraweeViewByTag(image, url);
        return this;
    }
}
