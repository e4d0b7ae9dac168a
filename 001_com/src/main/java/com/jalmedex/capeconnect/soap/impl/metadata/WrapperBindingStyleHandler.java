/*
 * Rewrites SOAP document/literal operations whose body is a single wrapper element into RPC style,
 * with one argument per child element of the wrapper. applyStyle picks out document-style
 * operations on SOAP bindings and hands each one to doWrapper. doWrapper runs checkEligible on the
 * input and the output, and converts either side only if every present side passes. checkEligible
 * stores the wrapper's sequence on the first argument under PROP_MODEL_GROUP, and doWrapper reads
 * it back from there, so the check must run before that read. convertToWrapper then replaces the
 * arguments, after which the operation's arg list is rebuilt and its style is set to RPC.
 */
package com.jalmedex.capeconnect.soap.impl.metadata;

import com.jalmedex.capeconnect.application.metadata.ArgumentInfo;
import com.jalmedex.capeconnect.application.metadata.BindingInfo;
import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;
import com.jalmedex.capeconnect.application.metadata.MetaDataException;
import com.jalmedex.capeconnect.application.metadata.wsdl.BindingStyleHandler;
import com.jalmedex.capeconnect.application.metadata.wsdl.ServiceInfoBuilder;
import com.jalmedex.capeconnect.soap.metadata.SoapInputOutputInfo;
import com.jalmedex.capeconnect.soap.metadata.SoapOperationInfo;
import com.jalmedex.capeconnect.soap.metadata.Style;
import com.jalmedex.capeconnect.soap.metadata.Use;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.XsdComplexContent;
import com.jalmedex.xml.schema.som.XsdComplexDerivation;
import com.jalmedex.xml.schema.som.XsdComplexType;
import com.jalmedex.xml.schema.som.XsdElement;
import com.jalmedex.xml.schema.som.XsdModelGroup;
import com.jalmedex.xml.schema.som.XsdParticle;
import com.jalmedex.xml.schema.som.XsdSchemaType;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * Converts wrapped-doc/lit into proper rpc/lit style.
 *
 */
public class WrapperBindingStyleHandler implements BindingStyleHandler
{
    private static final I18NHelper resources = I18NHelper.getInstance(WrapperBindingStyleHandler.class);
    /**
     * Key under which checkEligible stores the wrapper's model group on the single argument, so
     * doWrapper can fetch it without walking the schema again.
     */
    private static final String PROP_MODEL_GROUP = "__model.group__";


    public void applyStyle(String style, BindingInfo binding, ServiceInfoBuilder builder) throws MetaDataException
    {
        // Only bindings whose type is the WSDL SOAP binding namespace are handled; any other
        // binding is left unchanged.
        if (!"http://schemas.xmlsoap.org/wsdl/soap/".equals(binding.getBindingType()))
            return;

        Iterator iter = binding.getOperations();
        while (iter.hasNext())
        {
            SoapOperationInfo soapOp = (SoapOperationInfo) iter.next();
            // RPC operations already have one argument per part, so only document-style operations
            // are candidates.
            if (soapOp.getStyle() != Style.DOCUMENT)
                continue;

            doWrapper(soapOp, builder);
        }
    }

    /**
     * Nothing is converted until every present side has passed the check. If the output fails
     * after the input passed, the method returns with no arguments replaced. The eligible input
     * argument still carries the stored property, though. A side that is null is skipped. An
     * operation with neither input nor output still reaches the arg-list build and is switched to
     * RPC.
     */
    protected void doWrapper(SoapOperationInfo op, ServiceInfoBuilder builder) throws MetaDataException
    {
        XsdModelGroup inputSequence = null;
        XsdModelGroup outputSequence = null;

        // check input
        ArgumentInfo[] origInputArgs = null;
        InputOutputInfo input = op.getInput();
        if (input != null)
        {
            origInputArgs = input.getArgs();
            if (!checkEligible(op.getName(), (SoapInputOutputInfo) input))
                return;
            // Reads the sequence that checkEligible has just stored. When the check passes,
            // exactly one argument exists, so index 0 is safe.
            inputSequence = (XsdModelGroup) input.getArgs()[0].getProperty(PROP_MODEL_GROUP);
        }

        // check output
        ArgumentInfo[] origOutputArgs = null;
        InputOutputInfo output  = op.getOutput();
        if (output != null)
        {
            origOutputArgs = output.getArgs();
            if (!checkEligible(op.getName(), (SoapInputOutputInfo) output))
                return;
            outputSequence = (XsdModelGroup) output.getArgs()[0].getProperty(PROP_MODEL_GROUP);
        }

        // convert input
        if (inputSequence != null)
        {
            // The original array is used to reach the wrapper element, because convertToWrapper
            // replaces the argument array.
            XsdElement element = origInputArgs[0].getElementDecl();
            convertToWrapper((SoapInputOutputInfo) op.getInput(), inputSequence, element, builder);
        }

        // convert output
        if (outputSequence != null)
        {
            XsdElement element = origOutputArgs[0].getElementDecl();
            convertToWrapper((SoapInputOutputInfo) op.getOutput(), outputSequence, element, builder);
        }

        // ensure arg list built
        builder.buildMethodArgList(op, Collections.EMPTY_LIST, "return");

        // set style
        op.setStyle(Style.RPC);
    }

