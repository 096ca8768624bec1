/*
 * Declares a public class with no fields, constructors or methods of its own.
 */
package com.caltarel.meishi.mode;

public class TopicDetailInfo {
}
