package com.jalmedex.capeconnect.call.corba;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import org.omg.CORBA.Any;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NameComponentHelper;
import org.omg.CosNaming.NamingContextPackage.AlreadyBoundHelper;
import org.omg.CosNaming.NamingContextPackage.CannotProceedHelper;
import org.omg.CosNaming.NamingContextPackage.InvalidNameHelper;
import org.omg.CosNaming.NamingContextPackage.NotEmptyHelper;
import org.omg.CosNaming.NamingContextPackage.NotFoundHelper;
import org.omg.DynamicAny.DynSequence;
import org.omg.DynamicAny.DynSequenceHelper;

/**
 * Holds a CosNaming reference built from an IOR read at a configured URL, and resolves names on it
 * through dynamic (DII) requests.
 */
public class Naming {
	private static final String MODULE = "capeconnect.call-corba.Naming";
	protected static final Logger logger = LogControl.getLogger(MODULE);

	protected org.omg.CORBA.ORB _orb;
	protected org.omg.DynamicAny.DynAnyFactory _daf;
	protected org.omg.CORBA.Object _naming;
	protected boolean _isInitialised = false;

	protected org.omg.CORBA.TypeCode _ncTC;

	public static final String NAMESERVICE_IOR_LOCATION_PROPERTY   = "ORBInitRef.NameService";
	protected String nameServiceIORLocation;

	protected static final int MAX_RETRIES = 5;
	/**
	 * resolve(Object, String[]) makes at most this many attempts, and only a RemarshalException
	 * leads to another attempt.
	 */
	protected static final int _retries = MAX_RETRIES;

	public static class NamingException extends Exception{
		private final Naming naming;
		public NamingException(Naming naming, String message) {
			super(message);
			this.naming = naming;
		}

	}

	/**
	 * The properties must be set first, because initialise reads nameServiceIORLocation when it
	 * fetches the NameService reference.
	 */
	public Naming(org.omg.CORBA.ORB orb, Properties lookupProperties) throws CCException {
		setNamingProperties(lookupProperties);
		initialise(orb);
	}

	/**
	 * Initialise the connection to the naming service.
	 *
	 * This won't be re-initialised if successful. If the initialise goes wrong, this
	 * object can be thrown away (GC'ed) and a new one created just like any
	 * other Java object. The problem is more likely to be configuration than a glitch
	 * so trying a few times is probably not worthwhile. Leave it up to 
	 * administrators.
	 */
	private synchronized void initialise(org.omg.CORBA.ORB orb) throws CCException {
		if (logger.isDebugEnabled()) {
			logger.debug("About to initialise nameservice");
		}
		// only initialise once.
		if (_isInitialised) {
			if (logger.isDebugEnabled()) {
				logger.debug("Already initialised");
			}
			return;
		}
		// Assigned before getNameServiceRef, which converts the IOR string with
		// _orb.string_to_object.
		_orb = orb;
		
		// resolve CosNaming
		_naming = getNameServiceRef();

		// resolve DynAny factory
		try {
			_daf = org.omg.DynamicAny.DynAnyFactoryHelper.narrow(
				_orb.resolve_initial_references("DynAnyFactory"));
		} catch (org.omg.CORBA.ORBPackage.InvalidName invNameExc) {
			throw new CCException(CCErrorCodeManager.ERROR_NAMESERVICE_EXCEPTION,
					"failed to resolve initial reference to DynAnyFactory: " + 
					invNameExc.toString());
		}
		if(_daf == null)
		{
			throw new CCException(CCErrorCodeManager.ERROR_NAMESERVICE_EXCEPTION,
					"failed to resolve DynAnyFactory");
		}

		// create NameComponent TypeCode
		org.omg.CORBA.TypeCode tc_string;
		tc_string = _orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_string);
		org.omg.CORBA.StructMember[] mems = new org.omg.CORBA.StructMember[2];
		mems[0] = new org.omg.CORBA.StructMember("id", tc_string, null);
		mems[1] = new org.omg.CORBA.StructMember("kind", tc_string, null);
		org.omg.CORBA.TypeCode tc_struct =
			_orb.create_struct_tc(NameComponentHelper.id(), "NameComponent", mems);
		// A bound of 0 makes the sequence unbounded, so a name of any number of components fits.
		_ncTC = _orb.create_sequence_tc(0, tc_struct);

