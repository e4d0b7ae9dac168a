package com.jalmedex.xml.schema.som;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * Represents all &lt;xs:sequence&gt;, &lt;xs:choice&gt; and &lt;xs:all&gt; XML
 * elements. See {@link XsdVisitor#visitXsdModelGroup(XsdModelGroup)}.
 */

public class XsdModelGroup extends XsdParticle
	implements Capabilities.AnyListCapable,
		Capabilities.ElementListCapable,
		Capabilities.ModelGroupListCapable,
		Capabilities.GroupListCapable,
		Capabilities.ParticleListCapable {

	/** Represents a &lt;xs:all&gt; element type in Schema. */
	public static final int TYPE_ALL      = 12;
	
	/** Represents a &lt;xs:choice&gt; element type in Schema. */
	public static final int TYPE_CHOICE   = 13;
	
	/** Represents a &lt;xs:sequence&gt; element type in Schema. */
	public static final int TYPE_SEQUENCE = 11;
	
	/**
	 * One of TYPE_SEQUENCE, TYPE_CHOICE or TYPE_ALL; getTypeIndex returns it, so a model group's
	 * type index is its flavor.
	 */
	private int contentType; // note this is the TYPE_xxx of which a MG can be

	/**
	 * Holds every particle in order and is the only list that takes a position; the per-kind lists
	 * below hold the same objects grouped by kind.
	 */
	private List particleList = new ArrayList();
	/**
	 * The per-kind lists start as the immutable Collections.EMPTY_LIST, so additions assign the
	 * result of SchemaUtils.addToList back instead of adding in place.
	 */
	private List groupList = Collections.EMPTY_LIST;
	private List modelGroupList = Collections.EMPTY_LIST;
	private List elementList = Collections.EMPTY_LIST;
	private List wildcardList = Collections.EMPTY_LIST;
	
	/** Allow mask for the any-group content of a model group. */
	public static final long MASK_ANYGROUP = 14336L;

	/** Content allow mask for &lt;xs:all&gt;. */
	public static final long CONTENT_ALL = 520L;

	/** Content allow mask for &lt;xs:choice&gt;. */
	public static final long CONTENT_CHOICE = 8400392L;

	/** Content allow mask for &lt;xs:sequence&gt;. */
	public static final long CONTENT_SEQUENCE = CONTENT_CHOICE;
	// CONSTRUCTORS ===============================================================

	protected XsdModelGroup(Schema owning, SchemaDeclBase parent,
			int contentType)
	throws SchemaValidityException {
		// A model group always starts with minOccurs and maxOccurs of 1.
		super(owning, parent, 1, 1);
		// The new group has no particles yet, so the TYPE_ALL check in setContentType passes.
		setContentType(contentType);
	}
	
	protected XsdModelGroup(Schema owning, SchemaDeclBase parent,
			String contentType)
	throws SchemaValidityException {
		super(owning, parent, 1, 1);
		// Names unknown to SchemaConstants.nameMap, or mapped to an index other than a model group
		// flavor, are rejected before the group is usable.
		setContentType(contentTypeToIndex(contentType));
	}

	// PARTICLE LIST INTERFACE ====================================================

	public List getParticleList() {
		return SchemaUtils.getReadOnlyList(particleList);
	}
	
	public void addParticle(XsdParticle particle)
  throws SchemaValidityException {
		// Integer.MAX_VALUE is the position this class passes whenever no position is given.
		addParticle(particle, Integer.MAX_VALUE);
	}

	public void addParticle(XsdParticle particle, int position)
  throws SchemaValidityException {
    if (particle == null) {
      return; // be tolerant
    }
		// Each type index is paired with the cast its case performs; a particle whose index
		// disagrees with its class fails with ClassCastException.
		switch (particle.getTypeIndex()) {
			case SchemaConstants.INDEX_ANY: {
        addAny((XsdAny)particle, position); break;
			}

			case SchemaConstants.INDEX_ELEMENT: {
        addElement((XsdElement)particle, position); break;
			}

			case SchemaConstants.INDEX_GROUP: {
        addGroup((XsdGroup)particle, position); break;
			}
			
			// particles can be an xsd:group (name ref) or an inline model group
			case TYPE_SEQUENCE: 
			case TYPE_CHOICE: 
			case TYPE_ALL: {
        addModelGroup((XsdModelGroup)particle, position); break;
			}

			// An unrecognized index raises IllegalArgumentException, not SchemaValidityException.
			default: throw new IllegalArgumentException("unknown particle type");
		}
	}

	public void replaceParticle(XsdParticle oldParticle, XsdParticle newParticle) 
	throws SchemaValidityException {
		if (oldParticle == null) {
			addParticle(newParticle, Integer.MAX_VALUE);
			return;
		}
		// Matches by identity, scanning from the end, so with duplicates the last occurrence is
		// the one replaced.
		int i = particleList.size();
		while (--i >= 0 && particleList.get(i) != oldParticle);
		// An oldParticle not held here makes the call a silent no-op; newParticle is not added
		// either.
		if (i < 0) {
			return; // not ours
		}
		// After removal the later particles shift down by one, so inserting at i puts the new
		// particle where the old one was; a null newParticle makes this a plain removal.
		removeParticle(oldParticle);
		addParticle(newParticle, i);
	}
	
	public void removeParticle(XsdParticle particle)
  throws SchemaValidityException {
    if (particle == null) {
      return; // be tolerant
    }
		// Must mirror addParticle so a particle leaves both particleList and its per-kind list.
		switch (particle.getTypeIndex()) {
			case SchemaConstants.INDEX_ANY: {
        removeAny((XsdAny)particle); break;
			}

			case SchemaConstants.INDEX_ELEMENT: {
        removeElement((XsdElement)particle); break;
			}

			case SchemaConstants.INDEX_GROUP: {
        removeGroup((XsdGroup)particle); break;
			}
			
			// particles can be an xsd:group (name ref) or an inline model group
			case TYPE_SEQUENCE: 
			case TYPE_CHOICE: 
			case TYPE_ALL: {
        removeModelGroup((XsdModelGroup)particle); break;
			}

			default: throw new IllegalArgumentException("unknown particle type");
		}
	}
	// MODEL GROUP DEFINITION INTERFACE ===========================================

	/**
	 * Retrieves the content type of this model group, which determines what
	 * the definition represents. Values returned from this method are
	 * <code>TYPE_*</code>.
	 *
	 * @see #TYPE_ALL    how this component appears in XML
	 * @see #TYPE_CHOICE    how this component appears in XML
	 * @see #TYPE_SEQUENCE  how this component appears in XML
	 */
	public int getContentType() {
		return contentType;
	}
	
	/**
	 * Sets the content type of this model group, which determines what the
	 * definition represents. Values for contentType are <code>TYPE_*</code>.
	 *
	 * @see #TYPE_ALL    how this component appears in XML
	 * @see #TYPE_CHOICE    how this component appears in XML
	 * @see #TYPE_SEQUENCE  how this component appears in XML
	 *
	 * @throws SchemaValidityException if <code>contentType</code> is not one 
	 * of the <code>TYPE_*</code> integers, or is <code>TYPE_ALL</code> while
	 * the group holds particles other than elements
	 */
	public void setContentType(int contentType)
	throws SchemaValidityException {
		switch (contentType) {
			case TYPE_SEQUENCE:
			case TYPE_CHOICE: {
				break;
			}
			case TYPE_ALL: {
				// Relies on elementList holding exactly the element particles of particleList; for
				// example 3 particles of which 2 are elements refuses TYPE_ALL.
				if (particleList.size() != elementList.size()) { // not all particles are elements
	            	throw new SchemaValidityException(
	            		new ResourceKey("xml.schema.som.mg.allerr"),
	            		new Object[] {SchemaUtils.getTargetNS(this)},
	            		new BasicLocation(getLocation()));
        	}
        	break;
			}
			default: {
				throw new SchemaValidityException(
					new ResourceKey("xml.schema.som.mg.flavor"),
					new Object[] {SchemaUtils.getTargetNS(this),
						String.valueOf(contentType)},
					new BasicLocation(getLocation()));
			}
		}
		// Assigned only after the checks, so a rejected flavor leaves the previous one in place.
		this.contentType = contentType;
		setValidated(false);
	}

	/*
	* Model groups cannot be references, so this always throws.
	*/
	public void refChanged()
	throws SchemaValidityException {
		throw new SchemaValidityException(
			new ResourceKey("xml.schema.som.mg.noref"),
			new Object[] {SchemaUtils.getTargetNS(this), getTagName()},
			new BasicLocation(getLocation()));
	}

	// ANY DEFINITION INTERFACE ===================================================

	public XsdAny createAny()
  throws SchemaValidityException {
		XsdAny any = new XsdAny(getOwningSchema(), this);
    addAny(any, Integer.MAX_VALUE);
		return any;
	}
  
  public void addAny(XsdAny any)
  throws SchemaValidityException {
    addAny(any, Integer.MAX_VALUE);
  }	
	/**
	 * Adds an xs:any definition inline to this model group at the given
	 * position. Wildcards are not allowed in an <code>all</code> group.
	 */
	public void addAny(XsdAny any, int position)
  throws SchemaValidityException {
		if (any == null) {
			return;
		}
		// if MG is contentType=all, it may only hold members of element,
		// ordering doesn't count.
		if (getContentType() == TYPE_ALL) {
			throw new SchemaValidityException(
				new ResourceKey("xml.schema.som.mg.nowildcard"),
				new Object[] {SchemaUtils.getTargetNS(this)},
				new BasicLocation(getLocation()));
		}
		// The particle goes at the given position; the per-kind list just appends, so its order
		// follows insertion rather than particleList.
		particleList = SchemaUtils.addToList(particleList, any, position);
		wildcardList = SchemaUtils.addToList(wildcardList, any);
		any.setParent(this);
	}

	/**
	 * Recall that xs:any in a model group is defined INLINE and not held in a
	 * wrapping xs:group
	*/
	public List getAnyList() {
		return SchemaUtils.getReadOnlyList(wildcardList);
	}
	
	public void removeAny(XsdAny any)
  throws SchemaValidityException {
		SchemaUtils.removeComponent(any, wildcardList);
		particleList.remove(any);
	}
	
	// ELEMENT DEFINITION INTERFACE ===============================================

	public XsdElement createElement(String name)
  throws SchemaValidityException {
		return createElement(name, Integer.MAX_VALUE);
	}
	
	public XsdElement createElement(String name, int position)
  throws SchemaValidityException {
		// The element is built with this group as parent, then inserted at the given position.
		XsdElement element = new XsdElement(getOwningSchema(), this, name);
		addElement(element, position);
		return element;
	}

	/**
	 * Adds an element definition to this model group.
	 */
	public void addElement(XsdElement element)
  throws SchemaValidityException {
		addElement(element, Integer.MAX_VALUE);
	}	

	public void addElement(XsdElement element, int position)
  throws SchemaValidityException {
    if (element == null) {
      return; // be tolerant
    }
		// Elements are accepted under TYPE_ALL; their occurrence limits there are checked only in
		// validate.
		particleList = SchemaUtils.addToList(particleList, element, position);
		elementList = SchemaUtils.addToList(elementList, element);
		element.setParent(this);
	}

	public void removeElement(XsdElement element)
  throws SchemaValidityException {
		SchemaUtils.removeComponent(element, elementList);
		particleList.remove(element);
	}

	/**
	 * Retrieves the collection of <code>element</code> definitions assigned to
	 * this model group.
	 */
	public List getElementList() {
		return SchemaUtils.getReadOnlyList(elementList);
	}
	
	// GROUP DEFINITION INTERFACE =================================================

	/**
	 * Creates an XsdGroup (which is an &lt;xs:group&gt;
	 * component).  This group will have this model group as its parent.
	 * Groups inside a model group are not inline definitions but
	 * "references" to named groups, so they have no name of their own.
	 *
	 * @param groupName must be <code>null</code> or empty
	 */
	public XsdGroup createGroup(String groupName)
  throws SchemaValidityException {
		// A group here refers to a named group, so it may not carry a name of its own.
		if (!StringUtils.isNullOrEmpty(groupName, false)) {
			throw new SchemaValidityException(
				new ResourceKey("xml.schema.som.mg.namelocal"),
				new Object[] {SchemaUtils.getTargetNS(this), groupName},
				new BasicLocation(getLocation()));
		}
		XsdGroup group = new XsdGroup(getOwningSchema(), this);
		addGroup(group);
		return group;
	}

	/**
	 * Adds an xs:group component to this model group. Groups are not inline
	 * definitions, so this method must be treated as merely adding a REFERENCE
	 * to this model group.
	 */
	public void addGroup(XsdGroup group)
  throws SchemaValidityException {
    addGroup(group, Integer.MAX_VALUE);
  }

	/**
	 * Adds an xs:group component to this model group. Groups are not inline
	 * definitions, so this method must be treated as merely adding a REFERENCE
	 * to this model group.
	 */
	public void addGroup(XsdGroup group, int position)
  throws SchemaValidityException {
		// represents an intermediate (not-inline group)
		if (group == null) {
			return;
		}
		// Under TYPE_ALL only elements are allowed, so group references are refused at insertion.
		if (contentType == TYPE_ALL) {
			throw new SchemaValidityException(
				new ResourceKey("xml.schema.som.mg.allgroup"),
				new Object[] {SchemaUtils.getTargetNS(this), "group"},
				new BasicLocation(getLocation()));
		}

		particleList = SchemaUtils.addToList(particleList, group, position);
		groupList = SchemaUtils.addToList(groupList, group);
		group.setParent(this);
	}

	/**
	 * Retrieves the collection of xsd:group components defined for this model
	 * group.
	 */
	public List getGroupList() {
		return SchemaUtils.getReadOnlyList(groupList);
	}

	public void removeGroup(XsdGroup group)
  throws SchemaValidityException {
		SchemaUtils.removeComponent(group, groupList);
		particleList.remove(group);
	}

	// MODEL GROUP DEFINITION INTERFACE ===========================================

	public XsdModelGroup createModelGroup(int flavor)
  throws SchemaValidityException {
		XsdModelGroup model = 
			new XsdModelGroup(getOwningSchema(), this, flavor);
		addModelGroup(model);
		return model;
	}

	/**
	 * Adds an inline <code>&lt;xs:modelGroup&gt;</code> component to this model
	 * group.
	 */
	public void addModelGroup(XsdModelGroup group)
  throws SchemaValidityException {
    addModelGroup(group, Integer.MAX_VALUE);
  }

	/**
	 * Adds an inline <code>&lt;xs:modelGroup&gt;</code> component to this model
	 * group.
	 */
	public void addModelGroup(XsdModelGroup group, int position)
  throws SchemaValidityException {
		// Same rule as addGroup: TYPE_ALL admits no nested model groups.
		if (contentType == TYPE_ALL) {
			throw new SchemaValidityException(
				new ResourceKey("xml.schema.som.mg.allgroup"));
		}
		particleList = SchemaUtils.addToList(particleList, group, position);
		modelGroupList = SchemaUtils.addToList(modelGroupList, group);
		group.setParent(this);
	}

	/**
	 * Retrieves the collection of xsd:modelGroup components defined for this
	 * model group.
	 */
	public List getModelGroupList() {
		return SchemaUtils.getReadOnlyList(modelGroupList);
	}

	public void removeModelGroup(XsdModelGroup modelGroup)
  throws SchemaValidityException {
		SchemaUtils.removeComponent(modelGroup, modelGroupList);
		particleList.remove(modelGroup);
	}

	// NAMESPACE CAPABLE INTERFACE ================================================

	/**
	 * Throws an exception unless <code>reference</code> is <code>null</code>;
	 * a model group cannot be a reference.
	 */
	public void setRef(QName reference)
  throws SchemaValidityException {
		if (reference == null) {
			return; // nicety for dom impl
		}
		throw new SchemaValidityException(
			new ResourceKey("xml.schema.som.particle.ref"),
			new Object[] {SchemaUtils.getTargetNS(this), getTagName()},
			new BasicLocation(getLocation()));
	}

	/**
	 * Overrides the base class version to just return myself, since a model
	 * group is never a reference.
	 */
	public NamedSchemaDecl resolveReference() 
  throws SchemaValidityException {
		return this;
	}


	// NAMESPACE CAPABLE INTERFACE ================================================

	/**
	 * Maps a model group name to its content type.
	 *
	 * @return one of the constants <em>TYPE_&#42;</em>
	 *
	 * @throws SchemaValidityException if the name does not denote a model
	 * group
	 */
	private final int contentTypeToIndex(String contentType)
	throws SchemaValidityException {
		// A name can be in nameMap yet denote another component; the switch below narrows it to
		// the three flavors.
		Integer idx = (Integer)(SchemaConstants.nameMap.get(contentType));
		if (idx == null) {
			throw new SchemaValidityException(
				new ResourceKey("xml.schema.som.mg.flavor"),
				new Object[] {SchemaUtils.getTargetNS(this), contentType},
				new BasicLocation(getLocation()));
		}
		switch (idx.intValue()) {
			case TYPE_SEQUENCE:
			case TYPE_ALL:
			case TYPE_CHOICE:
				return idx.intValue();
			default:
				throw new SchemaValidityException(
					new ResourceKey("xml.schema.som.mg.flavor"),
					new Object[] {SchemaUtils.getTargetNS(this), contentType},
					new BasicLocation(getLocation()));
		}
	}

	/*
	* Implements {@link SchemaDecl#nameChanged nameChanged-Reference}.
	*/
	void nameChanged(int parentTypeId, QName oldQName, QName newQName)
	throws SchemaValidityException {
		super.nameChanged(parentTypeId, oldQName, newQName);
		// A rename is forwarded to every particle, whatever its kind.
		SchemaUtils.changeName(particleList, parentTypeId, oldQName, newQName);
	}

	/*
	* Implements {@link SchemaDecl#targetNamespaceChanged targetNamespaceChanged-Reference}.
	*/
	public void targetNamespaceChanged(String oldTargetNamespace,
			String newTargetNamespace) {
		super.targetNamespaceChanged(oldTargetNamespace, newTargetNamespace);
		changeTargetNamespace(particleList, 
			oldTargetNamespace, newTargetNamespace);
	}

	/*
	* Implements {@link SchemaDecl#getAttributesAllowMask getAttributesAllowMask-Reference}.
	*/
	public long getAttributesAllowMask(boolean sortOrder) {
		return super.getAttributesAllowMask(sortOrder);
	}

	/*
	* Implements {@link SchemaDecl#getContentAllowMask}.
	*/
	public long getContentAllowMask(boolean sortOrder) {
		// Bit 512 is allowed for every flavor and 0x802c00 only outside TYPE_ALL, before bit 3
		// (value 8) is decided below. 512 | 0x802c00 | 8 is 8400392, CONTENT_CHOICE, and 512 | 8
		// is 520, CONTENT_ALL.
		long mask = 512L;
		if (contentType != TYPE_ALL) {
			mask |= 0x802c00L;
		}

    // in sort ordering mode, an annotation is only allowed before any particle
		if (sortOrder) {
      boolean hasContent = getModelGroupList().size() > 0 
			||	getGroupList().size() > 0
      || getAnyList().size() > 0
			|| getElementList().size() > 0;
      mask = SchemaUtils.setMaskBit(mask, true, hasContent, 3);
		}
    else {
      // Outside sort order, bit 3 follows only whether an annotation already exists.
      mask = SchemaUtils.setMaskBit(mask, true, hasAnnotation(), 3);
    }
		return mask;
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

		// The superclass check rejects a minOccurs above a bounded maxOccurs before the particles
		// are looked at.
		super.validate();

		// Every particle is validated on its own first; the loop then adds the rules that apply
		// only inside TYPE_ALL.
		SchemaUtils.validateList(particleList);
		Iterator iter = particleList.iterator();
		while (iter.hasNext()) {
			XsdParticle p = (XsdParticle)iter.next();
			switch (contentType) {

				case TYPE_ALL: {
					// Inside TYPE_ALL every particle must have index 9, the element case of
					// addParticle.
					if (p.getTypeIndex() != SchemaConstants.INDEX_ELEMENT) {
						throw new SchemaValidityException(
							new ResourceKey("xml.schema.som.mg.allgroup"),
							new Object[] {SchemaUtils.getTargetNS(this),
								p.getTagName()},
							new BasicLocation(p.getLocation()));
					}
					// minOccurs may be at most 1 and maxOccurs exactly 1, so an unbounded
					// maxOccurs (-1) fails and is reported as "unbounded".
					if (p.getMinOccurs() > 1) {
						throw new SchemaValidityException(
							new ResourceKey("xml.schema.som.mg.allminoccurs"),
							new Object[] {SchemaUtils.getTargetNS(this),
								String.valueOf(p.getMinOccurs())},
							new BasicLocation(p.getLocation()));
					}
					if (p.getMaxOccurs() != 1) {
						throw new SchemaValidityException(
							new ResourceKey("xml.schema.som.mg.allmaxoccurs"),
							new Object[] {SchemaUtils.getTargetNS(this),
								(p.getMaxOccurs() == -1 
								? "unbounded" 
								: String.valueOf(p.getMaxOccurs()))},
							new BasicLocation(p.getLocation()));
					}
					break;
				}
				default: {

				}
			}			
						
		}
		
		// Reached only when every particle passed, so a failure leaves the group unvalidated.
		setValidated(true);
	}

	public int getTypeIndex() {
		// Returns 11, 12 or 13, which is why addParticle and removeParticle switch on the TYPE_*
		// constants for model groups.
		return getContentType();
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("XsdModelGroupImpl[super=")
			.append(super.toString())
			.append(", contentType=")
			.append(contentType)
			.append(", particle=")
			.append(particleList)
			.append("]");
		return sb.toString();
	}
	
	/**
	 * Peers are the parent's model group list, not its full particle list; parents without one
	 * fall back to the rule in XsdParticle.
	 */
	protected List getPeerList() {
		SchemaDeclBase parent = getParent();
		return (parent instanceof Capabilities.ModelGroupListCapable ?
			((Capabilities.ModelGroupListCapable)parent).getModelGroupList() :
			super.getPeerList());
	}

	/**
	 * Implements <code>SchemaDecl</code>.
	 */
	public void accept(XsdVisitor visitor)
	throws SchemaValidityException {
		visitor.visitXsdModelGroup(this);
	}
}
