package com.jalmedex.xml.dom;

import org.w3c.dom.DOMException;

/**
 * Factory for CC DOM nodes. CCDOMParser calls getDocument once per parsed document and falls back
 * to CCDocument.DEFAULT_PROVIDER when none is set.
 */
public interface CCDOMProvider
{
    /** Constructs an empty document. */
    CCDocument getDocument() throws DOMException;

    // ELEMENT creation

  /**
   * Construct a CCElement object. The parameters must not
    * be null. Implementations may use this method to create
    * cached objects on demand. Implementations must handle
    * case when some of the required components are missing.
    * Thrown DOMExceptions must use the INVALID_CHARACTER_ERR
    * when problems are inability to handle input data.
    * Other types of exceptions should be delegated to the user.
    * See {@link RuntimeException}.
    *
    * @param owner The owner document for the element.
    * @param name The name of the element; required.
    * @throws DOMException If the name contains illegal characters,
    * e.g. &#60@&#62 or white-space.
    * @return the new element.
   */

    CCElement getElement(CCDocument owner,
                    String name) throws DOMException;

    /**
     * Construct a CCElement object. The parameters must not
    * be null. Implementations may use this method to create
    * cached objects on demand. Implementations must handle
    * case when some of the required components are missing.
    * Thrown DOMExceptions must use the INVALID_CHARACTER_ERR
    * when problems are inability to handle input data.
    * Other types of exceptions should be delegated to the user.
    * See {@link RuntimeException}.
    *
    * @param owner The owner document for the element.
    * @param namespaceUri the URI for the element's namespace.
    * @param qName the qualified name of the element.
    * @throws DOMException If qName contains illegal characters,
    *  e.g. &#60@&#62 or white-space.
    * @return the new element.
    */

    CCElement getElement(CCDocument owner, String namespaceUri,
                    String qName) throws DOMException;

    /**
     * Takes the name already split into parts, so no qualified name needs parsing here.
     */
    CCElement getElement(CCDocument owner, String namespaceUri,
                    String localName, String prefix) throws DOMException;

    // ATTRIBUTES

    /**
     * Construct a CCAttr object. The parameters must not
    * be null. Implementations may use this method to create
    * cached objects on demand. Implementations must handle
    * case when some of the required components are missing.
    * Thrown DOMExceptions must use the INVALID_CHARACTER_ERR
    * when problems are inability to handle input data.
    * Other types of exceptions should be delegated to the user.
    * See {@link RuntimeException}.
    * Once an attribute is fetched, no other Attribute
    * object should be created with for the same combination
    * namespaceUri, qName.
    *
    * @param owner The owner document for the attribute.
    * @param namespaceUri The namespace uri of the attribute; required.
    * @param qName The qualified name of the attribute; required.
    *
    * @throws DOMException If the qName contains illegal characters,
    * e.g. &#60@&#62 or white-space, or the two parameters are not
    * consistent with the QName namespace rules.
    * @return the new attribute.
    */

    CCAttr getAttr(CCDocument owner, String namespaceUri,
                    String qName) throws DOMException;

    /**
     * Construct a CCAttr object. The parameters must not
    * be null. Implementations may use this method to create
    * cached objects on demand. Implementations must handle
    * case when some of the required components are missing.
    * Thrown DOMExceptions must use the INVALID_CHARACTER_ERR
    * when problems are inability to handle input data.
    * Other types of exceptions should be delegated to the user.
    * See {@link RuntimeException}.
    * Once an attribute is fetched, no other Attribute
    * object should be created for the same combination
    * namespaceUri, qName.
    *
    * Attributes created with this method are namespace unaware.
    *
    * @param owner The owner document for the attribute.
    * @param name The qualified name of the attribute; required.
    *
    * @throws DOMException If the qName contains illegal characters,
    * e.g. &#60@&#62 or white-space.
    * @return the new attribute.
    */

    CCAttr getAttr(CCDocument owner, String name) throws DOMException;

    /**
     * The parts come in the same order as CCAttr's matching constructor. That constructor leaves
     * the qualified name unset, and getNodeName builds it later from prefix and local name.
     */
    CCAttr getAttr(CCDocument owner, String uri,
                    String localName, String prefix) throws DOMException;

    // CREATE ONLY methods:
  // use these methods every time when
  //   you need to create an empty node.

    /**
     * Create a CCText object.
    * Implementations must handle case when some of the
    * required components are missing.
    * Thrown DOMExceptions must use the INVALID_CHARACTER_ERR
    * when problems are inability to handle input data.
    * Other types of exceptions should be delegated to the user.
    * See {@link RuntimeException}.
    *
    * @param owner The owner document for the text node.
    * @param data The data for the text node.
    * @param ignorable If true, the text is ignorable white-space.
    */
    CCText getText(CCDocument owner, String data,
                    boolean ignorable) throws DOMException;

    /**
     * Construct a CCCDataSection object. The parameters may
    * be null. Implementations may use this method to create
    * cached objects on demand. Implementations must handle
    * case when some of the required components are missing.
    * Thrown DOMExceptions must use the INVALID_CHARACTER_ERR
    * when problems are inability to handle input data.
    * Other types of exceptions should be delegated to the user.
    * See {@link RuntimeException}.
    *
    * @param owner The owner document for the CDATA section.
    * @param data The text data for the CDATA section.
    */

    CCCDataSection getCDataSection(CCDocument owner,
                    String data) throws DOMException;

    /**
     * Construct a CCComment object. The parameters may
    * be null. Implementations may use this method to create
    * cached objects on demand. Implementations must handle
    * case when some of the required components are missing.
    * Thrown DOMExceptions must use the INVALID_CHARACTER_ERR
    * when problems are inability to handle input data.
    * Other types of exceptions should be delegated to the user.
    * See {@link RuntimeException}.
    *
    * @param owner The owner document for the comment.
    * @param data The text data for the comment.
    */
    CCComment getComment(CCDocument owner,
                    String data) throws DOMException;

    /**
     * Construct a CCEntityReference object. The parameters must not
    * be null. Implementations may use this method to create
    * cached objects on demand. Implementations must handle
    * case when some of the required components are missing.
    * Thrown DOMExceptions must use the INVALID_CHARACTER_ERR
    * when problems are inability to handle input data.
    * Other types of exceptions should be delegated to the user.
    * See {@link RuntimeException}.
    *
    * @param owner The owner document for the entity ref.
    * @param name The name of the entity
    * @throws DOMException If the name contains illegal characters,
    * e.g. &#60@&#62 or white-space.
    * @return the new entity ref.
    */
    CCEntityReference getEntityReference(CCDocument owner,
                    String name) throws DOMException;

    /**
     * Construct a CCProcessingInstruction object. The parameters must not
    * be null. Implementations may use this method to create
    * cached objects on demand. Implementations must handle
    * case when some of the required components are missing.
    * Thrown DOMExceptions must use the INVALID_CHARACTER_ERR
    * when problems are inability to handle input data.
    * Other types of exceptions should be delegated to the user.
    * See {@link RuntimeException}.
    *
    * @param owner The owner document for the ProcessingInstruction.
    * @param name The name of the ProcessingInstruction
    * @param data the data of the ProcessingInstruction
    * @throws DOMException If the name contains illegal characters,
    * e.g. &#60@&#62 or white-space.
    * @return the new ProcessingInstruction.
    */

    CCProcessingInstruction getProcessingInstruction(CCDocument owner,
                    String name,
                    String data) throws DOMException;
}
