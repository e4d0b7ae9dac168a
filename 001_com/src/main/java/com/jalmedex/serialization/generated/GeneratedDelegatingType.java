/*
 * Marker for generated types that delegate; it adds no members to GeneratedCode.
 */
package com.jalmedex.serialization.generated;

public interface GeneratedDelegatingType extends GeneratedCode {

}
