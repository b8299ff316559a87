/*
 * Runs a chat-style feedback screen that keeps every message in the in-memory list
 * suggestionsInfos, which the activity appends to and the inner adapter renders. Type 1 entries
 * are the user's submissions and type 0 entries are canned reply strings. A greeting is posted one
 * second after init, and each user message gets a fixed reply one second after it is sent. The
 * keyboard send action and the send button share one path: read the text, show a toast if it is
 * empty, otherwise append it, record it through StatisticsUtils and clear the field. Every change
 * to the list is followed by notifyDataSetChanged, because the adapter reads the list directly.
 */
package com.lorridor.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.base.BaseActivity;
import com.lorridor.bean.SuggestionsInfo;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.ui.utils.CircleTransform;

import java.util.ArrayList;
import java.util.List;

public class SuggestionActivity extends BaseActivity {

    private ListView                listView;
    private SuggestionAdapter       adapter;
    private EditText                etContent;
    private ImageView               ivUserAvatar;
    private Button                  btnSend;
    /**
     * Both submit paths overwrite this with the current field text before reading it, so it only
     * ever holds the most recent submission.
     */
    private String                  content;
    /**
     * Backing list for SuggestionAdapter, appended to only. Entries of type 0 render as reply rows
     * and type 1 as user rows; any other type leaves a recycled row's visibility as it was.
     */
    private List<SuggestionsInfo>   suggestionsInfos = new ArrayList<>();

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    protected BackButtonStyle getBackButton() {
        return BackButtonStyle.DARK;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_suggestion_index;
    }

    @Override
    protected String getTag() {
        return "SuggestionActivity";
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        listView = (ListView) findViewById(R.id.list_view);
        adapter = new SuggestionAdapter();
        listView.setAdapter(adapter);
        // Posting with a 1000 ms delay to the list view's queue adds the greeting only after setup
        // finishes, so it arrives like a reply rather than being present from the start.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                addServerHi();
                adapter.notifyDataSetChanged();
            }
        },1000);
        etContent = (EditText) findViewById(R.id.et_content);
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the send action is handled. Returning true consumes it after a successful
                // submit, while empty text or any other action returns false and leaves the event
                // to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    content = etContent.getText().toString();
                    if (!TextUtils.isEmpty(content)) {
                        addUserContent(content);
                        StatisticsUtils.addSuggestionMessage(getApplicationContext(), content);
                        // Clearing is safe at this point because the text was already copied into
                        // content and passed to addUserContent.
                        etContent.setText("");
                        return true;
                    } else {
                        showToast(getString(R.string.input_suggestion));
                        return false;
                    }
                }
                return false;
            }
        });
        ivUserAvatar = (ImageView) findViewById(R.id.iv_user_avatar);
        // The avatar is loaded through the app's Picasso instance, cropped by CircleTransform,
        // only when user info exists and has a non-empty avatar; otherwise the layout's own image
        // stays.
        if (XsjApp.getInstance().userInfo != null && !TextUtils.isEmpty(XsjApp.getInstance().userInfo.getAvatar())) {
            XsjApp.getInstance().getPicasso().load(XsjApp.getInstance().userInfo.getAvatar()).transform(new CircleTransform()).into(ivUserAvatar);
        }
        btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content = etContent.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    addUserContent(content);
                    StatisticsUtils.addSuggestionMessage(getApplicationContext(), content);
                    etContent.setText("");
                } else {
                    showToast(getString(R.string.input_suggestion));
                }
            }
        });
        setTextTitle(getString(R.string.mine_suggestion));
    }

    /**
     * Appends the user's message as type 1, refreshes the list and scrolls to the end by passing
     * the list size, which is one past the last index.
     */
    private void addUserContent(String content) {
        SuggestionsInfo info = new SuggestionsInfo();
        info.setContent(content);
        info.setType(1);
        suggestionsInfos.add(info);
        adapter.notifyDataSetChanged();
        listView.setSelection(suggestionsInfos.size());
        // Each call schedules its own reply. Two quick sends therefore queue two replies, each
        // arriving one second after its message, so the list order can become user, user, reply,
        // reply.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                addServerResp();
                adapter.notifyDataSetChanged();
                listView.setSelection(suggestionsInfos.size());
            }
        }, 1000);
    }

    /**
     * Appends the fixed reply as type 0 without notifying the adapter; the caller in
     * addUserContent refreshes and scrolls afterwards.
     */
    private void addServerResp() {
        String serverHi = getResources().getString(R.string.server_back);
        SuggestionsInfo info = new SuggestionsInfo();
        info.setType(0);
        info.setContent(serverHi);
        suggestionsInfos.add(info);
    }

    /**
     * Like addServerResp but with the opening greeting string; the delayed runnable in init does
     * the refresh.
     */
    private void addServerHi() {
        String serverHi = getResources().getString(R.string.first_server_words);
        SuggestionsInfo info = new SuggestionsInfo();
        info.setType(0);
        info.setContent(serverHi);
        suggestionsInfos.add(info);
    }

    class SuggestionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return suggestionsInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return suggestionsInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids; since entries are only appended, a position keeps referring
            // to the same entry.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SuggestionsInfo info = suggestionsInfos.get(position);
            ViewHolder viewHolder;
            int currentItemType = info.getType();
            // A row is inflated only when no recycled view is offered; its child views are looked
            // up once and cached on the row through setTag so reuse skips findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(SuggestionActivity.this).inflate(R.layout.suggetion_item,parent,false);
                viewHolder = new ViewHolder();
                viewHolder.llServerLayout = (LinearLayout) convertView.findViewById(R.id.ll_server_layout);
                viewHolder.rlUserLayout = (RelativeLayout) convertView.findViewById(R.id.ll_user_layout);
                viewHolder.ivServerAvatar = (ImageView) convertView.findViewById(R.id.iv_server_avatar);
                viewHolder.ivUserAvatar = (ImageView) convertView.findViewById(R.id.iv_user_avatar);
                viewHolder.tvServerContent = (TextView) convertView.findViewById(R.id.tv_server_content);
                viewHolder.tvUserContent = (TextView) convertView.findViewById(R.id.tv_user_content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Both branches set the visibility of both layouts, because a recycled row may last
            // have shown the other message type.
            if (currentItemType == 0) {
                viewHolder.rlUserLayout.setVisibility(View.GONE);
                viewHolder.llServerLayout.setVisibility(View.VISIBLE);
                viewHolder.tvServerContent.setText(info.getContent());
            } else if (currentItemType == 1){
                viewHolder.rlUserLayout.setVisibility(View.VISIBLE);
                viewHolder.llServerLayout.setVisibility(View.GONE);
                // The avatar is requested again on every bind of a user row, using the same null
                // and empty checks as in init.
                if (XsjApp.getInstance().userInfo != null && !TextUtils.isEmpty(XsjApp.getInstance().userInfo.getAvatar())) {
                    XsjApp.getInstance().getPicasso().load(XsjApp.getInstance().userInfo.getAvatar()).transform(new CircleTransform()).into(viewHolder.ivUserAvatar);
                }
                viewHolder.tvUserContent.setText(info.getContent());
            }
            return convertView;
        }
    }

    /**
     * Holds the child views of one inflated suggetion_item row, stored as the row's tag and read
     * back when the row is recycled.
     */
    class ViewHolder {
        LinearLayout        llServerLayout;
        RelativeLayout      rlUserLayout;
        ImageView           ivServerAvatar;
        ImageView           ivUserAvatar;
        TextView            tvServerContent;
        TextView            tvUserContent;
    }
}
