/*
 * Sorts SortModel items by their sort letters, using plain String order except for "#" entries.
 */
package com.dorrero.FangMengTong.sortlistview;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel> {

	public int compare(SortModel o1, SortModel o2) {
		if (o1.getSortLetters().equals("#") || o2.getSortLetters().equals("#")) {
			// "#" comes after the letters, as on the side bar.
			return o1.getSortLetters().equals(o2.getSortLetters()) ? 0 : o1.getSortLetters().equals("#") ? 1 : -1;
		} else {
			// This is a case-sensitive String comparison, so "a" sorts after "Z".
			return  o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}

}
