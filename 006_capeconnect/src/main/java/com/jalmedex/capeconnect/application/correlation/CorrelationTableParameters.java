/*
 * Java bean for one configured correlation table: its name, description, implementing class name
 * and a map of string properties. CorrelationTableManager.start instantiates the implementing
 * class and passes the name and property map to the new table's load method. equals and hashCode
 * let two beans holding the same four values compare equal.
 */
package com.jalmedex.capeconnect.application.correlation;

import com.jalmedex.utils.StringNameValueMapAdapter;

import java.util.Map;

/**
 * A java bean representation of the <code>Table</code> tag 
 * in the <code>ApplicationDescriptor.xml</code> file. 
 * <pre>
 *  ...
 *  &lt;configuration&gt;
 *	  &lt;CorrelationTableManager&gt;
 *	    &lt;Table Name="<strong>DefaultCorrelationTable</strong>" Description=""&gt;
 *		  &lt;ImplementingClass&gt;com.jalmedex.capeconnect.application.correlation.BasicCorrelationTable&lt;/ImplementingClass&gt;
 *		  &lt;Properties&gt;
 *			&lt;Property Name="FileStoreLocation" Value="{app-properties-dir}/CorrelationTables/CCRC_Basic_Local.ctf" /&gt;
 *			&lt;Property Name="TableReaderWriterClass" Value="com.jalmedex.capeconnect.application.correlation.SimpleXMLTableReaderWriter" /&gt;
 *		  &lt;/Properties&gt;
 *		&lt;/Table&gt;
 *	    ...
 *	  &lt;/CorrelationTableManager&gt;
 *	  ...
 *  &lt;/configuration&gt;
 *  ...
 * </pre>
 */
public class CorrelationTableParameters
{
    private String name;
    private String description;
    private String implementingClass;
    /**
     * The properties are held by an adapter, and the getter and setter pass its map in and out
     * rather than keeping a Map field directly.
     */
    private StringNameValueMapAdapter properties;

    public CorrelationTableParameters()
    {
        // Created eagerly so getProperties and setProperties can use the adapter without a null
        // check.
        properties = new StringNameValueMapAdapter();
    }
    
    public String getName()
    {
        return name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getImplementingClass()
    {
        return implementingClass;
    }

    public void setImplementingClass(String implementingClass)
    {
        this.implementingClass = implementingClass;
    }

    public Map getProperties()
    {
        return properties.getMap() ;
    }

    public void setProperties(Map properties)
    {
        this.properties.setMap(properties) ;
    }
    
    public boolean equals(Object obj)
    {
    	if (!(obj instanceof CorrelationTableParameters))
    	{
    		return false;
    	}
    	CorrelationTableParameters testParams = (CorrelationTableParameters) obj;
    	// Each field comparison treats two nulls as equal and a null against a non-null value as
    	// different; properties are compared through the adapter's own equals.
    	if (this.name == null ? testParams.name != null : ! this.name.equals(testParams.name))
    	{
    		return false;
    	}
    	if (this.description == null ? testParams.description != null : ! this.description.equals(testParams.description))
    	{
    		return false;
    	}
    	if (this.implementingClass == null ? testParams.implementingClass != null : ! this.implementingClass.equals(testParams.implementingClass))
    	{
    		return false;
    	}
    	if (this.properties == null ? testParams.properties != null : ! this.properties.equals(testParams.properties))
    	{
    		return false;
    	}
    	return true;
    }

    public int hashCode()
    {
    	// XORs the hashes of the same four fields that equals compares, using 0 for a null field,
    	// so a bean with every field null hashes to 0.
    	return (this.name!= null ? name.hashCode() : 0)
    	^ (this.description!= null ? description.hashCode() : 0)
    	^ (this.implementingClass!= null ? implementingClass.hashCode() : 0)
    	^ (this.properties!= null ? properties.hashCode() : 0);
    }

}
