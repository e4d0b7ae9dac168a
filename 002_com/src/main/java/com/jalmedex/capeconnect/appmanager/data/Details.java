package com.jalmedex.capeconnect.appmanager.data;

/**
 * Abstract base class which contains an entry name.
 * 
 */
public abstract class Details {
  
  /**
   * Package-private so that subclass constructors in this package can assign it directly.
   */
  String name;
  
  
  public String getName() {
    return name;
  }

  
  public void setName(String name) {
    this.name = name;
  }
  
}
