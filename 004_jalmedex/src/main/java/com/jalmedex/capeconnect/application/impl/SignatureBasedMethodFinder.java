/*
 * Indexes a class's public methods in two maps, one keyed by the string form of each method's
 * signature and one by method name joined to parameter count, and answers lookups from the first
 * map with the second as fallback. Both maps are filled once at construction and only read
 * afterwards, except when the target-object lookup sees a different class. In that case it builds
 * a fresh finder and takes over its class and maps, all under this instance's lock.
 */
package com.jalmedex.capeconnect.application.impl;

import com.jalmedex.capeconnect.application.metadata.MetaDataFactory;
import com.jalmedex.capeconnect.application.metadata.MethodSignature;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * signature based method finder
 *
 */
public class SignatureBasedMethodFinder
{
    private static final Logger logger = LogControl.getLogger(SignatureBasedMethodFinder.class);

    private Class targetClass;
    private Map signatureMap;
    private Map nameArgCountMap;

    /**
     * factory method
     */
    public static SignatureBasedMethodFinder createFinderFor(Class aClass)
    {
        return new SignatureBasedMethodFinder(aClass,true);
    }

    /**
     * constructor
     */
    protected SignatureBasedMethodFinder(Class aClazz, boolean convertPrimitiveToWrappers)
    {
        targetClass = aClazz;
        signatureMap = CollectionsFactory.createMap(17);
        nameArgCountMap = CollectionsFactory.createMap(17);
        Method[] _publicMethods = targetClass.getMethods();
        for( int i=0; i<_publicMethods.length; i++ )
        {
            Method _m = _publicMethods[i];
            {
                // The factory always passes true here, so every finder it creates builds
                // signatures with that conversion applied.
                MethodSignature _signature = MetaDataFactory.newInstance().createMethodSignature(_m, convertPrimitiveToWrappers );
                signatureMap.put( _signature.toString(), _m );
                // For example, a method named format with two parameters is stored under
                // "format2"; overloads that share name and count overwrite each other, so only the
                // last one put survives.
                nameArgCountMap.put( _m.getName() + _m.getParameterTypes().length, _m );
            }
        }
    }

    /**
     * find method given a signature, falling back to name and argument count
     */
    public synchronized Method findMethod(MethodSignature aMethodSignature)
    {
        Method _result = (Method)signatureMap.get(aMethodSignature.toString());
        if( _result == null )
        {
            _result = (Method)nameArgCountMap.get(aMethodSignature.getMethodName() + aMethodSignature.getArgCount() );
        }
        return _result;
    }

    /**
     * find method given a target object
     */
    public synchronized Method findMethod(MethodSignature aMethodSignature, Object aTargetObject)
    {
        // Class objects are compared by identity, so a same-named class from another class loader
        // counts as a mismatch; a null target throws NullPointerException here.
        if( targetClass == aTargetObject.getClass() )
        {
            return findMethod(aMethodSignature);
        }
        else
        {
            if( logger.isDebugEnabled() )
            {
                logger.debug( "target instance class and cached class do not match\n" + aTargetObject.getClass()+", "+aTargetObject.getClass().getClassLoader()+"\n"+targetClass+", "+targetClass.getClassLoader());
            }
            SignatureBasedMethodFinder _newFinder = createFinderFor( aTargetObject.getClass() );
            // All three fields are replaced, so a later call with the old class triggers another
            // rebuild.
            targetClass = _newFinder.targetClass;
            signatureMap = _newFinder.signatureMap;
            nameArgCountMap = _newFinder.nameArgCountMap;
            return findMethod(aMethodSignature);
        }
    }
}
