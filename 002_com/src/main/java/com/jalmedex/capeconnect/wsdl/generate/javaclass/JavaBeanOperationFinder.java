/*
 * Narrows the inherited reflection-based operation search to the methods that the JavaBeans
 * Introspector reports for the class. On the first getOperations call it fills validMethodList
 * from the BeanInfo method descriptors and then runs the superclass search. The addMethod override
 * forwards a method to the superclass only when the method is in that list. If introspection
 * fails, a warning is logged and the list stays empty, so every addMethod call is dropped. The
 * result is cached, so later calls return the same array.
 */
package com.jalmedex.capeconnect.wsdl.generate.javaclass;

import com.jalmedex.capeconnect.wsdl.generate.Operation;
import com.jalmedex.capeconnect.wsdl.generate.doclets.ArgumentRetriever;
import com.jalmedex.capeconnect.wsdl.generate.types.DataTypeFactory;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

public class JavaBeanOperationFinder extends ReflectionOperationFinder {
  private static final Logger logger = LogControl.getLogger(JavaBeanOperationFinder.class);

  private Operation[] operations;
  /**
   * Filled once, during the first getOperations call; it must be complete before the superclass
   * search runs, since addMethod checks against it.
   */
  private Collection validMethodList = new ArrayList(20);

  public JavaBeanOperationFinder(DataTypeFactory factory, Class cls, ArgumentRetriever argRetriever) {
    super(factory, cls, argRetriever);
  }

  public Operation[] getOperations() {
    if (operations == null) {
      Class cls = getRepresentedClass();

      try {
        BeanInfo beanInfo = Introspector.getBeanInfo(cls);

        if (beanInfo != null) {
          MethodDescriptor[] mds = beanInfo.getMethodDescriptors();

          if (mds != null) {
            getBeanMethods(mds);
          }
        }
      }
      catch (IntrospectionException e) {    // log exception cause
        logger.warning(new StringBuffer().append("failed to introspect class: ").append(cls.getName()).append(": ").append(e.getMessage()).toString());
      }
      // Must come after getBeanMethods, because the addMethod override filters against the list
      // that call fills.
      operations = super.getOperations();
    }
    return operations;
  }

  protected void getBeanMethods(MethodDescriptor[] mds) {
    if (mds != null) {
      for (int i = 0; i < mds.length; i++) {
        validMethodList.add(mds[i].getMethod());
      }
    }
  }

  protected void addMethod(Set set, Method method) {
    // Method.equals compares declaring class, name, parameter types and return type, so a Method
    // found by reflection matches the descriptor's Method for the same declaration.
    if (validMethodList.contains(method)) {
      super.addMethod(set, method);
    }
  }
}
