/*
 * Holds a row of three media entries from R.layout.vh_three_media. Slots 1, 2 and 3 each have the
 * same five views: an avatar, a name, a follower count, a follow text view and a LinearLayout for
 * the entry. They sit in parallel fields whose number suffix matches the _1, _2 and _3 ids. The
 * constructor looks all fifteen views up once. Nothing is bound here, so outside code fills each
 * slot and must keep the suffixes aligned.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

public class ThreeMediaVH extends BaseViewHolder {

    /**
     * Fields are grouped by view kind, not by slot. For example, slot 2 is avatar2, tvName2,
     * tvFollowerCount2, tvFollow2 and llMedia2.
     */
    public SimpleDraweeView avatar1;
    public SimpleDraweeView avatar2;
    public SimpleDraweeView avatar3;
    public TextView         tvName1;
    public TextView         tvName2;
    public TextView         tvName3;
    public TextView         tvFollowerCount1;
    public TextView         tvFollowerCount2;
    public TextView         tvFollowerCount3;
    public TextView         tvFollow1;
    public TextView         tvFollow2;
    public TextView         tvFollow3;
    public LinearLayout     llMedia1;
    public LinearLayout     llMedia2;
    public LinearLayout     llMedia3;

    /**
     * A lookup whose id is missing from the layout leaves that slot's field null.
     */
    public ThreeMediaVH(Context context, ViewGroup parent) {
        super(context, parent, R.layout.vh_three_media);
        avatar1 = (SimpleDraweeView) itemView.findViewById(R.id.avatar_1);
        avatar2 = (SimpleDraweeView) itemView.findViewById(R.id.avatar_2);
        avatar3 = (SimpleDraweeView) itemView.findViewById(R.id.avatar_3);
        tvName1 = (TextView) itemView.findViewById(R.id.tv_name_1);
        tvName2 = (TextView) itemView.findViewById(R.id.tv_name_2);
        tvName3 = (TextView) itemView.findViewById(R.id.tv_name_3);
        tvFollowerCount1 = (TextView) itemView.findViewById(R.id.tv_follower_count_1);
        tvFollowerCount2 = (TextView) itemView.findViewById(R.id.tv_follower_count_2);
        tvFollowerCount3 = (TextView) itemView.findViewById(R.id.tv_follower_count_3);
        tvFollow1 = (TextView) itemView.findViewById(R.id.tv_follow_1);
        tvFollow2 = (TextView) itemView.findViewById(R.id.tv_follow_2);
        tvFollow3 = (TextView) itemView.findViewById(R.id.tv_follow_3);
        llMedia1 = (LinearLayout) itemView.findViewById(R.id.media_1);
        llMedia2 = (LinearLayout) itemView.findViewById(R.id.media_2);
        llMedia3 = (LinearLayout) itemView.findViewById(R.id.media_3);
    }
}
