/*
 * Keeps selectable items in a TreeSet ordered by the shared SelectableItem.mSortBy setting, and
 * adds positional access and removal by equality.
 */
package com.ixtavex.hidisk.downloadprovider.filemanager.util;

import com.ixtavex.hidisk.downloadprovider.filemanager.model.SelectableItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

public class SortedTreeSet<T extends SelectableItem> extends TreeSet<T> {

	private static final long serialVersionUID = -6196571011913909385L;
	
	
	/**
	 * A TreeSet places items only when they are added, so the items are copied out, the order is
	 * switched and everything is re-added.
	 */
	public synchronized void resSort(SelectableItem.SortBy sb) {
		ArrayList<T> mTmp =new ArrayList<T>();
		mTmp.addAll(this);
		SelectableItem.mSortBy = sb;
		this.clear();
		this.addAll(mTmp);
	}
	
	/**
	 * Walks from the start, so it costs linear time. A negative position or one past the end
	 * returns null.
	 */
	public T get(int position) {
		int pos = -1;
		Iterator<T> iterator = iterator();
		while(iterator.hasNext()) {
			T t = iterator.next();
			pos += 1;
			if(pos == position) {
				return t;
			}
		}
		return null;
	}
	
	/**
	 * Matches with equals instead of compareTo, so an item is found by its id or path.
	 */
	public boolean removeItem(T t) {
		boolean remove = false;
		Iterator<T> iterator = iterator();
		while(iterator.hasNext()) {
			T item = iterator.next();
			if(item.equals(t)) {
				iterator.remove();
				remove = true;
				break;
			}
		}
		return remove;
	}
	
	/**
	 * Returns the result of the last removal only, and true for an empty collection.
	 */
	public boolean removeItems(Collection<T> collection) {
		boolean remove=true;
		Iterator<T> iterator = collection.iterator();
		while(iterator.hasNext()) {
			T t = iterator.next();
			remove = removeItem(t);
		}
		return remove;
	}

}
