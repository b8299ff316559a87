/*
 * Shows one style's details in a single-column RecyclerView filled by one request keyed by the
 * "styleId" URI parameter. init builds the views and adapter that the callback in initData later
 * fills. An optional "scroll_to_comment" extra makes the first response jump to the first comment.
 * A scroll listener drives the toolbar alpha from 0 to 255 as item 0 leaves the screen and shows
 * the back-to-top and feedback buttons on upward scrolls. Two adapter callbacks snap the list to
 * position 2 below the toolbar.
 */
package com.lorridor.activity;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lorridor.R;
import com.lorridor.adapter.StyleViewAdapter;
import com.lorridor.base.BaseActivity;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.StyleDetailResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.utils.UIHelper;

public class StyleDetailActivity extends BaseActivity implements StyleViewAdapter.OnStyleViewClickListener {

    private RecyclerView recyclerView;
    private StyleViewAdapter adapter;

    private ImageView ivFeedBack;
    private ImageView ivBackTop;

    private LinearLayoutManager linearLayoutManager;

    /**
     * Set while a detail request is in flight so repeated initData calls don't send overlapping
     * requests; the callback clears it on success and on failure.
     */
    private boolean isLoading;

    private String styleId;
    /**
     * True only when the launching intent carried scroll_to_comment=true; the first response
     * consumes it.
     */
    private boolean needToScroll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        styleId = mUriParams.get("styleId");
        // When extras are present but the flag is false or absent, needToScroll keeps its default
        // of false.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getBoolean("scroll_to_comment")) {
                needToScroll = true;
            }
        } else {
            needToScroll = false;
        }

        initData();
    }

    @Override
    public void initData() {
        if (!isLoading) {
            showProgress();
            isLoading = true;
            HttpConnection.getInstance().sendReq(NetworkApi.STYLE_DETAIL_REQ, StyleDetailResp.class, new NetworkCallback() {
                @Override
                public void onResponse(boolean result, Object msgOrBean) {
                    if (result) {
                        StyleDetailResp resp = (StyleDetailResp) msgOrBean;
                        if (resp != null) {
                            // The adapter receives the comment end flag and the whole response,
                            // and notifyDataSetChanged then rebinds every row from them.
                            adapter.setIsEnd(resp.isCmtIsEnd());
                            adapter.setResp(resp);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // On failure msgOrBean carries the error message rather than a bean, so it
                        // is shown as a toast and the adapter keeps its current data.
                        showToast(msgOrBean.toString());
                    }
                    hideProgress();
                    isLoading = false;

                    // Jump to the first comment, re-applying the offset a few times until the layout settles
                    if (needToScroll) {
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setToolbarAlphaWithoutButton(255);
                                // The toolbar is forced opaque, and its height is used as the
                                // offset, so the first comment lands just below the toolbar rather
                                // than under it.
                                linearLayoutManager.scrollToPositionWithOffset(adapter.getFirstCommentPosition(), toolbar.getHeight());
                                recyclerView.smoothScrollToPosition(adapter.getFirstCommentPosition());
                                recyclerView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setToolbarAlphaWithoutButton(255);
                                        // stopScroll cancels the smooth scroll started earlier so
                                        // it can't carry the list past the position snapped to on
                                        // the next line.
                                        recyclerView.stopScroll();
                                        linearLayoutManager.scrollToPositionWithOffset(adapter.getFirstCommentPosition(), toolbar.getHeight());
                                        recyclerView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                setToolbarAlphaWithoutButton(255);
                                                recyclerView.stopScroll();
                                                linearLayoutManager.scrollToPositionWithOffset(adapter.getFirstCommentPosition(), toolbar.getHeight());
                                            }
                                        }, 100);
                                    }
                                }, 100);
                            }
                        }, 500);
                        // Reset right after scheduling, so only the first response after launch
                        // triggers the jump; the runnables already posted still run.
                        needToScroll = false;
                    }
                }
            }, getUriParams(new BasicNameValuePair[]{new BasicNameValuePair("styleId", styleId)}));
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        toolbar.setClickable(false);
        // Swallow touches on the toolbar
        toolbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ivBackTop = (ImageView) findViewById(R.id.iv_back_top);
        ivBackTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both floating buttons are hidden at once; the scroll listener shows them again
                // only on a later upward scroll.
                ivBackTop.setVisibility(View.GONE);
                ivFeedBack.setVisibility(View.GONE);

                recyclerView.smoothScrollToPosition(0);
                // After 600 ms an exact jump to position 0 finishes the trip if the smooth scroll
                // stopped short. The button is hidden again because the upward scroll events
                // during the animation can have made it visible.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollToPosition(0);
                        adapter.notifyDataSetChanged();
                        ivBackTop.setVisibility(View.GONE);
                    }
                }, 600);
            }
        });

        ivFeedBack = (ImageView) findViewById(R.id.iv_feedback);
        ivFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.jumpToHistory(StyleDetailActivity.this);
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        adapter = new StyleViewAdapter(this);
        adapter.setActivity(this);
        adapter.setOnStyleViewClickListener(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // The toolbar starts fully transparent; the scroll listener below raises it as the first
        // item leaves.
        setToolbarAlphaWithoutButton(0);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Fade the toolbar in while the cover item scrolls out of view
                int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                // Alpha ramps while item 0 is on screen. Past it, the toolbar is made fully
                // opaque.
                if (firstVisibleItem == 0) {
                    // scrollY is how far item 0's top has moved above the list's top, e.g. a top
                    // of -120 gives 120.
                    int scrollY = -recyclerView.getChildAt(0).getTop();
                    int coverImageH = recyclerView.getChildAt(0).getMeasuredHeight();
                    // An unmeasured first child (height 0) falls back to 510. Otherwise the fade
                    // distance is the item height minus the toolbar height, so full opacity
                    // arrives as the item's bottom meets the toolbar's bottom, e.g. 600 - 90 =
                    // 510.
                    if (coverImageH == 0) {
                        coverImageH = 510;
                    } else {
                        coverImageH = coverImageH - toolbar.getHeight();
                    }
                    if (coverImageH >= scrollY && scrollY >= 0) {
                        // The ramp is linear: scrollY 255 over coverImageH 510 gives 255/510*255 =
                        // 127 after truncation, and scrollY equal to coverImageH gives 255.
                        int alpha = (int) (scrollY * 1.0f / coverImageH * 0xff);
                        setToolbarAlphaWithoutButton(alpha);
                    } else if (scrollY > coverImageH) {
                        setToolbarAlphaWithoutButton(255);
                    }
                } else if (firstVisibleItem > 0) {
                    setToolbarAlphaWithoutButton(255);
                }

                // onScroll receives the last completely visible position, not the first, together
                // with this frame's dy.
                int lastVisiblePosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();

                onScroll(lastVisiblePosition, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves touch handling to the RecyclerView itself.
                return false;
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Both buttons show only while scrolling up (scrollY is the dy, so it must be negative) with
     * the given position past 2. A zero or downward scroll, or a position of 2 or less, hides
     * them; e.g. dy -8 at position 5 shows them, and dy 0 at position 5 hides them.
     */
    public void onScroll(int firstVisibleItem, int scrollY) {
        if (scrollY < 0 && firstVisibleItem > 2) {
            ivBackTop.setVisibility(View.VISIBLE);
            ivFeedBack.setVisibility(View.VISIBLE);
        } else {
            ivBackTop.setVisibility(View.GONE);
            ivFeedBack.setVisibility(View.GONE);
        }
    }
    
    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_style_detail;
    }

    @Override
    protected String getTag() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected BackButtonStyle getBackButton() {
        return BackButtonStyle.DARK;
    }

    @Override
    public void onClickIndicator() {
        // Posted to run after the current click is handled. It smooth-scrolls toward position 2,
        // then 100 ms later stops and jumps exactly, leaving room above item 2 for the toolbar
        // plus adapter.getGroupItemHeight().
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollToPosition(2);
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setToolbarAlphaWithoutButton(255);
                        recyclerView.stopScroll();
                        linearLayoutManager.scrollToPositionWithOffset(2, toolbar.getHeight() + adapter.getGroupItemHeight());
                    }
                }, 100);
            }
        });
    }

    /**
     * Uses the same two-step jump as onClickIndicator, to position 2 with the same offset.
     */
    @Override
    public void onClickStyleLabel() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollToPosition(2);
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setToolbarAlphaWithoutButton(255);
                        recyclerView.stopScroll();
                        linearLayoutManager.scrollToPositionWithOffset(2, toolbar.getHeight() + adapter.getGroupItemHeight());
                    }
                }, 100);
            }
        });
    }
}
