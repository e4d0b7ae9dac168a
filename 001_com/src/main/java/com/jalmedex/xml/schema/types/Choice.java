/*
 * Implemented by types that report a discriminator string through getDiscriminator.
 */
package com.jalmedex.xml.schema.types;

public interface Choice
{
    String getDiscriminator();
}
