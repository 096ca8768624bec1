/*
 * Adapts Volley's error callback to an abstract handleError, so subclasses implement one method.
 */
package com.caltarel.meishi.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public abstract class BaseErrorListener implements Response.ErrorListener {

	@Override
	public void onErrorResponse(VolleyError error) {
		handleError(error);
	}
	
	public abstract void handleError(VolleyError error);

}
