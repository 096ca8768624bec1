// Stand-in for the umeng social SDK's CircleShareContent (what a share to WeChat carries).
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
