/*
 * Lays out a list of modules as one flat RecyclerView sequence: a header row, then for each module
 * a time row, its topic items and its style items, and a footer row after the last module.
 * getItemCount sums these rows, and getItemViewType walks the modules to find which kind of row an
 * adapter position is. It caches the row type, and the time, topic or style item it found, under
 * that position. setModules replaces the list and empties every cache, and both create and bind
 * branch on the same five type constants.
 */
package com.lorridor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.lorridor.bean.Module;
import com.lorridor.bean.StyleItem;
import com.lorridor.bean.TopicItem;

import java.util.List;

@Deprecated
public class HomeThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds returned by getItemViewType; a position that matches none of them resolves to -1
     * instead.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_TIME = 3;
    private static final int TYPE_ITEM_TOPIC = 4;
    private static final int TYPE_ITEM_STYLE = 5;
    private Context context;
    private List<Module> modules;

    /**
     * All four caches are keyed by adapter position; the type cache also keeps a -1 result, and
     * the other three are filled only when getItemViewType computes a position rather than reading
     * it from the cache.
     */
    private SparseArray<Integer> positionTypeCache = new SparseArray<>();
    private SparseArray<String> timeCache = new SparseArray<>();
    private SparseArray<TopicItem> topicItemCache = new SparseArray<>();
    private SparseArray<StyleItem> styleItemCache = new SparseArray<>();

    public HomeThemeAdapter(Context activity) {
        this.context = activity;
    }

    public List<Module> getModules() {
        return modules;
    }

    public void setModules(List<Module> modules) {
        this.modules = modules;
        // The caches must be emptied here because a new module list maps the same positions to
        // different rows.
        positionTypeCache.clear();
        timeCache.clear();
        topicItemCache.clear();
        styleItemCache.clear();
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any viewType other than the five constants, including -1, ends in the RuntimeException
        // below.
        switch (viewType) {
            case TYPE_HEADER:
                holder = onCreateHeaderViewHolder(parent);
                break;
            case TYPE_FOOTER:
                holder = onCreateFooterViewHolder(parent);
                break;
            case TYPE_TIME:
                holder = onCreateTimeViewHolder(parent);
                break;
            case TYPE_ITEM_TOPIC:
                holder = onCreateTopicItemViewHolder(parent);
                break;
            case TYPE_ITEM_STYLE:
                holder = onCreateStyleItemViewHolder(parent);
                break;
            default:
                throw new RuntimeException("viewType match error");
        }
        return holder;
    }

    private RecyclerView.ViewHolder onCreateStyleItemViewHolder(ViewGroup parent) {
        return null;
    }

    private RecyclerView.ViewHolder onCreateTopicItemViewHolder(ViewGroup parent) {
        return null;
    }

    private RecyclerView.ViewHolder onCreateTimeViewHolder(ViewGroup parent) {
        return null;
    }

    private RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent) {
        return null;
    }

    private RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Usually answered from positionTypeCache, because the RecyclerView has already asked for
        // this position's type before binding.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_HEADER:
                onBindHeaderViewHolder(holder, position);
                break;
            case TYPE_FOOTER:
                onBindFooterViewHolder(holder, position);
                break;
            case TYPE_TIME:
                onBindTimeViewHolder(holder, position);
                break;
            case TYPE_ITEM_TOPIC:
                onBindTopicItemViewHolder(holder, position);
                break;
            case TYPE_ITEM_STYLE:
                onBindStyleItemViewHolder(holder, position);
                break;
            default:
                // An unresolved position (-1) leaves the holder as it is.
                break;
        }
    }

    private void onBindStyleItemViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    private void onBindTopicItemViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    private void onBindTimeViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    private void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    private void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        //总数 header+modules+footer
        int cnt = 1;
        if (modules != null && modules.size() != 0) {
            for (Module module : modules) {
                int singleModuleCnt = 0;
                singleModuleCnt += (module.getStyleItems() == null) ? 0 : module.getStyleItems().size();
                singleModuleCnt += (module.getTopicItems() == null) ? 0 : module.getTopicItems().size();
                singleModuleCnt += 1;//1为时间模块
                cnt += singleModuleCnt;
            }
            // The footer is counted only when there is at least one module, so a null or empty
            // list yields the header alone, count 1.
            cnt += 1;//1为footer
        }
        return cnt;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = -1;
        if (positionTypeCache.get(position) != null) {
            viewType = positionTypeCache.get(position);
        } else {
            // Position 0 is always the header and does not touch the module list.
            if (position == 0) {
                viewType = TYPE_HEADER;
            } else {
                // count indexes rows after the header; each module's time row comes first, then
                // its topics, then its styles, matching the order the rows are counted in.
                int positionAfterHeader = position - 1;
                int count = 0;
                modulesLoop:
                for (Module module : modules) {
                    if (count == positionAfterHeader) {
                        viewType = TYPE_TIME;
                        timeCache.put(position, module.getTime());
                        break;
                    }
                    // Counts the time row that was just passed over.
                    count++;
                    if (module.getTopicItems() != null) {
                        for (TopicItem topicItem : module.getTopicItems()) {
                            if (positionAfterHeader == count) {
                                viewType = TYPE_ITEM_TOPIC;
                                topicItemCache.put(position, topicItem);
                                break modulesLoop;
                            }
                            count++;
                        }
                    }
                    if (module.getStyleItems() != null) {
                        for (StyleItem styleItem : module.getStyleItems()) {
                            if (positionAfterHeader == count) {
                                viewType = TYPE_ITEM_STYLE;
                                styleItemCache.put(position, styleItem);
                                break modulesLoop;
                            }
                            count++;
                        }
                    }
                }
                // When no module row matched, the first index past the last module is the footer;
                // in the 7-row example, position 6 gives index 5, which equals count after both
                // modules.
                if (viewType == -1 && count == positionAfterHeader) {
                    viewType = TYPE_FOOTER;
                }
            }
            // The result is cached even when it is -1, so later lookups of that position skip the
            // walk.
            positionTypeCache.put(position, viewType);
        }
        return viewType;
    }
}
