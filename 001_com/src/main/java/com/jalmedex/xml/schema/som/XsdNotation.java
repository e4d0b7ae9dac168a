package com.jalmedex.xml.schema.som;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.List;

/**
 * Provides access to &lt;xs:notation&gt; compontents.
 */
public class XsdNotation extends NamedSchemaDecl
	implements Capabilities.SystemCapable, Capabilities.PublicCapable {

	/**
	 * Never null after construction: the constructor calls setPublic, which refuses null and empty
	 * values.
	 */
	private String pub;
	private String system;

	/** Content allow mask for &lt;xsd:notation&gt;. */
	public static final long CONTENT_NOTATION = 8L;

	// CONSTRUCTOR ================================================================

	/**
	 * Construct an instance of <code>Notation</code>.
	 *
	 * @param schema      parent schema
	 * @param name        label name
	 * @param publicId    public identifier (PUBLIC) component
	 *
	 * @throws SchemaValidityException if the name or public ID attribute
	 * contain some invalid value.
	 */
	public XsdNotation(Schema schema, String name, String publicId)
	throws SchemaValidityException {
		// A notation is top-level, so the schema is both its owner and its parent.
		super(schema, schema);
		// The name is set before the public identifier because the error thrown by setPublic
		// includes getName().
		setName(name);
		setPublic(publicId);
	}

	// NAMESPACE CAPABLE INTERFACE ================================================

	public void setName(String name)
	throws SchemaValidityException {
		if (StringUtils.isNullOrEmpty(name, true)) {
			throw new SchemaValidityException(
				new ResourceKey("xml.schema.som.notation.name"),
				new Object[] {SchemaUtils.getTargetNS(this)},
				new BasicLocation(getLocation()));
		}
		super.setName(name);       
	}

	// PUBLIC CAPABLE INTERFACE ===================================================

	/**
	 * Retrieves the <em>public</em> attribute that specifies the public
	 * identifier used to identify the notation. This is a required component.
	 * Check with {@link #hasPublic}.
	 */
	public String getPublic() {
		return pub;
	}

	/**
	 * Sets the public identifier used to identify the notation. This is a
	 * required component and cannot be null.
	 *
	 * <p>Setting this value to <code>null</code> or an empty value is
	 * <em>not allowed.</em> An exception is thrown because there must be a
	 * value.</p>
	 *
	 * @throws SchemaValidityException if <code>pub</code> is <code>
	 * null</code> or empty.
	 */
	public void setPublic(String pub)
	throws SchemaValidityException {
		if (StringUtils.isNullOrEmpty(pub, true)) {
			throw new SchemaValidityException(
				new ResourceKey("xml.schema.som.notation.public"),
				new Object[] {SchemaUtils.getTargetNS(this), getName()},
				new BasicLocation(getLocation()));
		}
		this.pub = pub;
		setValidated(false);
	}

	/**
	 * Tests whether <em>public</em> attribute is set. If
	 * not, return <code>false</code>.
	 */
	public boolean hasPublic() {
		return (pub != null);
	}

	// SYSTEM CAPABLE INTERFACE ===================================================

	/**
	 * Retrieves the <em>system</em> attribute that specifies the system
	 * identifier used to identify the notation.
	 */
	public String getSystem() {
		return system;
	}

	/**
	 * Sets the system identifier used to identify the notation.
	 */
	public void setSystem(String system) {
		// The system identifier is optional; null is stored and makes hasSystem false.
		this.system = system;
		setValidated(false);
	}

	/**
	 * Tests whether <em>system</em> attribute is set.
	 *
	 * @return <code>true</code> is system attribute is set; otherwise
	 * <code>false</code>
	 */
	public boolean hasSystem() {
		return (system != null);
	}

	// SCHEMA DECL ================================================================

	/*
	* Implements {@link SchemaDecl#getAttributesAllowMask getAttributesAllowMask-Reference}.
	*/
	public long getAttributesAllowMask(boolean sortOrder) {
		long mask = super.getAttributesAllowMask(sortOrder);
		// Attribute bits 22 and 27 follow whether the public and system identifiers are set.
		mask = SchemaUtils.setMaskBit(mask, sortOrder, hasPublic(), 22);
		mask = SchemaUtils.setMaskBit(mask, sortOrder, hasSystem(), 27);
		return mask;
	}

	/*
	* Implements {@link SchemaDecl#getContentAllowMask}.
	*/
	public long getContentAllowMask(boolean sortOrder) {
		// At most one annotation: bit 8 (CONTENT_NOTATION) is offered only until one exists, after
		// which no content is allowed.
		return (hasAnnotation() ? 0L : CONTENT_NOTATION);
	}

	/*
	* Implements {@link SchemaDecl#validate}.
	*/
	public void validate()
	throws SchemaValidityException {
		if (isValidated()) {
			return;
		}
		
		SchemaUtils.validateList(getAnnotationList());
		
		// Catches a notation whose name was never set; the public check below repeats the setter's
		// rule at validation time.
		if (!hasName()) {
			throw new SchemaValidityException(
				new ResourceKey("xml.schema.som.notation.name"),
				new Object[] {SchemaUtils.getTargetNS(this)},
				new BasicLocation(getLocation()));
		}
		
		if (!hasPublic()) {
			throw new SchemaValidityException(
				new ResourceKey("xml.schema.som.notation.public"),
				new Object[] {SchemaUtils.getTargetNS(this), getName()},
				new BasicLocation(getLocation()));
		}

		setValidated(true);
	}

	public int getTypeIndex() {
		return SchemaConstants.INDEX_NOTATION;
	}
	
	protected List getPeerList() {
		SchemaDeclBase parent = getParent();
		// Returns null when the parent keeps no notation list.
		return (parent instanceof Capabilities.NotationListCapable ?
			((Capabilities.NotationListCapable)parent).getNotationList() :
			null);
	}

	/**
	 * Implements <code>SchemaDecl</code>.
	 */
	public void accept(XsdVisitor visitor)
	throws SchemaValidityException {
		visitor.visitXsdNotation(this);
	}
}
