/*
 * One row of grouped pictures with its ids and date; type stays -1 until it is set to Head, Mid or
 * Tail.
 */
package com.ixtavex.hidisk.downloadprovider.filemanager.model;

import java.util.ArrayList;

public class PicsUnit {

    public ArrayList<XLFile> picGroup;
    public int             unitGroupId;
    public int             unitId;
    public boolean         isAlsoTail = false;
    public String          date = "";
    public int             type = -1;
	public static int Head = 0;
	public static int Mid = 1; 
	public static int Tail = 2;
}
