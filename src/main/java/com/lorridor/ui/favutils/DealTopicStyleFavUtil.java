package com.lorridor.ui.favutils;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorridor.bean.TopicStyleItem;

/**
 * Toggles the favourite of a style shown in a topic (TopicStyleItem) the way DealStyleFavUtil does.
 */
public class DealTopicStyleFavUtil {

    public static void deal(Activity activity, TopicStyleItem item, TextView tvFavNum, ViewGroup container,
                            ImageView imageView, int duration, float fromDegree, float toDegree) {
        DealStyleFavUtil.dealStyle(activity, item, tvFavNum, container, imageView, duration, fromDegree, toDegree);
    }
}
