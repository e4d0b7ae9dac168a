/*
 * Declares the hooks a ServiceInfoBuilder extension implements to take part in turning a
 * javax.wsdl Definition into ServiceInfo metadata. Apart from init, which hands over the builder,
 * the methods come in begin/end pairs. Each pair takes a WSDL element together with the metadata
 * object that stands for it, and each may throw MetaDataException. The pairs follow WSDL nesting:
 * definition, service and port, then port type and binding, each with its operations, inputs,
 * outputs and faults.
 */
package com.jalmedex.capeconnect.application.metadata.wsdl;

import com.jalmedex.capeconnect.application.metadata.BindingInfo;
import com.jalmedex.capeconnect.application.metadata.FaultInfo;
import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;
import com.jalmedex.capeconnect.application.metadata.MetaDataException;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.application.metadata.PortInfo;
import com.jalmedex.capeconnect.application.metadata.ServiceInfo;

import javax.wsdl.Binding;
import javax.wsdl.BindingFault;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.BindingOutput;
import javax.wsdl.Definition;
import javax.wsdl.Fault;
import javax.wsdl.Input;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;

/**
 * Only init lacks a MetaDataException clause, so an implementation's setup must handle its own
 * failures.
 */
public interface ServiceInfoBuilderSpi
{
	/**
	 * Lifecycle entry point so that the builder can customize an appropriate
	 * context for this particular builder. For example, if there's a WSDLReader 
	 * involved, this is where we'd want to register any custom extensions.
	 * 
	 * @param aServiceInfoBuilder the builder we'll be performing service with
	 */
	void init(ServiceInfoBuilder aServiceInfoBuilder);
	
	// lifecycle methods
	
	void beginDefinition(Definition aWsdlDef)
		throws MetaDataException;
	
	/**
	 * Unlike beginDefinition, this receives the ServiceInfo array as well, so work that needs
	 * every service of the definition fits here.
	 */
	void endDefinition(Definition aWsdlDef, ServiceInfo[] aServiceInfos)
		throws MetaDataException;
	
	// service methods
	
	void beginService(Service aWsdlSvc, ServiceInfo aServiceInfo)
		throws MetaDataException;
	
	void endService(Service aWsdlSvc, ServiceInfo aServiceInfo)
		throws MetaDataException;
	
	// port methods
	
	void beginPort(Port aWsdlPort, PortInfo aPortInfo)
		throws MetaDataException;
	
	void endPort(Port aWsdlPort, PortInfo aPortInfo)
		throws MetaDataException;
	
	// port type methods
	
	void beginPortType(PortType aWsdlPortType, BindingInfo aBindingInfo)
		throws MetaDataException;
	
	/**
	 * A port type is paired with a BindingInfo rather than a metadata type of its own, so the
	 * port-type and binding hooks both work on BindingInfo.
	 */
	void endPortType(PortType aWsdlPortType, BindingInfo aBindingInfo)
		throws MetaDataException;
	
	/**
	 * The abstract port-type operation and the binding operation both map to OperationInfo; only
	 * the type of the first argument tells the two sides apart.
	 */
	void beginPortTypeOperation(Operation aWsdlPTOper, OperationInfo aOperInfo)
		throws MetaDataException;
	
	void endPortTypeOperation(Operation aWsdlPTOper, OperationInfo aOperInfo)
		throws MetaDataException;
	
	/**
	 * Inputs and outputs share InputOutputInfo, on the port-type side and on the binding side
	 * alike.
	 */
	void beginPortTypeInput(Input aWsdlInput, InputOutputInfo anInputInfo)
		throws MetaDataException;
	
	void endPortTypeInput(Input aWsdlInput, InputOutputInfo anInputInfo)
		throws MetaDataException;

	void beginPortTypeOutput(Output aWsdlOutput, InputOutputInfo anOutputInfo)
		throws MetaDataException;
	
	void endPortTypeOutput(Output aWsdlOutput, InputOutputInfo anOutputInfo)
		throws MetaDataException;
	
	/**
	 * The port-type fault maps to FaultInfo, the same type that beginBindingFault receives for
	 * binding faults.
	 */
	void beginPortTypeFault(Fault aWsdlPTFault, FaultInfo aFaultInfo)
		throws MetaDataException;
	
	void endPortTypeFault(Fault aWsdlPTFault, FaultInfo aFaultInfo)
		throws MetaDataException;
	
	// binding methods
	
	void beginBinding(Binding aWsdlBinding, BindingInfo aBindingInfo)
		throws MetaDataException;

	void endBinding(Binding aWsdlBinding, BindingInfo aBindingInfo)
		throws MetaDataException;

	/**
	 * Takes the same OperationInfo type as beginPortTypeOperation, paired here with the
	 * BindingOperation instead of the abstract Operation.
	 */
	void beginBindingOperation(BindingOperation aWsdlBindOper, OperationInfo aOperInfo)
		throws MetaDataException;
	
	void endBindingOperation(BindingOperation aWsdlBindOper, OperationInfo aOperInfo)
		throws MetaDataException;
	
	void beginBindingOperationInput(BindingInput aWsdlBindInput, InputOutputInfo anInputInfo)
		throws MetaDataException;
	
	void endBindingOperationInput(BindingInput aWsdlBindInput, InputOutputInfo anInputInfo)
		throws MetaDataException;
	
	void beginBindingOperationOutput(BindingOutput aWsdlBindOutput, InputOutputInfo anOutputInfo)
		throws MetaDataException;
	
	void endBindingOperationOutput(BindingOutput aWsdlBindOutput, InputOutputInfo anOutputInfo)
		throws MetaDataException;
	
	void beginBindingFault(BindingFault aWsdlBindFault, FaultInfo aFaultInfo)
		throws MetaDataException;
	
	void endBindingFault(BindingFault aWsdlBindFault, FaultInfo aFaultInfo)
		throws MetaDataException;
}
