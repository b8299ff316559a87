package com.lorridor.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.base.BaseViewHolder;
import com.lorridor.bean.PrivateMessage;
import com.lorridor.listener.OnDeleteCallback;
import com.lorridor.network.HttpType;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BaseReq;
import com.lorridor.network.bean.BaseResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.ui.widget.PrivateMsgActionDialog;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.Logger;
import com.lorridor.utils.UIHelper;
import com.lorridor.viewholder.BlankVH;
import com.lorridor.viewholder.FooterViewHolder;
import com.lorridor.viewholder.PrivateMessageViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversation list. It has no rows at all when empty; otherwise it shows the messages plus one
 * footer.
 */
public class PrivateMsgListAdapter extends RecyclerView.Adapter implements PrivateMsgActionDialog.DeleteCallback {

    private Context context;


    private List<PrivateMessage> messages = new ArrayList<>();

    private static final int TYPE_MESSAGE = 0;
    private static final int TYPE_FOOT = 1;
    private boolean isEnd;

    private Activity activity;

    private OnDeleteCallback onDeleteCallback;

    public PrivateMsgListAdapter(Activity context) {
        this.context = context;
        activity = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        switch (viewType) {
            case TYPE_MESSAGE:
                holder = new PrivateMessageViewHolder(context, parent, R.layout.recycle_item_chat_list);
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

    private void bindMessageVH(RecyclerView.ViewHolder holder, int position) {
        final PrivateMessageViewHolder vh = (PrivateMessageViewHolder) holder;
        final PrivateMessage msg = messages.get(position);
        if (!TextUtils.isEmpty(msg.getAvatar())) {
            FrescoUtils.loadSimpleDraweeView(msg.getAvatar(), vh.sdvAvatar);
        } else {
            vh.sdvAvatar.setImageURI((Uri) null);
        }
        vh.tvName.setText(msg.getUserName());
        vh.tvTime.setText(msg.getTime());

        switch (msg.getMediaRole()) {
            case 1:
                vh.ivMediaRole.setVisibility(View.VISIBLE);
                vh.ivMediaRole.setImageResource(R.drawable.ic_media_role_02_1);
                break;
            case 2:
                vh.ivMediaRole.setVisibility(View.VISIBLE);
                vh.ivMediaRole.setImageResource(R.drawable.ic_media_role_02_2);
                break;
            case 4:
                vh.ivMediaRole.setVisibility(View.VISIBLE);
                vh.ivMediaRole.setImageResource(R.drawable.ic_media_role_02_4);
                break;
            case 0:
            case 3:
            default:
                vh.ivMediaRole.setVisibility(View.GONE);
                break;

        }

        vh.tvMsgContent.setText(msg.getContent());
        // Keeps the preview to one line.
        vh.tvMsgContent.setSingleLine();
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                UIHelper.jumpByUri(activity, msg.getChatLink());
                // Hides the badge on this view only. getUnReadCount is unchanged, so the next bind
                // shows the badge again.
                vh.tvMsgCount.setVisibility(View.GONE);

            }
        });
        // The badge appears only for a positive unread count.
        if (msg.getUnReadCount() > 0) {
            vh.tvMsgCount.setText(String.valueOf(msg.getUnReadCount()));
            vh.tvMsgCount.setVisibility(View.VISIBLE);
        } else {
            vh.tvMsgCount.setVisibility(View.GONE);
        }

        vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                PrivateMsgActionDialog dialog = new PrivateMsgActionDialog(activity, R.style.reportdialog);
                if (XsjApp.getInstance().getUserInfo() != null && XsjApp.getInstance().getUserInfo().getUserId() != null) {
                    dialog.setText(context.getResources().getString(R.string.delete));
                }
                // Read at press time, so later list changes are reflected.
                dialog.setPosition(vh.getAdapterPosition());
                dialog.setDeleteCallback(PrivateMsgListAdapter.this);
                dialog.show();

                return false;
            }
        });
    }

    private void bindFootVH(RecyclerView.ViewHolder holder) {
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder vh = (FooterViewHolder) holder;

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

    @Override
    public int getItemCount() {
        // An empty list has 0 rows. Otherwise the footer adds one, for example 5 messages give 6
        // rows.
        return messages.size() > 0 ? messages.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // The last position is the footer. When the list is empty no position is ever queried.
        if (position < getItemCount() - 1) {
            type = TYPE_MESSAGE;
        } else {
            type = TYPE_FOOT;
        }
        return type;
    }

    /**
     * Replaces the contents. A null list leaves them unchanged. Nothing is notified.
     */
    public void setMessages(List<PrivateMessage> messages) {
        if (messages != null) {
            this.messages.clear();
            this.messages.addAll(messages);
        }
    }
    /**
     * Appends without any duplicate check. Nothing is notified.
     */
    public void addMessages(List<PrivateMessage> messages) {
        if (messages != null) {
            this.messages.addAll(messages);
        }
    }

    public void setIsEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }


    @Override
    public void deleteCallBack(int position) {
        try {
            // Removed locally before the request. The response is ignored, so a failed delete is
            // not reflected here. An invalid position throws and is only logged.
            final PrivateMessage msg = messages.remove(position);
            BaseReq req = new BaseReq();
            req.addContent("cId", msg.getcId());

            HttpConnection.getInstance().sendPostReq(NetworkApi.CHAT_DEL, HttpType.POST, BaseResp.class, new NetworkCallback() {
                @Override
                public void onResponse(boolean result, Object msgOrBean) {

                }
            }, req.getContent());
            notifyDataSetChanged();
            if (onDeleteCallback != null) {
                // Receives the count left after removal.
                onDeleteCallback.onDeleted(messages.size());
            }
        } catch (Exception e) {
            Logger.p(e);
        }
    }

    /**
     * Returns the adapter's own list. Changes made through it bypass notification.
     */
    public List<PrivateMessage> getMessages() {
        return messages;
    }

    public void setOnDeleteCallback(OnDeleteCallback onDeleteCallback) {
        this.onDeleteCallback = onDeleteCallback;
    }
}
