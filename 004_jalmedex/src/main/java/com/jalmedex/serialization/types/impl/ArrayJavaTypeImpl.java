/*
 * Describes an array type with flavor 2. It holds the JavaType of its elements and creates
 * ArrayBuilderImpl instances to assemble array values, while iteration is delegated to ArrayUtils.
 */
package com.jalmedex.serialization.types.impl;

import com.jalmedex.serialization.types.ArrayBuilder;
import com.jalmedex.serialization.types.ArrayJavaType;
import com.jalmedex.serialization.types.JavaFieldExtractor;
import com.jalmedex.serialization.types.JavaType;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.utils.ArrayUtils;
import com.jalmedex.utils.assertion.Assert;

import java.util.Iterator;

public class ArrayJavaTypeImpl extends AbstractJavaType implements
        ArrayJavaType {

    private JavaType compType;

    protected ArrayJavaTypeImpl(JavaTypeFactory factory, Class cls, final JavaType compType)
            throws TypesException {
        this(factory, cls, compType, null);
    }

    public ArrayJavaTypeImpl(JavaTypeFactory factory, Class cls,
            final JavaType compType, JavaFieldExtractor extractor)
            throws TypesException {
        super(factory, 2, cls);
        // A given component type takes precedence. Otherwise cls must be an array class, and its
        // component class is resolved through the factory with the optional extractor, so String[]
        // yields the factory's type for String.
        if(compType != null){
            this.compType = compType;
        }
        else {
            Assert.PreCondition(cls.isArray(),
                    "For ArrayType, either compType != null or cls.isArray must be true");
            this.compType = factory.getJavaType(cls.getComponentType(), extractor);
        }
    }

    public JavaType getComponentType() {
        return compType;
    }

    public Iterator iterator(Object array) throws TypesException {
        return ArrayUtils.arrayIterator(array);
    }

    public ArrayBuilder getArrayBuilder(int initialCapacity,
            boolean strictlyUse, Class useTargetClass) throws TypesException {
        // A target class is used only when it is itself an array class, for example String[] in
        // place of an Object[] cls. Anything else falls back to cls.
        Class cls2use = (useTargetClass != null && useTargetClass.isArray()) ? useTargetClass : cls;
        return new ArrayBuilderImpl(cls2use, initialCapacity, strictlyUse);
    }

}
