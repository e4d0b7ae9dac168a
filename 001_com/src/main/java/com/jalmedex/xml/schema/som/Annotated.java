package com.jalmedex.xml.schema.som;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * An Annotated represents the common base for any 
 * schema component that can include annotations, documentation and 
 * application info elements.
 *
 * @see XsdAnnotation
 */
public abstract class Annotated extends SchemaDeclBase implements Capabilities.AnnotationListCapable {
  /** 
   * Cached list of annotations associated with this schema component. 
   */
  private List /*XsdAnnotation*/ annotationList = Collections.EMPTY_LIST;

  protected static final int END_INDEX = Integer.MAX_VALUE;

  /**
   * Creates a new object of type <code>Annotated</code>.
   * @param schema the schema that owns this schema component.
   * @param parent the parent schema component that owns this component.
   */
  protected Annotated(Schema schema, SchemaDeclBase parent) {
    super(schema, parent);
  }

  /**
   * Creates a new <code>XsdAnnotation</code> for this declaration in the
   * schema.  If the schema component does not permit multiple annotations,
   * and one already exists, an exception is thrown.
   * @return an empty <code>XsdAnnotation</code> that is a child of this
   *   schema component.
   * @throws SchemaValidityException
   */
  public XsdAnnotation createAnnotation() throws SchemaValidityException {
    boolean allowMultiAnnotations = allowMultipleAnnotations();
    int currAnnotations = annotationList.size();
    // The check runs before the annotation is built, so a rejected call leaves the list unchanged.
    // Any single existing annotation blocks a new one unless multiples are allowed.
    if (currAnnotations > 0 && !allowMultiAnnotations) {
      throw new SchemaValidityException(
          new ResourceKey("xml.schema.som.annotation.one"),
          new Object[] { SchemaUtils.getTargetNS (this), getTagName() },
          new BasicLocation(getLocation()));
    }
    XsdAnnotation ann = new XsdAnnotation(getOwningSchema(), this);
    addAnnotation(ann);
    return ann;
  }

  /**
   * Returns an ordered list of annotation elements under this
   * schema component.
   * @return a <code>List</code> of <code>XsdAnnotation</code>.
   */
  public List /*XsdAnnotation*/ getAnnotationList() {
    // Returns the internal list, not a copy. Until the first annotation is added this is the
    // shared immutable empty list, so callers must add through addAnnotation.
    return annotationList;
  }

  /**
   * Removes an annotation element from this schema component.
   * @param annotation the annotation to remove.
   */
  public void removeAnnotation(XsdAnnotation annotation)
      throws SchemaValidityException {
    SchemaUtils.removeComponent(annotation, annotationList);
  }

  /**
   * Return whether this schema component has any annotation.
   * @return <code>true</code> if the schema component has
   *   any annotation.
   */
  public boolean hasAnnotation() {
    return annotationList.size() > 0;
  }

  /**
   * Adds an annotation element.
   * @param annotation the annotation to add.
   */
  public void addAnnotation(XsdAnnotation annotation) {
    // A null annotation is ignored rather than stored.
    if(annotation != null) {
      // The shared Collections.EMPTY_LIST is immutable, so it is replaced by a private ArrayList
      // on the first add, and components with no annotations never allocate a list. The identity
      // test keeps an ArrayList that has been emptied by removals.
      if(annotationList == Collections.EMPTY_LIST) {
        annotationList = new ArrayList();
      }
      annotationList.add(annotation);
    }
  }

  /**
   * Validates the annotations list for this schema component.
   */
  public void validate() throws SchemaValidityException {
    // Annotations are checked only while the component is not yet marked validated. This method
    // does not set that mark itself.
    if (!isValidated()) {
      SchemaUtils.validateList(getAnnotationList());
    }
  }
  
  /**
   * This method is invoked whenever a SDB's name is changed.
   */
  void nameChanged(int index, QName oldName, QName newName) 
      throws SchemaValidityException {}
  /**
   * This is called whenever a schema's target namespace changes
   * so that subordinates will be able to update their "targetNamespace"
   * attribute as needed.
   */
  void targetNamespaceChanged(String origTargetNS, String newTargetNS) {}

  /**
   * Determines whether a given schema component can own many 
   * <xsd:annotation> elements.
   * By default, the simple model of only allowing one child
   * is imposed.
   * @return <code>true</code> if this schema component can own many
   *   annotation elements.
   */
  protected boolean allowMultipleAnnotations() {
    // Subclasses return true to let createAnnotation add more than one annotation.
    return false;
  }
  /**
   * Returns a <code>String</code> description of the <code>Annotated</code> - for example:
   *    <tt>"Annotated[ see super ]"</tt>.
   *
   * @return a <code>String</code> description of the <code>Annotated</code> - for example:
   *    <tt>"Annotated[  ]"</tt>.
   */
   public String toString() {
      return new StringBuffer()
                    .append("Annotated[ super=").append(super.toString())
                    .append(", annotations=").append(annotationList).append(" ]")
                    .toString();
  }
}
