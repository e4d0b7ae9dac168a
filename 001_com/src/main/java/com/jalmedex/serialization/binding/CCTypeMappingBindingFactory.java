package com.jalmedex.serialization.binding;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.collections.CollectionsFactory;
import com.jalmedex.xml.schema.som.SchemaManager;

import java.util.Map;

public class CCTypeMappingBindingFactory
{
  /**
   * Maps an encoding URI to a binding class name. Classes load only in getBinding, so registering
   * never loads them.
   */
  final static Map bindings = CollectionsFactory.createMap(11);

  /**
   * The empty-string key is the default encoding that SerializationUtils asks for.
   */
  static
  {
    //register binding for default encoding
    bindings.put("", "com.jalmedex.serialization.literal.LiteralTypeMappingBinding");
    //register binding for soap encoding
    bindings.put("http://schemas.xmlsoap.org/soap/encoding/",
        "com.jalmedex.capeconnect.soap.v11.encoding.SoapEncTypeMappingBinding");
  }

  /**
   * Register a binding for a particular encoding 
   * @param encoding Namespace/URI of encoding type, such as "http://schemas.xmlsoap.org/soap/encoding/".
   * @param bindingClass class name for binding of encoding type.
   */
  public static void registerBinding(String encoding, String bindingClass)
  {
    // A null encoding or empty class name is ignored; registering an encoding again replaces its
    // earlier class.
    if (encoding == null || StringUtils.isNullOrEmpty(bindingClass, true))
      return;
    bindings.put(encoding, bindingClass);
  }

  /**
   * Create a type mapping binding of specified encoding type.
   * @param encoding encoding type for which to return binding instance. 
   *      Specify the empty string for the default encoding style.
   * @param schemaManager the schema manager.
   * @param props properties that control functionality of type mapping binding.
   * @return type mapping binding for requested encoding type, or null if this encoding is not
   *    bound to any serialization
   */
  public static CCTypeMappingBinding getBinding(String encoding, SchemaManager schemaManager,
      Map props) throws SerializationException
  {
    String className = (String) bindings.get(encoding);
    if (className == null)
      return null;
    try
    {
      // The thread's context loader is tried first, and this class's loader is used only when none
      // is set.
      ClassLoader cl = Thread.currentThread().getContextClassLoader();
      if (cl == null)
        cl = CCTypeMappingBindingFactory.class.getClassLoader();
      Class c = Class.forName(className, false, cl);
      // A new binding is created and initialised on every call, with nothing cached; the class
      // needs an accessible no-argument constructor.
      CCTypeMappingBinding binding = (CCTypeMappingBinding) c.newInstance();
      binding.init(schemaManager, JavaTypeFactory.newInstance(), props);
      return binding;
    }
    catch (ClassNotFoundException e)
    {
      throw new SerializationException(new ResourceKey("serialization.binding.classnotfound"),
          new Object[] { className, encoding });
    }
    catch (InstantiationException e)
    {
      throw new SerializationException(new ResourceKey("serialization.binding.instantiation"),
          new Object[] { className, encoding, e.getMessage() });
    }
    catch (IllegalAccessException e)
    {
      throw new SerializationException(new ResourceKey("serialization.binding.illegalaccess"),
          new Object[] { className, encoding });
    }
    catch (SerializationException e)
    {
      // Rethrown so failures from init keep their own key.
      throw e;
    }
    catch (Exception e)
    {
      // This also covers a ClassCastException when the class is not a CCTypeMappingBinding.
      throw new SerializationException(new ResourceKey("serialization.binding.cantcreate"),
          new Object[] { className, encoding, e.getMessage() });
    }
  }
}
