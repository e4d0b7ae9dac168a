package com.jalmedex.capeconnect.wsdl.generator.corba;

import com.jalmedex.capeconnect.corba.idl.parser.typedefs.AttributeDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.OperationDef;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A simple binding generator that takes a set of OperationDefs and generates
 * a WSDL binding element from them.
 *
 */
public class CorbaBindingGenerator
{
  private static String MODULE = "CorbaBindingGenerator";

  private static final DebugFlag DEBUG = DebugControl.getDebugFlag( MODULE);

  // ~ Instance fields ////////////////////////////////////////////////////////

  /** The default logger. */
  
protected final Logger logger = LogControl.getLogger( MODULE );
  
  /** The current document */
  private Document _document;

  // ~ Constructors ///////////////////////////////////////////////////////////

  /**
   * Creates a new CorbaBindingGenerator.
   *
   * @param document the current document in use
   */
  public CorbaBindingGenerator(Document document)
  {
    _document = document;
  }

  // ~ Methods ////////////////////////////////////////////////////////////////

  /**
   * Generate and return a WSDL binding corresponding to the given
   * CORBA::Object-compatible interface.
   *
   * @param name the name of the binding
   * @param type the type (interface) that this binding corresponds to
   * @param baseUri the WSDL namespace
   * @param methods the set of methods supported by this portType
   * @param attrs the set of attributes supported by this portType
   * @param serviceName the WSDL service name
   * @param ejbName not used
   * @param jndiName the service path, used in the default namespace and SOAP action
   * @param soapActionFormat format for SOAP actions
   * @param methodNamespaceFormat format for method namespaces
   *
   * @return the Binding element for the given interface
   */
  public Element generate(String name, String type, String baseUri, OperationDef[] methods,
                          AttributeDef[] attrs, String serviceName, String ejbName,
                          String jndiName, String soapActionFormat,
                          String methodNamespaceFormat)
  {
    // Turns a dotted name into a path, so "bank.Account" becomes "bank/Account". A null jndiName
    // throws NullPointerException here.
    jndiName = jndiName.replace('.', '/');

    // Create the binding element given its name and port type
    Element binding = _document.createElement("binding");
    binding.setAttribute("name", name);
    binding.setAttribute("type", "tns:" + type);

    // Create the SOAP binding element
    Element soapBinding = _document.createElement("soap:binding");
    // The binding is always rpc/encoded, whatever the generation properties say.
    soapBinding.setAttribute("style", "rpc");
    soapBinding.setAttribute("transport", "http://schemas.xmlsoap.org/soap/http");
    binding.appendChild(soapBinding);

    // Create the SOAP body element
    Element soapBody = _document.createElement("soap:body");
    soapBody.setAttribute("use", "encoded");
    // Computed here with an empty method name; each operation below sets its own namespace
    // before cloning this element.
    soapBody.setAttribute("namespace", generateMethodNamespace(baseUri, serviceName, jndiName, "", methodNamespaceFormat));
    soapBody.setAttribute("encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");

    // Create the SOAP fault element
    Element soapFault = _document.createElement("soap:fault");
    soapFault.setAttribute("use", "encoded");
    soapFault.setAttribute("encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");

    // Add the operations
    int numOperations = methods.length;
    int numAttributes = attrs.length;
    // Attribute operations are collected in a separate list, because each attribute yields one or
    // two operations.
    Element[] operations = new Element[numOperations + numAttributes];

    for (int x = 0; x < numOperations; x++)
    {
      // Create an operation element given the name and the input message
      // and output message
      operations[x] = _document.createElement("operation");
      operations[x].setAttribute("name", methods[x].name());
      // Create the SOAP operation element
      Element soapOperation = _document.createElement("soap:operation");
      soapOperation.setAttribute("soapAction",
      generateSoapAction(baseUri, serviceName, jndiName, methods[x].name(), soapActionFormat));
      operations[x].appendChild(soapOperation);
      soapBody.setAttribute("namespace", generateMethodNamespace(baseUri, serviceName, jndiName, methods[x].name(), methodNamespaceFormat));

      Element inputElement = _document.createElement("input");
      // Each input and output needs its own node, since a DOM node has only one parent. A shallow
      // clone is enough because soapBody carries only attributes.
      inputElement.appendChild(soapBody.cloneNode(false));
      operations[x].appendChild(inputElement);

      Element outputElement = _document.createElement("output");
      outputElement.appendChild(soapBody.cloneNode(false));
      operations[x].appendChild(outputElement);

      // A fault element is added whenever _raises is non-null.
      if(methods[x]._raises != null)
      {
        Element faultElement = _document.createElement("fault");
        faultElement.appendChild(soapFault.cloneNode(false));
        operations[x].appendChild(faultElement);
      }
    }

    //Add the attributes
    ArrayList attroperations = new ArrayList();

    for (int x = 0; x < numAttributes; x++)
    {
      // Create the getter operation for the attribute
      Element attr1 = _document.createElement("operation");
      // An attribute "balance" yields "get_attribute_balance" and, if writable,
      // "set_attribute_balance".
      attr1.setAttribute("name", "get_attribute_" + attrs[x].name());
      Element soapOperation = _document.createElement("soap:operation");
      soapOperation.setAttribute("soapAction",
      generateSoapAction(baseUri, serviceName, jndiName, "get_attribute_" + attrs[x].name(), soapActionFormat));
      attr1.appendChild(soapOperation);
      soapBody.setAttribute("namespace", generateMethodNamespace(baseUri, serviceName, jndiName, "get_attribute_" + attrs[x].name(), methodNamespaceFormat));

      Element inputElement = _document.createElement("input");
      inputElement.appendChild(soapBody.cloneNode(false));
      attr1.appendChild(inputElement);

      Element outputElement = _document.createElement("output");
      outputElement.appendChild(soapBody.cloneNode(false));
      attr1.appendChild(outputElement);

      attroperations.add(attr1);

      // Writable attributes also get a setter operation
      if(!attrs[x]._readonly)
      {
        Element attr2 = _document.createElement("operation");
        attr2.setAttribute("name", "set_attribute_" + attrs[x].name());
        soapOperation = _document.createElement("soap:operation");
        soapOperation.setAttribute("soapAction",
                                   generateSoapAction(baseUri, serviceName, jndiName, "set_attribute_" + attrs[x].name(), soapActionFormat));
        attr2.appendChild(soapOperation);
        soapBody.setAttribute("namespace", generateMethodNamespace(baseUri, serviceName, jndiName, "set_attribute_" + attrs[x].name(), methodNamespaceFormat));
        inputElement = _document.createElement("input");
        inputElement.appendChild(soapBody.cloneNode(false));
        attr2.appendChild(inputElement);

        outputElement = _document.createElement("output");
        outputElement.appendChild(soapBody.cloneNode(false));
        attr2.appendChild(outputElement);

        attroperations.add(attr2);
      }
    }

    // Operations come first in method order, then attributes in attribute order, with each getter
    // before its setter.
    for (int x = 0; x < numOperations; x++)
      binding.appendChild(operations[x]);

    for(int x = 0; x < attroperations.size(); x++)
    {
      binding.appendChild((Element)attroperations.get(x));
    }


    return binding;
  }

