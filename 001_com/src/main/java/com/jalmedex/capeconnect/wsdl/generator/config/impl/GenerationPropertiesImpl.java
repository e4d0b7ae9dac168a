/*
 * Holds the settings that steer WSDL generation: adapter name, URIs, SOAP use and style, list and
 * array handling, one-way operations and serialization policy. The constructor calls init, which
 * fills most fields from system properties or built-in defaults, and the setters then override
 * them one by one. Several getters return a fallback when their field is null or empty.
 * getOperationNamespace and getSoapAction expand a format string with expandFormat, swapping %B,
 * %S, %P and %M for the base URI, service, port type and operation names.
 */
package com.jalmedex.capeconnect.wsdl.generator.config.impl;

import com.jalmedex.capeconnect.wsdl.generator.config.GenerationProperties;

import java.text.ParseException;

public class GenerationPropertiesImpl implements GenerationProperties
{
  private String adapter;
  private boolean inherit;
  private String baseUri;
  private String serverUri;
  private String endpoint;
  private String methodNSFormat;
  private String soapActionFormat;
  private boolean allowDuplicates;
  private boolean onewayOperations;
  private boolean simpleTypeLists;
  private boolean stringLists;
  /**
   * use and style hold only null or the interned strings "literal"/"encoded" and "document"/"rpc"
   * once set through setUse and setStyle. That is why getUse, getStyle and isWrapped can compare
   * them with ==.
   */
  private String use;
  private String style;
  private boolean wrappedArrays;
  private boolean useNillable;

  private String activationPolicy;
  private boolean wrapped;
  /**
   * Stays 0 after init; setSerializationPolicy accepts only 1, 2 or 3.
   */
  private int serialization;
  private boolean suppress;


  //Token characters to use to denote different fields.
  private static final char BASE_URI_TOKEN = 'B';
  /**
   * These letters follow a '%' in a format string and are matched by the switch in expandFormat.
   */
  private static final char SERVICE_NAME_TOKEN = 'S';
  private static final char PORT_TYPE_NAME_TOKEN = 'P';
  private static final char OPERATION_NAME_TOKEN = 'M';

  public GenerationPropertiesImpl()
  {
    init();
  }

  /**
   * Returns the fields it assigns to their defaults, so calling it on a used instance discards
   * earlier setter calls for them. Property-backed defaults are read again from the system
   * properties on each call. style is not assigned here, and getStyle reports "rpc" while it is
   * null.
   */
  public void init()
  {
    adapter = getDefaultAdapter();
    inherit = getDefaultSchemaInheritance();
    baseUri = getDefaultBaseUri();
    serverUri = getDefaultServerUri();
    endpoint = getDefaultSoapEndpoint();
    methodNSFormat = getDefaultMethodNamespaceFormat();
    soapActionFormat = getDefaultSoapActionFormat();
    allowDuplicates = getDefaultAllowDuplicateNames();
    onewayOperations = getDefaultOnewayOperations();
    // Interned so that the == comparisons in getUse and isWrapped match the string literals.
    use = getDefaultUse().intern();
    simpleTypeLists = getDefaultSimpleTypeLists();
    stringLists = getDefaultStringLists();
    wrapped = true;
    wrappedArrays = true;
    useNillable = false;
    serialization = 0;
    suppress = false;
    activationPolicy = null;
  }

  public static String getDefaultAdapter()
  {
    return "JavaClass";
  }

  public static boolean getDefaultSchemaInheritance()
  {
    String inheritance = System.getProperty("cs.wsdlgenerator.javabean.use-schema-inheritance");

    // An unset property gives true. A set value gives true only if Boolean.valueOf reads it as
    // "true", ignoring case, so "yes" gives false.
    return ((inheritance == null) || Boolean.valueOf(inheritance).booleanValue()) ? true : false;
  }

  public static String getDefaultBaseUri()
  {
    String uri = System.getProperty("cs.common.base-uri");

    if(uri == null)
    {
      uri = "http://www.your-company.com";
    }

    return uri;
  }

  public static String getDefaultServerUri()
  {
    String uri = System.getProperty("cs.common.server-uri");

    if(uri == null)
    {
      uri = "http://www.your-company.com";
    }

    return uri;
  }

  public static String getDefaultSoapEndpoint()
  {
    String endpoint = System.getProperty("cs.common.soap-endpoint");

    if(endpoint == null)
    {
      endpoint = "ccx";
    }

    return endpoint;
  }

  public static String getDefaultMethodNamespaceFormat()
  {
    String format = System.getProperty("cs.common.method-namespace-format");

    if(format == null)
    {
      format = "capeconnect:%S:%P";
    }

    return format;
  }

  public static String getDefaultSoapActionFormat()
  {
    String format = System.getProperty("cs.common.soap-action-format");

    if(format == null)
    {
      format = "";
    }

    return format;
  }

  public static boolean getDefaultAllowDuplicateNames()
  {
    return false;
  }

  public static boolean getDefaultOnewayOperations()
  {
    String oneway = System.getProperty("cs.wsdlgenerator.oneway-operations");

    // Unlike schema inheritance, an unset property here gives false; the same rule holds for the
    // two list flags below.
    return ((oneway != null) && Boolean.valueOf(oneway).booleanValue()) ? true : false;
  }

