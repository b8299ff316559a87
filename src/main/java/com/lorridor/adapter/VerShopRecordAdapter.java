/*
 * Shows verification records as rows in a RecyclerView, followed by one footer row. getItemCount
 * is always the record count plus one, getItemViewType marks the last position as the footer, and
 * onBindViewHolder dispatches on the holder's type to bindRecordVH or bindFootVH. Each record row
 * shows a time, a title, a status label chosen by its result code and up to six images in two
 * rows, and it opens the record's link when tapped. Records live in an adapter-owned list filled
 * by setRecords and addRecords, and isEnd selects the footer text; none of these notify the
 * adapter.
 */
package com.lorridor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.activity.ShopIndexActivity;
import com.lorridor.bean.VerRecord;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.UIHelper;
import com.lorridor.viewholder.BlankVH;
import com.lorridor.viewholder.FooterViewHolder;

import java.util.ArrayList;
import java.util.List;

public class VerShopRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Owned by the adapter and never null; setRecords copies into it instead of keeping the
     * caller's list.
     */
    private List<VerRecord> records = new ArrayList<>();

    /**
     * 审核状态标志：RES_CODE
     */
    private static final int EXPECTED_BELOW = 1;
    /**
     * Result codes 1 to 3 each map to one label drawable in bindRecordVH; any other code hides the
     * label.
     */
    private static final int EXPECTED_ATTACH = 2;
    private static final int EXPECTED_OVER = 3;

    /**
     * Row types returned by getItemViewType. Any other type would be created as a BlankVH and left
     * unbound.
     */
    private static final int TYPE_RECORD = 0;
    private static final int TYPE_FOOT = 2;

    public VerShopRecordAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        switch (viewType) {
            case TYPE_FOOT:
                vh = new FooterViewHolder(context, parent);
                break;
            case TYPE_RECORD:
                // Inflated against the parent but not attached, so RecyclerView can apply the
                // item's layout params and add the view itself.
                View view = LayoutInflater.from(context).inflate(R.layout.item_ver_record,parent,false);
                vh = new RecordVH(view);
                break;
            default:
                vh = new BlankVH(context,parent);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Uses the holder's own type instead of recomputing it from the position, so binding
        // matches how the holder was created.
        switch (holder.getItemViewType()) {
            case TYPE_FOOT:
                bindFootVH(holder);
                break;
            case TYPE_RECORD:
                bindRecordVH(holder, position);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Always at least 1, so the footer row exists even with no records; bindFootVH then hides
        // it.
        return records.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer. For example, with 3 records the count is 4,
        // positions 0 to 2 are records and position 3 is the footer.
        if (position < getItemCount() - 1) {
            return TYPE_RECORD;
        } else {
            return TYPE_FOOT;
        }
    }


    private void bindRecordVH(RecyclerView.ViewHolder holder, int position) {
        // The type check and the index check skip a mismatched holder or a position past the list,
        // leaving that row unchanged.
        if (holder instanceof VerShopRecordAdapter.RecordVH) {
            final RecordVH vh = (RecordVH) holder;
            if (position < records.size()) {
                final VerRecord record = records.get(position);
                vh.time.setText(record.getTime());
                vh.title.setText(record.getTitle());
                switch (record.getResCode()) {
                    case EXPECTED_BELOW:
                        vh.label.setVisibility(View.VISIBLE);
                        vh.label.setImageResource(R.drawable.label_below_expected);
                        break;
                    case EXPECTED_ATTACH:
                        vh.label.setVisibility(View.VISIBLE);
                        vh.label.setImageResource(R.drawable.label_attach_expected);
                        break;
                    case EXPECTED_OVER:
                        vh.label.setVisibility(View.VISIBLE);
                        vh.label.setImageResource(R.drawable.label_over_expected);
                        break;
                    default:
                        vh.label.setVisibility(View.GONE);
                        break;
                }
                // Resets all six slots before filling them. The first three become INVISIBLE so
                // the first row keeps its space, and the last three become GONE so the second row
                // collapses when there are three images or fewer.
                vh.img1.setVisibility(View.INVISIBLE);
                vh.img2.setVisibility(View.INVISIBLE);
                vh.img3.setVisibility(View.INVISIBLE);
                vh.img4.setVisibility(View.GONE);
                vh.img5.setVisibility(View.GONE);
                vh.img6.setVisibility(View.GONE);
                if (record.getImages() != null && record.getImages().size() > 0) {
                    List<String> imageUrls = record.getImages();
                    if (imageUrls.size() > 0) {
                        // An empty URL leaves its slot in the reset state, so a gap appears where
                        // that image would be.
                        String url = imageUrls.get(0);
                        if (!TextUtils.isEmpty(url)) {
                            vh.img1.setVisibility(View.VISIBLE);
                            // Image type 2 gives a width-to-height ratio of 0.75, so the image is
                            // taller than wide; any other type gives square images.
                            if (record.getImageType() == 2) {
                                vh.img1.setAspectRatio(0.75f);
                            } else {
                                vh.img1.setAspectRatio(1f);
                            }
                            FrescoUtils.loadSimpleDraweeViewByTag(vh.img1, url);
                        }
                    }
                    if (imageUrls.size() > 1) {
                        String url = imageUrls.get(1);
                        if (!TextUtils.isEmpty(url)) {
                            vh.img2.setVisibility(View.VISIBLE);
                            if (record.getImageType() == 2) {
                                vh.img2.setAspectRatio(0.75f);
                            } else {
                                vh.img2.setAspectRatio(1f);
                            }
                            FrescoUtils.loadSimpleDraweeViewByTag(vh.img2, url);
                        }
                    }
                    if (imageUrls.size() > 2) {
                        String url = imageUrls.get(2);
                        if (!TextUtils.isEmpty(url)) {
                            vh.img3.setVisibility(View.VISIBLE);
                            if (record.getImageType() == 2) {
                                vh.img3.setAspectRatio(0.75f);
                            } else {
                                vh.img3.setAspectRatio(1f);
                            }
                            FrescoUtils.loadSimpleDraweeViewByTag(vh.img3, url);
                        }
                    }
                    if (imageUrls.size() > 3) {
                        String url = imageUrls.get(3);
                        if (!TextUtils.isEmpty(url)) {
                            // A fourth image opens the second row. Slots five and six become
                            // INVISIBLE so they keep their space in that row. With four URLs,
                            // images one to four show and slots five and six stay empty.
                            vh.img4.setVisibility(View.VISIBLE);
                            vh.img5.setVisibility(View.INVISIBLE);
                            vh.img6.setVisibility(View.INVISIBLE);
                            if (record.getImageType() == 2) {
                                vh.img4.setAspectRatio(0.75f);
                            } else {
                                vh.img4.setAspectRatio(1f);
                            }
                            FrescoUtils.loadSimpleDraweeViewByTag(vh.img4, url);
                        }
                    }
                    if (imageUrls.size() > 4) {
                        String url = imageUrls.get(4);
                        if (!TextUtils.isEmpty(url)) {
                            vh.img5.setVisibility(View.VISIBLE);
                            if (record.getImageType() == 2) {
                                vh.img5.setAspectRatio(0.75f);
                            } else {
                                vh.img5.setAspectRatio(1f);
                            }
                            FrescoUtils.loadSimpleDraweeViewByTag(vh.img5, url);
                        }
                    }
                    if (imageUrls.size() > 5) {
                        String url = imageUrls.get(5);
                        if (!TextUtils.isEmpty(url)) {
                            vh.img6.setVisibility(View.VISIBLE);
                            if (record.getImageType() == 2) {
                                vh.img6.setAspectRatio(0.75f);
                            } else {
                                vh.img6.setAspectRatio(1f);
                            }
                            FrescoUtils.loadSimpleDraweeViewByTag(vh.img6, url);
                        }
                    }
                }
                // The context is cast to ShopIndexActivity on tap, so the adapter must be created
                // with that activity, or the tap throws ClassCastException.
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIHelper.jumpByUri((ShopIndexActivity)context, record.getLink());
                    }
                });
            }
        }
    }

    private void bindFootVH(RecyclerView.ViewHolder holder) {
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder vh = (FooterViewHolder) holder;
            // With no records the whole footer is hidden, so an empty list shows neither the
            // loading text nor the end text.
            if (records.size() < 1) {
                vh.rvFooter.setVisibility(View.GONE);
            } else {
                vh.rvFooter.setVisibility(View.VISIBLE);
                if (isEnd) {
                    vh.pb.setVisibility(View.GONE);
                    vh.tipText.setText(context.getResources().getString(R.string.no_more_tip));
                } else {
                    vh.pb.setVisibility(View.VISIBLE);
                    vh.tipText.setText(context.getResources().getString(R.string.load_more));
                }
            }
        }
    }



    /**
     * ============ 数据源操作 ============
     */

    public void setRecords(List<VerRecord> list) {
        // Clears first, then copies. The list must be non-null because addAll throws on null, and
        // the caller must notify the adapter afterwards.
        records.clear();
        records.addAll(list);
    }

    public void addRecords(List<VerRecord> list) {
        // Appends after the existing records; the footer stays last because its position is
        // derived from the size.
        records.addAll(list);
    }

    /**
     * Set by the caller when no more pages exist, and read only by bindFootVH to choose the footer
     * text.
     */
    private boolean isEnd;

    public void setIsEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }


    /**
     * ============ ViewHolder ============
     */
    class RecordVH extends RecyclerView.ViewHolder {

        /**
         * View references are looked up once per holder in the constructor and reused on every
         * bind.
         */
        private TextView time;
        private TextView title;
        private ImageView label;
        private SimpleDraweeView img1;
        private SimpleDraweeView img2;
        private SimpleDraweeView img3;
        private SimpleDraweeView img4;
        private SimpleDraweeView img5;
        private SimpleDraweeView img6;

        public RecordVH(View itemView) {
            super(itemView);

            time = (TextView) itemView.findViewById(R.id.tv_time);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            label = (ImageView) itemView.findViewById(R.id.iv_label);
            // The six image slots come from item_ver_record, and bindRecordVH fills them in list
            // order, the first URL going to img1.
            img1 = (SimpleDraweeView) itemView.findViewById(R.id.iv_image_1);
            img2 = (SimpleDraweeView) itemView.findViewById(R.id.iv_image_2);
            img3 = (SimpleDraweeView) itemView.findViewById(R.id.iv_image_3);
            img4 = (SimpleDraweeView) itemView.findViewById(R.id.iv_image_4);
            img5 = (SimpleDraweeView) itemView.findViewById(R.id.iv_image_5);
            img6 = (SimpleDraweeView) itemView.findViewById(R.id.iv_image_6);
        }

    }

}
