// Stand-in for the umeng social SDK's UMediaObject: anything a share can carry (image, per-platform content).
package com.umeng.socialize.media;

public interface UMediaObject {
}
