package com.jalmedex.xml.schema.som;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * Implementation of the Group component of SOM.
 * <pre>
 * Synopsis:
 *  &lt;group [name="{NCName}"] [ref="{QName}"]
 *     maxOccur="{nninteger | unbounded}" minoccurs="{nonNegativeInteger}"
 *     {any-Attributes}&gt;
 *  Content:
 *    (annotation? , (all | choice | sequence)?) |
 *    (annotation?)
 *  &lt;/group&gt;
 * </pre>
 *
 */
public class XsdGroup
    extends XsdParticle
    implements Capabilities.ModelGroupCapable {

  // for the anonymous model group
  private XsdModelGroup anonModelGroup;

  /**
   * Mask of allowable contents.
   */
  public final static long CONTENT_GROUP = 0x3800L | 8L;

  /**
   * C'tor.
   *
   * @param schema SOM Schema
   * @param parent Schema Declaration parent
   */
  protected XsdGroup(Schema schema, SchemaDeclBase parent) {
    super(schema, parent, 1, 1);
  }

  /**
   * The Constructor needs a <code>name</code> attribute since a <code>Group
   * </code>declaration without a <code>name</code> presumes it refers to
   * another <code>Group</code> instead of it's own.
   *
   * @param schema SOM Schema
   * @param parent Schema Declaration parent
   * @param name String
   */
  protected XsdGroup(Schema schema, SchemaDeclBase parent, String name) throws
      SchemaValidityException {
    super(schema, parent, 1, 1);
    setName(name);
  }

  /**
   * Only global groups may have a name.
   *
   * @param name String
   */
  public void setName(String name) throws SchemaValidityException {
    // A non-blank name is refused on a non-global group; a null or empty name passes, leaving the
    // group unnamed.
    if (!StringUtils.isNullOrEmpty(name, true) && (!isGlobal())) {
      throw new SchemaValidityException(
          new ResourceKey("xml.schema.som.group.namelocal"),
          new Object[] {
          SchemaUtils.getTargetNS(this),
          name},
          new BasicLocation(getLocation()));
    }
    super.setName(name);
  }

  public XsdModelGroup createModelGroup(int groupType)
      throws SchemaValidityException {
    // Only one inline model group is allowed; a second create fails and does not replace the
    // first.
    if (anonModelGroup != null) {
      throw new SchemaValidityException(
          new ResourceKey("xml.schema.som.group.dupgroup"),
          new Object[] {
          SchemaUtils.getTargetNS(this),
          SchemaUtils.getTagFromIndex(groupType),
          anonModelGroup.getTagName()},
          new BasicLocation(getLocation()));
    }
    // A ref and inline content exclude each other. setModelGroup and setRef enforce the same rule.
    if (hasRef()) {
      throw new SchemaValidityException(
          new ResourceKey("xml.schema.som.group.ref"),
          new Object[] {
          SchemaUtils.getTargetNS(this),
          SchemaUtils.getTagFromIndex(groupType),
          getRef()}, new BasicLocation(getLocation()));
    }
    // The new model group is parented to this group and kept as its anonymous content.
    anonModelGroup = new XsdModelGroup(getOwningSchema(), this,
                                       groupType);
    return anonModelGroup;
  }

  public XsdModelGroup getModelGroup() {
    return anonModelGroup;
  }

  public void removeModelGroup() throws SchemaValidityException {
    anonModelGroup = (XsdModelGroup) SchemaUtils.removeComponent(this,
        anonModelGroup);
  }

  public void setModelGroup(XsdModelGroup modelGroup)
      throws SchemaValidityException {
    // Checked before removal, so a rejected call leaves the current model group in place.
    if (modelGroup != null && hasRef()) {
      throw new SchemaValidityException(
          new ResourceKey("xml.schema.som.group.ref"),
          new Object[] {
          SchemaUtils.getTargetNS(this),
          modelGroup.getTagName(),
          getRef()}, new BasicLocation(getLocation()));
    }
    // The old model group is detached before the new one is attached.
    removeModelGroup();
    // A global model group becomes a reference by name and is not adopted; a local one is
    // re-parented under this group.
    if (modelGroup == null) {
      anonModelGroup = null;
    } else if (modelGroup.isGlobal()) {
      // global model group - so we set a reference
      setRef(modelGroup.getName());
      this.anonModelGroup = null;
    } else {
      anonModelGroup = modelGroup;
      anonModelGroup.setParent(this);
    }
  }

  public boolean hasModelGroup() {
    return anonModelGroup != null;
  }

  /**
   * If the Group has no reference, return it.  Otherwise resolve the
   * reference to the global Group.
   *
   * @return this group or the referenced global group.
   * @throws SchemaValidityException if the reference can't be resolved
   */
  public NamedSchemaDecl resolveReference() throws SchemaValidityException {
    if (!hasRef()) {
      return this;
    }
    // Looked up by the ref QName in the owning schema. A missing group is an error, not a null
    // result.
    XsdGroup result = getOwningSchema().getGroup(getRef());
    if (result == null) {
      throw new SchemaValidityException(
          new ResourceKey("xml.schema.som.group.resolveref"),
          new Object[] {
          SchemaUtils.getTargetNS(this), getRef()}, new BasicLocation(
          getLocation()));
    }
    return result;
  }

  /**
   * Set the reference name for a <code>Group</code> reference.
   *
   * @param name QName
   */
  public void setRef(QName name) throws SchemaValidityException {
    // A null name is always accepted, since it clears the reference.
    if ( (name != null) && (anonModelGroup != null)) {
      throw new SchemaValidityException(
          new ResourceKey("xml.schema.som.group.refcontent"),
          new Object[] {
          SchemaUtils.getTargetNS(this),
          name,
          anonModelGroup.getTagName()
      }, new BasicLocation(getLocation()));
    }
    super.setRef(name);
  }

  /**
   * Rename all nested model group type class elements.
   *
   * @param newTypeIndex int
   * @param newName QName
   */
  void nameChanged(int newTypeIndex, QName oldName, QName newName)
      throws SchemaValidityException {
    // This group's own name handling runs first, then the change is passed on to the nested model
    // group.
    super.nameChanged(newTypeIndex, oldName, newName);
    if (anonModelGroup != null) {
      anonModelGroup.nameChanged(newTypeIndex, oldName, newName);
    }
  }

  /**
   * Rename all nested model group target namespaces.
   *
   * @param oldTargetNamespace String
   * @param newTargetNamespace String
   */
  public void targetNamespaceChanged(String oldTargetNamespace,
                                     String newTargetNamespace) {
    super.targetNamespaceChanged(oldTargetNamespace, newTargetNamespace);
    changeTargetNamespace(anonModelGroup, oldTargetNamespace,
                          newTargetNamespace);
  }

  public long getAttributesAllowMask(boolean isValidation) {
    long mask = super.getAttributesAllowMask(isValidation);
    // global and local groups each exclude a different attribute
    if (isGlobal()) {
      mask = mask & ~(0x800000L);
    } else {
      mask = mask & ~(0x20000L);
    }
    return mask;
  }

  /**
   * Return allowed content for the group.
   *
   * @return long  The allowed contents.
   */
  public long getContentAllowMask(boolean isValidation) {
    long mask = 0;
    boolean hasModGroup = hasModelGroup();

    // During validation the annotation is only allowed while no model group is present, since an
    // annotation must come before it. Outside validation it is offered whenever none exists.
    if (!hasAnnotation() && ( (!isValidation) || !hasModGroup)) {
      mask |= 8L;
    }
    if (!hasModGroup) {
      // These three bits are the model group content; they are offered only while none is present.
      mask |= 0x3800L;
    }
    return mask;
  }

  /**
   * A global group's model group, if any, must not set minOccurs or
   * maxOccurs.  Local groups must be a reference that can be resolved.
   *
   * @throws SchemaValidityException on SomValidation.
   */
  public void validate() throws SchemaValidityException {
    if (isValidated()) {
      return;
    }

    SchemaUtils.validateList(getAnnotationList());

    // A global group validates its inline content. A local group must be a reference that
    // resolves.
    if (isGlobal()) {
      /*
       * validate the group's content
       */
      if (anonModelGroup != null) {
        // The nested group is validated before its occurrence attributes are checked.
        anonModelGroup.validate();
        if (anonModelGroup.hasMaxOccurs() ||
            anonModelGroup.hasMinOccurs()) {
          throw new SchemaValidityException(
              new ResourceKey("xml.schema.som.group.validate.1"),
              new Object[] {
              anonModelGroup.getTagName()},
              new BasicLocation(getLocation()));
        }
      }
    } else if (!hasRef()) {
      // A local group without a ref fails even if it has inline content.
      throw new SchemaValidityException(
          new ResourceKey("xml.schema.som.group.validate.2"),
          new Object[] {
          SchemaUtils.getTargetNS(this)},
          new BasicLocation(getLocation()));
    } else if (hasRef()) {
      // make sure we can actually resolve ref, but don't need result.
      resolveReference();
    }

    setValidated(true);
  }

  public int getTypeIndex() {
    return SchemaConstants.INDEX_GROUP;
  }

  public String toString() {
    return "XsdGroup[super=" + super.toString() +
        ", contentModel=" + anonModelGroup + "]";
  }

  /**
   * Get the group list of this groups' parent.
   *
   * @return List The group list of this groups' parent.
   */
  protected List getPeerList() {
    SchemaDeclBase sdb = getParent();
    // Falls back to the particle peer list when the parent keeps no group list.
    return (sdb instanceof Capabilities.GroupListCapable) ?
        ( (Capabilities.GroupListCapable) sdb).getGroupList() :
        super.getPeerList();
  }

  public void accept(XsdVisitor visitor) throws SchemaValidityException {
    visitor.visitXsdGroup(this);
  }
}
