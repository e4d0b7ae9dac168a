package com.jalmedex.capeconnect.corba.provider;

import com.jalmedex.capeconnect.application.TargetException;
import com.jalmedex.utils.I18NHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.omg.CORBA.Any;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;
import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.Request;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TRANSIENT;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UnknownUserException;
import org.omg.CORBA.UserException;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NameComponentHelper;
import org.omg.CosNaming.NamingContextPackage.AlreadyBoundHelper;
import org.omg.CosNaming.NamingContextPackage.CannotProceedHelper;
import org.omg.CosNaming.NamingContextPackage.InvalidNameHelper;
import org.omg.CosNaming.NamingContextPackage.NotEmptyHelper;
import org.omg.CosNaming.NamingContextPackage.NotFoundHelper;
import org.omg.DynamicAny.DynAnyFactory;
import org.omg.DynamicAny.DynAnyFactoryHelper;
import org.omg.DynamicAny.DynAnyFactoryPackage.InconsistentTypeCode;
import org.omg.DynamicAny.DynAnyPackage.InvalidValue;
import org.omg.DynamicAny.DynAnyPackage.TypeMismatch;
import org.omg.DynamicAny.DynSequence;
import org.omg.DynamicAny.DynSequenceHelper;

//
// Helper class for making CosNaming calls from ORBs using generic
// dynamic CORBA requests rather than vendor stubs.
//
// The name-server reference is read as an IOR from the location given
// by a URL.
//
public class CorbaNamingHelper {

	protected ORB _orb;

	protected DynAnyFactory _daf;

	protected org.omg.CORBA.Object _naming;

	protected boolean _isInitialised = false;
	
	protected TypeCode _ncTC;

	public static final String NAMESERVICE_IOR_LOCATION_PROPERTY = 
		"ORBInitRef.NameService";
	
	protected String nameServiceIORLocation;

	/**
	 * The maximum number of retries for an operation when the CORBA ORB
	 * returns a RemarshalException exception. 
	 */
	protected static final int MAX_RETRIES = 5;

	/**
	 * The maximum number of retries for an operation when the CORBA ORB
	 * returns a RemarshalException exception. 
	 */
	protected static final int _retries = MAX_RETRIES;

	private static final I18NHelper resources = I18NHelper.getInstance 
		(CorbaNamingHelper.class);
	
	private static final String RESOURCE_PREFIX = "corbanamehelper.";

	/**
	 * Creates an instance of this CorbaNamingHelper class. and reads the helper
	 * to work with the CosNaming Server.
	 * 
	 * @param orb the ORB to use
	 * @param theNameServiceIORLocation URL of the name server's IOR
	 * @exception TargetException, thrown if IOR is invalid
	 */
	public CorbaNamingHelper(ORB orb, String theNameServiceIORLocation) 
		throws TargetException {
		nameServiceIORLocation = theNameServiceIORLocation;
		initialise (orb);
	}
	
	//
	// Resolve an absolute object name from the configured name service.
	//
	public org.omg.CORBA.Object resolve(String name) throws Exception {
      
		String[] nameArray = processName(name);  
            
		org.omg.CORBA.Object corbaObj;
			
		try {
			// Only a TRANSIENT failure gets a second try. That try happens once, after a reload,
			// and a second failure propagates.
			corbaObj = resolve(_naming, nameArray);
		} catch (TRANSIENT transExc) { 
			//
			// The failure may be caused by the NS reference becoming
			// invalid. Refresh the _naming and try again...
			//
			if (_naming != null && (_naming._non_existent() == false))
				throw transExc;
			reloadNameService();
			// The reload happens only when the reference is null or reports itself non-existent.
			// Otherwise the TRANSIENT is rethrown as is.
			return resolve(_naming, nameArray);
		}
			
      	return corbaObj;
      }
      
	//
	// Resolve a relative name in the given context, from a list of names.
	//
	public org.omg.CORBA.Object resolve(org.omg.CORBA.Object ctx, String[] names) 
		throws Exception {
		Any seq = _makeNameComponentSeq (names);
	
    	// Up to _retries (5) attempts while the ORB asks for a remarshal. Once they are used up,
    	// the method returns null instead of throwing.
    	int i = _retries;
		while (i > 0) {
			try { return _resolve (ctx, seq); } 
			catch (RemarshalException r) { i--; }
		}
		return null;
	}

	// ---------------------------------------------------------------------
	// EVERYTHING BELOW IS INTERNAL "IMPLEMENTATION DETAIL" 
	// ---------------------------------------------------------------------

