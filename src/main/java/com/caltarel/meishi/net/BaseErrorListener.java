package com.caltarel.meishi.net;

import com.android.volley.o;
import com.android.volley.VolleyError;

public abstract class BaseErrorListener implements o.a_2 {

	@Override
	public void onErrorResponse(VolleyError error) {
		handleError(error);
	}
	
	public abstract void handleError(VolleyError error);

}
