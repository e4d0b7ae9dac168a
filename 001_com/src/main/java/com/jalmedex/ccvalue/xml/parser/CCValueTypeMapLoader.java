/*
 * Reads TypeMap documents and feeds them into a SchemaTypeRegistry and a CCValueHelperRegistry.
 * loadTypeMap(String, SchemaTypeRegistry) finds the name as a resource on the configured class
 * loader, falling back to a file path, and parses it with CCValueSAXParser. It then passes the
 * result to the CCValue overload, which checks for a compound "typemap" root and hands each
 * "mappings" child to processMappingsList. Each mapping with non-empty schematype and javatype is
 * registered as a schema-to-Java mapping. An optional helper attribute is matched first against a
 * static table of built-in helpers and otherwise loaded by class name. The classLoader field
 * drives resource lookup, helper loading and the choice of helper registry instance.
 */
package com.jalmedex.ccvalue.xml.parser;

import com.jalmedex.ccvalue.ArrayValue;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueHelper;
import com.jalmedex.ccvalue.CCValueHelperRegistry;
import com.jalmedex.ccvalue.CompoundValue;
import com.jalmedex.ccvalue.corehelpers.EnumHelper;
import com.jalmedex.ccvalue.corehelpers.JavaBeanHelper;
import com.jalmedex.ccvalue.corehelpers.ReflectionHelper;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.xml.schema.types.SchemaTypeRegistry;
import com.jalmedex.xml.schema.types.TypeMapLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.InputSource;

/**
 * Loads TypeMap files that map schema types to Java types and registers
 * the serialization helpers named in them.
 */

public class CCValueTypeMapLoader implements TypeMapLoader {

    private static final String MODULE = CCValueTypeMapLoader.class.getName(); 
    private static final Logger logger = LogControl.getLogger(MODULE);

    private static final CCValueHelper reflectionHelper = new ReflectionHelper();
    private static final CCValueHelper javaBeanHelper = new JavaBeanHelper();
    private static final CCValueHelper enumHelper = new EnumHelper();
    
    /**
     * Keys are stored lower-cased and looked up with helper.toLowerCase(), so matching is
     * case-insensitive: "JavaBean" and the full JavaBeanHelper class name in any case both give
     * the shared javaBeanHelper. The table is static and filled once, so every loader hands out
     * the same three helper instances.
     */
    private static final Map helperMap = new HashMap();
    static {
        // populate the map with the helper class names and a couple of short aliases
        helperMap.put(reflectionHelper.getClass().getName().toLowerCase(), reflectionHelper);
        helperMap.put("reflection".toLowerCase(), reflectionHelper);
        helperMap.put(javaBeanHelper.getClass().getName().toLowerCase(), javaBeanHelper);
        helperMap.put("javabean".toLowerCase(), javaBeanHelper);
        helperMap.put(enumHelper.getClass().getName().toLowerCase(), enumHelper);
        helperMap.put("enumeration".toLowerCase(), enumHelper);
    }
    
    /**
     * Never null once constructed, because setClassLoader substitutes the default CCValue class
     * loader for null.
     */
    private ClassLoader classLoader;
    
    public CCValueTypeMapLoader() {
        this(null);
    }
    
    public CCValueTypeMapLoader(final ClassLoader cl) {
        setClassLoader(cl);
    }
    
    /**
     * set the classLoader to use - the default CCValue class loader if cl is null
     * @param cl ClassLoader
     */
    public void setClassLoader(final ClassLoader cl) {
        classLoader = (cl == null) ? CCValue.CCVALUE_CLASSLOADER : cl;
    }

    /**
     * @see TypeMapLoader#loadTypeMap(String, SchemaTypeRegistry)
     */
    public void loadTypeMap(final String name, final SchemaTypeRegistry registry) {

        CCValue rootValue;
        try {
            CCValueSAXParser p = new CCValueSAXParser();
            // When neither a resource nor a readable file exists, the method returns quietly and
            // registers nothing.
            InputStream is = getStreamFromName(name);
            // getStreamFromName doesn't throw an error it just returns null if it
            // can't find the file
            if (is == null) {
                return;
            }
            try {
                // The stream is closed in the finally block even if parsing fails. A parse failure
                // is logged by the outer catch and ends the load before any mapping is registered.
                rootValue = p.parse(new InputSource(is));
            } finally {
                try {
                    is.close();
                } catch (IOException ioe) {
                    logger.info("failed to close TypeMap stream " + name);
                }
            }
            
        } catch (Exception e) {
            
            logger.error("failed to load TypeMap", e);
            return;
        }
        // Runs outside the try block; the CCValue overload catches its own failures.
        loadTypeMap(name, rootValue, registry);
        
    }

