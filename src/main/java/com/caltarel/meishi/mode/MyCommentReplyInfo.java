/*
 * Holds only the quoted text; MyTopicCommentResult and MyWorksCommentResult use it as their quote.
 */
package com.caltarel.meishi.mode;

/**
 * The comment a comment replies to.
 */
public class MyCommentReplyInfo {

	public String content;
}
