/*
 * Extends the WSDL4J definition so it also records the processing instructions found before the
 * root element and the locations of documents already imported. Both collections start as the
 * shared immutable empty collections and are swapped for mutable ones on the first addition.
 * addImport refuses a second import of the same location. It also warns when an import's namespace
 * attribute differs from the imported document's own target namespace, then hands the import to
 * the base class.
 */
package com.jalmedex.capeconnect.wsdl;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.StringUtils;
import com.ibm.wsdl.DefinitionImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.wsdl.Definition;
import javax.wsdl.Import;

import org.w3c.dom.ProcessingInstruction;

public class CCDefinitionImpl extends DefinitionImpl
{
    private static final Logger logger = LogControl.getLogger(CCDefinitionImpl.class);
    /**
     * Identity comparison with EMPTY_LIST marks the not-yet-allocated state; adding to the shared
     * empty list itself would throw UnsupportedOperationException.
     */
    private List PIs               = Collections.EMPTY_LIST;
    /**
     * Locations of imports already added, allocated lazily the same way as the PI list.
     */
    private Set  locations         = Collections.EMPTY_SET;

    /**
     * Adds a W3C PI
     */
    public void addPI(ProcessingInstruction pi)
    {
        if (pi == null) return;
        // Copies only the target and data strings, so the definition holds no reference to the DOM
        // node.
        addPI(new PI(pi.getTarget(), pi.getData()));
    }

    public void addPI(String target, String data)
    {
        addPI(new PI(target, data));
    }

    public void addPI(PI pi)
    {
        if (pi == null) return;
        if (this.PIs == Collections.EMPTY_LIST)
        {
            this.PIs = new ArrayList();
        }
        this.PIs.add(pi);
    }

    public void removePI(PI pi)
    {
        if (this.PIs != Collections.EMPTY_LIST)
        {
            // Removal goes by PI.equals, so any PI with the same target and data removes the first
            // matching entry.
            this.PIs.remove(pi);
        }
    }

    public void removeAllPIs()
    {
        // Drops back to the shared empty list instead of clearing, so the next addPI allocates a
        // new list.
        this.PIs = Collections.EMPTY_LIST;
    }

    public Iterator getPIs()
    {
        return this.PIs.iterator();
    }

    /**
     * adds an import to this definition
     */
    public void addImport(Import importDef)
    {
        // Only imports that carry a resolved definition are checked and recorded; the others go
        // straight to the base class.
        Definition def = importDef.getDefinition();
        if (def != null)
        {
            String realTarget   = StringUtils.normalizeToNull(def.getTargetNamespace(), false);
            String importTarget = StringUtils.normalizeToNull(importDef.getNamespaceURI(), false);
            String location     = importDef.getLocationURI();

            // A repeated location logs a warning and returns before super.addImport, so the
            // duplicate is never added; a null location skips this check and null itself is
            // recorded.
            if (location != null && this.locations.contains(location))
            {
                logger.warning("document at location '" + location +
                    "' already imported in this document");
                return;
            }
            if (this.locations == Collections.EMPTY_SET)
            {
                this.locations = new HashSet();
            }
            this.locations.add(location);

            // For example, an import with namespace urn:a of a document whose targetNamespace is
            // urn:b logs the mismatch, while a document without a target namespace is never
            // checked.
            if ((realTarget != null) && !StringUtils.stringEquals(realTarget, importTarget))
            {
                logger.warning("import namespace='" + importTarget +
                         "' does not match targetNamespace " +
                         "of imported document. Using target document targetNamespace='" +
                         realTarget +
                         "' instead");
                def.setTargetNamespace(realTarget);
            }
        }
        super.addImport(importDef);
    }

    public static class PI
    {
        private String target;
        private String data;

        public PI(String target, String data)
        {
            this.target = target;
            this.data   = data;
        }

        public String getData()
        {
            return this.data;
        }

        public String getTarget()
        {
            return this.target;
        }

        public boolean equals(Object obj)
        {
            if (obj == null) return false;
            if (!(obj instanceof PI)) return false;

            PI other = (PI)obj;
            return StringUtils.stringEquals(this.target, other.target) &&
                   StringUtils.stringEquals(this.data, other.data);
        }

        public int hashCode()
        {
            // The target is hashed without a null check, so a PI needs a non-null target here;
            // null data adds nothing, other data adds three times its hash.
            return this.target.hashCode() +
                   ((this.data == null) ? 0 : this.data.hashCode()*3);
        }

    }
}
