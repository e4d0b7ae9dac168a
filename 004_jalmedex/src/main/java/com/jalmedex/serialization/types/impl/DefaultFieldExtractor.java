package com.jalmedex.serialization.types.impl;

import com.jalmedex.serialization.types.JavaField;
import com.jalmedex.serialization.types.JavaFieldExtractor;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.types.javabean.JavaBeanFieldExtractor;
import com.jalmedex.serialization.types.reflection.ReflectionFieldExtractor;

import java.beans.BeanInfo;

public class DefaultFieldExtractor implements JavaFieldExtractor {

    public JavaField[] extractFields(JavaTypeFactory factory, final Class javaClass)
            throws TypesException {
        JavaField[] fields = null;
        // try a JavaBean
        try {
            // JavaBean introspection is tried first; any exception here, including one from bean
            // extraction, falls through to reflection.
            BeanInfo beanInfo = JavaBeanFieldExtractor.getBeanInfo(javaClass, true);
            if (beanInfo != null) {
                JavaBeanFieldExtractor extractor = new JavaBeanFieldExtractor();
                fields = extractor.extractFields(factory, javaClass);
            }
        } catch (Exception e) {
            // ignored; reflection is used below instead
        }

        // if we don't have a JavaBean by this point just do a raw reflection based parse of the class.
        if (fields == null) {
            ReflectionFieldExtractor extractor = new ReflectionFieldExtractor();
            fields = extractor.extractFields(factory, javaClass);
        }
        return fields;
    }
}
