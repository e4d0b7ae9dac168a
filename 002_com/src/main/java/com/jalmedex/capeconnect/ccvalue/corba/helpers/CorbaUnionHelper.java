/*
 * Converts between CORBA union objects and CompoundValue representations, in both directions.
 * toRepresentation uses the application's stub factory to check that the class's TypeCode is a
 * union. It then stores the union's discriminator() result under "discriminator", adds one member
 * for the active branch, and tags the value with the Java class name and a schema pseudo type.
 * toInstanceValue reverses this: the first member not named "discriminator" supplies the branch
 * name, its value is converted to that branch accessor's return type, and the result is passed to
 * the same-named one-argument modifier on a new instance. Every access to union members goes
 * through reflection on public methods named after the branch.
 */
package com.jalmedex.capeconnect.ccvalue.corba.helpers;

import com.jalmedex.capeconnect.call.corba.ApplicationStubFactory;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CCValueHelper;
import com.jalmedex.ccvalue.CCValueProvider;
import com.jalmedex.ccvalue.CompoundValue;
import com.jalmedex.corbastubs.api.CorbaStubBase;
import com.jalmedex.corbastubs.api.CorbaStubException;
import com.jalmedex.corbastubs.api.CorbaStubHelper;
import com.jalmedex.corbastubs.stubs.CorbaStubFactory;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.soap.encoding.CCSoapConstants;
import com.jalmedex.utils.exception.NestingException;
import com.jalmedex.xml.schema.types.SchemaTypeRegistry;

import java.util.Iterator;
import java.util.List;

import org.omg.CORBA.TCKind;

public class CorbaUnionHelper implements CCValueHelper {
	private static final String MODULE = "capeconnect.ccvalue.corba.helpers.CorbaUnionHelper";

