/*
 * Feeds a staggered-grid RecyclerView with product cards followed by one footer row that shows
 * either a loading hint or an end-of-list tip, depending on isEnd. Each card's favorite star and
 * count come from the local FavCache when logged out, or from a local change record or the item
 * itself when logged in. Tapping the star plays a two-half 3D flip of its container and then calls
 * dealFavClick, which toggles the favorite through the network or the local cache. It then
 * broadcasts favorite_add_action or favorite_del_action and refreshes the whole list. addWallItems
 * and setWallItems keep wallItems and wallItemIds in step to drop repeated ids, and neither
 * notifies the view.
 */
package com.lorridor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.base.BaseActivity;
import com.lorridor.bean.FavInfo;
import com.lorridor.bean.WallItem;
import com.lorridor.cache.FavCache;
import com.lorridor.network.HttpType;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BaseReq;
import com.lorridor.network.bean.FavItemResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.ui.utils.Rotate3dAnimation;
import com.lorridor.ui.widget.SunProgress;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.Logger;
import com.lorridor.utils.UIHelper;
import com.lorridor.viewholder.WallItemViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 首页适配器
 */
public class WallItemAdapter extends RecyclerView.Adapter{
    /**
     * The footer is not stored in wallItems: getItemViewType gives TYPE_FOOT only to the position
     * equal to wallItems.size(), one past the last product.
     */
    private static final int TYPE_BODY = 0;//指商品类型
    private static final int TYPE_FOOT = 1;//列表底,指明是否加载完毕，加载更多
    private List<WallItem> wallItems = new ArrayList<>();//商品列表

    /**
     * Only addWallItems and setWallItems update this set. Items added through the list returned by
     * getWallItems are not recorded here, so later duplicates of them are not caught.
     */
    private Set<String> wallItemIds = new HashSet<>();//已加入的商品id，用于去重
    private Activity activity;
    /**
     * Read only when the footer is bound, so a change shows only after the adapter is refreshed.
     */
    private boolean isEnd = false;//是否加载完毕

    public WallItemAdapter(Activity activity){
        this.activity = activity;
    }

