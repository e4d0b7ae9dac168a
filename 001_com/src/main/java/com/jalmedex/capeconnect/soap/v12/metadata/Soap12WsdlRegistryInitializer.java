/*
 * Builds, once at class initialization, a fixed table of nine registry entries for a WSDL factory,
 * each pairing a WSDL parent type and a SOAP 1.2 element QName with an implementation class and a
 * serializer class. Every class is resolved by name through loadClass and cached in one of the
 * static fields, so a class used by several entries is loaded once and then reused. The factory
 * obtains the table through getRegistryEntries. If any named class cannot be found, class
 * initialization fails and no entries are available.
 */
package com.jalmedex.capeconnect.soap.v12.metadata;

import com.jalmedex.capeconnect.soap.v12.CCSoap12Constants;
import com.jalmedex.capeconnect.wsdl.CCWSDLFactoryImpl;

/**
 * This class provides the registry entries to the CCWSDLFactory.
 */
public class Soap12WsdlRegistryInitializer implements CCWSDLFactoryImpl.RegistryInitializer {

    /**
     * Each of these caches holds null until its first use in the REGISTRY_ENTRIES initializer
     * assigns the loaded class. Later entries that need the same class then take the cached value
     * instead of loading it again.
     */
    static Class portClass;
    static Class soapAddressImplClass;
    static Class soap12AddressSerializerClass;
    /**
     * The Binding type is the parent of the SOAP binding element. It is used by exactly one entry.
     */
    static Class bindingClass;
    static Class soapBindingImplClass;
    static Class soap12BindingSerializerClass;
    /**
     * BindingInput serves as the parent in two entries, one for the header QName and one for the
     * body QName. The second of these reuses the class cached by the first.
     */
    static Class bindingInputClass;
    static Class soapHeaderImplClass;
    /**
     * The same serializer class is passed in both of the last two RegistryEntry constructor
     * positions, wherever it is used.
     */
    static Class soap12HeaderSerializerClass;
    /**
     * BindingOutput mirrors BindingInput, with one header entry and one body entry.
     */
    static Class bindingOutputClass;
    /**
     * The body implementation and serializer are shared by three entries, whose parents are
     * BindingInput, BindingOutput and MIMEPart. Only the first of those three entries actually
     * loads the classes.
     */
    static Class soapBodyImplClass;
    static Class soap12BodySerializerClass;
    /**
     * MIMEPart lets a SOAP 1.2 body element appear inside a MIME part as well as directly under a
     * binding input or output.
     */
    static Class mimePartClass;
    static Class bindingFaultClass;
    static Class soapFaultImplClass;
    static Class soap12FaultSerializerClass;
    static Class bindingOperationClass;
    static Class soapOperationImplClass;
    static Class soap12OperationSerializerClass;


