/*
 * Reads XML helper-map files and registers the helper classes they name with a
 * CCValueHelperRegistry. loadMappings runs inside a privileged block and resolves each entry
 * either directly as a name or, when it starts with '@', through a system property. Each name is
 * opened as a class-loader resource first and as a plain file second. The stream is parsed into a
 * CompoundValue whose root must be named "ccvalueconfig", and each "helper" member becomes one
 * target/helper registration. setRegistry must be called before loadMappings, and most failures
 * are logged with the offending map or entry skipped rather than thrown.
 */
package com.jalmedex.ccvalue.xml.parser;

import com.jalmedex.ccvalue.ArrayValue;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueConfigLoader;
import com.jalmedex.ccvalue.CCValueHelper;
import com.jalmedex.ccvalue.CCValueHelperRegistry;
import com.jalmedex.ccvalue.CompoundValue;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.ClassUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class CCValueSAXConfigLoader
    implements CCValueConfigLoader
{
    static final String MODULE = "common.ccvalue.impl.CCValueSAXConfigLoader";
    static final Logger logger = LogControl.getLogger (MODULE);

    private static final boolean   warnIfTargetClassNotFound = false;
    /**
     * Null until setRegistry is called, and loadMappings refuses to do anything while it is null.
     * It supplies the class loader used for resource lookup and receives every helper that is
     * created.
     */
    private        CCValueHelperRegistry registry;



    public void setRegistry  (CCValueHelperRegistry registry)
    {
        this.registry = registry;
        return;
    }



    public void loadMappings (final String [] mappings)
    {
        if (registry == null) {
            logger.warning ("ccvalue config loader called with null registry - cannot register helpers");
            return;
        }
        try {
            // Runs the loading with this class's own permissions, so reading system properties and
            // files does not depend on the caller's permissions when a security manager is active.
            // Any Throwable, including a null mappings array, is caught and logged here instead of
            // reaching the caller.
            AccessController.doPrivileged (new PrivilegedAction() {
                public Object run()
                {
                    $__loadMappings (mappings);
                    return null;
                }
            });
        } catch (Throwable pe) {
            logger.error ("failed loading helper maps", pe);
        }
        return;
    }



    void $__loadMappings (final String [] mappings)
    {
        for (int i=0; i<mappings.length; i++) {
            String fileName;
            if (mappings[i].startsWith ("@")) {
                // start with an '@' means it is a system property name
                final String prop = mappings[i].substring ("@".length());
                fileName = System.getProperties().getProperty (prop, null);
            }
            else {
                fileName = mappings[i];
            }
            if (fileName != null) {
                registerHelpersFromXml (fileName);
            }
        }
        return;
    }



    void registerHelpersFromXml (final String fileName)
    {
        // The name is tried first as a resource on the registry's class loader, and only if that
        // fails as a filesystem path.
        InputStream in = registry.getClassLoader().getResourceAsStream (fileName);
        if (in == null) {
            // the config should be an actual file
            File file = new File (fileName);
            // A missing or unreadable file is not an error; it is only mentioned at debug level.
            if (file.canRead() == false) {
                if (logger.isDebugEnabled()) {
                    logger.debug ("not loading helpers from: " + fileName);
                }
                return;
            }
            InputStream fin = null;
            try {
                fin = new FileInputStream (file);
            }
            catch (Exception e) {
                logger.info ("failed to open helper file " + fileName);
                return;
            }
            in = fin;
        }
        if (logger.isDebugEnabled()) {
            logger.debug ("opening CCValue config file: " + fileName);
        }
        try {
            // The finally block closes the stream whether or not parsing succeeds, and a failure
            // to close is only logged at debug level.
            registerHelpersFromXml (new InputSource (in));
        }
        finally {
            try {
                in.close();
            }
            catch (IOException e) {
                if (logger.isDebugEnabled()) {
                    logger.debug ("failed to close helper map: " + fileName);
                }
            }
        }
        return;
    }



    /**
     * Parse errors and registration errors are caught in two separate blocks, and both only log.
     * The caller keeps ownership of src, which is not closed here.
     */
    public void registerHelpersFromXml (final InputSource src)
    {
        CompoundValue root;
        try {
            root = parseHelperMap (src);
        }
        catch (Exception e) {
            logger.warning ("exception processing helper map': " + e.getMessage());
            if (logger.isDebugEnabled()) {
                logger.error ("", e);
            }
            return;
        }

        try {
            // The "helper" member holds either one entry or repeated entries. Type index 2 means
            // repeated elements, which are walked one by one; any other type is treated as a
            // single entry.
            CCValue helpers = root.getMemberRepresentation ("helper");
            // type index 2 is an array of helper entries
            if (helpers.getTypeIndex() == 2) {
                ArrayValue array = (ArrayValue)helpers;
                int        size  = array.getSize();
                for (int i=0; i<size; i++) {
                    // addHelperEntry catches every Throwable itself, so one bad entry never stops
                    // the remaining entries from being registered.
                    addHelperEntry (array.getRepresentationValue (i));
                }
            }
            else {
                addHelperEntry (helpers);
            }
        }
        catch (Exception e) {
            logger.warning ("exception processing helper map': " + e.getMessage());
            if (logger.isDebugEnabled()) {
                logger.error ("", e);
            }
        }

        return;
    }



    CompoundValue parseHelperMap (InputSource src)
        throws SAXException
    {
        CompoundValue result;

        try {
            CCValueSAXParser parser = new CCValueSAXParser ();
            // A root that is not compound fails this cast inside the try block. Like any parser
            // failure, it is rewrapped as a SAXException.
            result = (CompoundValue)parser.parse (src);
        }
        catch (Exception e) {
            throw new SAXException (e.getMessage(), e);
        }

        // ensure the ccvalue file format is correct
        if ("ccvalueconfig".equals (result.getName()) == false) {
            logger.info ("helper map contains invalid opening tag '" +
                result.getName() + "', skipping map");
            throw new SAXException (
                "invalid ccvalue config map tag " + result.getName()
                );
        }

        return result;
    }



    /**
     * Empty attribute strings are turned into null, so the registry only ever sees null or a
     * non-empty name. With no helperclass attribute, registerHelper is still called for the
     * target, with a null helper. A missing class is reported only when debug logging is enabled.
     * Any other failure, such as a class that is not a CCValueHelper or cannot be instantiated, is
     * always logged as a warning.
     */
    void addHelperEntry (CCValue element)
    {
        String target = element.getAttribute ("targetclass");
        if (target != null) {
            if (target.equals("")) target = null;
        }
        String helper = element.getAttribute ("helperclass");
        if (helper != null) {
            if (helper.equals("")) helper = null;
        }

        try {
            Class helperClass = helper == null ? null : ClassUtils.loadClass (helper);
            CCValueHelper ccHelper = helperClass == null ? null : (CCValueHelper)helperClass.newInstance();
            registry.registerHelper (target, ccHelper);
        }
        catch (ClassNotFoundException e) {
            if (logger.isDebugEnabled()) {
                logger.warning ("skipping value helper for target='" +
                                 target + "'" +
                    ": class not available - class='" + helper + "'"
                    );
            }
        }
        catch (NoClassDefFoundError e) {
            if (logger.isDebugEnabled()) {
                logger.warning ("skipping value helper for target='" +
                                 target + "'" +
                    ": class not available - class='" + helper + "'"
                    );
            }
        }
        catch (Throwable e) {
            logger.warning ("failed to get class, skipping targetclass=" + target +
                ", helperclass=" + helper + ": " + e.getClass().getName() + ": " +
                e.getMessage()
                );
            if (logger.isDebugEnabled()) {
                logger.warning ("(DEBUG): reason why helper is not available", e);
            }
        }
        return;
    }

}
