package com.lorridor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;

import com.lorridor.MainTab;
import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.base.BaseActivity;
import com.lorridor.constants.BundleConstants;
import com.lorridor.constants.CommonConstants;
import com.lorridor.fragment.BrandIndexFragment;
import com.lorridor.fragment.ChosenFragment;
import com.lorridor.fragment.FeedFragment;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.NewDataResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;

/**
 * The launcher: the bottom tab bar and the fragment of the tab shown. A link xsj://main?tab=N
 * shows tab N and keeps the link for that tab's fragment (getTabUri) until it removes it.
 * While it runs signed in, the unread counts (607) are asked for at start and every
 * NEW_DATA_INTERVAL, kept on the app and broadcast as "new_message".
 */
public class MainActivity extends BaseActivity {
    private static final int[] TAB_VIEW_IDS = {R.id.tab_index, R.id.tab_chosen, R.id.tab_brand};
    private static final long NEW_DATA_INTERVAL = 60 * 1000;

    private final SparseArray<Uri> tabUris = new SparseArray<>();
    private MainTab currentTab;
    private final Handler handler = new Handler();
    private final Runnable loadNewData = new Runnable() {
        @Override
        public void run() {
            if (XsjApp.getInstance().isLogin()) {
                HttpConnection.getInstance().sendReq(NetworkApi.LOAD_NEW_DATA_TIMING, NewDataResp.class, new NetworkCallback() {
                    @Override
                    public void onResponse(boolean result, Object msgOrBean) {
                        if (result) {
                            NewDataResp resp = (NewDataResp) msgOrBean;
                            XsjApp.getInstance().setNewDataResp(resp);
                            sendBroadcast(new Intent(CommonConstants.NEW_MESSAGE_ACTION)
                                    .putExtra(BundleConstants.BUNDLE_RESP_MESSAGE, resp));
                        }
                    }
                });
            }
            handler.postDelayed(this, NEW_DATA_INTERVAL);
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        getSwipeBackLayout().setEnabled(false);
        for (final MainTab tab : MainTab.values()) {
            findViewById(TAB_VIEW_IDS[tab.getIdx()]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tab == currentTab) {
                        sendBroadcast(new Intent(tab.getReClickAction()));
                    } else {
                        showTab(tab);
                    }
                }
            });
        }
        showTab(readTab(getIntent()));
        loadNewData.run();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(loadNewData);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showTab(readTab(intent));
    }

    private MainTab readTab(Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null || !uri.isHierarchical() || uri.getQueryParameter("tab") == null) {
            return currentTab == null ? MainTab.INDEX : currentTab;
        }
        MainTab tab;
        try {
            tab = MainTab.byIdx(Integer.parseInt(uri.getQueryParameter("tab")));
        } catch (NumberFormatException e) {
            tab = MainTab.INDEX;
        }
        tabUris.put(tab.getIdx(), uri);
        return tab;
    }

    public Uri getTabUri(int idx) {
        return tabUris.get(idx);
    }

    public void removeTabUri(int idx) {
        tabUris.remove(idx);
    }

    private void showTab(MainTab tab) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (MainTab t : MainTab.values()) {
            Fragment f = fm.findFragmentByTag(t.name());
            if (t == tab) {
                if (f == null) {
                    ft.add(R.id.main_content, createFragment(t), t.name());
                } else {
                    ft.show(f);
                }
            } else if (f != null) {
                ft.hide(f);
            }
            findViewById(TAB_VIEW_IDS[t.getIdx()]).setSelected(t == tab);
        }
        ft.commitAllowingStateLoss();
        currentTab = tab;
    }

    private Fragment createFragment(MainTab tab) {
        switch (tab) {
            case INDEX:
                return new FeedFragment();
            case CHOSEN:
                return new ChosenFragment();
            case BRAND:
                return new BrandIndexFragment();
            default:
                return new Fragment();
        }
    }
}
