/*
 * Handles a schema import. It takes the namespace and location attributes, rejects an import of
 * the container's own target namespace, and asks the context schema manager for the imported
 * schema, loading it from the location when none is registered. It then creates the import record
 * on the schema. When a record comes back, the loaded schema's target namespace must equal the
 * requested one before the schema is attached.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Schema;
import com.jalmedex.xml.schema.som.SchemaDeclBase;
import com.jalmedex.xml.schema.som.SchemaManager;
import com.jalmedex.xml.schema.som.XsdImport;
import com.jalmedex.xml.utils.DOMUtils;

import java.net.URL;
import java.util.Map;

import org.w3c.dom.Element;

public class ImportParser extends BasePartParser {

    public SchemaDeclBase createPart(Element  element,
                                Map      attribs,
                                SchemaDeclBase container,
                                Namespaces namespaces)
         throws SchemaValidityException {

        String  namespace  = StringUtils.normalizeToNull(
                             (String)attribs.remove(SchemaConstants.ATTRIB_QNAME_NAMESPACE), false);
        String  location = (String)attribs.remove(SchemaConstants.ATTRIB_QNAME_SCHEMALOCATION);


        // Both values may be null; the comparison is made by the string utility, not by calling
        // equals on either one.
        if (StringUtils.stringEquals(namespace, container.getTargetNamespaceUri())) {
            String msg = resources.msg("xml.schema.parser.import.invalidnamespace", location, namespace);
            // The error is logged only when debug logging is on, but the exception is always
            // thrown.
            if (logger.isDebugEnabled())
                logger.error(msg);
            throw new SchemaValidityException(msg);
        }

        Schema schema = null;
        try {
            SchemaManager manager = SchemaManager.getContextInstance();
            schema = manager.getSchema(namespace);
            if (schema == null) {
                // The location is resolved against the element's base; a container that is not a
                // Schema fails this cast inside the try.
                URL baseURL = DOMUtils.getXMLBase(element, ((Schema)container).getXmlBase());
                schema = manager.loadSchema(baseURL, namespace, location);
            }
         }
        catch (Exception e) {
            // Any failure in lookup or loading, including a failed cast, is wrapped as a parser
            // exception naming both namespaces and the location.
            String msg = resources.msg("xml.schema.parser.import",
                container.getTargetNamespaceUri(),
                namespace,
                location);
            if (logger.isDebugEnabled())
                logger.error(msg, e);
            throw new SchemaParserException(msg, e);
        }

        XsdImport imp = ((Schema)container).createImport(namespace, location);
        // A null record skips the namespace check and attachment.
        if (imp != null) {
            // This rejects a loaded document whose declared target namespace differs from the
            // requested one.
            if (!StringUtils.stringEquals(namespace, schema.getTargetNamespaceUri())) {
                String msg = resources.msg("xml.schema.parser.import.targetns",
                        location,
                        namespace,
                        schema.getTargetNamespaceUri());
                if (logger.isDebugEnabled())
                    logger.error(msg);
                throw new SchemaValidityException(msg);
            }
            imp.setSchema(schema);
        }

        // A null return makes the base parse return at once, without processing attributes or
        // children.
        return imp;
    }
}
