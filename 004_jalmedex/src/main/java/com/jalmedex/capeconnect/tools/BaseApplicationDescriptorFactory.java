/*
 * Assembles an enabled ApplicationDescriptor for a service implemented by a Java class: activation
 * is per request, the adapter target is "JavaClass", and the WSDL at the given location gets
 * exactly one mapping from the binding name to the interface name with an empty method renaming
 * map. Serialization uses a default SerializationConfig, and init params are attached only when
 * supplied.
 */
package com.jalmedex.capeconnect.tools;

import com.jalmedex.capeconnect.application.config.ActivationConfig;
import com.jalmedex.capeconnect.application.config.ActivationPolicy;
import com.jalmedex.capeconnect.application.config.AdapterInstanceParams;
import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
import com.jalmedex.capeconnect.application.config.SerializationConfig;
import com.jalmedex.capeconnect.application.config.Wsdl;
import com.jalmedex.capeconnect.application.config.WsdlTargetMapping;

import java.util.HashMap;
import java.util.Map;

/**
 * Generic factory for creation of pojo-backed services
 *
 */
public class BaseApplicationDescriptorFactory
{
   /**
    * A static helper rather than an implementation of ApplicationDescriptorFactory; every call
    * builds new descriptor, adapter, activation, WSDL and mapping objects, so results share no
    * state.
    */
   public static ApplicationDescriptor create(
            String wsdlLocation,
            String bindingName,
            String interfaceName,
            String description,
            Map initParams)
        {
            ApplicationDescriptor _result = new ApplicationDescriptor();
            AdapterInstanceParams aParams = new AdapterInstanceParams();
            ActivationConfig activationCfg = new ActivationConfig();
            SerializationConfig serialCfg = new SerializationConfig();

            activationCfg.setPolicy(ActivationPolicy.INSTANCE_REQUEST);
            aParams.setActivationConfig(activationCfg);
            aParams.setTargetName("JavaClass");

            Wsdl wsdl = new Wsdl();
            wsdl.setLocation(wsdlLocation);

            // A single-element array: the descriptor binds exactly one WSDL binding to one
            // interface.
            WsdlTargetMapping[] targetMappings = { new WsdlTargetMapping() };
            targetMappings[0].setBindingName(bindingName);
            targetMappings[0].setInterfaceName(interfaceName);

            // An empty renaming map is set rather than leaving it unset, so each WSDL operation
            // keeps its method name unless a caller later fills this map.
            Map _methodRenamingMap = new HashMap();
            targetMappings[0].setMethodRenamings(_methodRenamingMap);
            wsdl.setTargetMappings(targetMappings);

            _result.setEnabled(true);
            _result.setDescription(description);
            _result.setWsdl(wsdl);
            _result.setAdapterParams(aParams);
            // With null initParams setInitParams is not called, leaving whatever the descriptor
            // holds by default.
            if (initParams != null)
            {
                _result.setInitParams(initParams);
            }
            _result.setSerializationConfig(serialCfg);

            return _result;

        }
}
