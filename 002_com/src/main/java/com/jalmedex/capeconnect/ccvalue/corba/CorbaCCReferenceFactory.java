package com.jalmedex.capeconnect.ccvalue.corba;

import com.jalmedex.capeconnect.api.call.CCReference;

import org.omg.CORBA.ORB;

/**
 * A factory for obtaining CCReference instances for CORBA references.
 */
public class CorbaCCReferenceFactory {

    // the singleton instance
    private static CorbaCCReferenceFactory _instance = null;

    // an ORB instance
    private ORB orb;


    //private constructor
    private CorbaCCReferenceFactory() {}

    /**
     * Get a singleton instance of the factory.
     */
    public static synchronized CorbaCCReferenceFactory getInstance() {
        // Synchronized so concurrent first calls share one factory instance.
        if (_instance == null) {
            _instance = new CorbaCCReferenceFactory();
        }
        return _instance;
    }

    /**
     * Get a CCReference object from a CORBA reference.
     */
    public CCReference getReference(org.omg.CORBA.Object referee) {
       return new CorbaCCReference(getORBInstance(), referee);
    }

    /**
     * Get a CCReference object from a reference of unknown type,
     * which is expected to be a stringified IOR.
     */
    public CCReference getReference(Object reference) {
       // Input that is not a String throws ClassCastException here.
       return new CorbaCCReference(getORBInstance(), (String)reference);
    }

    // This single ORB instance can be used to deref all CORBA refs.
    private synchronized ORB getORBInstance() {
	// Created on first use with no arguments or properties, then reused for every reference this
	// factory makes.
	if (orb==null) {
	    orb = ORB.init((String[])null, null);
	}
	return orb;
    }

    /**
     * Implementation of CCReference for CORBA references
     */
    private static class CorbaCCReference implements CCReference {
    
	// a CORBA ref as referee
	private org.omg.CORBA.Object referee;

	// a CORBA IOR as reference
	private String reference;

	CorbaCCReference(ORB orb, org.omg.CORBA.Object referee) {
	    this(orb, referee, null);
	}
	
	CorbaCCReference(ORB orb, String reference) {
	    this(orb, null, reference);
	}

	CorbaCCReference(ORB orb, org.omg.CORBA.Object referee, String reference) {
	    // At least one form is needed; with both null no reference can be derived.
	    if (referee==null && reference==null) {
		throw new RuntimeException("can't make reference from null");
	    }

	    // Only these two branches fill the fields. If both arguments are non-null, or the string
	    // does not start with "IOR:", both fields stay null and no error is raised.
	    if (referee!=null && reference==null) {
		this.referee = referee;
		// Stringifying the object makes both the object and its IOR form available.
		this.reference = orb.object_to_string(referee);
	    } else if (referee==null && reference!=null && reference.startsWith("IOR:")) {
		this.reference = reference;
		this.referee = orb.string_to_object(reference);
	    }
	}

	public Object getReference() {
	    return reference;
	}
	
	public Object getReferee() {
	    return referee;
	}
    }

}
