/*
 * Opens whichever activity the serialized ClickInfo in the jump extra names by its class name,
 * copying pre_title and every property entry into the new intent as extras, then always finishes.
 */
package com.caltarel.meishi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.caltarel.meishi.mode.ClickInfo;

import java.util.Set;

public class TempActivity2 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ClickInfo info = (ClickInfo) getIntent().getSerializableExtra("jump");
        String pre_title = getIntent().getStringExtra("pre_title");
        try {
            // Any exception here, such as a missing jump extra, an unknown class name or a failed
            // start, shows the not-found toast, and finally finishes in every case.
            Class<?> cls = Class.forName(info.class_name);
            Intent intent = new Intent(TempActivity2.this, cls);
            intent.putExtra("pre_title", pre_title);
            if (info.property != null) {
                Set<String> keys = info.property.keySet();
                for (String key : keys) {
                    // Each map entry becomes an extra under its own key, so a property named
                    // pre_title replaces the one set above.
                    intent.putExtra(key, info.property.get(key));
                }
            }
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(TempActivity2.this, "没有这个页面", Toast.LENGTH_SHORT).show();
        }finally{
            finish();
        }
    }
}