  private String generateMethodNamespace(String baseUri, String serviceName,
                                           String jndiName, String methodName,
                                           String methodNamespaceFormat)
    {
      String methodns = null;

      // Only null selects this default, for example "capeconnect:Bank:bank/Account". An empty
      // format goes through expandFormat and yields "".
      if(methodNamespaceFormat == null)
      {
        methodns = new StringBuffer()
                              .append("capeconnect:")
                              .append(serviceName)
                              .append(':')
                              .append(jndiName)
                              .toString();
      }
      else
      {
        methodns = expandFormat(baseUri, serviceName, methodName, methodNamespaceFormat);
      }


      return methodns;
    }

  private String generateSoapAction(String baseUri, String serviceName,
                                           String jndiName, String methodName,
                                           String soapActionFormat)
  {
    String soapAction = null;

    // The default gives, for example, "capeconnect:Bank:bank/Account#deposit". Only null selects
    // it.
    if(soapActionFormat == null)
    {
      soapAction = new StringBuffer()
            .append("capeconnect:")
            .append(serviceName)
            .append(':')
            .append(jndiName)
            .append('#')
            .append(methodName)
            .toString();
    }
    else
    {
      soapAction = expandFormat(baseUri, serviceName, methodName, soapActionFormat);
    }


    return soapAction;
  }

  /**
   * Only %B, %S and %M are handled here, so %P stays literal. Each is replaced at most once.
   */
  private String expandFormat(String baseUri, String serviceName,
      String methodName, String formatString)
  {
    if(DEBUG.isActive())
      logger.debug("Expanding " + formatString);

    String expanded = substitute(formatString, "%B", baseUri);
    expanded = substitute(expanded, "%S",  serviceName);
    expanded = substitute(expanded, "%M",  methodName);

    if(DEBUG.isActive())
      logger.debug("Expanded to "+expanded);

    return expanded;
  }

  // Replaces the first occurrence of the token only
  private String substitute(String tokenised, String token, String sub)
  {
    // Given "%S-%S" and "Svc", this returns "Svc-%S". A null sub throws NullPointerException when
    // a token is found.
    int i = tokenised.indexOf(token);

    if(i != -1)
    {
      int j = i + sub.length();
      tokenised = tokenised.substring(0, i) + sub + tokenised.substring(i + token.length());
    }

    return tokenised;

  }
}
