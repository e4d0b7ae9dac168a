package com.jalmedex.capeconnect.corba.serializers;

import com.jalmedex.capeconnect.CapeConnectException;
import com.jalmedex.capeconnect.corba.provider.JacORBInitializer;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.utils.MethodFinder;

import java.lang.reflect.Method;

import javax.xml.namespace.QName;

import org.slf4j.Logger;
import org.jacorb.orb.ORB;
import org.jacorb.orb.ParsedIOR;

/**
 * Serializes ObjectReferences to XML, using an <url> element like:
 * <url>IOR://1011100111010010010202101011...</url>
 */
public class CorbaObjectReferenceSerializationFactory extends AbstractCorbaSerializationFactory {


    // Name of the method used to get a reference to the object that the stub corresponds to
    private static final String NARROW_METHOD = "narrow";

    /**
     * Shared by all instances; the methods used here read no instance state.
     */
    private static final CorbaSerializationUtils utils = new CorbaSerializationUtils();

    private Logger avalonLogger;

    private ORB jacorbORB;

    /**
     * serialize always writes this qualified name, while deserialize also accepts the unqualified
     * form below.
     */
    private static final QName QNAME_URL = new QName("http://schemas.vendor.example/ext-types/corba-types.xsd", "url");
    private static final QName QNAME_UNQUALIFIED_URL = new QName("url");




    /**
     * Write a representation of the object to the XML stream. This is expected to be an IOR string
     * corresponding to an object reference.
     *
     * @param value  the object to write to the stream.
     * @param output the output target.
     */
    public void serialize(Object value, CCSerializerOutput output) throws SerializationException {
        XmlWriter writer = (XmlWriter) output;

        String url = null;

        // For a value that is not a CORBA Object, url stays null and the url element is still
        // written with it.
        if (canHandleClass(value.getClass())) {
            // Produces the stringified IOR, the "IOR:" prefix followed by hex digits.
            url = JacORBInitializer.getORBInstance().object_to_string((org.omg.CORBA.Object) value);
        }

        writer.startElement(QNAME_URL);
        writer.writeString(url);
        writer.endElement();

    }


    public Object deserialize(Object value, Class cls, CCDeserializerInput input) throws SerializationException {
        XmlReader reader = (XmlReader) input;

        String url = null;

        // enter the <url> element, verify it is correct, pass over it once we get
        // enough information about it
        QName elementName = reader.enterElement();

        if (QNAME_URL.equals(elementName)) {
            url = reader.readString();
        }
        else if (QNAME_UNQUALIFIED_URL.equals(elementName)) {
            url = reader.readString();
        }
        // Any other element name leaves url null, but the element is still left so the reader
        // stays balanced.
        reader.leaveElement();
        if (url == null) {
            throw new SerializationException(CapeConnectException.BUNDLE
                    , new ResourceKey("capeconnect.corba.serialization.objref.nourl")
                    , new Object[]{String.valueOf(elementName)}
                    , (Throwable)null);
        }

        // The IOR is parsed here only to get its repository type id, which selects the helper
        // class.
        ParsedIOR ior = new ParsedIOR(getJacorbORB(), url);
        // This yields a generic reference, and narrowing through the helper turns it into the
        // typed stub.
        org.omg.CORBA.Object obj = getJacorbORB().string_to_object(url);

        String helperClassName = idToHelperClassName(ior.getTypeId());

        return getNarrowedObject(helperClassName, obj);
    }

    /**
     * Determine if this class can be serialized by this factory.
     *
     * @param checkClass Class
     * @return boolean true if we can support this
     */
    public boolean canHandleClass(Class checkClass) {
        return org.omg.CORBA.Object.class.isAssignableFrom(checkClass);
    }


    /**
     * This retrieves a reference object for the stub class represented by the helper name passed. If the class
     * cannot be found or if the reference cannot be retrieved, an exception is thrown
     *
     * @param helperName      the name of the helper class used to get the object ref required
     * @param obj             the object reference retrieved from the IOR string
     * @return the reference object, this should be the stub
     */
    private Object getNarrowedObject(String helperName, org.omg.CORBA.Object obj) throws SerializationException {

        Object narrowedObject = null;
        // The context class loader is used so helper classes visible to the calling application
        // can be found.
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        Class helperClass;
        Object helperInstance;
        try {
            // retrieve the type of the helper class
            helperClass = Class.forName(helperName, false, cl);

            // obtain an object of that class; an abstract helper (as the IDL compiler generates
            // them) has a static narrow and needs none
            helperInstance = java.lang.reflect.Modifier.isAbstract(helperClass.getModifiers()) ? null : helperClass.newInstance();
        }
        catch (ClassNotFoundException e) {
            throw new SerializationException(CapeConnectException.BUNDLE
                    , new ResourceKey("capeconnect.corba.serialization.objref.notfound")
                    , new Object[]{helperName}
                    , (Throwable)null);
        }
        catch (Exception e) {
            throw new SerializationException(CapeConnectException.BUNDLE
                    , new ResourceKey("capeconnect.corba.serialization.objref.newinstance")
                    , new Object[] { helperName, e.getMessage() }
                    , (Throwable) null);
        }

        // retrieve the narrow method from the helper class, so we can narrow the object reference to the class
        // of the helper class
        MethodFinder methodFinder = new MethodFinder(helperClass, null);
        // A generated helper's narrow is static, and Method.invoke ignores the helper instance for
        // static methods.
        Method narrowMethod = utils.getMethod(methodFinder, NARROW_METHOD, 1);

        // obtain a reference object from the object reference using the narrow method.
        narrowedObject = utils.narrowObject(narrowMethod, helperInstance, obj);

        return narrowedObject;
    }

    private Logger getAvalonLogger() {
        if (avalonLogger == null) {
            // retrieve the jacorb logger
            this.avalonLogger = getJacorbORB().getConfiguration().getLogger("jacorb.print_ior");
        }
        return avalonLogger;
    }

    private ORB getJacorbORB() {
        if (jacorbORB == null) {
            // The cast to JacORB's ORB is needed for getConfiguration, so the initializer must
            // return a JacORB ORB.
            jacorbORB = (ORB) JacORBInitializer.getORBInstance();
        }
        return jacorbORB;
    }

}
