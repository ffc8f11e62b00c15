package com.elbezo.dd.common;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Orders files oldest first by last-modified time, so a cache trim can delete from the front.
 */
public class FileSorter {

	/** Returns a sorted copy; the given array is left as it is. */
	public static File[] sort(File[] files) {
		File[] sorted = files.clone();
		Arrays.sort(sorted, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				long ta = a.lastModified();
				long tb = b.lastModified();
				return ta < tb ? -1 : (ta == tb ? a.getName().compareTo(b.getName()) : 1);
			}
		});
		return sorted;
	}
}