	//
	// One-time set-up for the DAF used to create the name component sequences.
	//
	private synchronized void initialise(ORB orb) throws TargetException {

		// The method is synchronized, so a second call cannot redo the set-up halfway.
		if (_isInitialised)
			return;

		_orb = orb;
		_naming = getNameServiceRef();

		try { 
			org.omg.CORBA.Object obj = 
				_orb.resolve_initial_references("DynAnyFactory");
			_daf = DynAnyFactoryHelper.narrow (obj); 
		} 
		catch (InvalidName invNameExc) {
			String msg = resources.msg (RESOURCE_PREFIX + "error.factory_resolve");
			throw new TargetException(msg,invNameExc);
		}
      
		if (_daf == null) {
			throw new TargetException(
						resources.msg (RESOURCE_PREFIX + "error.factory_narrow"));
		}
      	
		//
		// Create the TC used for creating the name components. We'll use this
		// time and again -- so it's convenient!
		//
		TypeCode tc_string = _orb.get_primitive_tc (TCKind.tk_string);
      
		StructMember[] mems = new StructMember[2];
		// The order id, then kind must match NameComponent, because each element is inserted with
		// NameComponentHelper.
		mems[0] = new StructMember ("id", tc_string, null);
		mems[1] = new StructMember ("kind", tc_string, null);
		TypeCode tc_struct = 
			_orb.create_struct_tc (NameComponentHelper.id(), 
							"NameComponent", mems);
		// A bound of 0 makes the sequence unbounded.
		_ncTC = _orb.create_sequence_tc (0, tc_struct);
		// This is set last, so a set-up that throws leaves the helper uninitialised.
		_isInitialised = true;
	}

	//
	// Discard the current name service reference and reload it
	//
	protected void reloadNameService() throws TargetException {

		//
		// Always release the Naming Service Reference
		//
		if (_naming != null)
			_naming._release();
		// The old reference is released before the lookup. If the lookup throws, _naming still
		// holds the released reference.
		_naming = getNameServiceRef();
	}

