package com.jalmedex.capeconnect.soap.proxy.generate;

import com.orbware.jml.codegen.IndentPrintWriter;
import com.orbware.jml.codegen.JMLCodeGen;
import com.orbware.jml.codegen.JMLCodeWriter;
import com.orbware.jml.dom.JMLCallable;
import com.orbware.jml.dom.JMLClass;
import com.orbware.jml.dom.JMLClassRef;
import com.orbware.jml.dom.JMLConstructor;
import com.orbware.jml.dom.JMLField;
import com.orbware.jml.dom.JMLMember;
import com.orbware.jml.dom.JMLMethod;
import com.orbware.jml.dom.JMLPackagedEntity;
import com.orbware.jml.dom.JMLParameter;
import com.orbware.jxl.dom.JXLDocument;
import com.orbware.jxl.dom.JXLElement;
import com.orbware.jxl.helper.JXLHelper;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 *  A class for generating (quick and dirty) client-side Java artifacts
 *  by examining a WSDL for a BasicSoap-style service.
 *  <br>
 *  The following classes are generated:
 *  <ul> 
 *  <li> <code>FactoryClass</code> (this is the main class one needs to use)</li>
 *  <li> <code>ProxyInterface</code></li>
 *  <li> <code>ProxyImplementationClass</code></li>
 *  <li> a data class for each complexType in the WSDL schema</li>
 *  </ul>
 */
public class Wsdl2Java {

  /**
   * Filled once in the static initializer and only read afterwards. Keys are bare primitive names
   * without the "xsd:" prefix.
   */
  private static Map typeMap = new HashMap();
  /**
   * Gates only the return-type trace in generateOperation. The "Processing operation" line and the
   * warnings print regardless.
   */
  private static boolean verbose = true;        // trace to stdout
  /**
   * Gates the per-argument trace and the portType, operation and message lookup traces.
   */
  private static boolean extraVerbose = false;  // ..even more
  private File wsdlFile;
  private String pkgName;
  private File outputDir;

  // Constants for the occurrance indicators when
  // decoding sequences of complex data types.

  private static final String ONE = "1";

  // whether to generate data classes (Dto's) for each complexType defined
  // in the WSDL.
  
  private static final boolean GENERATE_DATA_OBJECTS = true;

  static {
    // maps primitive type names to their object wrapper classes
    typeMap.put( "int", "java.lang.Integer" );
    typeMap.put( "short", "java.lang.Short" );
    typeMap.put( "long", "java.lang.Long" );
    typeMap.put( "float", "java.lang.Float" );
    typeMap.put( "double", "java.lang.Double" );
    typeMap.put( "char", "java.lang.Character" );
    typeMap.put( "byte", "java.lang.Byte" );
    typeMap.put( "boolean", "java.lang.Boolean" );
  }

  public Wsdl2Java( File wsdlFile ) {
    this.wsdlFile = wsdlFile;
  }

  // prepend the package name (if any) to the passed serviceName.
  protected String getBaseClassName( String serviceName ) {
  	String proxyClassName = serviceName;
  	if ( pkgName != null ) {
  	  proxyClassName = pkgName + "." + proxyClassName;
  	}
  	return proxyClassName;
  }
    
  /**
   * Return the name of the client interface for the service.
   */
  protected String getClientInterfaceName( String serviceName ) {
  	return getBaseClassName( serviceName ) + "Client";
  }

  /**
   * Return the name of the factory class that creates a proxy
   * for accessing the service.
   * @see #getClientInterfaceName(String)
   */
  protected String getFactoryClassName( String serviceName ) {
  	return getBaseClassName( serviceName ) + "Factory";
  }

  /**
   * Return the name of an implementation class used internally by
   * the factory.
   */
  protected String getProxyImplClassName( String serviceName ) {
  	return getClientInterfaceName( serviceName ) + "Impl";
  }

  protected String getComplexTypeClassName( String typeName ) {
  	String typeClassName = typeName;
  	if ( pkgName != null ) {
  	  typeClassName = pkgName + "." + typeClassName;
  	}
  	return typeClassName;
  }
  
  //----------------------------------------------------------------------------
  
