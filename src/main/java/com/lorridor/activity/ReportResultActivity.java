package com.lorridor.activity;

import android.os.Bundle;

import com.lorridor.R;
import com.lorridor.base.BaseActivity;

/**
 * Shown after a report was sent (xsj://report_result): says the report was received and will be
 * looked at.
 */
public class ReportResultActivity extends BaseActivity {

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setTextTitle(getString(R.string.report_result_title));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_report_result;
    }
}
