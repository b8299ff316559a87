package com.lorridor.base;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.lorridor.R;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.NameValuePair;
import com.swipebacklayout.SwipeBackLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every screen's base: the toolbar with its back button and title above the screen's own layout,
 * the xsj:// link that opened the screen and its parameters, a progress view and toasts, and the
 * swipe-back layout around the content.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Colour of the toolbar's back arrow: dark on a light bar, white on a picture.
     */
    public enum BackButtonStyle {
        DARK, WHITE
    }

    /**
     * Where the screen is in its life: RESUME while it is in front.
     */
    public enum ACTIVITY_STATUS {
        CREATE, RESUME, PAUSE, DESTROY
    }

    protected Toolbar toolbar;
    protected ACTIVITY_STATUS mStatus = ACTIVITY_STATUS.CREATE;
    protected TextView tvTitle;
    protected ImageView ivBack;
    /**
     * The query parameters of the link that opened this screen (empty when there was none).
     */
    protected Map<String, String> mUriParams = new LinkedHashMap<>();
    /**
     * Set by a web screen when the page asked for an answer later (e.g. after signing in).
     */
    protected CallBackFunction jsCallBack;

    private Uri uri;
    private View progressView;
    private SwipeBackLayout swipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uri = getIntent() == null ? null : getIntent().getData();
        if (uri != null && uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                mUriParams.put(name, uri.getQueryParameter(name));
            }
        }
        setContentView(R.layout.activity_base);
        ViewGroup content = (ViewGroup) findViewById(R.id.base_content);
        LayoutInflater.from(this).inflate(getLayoutResId(), content, true);
        progressView = findViewById(R.id.base_progress);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvTitle = (TextView) findViewById(R.id.toolbar_title);
        ivBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        if (hasToolbar()) {
            ivBack.setImageResource(getBackButton() == BackButtonStyle.WHITE
                    ? R.drawable.ic_back_white : R.drawable.ic_back_dark);
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else {
            toolbar.setVisibility(View.GONE);
        }
        swipeBackLayout = new SwipeBackLayout(this);
        swipeBackLayout.attachToActivity(this);
        init(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mStatus = ACTIVITY_STATUS.RESUME;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mStatus = ACTIVITY_STATUS.PAUSE;
    }

    @Override
    protected void onDestroy() {
        mStatus = ACTIVITY_STATUS.DESTROY;
        super.onDestroy();
    }

    protected abstract int getLayoutResId();

    protected BackButtonStyle getBackButton() {
        return BackButtonStyle.DARK;
    }

    protected String getTag() {
        return getClass().getSimpleName();
    }

    public boolean hasToolbar() {
        return true;
    }

    /**
     * Finds the views of getLayoutResId(); called at the end of onCreate.
     */
    protected void init(Bundle savedInstanceState) {
    }

    /**
     * Loads the screen's data; the subclass calls it (and calls it again to reload).
     */
    public void initData() {
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    /**
     * Keeps the page's answer function until the screen has the answer (e.g. after signing in).
     */
    public void setJsCallBack(CallBackFunction jsCallBack) {
        this.jsCallBack = jsCallBack;
    }

    /**
     * Shows the text as the toolbar's title.
     */
    public void setTextTitle(String title) {
        setTitle(title);
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * The link's parameters followed by the given ones; a given one replaces the link's parameter
     * of the same name.
     */
    public NameValuePair[] getUriParams(NameValuePair... extra) {
        List<NameValuePair> pairs = new ArrayList<>();
        for (Map.Entry<String, String> e : mUriParams.entrySet()) {
            boolean replaced = false;
            if (extra != null) {
                for (NameValuePair p : extra) {
                    replaced |= p != null && e.getKey().equals(p.getName());
                }
            }
            if (!replaced) {
                pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
            }
        }
        if (extra != null) {
            for (NameValuePair p : extra) {
                if (p != null) {
                    pairs.add(p);
                }
            }
        }
        return pairs.toArray(new NameValuePair[pairs.size()]);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    public void showProgressPink() {
        showProgress();
    }

    public void hideProgressPink() {
        hideProgress();
    }

    public void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    /**
     * Fades the toolbar's background and title to alpha (0-255), the back button with them.
     */
    public void setToolbarAlphaWithAnim(int alpha) {
        setToolbarAlpha(alpha, true);
    }

    /**
     * Fades the toolbar's background and title; the back button stays fully shown.
     */
    public void setToolbarAlphaHoldBackButton(int alpha) {
        setToolbarAlpha(alpha, false);
        ivBack.setAlpha(1f);
    }

    /**
     * Fades the toolbar's background and title; the back button is left as it is.
     */
    public void setToolbarAlphaWithoutButton(int alpha) {
        setToolbarAlpha(alpha, false);
    }

    /**
     * Shows the toolbar fully again: opaque background and title, the back button shown.
     */
    public void resetToolbar() {
        setToolbarAlpha(255, true);
        ivBack.setVisibility(hasToolbar() ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the picture resId as the toolbar's left (back) button.
     */
    public void setLeftBackground(int resId) {
        ivBack.setImageResource(resId);
    }

    /**
     * What a tap on the toolbar's left button does instead of going back.
     */
    public void setLeftImageOnclick(View.OnClickListener listener) {
        ivBack.setOnClickListener(listener);
    }

    private void setToolbarAlpha(int alpha, boolean withButton) {
        if (toolbar.getBackground() != null) {
            toolbar.getBackground().mutate().setAlpha(alpha);
        }
        tvTitle.setAlpha(alpha / 255f);
        if (withButton) {
            ivBack.setAlpha(alpha / 255f);
        }
    }
}
