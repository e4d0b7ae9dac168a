package com.jalmedex.capeconnect.wsmanager.data;

import com.jalmedex.xml.QName;

import java.io.Serializable;

/**
 * A WSDL message: its name and its parts, as parallel arrays of part names and part types.
 */
public class WSMessagePartNames implements Serializable {

    private String name;
    private String[] partNames;
    private QName[] partTypes;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** @return the part names in document order */
    public String[] getWSMessagePartNames() {
        return partNames;
    }

    /** @return whether the message has a part of that name */
    public boolean containsPartName(String partName) {
        if (partNames != null) {
            for (int i = 0; i < partNames.length; i++) {
                if (partNames[i] != null && partNames[i].equals(partName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setPartNames(String[] partNames) {
        this.partNames = partNames;
    }

    /** @return the part types, at the same positions as the names (null where a part has none) */
    public QName[] getPartTypes() {
        return partTypes;
    }

    public void setPartTypes(QName[] partTypes) {
        this.partTypes = partTypes;
    }
}
