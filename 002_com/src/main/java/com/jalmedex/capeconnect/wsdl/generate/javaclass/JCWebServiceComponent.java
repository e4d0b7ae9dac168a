/*
 * Java-class web service component. When constructed, it creates its own JCComponentGenerator and
 * hands it a reference to itself, so the generator can read this component's name, class and
 * definition. Every getComponentGenerator call returns that same generator instance.
 */
package com.jalmedex.capeconnect.wsdl.generate.javaclass;

import com.jalmedex.capeconnect.wsdl.generate.AbstractWebServiceComponent;
import com.jalmedex.capeconnect.wsdl.generate.ComponentGenerator;
import com.jalmedex.capeconnect.wsdl.generate.WebServiceDefinition;
import com.jalmedex.capeconnect.wsdl.generate.doclets.ArgumentRetriever;
import com.jalmedex.capeconnect.wsdl.generate.types.TypeGenerator;

public class JCWebServiceComponent extends AbstractWebServiceComponent {

  private ComponentGenerator _componentGenerator;

  public JCWebServiceComponent(WebServiceDefinition wsd, ArgumentRetriever retriever, TypeGenerator typeGen) {
    super(wsd);
    _componentGenerator = new JCComponentGenerator(this, retriever, typeGen);
  }

  public ComponentGenerator getComponentGenerator() {
    return _componentGenerator;
  }

}
