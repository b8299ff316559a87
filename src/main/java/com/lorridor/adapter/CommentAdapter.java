/*
 * Shows a list of comments in a RecyclerView, followed by one footer row. The last position is
 * always the footer and every other position binds the comment at that index. comments and
 * commentIds hold the same set of ids, and commentIds is used only to check membership so that no
 * id appears twice. add loads or appends a page, insertNewComment puts a comment at the top and
 * removeCommentById drops one; none of them notify the adapter. Clicks and long clicks on a
 * comment go to the CommentActionListener with the holder's position at the moment of the click.
 */
package com.lorridor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorridor.R;
import com.lorridor.bean.Comment;
import com.lorridor.ui.widget.SunProgress;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.Logger;
import com.lorridor.viewholder.CommentViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_COMMENT = 0;
    private static final int TYPE_FOOT = 1;

    private List<Comment> comments = new ArrayList<>();
    /**
     * This holds the same ids as comments, but not in the same order, since insertNewComment puts
     * the comment first and appends its id last. It is only ever searched with contains or equals,
     * never indexed against comments.
     */
    private List<String> commentIds = new ArrayList<>();
    private Context context;
    private boolean isEnd;
    private CommentActionListener listener;

    public CommentAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case TYPE_COMMENT:
                holder = onCreateCommentVH(parent);
                break;
            case TYPE_FOOT:
                holder = onCreateFootVH(parent);
                break;
            default:
                // getItemViewType yields only the two known types, so this branch is not reached
                // in normal use.
                throw new IllegalStateException("error type");
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_COMMENT:
                onBindCommentVH(holder, position);
                break;
            case TYPE_FOOT:
                onBindFootVH(holder);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer, present even with no comments; onBindFootVH hides it then.
        return comments.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer; e.g. with 3 comments the count is 4, positions 0 to 2
        // are comments and 3 is the footer.
        return position == (getItemCount() - 1) ? TYPE_FOOT : TYPE_COMMENT;
    }

    private RecyclerView.ViewHolder onCreateCommentVH(ViewGroup parent) {
        return new CommentViewHolder(context, parent);
    }

    private RecyclerView.ViewHolder onCreateFootVH(ViewGroup parent) {
        return new FootVH(LayoutInflater.from(context).inflate(R.layout.comment_foot, parent, false));
    }

    private void onBindCommentVH(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CommentViewHolder) {
            final CommentViewHolder viewHolder = (CommentViewHolder) holder;
            final Comment comment = comments.get(position);
            // A null entry binds nothing, so the recycled holder keeps its previous content.
            if (null != comment) {
                // With no avatar URL the head icon is left as it was.
                if (!TextUtils.isEmpty(comment.getAvatar())) {
                    FrescoUtils.loadSimpleDraweeViewByTag(viewHolder.headIcon, comment.getAvatar());
                }
                viewHolder.tvUserName.setText(comment.getName());
                // The reply block is shown only when there is a reply name, and is hidden
                // otherwise so a recycled holder loses the previous reply.
                if (!TextUtils.isEmpty(comment.getReplyName())) {
                    viewHolder.llReply.setVisibility(View.VISIBLE);
                    viewHolder.tvReplyName.setText(comment.getReplyName());
                    viewHolder.tvReplyContent.setText(comment.getReplyContent());
                } else {
                    viewHolder.llReply.setVisibility(View.GONE);
                }
                viewHolder.tvTime.setText(comment.getTime());
                viewHolder.tvContent.setText(comment.getContent());

                // listener is read when the click happens, so setListener may be called after
                // binding. getAdapterPosition gives the current position after inserts or
                // removals, and RecyclerView.NO_POSITION if the holder is no longer bound.
                viewHolder.rlcomment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onClickComment(viewHolder.rlcomment, comment.getName(), comment.getUserId(),
                                    comment.getCommentId(), holder.getAdapterPosition());
                        }
                    }
                });
                viewHolder.rlcomment.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (listener != null) {
                            listener.onLongClickComment(comment.getName(), comment.getUserId(), comment.getCommentId(),
                                    holder.getAdapterPosition());
                        }
                        // Returning true consumes the long press, so the ordinary click listener
                        // does not also fire.
                        return true;
                    }
                });

                // Roles 1, 2 and 4 each show their own badge drawable; 0, 3 and any other value
                // hide the badge.
                switch (comment.getMediaRole()) {
                    case 0:
                    case 3:
                        viewHolder.ivMediaRole.setVisibility(View.GONE);
                        break;
                    case 1:
                        viewHolder.ivMediaRole.setVisibility(View.VISIBLE);
                        viewHolder.ivMediaRole.setImageResource(R.drawable.ic_media_role_02_1);
                        break;
                    case 2:
                        viewHolder.ivMediaRole.setVisibility(View.VISIBLE);
                        viewHolder.ivMediaRole.setImageResource(R.drawable.ic_media_role_02_2);
                        break;
                    case 4:
                        viewHolder.ivMediaRole.setVisibility(View.VISIBLE);
                        viewHolder.ivMediaRole.setImageResource(R.drawable.ic_media_role_02_4);
                        break;
                    default:
                        viewHolder.ivMediaRole.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }

    private void onBindFootVH(RecyclerView.ViewHolder holder) {
        if (holder instanceof FootVH) {
            FootVH vh = (FootVH) holder;
            // The footer is hidden with no comments. Otherwise it shows the spinner and load-more
            // text until setIsEnd(true); after that both are hidden, the text with INVISIBLE so
            // the row keeps its height.
            if (comments.size() < 1) {
                vh.footView.setVisibility(View.GONE);
            } else {
                vh.footView.setVisibility(View.VISIBLE);
                if (!isEnd) {
                    vh.progressBar.setVisibility(View.VISIBLE);
                    vh.footText.setVisibility(View.VISIBLE);
                    vh.footText.setText(context.getResources().getString(R.string.load_more));
                } else {
                    vh.progressBar.setVisibility(View.GONE);
                    vh.footText.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Receives comment taps from the adapter; the value returned by onLongClickComment is not used
     * here.
     */
    public interface CommentActionListener {
        /**
         * 点击评论
         *
         * @param name
         * @param userId
         * @param commentId
         * @param position  评论index
         */
        void onClickComment(View view, String name, String userId, String commentId, int position);

        /**
         * 长按评论
         *
         * @param name
         * @param userId
         * @param commentId
         * @param position  评论index
         */
        int onLongClickComment(String name, String userId, String commentId, int position);

    }

    /**
     * needClear resets both lists, so true loads a fresh first page and false appends a page. A
     * comment whose id is already held, including one repeated within cts, is logged and skipped.
     */
    public void add(final List<Comment> cts, boolean needClear) {
        if (needClear) {
            comments.clear();
            commentIds.clear();
        }
        for (final Comment ct : cts) {
            if (!commentIds.contains(ct.getCommentId())) {
                comments.add(ct);
                commentIds.add(ct.getCommentId());
            } else {
                Logger.e("CommentActivity", "the same comment id");
            }
        }
    }

    /**
     * The new comment goes to the top of the list, and is ignored if its id is already present.
     */
    public void insertNewComment(Comment comment) {
        if (!commentIds.contains(comment.getCommentId())) {
            comments.add(0, comment);
            commentIds.add(comment.getCommentId());
        }
    }

    /**
     * An empty id or an empty list returns at once. Otherwise the first match is removed from each
     * list separately, since the two lists are not in the same order.
     */
    public void removeCommentById(String id) {
        if (TextUtils.isEmpty(id) || comments.size() <= 0) {
            return;
        }
        for (int i = 0; i < comments.size(); i++) {
            Comment comment = comments.get(i);
            if (comment.getCommentId().equals(id)) {
                comments.remove(i);
                break;
            }
        }

        for (int i = 0; i < commentIds.size(); i++) {
            String commentId = commentIds.get(i);
            if (commentId.equals(id)) {
                commentIds.remove(i);
                break;
            }
        }
    }

    /**
     * Footer holder built from the comment_foot layout, giving access to its container, spinner
     * and text.
     */
    private class FootVH extends RecyclerView.ViewHolder {
        public LinearLayout footView;
        public SunProgress progressBar;
        public TextView footText;

        public FootVH(View itemView) {
            super(itemView);
            footView = (LinearLayout) itemView.findViewById(R.id.rl_footer);
            progressBar = (SunProgress) itemView.findViewById(R.id.pb_footer);
            footText = (TextView) itemView.findViewById(R.id.tv_load_more);
        }
    }

    /**
     * Takes effect the next time the footer is bound; it does not notify the adapter.
     */
    public void setIsEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }

    public void setListener(CommentActionListener listener) {
        this.listener = listener;
    }
}
