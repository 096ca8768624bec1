package com.caltarel.meishi.mode;

/**
 * The top block of the older home page result; no field of it is read by the app.
 */
public class NewHomeTop2Info {
}
