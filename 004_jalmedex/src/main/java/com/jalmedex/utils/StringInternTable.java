package com.jalmedex.utils;

import com.jalmedex.utils.assertion.Assert;

/*
 * StringInternTable intern strings, so that
 * repeated occurrences of the same string can be replaced
 * with a single occurrence.
 * <br two repeated strings can be compared using == instead of equals because
 * they are both pointers to the same <code>String</code> object</br>
 */
public class StringInternTable {

  // StringInternTable statics
  /*
   * default intern table size (in number of hash table buckets)
   */
  private static final int DEFAULT_TABLE_SIZE = 89;
  /*
   * a single global intern table, for loosely coupled tables
   */
  private static final StringInternTable systemTable = new StringInternTable();

  // StringInternTable members
  /*
   * a hash table buckets of interned strings
   */
  private final InternedString table[];

  /**
   * Create a string intern table for strings
    */
  public StringInternTable() {
    this(DEFAULT_TABLE_SIZE);
  }

  /**
   * Create a string intern table for strings with specified number of
   * hash table buckets.
    */
  public StringInternTable(int buckets) {
    // At least one bucket is needed, since the index is hash modulo the table length.
    Assert.Invariant(buckets > 0, "StringInternTable buckets must be > 0");
    this.table = new InternedString[buckets];
  }

  /*
   * reset (prune) this table of all interned strings
   */
  public void reset() {
    // Strings returned earlier stay valid, but later calls create new instances, so == no longer
    // holds across a reset.
    for (int i = 0; i < table.length; ) {
      table[i++] = null;
    }
  }

  /*
   * get a single global intern table, for loosely coupled tables
   */
  public static final StringInternTable getSystemTable() {
    // This one instance is shared by every caller.
    return systemTable;
  }

  /**
   * Intern a string.  Look to see if the string already occurs in the
   * internal table.  If not present, add it to the table.
    *
   * @param string the string to intern
   */
  public String intern(String string) {
    if (string == null) {
      return null;
    } else {
      int hash = hash(string);
      int pos = (hash & 0x7fffffff) % table.length;
      InternedString e = table[pos];
      for(InternedString entry = e; entry != null; entry = entry.next) {
        // A match returns the first stored instance, which is what makes == comparison work
        // between interned strings.
        if (equals(entry, string, hash)) { // found
          return entry.string;
		    }
      }
      // The new entry goes at the head of the bucket chain. Entries are immutable, so existing
      // chains are never altered.
      e = new InternedString(string, hash, e);
      table[pos] = e;
      return e.string;
  	}
  }

  public String intern(String string, int start, int end) {
  	if (string == null) {
      return null;
  	} else {
      int hash = hash(string, start, end);
      int pos = (hash & 0x7fffffff) % table.length;
      InternedString e = table[pos];
      for(InternedString entry = e; entry != null; entry = entry.next) {
        if (equals(entry, string, hash, start, end)) { // found
          return entry.string;
        }
      }
      // Only the start..end part is stored.
      e = new InternedString(string.substring(start, end), hash, e);
      table[pos] = e;
      return e.string;
  	}
  }

  public String intern(char[] chars, int start, int length) {
  	if (chars == null) {
      return null;
  	} else {
      int hash = hash(chars, start, length);
      int pos = (hash & 0x7fffffff) % table.length;
      InternedString e = table[pos];
      for(InternedString entry = e; entry != null; entry = entry.next) {
        if (equals(entry, chars, hash, start, length)) { // found
          return entry.string;
        }
      }
      e = new InternedString(new String(chars, start, length), hash, e);
      table[pos] = e;
      return e.string;
  	}
  }

  public String intern(StringBuffer stringBuffer) {
  	if (stringBuffer == null) {
      return null;
  	} else {
      int hash = hash(stringBuffer);
      int pos = (hash & 0x7fffffff) % table.length;
      InternedString e = table[pos];
      for(InternedString entry = e; entry != null; entry = entry.next) {
        if (equals(entry, stringBuffer, hash)) { // found
          return entry.string;
        }
      }
      e = new InternedString(stringBuffer.toString(), hash, e);
      table[pos] = e;
      return e.string;
  	}
  }

