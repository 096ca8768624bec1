package com.caltarel.meishi.mode;

/**
 * Browser switch of the home reply; no member of it is read.
 */
public class Browser implements java.io.Serializable {
}
