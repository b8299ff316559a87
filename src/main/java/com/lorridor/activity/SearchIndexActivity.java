package com.lorridor.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lorridor.R;
import com.lorridor.base.BaseActivity;
import com.lorridor.bean.FeedItem;
import com.lorridor.bean.FeedWall;
import com.lorridor.fragment.SearchFeedFragment;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.utils.UIHelper;

import java.util.ArrayList;

/**
 * The search screen (xsj://search_index?type=…): a keyword box. Type "1" (goods) opens the goods
 * results for the keyword; type "0" (articles) asks for the first page of matching articles and
 * shows them below the box in a SearchFeedFragment, which pages on by itself.
 */
public class SearchIndexActivity extends BaseActivity {
    private static final String TYPE_ARTICLE = "0";

    private EditText etKeyword;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = mUriParams.get("type");
        setTextTitle(getString(TYPE_ARTICLE.equals(type)
                ? R.string.search_index_title_article : R.string.search_index_title_goods));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search_index;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        etKeyword = (EditText) findViewById(R.id.et_search_keyword);
        etKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.tv_search_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    private void search() {
        String q = etKeyword.getText().toString().trim();
        if (TextUtils.isEmpty(q)) {
            showToast(R.string.search_index_hint);
            return;
        }
        if (TYPE_ARTICLE.equals(type)) {
            searchArticles(q);
        } else {
            UIHelper.startActivity(this, "xsj://search_result?q=" + Uri.encode(q));
        }
    }

    /**
     * 532 with the keyword: the first page of articles, handed to a new results fragment.
     */
    private void searchArticles(String q) {
        showProgress();
        HttpConnection.getInstance().sendReq(NetworkApi.REQ_SEARCH_ARTICLE, FeedWall.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                hideProgress();
                if (isFinishing()) {
                    return;
                }
                if (result) {
                    FeedWall wall = (FeedWall) msgOrBean;
                    SearchFeedFragment fragment = new SearchFeedFragment();
                    fragment.setFeeds(wall.getFeeds() == null ? new ArrayList<FeedItem>() : wall.getFeeds());
                    fragment.setWp(wall.getWp());
                    fragment.setIsEnd(wall.isEnd());
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fl_search_result, fragment).commitAllowingStateLoss();
                } else {
                    showToast(msgOrBean.toString());
                }
            }
        }, new BasicNameValuePair("q", q));
    }
}