    /**
     * Each ternary tests its cache field and calls loadClass only if the field is null, storing
     * the result as it goes. For example, soapHeaderImplClass is null when the third entry is
     * built, so it is loaded there. The fourth entry then finds it set and reuses it. Entries that
     * share a QName differ only in their parent type, so each parent/element pair needs its own
     * entry.
     */
    private static final CCWSDLFactoryImpl.RegistryEntry[] REGISTRY_ENTRIES = new CCWSDLFactoryImpl.RegistryEntry[] {


        new CCWSDLFactoryImpl.RegistryEntry(
            portClass != null ? portClass : (portClass = loadClass("javax.wsdl.Port")),
            CCSoap12Constants.Q_ELEM_SOAP_ADDRESS,
            soapAddressImplClass != null ? soapAddressImplClass : (soapAddressImplClass = loadClass("com.ibm.wsdl.extensions.soap.SOAPAddressImpl")),
            soap12AddressSerializerClass != null ? soap12AddressSerializerClass : (soap12AddressSerializerClass = loadClass("com.jalmedex.capeconnect.soap.v12.metadata.Soap12AddressSerializer")),
            soap12AddressSerializerClass != null ? soap12AddressSerializerClass : (soap12AddressSerializerClass = loadClass("com.jalmedex.capeconnect.soap.v12.metadata.Soap12AddressSerializer"))
        ),


        new CCWSDLFactoryImpl.RegistryEntry(
            bindingClass != null ? bindingClass : (bindingClass = loadClass("javax.wsdl.Binding")),
            CCSoap12Constants.Q_ELEM_SOAP_BINDING,
            soapBindingImplClass != null ? soapBindingImplClass : (soapBindingImplClass = loadClass("com.ibm.wsdl.extensions.soap.SOAPBindingImpl")),
            soap12BindingSerializerClass != null ? soap12BindingSerializerClass : (soap12BindingSerializerClass = loadClass("com.jalmedex.capeconnect.soap.v12.metadata.Soap12BindingSerializer")),
            soap12BindingSerializerClass != null ? soap12BindingSerializerClass : (soap12BindingSerializerClass = loadClass("com.jalmedex.capeconnect.soap.v12.metadata.Soap12BindingSerializer"))
        ),


        new CCWSDLFactoryImpl.RegistryEntry(
            bindingInputClass != null ? bindingInputClass : (bindingInputClass = loadClass("javax.wsdl.BindingInput")),
            CCSoap12Constants.Q_ELEM_SOAP_HEADER,
            soapHeaderImplClass != null ? soapHeaderImplClass : (soapHeaderImplClass = loadClass("com.ibm.wsdl.extensions.soap.SOAPHeaderImpl")),
            soap12HeaderSerializerClass != null ? soap12HeaderSerializerClass : (soap12HeaderSerializerClass = loadClass("com.jalmedex.capeconnect.soap.v12.metadata.Soap12HeaderSerializer")),
            soap12HeaderSerializerClass != null ? soap12HeaderSerializerClass : (soap12HeaderSerializerClass = loadClass("com.jalmedex.capeconnect.soap.v12.metadata.Soap12HeaderSerializer"))
        ),


        new CCWSDLFactoryImpl.RegistryEntry(
            bindingOutputClass != null ? bindingOutputClass : (bindingOutputClass = loadClass("javax.wsdl.BindingOutput")),
            CCSoap12Constants.Q_ELEM_SOAP_HEADER,
            soapHeaderImplClass != null ? soapHeaderImplClass : (soapHeaderImplClass = loadClass("com.ibm.wsdl.extensions.soap.SOAPHeaderImpl")),
            soap12HeaderSerializerClass != null ? soap12HeaderSerializerClass : (soap12HeaderSerializerClass = loadClass("com.jalmedex.capeconnect.soap.v12.metadata.Soap12HeaderSerializer")),
            soap12HeaderSerializerClass != null ? soap12HeaderSerializerClass : (soap12HeaderSerializerClass = loadClass("com.jalmedex.capeconnect.soap.v12.metadata.Soap12HeaderSerializer"))
        ),


        new CCWSDLFactoryImpl.RegistryEntry(
            bindingInputClass != null ? bindingInputClass : (bindingInputClass = loadClass("javax.wsdl.BindingInput")),
            CCSoap12Constants.Q_ELEM_SOAP_BODY,
            soapBodyImplClass != null ? soapBodyImplClass : (soapBodyImplClass = loadClass("com.ibm.wsdl.extensions.soap.SOAPBodyImpl")),
            soap12BodySerializerClass != null ? soap12BodySerializerClass : (soap12BodySerializerClass = loadClass("com.jalmedex.capeconnect.soap.v12.metadata.Soap12BodySerializer")),
            soap12BodySerializerClass != null ? soap12BodySerializerClass : (soap12BodySerializerClass = loadClass("com.jalmedex.capeconnect.soap.v12.metadata.Soap12BodySerializer"))
        ),


        new CCWSDLFactoryImpl.RegistryEntry(
            bindingOutputClass != null ? bindingOutputClass : (bindingOutputClass = loadClass("javax.wsdl.BindingOutput")),
            CCSoap12Constants.Q_ELEM_SOAP_BODY,
            soapBodyImplClass != null ? soapBodyImplClass : (soapBodyImplClass = loadClass("com.ibm.wsdl.extensions.soap.SOAPBodyImpl")),
            soap12BodySerializerClass != null ? soap12BodySerializerClass : (soap12BodySerializerClass = loadClass("com.jalmedex.capeconnect.soap.v12.metadata.Soap12BodySerializer")),
            soap12BodySerializerClass != null ? soap12BodySerializerClass : (soap12BodySerializerClass = loadClass("com.jalmedex.capeconnect.soap.v12.metadata.Soap12BodySerializer"))
        ),


        new CCWSDLFactoryImpl.RegistryEntry(
            mimePartClass != null ? mimePartClass : (mimePartClass = loadClass("javax.wsdl.extensions.mime.MIMEPart")),
            CCSoap12Constants.Q_ELEM_SOAP_BODY,
            soapBodyImplClass != null ? soapBodyImplClass : (soapBodyImplClass = loadClass("com.ibm.wsdl.extensions.soap.SOAPBodyImpl")),
            soap12BodySerializerClass != null ? soap12BodySerializerClass : (soap12BodySerializerClass = loadClass("com.jalmedex.capeconnect.soap.v12.metadata.Soap12BodySerializer")),
            soap12BodySerializerClass != null ? soap12BodySerializerClass : (soap12BodySerializerClass = loadClass("com.jalmedex.capeconnect.soap.v12.metadata.Soap12BodySerializer"))
        ),


        new CCWSDLFactoryImpl.RegistryEntry(
            bindingFaultClass != null ? bindingFaultClass : (bindingFaultClass = loadClass("javax.wsdl.BindingFault")),
            CCSoap12Constants.Q_ELEM_SOAP_FAULT,
            soapFaultImplClass != null ? soapFaultImplClass : (soapFaultImplClass = loadClass("com.ibm.wsdl.extensions.soap.SOAPFaultImpl")),
            soap12FaultSerializerClass != null ? soap12FaultSerializerClass : (soap12FaultSerializerClass = loadClass("com.jalmedex.capeconnect.soap.v12.metadata.Soap12FaultSerializer")),
            soap12FaultSerializerClass != null ? soap12FaultSerializerClass : (soap12FaultSerializerClass = loadClass("com.jalmedex.capeconnect.soap.v12.metadata.Soap12FaultSerializer"))
        ),


        new CCWSDLFactoryImpl.RegistryEntry(
            bindingOperationClass != null ? bindingOperationClass : (bindingOperationClass = loadClass("javax.wsdl.BindingOperation")),
            CCSoap12Constants.Q_ELEM_SOAP_OPERATION,
            soapOperationImplClass != null ? soapOperationImplClass : (soapOperationImplClass = loadClass("com.ibm.wsdl.extensions.soap.SOAPOperationImpl")),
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

        // This returns the same array instance on every call rather than a copy. Any change a
        // caller makes to its elements is therefore seen by every later caller.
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

        // loadClass is called from the static initializer, so a failure here happens during class
        // initialization rather than during a later lookup.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Because loadClass runs inside a static initializer, this Error surfaces as
            // ExceptionInInitializerError on first use of the class, and every later attempt to
            // use the class raises NoClassDefFoundError. Converting the checked exception to an
            // unchecked one is what allows loadClass to be called inside the array initializer,
            // which cannot declare checked exceptions.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
