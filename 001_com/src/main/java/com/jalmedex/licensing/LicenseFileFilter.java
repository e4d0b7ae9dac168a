/*
 * Accepts only regular files, not directories, whose name ends with a suffix produced by
 * descramble; from inside the package, instances are made only through the SyntheticArg
 * constructor, which calls the private one.
 */
package com.jalmedex.licensing;

import java.io.File;
import java.io.FileFilter;

class LicenseFileFilter implements FileFilter {

	private LicenseFileFilter() {
	}

	public boolean accept(File file) {
			return file.isFile() && file.getName().endsWith(descramble(""));
	}

	LicenseFileFilter(SyntheticArg arg) {
		this();
	}

	// Undoes the XOR scrambling of this class's string constants.
	private static String descramble(String s) {
		char[] chars = s.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 5) {
				case 0:
					key = 60;
					break;
				case 1:
					key = 12;
					break;
				case 2:
					key = 80;
					break;
				case 3:
					key = 72;
					break;
				default:
					key = 62;
					break;
			}
			// Each character is XORed with one of five keys chosen by its position modulo 5, so
			// running the routine twice gives back the input.
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars);
	}
}
