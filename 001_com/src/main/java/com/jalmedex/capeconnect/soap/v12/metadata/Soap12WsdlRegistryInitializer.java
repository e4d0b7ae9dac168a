/*
 * Supplies a fixed table of SOAP 1.2 extensibility-element registrations to the CCWSDLFactoryImpl
 * registry mechanism. Each entry pairs a WSDL parent type (port, binding, binding input, output,
 * fault and operation, or MIME part) with a SOAP 1.2 element QName, a com.ibm.wsdl SOAP
 * implementation class, and a class loaded by name. The table is built once during static
 * initialization. The classes loaded by name are cached in static fields, so entries for the same
 * element reuse one Class object. The factory obtains the table through getRegistryEntries.
 */
package com.jalmedex.capeconnect.soap.v12.metadata;

import com.ibm.wsdl.extensions.soap.SOAPAddressImpl;
import com.ibm.wsdl.extensions.soap.SOAPBindingImpl;
import com.ibm.wsdl.extensions.soap.SOAPBodyImpl;
import com.ibm.wsdl.extensions.soap.SOAPFaultImpl;
import com.ibm.wsdl.extensions.soap.SOAPHeaderImpl;
import com.ibm.wsdl.extensions.soap.SOAPOperationImpl;
import com.jalmedex.capeconnect.soap.v12.CCSoap12Constants;
import com.jalmedex.capeconnect.wsdl.CCWSDLFactoryImpl;

import javax.wsdl.Binding;
import javax.wsdl.BindingFault;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.BindingOutput;
import javax.wsdl.Port;
import javax.wsdl.extensions.mime.MIMEPart;

/**
 * This class provides the registry entries to the CCWSDLFactory.
 */
public class Soap12WsdlRegistryInitializer implements CCWSDLFactoryImpl.RegistryInitializer {

    /**
     * Caches for the classes loaded by name, filled while REGISTRY_ENTRIES is being built. Nothing
     * assigns them earlier, so each holds null when its first entry checks it and is set by that
     * entry's loadClass call. After that, the header class is reused by two entries and the body
     * class by three.
     */
    static Class soap12AddressSerializerClass;
    static Class soap12BindingSerializerClass;
    static Class soap12HeaderSerializerClass;
    static Class soap12BodySerializerClass;
    static Class soap12FaultSerializerClass;
    static Class soap12OperationSerializerClass;


