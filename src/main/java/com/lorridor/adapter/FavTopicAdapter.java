/*
 * Holds a de-duplicated list of TopicItem entries, each shown with a topic cover holder, with one
 * row per entry and no footer. items and itemsIds change together: setItems replaces, addItems
 * appends, and removeItemById and clear drop entries, with repeated ids logged and skipped. None
 * of these notify the adapter, so callers must refresh the view afterwards.
 */
package com.lorridor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.lorridor.bean.TopicItem;
import com.lorridor.utils.Logger;
import com.lorridor.viewholder.TopicHomeCoverViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FavTopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private List<TopicItem> items = new ArrayList<>();
	private List<String> itemsIds = new ArrayList<>();
	private Context context;

	public FavTopicAdapter(Context context) {
		this.context = context;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new TopicHomeCoverViewHolder(context, parent);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public List<TopicItem> getItems() {
		return items;
	}

	/**
	 * A null or empty list simply leaves the adapter empty. Only the first entry for each id is
	 * kept.
	 */
	public void setItems(List<TopicItem> tItems) {
		items.clear();
		itemsIds.clear();
		if (tItems != null && tItems.size() > 0) {
			for (TopicItem tItem : tItems) {
				if (!itemsIds.contains(tItem.getId())) {
					items.add(tItem);
					itemsIds.add(tItem.getId());
				} else {
					Logger.i(getClass().getSimpleName(), "the same item " + tItem.getId());
				}
			}
		}
	}

	/**
	 * Entries whose id is already held, including repeats within topics, are skipped.
	 */
	public void addItems(List<TopicItem> topics) {
		if (topics != null && topics.size() > 0) {
			for (TopicItem topic : topics) {
				if (!itemsIds.contains(topic.getId())) {
					items.add(topic);
					itemsIds.add(topic.getId());
				} else {
					Logger.i(getClass().getSimpleName(), "the same item " + topic.getId());
				}
			}
		}
	}

	/**
	 * An empty id is ignored; otherwise the first match is removed from each list separately.
	 */
	public void removeItemById(String id) {
		if (TextUtils.isEmpty(id)) {
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			TopicItem topic = items.get(i);
			if (topic.getId().equals(id)) {
				items.remove(i);
				break;
			}
		}

		for (int i = 0; i < itemsIds.size(); i++) {
			String itemId = itemsIds.get(i);
			if (itemId.equals(id)) {
				itemsIds.remove(i);
				break;
			}
		}
	}

	public void clear() {
		items.clear();
		itemsIds.clear();
	}

	/**
	 * Same value as getItemCount, since there is no footer row.
	 */
	public int getTopicsCount() {
		return items.size();
	}
}
