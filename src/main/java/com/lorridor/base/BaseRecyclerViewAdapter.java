/*
 * Maps list positions onto four row kinds: a header at position 0 when useHeader() is true, a
 * first view right after it when useFirstView() is true, the subclass's basic items, then one
 * footer row when useFooter is set. getItemViewType picks the kind, and onCreateViewHolder and
 * onBindViewHolder hand each kind to its own hook. Basic items are bound with the leading rows
 * subtracted from their position. The subclass supplies the count and the holders; the footer
 * defaults to a FooterViewHolder built from the activity.
 */
package com.lorridor.base;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lorridor.viewholder.FooterViewHolder;

/**
 * A list of rows with an optional header, an optional first view, the basic items and an optional
 * footer, in that order.
 */
public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType gives every basic row type 0, so these three values at the bottom of the int
     * range differ from it unless a subclass overrides getItemViewType.
     */
    public static final int TYPE_HEADER = Integer.MIN_VALUE;
    public static final int TYPE_FIRST_VIEW = Integer.MIN_VALUE + 1;
    public static final int TYPE_FOOTER = Integer.MIN_VALUE + 2;

    protected Activity activity;
    /** Inflates rows from the activity's context (null when the adapter has no activity). */
    protected LayoutInflater mLayoutInflater;
    /**
     * Off by default; setUseFooter only flips the flag and does not notify the list, so the caller
     * refreshes the list after changing it.
     */
    private boolean useFooter;

    public BaseRecyclerViewAdapter(Activity activity) {
        this.activity = activity;
        // With a null activity the inflater stays null, and the default footer holder also
        // receives that null activity.
        this.mLayoutInflater = activity == null ? null : LayoutInflater.from(activity);
    }

    public void setUseFooter(boolean useFooter) {
        this.useFooter = useFooter;
    }

    public boolean isUseFooter() {
        return useFooter;
    }

    protected abstract boolean useHeader();

    protected boolean useFirstView() {
        return false;
    }

    protected abstract int getBasicItemCount();

    protected abstract void onBindHeaderView(RecyclerView.ViewHolder holder, int position);

    protected void onBindFirstView(RecyclerView.ViewHolder holder, int position) {
    }

    protected abstract void onBindBasicItemView(RecyclerView.ViewHolder holder, int position);

    protected void onBindFooterView(RecyclerView.ViewHolder holder, int position) {
    }

    protected abstract RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType);

    protected abstract RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    protected RecyclerView.ViewHolder onCreateFirstViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return new FooterViewHolder(activity, parent);
    }

    /**
     * Rows before the basic items: 0, 1 or 2.
     */
    private int headerCount() {
        return (useHeader() ? 1 : 0) + (useFirstView() ? 1 : 0);
    }

    @Override
    public int getItemCount() {
        // Example: header and footer on, no first view, 5 basic items: 1 + 5 + 1 = 7 rows.
        return headerCount() + getBasicItemCount() + (useFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (useHeader() && position == 0) {
            return TYPE_HEADER;
        }
        // The first view sits at 1 behind a header, otherwise at 0.
        if (useFirstView() && position == (useHeader() ? 1 : 0)) {
            return TYPE_FIRST_VIEW;
        }
        // Example: header and first view on, 5 items: position 7 gives basic 5, which is at least
        // 5, so it is the footer; positions 2 to 6 are items 0 to 4.
        int basic = position - headerCount();
        if (basic >= getBasicItemCount()) {
            return TYPE_FOOTER;
        }
        // Every basic row shares type 0, so onCreateBasicItemViewHolder always receives viewType
        // 0.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                return onCreateHeaderViewHolder(parent, viewType);
            case TYPE_FIRST_VIEW:
                // The default hook returns null, and RecyclerView needs a holder, so returning
                // true from useFirstView() goes with an override of onCreateFirstViewHolder.
                return onCreateFirstViewHolder(parent, viewType);
            case TYPE_FOOTER:
                return onCreateFooterViewHolder(parent, viewType);
            default:
                return onCreateBasicItemViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The kind is worked out again from the position; header, first view and footer hooks get
        // the raw adapter position.
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                onBindHeaderView(holder, position);
                break;
            case TYPE_FIRST_VIEW:
                onBindFirstView(holder, position);
                break;
            case TYPE_FOOTER:
                onBindFooterView(holder, position);
                break;
            default:
                // Example: header and first view on, position 2 is bound as basic item 0.
                onBindBasicItemView(holder, position - headerCount());
                break;
        }
    }
}
