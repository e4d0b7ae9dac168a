/*
 * Holds the init parameters of a deployment as a string-keyed map, and bases equality and hashing
 * solely on that map. STORE_ROOT and STORE_ID pair a ws-deployment namespace with the CapeConnect
 * local name and an id string.
 */
package com.jalmedex.capeconnect.application.config;

import com.jalmedex.utils.StringNameValueMapAdapter;

import java.io.Serializable;
import java.util.Map;

import javax.xml.namespace.QName;

public class DeploymentDescriptor implements Serializable {

  public static final QName STORE_ROOT = new QName("http://www.jalmedex.com/capeconnect/40/ws-deployment", "CapeConnect");
  public static final String STORE_ID = "ws-deployment";

  /**
   * Created once in the constructor and never replaced; setInitParams passes the map to it, so
   * equals and hashCode can use it without null checks.
   */
  private StringNameValueMapAdapter initParams;

  public DeploymentDescriptor() {
    initParams = new StringNameValueMapAdapter();
  }

  public Map getInitParams() {
    return initParams.getMap();
  }

  public void setInitParams(Map aInitParams) {
    initParams.setMap(aInitParams);
  }

  public boolean equals(Object o) {
    if (!(o instanceof DeploymentDescriptor)) {
      return false;
    }
    DeploymentDescriptor aDeploymentDescriptor = (DeploymentDescriptor) o;
    if (!initParams.equals(aDeploymentDescriptor.initParams)) {
      return false;
    }
    return true;
  }

  public int hashCode() {
    return initParams.hashCode();
  }

} // End of DeploymentDescriptor
