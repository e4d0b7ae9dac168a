package com.jalmedex.utils;

import java.io.Serializable;

/**
 * An object with a name. Two names are equal when their name strings are equal (two null names
 * count as equal).
 */
public class Name implements Serializable {

  private String name;

  public Name() {
  }

  public Name(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public boolean equals(Object o) {
    if (!(o instanceof Name)) {
      return false;
    }
    String other = ((Name)o).name;
    return name == null ? other == null : name.equals(other);
  }

  public int hashCode() {
    return name == null ? 0 : name.hashCode();
  }

  public String toString() {
    return name;
  }
}
