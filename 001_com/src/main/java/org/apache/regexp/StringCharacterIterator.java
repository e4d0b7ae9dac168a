/*
 * Adapts a String to the regexp CharacterIterator interface, passing character and substring reads
 * straight to it, with the end test based on the length cached at construction.
 */
package org.apache.regexp;

/**
 * String implementation of a character iterator.
 */
public final class StringCharacterIterator implements CharacterIterator
{
  private final String  src;
  private final int     len;

  public StringCharacterIterator(String src)
  {
    this.src = src;
    len = src.length();
  }

  public char charAt(int index)
  {
    return src.charAt(index);
  }

  public boolean isEnd(int index)
  {
    // Any index at or past the length counts as the end, so overshooting returns true instead of
    // throwing.
    return (index >= len);
  }

  public String substring(int start)
  {
    return src.substring(start);
  }

  public String substring(int start, int end)
  {
    return src.substring(start, end);
  }
}