	private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);

	private static final Logger logger = LogControl.getLogger(MODULE);

	/**
	 * Member name used for the discriminator in both directions, and the one name left out of the
	 * branch candidates in getChoiceList and getChoiceValue.
	 */
	private static final String DISCRIMINATOR_NAME = "discriminator";

	/**
	 * Name of the no-argument method the fast path expects on union classes; it must return the
	 * active branch name as a String.
	 */
	private static final String ACTIVE_METHOD_NAME = "active";

	private static java.util.List choiceList = null;

	/**
	 * Not final, so it can be changed at runtime. When true, toRepresentation asks the union for
	 * its branch through active(); otherwise it probes each declared field name in turn.
	 */
	private static boolean USE_MODIFIED_JACORB_STUBS = true;


	/**
	 * Maps the application namespace plus a Java class name to the schema type name used in the
	 * pseudo type name.
	 */
	private static final SchemaTypeRegistry schemaTypeRegistry = SchemaTypeRegistry.getInstance();

	/**
	 * A null class means no target type is known, so the stored representation is returned as is.
	 * Otherwise the class must be a CORBA union according to its stub helper, and the value must
	 * be a CompoundValue. Failures in lookup, reflection or the modifier call are logged and
	 * rethrown as CCValueException carrying only the cause's text.
	 */
	public Object toInstanceValue(Class cls, CCValue ccvalue) throws CCValueException {
		Object unionInstance = null;
		if (cls == null) {
			unionInstance = ccvalue.getRepresentation();
		} else {
			if (DEBUG.isActive()) {
				logger.debug("getting Instance of " + cls.getName());
			}

			CorbaStubHelper helper = null;
			try {
				// The stub factory belongs to the current application; without it there is no
				// helper to check the class against.
				CorbaStubFactory stubFactory = ApplicationStubFactory.getInstance().getFactory();
				if (stubFactory == null) {
					throw new CCValueException("no corba stub factory exists for this request");
				}
				helper = stubFactory.getHelper(cls.getName());

				// Reads the TypeCode kind from the helper, so a struct or enum class fails here
				// rather than later in reflection.
				if (((CorbaStubBase) helper).getCorbaType().kind().value() != TCKind
						._tk_union) {
					throw new CCValueException(
							"can only convert to CORBA union classes");
				}
				// type index 1 denotes a CompoundValue representation
				if (ccvalue.getTypeIndex() != 1) {
					throw new CCValueException(
							"representation should be CompoundValue");
				}
			} catch (CorbaStubException cse) {
				// The CorbaStubException is cast to NestingException to reach the wrapped cause,
				// and only that cause's text is kept in the new exception.
				logger.debug("CorbaStubException creating union: "
						+ ((NestingException) cse).getNestedException().toString());
				throw new CCValueException(((NestingException) cse).getNestedException()
						.toString());
			}

			CompoundValue cv = (CompoundValue) ccvalue;
			String stringValue = (String) cv.getMemberValueAs("discriminator", String.class);
			// The branch is whichever non-discriminator member the iterator yields first, so if
			// two branch members are present only that first one is used.
			CCValue choiceValue = getChoiceValue(cv);
			String choice = choiceValue.getName();

			try {
				// Needs a public no-argument constructor, which IDL-generated union classes
				// provide.
				unionInstance = cls.newInstance();

				// get method using flag (make sure it's the non set method)
				java.lang.reflect.Method m = cls.getMethod(choice, null);

				// now create object from CCValue type on the non set
				// version of the method
				Object fieldValue = choiceValue.getValueAs(m.getReturnType());
				if (DEBUG.isActive()) {
					logger.debug(" fieldValue for " + choice + " is a "
							+ fieldValue.getClass().getName());
				}
				// now set the field value
				// make sure it's not a void set method
				// 1. create args and arg values
				Class[] choiceArgs = new Class[1];
				// In the IDL Java mapping each branch has a no-argument accessor and a same-named
				// modifier that takes the accessor's return type. The return type therefore
				// selects the modifier: for a branch "count" with int count(), the lookup finds
				// count(int).
				choiceArgs[0] = m.getReturnType();
				// 2. get set method
				m = cls.getMethod(choice, choiceArgs);
				// 3. populate arg list and execute
				Object[] choiceArgsValue = new Object[1];
				choiceArgsValue[0] = fieldValue;
				m.invoke(unionInstance, choiceArgsValue);
			} catch (InstantiationException ie) {
				logger.debug("Instantiation exception : " + ie.toString());
				throw new CCValueException(ie.toString());
			} catch (java.lang.reflect.InvocationTargetException ite) {
				logger.debug("No such method : " + ite.toString());
				throw new CCValueException(ite.toString());
			} catch (NoSuchMethodException nsme) {
				logger.debug("No such method : " + nsme.toString());
				throw new CCValueException(nsme.toString());
			} catch (IllegalAccessException iae) {
				logger.debug("IllegalAccessException : " + iae.toString());
				throw new CCValueException(iae.toString());
			}
		}

		return unionInstance;
	}

	/**
	 * Tries each name in the given order and returns the first member that is present. A name
	 * whose lookup throws is logged and skipped, and null comes back when no name matches.
	 */
	private CCValue getChoiceValue(CompoundValue cv, java.util.List choices) {
		CCValue choiceValue = null;
		for (int i = 0; i < choices.size(); i++) {
			String choice = (String) choices.get(i);
			try {
				choiceValue = cv.getMemberRepresentation(choice);
			} catch (CCValueException iae) {
				if (DEBUG.isActive()) {
					logger.debug("Failed to get " + choice + " field from CCValue : "
							+ iae.toString());
				}
			}
			if (choiceValue == null) {
				continue;
			}
			if (DEBUG.isActive()) {
				logger.debug("Got " + choice + " field from CCValue");
			}
			break;
		}

		return choiceValue;
	}

	/**
	 * Returns the representation of the first member other than "discriminator" in iterator order,
	 * or null when the discriminator is the only member. Exceptions from the member lookup
	 * propagate to the caller.
	 */
	private CCValue getChoiceValue(CompoundValue cv) throws CCValueException {
		CCValue choiceValue = null;
		if (DEBUG.isActive()) {
			logger.debug("Getting non-discriminator value from " + cv.toString());
		}
		Iterator iter = cv.memberIterator();
		while (iter.hasNext()) {
			String key = (String) iter.next();

			if (key.equals(DISCRIMINATOR_NAME)) {
				continue;
			}

			choiceValue = cv.getMemberRepresentation(key);

			if (DEBUG.isActive()) {
				logger.debug("Got " + key + " field from CCValue");
			}
			break;
		}

		return choiceValue;
	}

	/**
	 * Builds branch candidates from every declared field except "discriminator", in the order
	 * reflection returns them. This relies on each branch being stored in a field that has the
	 * same name as its accessor. setAccessible is applied, though only the field names are used
	 * afterwards.
	 */
	private java.util.List getChoiceList(Class unionClass) {
		List choiceList = new java.util.ArrayList();

		java.lang.reflect.Field[] fields = unionClass.getDeclaredFields();
		if (fields != null) {
			int size = fields.length;
			for (int i = 0; i < size; i++) {
				java.lang.reflect.Field field = fields[i];
				field.setAccessible(true);
				String fieldName = field.getName();
				if (!fieldName.equals(DISCRIMINATOR_NAME)) {
					choiceList.add(fieldName);
					if (DEBUG.isActive()) {
						logger.debug("Adding field : " + fieldName);
					}
				}
			}

			return choiceList;
		}
		return choiceList;
	}

	/**
	 * A null instance maps to the provider's null value without any type check. Any other instance
	 * must be a CORBA union known to the stub factory.
	 */
	public CCValue toRepresentation(Object instance, CCValueProvider provider)
			throws CCValueException {
		CCValue value = null;
		CompoundValue cv = null;
		if (instance == null) {
			value = provider.getNullValue();
		} else {
			String instanceClassName = instance.getClass().getName();
			CorbaStubHelper helper = null;

			try {
				CorbaStubFactory stubFactory = ApplicationStubFactory.getInstance().getFactory();
				if (stubFactory == null) {
					throw new CCValueException("no corba stub factory exists for this request");
				}
				helper = stubFactory.getHelper(instanceClassName);
				if (((CorbaStubBase) helper).getCorbaType().kind().value() != TCKind
						._tk_union) {
					throw new CCValueException(
							"can only convert to CORBA union classes");
				}
			} catch (CorbaStubException cse) {
				logger.debug("CorbaStubException creating union: "
						+ ((NestingException) cse).getNestedException().toString());
				throw new CCValueException(((NestingException) cse).getNestedException()
						.toString());
			}

			// The discriminator is stored as a plain member value, while the branch is added
			// further down as a full CCValue representation.
			value = provider.getCompoundValue();

			((CompoundValue)value).setMemberValue(DISCRIMINATOR_NAME, 
					getDiscriminatorFromUnion(instance));

			CCValue choiceValue = null;

			if (USE_MODIFIED_JACORB_STUBS) {
				choiceValue = fastCreateCCValueFromUnion(instance, provider);
			} else {
				choiceValue = createCCValueFromUnion(instance, provider);
			}
		    
		    final String appNamespace = CCSoapConstants.getSchemaNamespace();
			
			String pseudoTypeName = 
				schemaTypeRegistry.getSchemaType(appNamespace, instanceClassName);
			
			if (DEBUG.isActive()) {
				logger.debug("appNamespace : " + appNamespace);
				logger.debug("adding pseudoType: " + pseudoTypeName + " for " + instanceClassName);
			}
			
			value.setJavaTypeName(instanceClassName);	
			
			// The pseudo type joins the namespace and schema type with a colon: namespace
			// "urn:app" and registered type "Shape" give "urn:app:Shape".
			value.setPseudoTypeName(appNamespace + ":" + pseudoTypeName);
			
			((CompoundValue)value).setMemberRepresentation(choiceValue);
		}

		return value;
	}
	
	/**
	 * Calls the union's public discriminator() accessor and returns the result unchanged, so a
	 * primitive discriminator comes back boxed.
	 */
	private static Object getDiscriminatorFromUnion(Object unionInstance) throws 
		CCValueException {
		Class unionClass = unionInstance.getClass();
		Class discReturnType = null;
		Object unionDisc = null;
		try {
			java.lang.reflect.Method m = unionClass.getMethod(DISCRIMINATOR_NAME, null);
			discReturnType = m.getReturnType();
			unionDisc = m.invoke(unionInstance, null);			
			
		} catch (java.lang.reflect.InvocationTargetException ite) {
			logger.debug("No such method : " + ite.toString());
			throw new CCValueException(ite.toString());
		} catch (NoSuchMethodException nsme) {
			logger.debug("No such method : " + nsme.toString());
			throw new CCValueException(nsme.toString());
		} catch (IllegalAccessException iae) {
			logger.debug("IllegalAccessException : " + iae.toString());
			throw new CCValueException(iae.toString());
		}
		
		if (DEBUG.isActive()) {
			logger.debug("Got union discriminator: " + unionDisc);
		}
		
		return unionDisc;
	}
	
	/**
	 * Takes two reflective calls: active() names the branch, then the accessor of that name yields
	 * the branch value. CCValueFactory wraps that value under the branch name.
	 */
	private CCValue fastCreateCCValueFromUnion(Object unionInstance,
			CCValueProvider provider) throws CCValueException {
		Class unionClass = unionInstance.getClass();
        String activeField = null;
		// ask the union for the name of its active branch
		try {
			java.lang.reflect.Method m = unionClass.getMethod(ACTIVE_METHOD_NAME, null);
			activeField = (String) m.invoke(unionInstance, null);
			if (DEBUG.isActive()) {
				logger.debug(activeField + " active");
			}
		} catch (java.lang.reflect.InvocationTargetException ite) {
			logger.debug("Invocation target exception : " + ite.toString());
			throw new CCValueException(ite.toString());
		} catch (NoSuchMethodException nsme) {
			logger.debug("No such method : " + nsme.toString());
			throw new CCValueException(nsme.toString());
		} catch (IllegalAccessException iae) {
			logger.debug("IllegalAccessException : " + iae.toString());
			throw new CCValueException(iae.toString());
		}
		
		Object unionValue = null;
		try {
			java.lang.reflect.Method m = unionClass.getMethod(activeField, null);
			unionValue = m.invoke(unionInstance, null);
			if (DEBUG.isActive()) {
				logger.debug(activeField + " active");
			}
		} catch (java.lang.reflect.InvocationTargetException ite) {
			logger.debug("Invocation target exception : " + ite.toString());
			throw new CCValueException(ite.toString());
		} catch (NoSuchMethodException nsme) {
			logger.debug("No such method : " + nsme.toString());
			throw new CCValueException(nsme.toString());
		} catch (IllegalAccessException iae) {
			logger.debug("IllegalAccessException : " + iae.toString());
			throw new CCValueException(iae.toString());
		}
				
		return CCValueFactory.getCCValue(activeField, unionValue, provider);
	}

	/**
	 * Fallback for union classes without active(). Accessors of inactive branches throw through
	 * reflection, so the first accessor that returns normally marks the active branch.
	 */
	private CCValue createCCValueFromUnion(Object unionInstance,
			CCValueProvider provider) throws CCValueException {
		Class unionClass = unionInstance.getClass();

		Class[] valueArgs = new Class[0];
		Object[] valueArgsValue = new Object[0];

		
		List choices = getChoiceList(unionInstance.getClass());
		
		Object unionValue = null;
		String choice = null;
		for (int i = 0; i < choices.size(); i++) {
			choice = (String) choices.get(i);
			// accessors of inactive branches throw, so try each branch in turn
			try {
				java.lang.reflect.Method m = unionClass.getMethod(choice, null);
				unionValue = m.invoke(unionInstance, null);
				if (DEBUG.isActive()) {
					logger.debug(choice + " active");
				}
			} catch (java.lang.reflect.InvocationTargetException ite) {
				if (DEBUG.isActive()) {
					logger.debug("InvocationTargetException thrown : " + ite.toString()
							+ " assume it was a BAD_OPERATION exceptions");
				}
				continue;
			} catch (NoSuchMethodException nsme) {
				// A field with no matching public accessor ends the search at once instead of
				// being skipped.
				logger.debug("No such method : " + nsme.toString());
				throw new CCValueException(nsme.toString());
			} catch (IllegalAccessException iae) {
				logger.debug("IllegalAccessException : " + iae.toString());
				throw new CCValueException(iae.toString());
			}
			break;
		}
				
		// The branch name is passed as the value's name; toInstanceValue later reads a branch's
		// name back to find its accessor.
		return CCValueFactory.getCCValue(choice, unionValue, provider);
	}

}
