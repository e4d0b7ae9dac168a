/*
 * Holds string name/value pairs as an array and exposes them as a Map for bean access, converting
 * each way through map2array and array2map. Equality and hash code compare copies sorted by name,
 * so two adapters holding the same pairs in a different order are equal.
 */
package com.jalmedex.utils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StringNameValueMapAdapter implements Serializable {

	public static final StringNameValue[] EMPTY_ARRAY = new StringNameValue[0];
	private StringNameValue[] property;

	public StringNameValueMapAdapter() {
		this.property = EMPTY_ARRAY;
	}

	/**
	 * Keeps the given array itself rather than a copy, so later changes to it show through the
	 * adapter.
	 */
	StringNameValueMapAdapter(StringNameValue[] aProperty) {
		this.property = aProperty;
	}

	/*=================================================================
	  Java Beans Accessors
	=================================================================*/

	public Map getMap() {
		// Builds a fresh HashMap on each call; if two entries share a name, the later one in the
		// array wins.
		return array2map(property);
	}

	public void setMap(Map theProperties) {
		this.property = map2array(theProperties);
	}


	/*==============================================================
	  java.lang.Object
	 ==============================================================*/

        public boolean equals(Object o) {

                if (o instanceof StringNameValueMapAdapter) {
			return ArrayUtils.equals(this.getSortedArray(), ((StringNameValueMapAdapter)o).getSortedArray());
                }
                else {
                        return false;
                }
        }

	/**
	 * Equality does not depend upon order, hence must return a sorted
	 * array, sorted in a consistent manner.
	 */
	private synchronized StringNameValue[] getSortedArray() {
		// Sorting a clone leaves the stored order untouched.
		StringNameValue[] result = (StringNameValue[])property.clone();
		Arrays.sort(result, comparator);
		return result;
	}

	public int hashCode() {
		return ArrayUtils.hashCode(this.getSortedArray());
	}

	public static StringNameValue[] map2array(Map aMap) {
		// Each key and value must be a String, or the cast throws ClassCastException; a null map
		// fails on size().
		StringNameValue[] result = new StringNameValue[aMap.size()];
		int i = 0;
		for (Iterator iter = aMap.entrySet().iterator(); iter.hasNext(); i++) {
			Map.Entry me = (Map.Entry)iter.next();
			result[i] = new StringNameValue((String)me.getKey(), (String)me.getValue());
		}
		return result;
	}

	public static Map array2map(StringNameValue[] anArray) {
		Map result = new HashMap();
		for (int i = 0; i < anArray.length; i++) {
			result.put(anArray[i].getName(), anArray[i].getValue());
		}
		return result;
	}


	/*==============================================================
	  Internals
	 ==============================================================*/

	private static Comparator comparator = new Comparator() {
		public int compare(Object o1, Object o2) {
			StringNameValue _snv1 = (StringNameValue)o1;
			StringNameValue _snv2 = (StringNameValue)o2;
			// Orders by name alone, so values play no part in the sort order.
			return _snv1.getName().compareTo(_snv2.getName());
		}
	};

}
