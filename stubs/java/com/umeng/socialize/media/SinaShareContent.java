// Stand-in for the umeng social SDK's SinaShareContent (what a share to that platform carries).
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}
