/*
 * Inflates the recipe search layout on creation and adds nothing else to BaseActivity.
 */
package com.caltarel.meishi.ui;

import android.os.Bundle;

import com.caltarel.meishi.R;

public class RecipesSearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_recipes_search);



    }

}
