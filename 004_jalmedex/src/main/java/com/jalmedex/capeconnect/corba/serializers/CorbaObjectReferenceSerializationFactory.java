package com.jalmedex.capeconnect.corba.serializers;

import com.jalmedex.capeconnect.corba.provider.JacORBInitializer;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.impl.DefaultSerializableFactory;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.MethodFinder;

import java.lang.reflect.Method;

import javax.xml.namespace.QName;

import org.jacorb.orb.ParsedIOR;

public class CorbaObjectReferenceSerializationFactory extends DefaultSerializableFactory
{
    private static final QName QNAME_URL = new QName("http://schemas.vendor.example/ext-types/corba-types.xsd","url");
    private static final QName QNAME_UNQUALIFIED_URL = new QName("url");
    private static final String HELPER_SUFFIX = "Helper";
    private static final String NARROW_METHOD = "narrow";

    private final static Logger logger = LogControl.getLogger( CorbaObjectReferenceSerializationFactory.class );
    private final static I18NHelper resources = I18NHelper.getInstance( CorbaObjectReferenceSerializationFactory.class );
    private static final CorbaClassNameFinder _cnFinder = new CorbaClassNameFinder();
    private static final CorbaSerializationUtils _utils = new CorbaSerializationUtils();

    /**
     *   Writes the object to the stream
     *
     *   @see com.jalmedex.serialization.SerializableFactory#serialize(Object, CCSerializerOutput)
     */
    public void serialize(Object value, CCSerializerOutput output) throws SerializationException
    {
        String s = null;

        XmlWriter writer = (XmlWriter) output;

        // For a value that is not a CORBA Object, s stays null and the url element is still
        // written around it.
        if (canHandleClass(value.getClass()))
        {
            s = JacORBInitializer.getORBInstance().object_to_string((org.omg.CORBA.Object)value);
        }

        writer.startElement(QNAME_URL);
        writer.writeString(s);
        writer.endElement();
    }


    /**
     *  Reads the object from the stream
     *
     *  @see com.jalmedex.serialization.SerializableFactory#deserialize(Object, Class, CCDeserializerInput)
     */
    public Object deserialize(Object value, Class cls, CCDeserializerInput input)
    throws SerializationException
    {
        XmlReader reader = (XmlReader) input;
        String s = null;

        QName elementName = reader.enterElement();

        // Both the namespace-qualified and the unqualified url element are accepted; any other
        // element leaves s null.
        if (QNAME_URL.equals(elementName))
        {
            s = reader.readString();
        }
        else if (QNAME_UNQUALIFIED_URL.equals(elementName))
        {
            s = reader.readString();
        }
        reader.leaveElement();

        ParsedIOR ior = new ParsedIOR(s);
        String typeId = ior.getTypeId();
        // The repository id has the form "IDL:Bank/Account:1.0", so this takes the text between
        // the first and last colon, "Bank/Account".
        String interfaceName = typeId.substring(typeId.indexOf(':')+1, typeId.lastIndexOf(':'));
        String helper = getHelperClassName(interfaceName);

        // The IOR string is parsed above only to get the type id; the ORB turns the same string
        // into the object reference.
        org.omg.CORBA.Object obj = JacORBInitializer.getORBInstance().string_to_object(s);

        return getNarrowedObject(helper, obj);
    }


    /**
     * This class handles all derivatives of org.omg.CORBA.Object
     *
     * @return boolean true if the passed-in class is assignable to
     * Object (ie is derived from it.)
     */
    public boolean canHandleClass(Class checkClass)
    {
        Class corbaObjectClass = org.omg.CORBA.Object.class;
        return corbaObjectClass.isAssignableFrom(checkClass);
    }


    /**
     * Use the helper class to turn the object into the correct type.
     * ie narrow object to the correct type.
     *
     * @param helperClassName - the name of the helper class to use
     * @param obj - the object to narrow
     * @return the narrowed object.
     */
    private Object getNarrowedObject(String helperClassName, org.omg.CORBA.Object obj)
    throws SerializationException
    {
        Object narrowedObject = null;
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        try
        {
            //lookup the Helper for this class
            Class helperClass = Class.forName(helperClassName, false, cl);

            //narrow is static on the helper, so no instance is needed
            Object helperInstance = null;

            MethodFinder methodFinder = new MethodFinder(helperClass, null);

            // This picks a narrow method taking exactly one parameter.
            Method narrowMethod = _utils.getMethod(methodFinder, NARROW_METHOD, 1);

            narrowedObject = _utils.narrowObject(narrowMethod, helperInstance, obj);
        }
        catch (SerializationException sex)
        {
            // Rethrown as is so its message is not wrapped a second time.
            throw sex;
        }
        catch(Exception e)
        {
            throw new SerializationException(e.toString());
        }
        return narrowedObject;
    }

    /**
     * @param aClass
     *              the interface name
     * @return the name of the helper class associated with a java interface
     */
    private String getHelperClassName(String aClass)
    {
        // Module separators in the id become package dots, and the helper name is the resolved
        // class name plus "Helper".
        return _cnFinder.getClassName(aClass.replace('/', '.'), false, false) + HELPER_SUFFIX;
    }

}
