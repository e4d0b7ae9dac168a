/*
 * Read-only CharSequence view of the range [start, end) of a String that copies no characters.
 * Every index is shifted by start onto the underlying string, and subsequences stay views of that
 * same string.
 */
package com.jalmedex.regex.javautilregex;

public class SubStringCharSequence implements CharSequence {

		private final String string;
		private final int start;
		private final int end;
		private final int length;

		public SubStringCharSequence(String aString, int aStart, int aEnd){
			this.string = aString;
			this.start = aStart;
			this.end = aEnd;
			this.length = aEnd - aStart;
		}

		public int length(){
			return this.length;
		}

		public char charAt(int index){
			// No bounds check against length here; an index past the window reads further into the
			// underlying string, or fails in String.charAt.
			return string.charAt(start + index);
		}

		/**
		 * Asking for the whole window returns this; otherwise offsets are relative to this window.
		 * For a window starting at 2, subSequence(1, 3) covers string positions 3..5.
		 */
		public CharSequence subSequence(int start, int end){
			return start == 0 && end == this.end - this.start ? this :
				new SubStringCharSequence(string, this.start + start, this.start + end);
		}

		public static final CharSequence subSequence(String aString, int aStart, int aEnd){
			return new SubStringCharSequence(aString, aStart, aEnd);
		}
	}
