/*
 * Binds a RecyclerView list of Message rows followed by one trailing footer row. setMessages
 * replaces the list and addMessages appends to it, and both skip any message whose id is already
 * in the shared id set. Neither method notifies the adapter, so the caller must refresh the list
 * after changing it. onBindViewHolder routes each holder by view type to bindMessageVH or
 * bindFootVH. The footer shows a loading tip or a no-more tip depending on setIsEnd, and
 * setShowSource decides whether each message's source text or image block is drawn.
 */
package com.lorridor.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lorridor.R;
import com.lorridor.base.BaseActivity;
import com.lorridor.base.BaseViewHolder;
import com.lorridor.bean.Message;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.Logger;
import com.lorridor.utils.UIHelper;
import com.lorridor.viewholder.BlankVH;
import com.lorridor.viewholder.FooterViewHolder;
import com.lorridor.viewholder.MessageVH;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 我的消息 的adapter
 */
public class MyMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private static final int TYPE_MESSAGE = 0;

    private static final int TYPE_FOOT = 1;

    /**
     * Mirrors the msgIds currently in messages, so duplicates are dropped both inside one list and
     * across later addMessages calls.
     */
    private Set<String> ids = new HashSet<>();

    private List<Message> messages = new ArrayList<>();

    /**
     * Defaults to true, so source blocks are drawn unless setShowSource(false) is called.
     */
    private boolean isShowSource = true;

    private boolean isEnd;

    private boolean reply = false;

    public MyMessageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        switch (viewType) {
            case TYPE_MESSAGE:
                holder = new MessageVH(context, parent);
                break;

            case TYPE_FOOT:
                holder = new FooterViewHolder(context, parent);
                break;

            default:
                holder = new BlankVH(context, parent);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_MESSAGE:
                bindMessageVH(holder, position);
                break;

            case TYPE_FOOT:
                bindFootVH(holder);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // One extra row is always added for the footer, so an empty list still reports one item: a
        // footer that bindFootVH hides.
        return messages.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Only the last position is the footer; with 3 messages the count is 4, positions 0 to 2
        // are messages and position 3 is the footer.
        if (position < getItemCount() - 1) {
            type = TYPE_MESSAGE;
        } else {
            type = TYPE_FOOT;
        }
        return type;
    }
    private void bindMessageVH(RecyclerView.ViewHolder holder, int position) {
        // The index check keeps messages.get in range even if this method is reached with a
        // position outside the message list.
        if (holder instanceof MessageVH && position < messages.size()) {
            final MessageVH vh = (MessageVH) holder;
            // Both overlays are reset first because holders are recycled and the type check below
            // only turns one of them back on.
            vh.gif.setVisibility(View.GONE);
            vh.ivPlayVideo.setVisibility(View.GONE);
            final Message message = messages.get(position);

            // Media roles 1, 2 and 4 each select a badge drawable, while 0, 3 and any other value
            // hide the badge.
            switch (message.getMediaRole()) {
                case 1:
                    vh.ivRole.setVisibility(View.VISIBLE);
                    vh.ivRole.setImageResource(R.drawable.ic_media_role_02_1);
                    break;
                case 2:
                    vh.ivRole.setVisibility(View.VISIBLE);
                    vh.ivRole.setImageResource(R.drawable.ic_media_role_02_2);
                    break;
                case 4:
                    vh.ivRole.setVisibility(View.VISIBLE);
                    vh.ivRole.setImageResource(R.drawable.ic_media_role_02_4);
                    break;
                case 0:
                case 3:
                default:
                    vh.ivRole.setVisibility(View.GONE);
                    break;

            }

            if (message.isRead()) {
                vh.bkg.setBackgroundColor(context.getResources().getColor(R.color.bkg_f));
            } else {
                vh.bkg.setBackgroundColor(context.getResources().getColor(R.color.bkg_a));
            }
            // With an empty avatar the view is cleared.
            if (!TextUtils.isEmpty(message.getAvatar())) {
                vh.avatar.setAspectRatio(1);
                FrescoUtils.loadSimpleDraweeViewByTag(vh.avatar, message.getAvatar());
            } else {
                vh.avatar.setTag(null);
                vh.avatar.setImageURI((Uri) null);
            }
            // Source text takes precedence over source image; if showing sources is off, or
            // neither field is set, the whole source block is hidden.
            if (isShowSource && !TextUtils.isEmpty(message.getSourceText())) {
                vh.rlSourceContent.setVisibility(View.VISIBLE);
                vh.ivSource.setVisibility(View.GONE);
                vh.tvSource.setVisibility(View.VISIBLE);
                vh.tvSource.setText(message.getSourceText());
            } else if (isShowSource && !TextUtils.isEmpty(message.getSourceImage())) {
                vh.rlSourceContent.setVisibility(View.VISIBLE);
                vh.tvSource.setVisibility(View.GONE);
                vh.ivSource.setVisibility(View.VISIBLE);
                vh.ivSource.setAspectRatio(1);
                FrescoUtils.loadSimpleDraweeViewByTag(vh.ivSource, message.getSourceImage());
            } else {
                vh.rlSourceContent.setVisibility(View.GONE);
                vh.ivSource.setVisibility(View.GONE);
                vh.tvSource.setVisibility(View.GONE);
            }

            vh.nickname.setText(message.getName());

            vh.content.setText(message.getText());
            vh.time.setText(message.getTime());
            // Type 1 shows the play-video overlay and type 2 the gif overlay; any other type
            // leaves both hidden from the reset above.
            if (message.getType() == 1) {
                vh.ivPlayVideo.setVisibility(View.VISIBLE);
            } else if (message.getType() == 2) {
                vh.gif.setVisibility(View.VISIBLE);
            }
            // The listener is replaced on every bind so a recycled row opens this message's link;
            // it casts context to BaseActivity when clicked.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.jumpByUri((BaseActivity) context, message.getLink());
                }
            });
        }
    }


    private void bindFootVH(RecyclerView.ViewHolder holder) {
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder vh = (FooterViewHolder) holder;

            // When there are no messages the lone footer row stays hidden, so an empty list shows
            // nothing.
            if (messages == null || messages.size() < 1) {
                vh.rvFooter.setVisibility(View.GONE);
            } else {
                vh.rvFooter.setVisibility(View.VISIBLE);
                if (!isEnd) {
                    vh.pb.setVisibility(View.VISIBLE);
                    vh.tipText.setText(context.getResources().getString(R.string.load_more));
                } else {
                    vh.pb.setVisibility(View.GONE);
                    vh.tipText.setText(context.getResources().getString(R.string.no_more_tip));
                }
            }

        }
    }
    /**
     * Replaces the contents in order; if a msgId repeats within messageList, the first occurrence
     * is kept and each later one is only logged.
     */
    public void setMessages(List<Message> messageList) {
        messages.clear();
        ids.clear();
        for (Message message : messageList) {
            if (!ids.contains(message.getMsgId())) {
                messages.add(message);
                ids.add(message.getMsgId());
            } else {
                Logger.e("setMessages", "the same message " + message.getMsgId());
            }
        }
    }

    /**
     * Appends in order without clearing, and skips ids already added by an earlier setMessages or
     * addMessages call.
     */
    public void addMessages(List<Message> messageList) {

        for (Message message : messageList) {
            if (!ids.contains(message.getMsgId())) {
                messages.add(message);
                ids.add(message.getMsgId());
            } else {
                Logger.e("addMessages", "the same message " + message.getMsgId());
            }
        }
    }

    public void setShowSource(boolean showSource) {
        isShowSource = showSource;
    }

    public void setIsEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }

    /**
     * Counts messages only, excluding the footer row that getItemCount adds.
     */
    public int  getMessageCount() {
        return messages.size();
    }


    public void setReply(boolean reply) {
        this.reply = reply;
    }
}
