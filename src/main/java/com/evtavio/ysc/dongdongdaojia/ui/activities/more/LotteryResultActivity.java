/*
 * Shows the outcome of one lottery draw, using the type, name and value extras that
 * LotteryActivity puts in the launching intent. Its only exit control is the retry text, which
 * finishes the screen and returns control to the lottery screen so it can stop its animation.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;

public class LotteryResultActivity extends Activity {
    public static final String INTENT_TYPE = "window_type";
    public static final String INTENT_NAME = "ticket_name";
    public static final String INTENT_VALUE = "ticket_value";

    private View resultBoxView;
    private View result1BoxView;
    private TextView nameTextView;
    private TextView valueTextView;
    private TextView value1TextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery_result);
        // Touches outside the window do not close the screen, so the user must press retry.
        setFinishOnTouchOutside(false);

        findViewById(R.id.retryTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        resultBoxView = findViewById(R.id.resultBoxView);
        result1BoxView = findViewById(R.id.result1BoxView);
        nameTextView = (TextView) findViewById(R.id.nameTextView);
        valueTextView = (TextView) findViewById(R.id.valueTextView);
        value1TextView = (TextView) findViewById(R.id.value1TextView);

        int type = getIntent().getIntExtra(INTENT_TYPE, 0);
        String name = getIntent().getStringExtra(INTENT_NAME);
        String value = getIntent().getStringExtra(INTENT_VALUE);
        // Type 2 shows the two-field box with both name and value. Any other type, including 0
        // when the extra is missing, shows the single-field box, and name is not displayed.
        if (type == 2) {
            resultBoxView.setVisibility(View.VISIBLE);
            result1BoxView.setVisibility(View.GONE);
            nameTextView.setText(name);
            valueTextView.setText(value);
        } else {
            result1BoxView.setVisibility(View.VISIBLE);
            resultBoxView.setVisibility(View.GONE);
            value1TextView.setText(value);
        }
    }
}