  // simple string hash function, inlined for efficiency
  private static final int hash(String s) {
    // The hash walks from the last character to the first, adding c*31 minus the character after
    // it. For "ab": 98*31 = 3038, then 97*31 - 98 = 2909, total 5947. All four hash overloads must
    // give the same value for the same characters, or a lookup by char[] would miss a String
    // entry.
    int h = 0, l = 0, n = s.length();
    while(--n >= 0) {
      int c = s.charAt(n);
      h += c * 31 - l;
      l = c;
    }
    return h;
  }

  /**
   * end is exclusive, so this equals hash(s.substring(start, end)).
   */
  private static final int hash(String s, int start, int end) {
    int h = 0, l = 0, n = end;
    while(--n >= start) {
      int c = s.charAt(n);
      h += c * 31 - l;
      l = c;
    }
    return h;
  }

  private static final int hash(char[] chars, int start, int length) {
    int h = 0, l = 0, n = start+length;
    while(--n >= start) {
      int c = chars[n];
      h += c * 31 - l;
      l = c;
    }
    return h;
  }

  private static final int hash(StringBuffer s) {
    int h = 0, l = 0, n = s.length();
    while(--n >= 0) {
      int c = s.charAt(n);
      h += c * 31 - l;
      l = c;
    }
    return h;
  }

  private static final boolean equals(InternedString intern, String extern, int externHash) {
    // Only this overload has an identity shortcut, for a caller re-interning an already interned
    // String.
    if (intern.string == extern) {
      return true;
    } else if (intern.length != extern.length()) {
      return false;
    } else if (intern.hash != externHash) { // use hash to make an early decision whether strings differ
      return false;
    } else {
      String internString = intern.string;
      for(int i = intern.length; --i >= 0; ) {
        if (internString.charAt(i) != extern.charAt(i)) {
          return false;
        }
      }
      return true;
    }
  }

  private static final boolean equals(InternedString intern, String extern, int externHash, int externStart, int externEnd) {
    int externLength = externEnd - externStart;
    if (intern.length != externLength) {
      return false;
    } else if (intern.hash != externHash) { // use hash to make an early decision whether strings differ
      return false;
    } else {
      String internString = intern.string;
      // The pre-decrement makes j start at the last character before the exclusive end, aligned
      // with the last interned character.
      for(int i = intern.length, j = --externEnd; --i >= 0; --j) {
        if (internString.charAt(i) != extern.charAt(j)) {
          return false;
        }
      }
      return true;
    }
  }

  private static final boolean equals(InternedString intern, char[] extern, int externHash, int externStart, int externLength) {
    if (intern.length != externLength) {
      return false;
    } else if (intern.hash != externHash) { // use hash to make an early decision whether strings differ
      return false;
    } else {
      String internString = intern.string;
      for(int i = intern.length, j = externStart + externLength - 1; --i >= 0; --j) {
        if (internString.charAt(i) != extern[j]) {
          return false;
        }
      }
      return true;
    }
  }

  private static final boolean equals(InternedString intern, StringBuffer extern, int externHash) {
    if (intern.length != extern.length()) {
      return false;
    } else if (intern.hash != externHash) { // use hash to make an early decision whether strings differ
      return false;
    } else {
      String internString = intern.string;
      for(int i = intern.length; --i >= 0; ) {
        if (internString.charAt(i) != extern.charAt(i)) {
          return false;
        }
      }
      return true;
    }
  }

  private static final class InternedString {

    final int hash;
    final String string;
  	final int length;
    final InternedString next;

    /**
     * The length is stored so equality checks can reject mismatches without calling length().
     */
    InternedString(String string, int hash, InternedString next) {
      this.string = string;
      this.length = string.length();
      this.hash = hash;
      this.next = next;
    }
  }
}
