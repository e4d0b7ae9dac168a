/*
 * Accepts a file name when any of its wrapped filters accepts it, trying them in order and
 * stopping at the first match; fromPattern builds one SimplePatternFilenameFilter per
 * comma-separated piece of a pattern string.
 */
package com.jalmedex.utils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.StringTokenizer;

public class MultiplePatternFilenameFilter implements FilenameFilter
{
	private FilenameFilter filters[];

	public MultiplePatternFilenameFilter(FilenameFilter filters[])
	{
		this.filters = filters;
	}

	public static MultiplePatternFilenameFilter fromPattern(
			String multiplePattern)
	{
		// Empty pieces are skipped and spaces are kept, so "a,,b" yields two filters; an empty
		// string yields none, and accept then rejects every name.
		StringTokenizer tokenizer = new StringTokenizer(multiplePattern, ",");
		SimplePatternFilenameFilter filters[] = new SimplePatternFilenameFilter[tokenizer
				.countTokens()];
		for (int i = 0; i < filters.length; i++)
		{
			filters[i] = new SimplePatternFilenameFilter(tokenizer.nextToken());
		}

		return new MultiplePatternFilenameFilter(filters);

	}

	public boolean accept(File dir, String name)
	{
		boolean match = false;

		for (int i = 0; !match && i < filters.length; i++)
		{
			if (filters[i].accept(dir, name)) match = true;
		}

		return match;
	}

}
