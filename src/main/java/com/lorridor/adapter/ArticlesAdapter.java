/*
 * Adapts a list of articles for a RecyclerView and adds one footer row after the last article that
 * shows either a loading spinner or a no-more tip, depending on isEnd. Callers fill the list with
 * setArticles or addArticles and set the end flag, then notify the adapter themselves, since
 * neither method notifies it. Clicking an article opens its link through UIHelper.
 */
package com.lorridor.adapter;

import android.net.Uri;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;
import com.lorridor.bean.Article;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.UIHelper;
import com.lorridor.viewholder.ArticleViewHolder;
import com.lorridor.viewholder.BlankVH;
import com.lorridor.viewholder.FooterViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章列表适配器
 */
public class ArticlesAdapter extends RecyclerView.Adapter {
    private static final int VIEW_TYPE_FOOT = 1;
    private static final int VIEW_TYPE_ARTICLES = 2;
    private boolean isEnd;
    /**
     * The footer is not stored here; it is the extra position right after the last article.
     */
    private List<Article> articles = new ArrayList<Article>();
    private Context context;

    public ArticlesAdapter(Context context) {
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        switch (viewType) {
            case VIEW_TYPE_FOOT:
                holder = new FooterViewHolder(context, parent);
                break;
            case VIEW_TYPE_ARTICLES:
                holder = new ArticleViewHolder(context, parent);
                break;
            default:
                holder = new BlankVH(context, parent);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_FOOT:
                onBindFootViewHolder(holder, position);
                break;
            case VIEW_TYPE_ARTICLES:
                bindArticles(holder, position);
                break;
            default:
                break;
        }
    }

    private void bindArticles(RecyclerView.ViewHolder holder, int position) {
        // Only reached for positions below articles.size(), because the footer position is routed
        // to the footer binder.
        final Article info = articles.get(position);
        ArticleViewHolder vh = (ArticleViewHolder) holder;
        vh.tvTime.setText(info.getTime());
        vh.tvTitle.setText(info.getTitle());
        if (!TextUtils.isEmpty(info.getImage())) {
            FrescoUtils.loadSimpleDraweeView(info.getImage(), vh.sdvImage);
        } else {
            // With no image the view gets a fixed ratio and a null URI, so a recycled holder does
            // not keep the previous article's picture.
            vh.sdvImage.setAspectRatio(1.25f);
            vh.sdvImage.setImageURI((Uri) null);
        }
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.startActivity(context, info.getLink());
            }
        });
    }

    private void onBindFootViewHolder(RecyclerView.ViewHolder holder, int position) {
        FooterViewHolder vh = (FooterViewHolder) holder;
        vh.rvFooter.setVisibility(View.VISIBLE);
        // Spinner and text are set on every bind, so a change to isEnd shows after the next
        // notify.
        if (!isEnd) {
            vh.pb.setVisibility(View.VISIBLE);
            vh.tipText.setText(context.getResources().getString(R.string.load_more));
        } else {
            vh.pb.setVisibility(View.GONE);
            vh.tipText.setText(context.getResources().getString(R.string.no_more_tip));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 10 articles, positions 0 to 9 are articles and position 10 is the footer.
        return position == articles.size() ? VIEW_TYPE_FOOT : VIEW_TYPE_ARTICLES;
    }

    @Override
    public int getItemCount() {
        // Returns 0 for an empty list so the footer never appears alone; otherwise one more than
        // the article count.
        return articles.size() == 0 ? 0 : articles.size() + 1;
    }

    public void setEnd(boolean end) {
        isEnd = end;
    }

    public void addArticles(List<Article> articles) {
        // Null input is ignored, leaving the current list as it is.
        if (articles != null) {
            this.articles.addAll(articles);
        }
    }

    public void setArticles(List<Article> articles) {
        if (articles != null) {
            // Clears then copies, so later changes to the caller's list do not reach the adapter;
            // null leaves the old articles in place.
            this.articles.clear();
            this.articles.addAll(articles);
        }
    }

}
