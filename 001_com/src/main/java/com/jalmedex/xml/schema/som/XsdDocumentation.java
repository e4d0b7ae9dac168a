package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;

import javax.xml.namespace.QName;

/**
 * SOM class representing schema Documentation.
 * <p> 
 * Wraps an actual schema &lt;xsd:documentation&gt; element.
 * Provides access to its xml:lang value.
 *
 */
public class XsdDocumentation 
	extends 
		AnnotationContent
	implements 
		Capabilities.XmlLangCapable
{

	/**
	 * Null means no xml:lang was given; hasLang reports this, and setLang(null) clears it.
	 */
	private String lang;
	
	/**
	 * Creates an <code>XsdDocumentation</code> within an annotation.
	 * 
	 * @param schema owning schema 
	 * @param parent parent annotation 
	 */
	protected XsdDocumentation(Schema schema, XsdAnnotation parent)
	{
		super(schema, parent);
	}
	/**
	 * {@inheritDoc}
	 */
	public void setLang(String lang)
	{
		this.lang = lang;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getLang()
	{
		return lang;
	}	

	/**
	 * {@inheritDoc}
	 */
	public boolean hasLang()
	{
		return (lang != null);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public int getTypeIndex()
	{
		return SchemaConstants.INDEX_DOCUMENTATION;
	}

	/**
	 * {@inheritDoc}
	 */
	void nameChanged(int typeId, QName oldName, QName newName)
		throws SchemaValidityException
	{
		// Nothing to be done
	}

	/**
	 * {@inheritDoc}
	 */
	void targetNamespaceChanged(String oldNamespace, String newNamespace)
	{
		// Nothing to be done
	}

	/**
	 * Processes this <code>XsdDocumentation</code>
	 * using the supplied visitor.
	 * 
	 * @param visitor the visitor to use to process this documentation
	 * @exception SchemaValidityException
	 */
	public void accept(XsdVisitor visitor)
		throws SchemaValidityException
	{
		visitor.visitXsdDocumentation(this);
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public String toString()
	{
		return (new StringBuffer())
			.append("XsdDocumentation[super=")
			.append(super.toString())
			.append(']')
			.toString();
	}
}