    /**
     * @see TypeMapLoader#loadTypeMap(java.lang.String, com.jalmedex.ccvalue.CCValue, 
     *      com.jalmedex.xml.schema.types.SchemaTypeRegistry)
     */
    public void loadTypeMap(final String name, final CCValue rootValue, final SchemaTypeRegistry registry) {
        
        final String ccValueTM = "typemap";
        // The root name is checked before the type index, so a wrongly named root is reported by
        // name. The type check then keeps the CompoundValue cast below from failing.
        if (! ccValueTM.equals(rootValue.getName())) {
            logger.warning("invalid top-level element in TypeMap '" + name + 
                "', expected '" + ccValueTM + "' but got '" + rootValue.getName() + "'");
            return;
        }
        
        // type index 1 is a compound value
        if (rootValue.getTypeIndex() != 1) {
            logger.warning("invalid TypeMap format in " + name);
            return;
        }

        try {
            CompoundValue root = (CompoundValue) rootValue;
            // A single "mappings" child is wrapped in a one-element array, so one block and
            // several blocks go through the same loop.
            CCValue mappingsValue = root.getMemberRepresentation ("mappings");
            CCValue [] mappingsList;
            // type index 2 is an array value
            if (mappingsValue.getTypeIndex() != 2) {
                mappingsList = new CCValue [] { mappingsValue };
            } else {
                final ArrayValue av = (ArrayValue) mappingsValue;
                mappingsList = (CCValue []) av.getRepresentation ();
            }
            
            for (int i=0; i<mappingsList.length; i++) {
                // processMappingsList catches every Exception itself, so a broken block only skips
                // its own remaining entries. Later blocks still run, and earlier registrations
                // stay in place.
                processMappingsList(name, mappingsList[i], registry);
            }
            
        } catch (CCValueException cve) {
            logger.error("failed loading TypeMap from " + name, cve);
        }
        
    }

    /**
     * tries to process the list of mappings attempting to recover after any
     * invalid entries
     * @param name String
     * @param mappings CCValue
     * @param registry SchemaTypeRegistry
     */
    protected void processMappingsList(final String name, final CCValue mappings, 
        final SchemaTypeRegistry registry) {

        // A non-compound block that is only whitespace text (type index 0) is ignored silently.
        // For example, "  \n" trims to "" and returns without a warning. Any other non-compound
        // block is warned about and skipped as a whole.
        try {
            if (mappings.getTypeIndex() != 1) {
                // accept spaces as well but nothing else
                if ((mappings.getTypeIndex() == 0) &&
                    ("".equals(((String)mappings.getRepresentation()).trim()))) {
                    
                    return;
                }
                logger.warning("TypeMap " + name + " has incorrect format - trying " +
                    "to recover as many helpers as possible");                    
                return;
            }
            
            final CompoundValue mm = (CompoundValue) mappings;
            // The same targetNamespace value is passed as both of the first two arguments of
            // addSchemaTypeMapping for every mapping in this block.
            final String targetNamespace = mm.getAttribute("targetNamespace");
            final CCValue ml = mm.getMemberRepresentation("mapping");

            final CCValue [] list;
            if (ml.getTypeIndex() == 2) {
                
                list = (CCValue [])((ArrayValue) ml).getRepresentation(); 
            } else {
                list = new CCValue [1];
                list[0] = ml;
            }
            
            // The helper registry is selected by this loader's classLoader, so loaders with
            // different class loaders register into the registry instance that getInstance returns
            // for that loader.
            final CCValueHelperRegistry helperRegistry = CCValueHelperRegistry.getInstance(classLoader);
            for (int i =0; i < list.length; i++) {

                final CCValue value = list[i];

                final String schemaType = value.getAttribute("schematype");
                final String javaType = value.getAttribute("javatype");
                final String helper = value.getAttribute("helper");

                // A mapping missing either required attribute is skipped on its own, and the loop
                // carries on with the next one.
                if ((schemaType == null) || (schemaType.length() == 0) ||
                    (javaType == null) || (javaType.length() == 0)) {
                    
                    logger.warning("TypeMap " + name + " contains mapping with " + 
                        "empty java or schema information - ignoring");
                    continue;
                }

                // The schema mapping is recorded before the helper is resolved, so it stays
                // registered even if the helper cannot be created.
                registry.addSchemaTypeMapping(targetNamespace, targetNamespace, schemaType, javaType);
                
                if ((helper != null) && (helper.length() > 0)) {

                    CCValueHelper ccHelper = (CCValueHelper) helperMap.get(helper.toLowerCase());
                    // For a name that is not in the table, Class.forName loads and initialises the
                    // class through classLoader and instantiates it. If that fails, a warning is
                    // logged and ccHelper stays null.
                    if (ccHelper == null) {
                        
                        // not a known alias - try to instantiate the helper by class name
                        try {
                            // The helper class is resolved through the classLoader field.
                            ccHelper = (CCValueHelper) Class.forName(helper, true, classLoader).newInstance();
                        } catch (Exception e) {
                            
                            logger.warning("failed to register serialization helper '" + helper + "' for class '" +
                                javaType + ". Default helper will be used: reason=" + e.getClass().getName() + 
                                ": " + e.getMessage());
                        }
                        
                    }
                    
                    // When instantiation failed above, this call still runs and passes null as the
                    // helper for javaType.
                    helperRegistry.registerHelper(javaType, ccHelper);
                }
                
            }
            
        } catch (Exception e) {
            
            // An exception here abandons the rest of this block's mappings, but any entries
            // already registered are kept.
            logger.error("failed mapping types from TypeMap " + name, e);
        }
        
    }

    /**
     * Returns null rather than throwing when the name is neither a resource on classLoader nor a
     * readable file. If opening a readable file fails, the failure is logged at info level and
     * null is returned.
     */
    protected InputStream getStreamFromName(final String name) throws IOException {
        
        InputStream is = classLoader.getResourceAsStream(name);
    
        if (is == null) {
            // the config should be an actual file
            final File file = new File(name);
            if (file.canRead()) {
                try {
                    is = new FileInputStream(file);
                } catch (Exception e) {
                    logger.info("failed to open TypeMap file " + name);
                }
            } else {
                
                if (logger.isDebugEnabled()) {
                    logger.debug("not loading TypeMap from: " + name);
                }
            }
        }
        
        return is;        
    }

}
