/*
 * Screen whose only behaviour is to give the base activity the evaluation index layout and a log
 * tag.
 */
package com.lorridor.activity;

import com.lorridor.R;
import com.lorridor.base.BaseActivity;

public class EvaluationActivity extends BaseActivity {
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_evaluation_index;
    }

    @Override
    protected String getTag() {
        return getClass().getSimpleName();
    }
}