  public static String getDefaultUse()
  {
    String use = System.getProperty("cs.wsdlgenerator.use");

    if(use == null)
    {
      use = "literal";
    }

    return use;
  }

  public static boolean getDefaultSimpleTypeLists()
  {
    String simplelists = System.getProperty("cs.wsdlgenerator.simple-type-lists");

    return ((simplelists != null) && Boolean.valueOf(simplelists).booleanValue()) ? true : false;
  }

  public static boolean getDefaultStringLists()
  {
    String stringlists = System.getProperty("cs.wsdlgenerator.string-lists");

    return ((stringlists != null) && Boolean.valueOf(stringlists).booleanValue()) ? true : false;
  }

  /////////////////////////////

  public void setAdapter(String name)
  {
    adapter = name;
  }

  public String getAdapter()
  {
    // A null or empty adapter falls back to "JavaClass", so setAdapter("") acts like restoring the
    // default.
    return ((adapter == null) || (adapter.length() == 0))
      ? "JavaClass" : adapter;
  }

  public void setSchemaInheritance(boolean inherit)
  {
    this.inherit = inherit;
  }

  public boolean doSchemaInheritance()
  {
    return inherit;
  }

  public void setBaseUri(String uri)
  {
    baseUri = uri;
  }

  public String getBaseUri()
  {
    return baseUri;
  }

  public void setServerUri(String serverUri)
  {
    this.serverUri = serverUri;
  }

  public String getServerUri()
  {
    return serverUri;
  }

  public void setSoapEndpoint(String endpoint)
  {
    this.endpoint = endpoint;
  }

  public String getSoapEndpoint()
  {
    return this.endpoint;
  }

  public void setOperationNamespaceFormat(String format)
  {
    methodNSFormat = format;
  }

  public String getOperationNamespaceFormat()
  {
    return methodNSFormat;
  }

  public String getOperationNamespace(String serviceName, String portTypeName, String operationName)
    throws ParseException
  {
    //If the method namespace format is null or empty then generate
    //a default one from the service name and the port type name.
    if ((methodNSFormat == null) || methodNSFormat.equals(""))
    {
      // Gives the same text as the default format "capeconnect:%S:%P". For example, service "Bank"
      // and port type "Account" give "capeconnect:Bank:Account", and operationName is ignored.
      return new StringBuffer().append("capeconnect:")
        .append(serviceName)
        .append(":")
        .append(portTypeName)
        .toString();
    }
    else
      return expandFormat(methodNSFormat, getBaseUri(), serviceName, portTypeName, operationName);
  }

  public void setSoapActionFormat(String format)
  {
    soapActionFormat = format;
  }

  public String getSoapActionFormat()
  {
    return soapActionFormat;
  }

  public String getSoapAction(String serviceName, String portTypeName, String operationName)
    throws ParseException
  {
    //If the SOAP action format is null or empty then the SOAP action is empty.
    if ((soapActionFormat == null) || soapActionFormat.equals(""))
    {
      return "";
    }
    else
      return expandFormat(soapActionFormat, getBaseUri(), serviceName, portTypeName, operationName);
  }

  public void setAllowDuplicateNames(boolean duplicates)
  {
    allowDuplicates = duplicates;
  }

  public boolean allowDuplicateNames()
  {
    return allowDuplicates;
  }

  public void setUse(String use)
  {
    // Clearing to null makes getUse report "literal" again.
    if (use == null) //The 'unknown' use. Tell the correct default.
    {
      this.use = null;
    }
    else
    {
      use = use.intern();

      // The check is case sensitive, so "LITERAL" fails the identity test and throws
      // IllegalArgumentException.
      if ((use == "literal") || (use == "encoded"))
      {
        this.use = use;
      }
      else
      {
        throw new IllegalArgumentException("Invalid use value: "+use);
      }
    }
  }

  public String getUse()
  {
    return use == null ? "literal" : use;
  }

  public String getStyle()
  {
    return style == null ? "rpc" : style;
  }

  public void setWrapped(boolean wrapped)
  {
    this.wrapped = wrapped;
  }

  public boolean isWrapped()
  {
    // True only when the flag is set, the effective style is "document" and the effective use is
    // "literal". Because style defaults to "rpc", this stays false until setStyle("document") is
    // called.
    return wrapped && (getStyle() == "document") && (getUse() == "literal");
  }

  public void setWrappedLiteralArrays(boolean wrapped)
  {
    this.wrappedArrays = wrapped;
  }

  public boolean isWrappedLiteralArrays()
  {
    return wrappedArrays;
  }

  public void setUseNillable(boolean useNillable)
  {
    this.useNillable = useNillable;
  }

  public boolean isUseNillable()
  {
    return useNillable;
  }

  public void setStyle(String style)
  {
    if (style == null)
    {
      this.style = null;
    }
    else
    {
      style =  style.intern();

      if ((style == "document") || (style == "rpc"))
      {
        this.style = style;
      }
      else
      {
        throw new IllegalArgumentException("Invalid style value ' "+style+"'");
      }
    }
  }

