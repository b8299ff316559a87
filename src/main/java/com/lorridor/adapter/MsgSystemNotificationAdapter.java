/*
 * Lists system notification messages in a RecyclerView with one footer row always last.
 * setMessages replaces the list and addMessages appends to it; both skip any message whose msgId
 * is already in the shared ids set and log it instead. The footer shows a load-more or no-more tip
 * based on isEnd and is hidden when there are no messages. Neither setter notifies the
 * RecyclerView, so callers refresh it after changing data.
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
import com.lorridor.viewholder.PrivateMessageViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MsgSystemNotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_MESSAGE = 0;
    private static final int TYPE_FOOT = 1;

    private Context context;
    /**
     * msgIds of the entries in messages, kept in step with that list for duplicate checks.
     */
    private Set<String> ids = new HashSet<>();

    private List<Message> messages = new ArrayList<>();

    public MsgSystemNotificationAdapter(Context context) {

        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        BaseViewHolder viewHolder;

        // Message rows reuse PrivateMessageViewHolder with the notification layout. The default
        // BlankVH branch is not reached, because getItemViewType only returns the two types above.
        switch (viewType) {
            case TYPE_MESSAGE:

                viewHolder = new PrivateMessageViewHolder(context, parent, R.layout
                        .recycle_item_msg_system_notification);
                break;

            case TYPE_FOOT:

                viewHolder = new FooterViewHolder(context, parent);
                break;

            default:

                viewHolder = new BlankVH(context, parent);
                break;
        }

        return viewHolder;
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

            default:
                break;
        }

    }

    @Override
    public int getItemCount() {

        // The extra slot is the footer, so an empty list still has one row; bindFootVH hides it.
        return messages.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        int type;

        // The last position is the footer. With 3 messages the count is 4: positions 0 to 2 are
        // messages and position 3 is the footer.
        if (position < getItemCount() - 1) {

            type = TYPE_MESSAGE;
        } else {

            type = TYPE_FOOT;
        }

        return type;
    }

    private void bindMessageVH(RecyclerView.ViewHolder holderT, int position) {

        if (holderT instanceof PrivateMessageViewHolder) {

            PrivateMessageViewHolder holder = (PrivateMessageViewHolder) holderT;

            if (position < messages.size()) {

                final Message message = messages.get(position);

                // Notification rows never show the role badge.
                holder.ivMediaRole.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(message.getAvatar())) {
                    holder.sdvAvatar.setAspectRatio(1.0f);
                    FrescoUtils.loadSimpleDraweeViewByTag(holder.sdvAvatar, message
                            .getAvatar());
                } else {
                    // Clears the avatar so a recycled row does not show the previous sender's
                    // image.
                    holder.sdvAvatar.setTag(null);
                    holder.sdvAvatar.setImageURI((Uri) null);
                }

                holder.tvTime.setText(message.getTime());
                holder.tvName.setText(message.getName());
                holder.tvMsgContent.setText(message.getText());
                // Content may wrap over several lines.
                holder.tvMsgContent.setSingleLine(false);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The cast requires the adapter to be built with a BaseActivity context;
                        // any other context throws ClassCastException on tap.
                        UIHelper.jumpByUri((BaseActivity) context, message.getLink());
                    }
                });
            }
        }

    }

    /**
     * Chooses the footer text at its next bind; set through setIsEnd.
     */
    private boolean isEnd;

    private void bindFootVH(RecyclerView.ViewHolder holderT) {

        if (holderT instanceof FooterViewHolder) {

            FooterViewHolder holder = (FooterViewHolder) holderT;

            if (messages == null || messages.size() < 1) {

                holder.rvFooter.setVisibility(View.GONE);
            } else {

                holder.rvFooter.setVisibility(View.VISIBLE);

                if (!isEnd) {

                    holder.pb.setVisibility(View.VISIBLE);
                    holder.tipText.setText(context.getResources().getString(R.string.load_more));
                } else {

                    holder.pb.setVisibility(View.GONE);
                    holder.tipText.setText(context.getResources().getString(R.string.no_more_tip));
                }
            }
        }
    }

    public void setMessages(List<Message> messages) {

        // Both collections are cleared so duplicate checks start fresh. For the input [A, B, A]
        // the result is [A, B], and the second A is logged.
        this.messages.clear();
        ids.clear();

        for (Message message : messages) {

            if (!ids.contains(message.getMsgId())) {
                this.messages.add(message);
                ids.add(message.getMsgId());
            } else {
                Logger.e("setMessages", "the same message " + message.getMsgId());
            }
        }
    }

    public void addMessages(List<Message> messages) {

        // Incoming messages are checked against ids already loaded, so a page that repeats an
        // existing msgId adds only the new ones. The argument must not be null.
        for (Message message : messages) {

            if (!ids.contains(message.getMsgId())) {
                this.messages.add(message);
                ids.add(message.getMsgId());
            } else {
                Logger.e("addMessages", "the same message " + message.getMsgId());
            }
        }
    }

    public void setIsEnd(boolean isEnd) {

        this.isEnd = isEnd;
    }
}