  public void generate( File outputDir, String pkgName ) throws Exception {
    
    // With no directory given, output goes to "_gen" relative to the working directory. mkdirs
    // leaves an existing directory as it is.
    if ( outputDir == null ) {
      this.outputDir = new File( "_gen" );
    } else {
      this.outputDir = outputDir;
    }
    this.outputDir.mkdirs();
    this.pkgName = pkgName;
    
    JXLDocument wsdl = JXLHelper.readDocument( wsdlFile, false );
    JXLElement root = wsdl.getDocumentElement();
    
    // generate data classes for complex types

    if ( GENERATE_DATA_OBJECTS ) {
      JXLElement types = root.getElement( "types" );
      // Element names are matched literally, prefix included. A schema declared under a prefix
      // other than "xsd:" produces no data classes.
      JXLElement schema = (types == null) ? null : types.getElement( "xsd:schema" );
      if ( schema != null ) {
        JXLElement[] complexTypes = schema.getElementList( "xsd:complexType" );
        for ( int i = 0; i < complexTypes.length; i++ ) {
          generateDataType( root, complexTypes[i] );
        }
      }
    }
    
    // generate a proxy class for each service defined in the WSDL
    JXLElement[] service = root.getElementList( "service" );
    for ( int i = 0; i < service.length; i++ ) {
      generateService( root, service[i] );
    }

  } // ..generate

  protected void generateDataType( JXLElement root, JXLElement complexType ) throws Exception {
    
    String typeName = complexType.getAttribute( "name" );
    
    // don't generate 'ArrayOf' wrappers at all !
    if ( typeName.startsWith("ArrayOf") ) {
      return;
    }
    
    String dataClassName = getComplexTypeClassName( typeName );
    JMLClass dataClass = new JMLClass();
    dataClass.setName( dataClassName );
    if ( pkgName != null ) {
      dataClass.setPackageName( pkgName );
    }

    Date now = new Date();
    // The timestamp makes regenerated files differ on every run, even when the WSDL is unchanged.
    dataClass.setJavaDoc( "---- DO NOT MODIFY ----  \n This class was generated at " + now + " by Acme Tools Inc.'s"  + " WsdlToJava tool." );

    JXLElement[] fieldDefs = complexType.getElementList();
    for ( int i = 0; i < fieldDefs.length; i++ ) {
      // Only xsd:sequence children produce fields. Anything else is reported and skipped.
      String defType = fieldDefs[i].getName();
      if ( "xsd:sequence".equals(defType) ) {
        generateSequenceFields( dataClass, fieldDefs[i] );
      } else {
        System.out.println( "Unexpected field definition type: " + defType + " in complexType '" + typeName + "'" );
      }
    }

    JMLCodeGen.writeClass( dataClass, outputDir );

  } // ..generateDataType


  protected void generateSequenceFields( JMLClass dataClass, JXLElement sequenceDetails ) throws Exception {

    JXLElement[] fieldDefs = sequenceDetails.getElementList();
    for ( int i = 0; i < fieldDefs.length; i++ ) {
      String defType = fieldDefs[i].getName();
      if ( "xsd:element".equals(defType) ) {
        JXLElement fieldDetails = fieldDefs[i];
        String fieldName = fieldDetails.getAttribute("name");
        String fieldType = fieldDetails.getAttribute("type");
        String minOccurs = fieldDetails.getAttribute("minOccurs");
        String maxOccurs = fieldDetails.getAttribute("maxOccurs");
        generateField( dataClass, fieldName, fieldType, minOccurs, maxOccurs );
      } else {
        System.out.println( "Unexpected field definition type: " + defType + " in schema sequence" );
      }
    }

  } // ..generateSequenceFields

  protected void generateField( JMLClass dataClass, String fieldName, String type, String minOccurs, String maxOccurs ) {

    // Any value other than the literal "1" triggers the warning, including a missing attribute.
    // The field is still generated as a single value, not an array.
    if ( (!ONE.equals(minOccurs)) || (!ONE.equals(maxOccurs)) ) {
      System.out.println( "Warning: occurrances may not be handled correctly : minOccurs=" + minOccurs + " maxOccurs=" + maxOccurs );
    }
    String fieldType = getJavaType( type );

    JMLField field = new JMLField( fieldType, fieldName );
    dataClass.addField( field );

    // The accessor name capitalises only the first character, so "price" gives getPrice and
    // setPrice. An empty field name would make substring throw here.
    String accessorBaseName = fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);

