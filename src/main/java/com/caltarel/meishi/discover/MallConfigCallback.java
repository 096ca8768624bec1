/*
 * Connects MainTabController's dismiss callback to the mall page, so that a dismissal calls
 * showPopupAd on the held MallFragment.
 */
package com.caltarel.meishi.discover;

import com.caltarel.meishi.codec.MainTabController;

class MallConfigCallback implements MainTabController.DismissCallback {

    final MallFragment fragment;

    MallConfigCallback(MallFragment fragment) {
        this.fragment = fragment;

    }

    @Override
    public void onDismiss2() {
        fragment.showPopupAd();
    }
}
