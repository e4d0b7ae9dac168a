/*
 * Builds the WSDL binding elements, one for each port type, from the operations and messages of
 * the model. Each binding is named after its port type and holds an RPC-style soap:binding over
 * HTTP, then one operation element per operation. That element carries a soap:operation with the
 * soapAction taken from GenerationProperties, input and output bodies copied from a shared
 * soap:body template, and a fault element for each fault message. When a message has any
 * MimeDataType part, its body is wrapped in a mime:multipartRelated element: the SOAP parts are
 * named in the body's parts attribute, and each MIME part gets its own mime:part. ParseExceptions
 * from the properties are rethrown as DefinitionException.
 */
package com.jalmedex.capeconnect.wsdl.generator.writers;

import com.jalmedex.capeconnect.wsdl.generator.WsdlGenConfig;
import com.jalmedex.capeconnect.wsdl.generator.config.Config;
import com.jalmedex.capeconnect.wsdl.generator.config.GenerationProperties;
import com.jalmedex.capeconnect.wsdl.generator.model.DefinitionException;
import com.jalmedex.capeconnect.wsdl.generator.model.Message;
import com.jalmedex.capeconnect.wsdl.generator.model.Operation;
import com.jalmedex.capeconnect.wsdl.generator.model.PortType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.impl.MimeDataType;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BindingsWriter implements WsdlGenConfig
{
    private static String MODULE = "BindingsWriter";
    private static final Logger logger = LogControl.getLogger(MODULE);

    public static Element[] toXml(Document doc, GenerationProperties properties, 
                                  String service, Iterator porttypes, Config config)
        throws DefinitionException
    {
        // The log line is written only when there is at least one port type.
        if (porttypes.hasNext())
            logger.info( "Generating binding elements..." );
        
        List bindingList = new ArrayList();        
        while( porttypes.hasNext() ){
            PortType porttype = (PortType) porttypes.next();
            
            Element binding  = bindingToXml (doc, porttype);
            binding.appendChild( soapBindingToXml(doc) );
            
            // One template body per port type; its namespace is overwritten for each operation
            // before being copied.
            Element soapbody = defaultSoapBodyToXml(doc, properties.getUse());
            Operation[] ops  = porttype.getOperations();
            for (int i = 0; i < ops.length; i++) {            
                binding.appendChild( operationToXml(doc, soapbody, properties, service, porttype.getName(), ops[i], config) );         
            }
            bindingList.add( binding );            
        }
        Element[] bindings = new Element[ bindingList.size() ];
        // The array keeps the order in which the iterator returned the port types.
        bindingList.toArray( bindings );            
        return bindings;            
    }
    
    private static Element bindingToXml(Document doc, PortType porttype)
    {
        // For a port type named Account this gives name "AccountBinding" and type "tns:Account".
        String name = createBindingName(porttype);
        logger.info( "Generating " + name + " binding" + " element..." );
        Element binding = doc.createElement("binding");
        binding.setAttribute("name", name );
        binding.setAttribute("type", "tns:" + porttype.getName());
        return binding;
    }

    public static String createBindingName(PortType porttype)
    {
        return porttype.getName() + "Binding";
    }
    
    private static Element soapBindingToXml(Document doc)
    {
        logger.info( "Generating soap:binding element..." );
        Element soapbinding = doc.createElement("soap:binding");
        soapbinding.setAttribute("style", "rpc");
        soapbinding.setAttribute("transport", "http://schemas.xmlsoap.org/soap/http");
        return soapbinding;
    }

    private static Element operationToXml(Document doc, Element soapBody, 
                                          GenerationProperties properties, 
                                          String service, String porttype, Operation operation, Config config)
        throws DefinitionException
    {        
        logger.info( "Generating " + operation.getName() + " operation element..." );
        // The operation element itself comes from PortTypesWriter.operationToXml, built from the
        // operation name only; SOAP details are added below.
        Element op = PortTypesWriter.operationToXml(doc, operation.getName() );

        // generate soap operation
        Element soapop = doc.createElement("soap:operation");
                
        // component type 2 uses '/' instead of '.' in port type names
        String portTypeName = (config.getComponentType() == 2) ?
            porttype.replace('.', '/') : porttype;
        
        try {
            // The soapAction is built from the service, the possibly slash-separated port type
            // name and the operation name, so for component type 2 a port type "a.b.Svc" is passed
            // as "a/b/Svc".
            String soapaction = properties.getSoapAction(service, portTypeName, operation.getName());
            soapop.setAttribute("soapAction", soapaction);
        } catch (ParseException exc) {
            throw new DefinitionException("while generating soapAction", exc);
        }
        op.appendChild(soapop);
        
        String ns = null;
        try {
            ns = properties.getOperationNamespace(service, portTypeName, operation.getName());
            // The namespace is set on the template before any copy is made, so the input and
            // output copies carry it; ns is also reused for each soap:fault below.
            soapBody.setAttribute("namespace", ns);

        } catch (ParseException exc) {
            throw new DefinitionException("while generating operation namespace", exc);
        }
        
        // Input and output each get a copy of this body: a MIME binding sets "parts" on its copy.
        Element _body = soapBody;
        Message input = operation.getInputMessage();
        if (input != null)
        {
            // A deep copy keeps any parts attribute written for a MIME input off the template and
            // off the output's copy.
            soapBody = (Element) _body.cloneNode(true);
            Element in = doc.createElement("input");
            in.appendChild( BindingsWriter.operationChildToXml(doc, input, soapBody) );
            op.appendChild(in);
        }
        
        Message output = operation.getOutputMessage();
        if (output != null)
        {
            soapBody = (Element) _body.cloneNode(true);
            Element out = doc.createElement("output");
            out.appendChild( BindingsWriter.operationChildToXml(doc, output, soapBody) );
            op.appendChild(out);            
        }
        
        // The value is the same whether soapBody is still the template or one of its copies,
        // because copies are made from the template after its use attribute was set.
        String use = soapBody.getAttribute("use");
        Message[] faults = operation.getFaultMessages();
        if (faults != null)
        {
            for (int i=0; i<faults.length; i++)
            {
                // Each fault gets its own soap:fault with the fault's name, the operation
                // namespace and the same use, and is wrapped in MIME elements if the fault message
                // has MIME parts.
                Element soapFault = soapFaultToXml(doc, faults[i], ns, use);
                Element flt = doc.createElement("fault");
                flt.setAttribute("name", faults[i].getName());
                flt.appendChild( BindingsWriter.operationChildToXml(doc, faults[i], soapFault) );
                op.appendChild(flt);
            }
        }

        return op;
    }

    private static Element operationChildToXml(Document doc, Message msg, Element soapBody)
    {
        // Without MIME parts the given body element is returned unchanged and becomes the child of
        // input, output or fault.
        return (isMimeBinding(msg)) ? 
            mimeBindingToXml(doc, msg, soapBody) : soapBody;
    }

    
    private static boolean isMimeBinding(Message msg)
    {
        boolean isMime = false;
        DataType[] types = msg.getDataTypes();
        // A message with no data types, or a null array, is treated as plain SOAP.
        if (types!=null && types.length>0)
        {
            for (int i=0; i<types.length; i++)
            {
                if (types[i] instanceof MimeDataType)
                {
                    isMime = true;
                    break;
                }
            }
        }
        return isMime;
    }
     
    private static Element mimeBindingToXml(Document doc, Message msg, Element soapBody)
    {
        Element multipart = null;
        
        String[] partnames = msg.getPartNames();
        DataType[] datatypes = msg.getDataTypes();
        
        // Slots line up with the message's parts; slots for non-MIME parts stay null and are
        // skipped when appending.
        Element[] parts = new Element[datatypes.length];
        Element soapPart = null;
        for (int i=0; i<datatypes.length; i++)
        {
            if (datatypes[i] instanceof MimeDataType)
            {
                parts[i] = mimePartToXml(doc, partnames[i], ((MimeDataType)datatypes[i]).getMimeTypes());
            }
            else
            {
                // Each non-MIME part adds its name to the body's parts attribute, and the same
                // wrapping mime:part comes back each time: parts "a" and "b" end up as parts="a
                // b".
                soapPart = soapPartToXml(doc, soapBody, partnames[i]);
            }
        }

        if (multipart == null)
            multipart = doc.createElement("mime:multipartRelated");

        if (null == soapPart)
        {
           // When every part is MIME, the SOAP body is still wrapped and added, with an empty part
           // name so nothing is added to its parts list.
           soapPart = soapPartToXml(doc, soapBody, "");           
        }        
        // The SOAP part goes first, then the MIME parts in message order.
        multipart.appendChild(soapPart);
            
        for (int i=0; i<parts.length; i++)
            if (null != parts[i])
                multipart.appendChild(parts[i]);
        
        return multipart;
    }

    
    private static Element mimePartToXml(Document doc, String partname, String[] mimetypes)
    {
        Element part = doc.createElement("mime:part");
        // One mime:content per allowed MIME type, all pointing at the same part name.
        for (int i=0; i<mimetypes.length; i++)
        {
            Element content = doc.createElement("mime:content");
            content.setAttribute("part", partname);
            content.setAttribute("type", mimetypes[i]);
            part.appendChild(content);
        }
        return part;
    }

    
    private static Element defaultSoapBodyToXml(Document doc, String use)
    {                
        // The template gets no name or namespace here; operationToXml sets the namespace per
        // operation.
        return addBodyFaultAttributes( doc.createElement("soap:body"), null, null, use );
    }

    private static Element soapFaultToXml(Document doc, Message fault, String ns, String use)
    {         
        return addBodyFaultAttributes( doc.createElement("soap:fault"), fault.getName(), ns, use );
    }

    private static Element addBodyFaultAttributes( Element element, String name, String ns, String use  )
    {
        if( name != null )
            element.setAttribute("name", name);        
        if( ns != null )
            element.setAttribute("namespace", ns);
        element.setAttribute("use", use);
        // encodingStyle is added only for use "encoded"; use must not be null, as equals is called
        // on it.
        if (use.equals("encoded"))
            element.setAttribute("encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
        return element;
    }
    
    private static Element soapPartToXml(Document doc, Element soapBody, String partname)
    {
        // A body already placed inside a mime:part by an earlier call is reused, so the SOAP parts
        // of one message share a single mime:part.
        Element part = (Element) soapBody.getParentNode();
        if (part == null)
        {
            part = doc.createElement("mime:part");
            part.appendChild(soapBody);
        }
        
        String partnames = soapBody.getAttribute("parts");

      // Compute the final size of the StringBuffer in advance.
      int length = (partnames == null) ? 0 : partnames.length();
      // One extra character is kept for the separating space: existing "a b" (3) plus new part "c"
      // (1 + 1) gives a capacity of 5 for "a b c".
      length += (partname == null) ? 1 : partname.length() + 1;
      StringBuffer buffer = new StringBuffer(length);

      if (partnames!=null && partnames.length()>0)
      {
        buffer.append(partnames);
        if (partname != null && partname.length() > 0)
            buffer.append(' ');
      }

      if (partname != null && partname.length() > 0)
        buffer.append(partname);
      
        // The attribute is overwritten with the joined list, so each call adds one name at the
        // end.
        soapBody.setAttribute("parts", buffer.toString() );
        return part;
    }
}
