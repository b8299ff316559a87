/*
 * Caches a block of three repeated entries, each with a container, a title and an avatar image. It
 * also holds a shared time label and a check-detail text. All of these views come from itemView
 * after the base constructor takes item_xsj_toutiao.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

public class XsjTouTiaoViewHolder extends BaseViewHolder {

    public TextView tvTime;
    public TextView tvCheckDetail;
    public TextView tvTitle1;
    public TextView tvTitle2;
    public TextView tvTitle3;

    /**
     * The numbered fields line up by suffix: rlToutiao1, tvTitle1 and sdvAvatar1 belong to the
     * first entry, and so on. A binder filling entry n should use the fields that end in n.
     */
    public RelativeLayout rlToutiao1;
    public RelativeLayout rlToutiao2;
    public RelativeLayout rlToutiao3;

    public SimpleDraweeView sdvAvatar1;
    public SimpleDraweeView sdvAvatar2;
    public SimpleDraweeView sdvAvatar3;

    public XsjTouTiaoViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_xsj_toutiao);
        rlToutiao1 = (RelativeLayout) itemView.findViewById(R.id.rl_toutiao_1);
        rlToutiao2 = (RelativeLayout) itemView.findViewById(R.id.rl_toutiao_2);
        rlToutiao3 = (RelativeLayout) itemView.findViewById(R.id.rl_toutiao_3);

        tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        tvCheckDetail = (TextView) itemView.findViewById(R.id.tv_check_detail);

        tvTitle1 = (TextView) itemView.findViewById(R.id.tv_title_1);
        tvTitle2 = (TextView) itemView.findViewById(R.id.tv_title_2);
        tvTitle3 = (TextView) itemView.findViewById(R.id.tv_title_3);

        // There are only three entries, held as fixed fields. Supporting a fourth means adding
        // matching ids in the layout and new container, title and avatar fields here.
        sdvAvatar1 = (SimpleDraweeView) itemView.findViewById(R.id.iv_user_avatar_1);
        sdvAvatar2 = (SimpleDraweeView) itemView.findViewById(R.id.iv_user_avatar_2);
        sdvAvatar3 = (SimpleDraweeView) itemView.findViewById(R.id.iv_user_avatar_3);

    }
}
