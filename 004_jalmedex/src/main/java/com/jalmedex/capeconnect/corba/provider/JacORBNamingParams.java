package com.jalmedex.capeconnect.corba.provider;

/**
 * JacORB Naming Service Parameters object.
 */
public class JacORBNamingParams {

    private static final String DESC =
        "Integrated JacORB Naming Service";

    /**
     * Both stay null unless set. JacORBNamingService then uses its default IOR location and does
     * not set the custom properties.
     */
    private String nsIORFile=null;
    private String customProps=null;

    /**
     * Constructor
     *
     */
    public JacORBNamingParams() {
    }

    /**
     * @return the location to put the naming service IOR
     */
    public String getNamingServiceLocation() {
        return nsIORFile;
    }

    /**
     * @return the custom properties for the ORB, including the
     * full path to the properties file.
     */
    public String getCustomProps() {
        return customProps;
    }

    public void setCustomProps(String customProps) {
        this.customProps=customProps;
    }

    public void setNsIORFile(String nsIORFile) {
        this.nsIORFile=nsIORFile;
    }
}
