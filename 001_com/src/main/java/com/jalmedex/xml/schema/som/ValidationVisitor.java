/*
 * Declares an empty public class with no fields or methods.
 */
package com.jalmedex.xml.schema.som;

public class ValidationVisitor {}
