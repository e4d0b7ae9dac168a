/*
 * Exception for failures in cluster components. For example, ClusterUtils throws it with a
 * ResourceKey and the URISyntaxException as cause when a component or member URI cannot be built.
 * It mirrors MemberException: every constructor forwards to CCException, and its own BUNDLE is
 * created from the same member bundle name, so both exception types resolve keys under one bundle
 * name while staying separate types for catch clauses.
 */
package com.jalmedex.capeconnect.cluster.member.component;

import com.jalmedex.capeconnect.cluster.member.MemberConstants;
import com.jalmedex.resource.CCResourceBundle;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.exception.CCException;
import com.jalmedex.utils.resource.SimpleResourceBundle;

/**
 *
 * The is a general exception class for the rest of the CapeConnect
 * package.
 */
public class ComponentException extends CCException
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

    public ComponentException()
    {
        super();
    }

    public ComponentException(ResourceKey key)
    {
        super(key);
    }

    public ComponentException(ResourceKey key, Object [] args)
    {
        super(key, args);
    }

    /**
     * Used by ClusterUtils.createComponentURI, which wraps the URISyntaxException under its
     * bad-URI key.
     */
    public ComponentException(ResourceKey key, Throwable cause)
    {
        super(key, cause);
    }

    /**
     * Used by ClusterUtils.getMemberURI, which passes the offending component URI as the single
     * message argument.
     */
    public ComponentException(ResourceKey key, Object [] messageArgs,
            Throwable cause)
    {
        super(key, messageArgs, cause);
    }

    public ComponentException(CCResourceBundle resourceBundle,
                                   ResourceKey key,
                                   Object [] messageArgs,
                                   Throwable cause)
    {
        super(resourceBundle, key, messageArgs, cause);
    }

    public ComponentException(ResourceKey resourceKey, Object [] messageArgs,
                                   Throwable cause,
                                   String sourceFile, int sourceLine)
    {
        super(resourceKey, messageArgs, cause, sourceFile, sourceLine);
    }

    /**
     * Fullest form: an explicit bundle plus the source file and line, all handed to CCException as
     * given.
     */
    public ComponentException(CCResourceBundle resourceBundle,
                                   ResourceKey key,
                                   Object [] messageArgs,
                                   Throwable cause,
                                   String sourceFile, int sourceLine)
    {
        super(resourceBundle, key, messageArgs, cause, sourceFile, sourceLine);
    }

    protected CCResourceBundle getDefaultResourceBundle()
    {
        return BUNDLE;
    }
}