    /**
     * 条目初始化
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,int position){
        // Dispatches on the holder's view type, so each binder can safely cast the holder to the
        // type created for it in onCreateViewHolder.
        switch(holder.getItemViewType()){
            case TYPE_BODY:
                onBindWallItemViewHolder(holder,position);
                break;
            case TYPE_FOOT:
                onBindFootViewHolder(holder,position);
                break;
        }
    }

    private void onBindWallItemViewHolder(RecyclerView.ViewHolder holderRaw, int position){
        // Guards the list lookup. The footer position equals wallItems.size() but is routed to the
        // footer binder, so this only catches stale positions.
        if(position<0|| position >=wallItems.size()){
            return;
        }
        final WallItemViewHolder holder = (WallItemViewHolder) holderRaw;
        final WallItem info = wallItems.get(position);

        //初始化收藏图标和 收藏数量
        if(!XsjApp.getInstance().isLogin()){//未登录
            // When logged out, the item's favorited flag is overwritten from FavCache on every
            // bind. The shown count adds one for a local favorite, so favNum 12 displays as 13.
            info.setFavorited(FavCache.isSingleItemFaved(info.getId()));
            if(info.isFavorited()){//选择了则使用实体里面的收藏数+1
                String showNum = ""+ (info.getFavNum()+1);
                holder.tvFavNum.setText(showNum);
                holder.ivFav.setImageResource(R.drawable.ic_star);
            }else{//未选择则直接使用实体里面的收藏数
                holder.tvFavNum.setText(""+info.getFavNum());
                holder.ivFav.setImageResource(R.drawable.ic_star_nor);
            }

        }else{//已登录
            // When logged in, a local change record overrides the item's own fields for both the
            // star and the count.
            FavInfo favChangeInfo = FavCache.getSingleNetChangeInfo(info.getId());
            if(favChangeInfo==null){//本地没有收藏变更记录
                holder.tvFavNum.setText(""+info.getFavNum());
                if(info.isFavorited()){//收藏了
                    holder.ivFav.setImageResource(R.drawable.ic_star);
                }else{//没有收藏
                    holder.ivFav.setImageResource(R.drawable.ic_star_nor);
                }
            }else{//本地有收藏记录，则信任本地收藏记录
                holder.tvFavNum.setText(""+favChangeInfo.getFavCount());
                if(favChangeInfo.isFaved()){//选择了
                    holder.ivFav.setImageResource(R.drawable.ic_star);
                }else{
                    holder.ivFav.setImageResource(R.drawable.ic_star_nor);
                }
            }
        }

        String url = info.getImageSrc();
        int width = info.getWidth();
        int height = info.getHeight();

        SimpleDraweeView imageView = holder.image;
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.jumpByUri(activity,info.getLink());
            }
        });
        // Sets width/height as the aspect ratio, for example 300x450 gives 0.667. It is skipped
        // when height is not positive, so a zero height cannot produce an infinite or NaN ratio.
        if (height > 0) {
            imageView.setAspectRatio(1f * width / height);
        }
        FrescoUtils.loadSimpleDraweeViewByTag(imageView, url);

        holder.ivTmall.setVisibility(View.GONE);
        holder.llFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A favorited item flips toward 90 degrees and an unfavorited one toward -90.
                // applyRotation's second half then returns from the opposite side, 90 to 0 after
                // -90 and -90 to 0 after 90.
                if(info.isFavorited()){
                    applyRotation(holder.flFavImage,position,holder.ivFav,300,0,90f);
                }else{
                    applyRotation(holder.flFavImage,position,holder.ivFav,300,0,-90f);
                }
            }
        });
        //设置附加标签
        if(!TextUtils.isEmpty(info.getTag())) {
            if(info.getTag().startsWith("http")){//图片
                holder.rlDiscount.setVisibility(View.VISIBLE);
                holder.tvDiscount.setVisibility(View.INVISIBLE);
                holder.sdvDiscount.setVisibility(View.VISIBLE);
                holder.tvTuanDiscount.setVisibility(View.GONE);
                FrescoUtils.loadSimpleDraweeViewByTag(holder.sdvDiscount,info.getTag());

            }else if("tg".equals(info.getTag())){//团购
                holder.rlDiscount.setVisibility(View.VISIBLE);
                holder.tvDiscount.setVisibility(View.INVISIBLE);
                holder.sdvDiscount.setVisibility(View.GONE);
                holder.tvTuanDiscount.setVisibility(View.VISIBLE);
                holder.tvTuanDiscount.setText(String.format(activity.getResources().getString(R.string.discount),info.getDiscount()));
            }else{
                holder.rlDiscount.setVisibility(View.GONE);
            }
        }else{
            // Without a tag, the discount text badge appears only when the discount string is
            // non-empty.
            if(!TextUtils.isEmpty(info.getDiscount())){//折扣率
                holder.rlDiscount.setVisibility(View.VISIBLE);
                holder.sdvDiscount.setVisibility(View.INVISIBLE);
                holder.tvDiscount.setVisibility(View.VISIBLE);
                holder.tvTuanDiscount.setVisibility(View.GONE);
                holder.tvDiscount.setText(String.format(activity.getResources().getString(R.string.discount),info.getDiscount()));
            }else{
                holder.rlDiscount.setVisibility(View.GONE);
            }
        }

        holder.tvPrice.setText(info.getPrice());
        holder.tvWallTitle.setText(info.getTitle());
    }

    private void onBindFootViewHolder(RecyclerView.ViewHolder holderRaw, int p){
        //Foot需要占满一行
        final StaggeredGridLayoutManager.LayoutParams lp =(StaggeredGridLayoutManager.LayoutParams) holderRaw.itemView.getLayoutParams();
        // Full span makes the footer cover every column of the staggered grid rather than one
        // cell.
        lp.setFullSpan(true);
        FootHolder foorHolder = (FootHolder)holderRaw;
        // With no products the footer is hidden. getItemCount still reports it as one row, so an
        // empty list shows nothing.
        if(wallItems==null || wallItems.size()<1){//列表为空
            foorHolder.footView.setVisibility(View.GONE);
        }else{
            foorHolder.footView.setVisibility(View.VISIBLE);
            if(!isEnd){
                foorHolder.progressBar.setVisibility(View.VISIBLE);
                foorHolder.footText.setText(activity.getResources().getString(R.string.load_more));
            }else{//加载完毕
                foorHolder.progressBar.setVisibility(View.GONE);
                foorHolder.footText.setText(activity.getResources().getString(R.string.no_more_tip));
            }
        }
    }

    /**
     * First half of the flip: it rotates the container from start to end over duration with
     * acceleration. setFillAfter keeps it edge-on until the return half is posted from
     * onAnimationEnd.
     */
    private void applyRotation(final ViewGroup mContainer, final int position, final ImageView imageView, final int duration, float start, final float end ) {
        // The pivot is the container's centre measured at click time, so the view must already be
        // laid out.
        final float centerX = mContainer.getWidth() / 2.0f;
        final float centerY = mContainer.getHeight() / 2.0f;
        // 以容器中心为旋转中心，从start角度翻转至end角度
        final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
        rotation.setDuration(duration);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reads the item at the bind-time position when the first half ends. The star is
                // reset to the icon for that item's current state before dealFavClick toggles it.
                final WallItem info = wallItems.get(position);
                //未收藏
                if(!info.isFavorited()){
                    imageView.setImageResource(R.drawable.ic_star_nor);
                    // Posting defers the return half to the next message on the container's
                    // thread. dealFavClick runs right after it starts, so the toggle and its
                    // refresh happen while the star turns back.
                    mContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            // 以容器中心为旋转中心转回0度，然后处理收藏
                            float centerX = mContainer.getWidth() / 2.0f;
                            float centerY = mContainer.getHeight() / 2.0f;
                            Rotate3dAnimation rotation = new Rotate3dAnimation(90.f, 0.f, centerX, centerY,310.0f, false);
                            rotation.setDuration(300);
                            rotation.setFillAfter(true);
                            rotation.setInterpolator(new DecelerateInterpolator());
                            mContainer.startAnimation(rotation);
                            dealFavClick(info,position);
                        }

                    });
                }else{
                    imageView.setImageResource(R.drawable.ic_star);
                    mContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            // 以容器中心为旋转中心转回0度，然后处理收藏
                            float centerX = mContainer.getWidth() / 2.0f;
                            float centerY = mContainer.getHeight() / 2.0f;
                            Rotate3dAnimation rotation = new Rotate3dAnimation(-90, 0.0f, centerX, centerY, 310.0f, false);
                            rotation.setDuration(300);
                            rotation.setFillAfter(true);
                            rotation.setInterpolator(new DecelerateInterpolator());
                            mContainer.startAnimation(rotation);
                            dealFavClick(info,position);
                        }

                    });
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mContainer.startAnimation(rotation);
    }

    /**
     * 删除用户网路商品收藏
     */
    private void delNetFav(final String itemId,final int position){
        BaseReq req = new BaseReq();
        req.addContent("itemId",itemId);
        HttpConnection.getInstance().sendPostReq(NetworkApi.FAVORITE_CANCEL, HttpType.POST, FavItemResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if(result){
                    activity.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            wallItems.get(position).setFavorited(false);
                            //服务器如果返回了准确的收藏数就用服务器的，如果服务器没有返回就自减
                            if(msgOrBean!=null){
                                FavItemResp resp = (FavItemResp)msgOrBean;
                                wallItems.get(position).setFavNum(resp.getFavNum());
                            }else{
                                wallItems.get(position).setFavNum(wallItems.get(position).getFavNum()-1);
                            }
                            // A full refresh rebinds every card, including this one, with the new
                            // star and count.
                            notifyDataSetChanged();
                            // Listeners elsewhere learn of the removal through this broadcast,
                            // which carries the item id and its cId.
                            Intent intent = new Intent("favorite_del_action");
                            intent.putExtra("item_id",itemId);
                            intent.putExtra("item_cid",wallItems.get(position).getcId());
                            activity.sendBroadcast(intent);
                            ((BaseActivity)activity).showToast(activity.getString(R.string.cancel_fav_success));
                        }
                    });
                }else{
                    // On failure msgOrBean is logged as the error message and no local state
                    // changes.
                    Logger.error(msgOrBean.toString());
                }
            }
        },req.getContent());
    }

    /**
     * 用户新增网路收藏
     */
    private void addFavNet(final String itemId,final int position){
        BaseReq req = new BaseReq();
        req.addContent("itemId",itemId);
        HttpConnection.getInstance().sendPostReq(NetworkApi.FAVORITE_ADD, HttpType.POST, FavItemResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if(result){
                    activity.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            wallItems.get(position).setFavorited(true);
                            if(msgOrBean!=null){
                                FavItemResp resp = (FavItemResp)msgOrBean;
                                wallItems.get(position).setFavNum(resp.getFavNum());
                            }else{
                                wallItems.get(position).setFavNum(wallItems.get(position).getFavNum()+1);
                            }
                            notifyDataSetChanged();
                            Intent intent = new Intent("favorite_add_action");
                            intent.putExtra("item_id",itemId);
                            intent.putExtra("item_cid",wallItems.get(position).getcId());
                            activity.sendBroadcast(intent);
                            ((BaseActivity)activity).showToast(activity.getString(R.string.add_fav_success));
                        }
                    });
                }else{
                    Logger.error(msgOrBean.toString());
                }
            }
        },req.getContent());
    }

    /**
     * 对首页商品条目列表的收藏操作
     */
    private void dealFavClick(final WallItem info,final int position){
        final String id = info.getId();
        if(TextUtils.isEmpty(id)){
            return ;
        }

        if(XsjApp.getInstance().isLogin()){//已登录，处理网络收藏
            if(info.isFavorited()){//已添加，则删除
                delNetFav(id,position);
            }else{//未添加就添加
                addFavNet(id,position);
            }

        }else{
            // When logged out, the choice follows FavCache rather than the item flag. The cache,
            // flag, toast and broadcast are updated together, and the list refreshes immediately
            // without any network call.
            boolean isFav = FavCache.isSingleItemFaved(id);
            if(!isFav){//未收藏就收藏
                info.setFavorited(true);
                FavCache.addFavSingleItem(id,info.getcId());

                Intent intent = new Intent("favorite_add_action");
                intent.putExtra("item_id",info.getId());
                intent.putExtra("item_cid",info.getcId());

                //发出ui线程提示
                activity.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        ((BaseActivity)activity).showToast(activity.getString(R.string.add_fav_success));
                    }
                });
                activity.sendBroadcast(intent);
            }else{//已收藏就删除
                FavCache.delFavSingleItem(id);
                info.setFavorited(false);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity)activity).showToast(activity.getString(R.string.cancel_fav_success));
                    }
                });
                Intent intent = new Intent("favorite_del_action");
                intent.putExtra("item_id",info.getId());
                intent.putExtra("item_cid",info.getcId());
                activity.sendBroadcast(intent);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Appends a page of items, skipping ids already present from any earlier call as well as
     * repeats inside the same batch. For example, holding {a,b} and receiving [b,c,c] adds only c.
     * The caller must notify the adapter afterwards.
     */
    public void addWallItems(List<WallItem> wallItemList){
        if(wallItemList!=null && wallItemList.size()>0){
            for(WallItem item:wallItemList){
                if(!wallItemIds.contains(item.getId())){//判断调用去重
                    wallItems.add(item);
                    wallItemIds.add(item.getId());
                }else{
                    try {
                        Logger.debug("has same item:"+item.getId());
                    } catch (Exception e) {
                        Logger.p(e);
                    }
                }
            }

        }
        // Logs the full id set on every call, so its length grows with the list.
        Logger.debug(wallItemIds.toString());
    }

    /**
     * Returns the live backing list, not a copy, so changes made through it affect the adapter
     * directly.
     */
    public List<WallItem> getWallItems(){
        return this.wallItems;
    }

    /**
     * Replaces the whole content. Both collections are cleared first, so duplicates are checked
     * only within the new list.
     */
    public void setWallItems(List<WallItem> wallItemList){
        this.wallItems.clear();
        this.wallItemIds.clear();
        if(wallItemList!=null && wallItemList.size()>0){
            for(WallItem item:wallItemList){
                if(!wallItemIds.contains(item.getId())){//判断调用去重
                    wallItems.add(item);
                    wallItemIds.add(item.getId());
                }else{
                    try {
                        Logger.debug("has same item:"+item.getId());
                    } catch (Exception e) {
                        Logger.p(e);
                    }
                }
            }

        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for the footer, so an empty list still counts 1.
        return wallItems==null?0:wallItems.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position just past the last product is the footer, which keeps it the last row.
        return position == wallItems.size()? TYPE_FOOT:TYPE_BODY;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        RecyclerView.ViewHolder holder;
        switch (viewType){
            case TYPE_BODY:
                holder = onCreateWallItemViewHolder(parent);
                break;
            case TYPE_FOOT:
                holder = onCreateFootViewHolder(parent);
                break;
            default:
                // Any view type other than the two declared here is rejected.
                throw new IllegalStateException("Illegal type");
        }
        return holder;
    }

    public RecyclerView.ViewHolder onCreateWallItemViewHolder(ViewGroup parent){
        return new WallItemViewHolder(activity,parent);
    }

    public RecyclerView.ViewHolder onCreateFootViewHolder(ViewGroup parent){
        // Inflating against the parent without attaching lets the RecyclerView's layout manager
        // build StaggeredGridLayoutManager.LayoutParams, which the footer binder casts to.
        return new FootHolder(LayoutInflater.from(activity).inflate(R.layout.recycler_view_footer, parent, false));
    }

    public boolean isEnd(){
        return isEnd;
    }

    /**
     * Only stores the flag. The footer text changes on the next refresh of the footer row.
     */
    public void setIsEnd(boolean isEnd){
        this.isEnd = isEnd;
    }

    /**
     * Holds the footer's container, progress indicator and text, looked up once per inflated
     * footer view.
     */
    class FootHolder extends RecyclerView.ViewHolder{
        public LinearLayout footView;
        public SunProgress progressBar;
        public TextView footText;
        public FootHolder(View itemView) {
            super(itemView);
            footView = (LinearLayout)itemView.findViewById(R.id.rl_footer);
            progressBar = (SunProgress)itemView.findViewById(R.id.pb_footer);
            footText = (TextView)itemView.findViewById(R.id.tv_load_more);
        }
    }
}
