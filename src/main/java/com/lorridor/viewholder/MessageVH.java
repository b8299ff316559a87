/*
 * Holds one message row from R.layout.item_message: avatar, nickname, role badge, content, time
 * and reply text, plus a source image, a source text, a gif marker and a play icon. It also holds
 * two RelativeLayout containers. The constructor caches each view once in a public field, and no
 * binding happens here.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

public class MessageVH extends BaseViewHolder {


    /**
     * rlSourceContent and bkg are taken from rl_source_content and rl_background. Outside code can
     * toggle or style these containers as whole blocks.
     */
    public RelativeLayout   rlSourceContent;
    public RelativeLayout   bkg;
    public SimpleDraweeView avatar;
    public SimpleDraweeView ivSource;

    public TextView nickname;
    public TextView content;

    public TextView time;
    public TextView tvSource;

    public ImageView    gif;
    public ImageView    ivRole;
    public ImageView    ivPlayVideo;
    public TextView     tvReply;

    /**
     * Every lookup reads itemView after the base constructor has run. An id absent from
     * item_message gives null, and a mismatched type fails the cast when the holder is built.
     */
    public MessageVH(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_message);
        rlSourceContent=(RelativeLayout)itemView. findViewById(R.id.rl_source_content);
        bkg=(RelativeLayout)itemView. findViewById(R.id.rl_background);
        avatar = (SimpleDraweeView)itemView. findViewById(R.id.iv_user_avatar);
        ivSource=(SimpleDraweeView)itemView. findViewById(R.id.iv_source_img);
        nickname = (TextView)itemView. findViewById(R.id.tv_nickname);
        content = (TextView)itemView. findViewById(R.id.tv_content);
        time = (TextView)itemView. findViewById(R.id.tv_time);
        tvSource=(TextView)itemView.findViewById(R.id.tv_source);
        gif=(ImageView) itemView.findViewById(R.id.iv_gif);
        ivRole=(ImageView)itemView.findViewById(R.id.iv_media_role);
        ivPlayVideo=(ImageView)itemView.findViewById(R.id.iv_play_video);
        tvReply = (TextView) itemView.findViewById(R.id.tv_reply);
    }
}
