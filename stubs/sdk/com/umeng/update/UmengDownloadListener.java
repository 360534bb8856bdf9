/* Stand-in for the Umeng update SDK's download callback (not served by any registry): nothing implements or calls it, and the stand-in never downloads, so it has no methods. */
package com.umeng.update;

public interface UmengDownloadListener {
}
