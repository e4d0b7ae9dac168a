/*
 * Stand-in for org.appserver.container.context.BeanID of the EJB application server the older generation ran in (not served by any
 * registry). A plain stand-in that lets 002_com's orcas code run: called members only.
 */
package org.appserver.container.context;

import java.io.Serializable;

/** The identity of an EJB instance in the container: its home's name and a key. */
public class BeanID implements Serializable {

    private final String homeName;
    private final Object key;

    public BeanID(String homeName, Object key) {
        this.homeName = homeName;
        this.key = key;
    }

    public String getHomeName() {
        return homeName;
    }

    public Object getKey() {
        return key;
    }

    public boolean equals(Object o) {
        return (o instanceof BeanID) && String.valueOf(homeName).equals(String.valueOf(((BeanID) o).homeName))
            && String.valueOf(key).equals(String.valueOf(((BeanID) o).key));
    }

    public int hashCode() {
        return String.valueOf(homeName).hashCode() ^ String.valueOf(key).hashCode();
    }

    public String toString() {
        return "BeanID[" + homeName + ":" + key + "]";
    }
}
