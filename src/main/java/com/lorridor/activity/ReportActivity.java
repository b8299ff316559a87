/*
 * Lets the user report an object by picking one of five reasons and submitting it. onCreate reads
 * objId and type from the launching intent's extras. init binds the five reason rows, their
 * indicator images and the submit button to onClick, and selects the first reason by default.
 * onClick either moves the single selected indicator and sets reasonId, or posts objId, type and
 * reasonId to TOPIC_COMMENT_REPORT. A successful post opens the report_result URI and closes this
 * page.
 */
package com.lorridor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorridor.R;
import com.lorridor.base.BaseActivity;
import com.lorridor.network.HttpType;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BaseReq;
import com.lorridor.network.bean.CommentResultResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.utils.UIHelper;

public class ReportActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Five clickable rows. Row llreasonN pairs with indicator reason(N-1)Img and with id
     * REPORT_REASON_(N-1).
     */
    private LinearLayout llreason1;
    private LinearLayout llreason2;
    private LinearLayout llreason3;
    private LinearLayout llreason4;
    private LinearLayout llreason5;

    // 切换选择
    private ImageView reason0Img;
    private ImageView reason1Img;
    private ImageView reason2Img;
    private ImageView reason3Img;
    private ImageView reason4Img;

    /**
     * Reason ids sent to the server, "1" to "5" in row order.
     */
    private final String REPORT_REASON_0 = "1";
    private final String REPORT_REASON_1 = "2";
    private final String REPORT_REASON_2 = "3";
    private final String REPORT_REASON_3 = "4";
    private final String REPORT_REASON_4 = "5";
    /**
     * The currently selected reason id. It is never null after init, because the first reason is
     * preselected.
     */
    private String reasonId;
    private TextView submit;

    private String objId;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras, objId stays null and the submit branch then refuses to send.
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            objId = bundle.getString("objId");
            type = bundle.getString("type");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // The touch listener returns true, so touches that reach the toolbar itself are consumed
        // and do nothing.
        toolbar.setClickable(false);
        toolbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        setTextTitle("投诉举报");
        llreason1 = (LinearLayout) findViewById(R.id.ll_report_reason_1);
        llreason2 = (LinearLayout) findViewById(R.id.ll_report_reason_2);
        llreason3 = (LinearLayout) findViewById(R.id.ll_report_reason_3);
        llreason4 = (LinearLayout) findViewById(R.id.ll_report_reason_4);
        llreason5 = (LinearLayout) findViewById(R.id.ll_report_reason_5);
        reason0Img = (ImageView) findViewById(R.id.ll_report_reason_1_img);
        reason1Img = (ImageView) findViewById(R.id.ll_report_reason_2_img);
        reason2Img = (ImageView) findViewById(R.id.ll_report_reason_3_img);
        reason3Img = (ImageView) findViewById(R.id.ll_report_reason_4_img);
        reason4Img = (ImageView) findViewById(R.id.ll_report_reason_5_img);
        submit = (TextView) findViewById(R.id.btn_report_submit);
        llreason1.setOnClickListener(this);
        llreason2.setOnClickListener(this);
        llreason3.setOnClickListener(this);
        llreason4.setOnClickListener(this);
        llreason5.setOnClickListener(this);
        submit.setOnClickListener(this);
        // 默认第一个被选中
        reason0Img.setImageResource(R.drawable.circle_selected);
        reasonId = REPORT_REASON_0;

    }


    @Override
    protected BackButtonStyle getBackButton() {
        return BackButtonStyle.DARK;
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_report;
    }

    @Override
    protected String getTag() {
        return getClass().getSimpleName();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ll_report_reason_1:
                // resetImg clears all five indicators first, so exactly one shows as selected
                // after each click.
                resetImg();
                reason0Img.setImageResource(R.drawable.circle_selected);
                reasonId = REPORT_REASON_0;
                break;

            case R.id.ll_report_reason_2:
                resetImg();
                reason1Img.setImageResource(R.drawable.circle_selected);
                reasonId = REPORT_REASON_1;
                break;

            case R.id.ll_report_reason_3:
                resetImg();
                reason2Img.setImageResource(R.drawable.circle_selected);
                reasonId = REPORT_REASON_2;
                break;

            case R.id.ll_report_reason_4:
                resetImg();
                reason3Img.setImageResource(R.drawable.circle_selected);
                reasonId = REPORT_REASON_3;
                break;

            case R.id.ll_report_reason_5:
                resetImg();
                reason4Img.setImageResource(R.drawable.circle_selected);
                reasonId = REPORT_REASON_4;
                break;

            // 提交
            case R.id.btn_report_submit:
                // 在onResponse之前不能二次提交
                submit.setClickable(false);

                // objId must be present; type is sent as given, even when it is null or empty.
                if (!TextUtils.isEmpty(objId) && !TextUtils.isEmpty(reasonId)) {
                    BaseReq req = new BaseReq();
                    req.addContent("objId", objId);
                    req.addContent("type", type);
                    req.addContent("reasonId", reasonId);

                    HttpConnection.getInstance().sendPostReq(NetworkApi.TOPIC_COMMENT_REPORT, HttpType.POST, CommentResultResp.class, new NetworkCallback() {
                        @Override
                        public void onResponse(boolean result, Object msgOrBean) {
                            if (result) {
                                // The result page is opened by URI and this page is finished, so
                                // going back skips the report form.
                                UIHelper.jumpByUri(ReportActivity.this, "xsj://report_result");
                                ReportActivity.this.finish();
                            } else {
                                showToast(msgOrBean.toString());
                            }
                            // The button is re-enabled after either outcome, so a failed report
                            // can be retried.
                            submit.setClickable(true);
                        }
                    }, req.getContent());

                } else {
                    // Nothing was sent, so the button is released right away.
                    submit.setClickable(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets every indicator to the unselected image; each caller then marks one of them as
     * selected.
     */
    public void resetImg() {
        reason0Img.setImageResource(R.drawable.circle_normal);
        reason1Img.setImageResource(R.drawable.circle_normal);
        reason2Img.setImageResource(R.drawable.circle_normal);
        reason3Img.setImageResource(R.drawable.circle_normal);
        reason4Img.setImageResource(R.drawable.circle_normal);
    }
}
