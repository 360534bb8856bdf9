/*
 * Holds a mutable list of PictrueGroup objects, starting empty.
 */
package com.ixtavex.hidisk.downloadprovider.filemanager.model;

import java.util.ArrayList;

public class MulPictrueGroup {

    public ArrayList<PictrueGroup> PictrueGroupList = new ArrayList<PictrueGroup>();

}
