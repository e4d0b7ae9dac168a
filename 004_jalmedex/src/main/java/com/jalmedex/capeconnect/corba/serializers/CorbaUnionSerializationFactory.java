/*
 * Converts CORBA IDL union instances to and from XML as a discriminator element followed by one
 * element named after the active member. canHandleClass asks CorbaSerializationUtils whether a
 * class's TypeCode is a union and caches the answer. Both serialize and deserialize fetch a cached
 * per-class UnionClassInfo, which pairs each member's public getter and setter by name. They then
 * wrap the instance in a short-lived UnionValue that resolves the discriminator, the active getter
 * and its value lazily. deserialize expects the reader on the union's own element and skips the
 * discriminator element, because calling the member setter supplies it.
 */
package com.jalmedex.capeconnect.corba.serializers;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.impl.DefaultSerializableFactory;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

import org.omg.CORBA.TCKind;

public class CorbaUnionSerializationFactory
	extends DefaultSerializableFactory
{
	private static final Logger logger = LogControl.getLogger(CorbaUnionSerializationFactory.class);
	private static final I18NHelper resources = I18NHelper.getInstance(CorbaUnionSerializationFactory.class);
	private static final String DISCRIMINATOR_NAME = "discriminator";
	public static final QName QNAME_DISCRIMINATOR = new QName(null, DISCRIMINATOR_NAME);
	private static final String ACTIVE_METHOD_NAME = "active";
	public static final QName QNAME_VALUE = new QName(null, "value");

	/**
	 * When true, serialize asks the union's own active() method for the member name instead of
	 * resolving the getter through the discriminator.
	 */
	private static boolean USE_MODIFIED_JACORB_STUBS = false;

	private CorbaSerializationUtils utils = new CorbaSerializationUtils();

	// caches
	private Map isAUnionCache = CollectionsFactory.createMap(89);
	/**
	 * Keyed by Class, so each union class pays the reflection scan in UnionClassInfo only once.
	 */
	private Map unionClassCache = CollectionsFactory.createMap(17);

	public boolean canHandleClass(Class checkClass)
	{
		boolean canHandle = false;
		try
		{
			// A failed TypeCode lookup is logged and reported as "not a union" rather than thrown.
			canHandle = isAUnion(checkClass.getName());
		}
		catch (SerializationException se)
		{
			logger.error(resources.msg("corbaserializers.error.canhandleclassexception", checkClass.getName()));
		}
		return canHandle;
	}

	/**
	 * Both true and false results are cached, so the TypeCode lookup runs at most once per class
	 * name unless it throws.
	 */
	private boolean isAUnion(String instanceClassName) throws SerializationException
	{
		// check cache
		Object cacheValue = isAUnionCache.get(instanceClassName);
		if (cacheValue != null)
			return ((Boolean)cacheValue).booleanValue();

		// look up TypeCode
		boolean result = utils.typeCodeMatches(instanceClassName, TCKind._tk_union, "union");
		isAUnionCache.put(instanceClassName, result ? Boolean.TRUE : Boolean.FALSE);
		return result;
	}

	public void serialize(Object value, CCSerializerOutput output) throws SerializationException
	{
		Class unionClass = value.getClass();
		UnionClassInfo unionClassInfo = getUnionClassInfo(unionClass);
		UnionValue unionValue = new UnionValue(value, unionClassInfo);
		XmlWriter writer = (XmlWriter)output;
		// The discriminator element must come first; deserialize relies on this order when it
		// skips to the second child.
		writer.startElement(QNAME_DISCRIMINATOR);
		// serialize discriminator
		writer.writeObject(unionValue.getDiscriminator());
		writer.endElement();
		if (USE_MODIFIED_JACORB_STUBS)
			fastSerializeActiveField(writer, value);
		else
			serializeActiveField(writer, unionValue);
	}

	private UnionClassInfo getUnionClassInfo(Class unionClass)
	{
		UnionClassInfo unionClassInfo = (UnionClassInfo)unionClassCache.get(unionClass);
		if (unionClassInfo == null)
		{
			// created lazily on first use of the class
			unionClassCache.put(unionClass, unionClassInfo = new UnionClassInfo(unionClass));
		}
		return unionClassInfo;
	}

	/**
	 * Fast version - calls the union's active() method.
	 *
	 * @param writer       XmlWriter to serialize into
	 * @param unionInstance value object caller wants to serialize
	 * @throws SerializationException failed to serialize active field
	 */
	private void fastSerializeActiveField(XmlWriter writer, Object unionInstance)
		throws SerializationException
	{
		Class unionClass = unionInstance.getClass();
		// active() is expected to return the member name as a String, and that same name is then
		// invoked as the member's getter.
		String activeField = (String)utils.methodFindAndInvoke(unionClass, unionInstance, ACTIVE_METHOD_NAME);

		// invoke method on union to return value held in active field
		Object unionValue = utils.methodFindAndInvoke(unionClass, unionInstance, activeField);
		// create new QName for element
		QName activeFieldQName = new QName(null, activeField);
		// serialize the object
		writer.writeElement(activeFieldQName, unionValue);
	}

	private void serializeActiveField(XmlWriter writer, UnionValue unionValue)
		throws SerializationException
	{
		// create new QName for element
		QName activeFieldQName = new QName(null, unionValue.getName());
		// serialize the object
		writer.writeElement(activeFieldQName, unionValue.getMemberValue());
	}

	/**
	 * The value and cls arguments are not used; the instance type comes from getJavaClass().
	 */
	public Object deserialize(Object value, Class cls, CCDeserializerInput input)
		throws SerializationException
	{
		Class instanceClass = getJavaClass();
		Object unionInstance = null;
		XmlReader reader = (XmlReader)input;
		// assumption is that on entry the current element is the structure of the union
		// enter this structure
		reader.enterElement();

		// move to the 2nd element
		QName activeQName = reader.nextSibling();
		// A null sibling means the union element held only the discriminator, or nothing at all.
		if (activeQName == null)
			throw new SerializationException(resources.msg("corbaserializers.error.expectedactivefield"));
		String choice = activeQName.getLocalPart();
		// instantiate an instance of the union
		try
		{
			// Needs an accessible no-argument constructor; failures are logged and rethrown as
			// SerializationException with the member name.
			unionInstance = instanceClass.newInstance();

			// Use union class info to find set method for the choice, and write choice
			// Then do 'normal' thing by getting type of set method arg (thrown when method not found)
			// and then reading a value.

			UnionValue unionValue = new UnionValue(unionInstance, getUnionClassInfo(instanceClass));

			// An unknown member name throws here; the setter's single parameter type tells the
			// reader which Java type to build.
			Method m = unionValue.getSetMethod(choice);
			Object fieldValue = reader.readObject(null, m.getParameterTypes()[0], null);
			unionValue.setMemberValue(choice, fieldValue);

		}
		catch (InstantiationException ie)
		{
			String exStr = resources.msg("corbaserializers.error.instantiationexception", choice, ie.toString());
			logger.error(exStr);
			throw new SerializationException(exStr);
		}
		catch (IllegalAccessException iae)
		{
			String exStr = resources.msg("corbaserializers.error.illegalaccessexception", choice, iae.toString());
			logger.error(exStr);
			throw new SerializationException(exStr);
		}
		catch (SerializationException se)
		{
			// Rethrown unchanged so the generic catch below does not wrap it a second time.
			throw se;
		}
		catch (Exception e)
		{
			logger.error("Unexpected exception " + e.toString());
			// This also catches the IllegalArgumentException that UnionClassInfo throws for a
			// class without discriminator().
			throw new SerializationException(e.toString());
		}
		// Reached only on success; on any exception the reader is left inside the union element.
		reader.leaveElement();

		return unionInstance;
	}

	/**
	 * Built once per union class; the constructor throws IllegalArgumentException if there is no
	 * public no-argument discriminator() method.
	 */
	private class UnionClassInfo
	{
		Class cls;
		Method discriminatorMethod;
		/**
		 * Keys start as member names from cacheMethods, but getGetMethod later adds entries keyed
		 * by discriminator values, so the map holds both kinds.
		 */
		Map getMethods = CollectionsFactory.createMap(19);
		Map setMethods = CollectionsFactory.createMap(19);

		UnionClassInfo(Class cls)
		{
			this.cls = cls;
			try
			{
				discriminatorMethod = cls.getMethod(DISCRIMINATOR_NAME);
				cacheMethods();
			}
			catch (NoSuchMethodException e)
			{
				throw new IllegalArgumentException("class '" + cls.getName() +
					"' does not have required union " + DISCRIMINATOR_NAME + " method");
			}
		}

		/**
		 * Keeps a member only if the class declares both a public non-static getter (no
		 * parameters, non-void return) and a one-parameter void setter with that name. For
		 * example, int a() with void a(int) is kept, but a lone String active() is dropped. If
		 * setters are overloaded, the last one scanned wins.
		 */
		void cacheMethods()
		{
			class Methods
			{
				String name;
				Method getMethod;
				Method setMethod;
			}

			Map methodsMap = CollectionsFactory.createMap(31);
			Method[] methods = cls.getDeclaredMethods();
			for (int i = 0; i < methods.length; i++)
			{
				Method method = methods[i];
				if (!DISCRIMINATOR_NAME.equals(method.getName()))
				{
					int mods = method.getModifiers();
					if (!Modifier.isStatic(mods) && Modifier.isPublic(mods))
					{
						Methods known = (Methods)methodsMap.get(method.getName());
						if (known == null)
						{
							known = new Methods();
							known.name = method.getName();
						}
						Class returnType = method.getReturnType();
						// Reflection reports void as Void.TYPE, so that test is what separates
						// setters from getters here.
						boolean hasReturn = !(returnType == Void.TYPE || returnType == Void.class || returnType == null);
						Class[] paramTypes = method.getParameterTypes();
						if (paramTypes.length <= 2)
						{
							if (paramTypes.length == 1 && !hasReturn)
							{
								known.setMethod = method;
								methodsMap.put(method.getName(), known);
							}
							else if (paramTypes.length == 0 && hasReturn)
							{
								known.getMethod = method;
								methodsMap.put(method.getName(), known);
							}
						}
					}
				}
			}
			Iterator iter = methodsMap.values().iterator();
			while (iter.hasNext())
			{
				Methods current = (Methods)iter.next();
				if (current.getMethod != null && current.setMethod != null)
				{
					getMethods.put(current.name, current.getMethod);
					setMethods.put(current.name, current.setMethod);
				}
			}
		}

		/**
		 * Any reflection failure, including one thrown by the union itself, becomes a
		 * SerializationException without its cause.
		 */
		Object getDisciminator(Object instance) throws SerializationException
		{
			try
			{
				return discriminatorMethod.invoke(instance, null);
			}
			catch (Exception e)
			{
				throw new SerializationException("failed to get disciminator value");
			}
		}

		Method getGetMethod(Object instance, Object discriminator) throws SerializationException
		{
			if (discriminator == null)
				discriminator = getDisciminator(instance);
			// On the first lookup for a given discriminator value, this misses unless the value
			// equals a member name.
			Method result = (Method)getMethods.get(discriminator);
			if (result == null)
			{
				// initially (before discriminator is set by member set method)
				// we might need to iterate over all get methods to find one that returns a value
				Iterator iter = getMethods.values().iterator();
				// Tries each getter in map order and takes the first that does not throw. This
				// relies on getters of inactive members throwing, which IDL-generated union
				// accessors do with BAD_OPERATION.
				while (iter.hasNext())
				{
					Method method = (Method)iter.next();
					try
					{
						method.invoke(instance, null);
						// Caches the getter under this discriminator value so later instances with
						// the same value skip the scan.
						getMethods.put(discriminator, method);
						result = method;
						break;
					}
					catch (Exception e)
					{
					} // ignore
				}
			}
			// Reached when every getter threw, meaning no member of the instance is readable.
			if (result == null)
				throw new SerializationException("no value found for union " + instance.getClass().getName());
			return result;
		}

		Method getSetMethod(String name) throws SerializationException
		{
			Method result = (Method)setMethods.get(name);
			if (result == null)
				throw new SerializationException("invalid union member name '" + name +
					"' for class " + cls.getName());
			return result;
		}
	}

	/**
	 * Wraps one union instance for a single serialize or deserialize call, memoizing the
	 * discriminator, getter and member value.
	 */
	private class UnionValue
	{
		Object value;
		UnionClassInfo classInfo;
		Object discriminator;
		// logger is used as a sentinel meaning "not fetched yet"
		Object memberValue = logger;
		Method getMethod;
		Method setMethod;

		UnionValue(Object instance, UnionClassInfo classInfo)
		{
			value = instance;
			this.classInfo = classInfo;
		}

		Object getDiscriminator() throws SerializationException
		{
			// A discriminator() that returns null is re-invoked on every call, since null also
			// means "not fetched".
			if (discriminator == null)
				discriminator = classInfo.getDisciminator(value);
			return discriminator;
		}

		Object getMemberValue() throws SerializationException
		{
			// Testing against the sentinel rather than null lets a null member value be memoized
			// too.
			if (memberValue == logger)
			{
				try
				{
					memberValue = getGetMethod().invoke(value, null);
				}
				catch (Exception e)
				{
					throw new SerializationException("failed to get union value for class " +
						value.getClass().getName(), e);
				}
			}
			return memberValue;
		}

		String getName() throws SerializationException
		{
			// The element name is the getter's method name, which cacheMethods made equal to the
			// member name.
			return getGetMethod().getName();
		}

		Method getGetMethod() throws SerializationException
		{
			if (getMethod == null)
			{
				getMethod = classInfo.getGetMethod(value, getDiscriminator());
			}
			return getMethod;
		}

		Method getSetMethod(String name) throws SerializationException
		{
			return classInfo.getSetMethod(name);
		}

		void setMemberValue(String name, Object memberValue) throws SerializationException
		{
			try
			{
				// Any failure, including an unknown name from getSetMethod, is reported without
				// the original cause.
				getSetMethod(name).invoke(value, memberValue);
			}
			catch (Exception e)
			{
				throw new SerializationException("failed to set field " + name +
					" in union class " + value.getClass().getName());
			}
		}
	}
}
