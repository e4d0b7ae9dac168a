/*
 * Converts fault objects to and from the compound value model. toRepresentation builds a compound
 * named "Fault" with fault code, fault string and fault actor members, then appends each detail's
 * content as a further member. toInstanceValue reverses this: it instantiates a fault class and
 * walks the compound's members, sending the three known names to setters and treating any other
 * member as detail content. A null input maps to the provider's null value in one direction and to
 * a null result in the other.
 */
package com.jalmedex.capeconnect.ccvalue.helpers;

import com.jalmedex.capeconnect.api.message.CCFault;
import com.jalmedex.capeconnect.api.message.CCFaultDetail;
import com.jalmedex.capeconnect.ccmessage.CCFaultDetailImpl;
import com.jalmedex.capeconnect.ccmessage.CCFaultImpl;
import com.jalmedex.ccvalue.ArrayValue;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CCValueHelper;
import com.jalmedex.ccvalue.CCValueProvider;
import com.jalmedex.ccvalue.CompoundValue;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.Iterator;

/**
 * Helper for the CCFault representation.
 */
public final class CCFaultHelper implements CCValueHelper {

    //------------------------------------------------------------------
    //  Constants
    //------------------------------------------------------------------

    /** Module ID. */
    private static final String     MODULE =
            "capeconnect.ccvalue.helpers.CCFaultHelper";

    /** Logger. */
    private static final Logger     logger = LogControl.getLogger(MODULE);


    /** Representation for <em>faultstring</em>. */
    public static final String   FAULT_STRING = "faultstring";
    /** Representation for <em>faultcode</em>. */
    public static final String   FAULT_CODE = "faultcode";
    /** Representation for <em>faultactor</em>. */
    public static final String   FAULT_ACTOR = "faultactor";

    /** Representation for <em>detail</em>. */
    public static final String   FAULT_DETAIL = "detail";



    /** Default implementation. */
    private static final Class   DEFAULT_IMPL_CLASS =
            (new CCFaultImpl()).getClass();


    //------------------------------------------------------------------
    //  Public methods
    //------------------------------------------------------------------

    /**
     *  Creates and returns a representation for the content value.
     */
    public CCValue toRepresentation(
        Object          value,
        CCValueProvider provider
    ) throws CCValueException {
        CCValue ccvalue;
        if (value != null) {
            // Any non-null value that is not a CCFault is rejected before any representation is
            // built.
            if (!(value instanceof CCFault)) {
                throw new CCValueException(
                    "cannot help type " + value.getClass().getName());
            }
            CCFault fault = (CCFault)value;
            ccvalue = provider.getCompoundValue();
            ccvalue.setName("Fault");

            CCValue rep;

            rep = CCValueFactory.getCCValue(FAULT_CODE, fault.getFaultCode());
            // Only the fault code member has its Java type name cleared; the string and actor
            // members keep the one set by the factory.
            rep.setJavaTypeName(null);
            ((CompoundValue)ccvalue).setMemberRepresentation(rep);

            rep = CCValueFactory.getCCValue(FAULT_STRING, fault.getFaultString());
            ((CompoundValue)ccvalue).setMemberRepresentation(rep);

            rep = CCValueFactory.getCCValue(FAULT_ACTOR, fault.getFaultActor());
            ((CompoundValue)ccvalue).setMemberRepresentation(rep);

            // now add fault detail entries as members

            int count = fault.getDetailCount();
            // Details are added with addMemberRepresentation rather than set by name, so they
            // follow the three fixed members; a fault with a detail count of zero yields a
            // compound holding just those three.
            for (int ii = 0; ii < count; ii++) {
                CCFaultDetail detail = fault.getFaultDetail(ii);
                ((CompoundValue)ccvalue).addMemberRepresentation(
                    detail.getContent());
            }
        }
        else {
            // A null fault still produces a value, the provider's null value, so callers never
            // receive a Java null from this method.
            ccvalue = provider.getNullValue();
        }

        return ccvalue;
    }