    /**
     * Reads the name service IOR from the configured URL and converts
     * it into an ORB object reference.
     * @exception TargetException, thrown if the location is missing or
     * 		malformed, or the IOR cannot be read.
     * @return  CORBA Object reference for the CORBA/CosNaming Name Server
     */
	private org.omg.CORBA.Object getNameServiceRef() throws TargetException {

		if (nameServiceIORLocation == null) {
			throw new TargetException(
				resources.msg (RESOURCE_PREFIX + "error.no_ior_property", 
												NAMESERVICE_IOR_LOCATION_PROPERTY));
		}
		URL iorURL = null;
		String iorString = null;
		InputStream is = null;
		try {
			iorURL = new URL(nameServiceIORLocation);
		}
		catch (MalformedURLException malURLExc) {
			throw new TargetException(
				resources.msg (RESOURCE_PREFIX + "bad_ior_url", 
											nameServiceIORLocation), malURLExc);
		}
      
		try {
		is = iorURL.openStream(); 
		BufferedReader iorReader =
			new BufferedReader (new InputStreamReader (is));
		// Only the first line of the resource is used as the IOR.
		iorString = iorReader.readLine();
		} catch (IOException ioExc) {
			throw new TargetException(
				resources.msg (RESOURCE_PREFIX + "error.ior_read", 
											nameServiceIORLocation), ioExc);
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException ioExc) {
				// We tried. Give up.
			}
		}
		// An empty resource (null line) or a blank first line is rejected.
		if (iorString == null || "".equalsIgnoreCase(iorString)) {
			throw new TargetException(
				resources.msg (RESOURCE_PREFIX + "error.ior_read", 
											nameServiceIORLocation));
		} else if (iorString.startsWith("NameService = IOR:")) {
			// A line like "NameService = IOR:..." is cut down to "IOR:..." so string_to_object
			// gets a bare IOR.
			iorString = iorString.substring("NameService = ".length(),
											iorString.length());
		}
		return _orb.string_to_object (iorString);
	}
      
	//
	// Break a name into components separated by '/' characters.
	//
	protected static String[] processName(String n) {

		String[] ret;
		int idx;

		// "a/b.k/c" gives {"a","b.k","c"}. A leading, trailing or doubled slash gives an empty
		// component, so "/a" gives {"","a"}.
		if ((idx = n.indexOf('/')) == -1) {
			ret = new String[1];
			ret[0] = n;
		} else {
			int count = 1;
			// The count is slashes plus one. idx++ steps past each slash found.
			for (; (idx = n.indexOf('/', idx)) != -1; idx++)
				count++;

			ret = new String[count];
			int begin = 0;
			int end;
			for (int i = 0; i < count; i++) {
				end = n.indexOf('/', begin);
				// No slash remains, so the rest of the string is the last component.
				if (end < 0) {
					ret[i] = n.substring(begin);
				} else {
					ret[i] = n.substring(begin, end);
					begin = end+1;
				}
			}
		}
		return ret;
	}

	//
	// Do a resolve on object reference in the name server.  This method
	// returns only the reference itself.
	//
	private org.omg.CORBA.Object _resolve(org.omg.CORBA.Object ctx, Any name) 
		throws Exception {

		Any retAny = _orb.create_any();
		// The return Any is typed as an object reference so that extract_Object can read it after
		// the call.
		TypeCode tcObjref = _orb.get_primitive_tc (TCKind.tk_objref);
		retAny.type (tcObjref);
		NamedValue retVal = 
			_orb.create_named_value ("return",retAny,org.omg.CORBA.ARG_OUT.value);

		NVList nvl = _orb.create_list (1);
		nvl.add_value ("n", name, org.omg.CORBA.ARG_IN.value);

		// The request passes a null context, so only the single "n" argument is sent.
		Request r = ctx._create_request (null, "resolve", nvl, retVal);
		r.invoke();

		// A dynamic invoke reports failures through the environment instead of throwing.
		// Name-service user exceptions are turned back into their CosNaming types.
		Exception e = r.env().exception();
		if (e != null) {
			if (e instanceof ApplicationException)  
				_processAE ((ApplicationException)e);
			else if (e instanceof UnknownUserException) 
				_processUUE ((UnknownUserException)e);
			else
				throw e;
		}
		return retAny.extract_Object();
	}
      
	//
	// Name-component sequence builder; a '.' separates the id from the kind.
	//
	protected Any _makeNameComponentSeq (String[] names) 
		throws InvalidValue, InconsistentTypeCode, TypeMismatch {

		Any[] ncl = new Any[names.length];
		for (int i = 0; i < names.length; i++) {
			String theName = names[i];
			String theKind = "";

			// Only the first '.' splits, so "a.b.c" gives id "a" and kind "b.c". A name with no
			// dot gets an empty kind.
			int idx = theName.indexOf('.');
			if (idx != -1) {
				theKind = theName.substring(idx+1);
				theName = theName.substring(0,idx);
			}

			ncl[i] = _orb.create_any();
			NameComponent nc = new NameComponent (theName,theKind);
			NameComponentHelper.insert (ncl[i],nc);
		}
		DynSequence dSeq = DynSequenceHelper.narrow(
								_daf.create_dyn_any_from_type_code (_ncTC));
		dSeq.set_elements (ncl);

		Any result = dSeq.to_any();
		// to_any comes before destroy, so the result is taken before the DynSequence is freed.
		dSeq.destroy();
		return result;
	}

	//
	// Handle specific exceptions from the name service.
	//
	protected static void _processUUE (UnknownUserException uue) 
		throws UserException {
		
		Any except = uue.except;
		// The match is by repository id. Any unlisted id is rethrown unchanged.
		String id = except.type().id();
		if (id.equals (AlreadyBoundHelper.id()))
			throw AlreadyBoundHelper.extract (except);
		else if (id.equals (NotFoundHelper.id()))
			throw NotFoundHelper.extract (except);
		else if (id.equals (CannotProceedHelper.id()))
			throw CannotProceedHelper.extract (except);
		else if (id.equals (InvalidNameHelper.id()))
			throw InvalidNameHelper.extract (except);
		else if (id.equals (NotEmptyHelper.id()))
			throw NotEmptyHelper.extract (except);
		else throw uue; // else not a name service exception.
	}

	protected static void _processAE (ApplicationException ae)
		throws UserException, ApplicationException {

		// Same mapping as _processUUE, but the exception body is read from the reply stream.
		String id = ae.getId();
		if (id.equals (AlreadyBoundHelper.id()))
			throw AlreadyBoundHelper.read (ae.getInputStream());
		else if (id.equals (NotFoundHelper.id()))
			throw NotFoundHelper.read (ae.getInputStream());
		else if (id.equals (CannotProceedHelper.id()))
			throw CannotProceedHelper.read (ae.getInputStream());
		else if (id.equals (InvalidNameHelper.id()))
			throw InvalidNameHelper.read (ae.getInputStream());
		else if (id.equals (NotEmptyHelper.id()))
			throw NotEmptyHelper.read (ae.getInputStream());
		else throw ae; // else not a name service exception.
	}

	/**
	 * Signals that a name server exception occurred.
	 */
	public static class NamingException extends Exception {

		/**
		 * The owner is stored here and not read anywhere in this class.
		 */
		private final CorbaNamingHelper owner;
		
		public NamingException (CorbaNamingHelper owner, String s) {
			super (s);
			this.owner = owner;
		}
	}

}
