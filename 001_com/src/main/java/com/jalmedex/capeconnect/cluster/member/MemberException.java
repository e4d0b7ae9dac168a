/*
 * Exception for cluster member operations, carrying a ResourceKey and optional message arguments
 * that resolve against a localized bundle, plus an optional cause. Every constructor forwards
 * unchanged to the matching CCException constructor. The class adds only its own bundle, built
 * from the shared member bundle name with CCException.BUNDLE passed alongside, and returns it from
 * getDefaultResourceBundle.
 */
package com.jalmedex.capeconnect.cluster.member;

import com.jalmedex.resource.CCResourceBundle;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.exception.CCException;
import com.jalmedex.utils.resource.SimpleResourceBundle;

/**
 * The is a general exception class for the rest of the CapeConnect
 * package.
 *
 */
public class MemberException extends CCException
{
    /**
     * A Resource bundle for this exceptions localized messages.
     */
    public final static CCResourceBundle BUNDLE =
        new SimpleResourceBundle(
            MemberConstants.MEMBER_RESOURCE_BUNDLE_NAME,
            CCException.BUNDLE);

    ////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////

    public MemberException()
    {
        super();
    }

    public MemberException(ResourceKey key)
    {
        super(key);
    }

    public MemberException(ResourceKey key, Object [] args)
    {
        super(key, args);
    }

    public MemberException(ResourceKey key, Throwable cause)
    {
        super(key, cause);
    }

    public MemberException(ResourceKey key, Object [] messageArgs,
            Throwable cause)
    {
        super(key, messageArgs, cause);
    }

    /**
     * Lets the caller name the bundle explicitly instead of relying on the default one.
     */
    public MemberException(CCResourceBundle resourceBundle,
                                   ResourceKey key,
                                   Object [] messageArgs,
                                   Throwable cause)
    {
        super(resourceBundle, key, messageArgs, cause);
    }

    /**
     * The last two arguments record a source file name and line number, which are passed on to
     * CCException with the rest.
     */
    public MemberException(ResourceKey resourceKey, Object [] messageArgs,
                                   Throwable cause,
                                   String sourceFile, int sourceLine)
    {
        super(resourceKey, messageArgs, cause, sourceFile, sourceLine);
    }

    public MemberException(CCResourceBundle resourceBundle,
                                   ResourceKey key,
                                   Object [] messageArgs,
                                   Throwable cause,
                                   String sourceFile, int sourceLine)
    {
        super(resourceBundle, key, messageArgs, cause, sourceFile, sourceLine);
    }

    /**
     * This class and ComponentException both build their bundle from the same
     * MEMBER_RESOURCE_BUNDLE_NAME, so their keys resolve under one bundle name.
     */
    protected CCResourceBundle getDefaultResourceBundle()
    {
        return BUNDLE;
    }
}
