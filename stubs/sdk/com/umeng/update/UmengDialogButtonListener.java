/* Stand-in for the Umeng update SDK's dialog-button callback (not served by any registry): nothing implements or calls it, and the stand-in never shows a dialog, so it has no methods. */
package com.umeng.update;

public interface UmengDialogButtonListener {
}