    /**
     * Returns true only for a literal side with exactly one element-backed argument. On the input
     * side, that element's local name must also equal the operation name; the output element's
     * name is not checked. The element's type must be a complex type derived from anyType with no
     * simple content. Its content must be a sequence occurring exactly once, with no attributes,
     * attribute groups, anyAttribute or group reference. Every particle must be a local element
     * without ref or substitution group. A SchemaValidityException counts as not eligible.
     */
    private boolean checkEligible(String opName, SoapInputOutputInfo io)
    {
        if (io.getUse() != Use.LITERAL)
        {
            return false;
        }

        // ensure one element
        ArgumentInfo[] args = io.getArgs();
        if (args.length != 1)
        {
            return false;
        }


        try {
            if (args[0].getElementDecl() == null) {
                return false;
            }

            // single element is input op name
            if (io.isInput() && !opName.equals(args[0].getElementDecl().getLocalName()))
            {
                return false;
            }

            // wrapper has to be a complex type
            XsdSchemaType xsdType = args[0].getElementDecl().getType();
            if (!(xsdType instanceof XsdComplexType))
            {
                return false;
            }

            XsdComplexType ct = (XsdComplexType) xsdType;

            // check for simple content
            if (ct.hasSimpleContent())
            {
                return false;
            }

            // get derivation
            XsdComplexDerivation derivation;
            // Explicit complexContent supplies its derivation. A complex type that declares a
            // sequence directly uses its implied content instead.
            if (ct.hasComplexContent())
            {
                derivation = (XsdComplexDerivation) ((XsdComplexContent) ct.getContentModel()).getDerivation();
            }
            else
            {
                derivation = ct.getImpliedContent();
            }

            // check derivation
            if (derivation == null)
            {
                return false;
            }
            // Types restricting or extending any named base other than anyType are rejected,
            // because inherited content could add parts that the sequence alone does not show.
            if (!SchemaConstants.TYPE_ANYTYPE.equals(derivation.getBaseType().getName()))
            {
                return false;
            }

            // check for valid sequence
            XsdModelGroup modelGroup = derivation.getModelGroup();
            if (modelGroup == null)
            {
                return false;
            }

            if (modelGroup.getContentType() != XsdModelGroup.TYPE_SEQUENCE)
            {
                return false;
            }

            if (derivation.getAttributeGroupList().size() > 0)
            {
                return false;
            }

            if (derivation.getAttributeList().size() > 0)
            {
                return false;
            }

            if (derivation.getAnyAttribute() != null)
            {
                return false;
            }

            if (derivation.getGroup() != null)
            {
                return false;
            }

            // A sequence with, for example, maxOccurs="unbounded" would repeat its children, which
            // cannot map to a fixed argument list.
            if (modelGroup.getMinOccurs() == 1
                    && modelGroup.getMaxOccurs() == 1)
            {
                // all sequence elements are normal
                Iterator iter = modelGroup.getParticleList().iterator();
                while (iter.hasNext())
                {
                    XsdParticle particle = (XsdParticle) iter.next();
                    if (!(particle instanceof XsdElement))
                    {
                        return false;
                    }

                    XsdElement element = (XsdElement) particle;
                    if (element.hasRef() || element.hasSubstitutionGroup())
                    {
                        return false;
                    }
                }
            }
            else
            {
                return false;
            }

            // If get here then it is eligible
            args[0].setProperty(PROP_MODEL_GROUP, modelGroup);
            return true;
        } catch (SchemaValidityException e) {
            return false;
        }
    }

    /**
     * Builds one argument per sequence particle, in document order. The cast to XsdElement relies
     * on checkEligible having rejected non-element particles. Any schema error is rewrapped as a
     * MetaDataException naming the operation, the binding and the WSDL location.
     */
    private void convertToWrapper(SoapInputOutputInfo io, XsdModelGroup sequence, XsdElement originalElement, ServiceInfoBuilder builder) throws MetaDataException
    {
        List elements = sequence.getParticleList();
        ArgumentInfo[] args = new ArgumentInfo[elements.size()];

        try
        {
            for (int i = 0; i < elements.size(); i++)
            {
                XsdElement element = (XsdElement) elements.get(i);
                QName xmlType = element.getType().getName();
                // An anonymous element type has no name, so the builder supplies a type name for
                // it.
                if (xmlType == null)
                {
                    xmlType = builder.getTypeNameForElement(element);
                }

                // preserve qname - force no qname (and hence form) in wsdl stylee for rpc
                QName elementName = element.getFormQualified() ? element.getName() : new QName(element.getLocalName());

                args[i] = builder.getMetaDataFactory().createArgumentInfo(elementName, null, xmlType, element.getName().getLocalPart());
                args[i].setElementDecl(element);
            }
        }
        catch (SchemaValidityException e)
        {
            throw new MetaDataException(resources.msg("serviceinfobuilder.error.convert.wrapper",
                    new Object[]{
                        io.getOperation().getName(),
                        io.getOperation().getBindingInfo().getName(),
                        builder.getWsdlLocation().toExternalForm(),
                        e.getMessage()}));
        }

        io.setArgs(args);
        // Records the wrapper element's name, so the body can still be matched to the wrapper even
        // though the arguments are now its children.
        io.setBodyElementName(originalElement.getName());
    }
}
