package com.jalmedex.capeconnect.wsdl.generator.config;

/**
 * Config.getComponent returns this type, and the class, EJB and CORBA components all extend it.
 */
public interface Component {

  /**
   * Return the comment.
   *
   * @return comment.
   */
  String getComment();

  /**
   * Set the comment.
   *
   * @param comment Text to add within XML comment tags.
   */
  void setComment(String comment);

  /**
   * Clean up any state built up during processing.
   */
  void cleanup();

}