    JMLMethod getter = new JMLMethod( "get" + accessorBaseName );
    getter.setPublic( true );
    getter.setReturnType( fieldType );
    getter.setMethodBodyText( "return this." + fieldName + ";" );
    
    JMLMethod setter = new JMLMethod( "set" + accessorBaseName );
    setter.setPublic( true );
    setter.setReturnType( "void" );
    // The underscore keeps the parameter name distinct from the field name that the setter
    // assigns.
    setter.addParameter( new JMLParameter(
      fieldType, "_" + fieldName ) );
    setter.setMethodBodyText( "this." + fieldName + " = _" + fieldName + ";" );
    
    dataClass.addMethod( getter );
    dataClass.addMethod( setter );

  } // ..generateField

  //----------------------------------------------------------------------------
  
  protected void generateService( JXLElement root, JXLElement service ) throws Exception {

    // Hyphens are not legal in Java identifiers, so "my-service" becomes "my_service".
    String serviceName = javaName(service.getAttribute("name"));

    // get the names of classes that will be generated.
    // note: <serviceName>Client is the client interface name, e.g. DemoClient
    String proxyName = getClientInterfaceName( serviceName );
    String implName = getProxyImplClassName( serviceName );

    // determine the WSDL element bindings
    JXLElement servicePortLink = service.getElement( "port" );
    String bindingName = servicePortLink.getAttribute( "binding" );
    String portName = servicePortLink.getAttribute( "name" );

    JXLElement binding = getBindingElement( root, bindingName );
    // This value is the portType name with any "tns:" removed. getMessage matches it against
    // portType name attributes.
    String bindingType = getPortTypeName( root, bindingName );

    JXLElement endpoint = servicePortLink.getElement( "soap:address" );
    String endpointAddress = endpoint.getAttribute( "location" );

    // create a reference of sorts to the 'client factory' class
    JMLClass factory = generateFactoryClass( serviceName, endpointAddress );

    // generate the proxy class that implements the actual operations
    // .. and the actual client interface will be a stripped-down JMLClass
    // .. since it's only used to write out the source code.

    JMLClass proxyImpl = new JMLClass();
    proxyImpl.setName( implName );
    proxyImpl.setSuperclass( com.jalmedex.capeconnect.soap.proxy.BaseSoapProxy.class );

    if ( pkgName != null ) {
      proxyImpl.setPackageName( pkgName );
    }

    Date now = new Date();
    proxyImpl.setJavaDoc( "---- DO NOT MODIFY ----  \n This class was generated at " + now + " by Acme Tools Inc.'s"  + " WsdlToJava tool." );

    // For the purposes of code generation, it's handy to have a constructor around

    JMLConstructor ctor = new JMLConstructor();
    ctor.addParameter( new JMLParameter( java.net.URL.class, "servletUrl" ) );
    proxyImpl.addConstructor( ctor );
    
    JMLCodeWriter w = new JMLCodeWriter( ctor );
    // The generated implementation passes the URL straight to the BaseSoapProxy superclass.
    w.println( "super( servletUrl );" );
    w.close();

    // parse each operation to determine return types     
    JXLElement[] operation = binding.getElementList( "operation" );

    for ( int i = 0; i < operation.length; i++ ) {
      generateOperation( root, operation[i], bindingType, proxyImpl );
    }

    // now actually write out the source code for the interface and proxy class.
    
    JMLClass proxyInterface = (JMLClass)((JMLClassRef)proxyImpl).clone();
    proxyInterface.setInterface( true );
    proxyInterface.setName( proxyName );
    if ( pkgName != null ) {
      proxyInterface.setPackageName( pkgName );
    }

    JMLCodeGen.writeClass( proxyInterface, outputDir );
    proxyImpl.addImplement( proxyName );
    JMLCodeGen.writeClass( proxyImpl, outputDir );
    JMLCodeGen.writeClass( factory, outputDir );

  } // ..generateService


  protected JMLClass generateFactoryClass( String serviceName, String defaultEndPoint ) {

    JMLClass factory = new JMLClass();
    String factoryClassName = getFactoryClassName( serviceName );
    String interfaceClassName = getClientInterfaceName( serviceName );
    String proxyImplClassName = getProxyImplClassName( serviceName );

    factory.setName( factoryClassName );
    if ( pkgName != null ) {
      factory.setPackageName( pkgName );
    }

    JMLMethod create = new JMLMethod();
    create.setName( "create" );
    create.setStatic( true );
    // There are two overloads. One takes an explicit URL. The other, further down, uses the
    // address from the WSDL.
    create.setReturnType( interfaceClassName );
    create.addException( Exception.class );
    create.addParameter( new JMLParameter( java.net.URL.class, "servletUrl" ) );

    JMLCodeWriter w = new JMLCodeWriter( create );
    w.println(
      "return new " + proxyImplClassName + "( servletUrl );"
    );
    w.close();

    factory.addMethod( create );

    // ...then a default version of the same thing
    create = new JMLMethod();
    create.setName( "create" );
    create.setStatic( true );
    create.setReturnType( interfaceClassName );
    create.addException( Exception.class );

    w = new JMLCodeWriter( create );
    w.println(
      "return new " + proxyImplClassName + "( new java.net.URL(\"" + defaultEndPoint + "\") );"
    );
    w.close();

    factory.addMethod( create );

    return factory;

  } // ..generateFactoryClass

  protected void generateOperation( JXLElement root, JXLElement operation, String bindingType, JMLClass proxy ) throws Exception {

    String opName = operation.getAttribute( "name" );
    System.out.println( "- Processing operation " + opName);
    
    String soapAction = operation.getElement( "soap:operation" ).getAttribute( "soapAction" );
    String soapNS = operation.getElement( "input" ).getElement( "soap:body" ).getAttribute( "namespace" );

    // determine the parameter and result types
    JXLElement inputMessage = getInputMessage( root, bindingType, opName );
    JXLElement[] part = inputMessage.getElementList( "part" );

    String returnType = getReturnType( root, bindingType, opName );
    String returnObjectType, primType = null;
    
    // A null returnType means a void method. It comes from xsd:void, from an output message with
    // no part, or from an unrecognised schema type. In that case no return statement is generated,
    // and null is passed as the result class.
    if ( returnType == null ) {
      returnObjectType = null;
    } else {
      // for primitive return types, map to the corresponding object wrapper
      // .. for doubles, ints, bools etcetera.

      returnObjectType = (String) typeMap.get(returnType);
      if ( returnObjectType == null ) {
        returnObjectType = returnType;
      } else {
        primType = returnType;
      }
    }

    if ( verbose ) {
      System.out.println(
        opName + " - " +
        " returnType=" + returnType +
        " returnObjectType=" + returnObjectType +
        " primType=" + primType
      );
    }

    JMLMethod method = new JMLMethod();
    method.setName( opName );
    
    method.addException( java.rmi.RemoteException.class );
    
    JMLCodeWriter w = new JMLCodeWriter( method );
    // Builds the generated call. For an operation "add" with parts a (xsd:int) and b (xsd:string)
    // returning xsd:int, the output is `java.lang.Object $__result =
    // $_invokeRequest("<soapAction>", "<namespace>", "add", new String[] { "a", "b" }, new
    // Object[] { new java.lang.Integer(a), b }, java.lang.Integer.class );` and then `return
    // ((java.lang.Integer) $__result).intValue();`.
    w.println( Object.class.getName() + " $__result = $_invokeRequest(" );
    w.indent();
    w.println( "\"" + soapAction + "\"," );
    w.println( "\"" + soapNS + "\"," );
    w.println( "\"" + opName + "\"," );

    StringBuffer paramData = new StringBuffer();
    StringBuffer paramNameData = new StringBuffer();

    // add each argument as a parameter to the method
    for ( int i = 0; i < part.length; i++ ) {
      // The separator goes before every entry except the first. Both buffers get one entry per
      // part, so a name and its value stay at the same position.
      if ( i > 0 ) {
        paramData.append( ", " );
        paramNameData.append( ", " );
      }
      String name = part[i].getAttribute( "name" );
      String type = part[i].getAttribute( "type" );
      
      if ( extraVerbose ) {
        System.out.println( "Processing argument name=" + name + " type=" + type );
      }
      
      JMLParameter arg = new JMLParameter( Object.class, name );
      if ( type.startsWith("xsd:") ) {
        String argType = type.substring(4);
        arg.setType( argType );
        // xsd:string maps to java.lang.String and is passed as-is. Every other xsd type keeps its
        // bare name as the parameter type, for example int.
        if ( argType.equals("string") ) {
          arg.setType( String.class );
          paramData.append( name );
        } else {
          // primitives are passed wrapped in their object type
          String objType = (String)typeMap.get(argType);
          if ( objType != null ) {
            // Primitive arguments must be boxed because they travel in an Object[]. An int part
            // named x becomes "new java.lang.Integer(x)".
            paramData.append( "new " + objType + "(" + name + ")" );
          } else {
            System.out.println( "Warning: No primitive mapping found for schema type " + argType );
            paramData.append( name );
          }
        }
      } else if ( type.startsWith("tns:") ) {
        String argType = type.substring(4);
        if ( argType.startsWith("ArrayOf")) {
          argType = argType.substring( "ArrayOf".length() );
          
          if ( argType.equals("string") ) {
            argType = "java.lang.String";
          }
          
          arg.setType( argType + "[]" );
        } else {
          arg.setType( argType );
        }
        paramData.append( name );
      } else {
        System.out.println( "Warning: Unexpected type for argument name=" + name + " type=" + type );
        paramData.append( name );
      }

      paramNameData.append( "\"" + name + "\"" );      
      // add the argument to the method that encapsulates it
      method.addParameter( arg );
    }

    w.print( "new String[] { " );
    w.print( paramNameData.toString() );
    w.println( " }," );
    w.print( "new Object[] { " );
    w.print( paramData.toString() );
    w.println( " }," );

    if ( returnObjectType != null ) {
      w.println( returnObjectType + ".class" );
    } else {
      w.println( "null" );
    }
    w.outdent();
    w.println( ");" );

    if ( returnType != null ) {
      // construct a return
      method.setReturnType( returnType );

      if ( primType == null ) {
        // non-primitive
        w.println( "return (" + returnType + ") $__result;" );
      } else {
        // The unwrap method name is the primitive name plus "Value". For example, "int" gives
        // intValue() and "boolean" gives booleanValue(). Each wrapper in typeMap has such a
        // method.
        w.println( "return ((" + returnObjectType + ") $__result)." + primType + "Value();" );
      }
    }
    w.close();
      
    proxy.addMethod( method );

  } // ..generateOperation


  //-----------------------------------------------------------------------------
  
  protected String getReturnType( JXLElement root, String bindingType, String operationName ) {
    JXLElement outputMessage = getOutputMessage( root, bindingType, operationName );
    JXLElement result = outputMessage.getElement( "part" );
    // A missing output part is treated as xsd:void, so the operation is generated as a void
    // method.
    String schemaReturnType = (result == null) ? "xsd:void" : result.getAttribute( "type" );

    return getJavaType( schemaReturnType );

  }

  /**
  	*	Convert an XSD type designator into a Java type.
  	*	<br>The conversion depends on whether the schemaType defines either;
  	*	an 'xsd:xxx' primitive (e.g. xsd:string)
  	*	or a WSDL 'tns:xxx' complex (e.g. tns:MyDto)
  	*	or a WSDL 'tns:ArrayOfXxxx' array of complex (e.g. tns:ArrayOfInt)
    * @param schemaType the name of the type as defined in the WSDL
    * @return the name of the Java Class that implements this type.
    */
  protected String getJavaType( String schemaType ) {
    String javaType;
    // Examples, with pkgName "demo": tns:MyDto gives demo.MyDto, tns:ArrayOfMyDto gives
    // demo.MyDto[], xsd:int gives int, xsd:string gives java.lang.String, and xsd:void gives null.
    boolean complexType = schemaType.startsWith("tns:");
    boolean isArray = false;

    if ( complexType ) {
      // in the WSDL, complex types. 
      javaType = schemaType.substring("tns:".length());

      if ( javaType.startsWith("ArrayOf") ) {
        javaType = javaType.substring( "ArrayOf".length() );
        // skip the ArrayOf wrappers and use a Java array of the element type
        if ( javaType.equals("string") ) {
          return "java.lang.String[]";
        }
        isArray = true;

      }
      javaType = getComplexTypeClassName( javaType );

    } else if ( schemaType.startsWith("xsd:") ) {
      if ( schemaType.equals("xsd:void") ) {
        javaType = null;
      } else if ( schemaType.equals("xsd:string") ) {
        javaType = "java.lang.String";
      } else {
        javaType = schemaType.substring("xsd:".length());
      }
      
    } else {
      System.out.println( "Warning: Unexpected schema type " + schemaType);
      javaType = null;
    }

    if ( isArray ) {
      return javaType + "[]";
    }
    return javaType;    

  } // ..getJavaType

  protected JXLElement getBindingElement( JXLElement root, String bindingName ) {
    String name = bindingName;
    if ( name != null && name.startsWith("tns:") ) {
      name = name.substring(4);
    }
    JXLElement[] bindings = root.getElementList( "binding" );
    for ( int i = 0; i < bindings.length; i++ ) {
      if ( name != null && name.equals(bindings[i].getAttribute("name")) ) {
        return bindings[i];
      }
    }
    JXLElement binding = root.getElement( "binding" );
    return binding;
  }

  protected String getPortTypeName( JXLElement root, String bindingName ) {

    JXLElement binding = getBindingElement(root, bindingName);
    String portTypeName = binding.getAttribute( "type" );

    // portType name attributes are unprefixed, so the "tns:" reference must be stripped before
    // comparing.
    if ( portTypeName.startsWith("tns:") ) {
      portTypeName = portTypeName.substring(4);
    }
    return portTypeName;

  }

  protected JXLElement getInputMessage( JXLElement root, String bindingType, String opName ) {
    return getMessage( root, bindingType, "input", opName );
  }

  
  protected JXLElement getOutputMessage( JXLElement root, String bindingType, String opName ) {
    return getMessage( root, bindingType, "output", opName );
  }

  protected JXLElement getMessage( JXLElement root, String portType, String inputOutput, String opName ) {
    if ( extraVerbose ) {
      System.out.println( "Finding " + inputOutput + " message definition for" + " opName=" + opName + " portType=" + portType );
    }

    JXLElement[] portTypes = root.getElementList( "portType" );

    for ( int i = 0; i < portTypes.length; i++ ) {

      JXLElement portTypeDef = portTypes[i];
      String portTypeName = portTypeDef.getAttribute( "name" );
      if ( extraVerbose ) {
        System.out.println( "Examining portType name=" + portTypeName );
      }
      
      if ( portTypeName.equals(portType) ) {

        JXLElement[] op = portTypeDef.getElementList( "operation" );
        for ( int j = 0; j < op.length; j++ ) {

          String operationName = op[j].getAttribute( "name" );
          if ( extraVerbose ) {
            System.out.println( "Examining operationName=" + operationName );
          }

          if ( operationName.equals(opName) ) {
            // Only a "tns:" prefix is removed, because message name attributes are unprefixed.
            String messageName = op[j].getElement( inputOutput ).getAttribute( "message" );
            if ( messageName.startsWith("tns:") ) {
              messageName = messageName.substring(4);
            }
            if ( extraVerbose ) {
              System.out.println( "Looking for messageName=" + messageName );
            }

            JXLElement[] msg = root.getElementList( "message" );
            for ( int k = 0; k < msg.length; k++ ) {
              if ( msg[k].getAttribute("name").equals(messageName) ) {
                return msg[k];
              }
            }

          }

        }
        
      }
      
    }

    // This is thrown whenever no match is found, whether the portType, the operation or the
    // message is missing.
    throw new RuntimeException( "Could not find portType '" + portType + "'" );

  } // ..getMessage
  
  protected JXLElement getComplexType( JXLElement root, String typeName ) {

    JXLElement types = root.getElement( "types" );
    JXLElement schema = types.getElement( "xsd:schema" );
    
    JXLElement[] complexTypes = schema.getElementList( "xsd:complexType" );
    for ( int i = 0; i < complexTypes.length; i++ ) {
      if ( complexTypes[i].getAttribute("name").equals(typeName) ) {
        return complexTypes[i];
      } 
    }
    throw new RuntimeException( "Could not find complexType definition for '" + typeName + "'" );

  }

  /** Modify to suit the java world */
  protected String javaName( String name ) {
    // Only hyphens are replaced. Other characters pass through unchanged.
    name = name.replace( '-', '_' );
    return name;
  }

} // ..class
