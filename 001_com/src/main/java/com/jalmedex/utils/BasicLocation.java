package com.jalmedex.utils;

import java.io.Serializable;

/**
 * Simple implementation of <code>Location</code> interface.
 */
public class BasicLocation implements Location, Serializable
{
    private String location;

    /**
     * Create a new instance.
     *
     * @param pLocation property location
     *
     */
    public BasicLocation(String pLocation)
    {
        // The value is stored as given; null is accepted and returned from getLocation.
        location = pLocation;
    }

    /**
     * {@inheritDoc}
     */
    public String getLocation()
    {
        return location;
    }
}
