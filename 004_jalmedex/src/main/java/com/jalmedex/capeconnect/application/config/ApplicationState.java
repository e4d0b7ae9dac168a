/*
 * Defines four fixed application states, each labelled by its string constant, which toString
 * returns.
 */
package com.jalmedex.capeconnect.application.config;

import java.io.Serializable;

public class ApplicationState implements Serializable {
  
  public static final String ENABLED_STRING = "Enabled";
  public static final String DISABLED_STRING = "Disabled";
  public static final String ONLINE_STRING = "Online";
  public static final String OFFLINE_STRING = "Offline";

  public static final ApplicationState ENABLED = new ApplicationState(ENABLED_STRING);
  public static final ApplicationState DISABLED = new ApplicationState(DISABLED_STRING);
  public static final ApplicationState ONLINE = new ApplicationState(ONLINE_STRING);
  public static final ApplicationState OFFLINE = new ApplicationState(OFFLINE_STRING);
  /**
   * Label returned by toString, e.g. "Online" for ONLINE.
   */
  private String state;

  /**
   * Private, so outside code uses only the four constants; with no equals override, instances
   * compare by identity.
   */
  private ApplicationState(String state) {
    this.state = state;

  }

  public String toString() {
    return state;
  }

}
