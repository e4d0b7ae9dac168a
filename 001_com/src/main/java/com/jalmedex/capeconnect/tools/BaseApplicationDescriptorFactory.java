/*
 * Assembles an enabled application descriptor for a Java class target from a WSDL location, a
 * binding name, an interface name and a description. The adapter parameters name the target
 * JavaClass and set the activation policy to "request". The WSDL carries exactly one target
 * mapping, which links the binding to the interface and starts with an empty method-renaming map,
 * and the serialization config is a new default instance.
 */
package com.jalmedex.capeconnect.tools;

import com.jalmedex.capeconnect.application.config.ActivationConfig;
import com.jalmedex.capeconnect.application.config.AdapterInstanceParams;
import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
import com.jalmedex.capeconnect.application.config.SerializationConfig;
import com.jalmedex.capeconnect.application.config.Wsdl;
import com.jalmedex.capeconnect.application.config.WsdlTargetMapping;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Creates an ApplicationDescriptor for a java class target</p>
 */
public class BaseApplicationDescriptorFactory {

  public static ApplicationDescriptor create(String wsdlLocation, String bindingName, String interfaceName, String description, Map initParams) {
    
    ApplicationDescriptor _result = new ApplicationDescriptor();
    AdapterInstanceParams aParams = new AdapterInstanceParams();
    ActivationConfig activationCfg = new ActivationConfig();
    SerializationConfig serialCfg = new SerializationConfig();
    activationCfg.setPolicy("request");
    aParams.setActivationConfig(activationCfg);
    aParams.setTargetName("JavaClass");
    Wsdl wsdl = new Wsdl();
    wsdl.setLocation(wsdlLocation);
    WsdlTargetMapping[] targetMappings = new WsdlTargetMapping[]{new WsdlTargetMapping()};
    targetMappings[0].setBindingName(bindingName);
    targetMappings[0].setInterfaceName(interfaceName);
    // The map starts empty, so the mapping has no method renamings configured.
    Map _methodRenamingMap = new HashMap();
    targetMappings[0].setMethodRenamings(_methodRenamingMap);
    wsdl.setTargetMappings(targetMappings);
    _result.setEnabled(true);
    _result.setDescription(description);
    _result.setWsdl(wsdl);
    _result.setAdapterParams(aParams);

    // initial parameters are only set when given
    if (initParams != null)
    {
      _result.setInitParams(initParams);
    }
    _result.setSerializationConfig(serialCfg);
    return _result;
  }
  
}
