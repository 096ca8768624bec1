// Stand-in for the tab indicator library's LazyFragment (short name): builds its content only once the fragment is the visible page.
package shizhefei.a;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class b_2 extends Fragment {
	/** the inflater onCreateView received */
	protected LayoutInflater m;
	private FrameLayout layout;
	private Bundle savedState;
	private boolean isInit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		m = inflater;
		savedState = savedInstanceState;
		layout = new FrameLayout(inflater.getContext());
		if (getUserVisibleHint()) {
			init();
		}
		return layout;
	}

	/**
	 * Here visibility only triggers the first build. The library's LazyFragment also calls its
	 * start and stop lazy callbacks on later visibility changes.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && !isInit && layout != null) {
			init();
		}
	}

	private void init() {
		isInit = true;
		a(savedState);
	}

	/** onCreateViewLazy */
	protected void a(Bundle savedInstanceState) {
	}

	/** setContentView */
	public void a(View view) {
		layout.removeAllViews();
		layout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (isInit) {
			a();
		}
		isInit = false;
		layout = null;
	}

	/** onDestroyViewLazy */
	protected void a() {
	}
}
