/*
 * Base for schema constructs. Each belongs to a registry and may carry a source location for
 * messages, extra non-schema attributes and an appinfo list. A component can be frozen with
 * setReadOnly; within this class, only the extra-attribute setters check that flag, through
 * checkReadOnly. As a serializable factory it reports the "cc-dom-mech" mechanism.
 */
package com.jalmedex.serialization.schema;

import com.jalmedex.resource.CCResourceBundleUtils;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.impl.DefaultSerializableFactory;
import com.jalmedex.utils.assertion.Assert;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

public abstract class SchemaComponent extends DefaultSerializableFactory {
    private SchemaRegistry registry;
    
    /**
     * Starts as the shared immutable empty map and is replaced by a mutable map on the first
     * addExtraAttribute, so components without extra attributes allocate nothing.
     */
    private Map extraAttributes = Collections.EMPTY_MAP;
    
    /** Guard mechanism for blocking the re-binding of objects.
     */	
    private boolean readOnly;
    private String location;
    
    private List appInfoList;


    /* ---------------------------------------------------------------
     *  Constructors
     * ---------------------------------------------------------------
     */

    public SchemaComponent(SchemaRegistry registry) {
        // Construction requires a registry; getSchemaRegistry returns it unchanged.
        Assert.PreCondition(registry!=null, "SchemaComponent must be attached to registry");
        
        this.registry = registry;
    }

    /* ---------------------------------------------------------------
     *  public API
     * ---------------------------------------------------------------
     */

    public SchemaRegistry getSchemaRegistry() {
        return registry;
    }

    /** Returns a (File:lineNum) string identifying the location of
     * this construct in some parseable input source.  If we do not
     * know the location we return the string "??".  The value returned
     * by this method is suitable for including in an exception message.
     *
     * @return A short string indicating the location.
     */
    public String getLocation() {
        return (location == null) ? "??" : location;
    }

    /** Sets the location object.
     *
     * @param location the new location
     */
    public void setLocation(String location) {
        this.location = location;
    }

    public boolean isReadOnly() {
        return readOnly;
    }
    
    public void setReadOnly() {
        // One-way: this class offers no way to clear the flag again.
        readOnly = true;
    }

    /* ---------------------------------------------------------------
     *  internal services
     * ---------------------------------------------------------------
     */

     protected void checkReadOnly()
     {
         if (readOnly)
         {
              // Reported as a SecurityException whose resource-bundle message includes the
              // component's location.
              throw new SecurityException(
                  CCResourceBundleUtils.formatMessage(
                      SerializationException.BUNDLE,
                      new ResourceKey("serialization.schema.component.readonly"),
                      new Object[] { getLocation() }));
         }
     }

     public void addExtraAttribute( QName attrName, String value )
     {
         checkReadOnly();
             
         // Identity check against the shared empty map. That map rejects put with
         // UnsupportedOperationException, so it is replaced before the first write.
         if (extraAttributes ==  Collections.EMPTY_MAP)
         {
             extraAttributes =  CollectionsFactory.createMap(11);
         }
         extraAttributes.put( attrName, value );
     }
     
     public Map getExtraAttributes() {
         return extraAttributes;
     }
     
     public void setExtraAttributes(Map extraAttributes) {
         checkReadOnly();
         // Null clears all extra attributes. A non-null map is merged into the existing entries
         // through addExtraAttribute: an entry with an existing name overwrites that value, and
         // other names are kept. Keys must be QName and values String, or the casts throw
         // ClassCastException.
         if (extraAttributes == null)
         {
             this.extraAttributes = Collections.EMPTY_MAP;
         }
         else
         {
             for (Iterator iter = extraAttributes.entrySet().iterator(); iter.hasNext();)
             {
                 Map.Entry element = (Map.Entry) iter.next();
                 addExtraAttribute((QName)element.getKey(), (String)element.getValue());
             }
         }
     }

     public List getAppInfoList()
     {
         return appInfoList;
     }
     
     public void setAppInfoList(List appInfoList) {
         this.appInfoList = appInfoList;
     }
    /**
     * @see com.jalmedex.serialization.CCSerializableFactory#getMechanismType()
     */
    public String getMechanismType() {
        // This is the same mechanism name that SchemaComplexType requests from factories when a
        // value supplies its own serializer or deserializer.
        return "cc-dom-mech";
    }

}
