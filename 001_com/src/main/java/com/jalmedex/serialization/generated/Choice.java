/*
 * Marks generated code that carries a discriminator, read through getDiscriminator.
 */
package com.jalmedex.serialization.generated;

public interface Choice extends GeneratedCode {
	
	public int getDiscriminator();
	
}
