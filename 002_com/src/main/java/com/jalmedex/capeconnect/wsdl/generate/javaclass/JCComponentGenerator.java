/*
 * Builds the WSDL message, portType and binding elements for one Java-class component. The
 * component class is loaded lazily once and cached. build() must run before generateWsdl(),
 * because it sets the shared _finder that generateWsdl() reads. build() picks or creates a
 * DataTypeFactory for the schema namespace and chooses an operation finder by the include-methods
 * policy. generateWsdl() turns each operation into input and output messages and one portType
 * operation, then builds a binding when at least one message exists. With service type 101, an
 * interface is skipped by both methods.
 */
package com.jalmedex.capeconnect.wsdl.generate.javaclass;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.wsdl.generate.Operation;
import com.jalmedex.capeconnect.wsdl.generate.OperationFinder;
import com.jalmedex.capeconnect.wsdl.generate.WebServiceComponent;
import com.jalmedex.capeconnect.wsdl.generate.WebServiceDefinition;
import com.jalmedex.capeconnect.wsdl.generate.WsdlUtils;
import com.jalmedex.capeconnect.wsdl.generate.doclets.ArgumentRetriever;
import com.jalmedex.capeconnect.wsdl.generate.types.DataTypeFactory;
import com.jalmedex.capeconnect.wsdl.generate.types.TypeGenerator;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.orbware.jml.reflect.JMLClassLoader;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class JCComponentGenerator extends JavaEntityComponentGenerator {
  /**
   * The DOM that the WSDL document belongs to
   */
  private org.w3c.dom.Document _document;

  /**
   * This DataTypeFactory will create DataTypes for any Java objects that are to be represented
   * as XML documents.
   *
   * @see com.jalmedex.capeconnect.wsdl.generate.types.DataType
   */
  private DataTypeFactory _dataFactory;
  /**
   * The OperationFinder implementation which gathers the operations of the Java class.
   */
  private OperationFinder _finder;
  /**
   * The ClassLoader for loading the JavaClass and retrieving its Class file.
   */
  private JMLClassLoader _classLoader;

  /**
   * Input and output message elements of all operations, in operation order; it stays null until a
   * generateWsdl run produces at least one message.
   */
  private org.w3c.dom.Element[] _messages;
  /**
   * Created on the first operation only, so it stays null when the finder returns no operations.
   */
  private org.w3c.dom.Element _portType;
  /**
   * Set only when generateWsdl collected at least one message.
   */
  private org.w3c.dom.Element _binding;

  /**
   * Cache filled by the first successful getComponentClass call and reused afterwards.
   */
  private Class javaClass;

  private static String MODULE = com.jalmedex.capeconnect.wsdl.generate.javaclass.JCComponentGenerator.class.getName();
  private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
  protected final Logger logger = LogControl.getLogger(MODULE);

  public JCComponentGenerator(WebServiceComponent component, ArgumentRetriever retriever, TypeGenerator typeGen) {
    super(component, retriever, typeGen);
  }

  public org.w3c.dom.Element[] getMessages() {
    return _messages;
  }

  public org.w3c.dom.Element getPortType() {
    return _portType;
  }

  /**
   * This generator produces no types elements, so the result is null in every case.
   */
  public org.w3c.dom.Element[] getTypes() {
    return null;
  }

  public org.w3c.dom.Element getBinding() {
    return _binding;
  }

  public void build() throws com.jalmedex.capeconnect.api.exception.CCException {
    WebServiceComponent component = getWSComponent();
    WebServiceDefinition wsd = component.getServiceDefinition();
    Class jc = getComponentClass();

    // Returns before _dataFactory and _finder are set, so _finder stays null; generateWsdl repeats
    // this check and returns early, so it never reaches _finder in this case.
    if ((wsd.getServiceType() == 101) && (jc.isInterface() == true)) {
      // interfaces are skipped
      return;
    }

    String schemaNS = wsd.getSchemaNamespace();

    logger.info(new StringBuffer().append("Generating WSDL for Java Class '").append(jc.getName()).append("'").toString());
    // A factory already registered for the namespace is reused; one is created with the
    // definition's serialization type only when the lookup gives null.
    _dataFactory = DataTypeFactory.getInstance(schemaNS);
    if (_dataFactory == null) {
      _dataFactory = DataTypeFactory.createInstance(schemaNS, wsd.getSerializationType());
    }

    ArgumentRetriever retriever = getArgumentRetriever();

    // Policy 1 always uses the bean finder. Policy 0 uses it only when WsdlUtils.isJavaBean
    // accepts the class. Any other value, or 0 for a class that is not a bean, uses the reflection
    // finder.
    int methodPolicy = wsd.getIncludeMethodsPolicy();
    if (methodPolicy == 1) {
      _finder = new JavaBeanOperationFinder(_dataFactory, jc, retriever);
    } else if (methodPolicy == 0 && WsdlUtils.isJavaBean(jc)) {
      _finder = new JavaBeanOperationFinder(_dataFactory, jc, retriever);
    } else {
      _finder = new ReflectionOperationFinder(_dataFactory, jc, retriever);
    }
    // Both return values are discarded; the calls run only for their effects, before generateWsdl
    // asks _finder for the operations again.
    _finder.getOperations();
    _dataFactory.getDefinedTypes();
  }

  public boolean generateWsdl(org.w3c.dom.Document document) throws com.jalmedex.capeconnect.api.exception.CCException {
    WebServiceComponent component = getWSComponent();
    WebServiceDefinition wsd = component.getServiceDefinition();
    Class cls = getComponentClass();

    if ((wsd.getServiceType() == 101) && (cls.isInterface() == true)) {
      logger.warning(new StringBuffer().append("generating from interface '").append(cls.getName()).append("' not supported. Interface skipped.").toString());
      return true;
    }

    _document = document;

    // One operation element is made ahead of the loop, and after each is appended a fresh one
    // replaces it, so every operation gets its own element; the last one created is never
    // appended.
    org.w3c.dom.Element operation = _document.createElement("operation");
    List messagesList = new ArrayList();
    List methodNameList = new ArrayList();
    List inputNameList = new ArrayList();
    List outputNameList = new ArrayList();
    String name = getWSComponent().getComponentName();
    Operation[] operations = _finder.getOperations();

    for (int x = 0; x < operations.length; x++) {
      Operation op = operations[x];
      // Passed in empty, filled by generateFromOperation, and then read as this operation's
      // message name.
      StringBuffer messageName = new StringBuffer(op.getName().length());
      org.w3c.dom.Element[] opMessages = generateFromOperation(name, op, operation, _document, messageName);
      methodNameList.add(messageName.toString());

      // Slot 0 is the input message and slot 1 the output. A missing message still adds null to
      // its name list, so the name lists stay aligned with operation order. Example: operation A
      // with only an input and operation B with both give messagesList [Ain, Bin, Bout],
      // inputNames [Ain, Bin] and outputNames [null, Bout].
      if (opMessages[0] != null) {
        messagesList.add(opMessages[0]);
        inputNameList.add(((org.w3c.dom.Element) opMessages[0]).getAttribute("name"));
      } else {
        inputNameList.add(null);
      }

      if (opMessages[1] != null) {
        messagesList.add(opMessages[1]);
        outputNameList.add(((org.w3c.dom.Element) opMessages[1]).getAttribute("name"));
      } else {
        outputNameList.add(null);
      }

      if (_portType == null) {
        _portType = generatePortType(_document);
      }

      _portType.appendChild(operation);
      operation = _document.createElement("operation");
    }

    // When no operation yields any message, the _messages and _binding fields are left unchanged,
    // and no binding is generated.
    if (messagesList.size() > 0) {
      _messages = (org.w3c.dom.Element[]) messagesList.toArray(new org.w3c.dom.Element[messagesList.size()]);
      String[] messageNames = (String[]) methodNameList.toArray(new String[methodNameList.size()]);
      String[] inputNames = null;
      String[] outputNames = null;
      // The per-operation input and output names go to the binding only when duplicate names are
      // allowed; otherwise both arrays are passed as null.
      if (getWSComponent().getServiceDefinition().getAllowDuplicateNames()) {
        inputNames = (String[]) inputNameList.toArray(new String[inputNameList.size()]);
        outputNames = (String[]) outputNameList.toArray(new String[outputNameList.size()]);
      }
      _binding = generateBinding(_document, messageNames, inputNames, outputNames);
    }

    // cleanup
    getTypeGenerator().reset();
    // Every path returns true, including the skipped interface case.
    return true;
  }

  public Class getComponentClass() throws com.jalmedex.capeconnect.api.exception.CCException {
    // Load the class
    if (javaClass == null) {
      WebServiceComponent component = getWSComponent();
      String className = component.getComponentClass();

      // The loader is stored in a field but is only used here.
      _classLoader = WsdlUtils.getClassLoader();
      if (DEBUG.isActive()) {
        logger.debug(new StringBuffer().append(" jc class name : ").append(className).toString());
      }

      try {
        // On failure the error is logged and rethrown as a CCException with the cause attached;
        // javaClass stays null, so the next call tries to load the class again.
        javaClass = _classLoader.loadClass(className);
      } catch (Exception ex) {
        logger.error(new StringBuffer().append("Exception thrown loading class").append(className).toString(), ex);
        throw new CCException(CCErrorCodeManager.ERROR_GENERAL, new StringBuffer().append("Exception thrown loading class").append(className).append(" ").append(ex.getMessage()).toString(), ex);
      }
    }
    return javaClass;
  }
}
