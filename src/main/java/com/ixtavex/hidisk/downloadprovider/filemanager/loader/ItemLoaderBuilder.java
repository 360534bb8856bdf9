/*
 * Picks a loader for a file category. The picture category gets a loader filtered by the directory
 * path, the other seven listed categories get a plain per-category loader, and any other value
 * gets null.
 */
package com.ixtavex.hidisk.downloadprovider.filemanager.loader;

import com.ixtavex.hidisk.downloadprovider.filemanager.XLFileTypeUtil;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.XLDir;

public class ItemLoaderBuilder {
	public static IItemLoader builde(final XLFileTypeUtil.EFileCategoryType fragmentType,
			final XLDir dir) {
		IItemLoader loader = null;

		switch (fragmentType) {
		case E_BOOK_CATEGORY:
		case E_MUSIC_CATEGORY:
		case E_SOFTWARE_CATEGORY:
		case E_TORRENT_CATEGORY:
		case E_VIDEO_CATEGORY:
		case E_ZIP_CATEGORY:
		case E_OTHER_CATEGORY:
			loader = new FileByTypeLoader(fragmentType);
			break;
		case E_PICTURE_CATEGORY:
			// dir must be non-null for this case; the other categories never read it.
			loader = new FileByTypeAndParentLoader(fragmentType.ordinal(),
					dir.getDirPath());
			break;
		default:
			break;
		}

		return loader;
	}
}
