/*
 * Represents an all, sequence or choice group that holds an ordered particle list plus separate
 * lists per kind for elements, wildcards, nested group references and nested model groups. Each
 * create method adds the new child to its kind list and to particleList, and each remove method
 * takes it out of both, so particleList keeps document order across all kinds. The content type
 * limits what may be added: an all group refuses wildcards, group references and nested model
 * groups, and switching to all requires every particle to be an element. validate checks the
 * children and then the occurrence rules for all, and getTypeIndex reports the content type
 * itself.
 */
package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class XsdModelGroup
    extends XsdParticle
    implements
      Capabilities.AnyListCapable,
      Capabilities.ElementListCapable,
      Capabilities.ModelGroupListCapable,
      Capabilities.GroupListCapable,
      Capabilities.ParticleListCapable
{
  protected XsdModelGroup(Schema owningSchema, SchemaDeclBase parent, int contentType)
  {
    super(owningSchema, parent, 1, 1);

    // The field initialisers have already made the lists empty, so the all-group size check cannot
    // fail here; an unknown type still throws IllegalArgumentException straight through.
    try {
      setContentType(contentType);
    }
    catch (SchemaValidityException e) {
      // should never happen
      throw new RuntimeException("unexpected failure: contentModel=" + contentType);
    }
  }

  protected XsdModelGroup(Schema owningSchema, SchemaDeclBase parent, String contentModel)
  {
    this(owningSchema, parent, contentTypeToIndex(contentModel));
  }

  // -- Particle list Logic

  public List getParticleList()
  {
    return SchemaUtils.getReadOnlyList(particleList);
  }
  
  // -- Content model Logic
  
  public int getContentType()
  {
    return contentType;
  }
  
  public void setContentType(int i) throws SchemaValidityException
  {
    switch (i) {
    case TYPE_ALL:
      // Elements are added to both lists, so equal sizes mean every particle is an element; a
      // sequence holding one element and one wildcard (2 against 1) cannot become all.
      if (this.particleList.size() != this.elementList.size()) {
        throw new SchemaValidityException(resources.msg("xml.schema.som.mg.allerr"));
      }
      break;

    case TYPE_SEQUENCE:
    case TYPE_CHOICE:
      break;

    default:
      throw new IllegalArgumentException(resources.msg("xml.schema.som.mg.flavor",i));
    }

    this.contentType = i;
    setValidated(false);
  }
  
  // -- Required implementation
  
  public void refChanged() throws SchemaValidityException {
    // A model group is never a reference, so any reference change is rejected.
    throw new SchemaValidityException(resources.msg("xml.schema.som.mg.noref"));
  }

  // -- Wildcard management
  
  public XsdAny createAny() throws SchemaValidityException {
    if (getContentType() == TYPE_ALL) {
      throw new SchemaValidityException(resources.msg("xml.schema.som.mg.nowildcard"));
    }
    
    XsdAny w = new XsdAny(getOwningSchema(),this);
    // The kind lists start as the shared immutable empty list and are swapped for an ArrayList on
    // the first add, tested by identity.
    if (wildcardList == Collections.EMPTY_LIST) {
      wildcardList = new ArrayList();
    }

    wildcardList.add(w);
    particleList.add(w);
    return w;
  }
  
  public List getAnyList() {
    return SchemaUtils.getReadOnlyList(wildcardList);
  }

  public void removeAny(XsdAny w) throws SchemaValidityException
  {
    SchemaUtils.removeComponent(w, wildcardList);
    particleList.remove(w);
  }

  // -- Element management

  public XsdElement createElement(String name) throws SchemaValidityException {
    return createElement(name, -1);
  }
  
  public XsdElement createElement(String name, int baseIndex) throws SchemaValidityException {
    XsdElement e = new XsdElement(getOwningSchema(), this, name);
    if (elementList == Collections.EMPTY_LIST) {
      elementList = new ArrayList();
    }

    elementList.add(e);
    // -1 or an index past the end appends; otherwise the element is inserted, so particles [a, b]
    // with baseIndex 1 become [a, e, b], while elementList always appends.
    if (baseIndex == -1 || baseIndex >= particleList.size()) {
      particleList.add(e);
    }
    else {
      particleList.add(baseIndex, e);
    }
    return e;
  }

  public void removeElement(XsdElement e) throws SchemaValidityException
  {
    SchemaUtils.removeComponent(e, elementList);
    particleList.remove(e);
  }

  public List getElementList() {
    return SchemaUtils.getReadOnlyList(elementList);
  }

  // -- Group management
  
  public XsdGroup createGroup(String name) throws SchemaValidityException {
    // A name other than null or the empty string is refused, and the new group is created without
    // one.
    if (name != null && !"".equals(name)) {
      throw new SchemaValidityException(resources.msg("xml.schema.som.mg.namelocal"));
    }
    
    if (contentType == TYPE_ALL) {
      throw new SchemaValidityException(resources.msg("xml.schema.som.mg.allgroup"));
    }
    
    XsdGroup g = new XsdGroup(getOwningSchema(),this);
    if (groupList == Collections.EMPTY_LIST) {
      groupList = new ArrayList();
    }

    groupList.add(g);
    particleList.add(g);
    return g;
  }

  public List getGroupList() {
    return SchemaUtils.getReadOnlyList(groupList);
  }

  public void removeGroup(XsdGroup g) throws SchemaValidityException
  {
    SchemaUtils.removeComponent(g, groupList);
    particleList.remove(g);
  }

  // -- ModelGroup management
  
  public List getModelGroupList() {
    return SchemaUtils.getReadOnlyList(modelGroupList);
  }

  public void removeModelGroup(XsdModelGroup m) throws SchemaValidityException
  {
    SchemaUtils.removeComponent(m, modelGroupList);
    particleList.remove(m);
  }

  public XsdModelGroup createModelGroup(int contentType) throws SchemaValidityException
  {
    if (this.contentType == TYPE_ALL) {
      throw new SchemaValidityException(resources.msg("xml.schema.som.mg.allgroup"));
    }
    
    XsdModelGroup m = new XsdModelGroup(getOwningSchema(), this, contentType);
    if (modelGroupList == Collections.EMPTY_LIST) {
      modelGroupList = new ArrayList();
    }

    modelGroupList.add(m);
    particleList.add(m);
    return m;
  }
  
  // -- Utility functions
  
  public static int contentTypeToIndex(String s) {
    // Maps a tag name through the shared name map and accepts only the three group types; an
    // unknown name, or a name mapped to any other index, throws IllegalArgumentException.
    Integer i = (Integer)SchemaConstants.nameMap.get(s);
    if (i == null) {
      throw new IllegalArgumentException(resources.msg("xml.schema.som.mg.invalid",s));
    }
    else {
      switch (i.intValue()) {
      case TYPE_ALL:
      case TYPE_SEQUENCE:
      case TYPE_CHOICE:
        return i.intValue();
      }
    }
    
    throw new IllegalArgumentException(resources.msg("xml.schema.som.mg.invalid",s));
  }

  // -- Peer operations

  public long getAttributesAllowMask(boolean applyOrder)
  {
    return super.getAttributesAllowMask(applyOrder);
  }

  public long getContentAllowMask(boolean applyOrder) {
    // 512 is always allowed and 0x802c00 is added for sequence and choice; bit 3 is then passed to
    // setMaskBit with one condition: under ordering whether any child exists, otherwise whether an
    // annotation exists.
    long m = 512L;
    
    if (contentType != TYPE_ALL) {
      m |= 0x802c00L;
    }
    
    if (applyOrder) {
      boolean b = getModelGroupList().size() > 0
                  || getGroupList().size() > 0
                  || getAnyList().size() > 0
                  || getElementList().size() > 0;
      
      m = SchemaUtils.setMaskBit(m, true, b, 3);
    }
    else {
      m = SchemaUtils.setMaskBit(m, true, hasAnnotation(), 3);
    }

    return m;
  }
 
  public void validate() throws SchemaValidityException {
    if (!isValidated()) {
      SchemaUtils.validateList(getAnnotationList());
      super.validate();
      SchemaUtils.validateList(this.particleList);
      // All particles have already been validated; this loop adds only the all-group rules: each
      // child must report index 9, minOccurs 0 or 1 and maxOccurs exactly 1, with a negative
      // maxOccurs shown as unbounded in the message.
      for (int i = 0; i < this.particleList.size(); ++i) {
        XsdParticle p = (XsdParticle)this.particleList.get(i);
        switch (this.contentType) {
        case TYPE_ALL:
          if (p.getTypeIndex() != 9) {
            throw new SchemaValidityException("<all> can only contain elements, not " + SchemaUtils.getTagFromIndex(p.getTypeIndex()));
          }
          else if (p.getMinOccurs() > 1) {
            throw new SchemaValidityException("particles within an <all> cannot have minOccurs=" + p.getMinOccurs() + " - valid values are (0|1)");
          }
          else if (p.getMaxOccurs() != 1) {
            throw new SchemaValidityException("particles within an <all> cannot have maxOccurs=" + (p.getMaxOccurs() < 0 ? "unbounded" : "" + p.getMaxOccurs()) + " - only valid value is '1'");
          }
          break;
          
        case TYPE_CHOICE:
        case TYPE_SEQUENCE:
          break;
        }
      }

      setValidated(true);
    }
  }
  
  public int getTypeIndex()
  {
    return getContentType();
  }
  
  // -- Basic object operation

  public String toString()
  {
    return "XsdModelGroupImpl[super=" + super.toString() + ", contentType=" + this.contentType + ", particle=" + this.particleList + "]";
  }

  protected List getPeerList() {
    List pl = null;
    SchemaDeclBase p = getParent();
    // Inside another model group the peers are that group's model group list; otherwise the
    // particle list from XsdParticle is used.
    if (p instanceof Capabilities.ModelGroupListCapable) {
      pl = ((Capabilities.ModelGroupListCapable)p).getModelGroupList();
    }
    else {
      pl = super.getPeerList();
    }
    return pl;
  }


  // -- Attributes

  private List particleList = new ArrayList();
  private List groupList = Collections.EMPTY_LIST;
  private List modelGroupList = Collections.EMPTY_LIST;
  private List elementList = Collections.EMPTY_LIST;
  private List wildcardList = Collections.EMPTY_LIST;
  /**
   * Holds TYPE_ALL, TYPE_SEQUENCE or TYPE_CHOICE, since setContentType throws for any other value.
   */
  private int contentType;

  // -- Constants

  public static final int TYPE_ALL = 12;
  public static final int TYPE_CHOICE = 13;
  public static final int TYPE_SEQUENCE = 11;

  public static final long MASK_ANYGROUP = 14336L;
  
  /**
   * CONTENT_ALL is 512 plus 8, and CONTENT_CHOICE and CONTENT_SEQUENCE add 0x802c00 to that,
   * matching the two branches of getContentAllowMask.
   */
  public static final long CONTENT_ALL = 520L;
  public static final long CONTENT_CHOICE = 8400392L;
  public static final long CONTENT_SEQUENCE = 8400392L;
}