  public String getActivationPolicy()
  {
    return activationPolicy;
  }

  public void setActivationPolicy(String activationPolicy)
  {
    this.activationPolicy = activationPolicy;
  }

  public void setSimpleTypeLists(boolean simpleTypeLists)
  {
    this.simpleTypeLists = simpleTypeLists;
  }
  public boolean isSimpleTypeLists()
  {
    return simpleTypeLists;
  }

  public void setStringLists(boolean stringLists)
  {
    this.stringLists = stringLists;
  }

  public boolean isStringLists()
  {
    return stringLists;
  }

  public void setOnewayOperations(boolean oneways)
  {
    onewayOperations = oneways;
  }

  public boolean generateOnewayOperations()
  {
    return onewayOperations;
  }

  public void setSerializationPolicy(int method)
  {
    // Any other value, including the 0 that init sets, is rejected with IllegalArgumentException.
    if (method == 3 || method == 2 || method == 1)
      serialization = method;
    else
      throw new IllegalArgumentException("incorrect serialization policy value: " + method);
  }

  public int getSerializationPolicy()
  {
    return serialization;
  }

  public void setSuppressIdl2_3ScopingRules(boolean suppress)
  {
    this.suppress = suppress;
  }

  public boolean doSuppressIdl2_3ScopingRules()
  {
    return suppress;
  }

  /////////////////////////////

  private static String expandFormat(String format, String baseUri, String serviceName, String portTypeName, String operationName)
    throws ParseException
  {
    if (format == null)
      return null;

    //Ensure that we have a StringBuffer with the right amount of capacity.
    int length = (format == null ? 0 : format.length()) +
      (baseUri == null ? 0 : baseUri.length()) +
      (serviceName == null ? 0 : serviceName.length()) +
      (portTypeName == null ? 0 : portTypeName.length()) +
      (operationName == null ? 0 : operationName.length());

    // The capacity is the summed lengths, which is enough when each placeholder appears at most
    // once. The buffer grows by itself if a token repeats.
    StringBuffer expanded = new StringBuffer( length);

    // cursor marks the start of format text not yet copied to the buffer.
    int cursor = 0;

    boolean validToken = true;

    int tokenIndex = format.indexOf('%');

    while (tokenIndex != -1)
    {
      validToken = true;

      // Reads the letter right after '%' to decide which value replaces the pair.
      char token = format.charAt(tokenIndex + 1);

      switch (token)
      {
        case BASE_URI_TOKEN:
          if (baseUri == null)
          {
            // The error offset is the position of the '%', so callers can find the placeholder
            // that had no value.
            throw new ParseException("Found %B but value was null", tokenIndex);
          }

          // Copies the literal text between the last token and this '%' before adding the value.
          // The other three cases do the same.
          expanded.append( format.substring( cursor, tokenIndex));
          expanded.append( baseUri);

          break;

        case SERVICE_NAME_TOKEN:
          if (serviceName == null)
          {
            throw new ParseException("Found %S but value was null", tokenIndex);
          }

          expanded.append( format.substring( cursor, tokenIndex));
          expanded.append( serviceName);

          break;

        case PORT_TYPE_NAME_TOKEN:
          if (portTypeName == null)
          {
            throw new ParseException("Found %P but value was null", tokenIndex);
          }

          expanded.append( format.substring( cursor, tokenIndex));
          expanded.append( portTypeName);

          break;

        case OPERATION_NAME_TOKEN:
          if (operationName == null)
          {
            throw new ParseException("Found %M but value was null", tokenIndex);
          }

          expanded.append( format.substring( cursor, tokenIndex));
          expanded.append( operationName);

          break;

        default:
          // For an unknown letter, cursor is left in place, so the '%' and its letter are later
          // copied verbatim with the surrounding text, as with "%IGNORE".
          validToken = false;
          break;
      }

      // Skips both characters of a recognised token so they never reach the output.
      if (validToken)
        cursor = tokenIndex + 2;

      // The search restarts two characters on, so the letter after a '%' can never start a token.
      // For example, in "%%S" the first pair is unknown and the S is left as text, giving "%%S".
      tokenIndex = format.indexOf( '%', tokenIndex + 2);
    }

    if (cursor < format.length())
      expanded.append( format.substring( cursor));

    return expanded.toString();
  }


  public static void main(String[] args)
    throws Exception
  {
    // With no arguments, the sample format expands to "base -- service -- portType -- operation --
    // %IGNORE".
    String format = (args.length == 0) ? "%B -- %S -- %P -- %M -- %IGNORE" : args[0];

    String base = "base";
    String service = "service";
    String porttype = "portType";
    String operation = "operation";

    System.out.println(format);
    System.out.println(expandFormat(format, base, service, porttype, operation));
  }

  /**
   * Alias of setSchemaInheritance; setEndpoint below likewise delegates to setSoapEndpoint.
   */
  public void setInherit(boolean inherit)
  {
    setSchemaInheritance(inherit);
  }

  public void setEndpoint(String endpoint)
  {
    setSoapEndpoint(endpoint);
  }


}
