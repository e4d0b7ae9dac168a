package com.jalmedex.utils;

/**
 * Allows identity comparisons to be able to be used inside maps and sets etc
 */
public class IdentityKey {

  private Object key;
  private int hash;

  /**
   * Construct a new instance
   * 
   * @param key - the value to be checked by identity
   */
  public IdentityKey(final Object key) {
    setKey(key);
  }

  /**
   * Set the key value
   * 
   * @param key - the value to be checked by identity
   */
  public void setKey(final Object key) {
    this.key = key;

    // The hash is taken from the key's own hashCode at the time the key is set. A null key hashes
    // to 0.
    this.hash = key == null ? 0 : key.hashCode();
  }

  /**
   * Return the key value
   * 
   * @return the value to be checked by identity
   */
  public Object getKey() {
    return key;
  }

  /**
   * Return true if the object is another IdentityKey whose wrapped key object is
   * the same instance as this one's.
   * 
   * @return true if the same instance
   */
  public boolean equals(final Object obj) {
    // Matches only another IdentityKey wrapping the same instance. Objects that are equal but
    // distinct never match.
    return this == obj
      || (obj instanceof IdentityKey && ((IdentityKey)obj).key == key);
  }

  /**
   * Returns a value maintained internally (see {@link #setKey(Object)}) which
   * is retrieved from the passed in key
   * 
   * @return the hashCode retrieved from the key object
   */
  public int hashCode() {
    return hash;
  }
}
