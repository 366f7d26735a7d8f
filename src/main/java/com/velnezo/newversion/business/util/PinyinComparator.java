package com.velnezo.newversion.business.util;

import com.velnezo.newversion.account.entity.SortModel;

import java.util.Comparator;

/**
 * Orders SortModels by their sort letter: "@" first, "#" last, the letters A-Z between.
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		String l1 = o1.getSortLetters(), l2 = o2.getSortLetters();
		if (l1.equals(l2)) {
			return 0;
		}
		if (l1.equals("@") || l2.equals("#")) {
			return -1;
		}
		if (l1.equals("#") || l2.equals("@")) {
			return 1;
		}
		return l1.compareTo(l2);
	}
}
