package com.dorrero.FangMengTong.sortlistview;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel> {

	public int compare(SortModel o1, SortModel o2) {
		if (o1.getSortLetters().equals("#") || o2.getSortLetters().equals("#")) {
			return -1;
		} else {
			return  o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}

}
