package cn.dalvavex.infiniteindicator.slideview;

import android.content.Context;

import com.lorridor.R;

/**
 * Slide for goods and detail pictures: the whole picture is shown, fitted inside the slide,
 * rather than cropped to fill it.
 */
public class ItemDetailSliderView extends DefaultSliderView {

    public ItemDetailSliderView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.render_type_item_detail;
    }
}
