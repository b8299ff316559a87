/*
 * Shows a list of Image beans as square thumbnail cells, keeping each cell's child views in an
 * ImageHolder stored as the view tag so recycled views skip the lookups. Each cell is loaded
 * through FrescoUtils or cleared, gets a GIF badge if the image is a GIF, and the last cell can
 * carry a count badge. A tap on a non-null cell passes that image's getoSrc() value to the
 * OnItemClickListener. The constructor inserts into the list it is given, so the caller's list
 * grows by one entry when it holds exactly four.
 */
package com.lorridor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.bean.Image;
import com.lorridor.utils.FrescoUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeGridImageAdapter extends BaseAdapter {

    private Context context;
    /**
     * Number shown in the badge on the last cell; zero or less hides the badge.
     */
    private int itemCount;

    private List<Image> images = new ArrayList<>();

    public HomeGridImageAdapter(Context contex, List<Image> imageUris, int
            itemCount, OnItemClickListener listener) {

        this.context = contex;
        this.itemCount = itemCount;
        this.images = imageUris;
        this.listener = listener;
        // Exactly four images get a null placeholder at index 2, so [A,B,C,D] becomes
        // [A,B,null,C,D] and getCount returns 5. The null cell shows nothing and ignores taps.
        if (images.size() == 4) {
            images.add(2, null);
        }
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageHolder holder;
        if (convertView == null) {
            holder = new ImageHolder();
            convertView = LayoutInflater.from(context).inflate
                    (R.layout.item_grid_image, parent, false);
            holder.imageView = (SimpleDraweeView) convertView.findViewById
                    (R.id.image_view);
            holder.llItemCount = (LinearLayout) convertView.findViewById(R.id.ll_item_count);
            holder.tvItemCount = (TextView) convertView.findViewById(R.id.tv_item_count);
            holder.gif = (ImageView) convertView.findViewById(R.id.iv_gif_in_grid);
            convertView.setTag(holder);
        } else {
            holder = (ImageHolder) convertView.getTag();
        }

        // Set on every bind so each cell stays square whatever view it is recycled from.
        holder.imageView.setAspectRatio(1.0f);

        if(images.get(position) != null) {

            if(!TextUtils.isEmpty(images.get(position).getSrc())){

                FrescoUtils.loadSimpleDraweeViewByTag(holder.imageView, images.get(position)
                        .getSrc());
            } else {
                // Clearing the tag and controller stops a recycled cell from still showing the
                // image it was last bound to.
                holder.imageView.setTag(null);
                holder.imageView.setController(null);
            }

            if(images.get(position).isGif()){
                holder.gif.setVisibility(View.VISIBLE);
            } else {
                holder.gif.setVisibility(View.GONE);
            }
        } else {
            holder.imageView.setTag(null);
            holder.imageView.setController(null);
            holder.gif.setVisibility(View.GONE);
        }

        // The badge is shown only on the last position and only for a positive count. Every other
        // cell hides it, so a recycled last cell does not carry the badge elsewhere.
        if (position == images.size() - 1 && itemCount > 0) {
            holder.llItemCount.setVisibility(View.VISIBLE);
            holder.tvItemCount.setText(String.valueOf(itemCount));
        } else {
            holder.llItemCount.setVisibility(View.GONE);
        }

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Placeholder (null) cells never reach the listener.
                if(listener != null && images.get(position) != null) {

                    listener.onClick(images.get(position).getoSrc());
                }
            }
        });

        return convertView;
    }

    class ImageHolder {

        private SimpleDraweeView imageView;
        private LinearLayout llItemCount;
        private TextView tvItemCount;
        private ImageView gif;
    }

    private OnItemClickListener listener;
    public interface OnItemClickListener {

        void onClick(String originSrc);
    }
}
