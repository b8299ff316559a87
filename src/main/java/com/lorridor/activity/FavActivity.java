/*
 * Hosts two favourites tabs in one container and switches between a lazily created FavorFragment
 * and FavStyleFragment as the indicator tabs are tapped, with mPosition recording the tab shown. A
 * receiver listens for the login broadcast. When a user is logged in, it removes and cleans the
 * fragments and sets hasDataChange, and the next onResume puts the fragment for mPosition back
 * into the container. The receiver is registered in onCreate and unregistered in onDestroy, so it
 * lives as long as the activity.
 */
package com.lorridor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.base.BaseActivity;
import com.lorridor.fragment.FavStyleFragment;
import com.lorridor.fragment.FavorFragment;
import com.lorridor.ui.widget.ViewPagerIndicator;

import java.util.Arrays;

/**
 * 收藏
 */
public class FavActivity extends BaseActivity implements ViewPagerIndicator.OnItemClickListener {
    /**
     * Index of the tab in the container: 0 for FavorFragment, 1 for FavStyleFragment.
     */
    private int mPosition;
    private FavorFragment favorFragment;
    private FavStyleFragment favStyleFragment;
    /**
     * Set by the receiver and cleared in onResume once the current tab's fragment is put back.
     */
    private boolean hasDataChange=false;//是否有数据改变
    private FavReceiver receiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver=new FavReceiver();
        registerReceiver(receiver,new IntentFilter("user_login_action"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        mPosition = 0;
        ViewPagerIndicator indicator= (ViewPagerIndicator) findViewById(R.id.indicator);
        indicator.setOnItemClickListener(this);
        indicator.setTabItemTitles(Arrays.asList(getResources().getStringArray(R.array.fav_title_indicator)),0);
        // After recreation the fragment manager restores the fragments it held, so adding only on
        // a fresh start keeps a second FavorFragment out of the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, getFavorFragment()).commitAllowingStateLoss();
        }
    }

    /**
     * Creates the fragment once and reuses it, so tab switches and onResume show the same
     * instance. Its arguments ask it not to show its own indicator.
     */
    public FavorFragment getFavorFragment(){
        if (favorFragment==null){
            favorFragment = new FavorFragment();
            Bundle b=new Bundle();
            b.putBoolean("show_indicator",false);
            favorFragment.setArguments(b);
        }
        return favorFragment;
    }

    public FavStyleFragment getFavStyleFragment(){
        if (favStyleFragment==null){
            favStyleFragment = new FavStyleFragment();
        }
        return favStyleFragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasDataChange) {
            hasDataChange=false;
            // Replace rather than add, so whatever is in the container is swapped for the fragment
            // of the tab that was shown before login.
            if (mPosition==0){
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, getFavorFragment()).commitAllowingStateLoss();
            }else {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, getFavStyleFragment()).commitAllowingStateLoss();
            }
        }
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fav_layout;
    }

    @Override
    protected String getTag() {
        return "FavActivity";
    }

    @Override
    protected BackButtonStyle getBackButton() {
        return BackButtonStyle.DARK;
    }

    @Override
    public void onItemClick(int position) {
        // Tapping the current tab does nothing, and no transaction starts while the activity is
        // finishing. A position other than 0 or 1 updates mPosition without changing the
        // container.
        if (position != mPosition) {
            if (!isFinishing()) {
                if (position==0){
                    // Like tab 1, switching back to tab 0 does not add to the back stack.
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, getFavorFragment()).commitAllowingStateLoss();
                }else if(position==1){
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, getFavStyleFragment()).commitAllowingStateLoss();
                }
                mPosition = position;
            }
        }
    }

    class FavReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent!=null){
                String action=intent.getAction();
                if ("user_login_action".equals(action)){
                    // This only acts when the user is logged in. The fragments are removed and
                    // cleaned but kept, so onResume adds the same instances back with new views.
                    if (XsjApp.getInstance().isLogin()&& (getSupportFragmentManager().getFragments()!=null)){
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        for (Fragment f : getSupportFragmentManager().getFragments()) {
                            ft.remove(f);
                        }
                        ft.commitAllowingStateLoss();//!!!销毁旧的Fragment
                        if (favorFragment!=null){
                            favorFragment.clean();
                        }
                        if (favStyleFragment!=null){
                            favStyleFragment.clean();
                        }
                        // The flag defers re-adding to onResume, which runs when this activity
                        // comes back to the foreground.
                        hasDataChange=true;


                    }
                }
            }
        }
    }

}
