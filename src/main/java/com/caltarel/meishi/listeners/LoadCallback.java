/*
 * Callback delivering a boolean completion flag and a Throwable together.
 */
package com.caltarel.meishi.listeners;

public interface LoadCallback {

    void onResult(boolean done, Throwable t);

}
