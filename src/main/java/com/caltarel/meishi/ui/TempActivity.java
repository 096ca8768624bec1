/*
 * Forwards to a detail screen chosen by the string extra is_recipe: "0" opens
 * ArticleDetailActivity and "1" opens CookDetailActivity, each given the same dish_id and
 * pre_title, after which this screen finishes.
 */
package com.caltarel.meishi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class TempActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String dish_id = intent.getStringExtra("dish_id");
        String pre_title = intent.getStringExtra("pre_title");
        String is_recipe = intent.getStringExtra("is_recipe");
        // Constant-first equals keeps a missing is_recipe extra from throwing; any value other
        // than "0" or "1" starts nothing and does not finish.
        if ("0".equals(is_recipe)) {
            Intent intenta = new Intent(TempActivity.this, ArticleDetailActivity.class);
            intenta.putExtra("dish_id", dish_id);
            intenta.putExtra("pre_title", pre_title);
            startActivity(intenta);
            finish();
        } else if ("1".equals(is_recipe)) {
            Intent intenta = new Intent(TempActivity.this, CookDetailActivity.class);
            intenta.putExtra("dish_id", dish_id);
            intenta.putExtra("pre_title", pre_title);
            startActivity(intenta);
            finish();
        }
    }
}
