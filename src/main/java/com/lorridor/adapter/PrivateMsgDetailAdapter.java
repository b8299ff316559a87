/*
 * Displays a private-message conversation as RecyclerView rows, each drawn as the current user's
 * bubble or the other user's by comparing the sender id with userId, plus an optional loading
 * footer. Row count and per-position view types are built lazily by getItemCount into typeCache
 * and kept in count, and every mutator resets count to -1 so the next getItemCount rebuilds them.
 * Long-pressing a row opens a PrivateMsgActionDialog with this adapter as its delete callback.
 * deleteCallBack then removes the message locally, posts a delete request, refreshes the list and
 * reports the remaining count to an optional OnDeleteCallback.
 */
package com.lorridor.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.base.BaseActivity;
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
import com.lorridor.utils.ToolUtils;
import com.lorridor.utils.UIHelper;
import com.lorridor.viewholder.BlankVH;
import com.lorridor.viewholder.FooterViewHolder;
import com.lorridor.viewholder.PrivateMsgDetailViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PrivateMsgDetailAdapter extends RecyclerView.Adapter implements PrivateMsgActionDialog.DeleteCallback {
    private Context context;


    private List<PrivateMessage> messages = new ArrayList<>();

    private static final int TYPE_MESSAGE = 0;
    private static final int TYPE_FOOT = 1;
    private boolean isEnd;

    /**
     * Maps position to view type and is filled only by getItemCount; a missing key reads as 0,
     * which is TYPE_MESSAGE.
     */
    private SparseIntArray typeCache = new SparseIntArray();

    /**
     * -1 marks the cached row count and typeCache as stale, so the next getItemCount recomputes
     * them.
     */
    private int count = -1;

    private Activity activity;

    /**
     * Time in milliseconds of the last row that showed its timestamp, shared across binds; 0 means
     * none has been shown since the last rebuild.
     */
    private long lastShowTime = 0;

    //2分钟
    private static final int INTERVAL_TIME = 1000 * 60 * 2;

    /**
     * Taken from the logged-in user at construction and stays null if there is none; bindMessageVH
     * calls userId.equals, so it must be set before any row binds.
     */
    private String userId;

    private OnDeleteCallback onDeleteCallback;

    public PrivateMsgDetailAdapter(Activity context) {
        activity = context;
        this.context = context;
        if (XsjApp.getInstance().getUserInfo() != null) {
            userId = XsjApp.getInstance().getUserInfo().getUserId();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        switch (viewType) {
            case TYPE_MESSAGE:
                holder = new PrivateMsgDetailViewHolder(context, parent);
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
        final PrivateMsgDetailViewHolder vh = (PrivateMsgDetailViewHolder) holder;
        final PrivateMessage msg = messages.get(position);
        // A sender id equal to userId selects the owner layout; any other id selects the
        // other-user layout, and the unused layout is hidden.
        if (userId.equals(msg.getUserId())) {
            vh.rlOwnerLayout.setVisibility(View.VISIBLE);
            vh.llOtherUserLayout.setVisibility(View.GONE);
            vh.tvOwnerContent.setText(msg.getContent());
            // 1: sent, 0: failed, -1: sending
            if (msg.getStatus() == 1) {

                vh.progressBar.setVisibility(View.GONE);
                vh.ivSendFailure.setVisibility(View.INVISIBLE);
            } else if (msg.getStatus() == 0) {
                vh.progressBar.setVisibility(View.GONE);
                vh.ivSendFailure.setVisibility(View.VISIBLE);
                // Tapping the failure icon shows the message's error text as a toast, but only
                // when that text is non-empty.
                vh.ivSendFailure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(msg.getErrorMsg())) {
                            ((BaseActivity) activity).showToast(msg.getErrorMsg());
                        }
                    }
                });

            } else if (msg.getStatus() == -1) {

                vh.progressBar.setVisibility(View.VISIBLE);
                vh.ivSendFailure.setVisibility(View.INVISIBLE);
            }
            FrescoUtils.loadSimpleDraweeView(msg.getAvatar(), vh.sdvOwnerAvatar);
            // The avatar opens the sender's link only when the message has one.
            if (!TextUtils.isEmpty(msg.getLink())) {
                vh.sdvOwnerAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIHelper.startActivity(context, msg.getLink());
                    }
                });
            }
        } else {
            vh.llOtherUserLayout.setVisibility(View.VISIBLE);
            vh.rlOwnerLayout.setVisibility(View.GONE);
            vh.tvUserContent.setText(msg.getContent());
            FrescoUtils.loadSimpleDraweeView(msg.getAvatar(), vh.sdvOtherUserAvatar);

            if (!TextUtils.isEmpty(msg.getLink())) {
                vh.sdvOtherUserAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIHelper.startActivity(context, msg.getLink());
                    }
                });
            }
        }

        try {
            // The stored time is in seconds, so it is scaled to milliseconds; a non-numeric value
            // throws, is logged below, and leaves the time view as it was.
            long time = Long.valueOf(msg.getTime()) * 1000;
            // For example, with lastShowTime at 10:00:00, a row at 10:01:30 differs by 90,000 ms,
            // which is within 120,000, so its time is hidden; a row at 10:03:00 differs by
            // 180,000, so its time is shown and becomes the new reference. The absolute value is
            // used because rows can bind in either direction.
            if (lastShowTime == 0 || Math.abs(time - lastShowTime) > INTERVAL_TIME) {
                vh.tvTime.setText(ToolUtils.timeFormat(time));
                vh.tvTime.setVisibility(View.VISIBLE);
                lastShowTime = time;
            } else {
                vh.tvTime.setVisibility(View.GONE);
            }


        } catch (Exception e) {
            Logger.p(e);
        }
        vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                PrivateMsgActionDialog dialog = new PrivateMsgActionDialog(activity, R.style.reportdialog);
                if (XsjApp.getInstance().getUserInfo() != null && XsjApp.getInstance().getUserInfo().getUserId() != null) {
                    dialog.setText(context.getResources().getString(R.string.delete));
                }
                // The position is read when the long-press happens, not at bind time, so the
                // dialog targets the row's current index.
                dialog.setPosition(vh.getAdapterPosition());
                dialog.setDeleteCallback(PrivateMsgDetailAdapter.this);
                dialog.show();

                // Returning false leaves the long-press unconsumed by this listener.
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
                // When isEnd is true, getItemCount creates no footer row, so only the loading
                // state is set here.
                if (!isEnd) {
                    vh.rvFooter.setVisibility(View.VISIBLE);
                    vh.pb.setVisibility(View.VISIBLE);
                    vh.tipText.setText(context.getResources().getString(R.string.load_more));
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return typeCache.get(position);
    }

    @Override
    public int getItemCount() {
        // With 3 messages and isEnd false, typeCache becomes {0:0, 1:0, 2:0, 3:1} and count is 4;
        // with no messages count is 0, so no footer row exists and typeCache is not read.
        if (count < 0) {
            count = 0;
            // Resetting lastShowTime on each rebuild lets the timestamp spacing start again from
            // the first row bound after a data change.
            lastShowTime = 0;
            if (messages.size() > 0) {
                typeCache.clear();
                for (int i = 0; i < messages.size(); i++) {
                    typeCache.put(count, TYPE_MESSAGE);
                    count++;
                }
                if (!isEnd) {
                    typeCache.put(count, TYPE_FOOT);
                    count++;
                }
            }
        }
        return count;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setEnd(boolean end) {
        isEnd = end;
        count = -1;
    }

    public void addMessages(List<PrivateMessage> messages) {
        if (messages != null) {
            this.messages.addAll(messages);
            count = -1;
        }
    }
    /**
     * Appends to the existing list just as addMessages does; nothing is cleared.
     */
    public void setMessages(List<PrivateMessage> messages) {
        if (messages != null) {
            count = -1;
            this.messages.addAll(messages);
        }
    }

    public void addMessage(PrivateMessage msg) {
        // Inserts at index 0, ahead of every existing row, and marks the counts stale.
        messages.add(0, msg);
        count = -1;
    }

    @Override
    public void deleteCallBack(int position) {
        try {
            deleteMsg(position);
            count = -1;
            notifyDataSetChanged();
            if (onDeleteCallback != null) {
                onDeleteCallback.onDeleted(messages.size());
            }
        } catch (Exception e) {
            Logger.p(e);
        }
    }

    private void deleteMsg(final int position) {
        // The message is removed locally before the request is sent, so the row disappears
        // whatever the server replies; a failed delete is only logged.
        final PrivateMessage msg = messages.remove(position);
        BaseReq req = new BaseReq();
        req.addContent("mId", msg.getmId());
        HttpConnection.getInstance().sendPostReq(NetworkApi.CHAT_DEL_MSG, HttpType.POST, BaseResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if (result) {
                    ((BaseActivity) activity).showToast(context.getString(R.string.delete_success));
                } else {
                    Logger.error("delete error:" + msg.getmId() + "  " + msg.getContent());
                }
            }
        }, req.getContent());
    }

    public void setOnDeleteCallback(OnDeleteCallback onDeleteCallback) {
        this.onDeleteCallback = onDeleteCallback;
    }
}
