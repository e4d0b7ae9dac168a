package com.jalmedex.capeconnect.cluster.config;

import com.jalmedex.utils.StringNameValueMapAdapter;
import com.jalmedex.utils.StringUtils;

import java.util.Iterator;
import java.util.Map;

/**
 * Encapsulates CapeConnect's cluster configuration parameters.
 */
public class ClusterConfig {
   /** the name of the cluster to be joined */
   private String clusterName;
   /** is false by default */
   private boolean joinClusterOnStartup = false; 
   /** wrappper for cluster properties */
   private StringNameValueMapAdapter properties = new StringNameValueMapAdapter();
   
   /**
    * Defaults are a null name, no join on startup and an empty property adapter.
    */
   public ClusterConfig() {
   }
   
   /** Returns the common name of the cluster */
   public String getClusterName() {
      return clusterName;
   }
   
   /** Sets the common name of the cluster */
   public void setClusterName(String clusterName) {
      this.clusterName = clusterName;
   }

   /** Returns true if the member must join to the cluster on startup. */
   public boolean isJoinClusterOnStartup() {
      return joinClusterOnStartup;
   }
   
   /** Sets true if the member must join to the cluster on startup. */
   public void setJoinClusterOnStartup(boolean joinClusterOnStartup) {
      this.joinClusterOnStartup = joinClusterOnStartup;
   }
   
   /** Returns the cluster configuration properties */
   public Map getProperties() {
      // Returns the map held by the adapter.
      return properties.getMap();
   }
   
   /** Sets the cluster configuration properties. */
   public void setProperties(Map aProperties) {
      // The adapter field itself is kept; only its map is replaced.
      properties.setMap(aProperties);
   }
   /** Checks if the object is equal to this object */
   public boolean equals(Object other) {
      if (other == null) return false;
      if (! (other instanceof ClusterConfig)) return false;
      ClusterConfig otherConfig = (ClusterConfig) other;
      if (!StringUtils.stringEquals(getClusterName(),otherConfig.getClusterName())) return false;
      if (this.joinClusterOnStartup != otherConfig.isJoinClusterOnStartup()) return false;
      if (properties != null) {
         // The other config's map is wrapped in a fresh adapter so both sides compare through
         // StringNameValueMapAdapter.equals.
         StringNameValueMapAdapter otherProperties = new StringNameValueMapAdapter();
         otherProperties.setMap(otherConfig.getProperties());
         if (!properties.equals(otherProperties)) return false;
      }
      else if (otherConfig.getProperties() != null) return false;
      return true;
   }
   
   //NOTE: keep this consistent with the equals method
   public int hashCode() {
      // XOR of the same three fields that equals compares; equal configs hash alike only while the
      // adapter's hashCode matches its equals.
      return (clusterName == null ? 0 :clusterName.hashCode()) ^
             (isJoinClusterOnStartup() ? Boolean.TRUE.hashCode() : Boolean.FALSE.hashCode()) ^
             (properties== null ? 0 :properties.hashCode());
   }  
   
   public String toString() {
      StringBuffer sb = new StringBuffer();
      sb.append("\nclusterName          :");
      sb.append(clusterName);
      sb.append("\njoinClusterOnStartup :");
      sb.append(joinClusterOnStartup);
      sb.append("\nproperties           :");
      
      // Entries follow the map's key-set order; keys and values are cast to String, so any other
      // type throws ClassCastException.
      Iterator iter = properties.getMap().keySet().iterator();
      while (iter.hasNext()) {
         String key = (String) iter.next();
         String value = (String) properties.getMap().get(key);
         sb.append("\n\t");
         sb.append(key);
         sb.append(" : ");
         sb.append(value);
      }
      
      return sb.toString();
   }
}
