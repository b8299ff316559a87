package com.lorridor.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

/**
 * The row under a feed's comments: a loading view while more comments load, or the "see all"
 * text.
 */
public class CommentFootViewHolder extends BaseViewHolder {
    public TextView tv;
    public View footView;

    public CommentFootViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.vh_comment_foot);
        tv = (TextView) itemView.findViewById(R.id.tv_see_all_comments);
        footView = itemView.findViewById(R.id.ll_comment_loading);
    }
}
