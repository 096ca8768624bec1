/*
 * Turns a deep-link path into a CookDetailActivity launch, then finishes. Example: /123/abc splits
 * to "", "123", "abc", giving dish_id 123 and umevent abc; a path of "/" yields no parts and just
 * finishes.
 */
package com.caltarel.meishi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UriActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String pathtem = getIntent().getData().getPath();
		String paths[] = pathtem.split("/");
		if (paths.length < 2) {
			UriActivity.this.finish();
			return;
		}
		
		Intent intent = new Intent(this, CookDetailActivity.class);
		intent.putExtra("dish_id",paths[1]);
		if(paths.length > 2){
			intent.putExtra("umevent", paths[2]);
		}
		intent.putExtra("pre_title", "返回");
		intent.putExtra("isFlag", true);
		UriActivity.this.startActivity(intent);
		UriActivity.this.finish();
	}
}
