package com.jalmedex.serialization.binding;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.serialization.SerializationConstants;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.collections.CollectionsFactory;
import com.jalmedex.xml.schema.som.SchemaManager;

import java.util.Map;

/** 
 * Manages a map of encoding style URI's to Java
 * classes that implement the binding interface {@link CCTypeMappingBinding}.
 * The class that corresponds to a particular URI is responsible for locating
 * and calling serializers for a particular style of encoding.  Two
 * implementations are registered by default.  The first is for
 * the literal style encoding.  The second is for the SOAP 1.1
 * section five encoding.  Other bindings may be added with
 * {@link #registerBinding}.
 */
public class CCTypeMappingBindingFactory {

    /** The resources bundle for error messages and labels. */
    static final private I18NHelper resources =
           I18NHelper.getInstance(SerializationConstants.class);

    /**
     * Map holding each supported binding's implementing class, mapped by the
     * namespace URI that identifies the encoding.
     * <P>
     * The default entries map the empty string and the SOAP section five
     * encoding URI's to the bindings that support them:
     * {@link com.jalmedex.serialization.literal.LiteralTypeMappingBinding} and
     * {@link com.jalmedex.capeconnect.soap.v11.encoding.SoapEncTypeMappingBinding}
     * respectively.
     * <BR>
     * The implementing classes are given as literal strings so that there is
     * no static initialiser dependence on them.
     */
    final static Map bindings =
        CollectionsFactory.createMap(11);

    static {
        // The empty-string key is the literal encoding, so getBinding("") returns the literal
        // binding. Class names are kept as strings so they load only when a binding is requested.
        bindings.put("",
                     "com.jalmedex.serialization.literal.LiteralTypeMappingBinding");

        bindings.put("http://schemas.xmlsoap.org/soap/encoding/",
                     "com.jalmedex.capeconnect.soap.v11.encoding.SoapEncTypeMappingBinding");
    }

    /**
     * Register an implementer of {@link CCTypeMappingBinding} with the factory.
     * Careful consideration must be taken when doing this if a previous
     * registration is part of the default infrastructure.
     * <BR>
     * If a previous registration exists for the namespace URI of the given
     * encoding, the previous registration is overwritten by the supplied
     * implementing class name.  Any previous instances are not affected.
     * <P>
     * If the encoding is <CODE>null</CODE> or the implementation is
     * <CODE>null</CODE> or empty then no registration is made.
     * @param encoding          the namespace URI of the encoding.
     * @param implementation    the fully qualified name of the implementer.
     */
    static public void registerBinding(String encoding, String implementation) {

        // A null encoding or a null or empty class name is dropped without error, so the default
        // registrations cannot be replaced by nothing.
        if (encoding == null || StringUtils.isNullOrEmpty(implementation, true))
            return;

        // Replaces any earlier class name for this URI. Bindings already returned by getBinding
        // keep their old class.
        bindings.put(encoding, implementation);
    }

    /**
     * The factory method instantiates an implementation of
     * {@link CCTypeMappingBinding} that corresponds to the given encoding
     * namespace URI, registered in the factory.
     * <BR>
     * The loading of the implementing class is carried out
     * using the current thread's context classloader.  If this is
     * not available the classloader of this factory is used.
     * <BR>
     * If the initialisation routine, {@link CCTypeMappingBinding#init} fails
     * by throwing an exception, then a {@link SerializationException} will
     * be thrown by this factory method.
     * <P>
     * If the encoding URI is not recognised, this method returns
     * <CODE>null</CODE>.  It is up to the caller to throw an appropriate
     * exception.
     * @param encoding  the namespace URI of the encoding.
     * @param schemaManager the schema manager from which to retrieve needed
     *              type and element declarations for performing binding.
     * @param properties implementation specific properties, may be
     *              <CODE>null</CODE>
     * @return an instance of {@link CCTypeMappingBinding} for the given
     *          encoding or <CODE>null</CODE> if the encoding is not found.
     * @throws SerializationException if the class is not found or the
     *          implementing class fails during initialisation.
     * @see #registerBinding
     */
    static public CCTypeMappingBinding getBinding(String encoding,
                            SchemaManager  schemaManager, Map properties)
        throws SerializationException {

        String bindingClassName = (String)bindings.get(encoding);

        // An unknown encoding is not an error here. The caller gets null and decides what to
        // throw.
        if (bindingClassName == null)
            return null;

        try {
            // use the current thread's context classloader to load the
            // binding class
            // If the context classloader is null, we instead use the
            // classloader that loaded the CCTypeMappingBindingFactory class.

            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            // The fallback class is looked up by name once and cached in bindingFactoryClass. If
            // concurrent first calls both assign it, each stores the same Class.
            if ( cl == null )
                cl = (bindingFactoryClass == null ?
                        bindingFactoryClass =
                            loadClass("com.jalmedex.serialization.binding.CCTypeMappingBindingFactory") :
                        bindingFactoryClass).getClassLoader();
            // Passing false defers the class's static initialisers until newInstance runs, so they
            // run inside this try block.
            Class   cls = Class.forName(bindingClassName, false, cl );
            // Needs a public no-argument constructor. If the class does not implement the
            // interface, the ClassCastException is wrapped below like any other failure.
            CCTypeMappingBinding   binding =
                (CCTypeMappingBinding) cls.newInstance();
            // Nothing is cached. Every call creates a new binding and a new JavaTypeFactory and
            // runs init again.
            binding.init(schemaManager, JavaTypeFactory.newInstance(),
                         properties);
            return binding;
        }
        catch (Exception e) {
            String  msg = resources.msg("serialization.binding.init",
                                        encoding,bindingClassName);
            // The cause is logged only at debug level, but it is always passed on in the thrown
            // exception.
            if ( logger.isDebugEnabled()) logger.debug(msg, e);

            // create a new exception with the initial exception as the cause.
            throw new SerializationException(msg, e);
        }
    }

    /** The logger instance for this class. */
    private static final Logger logger =
        LogControl.getLogger(CCTypeMappingBindingFactory.class);

    static Class bindingFactoryClass;
    
    /**
     * Failure becomes NoClassDefFoundError, an Error. The catch (Exception) in getBinding does not
     * catch it, so it propagates to the caller.
     */
    static Class loadClass(String className) {
    	try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
    }
}