    /**
     * Nine entries in all. soap:header and soap:body each appear once for BindingInput and once
     * for BindingOutput, and soap:body appears again for MIMEPart, so each parent type that may
     * carry the element gets its own entry. The last two constructor arguments use the same
     * ternary, so the second always receives the Class the first just cached. Only the first use
     * of each field calls loadClass.
     */
    private static final CCWSDLFactoryImpl.RegistryEntry[] REGISTRY_ENTRIES = new CCWSDLFactoryImpl.RegistryEntry[] {


        new CCWSDLFactoryImpl.RegistryEntry(
            Port.class,
            CCSoap12Constants.Q_ELEM_SOAP_ADDRESS,
            SOAPAddressImpl.class,
            soap12AddressSerializerClass != null ? soap12AddressSerializerClass : (soap12AddressSerializerClass = loadClass("com.jalmedex.capeconnect.soap.v12.metadata.Soap12AddressSerializer")),
            soap12AddressSerializerClass != null ? soap12AddressSerializerClass : (soap12AddressSerializerClass = loadClass("com.jalmedex.capeconnect.soap.v12.metadata.Soap12AddressSerializer"))
        ),


        new CCWSDLFactoryImpl.RegistryEntry(
            Binding.class,
            CCSoap12Constants.Q_ELEM_SOAP_BINDING,
            SOAPBindingImpl.class,
            soap12BindingSerializerClass != null ? soap12BindingSerializerClass : (soap12BindingSerializerClass = loadClass("com.jalmedex.capeconnect.soap.v12.metadata.Soap12BindingSerializer")),
            soap12BindingSerializerClass != null ? soap12BindingSerializerClass : (soap12BindingSerializerClass = loadClass("com.jalmedex.capeconnect.soap.v12.metadata.Soap12BindingSerializer"))
        ),


        new CCWSDLFactoryImpl.RegistryEntry(
            BindingInput.class,
            CCSoap12Constants.Q_ELEM_SOAP_HEADER,
            SOAPHeaderImpl.class,
            soap12HeaderSerializerClass != null ? soap12HeaderSerializerClass : (soap12HeaderSerializerClass = loadClass("com.jalmedex.capeconnect.soap.v12.metadata.Soap12HeaderSerializer")),
            soap12HeaderSerializerClass != null ? soap12HeaderSerializerClass : (soap12HeaderSerializerClass = loadClass("com.jalmedex.capeconnect.soap.v12.metadata.Soap12HeaderSerializer"))
        ),


        new CCWSDLFactoryImpl.RegistryEntry(
            BindingOutput.class,
            CCSoap12Constants.Q_ELEM_SOAP_HEADER,
            SOAPHeaderImpl.class,
            soap12HeaderSerializerClass != null ? soap12HeaderSerializerClass : (soap12HeaderSerializerClass = loadClass("com.jalmedex.capeconnect.soap.v12.metadata.Soap12HeaderSerializer")),
            soap12HeaderSerializerClass != null ? soap12HeaderSerializerClass : (soap12HeaderSerializerClass = loadClass("com.jalmedex.capeconnect.soap.v12.metadata.Soap12HeaderSerializer"))
        ),


        new CCWSDLFactoryImpl.RegistryEntry(
            BindingInput.class,
            CCSoap12Constants.Q_ELEM_SOAP_BODY,
            SOAPBodyImpl.class,
            soap12BodySerializerClass != null ? soap12BodySerializerClass : (soap12BodySerializerClass = loadClass("com.jalmedex.capeconnect.soap.v12.metadata.Soap12BodySerializer")),
            soap12BodySerializerClass != null ? soap12BodySerializerClass : (soap12BodySerializerClass = loadClass("com.jalmedex.capeconnect.soap.v12.metadata.Soap12BodySerializer"))
        ),


        new CCWSDLFactoryImpl.RegistryEntry(
            BindingOutput.class,
            CCSoap12Constants.Q_ELEM_SOAP_BODY,
            SOAPBodyImpl.class,
            soap12BodySerializerClass != null ? soap12BodySerializerClass : (soap12BodySerializerClass = loadClass("com.jalmedex.capeconnect.soap.v12.metadata.Soap12BodySerializer")),
            soap12BodySerializerClass != null ? soap12BodySerializerClass : (soap12BodySerializerClass = loadClass("com.jalmedex.capeconnect.soap.v12.metadata.Soap12BodySerializer"))
        ),


        new CCWSDLFactoryImpl.RegistryEntry(
            MIMEPart.class,
            CCSoap12Constants.Q_ELEM_SOAP_BODY,
            SOAPBodyImpl.class,
            soap12BodySerializerClass != null ? soap12BodySerializerClass : (soap12BodySerializerClass = loadClass("com.jalmedex.capeconnect.soap.v12.metadata.Soap12BodySerializer")),
            soap12BodySerializerClass != null ? soap12BodySerializerClass : (soap12BodySerializerClass = loadClass("com.jalmedex.capeconnect.soap.v12.metadata.Soap12BodySerializer"))
        ),


        new CCWSDLFactoryImpl.RegistryEntry(
            BindingFault.class,
            CCSoap12Constants.Q_ELEM_SOAP_FAULT,
            SOAPFaultImpl.class,
            soap12FaultSerializerClass != null ? soap12FaultSerializerClass : (soap12FaultSerializerClass = loadClass("com.jalmedex.capeconnect.soap.v12.metadata.Soap12FaultSerializer")),
            soap12FaultSerializerClass != null ? soap12FaultSerializerClass : (soap12FaultSerializerClass = loadClass("com.jalmedex.capeconnect.soap.v12.metadata.Soap12FaultSerializer"))
        ),


        new CCWSDLFactoryImpl.RegistryEntry(
            BindingOperation.class,
            CCSoap12Constants.Q_ELEM_SOAP_OPERATION,
            SOAPOperationImpl.class,
            soap12OperationSerializerClass != null ? soap12OperationSerializerClass : (soap12OperationSerializerClass = loadClass("com.jalmedex.capeconnect.soap.v12.metadata.Soap12OperationSerializer")),
            soap12OperationSerializerClass != null ? soap12OperationSerializerClass : (soap12OperationSerializerClass = loadClass("com.jalmedex.capeconnect.soap.v12.metadata.Soap12OperationSerializer"))
        ),
    };


    /**
     * Returns the registry entries associated with this initializer.
     *
     * @return The registry entries.
     */
    public CCWSDLFactoryImpl.RegistryEntry[] getRegistryEntries() {

        // Returns the one static array on every call rather than a copy. It is built when the
        // class is initialized, so every class it names has already been loaded by the time this
        // runs.
        return REGISTRY_ENTRIES;
    }


    /**
     * Loads the class with the specified name from the same classloader
     * that loaded this class.
     *
     * @param className The name of the class to load.
     *
     * @return The loaded class.
     */
    static Class loadClass(String className) {

        try {
            // Class.forName with one argument uses the class loader that defined this class and
            // initializes the loaded class.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // ClassNotFoundException is checked and cannot be thrown from the static array
            // initializer, so it is rethrown as an unchecked NoClassDefFoundError carrying the
            // original message. Because this runs during static initialization, a missing class
            // makes this initializer class itself fail to initialize.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
