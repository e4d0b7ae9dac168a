package com.jalmedex.capeconnect.wsdl.generate.types;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Generator whose only working mapping is the part type name; the type collection methods always
 * throw.
 */
public class JavaTypeGenerator extends TypeGenerator {
  private static String MODULE = "capeconnect.wsdl.generate.types.JavaTypeGenerator";

  protected final Logger logger = LogControl.getLogger(MODULE);

  private String _targetNamespace;
  /**
   * Only reset() touches this flag.
   */
  private boolean _mapEntryCreated = false;
  private int serializationType;
  private boolean doPolymorphism;

  public JavaTypeGenerator(Document document, String targetNamespace, int serializationType,
                           boolean allowPolymorphism) {

    // The superclass keeps its own copy of the target namespace, and getTargetNamespace() reads
    // that copy.
    super(document, targetNamespace);

    this.serializationType = serializationType;
    this.doPolymorphism = allowPolymorphism;
  }

  /**
   *  Return the Java Type to Schema Type mapping according to this TypeGenerator
   */
  public String generatePartType(DataType dataType) throws CCException {
    String schemaName = dataType.getSchemaName();

    // Built-in types take the "xsd:" prefix and all others "xsd1:", so a built-in named "string"
    // becomes "xsd:string" and a class named "Order" becomes "xsd1:Order".
    String xsdName = new StringBuffer().append(
        dataType.isBuiltIn() ? "xsd:" : "xsd1:").append(schemaName).toString();
    return xsdName;
  }

  /**
   *  No longer implemented; always throws a CCException
   */
  public Element[] getTypes() throws CCException {
    throw new CCException(CCErrorCodeManager.ERROR_GENERAL, 
            "called JavaTypeGenerator.getTypes() which is no longer implemented");
  }

  /**
   * No longer implemented; always throws a RuntimeException
   * @return Map
   */
  public Map getTypesMap() {
    // The factory is looked up before the exception is thrown.
    DataTypeFactory.getInstance(getTargetNamespace());
    throw new RuntimeException("called JavaTypeGenerator.getTypesMap() which is no longer implemented");
  }

  /**
   * resets the map entry state so that the generator
   * can be used again
   */
  public void reset() {
    _mapEntryCreated = false;
  }

}
