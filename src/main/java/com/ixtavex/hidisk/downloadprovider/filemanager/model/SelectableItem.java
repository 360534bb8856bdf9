/*
 * Base for listed items: a path, a UI selection flag, and one sort order that every item shares
 * through a static field.
 */
package com.ixtavex.hidisk.downloadprovider.filemanager.model;

public abstract class SelectableItem implements Comparable<XLFile> {

    public String mPath;  //路径

    public static enum SortBy {
        SORT_BY_NAME_ASC, //文件名升序
        SORT_BY_NAME_DES, //文件名降序
        SORT_BY_TIME_ASC, //时间升序
        SORT_BY_TIME_DES; //时间降序
    }

    public static SortBy mSortBy = SortBy.SORT_BY_TIME_DES; //排序显示   修改时间排序

    public boolean selected = false; //界面上选中状态false-未选中，true-选中
}
