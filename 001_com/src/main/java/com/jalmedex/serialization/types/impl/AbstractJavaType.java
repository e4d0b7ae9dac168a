package com.jalmedex.serialization.types.impl;

import com.jalmedex.serialization.types.JavaType;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.utils.assertion.Assert;

/**
 * Partial <tt>JavaType</tt> implementation. Contains just a little bit of
 * functionality useful to any JavaType application, and not much more. Thus,
 * implementers of this class have especial freedom in implementing the methods
 * that this superclass leaves <tt>abstract</tt>.
 */
public abstract class AbstractJavaType implements JavaType {

	/**
	 * The factory that created me.
	 */
	protected JavaTypeFactory factory;

	/** My flavor, in the range 0 to 3. */
	private final int flavor;

	/**
	 * My native class.
	 */
	protected final Class cls;


	/**
	 * Default constructor creating a {@link AbstractJavaType} of flavor 3.
	 * Registers itself with the given <tt>JavaTypeFactory</tt> if one is given.
	 * 
	 * @param factory
	 *            registrar and maker which perhaps created this instance.
	 * @param cls
	 *            the native type for which I represent. Must be a valid
	 *            instance; otherwise, a precondition failure will be thrown.
	 */
	protected AbstractJavaType(JavaTypeFactory factory, Class cls) {
		// Delegates with flavor 3, so the same checks and factory registration apply.
		this(factory, 3, cls);
	}


	/**
	 * Set up the "guts" of me when being instantiated. Registers itself with
	 * the given <tt>JavaTypeFactory</tt> if one is given.
	 * 
	 * @param factory
	 *            registrar and maker which perhaps created this instance.
	 * @param flavor
	 *            the specific sub-flavor that I should represent, from 0 to 3.
	 *            I'll be truthfully reported.
	 * @param cls
	 *            the native type for which I represent. Must be a valid
	 *            instance - will trigger a precondition failure if not.
	 */
	protected AbstractJavaType(JavaTypeFactory factory, int flavor, Class cls) {
		// Both checks run before registration, so a bad flavor or a null class never reaches the
		// factory.
		Assert.PreCondition(flavor >= 0 && flavor <= 3, "invalid JavaType flavor "+flavor);
		Assert.PreCondition(cls != null, "JavaType cannot represent a null class!");

		if (factory != null) {
			// The factory receives this instance before flavor and cls are assigned below, so
			// setJavaType must not read them from it.
			factory.setJavaType(cls, this);	// auto-register this
			this.factory = factory;
		}
		else {
			// With no factory given, getJavaTypeFactory returns the system instance, but this type
			// is not registered there.
			this.factory = JavaTypeFactory.getSystemInstance();	// anonymous factory
		}

		this.flavor = flavor;
		this.cls = cls;
	}


	// @see JavaType#getJavaTypeFactory()
	public JavaTypeFactory getJavaTypeFactory() {
		return this.factory;
	}


	// @see JavaType#getFlavor()
	public int getFlavor() {
		return this.flavor;
	}


	// @see JavaType#getJavaClass()
	public Class getJavaClass() {
		return cls;
	}

}
