/*
 * Sorts ProgramDetail entries by their download-time string, parsed as a float, in descending
 * order so the most recent comes first.
 */
package com.evbedor.category.utils.manager;

import com.evbedor.category.entity.ProgramDetail;

import java.util.Comparator;

public class DownloadComparator implements Comparator {

	@Override
	public int compare(Object object, Object object2) {
		return compareDownloadTime((ProgramDetail) object,
				(ProgramDetail) object2);
	}

	/**
	 * "200" against "100" returns -1, so the 200 entry sorts first. A null time on either side, or
	 * a string that fails to parse, gives 0 and the pair counts as equal.
	 */
	public int compareDownloadTime(ProgramDetail detail1, ProgramDetail detail2) {
		try {
			if (detail1.getDownloadTime() != null
					&& detail2.getDownloadTime() != null) {
				if (Float.parseFloat(detail1.getDownloadTime()) == Float
						.parseFloat(detail2.getDownloadTime())) {
					return 0;
				}
				return Float.valueOf(detail1.getDownloadTime()) < Float
						.valueOf(detail2.getDownloadTime()) ? 1 : -1;
			}
		} catch (Exception e) {

			return 0;
		}
		return 0;

	}

}
