// Stand-in for the umeng social SDK's QQShareContent (what a share to that platform carries).
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
