/*
 * Lets the user edit one text value passed in through the launching intent. onCreate reads the
 * "remark", "hint", "maxLength" and "title" extras, fills the field with them and sets up both
 * title-bar actions. The right action returns the edited text under "remark" with RESULT_OK, and
 * back returns RESULT_CANCELED with no data. onResume and onPause log analytics under pageKey, and
 * finish hides the soft keyboard on every exit path.
 */
package com.caltarel.meishi.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.util.CommonUtils;

public class EditTextActivity extends BaseActivity {

    String hint;
    /**
     * -1 means no length limit; it is also the default when the intent has no maxLength extra, so
     * callers that omit it get no filter.
     */
    int maxLength = -1;
    /**
     * Key under which every analytics event of this screen is recorded.
     */
    String pageKey = "ms_signature";
    EditText remarkEditText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text);
        remarkEditText = (EditText) findViewById(R.id.et_remark);
        String info = getIntent().getStringExtra("remark");
        // A missing remark leaves the field empty rather than showing the text "null".
        if(info != null)
            remarkEditText.setText(info);
        hint = getIntent().getStringExtra("hint");
        maxLength = getIntent().getIntExtra("maxLength",-1);
        if(!TextUtils.isEmpty(hint)){
            remarkEditText.setHint(hint);
        }
        // With maxLength 20, the LengthFilter cuts typed or pasted input at 20 characters;
        // setFilters replaces any filters the field already had.
        if(maxLength != -1){
            remarkEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        }

        findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        TextView pre = (TextView)findViewById(R.id.tv_pre_title);

        pre.setText(CommonUtils.getFourSpaces(getIntent()));

        TextView middleText = (TextView) findViewById(R.id.tv_title_middle);

        String title =  getIntent().getStringExtra("title");

        if(!TextUtils.isEmpty(title)){
            middleText.setText(title);
        }else{
            // Set explicitly so that whatever text the view held is replaced when no title is
            // passed.
            middleText.setText("");
        }

        TextView rightText = (TextView) findViewById(R.id.tv_title_right);
        rightText.setTextColor(Color.parseColor("#FF5151"));
        rightText.setText("完成");
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The text goes back under the same "remark" key it arrived under, so the caller
                // reads both with one key; it may be an empty string.
                intent.putExtra("remark", remarkEditText.getText().toString());
                setResult(RESULT_OK, intent);
                StatisticsHelper.logEvent(EditTextActivity.this, pageKey, "submit_data");
                finish();
            }
        });

        // Focus goes to the field so typing can start at once.
        remarkEditText.requestFocus();
    }

    @Override
    protected void onResume() {
        StatisticsHelper.recordEvent(pageKey);
        StatisticsHelper.logEvent(this, pageKey, "page_show");
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatisticsHelper.recordPageView(pageKey);
        super.onPause();
    }

    @Override
    public void finish() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Done in finish rather than in each click handler, so back, done and any other call to
        // finish all dismiss the keyboard.
        imm.hideSoftInputFromWindow(remarkEditText.getWindowToken(), 0);
        super.finish();
    }
}