    /**
     *  Creates and returns an instance-value for the specified
     *  representation.
     */
    public Object toInstanceValue(
        Class           jtype,
        CCValue         representation
    ) throws CCValueException {
        CCFault fault = null;
        // Both a null reference and a representation flagged as null skip all checks and return
        // null.
        if (representation != null && !representation.isNull()) {
            // type index 1 is a compound value
            if (representation.getTypeIndex() != 1) {
                throw new CCValueException(
                    "CCFault representation must be CompoundValue, not "
                        + representation.getClass().getName());
            }
            // An explicit jtype other than the CCFault interface itself must implement it. When
            // jtype is null or exactly CCFault, the type recorded on the representation is tried,
            // and if that is also null or CCFault the default implementation class is used, since
            // the interface cannot be instantiated.
            if (jtype != null && jtype != CCFault.class) {
                if (CCFault.class.isAssignableFrom(jtype)) {
                    ; // yup, it's a CCFault
                }
                else {
                    throw new CCValueException(
                        "class " + jtype.getName()
                            + " does not implement CCFault");
                }
            }
            else {
                // The recorded type is not checked for assignability here; if it is not a CCFault,
                // the cast after newInstance throws, and the generic catch below turns that into a
                // CCValueException.
                jtype = representation.getJavaType();
                if (jtype != null && jtype != CCFault.class) {
                    ; // try & use it
                }
                else {
                    jtype = DEFAULT_IMPL_CLASS;
                }
            }
            CompoundValue cv = (CompoundValue)representation;
            try {
                String     fcode  = null;
                String faultString  = null;

                // The chosen class needs an accessible no-argument constructor; instantiation
                // errors are reported through the generic catch.
                fault = (CCFault)jtype.newInstance();

                Iterator iter = cv.memberIterator();
                while (iter.hasNext()) {
                    // Interning lets member names be compared with == against the constants, which
                    // are string literals and therefore already interned.
                    String name = ((String)iter.next()).intern();

                    if (name == FAULT_STRING) {
                        faultString =
                            (String)cv.getMemberValueAs(FAULT_STRING,
                                String.class);
                        fault.setFaultString(faultString);
                    }
                    else if (name == FAULT_CODE) {
                        fcode = (String)cv.getMemberValueAs(FAULT_CODE,
                            String.class);
                        fault.setFaultCode(fcode);
                    }
                    else if (name == FAULT_ACTOR) {
                        fault.setFaultActor((String)cv.getMemberValueAs(
                            FAULT_ACTOR,
                            String.class
                         ));
                    }
                    else {
                        // must be extra detail element
                        CCValue rep = cv.getMemberRepresentation(name);
                        // type index 2 is an array value
                        if (rep.getTypeIndex() == 2) {
                            // i'm going to assume that clients properly name
                            // members of collections the same
                            ArrayValue array = (ArrayValue)rep;
                            // An array member contributes one detail per compound element; other
                            // elements are logged and skipped, so an array of three structs and
                            // one string gives three details.
                            int len = array.getSize();
                            for (int ii = 0; ii < len; ii++) {
                                CCValue value = array.getRepresentationValue(ii);
                                if (value.getTypeIndex() == 1) {
                                    CCFaultDetail detail =
                                        new CCFaultDetailImpl();
                                    detail.setContent((CompoundValue)value);
                                    fault.addFaultDetail(detail);
                                }
                                else {
                                    logger.warning("got detail element that "
                                        + "did not contain struct data - "
                                        + "skipping");
                                }
                            }
                        }
                        else if (rep.getTypeIndex() == 1) {
                            // A single compound member becomes exactly one detail whose content is
                            // that compound.
                            CCFaultDetail detail = new CCFaultDetailImpl();
                            detail.setContent((CompoundValue)rep);
                            fault.addFaultDetail(detail);
                        }
                        else {
                            // Members that are neither arrays nor compounds, such as a plain
                            // string under an unknown name, add no detail and only log a warning.
                            logger.warning("got detail element that "
                                + "did not contain struct data - "
                                + "skipping");
                        }
                    }
                } // end of while muliple members
            }
            catch (CCValueException xbe) {
                // Rethrown unchanged so that CCValueExceptions raised by member conversion keep
                // their own message instead of being wrapped again.
                throw xbe;
            }
            catch (Exception ex) {
                // Any other failure, such as instantiation, access or cast errors, is wrapped with
                // the exception's class name and message.
                throw new CCValueException("failed to get CCFault: "
                    + ex.getClass().getName() + ": " + ex.getMessage());
            }
        }
        // Null only when the representation was null or flagged null; otherwise the populated
        // fault instance.
        return fault;
    }
}