		// Set only after every step above succeeded, so a failed initialise leaves the object
		// uninitialised.
		_isInitialised = true;

	}
	
	protected void setNamingProperties(Properties lookupProperties) {
		nameServiceIORLocation = lookupProperties.getProperty(NAMESERVICE_IOR_LOCATION_PROPERTY);
		
	}
	
	/**
	 * This should ONLY be called if a resolve() call fails
	 * with a TRANSIENT or a CommFailure indicating that the target NameService
	 * is no longer valid (e.g. it has just restarted). Re-reads the IOR of the 
	 * NameService from the location configured, then creates the object reference
	 * @throws CCException
	 */
	protected void reloadNameService() throws CCException {
		if (_naming != null) {
			// The old reference is released before it is replaced by the reference built from a
			// fresh IOR read.
			_naming._release();
		}
		_naming = getNameServiceRef();
		
	}
	
	private org.omg.CORBA.Object getNameServiceRef() throws CCException{
		// get the IOR location, then read the IOR from it
		if (nameServiceIORLocation == null) {
			throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,
					"No IOR location configured for target NameService with property " + 
					NAMESERVICE_IOR_LOCATION_PROPERTY);
		}
		
		URL iorURL = null;
		try {
			iorURL = new URL(nameServiceIORLocation);
		} catch (MalformedURLException malURLExc) {
			throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,
					"Bad URL configured for NameService IOR location: " +nameServiceIORLocation +" : "+ malURLExc.getMessage());
		}

		String iorString=null;
		BufferedReader iorReader = null;
		try {
			iorReader = new BufferedReader(new InputStreamReader(iorURL.openStream()));
			// Only the first line of the resource is used as the IOR. A null means the resource
			// was empty.
			iorString = iorReader.readLine();
		} catch (IOException ioExc) {
			throw new CCException(CCErrorCodeManager.ERROR_NAMESERVICE_EXCEPTION,
					"unable to read NameService IOR from location" + nameServiceIORLocation +" : "+ ioExc.getMessage());
		} finally {
			if (iorReader != null) {
				try {
					iorReader.close();
				} catch (IOException closeExc) {
					// nothing more can be done if closing fails
				}
			}
		}
		if (iorString == null) {
			throw new CCException(CCErrorCodeManager.ERROR_NAMESERVICE_EXCEPTION,
					"unable to read NameService IOR from location" + nameServiceIORLocation);
		}
		// resolve CosNaming
		org.omg.CORBA.Object nsRef = _orb.string_to_object(iorString);
		
		if (logger.isDebugEnabled()) {
			logger.debug("New NameServiceIOR is: "+iorString);
		}
		return nsRef;
		
	}
	/**
	 * Splits on every '/', giving one more element than there are slashes: "a/b/c" gives
	 * {"a","b","c"}. Empty segments are kept: "a/" gives {"a",""} and "a//b" gives {"a","","b"}. A
	 * name with no slash comes back as a one-element array.
	 */
	protected static String[] processName(String n)
	{
		int idx;

		if ((idx = n.indexOf('/')) != -1)
		{
			int count = 1;
			// Counting starts at 1, and idx moves past each slash found so the same slash is not
			// counted twice.
			while ((idx = n.indexOf('/', idx)) != -1)
			{
				count ++;
				idx ++;
			}
			String[] ret = new String[count];
			int b, e;
			b = 0;
			for (int i=0; i<count; i++)
			{
				e = n.indexOf('/', b);
				if (e < 0)
				{
					ret[i] = n.substring(b);
				}
				else
				{
					ret[i] = n.substring(b, e);
					b = e + 1;
				}
			}
			return ret;
		}
		else
		{
			String[] ret = new String[1];
			ret[0] = n;
			return ret;
		}
	}

	/**
	 * Resolve a name.
	 *
	 * @param ctx Context in which the resolve should be evaluated.
	 * @param names Names to be resolved. I.e. a series of IDs.
	 */
	public org.omg.CORBA.Object resolve(org.omg.CORBA.Object ctx, String[] names)
	throws Exception
	{
		org.omg.CORBA.Any seq = _makeNameComponentSeq(names);
		int attempts = _retries;
		// Other exceptions end the loop at once. Five RemarshalExceptions in a row make this
		// return null rather than throw.
		while (attempts > 0) {
			try {
				return _resolve(ctx, seq);
			}
			catch (org.omg.CORBA.portable.RemarshalException r) {
				attempts--;
			}
		}
		return null;
	}

	/**
	 * Resolve a name of length 1.
	 *
	 * @param ctx Context in which the resolve should be evaluated.
	 * @param name a single string [that is not PathAware. i.e. can include slashes].
	 */
	public org.omg.CORBA.Object resolve(org.omg.CORBA.Object ctx, String name)
	throws Exception
	{
		// The whole string becomes one component, so slashes stay inside the id. Dots are still
		// split into id and kind later.
		String[] names = new String[1];
		names [0] = name;
		return resolve(ctx,names);
	}
	
	/**
	 * Resolve a string name.
	 *
	 * @param name Name to be resolved.
	 */
	public org.omg.CORBA.Object resolve(String name) throws Exception {
		try {
			return resolve(_naming, processName(name));
		} catch (org.omg.CORBA.TRANSIENT transExc) {
			// The reference is reloaded only when it is null or the object no longer exists;
			// _non_existent is itself a remote call. A TRANSIENT from the second resolve is not
			// caught here.
			if (_naming == null || _naming._non_existent()) {
				reloadNameService();
				return resolve(_naming, processName(name));
			} else {
				throw transExc;
			}
		}
	}
	
	/**
	 * low level resolve operation. This resolve has the same argument signature
	 * as resolve() in NamingContext.
	 */
	private org.omg.CORBA.Object _resolve(org.omg.CORBA.Object ctx,
			org.omg.CORBA.Any name) throws Exception {
		// create any
		org.omg.CORBA.Any retAny = _orb.create_any();

		// create typecode for Object return
		org.omg.CORBA.TypeCode tcObjref = _orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_objref);
		// The return Any is typed as an object reference up front so the OUT value can be
		// extracted after invoke.
		retAny.type(tcObjref);

		// create return value (param mode is PARAM_OUT)
		org.omg.CORBA.NamedValue retVal = _orb.create_named_value("return", retAny,
				org.omg.CORBA.ARG_OUT.value);

		// create NVList
		org.omg.CORBA.NVList nvl = _orb.create_list(1);
		nvl.add_value("n", name, org.omg.CORBA.ARG_IN.value);

		// make the call
		org.omg.CORBA.Request r = ctx._create_request(null, "resolve", nvl, retVal);
		r.invoke();

		// extract exception (if one was thrown).
		Exception e = r.env().exception();
		// User exceptions reach here in one of two forms, depending on the ORB. Both are turned
		// into the typed CosNaming exceptions; anything else is rethrown unchanged.
		if (e != null)
		{
			if (e instanceof org.omg.CORBA.portable.ApplicationException)
			{
				_processAE((org.omg.CORBA.portable.ApplicationException)e);
			}
			else if (e instanceof org.omg.CORBA.UnknownUserException)
			{
				_processUUE((org.omg.CORBA.UnknownUserException)e);
			}
			else
			{
				throw e;
			}
		}

		// extract return value
		return retAny.extract_Object();
	}
	
	/**
	 * Make a DynAny containing a sequence of NameComponents
	 * @return an Any of type NameComponent[]
	 */
	protected Any _makeNameComponentSeq(String[] names) throws Exception {
		// one Any per NameComponent
		Any[] ncl = new Any[names.length];

		for (int i=0; i<names.length; i++) {
			String theName = names[i];
			String theKind = "";
			
			// support a dot-separated "id.kind" format.
			int idx = theName.indexOf('.');
			// Only the first dot splits: "a.b.c" gives id "a" and kind "b.c". A name without a dot
			// gets an empty kind.
			if (idx != -1) {
				theKind = theName.substring(idx+1);
				theName = theName.substring(0, idx);
			}
			
			// marshal it
			ncl[i] = _orb.create_any();
			NameComponent nc = new NameComponent(theName, theKind);
			NameComponentHelper.insert(ncl[i], nc);
			System.out.println("name component: " + theName + "." + theKind);
		}

		// build a DynSequence from the NameComponent Anys
		DynSequence dSeq =  DynSequenceHelper.narrow(_daf.create_dyn_any_from_type_code(_ncTC));
		dSeq.set_elements(ncl);

		// got the seq, now to_any it.
		Any result = dSeq.to_any();
		// The result Any is taken before the DynSequence is freed.
		DynAnyMgr.free(_orb, dSeq);

		return result;
	}
	
	/**
	 * Maps the repository id of an exception carried in an Any to the matching CosNaming
	 * exception. Unrecognised ids rethrow the original exception.
	 */
	protected static void _processUUE(org.omg.CORBA.UnknownUserException uue)
	throws Exception
	{
		Any except = uue.except;
		String id = except.type().id();

		// AlreadyBound
		if (id.equals(AlreadyBoundHelper.id()))
		{
			throw AlreadyBoundHelper.extract(except);
		}
		// NotFound
		if (id.equals(NotFoundHelper.id()))
		{
			throw NotFoundHelper.extract(except);
		}
		// CannotProceed
		if (id.equals(CannotProceedHelper.id()))
		{
			throw CannotProceedHelper.extract(except);
		}
		// InvalidName
		if (id.equals(InvalidNameHelper.id()))
		{
			throw InvalidNameHelper.extract(except);
		}
		// NotEmpty
		if (id.equals(NotEmptyHelper.id()))
		{
			throw NotEmptyHelper.extract(except);
		}

		// some other exception
		throw uue;
	}

	// helper to process application exceptions generated by a call.
	protected static void _processAE(org.omg.CORBA.portable.ApplicationException ae)
	throws Exception
	{
		String id = ae.getId();

		// AlreadyBound
		if (id.equals(AlreadyBoundHelper.id()))
		{
			throw AlreadyBoundHelper.read(ae.getInputStream());
		}
		// NotFound
		if (id.equals(NotFoundHelper.id()))
		{
			throw NotFoundHelper.read(ae.getInputStream());
		}
		// CannotProceed
		if (id.equals(CannotProceedHelper.id()))
		{
			throw CannotProceedHelper.read(ae.getInputStream());
		}
		// InvalidName
		if (id.equals(InvalidNameHelper.id()))
		{
			throw InvalidNameHelper.read(ae.getInputStream());
		}
		// NotEmpty
		if (id.equals(NotEmptyHelper.id()))
		{
			throw NotEmptyHelper.read(ae.getInputStream());
		}

		// some other exception
		throw ae;
	}
}
