package com.jalmedex.capeconnect.application.metadata.wsdl;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
import com.jalmedex.capeconnect.application.config.Wsdl;
import com.jalmedex.capeconnect.application.config.WsdlFaultMappings;
import com.jalmedex.capeconnect.application.config.WsdlSimpleFaultMapping;
import com.jalmedex.capeconnect.application.config.WsdlSimpleFaultMappings;
import com.jalmedex.capeconnect.application.metadata.ArgumentInfo;
import com.jalmedex.capeconnect.application.metadata.BindingInfo;
import com.jalmedex.capeconnect.application.metadata.BindingTypeProvider;
import com.jalmedex.capeconnect.application.metadata.FaultInfo;
import com.jalmedex.capeconnect.application.metadata.Faults;
import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;
import com.jalmedex.capeconnect.application.metadata.MetaDataException;
import com.jalmedex.capeconnect.application.metadata.MetaDataFactory;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.application.metadata.PortInfo;
import com.jalmedex.capeconnect.application.metadata.ServiceInfo;
import com.jalmedex.capeconnect.application.metadata.impl.FaultsImpl;
import com.jalmedex.capeconnect.wsdl.WSDLUtils;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.ArrayUtils;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.assertion.Assert;
import com.jalmedex.utils.collections.CollectionsFactory;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Schema;
import com.jalmedex.xml.schema.som.SchemaManager;
import com.jalmedex.xml.schema.som.XsdElement;
import com.jalmedex.xml.schema.som.XsdSchemaType;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.wsdl.Binding;
import javax.wsdl.BindingFault;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.BindingOutput;
import javax.wsdl.Definition;
import javax.wsdl.Fault;
import javax.wsdl.Import;
import javax.wsdl.Input;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

/**
 * This class takes a wsdl Url and generates a ServiceInfo object based on it.
 *
 */
public class ServiceInfoBuilder {
    private static final Logger logger = LogControl.getLogger(ServiceInfoBuilder.class);
    private static final ArgumentInfo[] NO_ARGS = new ArgumentInfo[0];
    private static final I18NHelper resources = I18NHelper.getInstance(ServiceInfoBuilder.class);
    private final Definition definition;
    private final SchemaManager schemaManager;
    private final MetaDataFactory metadataFactory;
    private final URL wsdl;
    private final Wsdl wsdlConfig;
    private ServiceInfoBuilderSpi[] spis;

    public ServiceInfoBuilder(URL wsdlLocation) throws MetaDataException {
        this(wsdlLocation, null);
    }

    public ServiceInfoBuilder(URL wsdlLocation, Wsdl wsdlConfig) throws MetaDataException {
        this(wsdlLocation, null, wsdlConfig, null);
    }

    public ServiceInfoBuilder(URL wsdlLocation, Definition definition, Wsdl wsdlConfig, SchemaManager schemaManager) throws MetaDataException {
        this.wsdl = wsdlLocation;

        // if we don't require a specific wsdl configuration
        // then check to see if we're running in the context of an application.  
        // If so, then use the config of the application.  Otherwice, we'll
        // have to assume that everything is set up in the wsdl and the config
        // is missing
        if (wsdlConfig == null) {
            // The configuration is taken in turn from the explicit argument, then the current
            // application's descriptor, then an empty Wsdl. This way wsdlConfig is never null
            // afterwards.
            ApplicationContext context =
                CallContextFactory.getCurrentContext().getApplicationContext();
            if (context != null) {
                ApplicationDescriptor desc = context.getApplicationDescr();
                if (desc != null) {
                    wsdlConfig = desc.getWsdl();
                }
            }
            if (wsdlConfig == null) {
                wsdlConfig = new Wsdl();
            }
        }
        this.wsdlConfig = wsdlConfig;
        this.metadataFactory = MetaDataFactory.newInstance();


        // if we aren't given a schema manager, then we have to build one
        // from the wsdl (parsing the wsdl if no definition is given).
        // Otherwice, we use what we're given.
        if (schemaManager == null) {
            try {
                // A caller-supplied definition is used as is. Only when no schema manager is
                // supplied are the schemas parsed, and the WSDL is parsed only if no definition
                // was supplied either.
                if (definition == null) {
                    definition = WSDLUtils.parseWSDL(wsdlLocation.toExternalForm());
                }
                // This will parse out all of the schemas in the WSDL
                // document.
                schemaManager = SchemaManager.newInstance();
                WSDLUtils.parseSchemas(definition, schemaManager);
            } catch (WSDLException exp) {
                throw new MetaDataException(resources.msg("serviceinfobuilder.error.cannotparsewsdl", exp.getMessage()), exp);
            }
        }
        // If a schema manager was supplied without a definition, the definition stays null and
        // both build methods throw.
        this.definition = definition;
        this.schemaManager = schemaManager;

        // This runs last, so the builder passed to the registry already has its definition, schema
        // manager and configuration set.
        this.spis = ExtensionHandlerRegistry.getServiceInfoBuilderSpiList(this);
    }

    public Definition getDefinition() {
        return definition;
    }

    public SchemaManager getSchemaManager() {
        return schemaManager;
    }

    public URL getWsdlLocation() {
        return wsdl;
    }

    public MetaDataFactory getMetaDataFactory() {
        return metadataFactory;
    }

    /**
     * This is used by the deployment process to set the description
     * of the entire service (application) into the wsdl.
     */
    public ServiceInfo buildServerServiceInfo(String appName) throws MetaDataException {
        // ensure that the wsdl exists
        if (definition == null) {
            throw new MetaDataException(resources.msg("serviceinfobuilder.error.nodefinitions", wsdl));
        }

        // beginDefinition runs before the service check. If no services are found, the exception
        // is thrown and endDefinition is never called.
        for (int i = 0; i < spis.length; i++) {
            spis[i].beginDefinition(definition);
        }

        // ensure that the list of services exists
        Map services = getServices(definition);
        if (services == null || services.size() == 0) {
            throw new MetaDataException(resources.msg("serviceinfobuilder.error.noservices"));
        }

        // create an empty Application Info to accumulate the contributions from each
        // service
        ServiceInfo result = metadataFactory.createServiceInfo(wsdl, new QName(definition.getTargetNamespace(), appName));

        // for each service in the wsdl, build the wsdl service info and
        // and collect the result.
        Service service;
        Iterator iter = services.keySet().iterator();
        while (iter.hasNext()) {
            service = (Service) services.get(iter.next());
            for (int i = 0; i < spis.length; i++) {
                spis[i].beginService(service, result);
            }

            Map ports = service.getPorts();
            // Services without ports are skipped. For them beginService has run but endService has
            // not.
            if (ports != null && ports.size() != 0) {
                buildPorts(service.getQName(), ports, result);

                for (int i = 0; i < spis.length; i++) {
                    spis[i].endService(service, result);
                }
            }
        }

        for (int i = 0; i < spis.length; i++) {
            spis[i].endDefinition(definition, new ServiceInfo[]{result});
        }

        return result;
    }

    /**
     * This is a helper method to convert the given wsdl Url into a ServiceInfo object.
     *
     * @param qName - to retrieve the correct service from the wsdl.
     * @return - the service info object for the service
     */
    public ServiceInfo buildServiceInfo(QName qName) throws MetaDataException {
        // ensure that the wsdl exists
        if (definition == null) {
            throw new MetaDataException(resources.msg("serviceinfobuilder.error.nodefinitions"));
        }

        for (int i = 0; i < spis.length; i++) {
            spis[i].beginDefinition(definition);
        }

        // ensure that the list of services exists
        Map services = getServices(definition);
        if (services == null || services.size() == 0) {
            throw new MetaDataException(resources.msg("serviceinfobuilder.error.noservices"));
        }

        // An exact QName match is tried first. The fallback takes the first service with the same
        // local name, and when several services share that name, HashMap order decides which one.
        Service service = (Service) services.get(qName);
        // The qName of the service and the qName of the service in the
        // wsdl may have differing namespaces but they must match in local
        // name.
        // So, if we have no service for this qName, then look for one
        // with a matching local name regardless of the namespace.
        if (service == null) {
            Iterator iter = services.values().iterator();
            while (iter.hasNext()) {
                Service item = (Service) iter.next();
                if (qName.getLocalPart().equals(item.getQName().getLocalPart())) {
                    service = item;
                    break;
                }
            }
        }
        if (service == null) {
            throw new MetaDataException(resources.msg("serviceinfobuilder.error.service.notfound",
                    qName.getLocalPart(), qName.getNamespaceURI()));
        }

        // ensure that the service contains at least one port
        Map ports = service.getPorts();
        if (ports == null || ports.size() == 0) {
            throw new MetaDataException(resources.msg("serviceinfobuilder.error.noports", qName.toString()));
        }

        // create an empty Application Info for the service.
        ServiceInfo result = metadataFactory.createServiceInfo(wsdl, service.getQName());

        for (int i = 0; i < spis.length; i++) {
            spis[i].beginService(service, result);
        }

        buildPorts(service.getQName(), ports, result);

        for (int i = 0; i < spis.length; i++) {
            spis[i].endService(service, result);
        }

        for (int i = 0; i < spis.length; i++) {
            spis[i].endDefinition(definition, new ServiceInfo[]{result});
        }

        return result;
    }

    /**
     * Imported definitions are merged before local ones, so a local service overwrites an imported
     * service with the same QName. The same holds between an import and its own imports.
     */
    private Map getServices(Definition definition) throws MetaDataException {
        Map result = new HashMap();
        getServices(definition, result);
        return result;
    }

    private void getServices(Definition definition, Map services) throws MetaDataException {
        // get imported services from import defn
        Map imports = definition.getImports();
        if (imports != null && imports.size() > 0) {
            Iterator iter = imports.values().iterator();
            while (iter.hasNext()) {
                Vector importList = (Vector) iter.next();
                Iterator vectorIter = importList.iterator();
                while (vectorIter.hasNext()) {
                    Import importDef = (Import) vectorIter.next();
                    Definition def = importDef.getDefinition();
                    if (def == null) {
                        continue;
                    }
                    getServices(def, services);
                }
            }
        }
        // get local services
        Map localServices = definition.getServices();
        if (localServices != null) {
            services.putAll(localServices);
        }
    }

    private void buildPorts(QName serviceName, Map ports, ServiceInfo result) throws MetaDataException {
        // Ports are visited in the iteration order of the ports map.
        Iterator portIter = ports.keySet().iterator();

        while (portIter.hasNext()) {
            Port port = (Port) ports.get(portIter.next());

            // fill in the portInfo for each port.
            PortInfo portInfo = buildPortInfo(result, port);
            if (portInfo != null) {
                portInfo.setServiceName(serviceName);
                result.addPortInfo(portInfo);
            }
        }
    }

    protected PortInfo buildPortInfo(ServiceInfo serviceInfo, Port port) throws MetaDataException {
        // Make sure that there is only one port extension
        List exts = port.getExtensibilityElements();
        // A port must carry exactly one extensibility element. Zero or more than one fails the
        // build.
        if (exts == null || exts.size() != 1) {
            throw new MetaDataException(resources.msg("serviceinfobuilder.error.port.no.extensibility", port.getName()));
        }

        PortInfo portInfo = null;
        // get the port's extension element
        ExtensibilityElement ext = (ExtensibilityElement) exts.get(0);

        // find a handler for the extension element.  If there isn't a handler
        // then we won't build anything yet.
        ExtensionHandler portExtHandler = ExtensionHandlerRegistry.getHandler(ext);
        // Without a registered handler for the port's extension, the port yields null and
        // buildPorts leaves it out.
        if (portExtHandler != null) {
            // get the portInfo from the handler's implementation
            portInfo = portExtHandler.handlePortExtension(port, ext);
            // The handler is expected to return a PortInfo whenever it exists.
            portInfo.setServiceInfo(serviceInfo);

            for (int i = 0; i < spis.length; i++) {
                spis[i].beginPort(port, portInfo);
            }

            // get the binding info (and all of it's operations, etc)
            BindingInfo bindingInfo = buildBindingInfo(portInfo, port.getBinding(), portExtHandler);
            if (bindingInfo != null) {
                // apply the configured parameter style to the binding.
                applyBindingStyle(bindingInfo, wsdlConfig.getParameterStyle());

                portInfo.setBindingInfo(bindingInfo);
            } else {
                // If the binding type provider declines the binding, the whole port is dropped.
                portInfo = null;
            }
        }

        return portInfo;
    }

    protected BindingInfo buildBindingInfo(PortInfo portInfo,
            Binding aBinding,
            ExtensionHandler bindingHandler) throws MetaDataException {
        // Get the binding provider spi
        BindingTypeProvider provider = bindingHandler.getBindingTypeProvider();

        BindingInfo bindingInfo = provider.createBindingInfo(aBinding.getQName());

        // the provider may not create a binding info for this binding
        if (bindingInfo == null) {
            return null;
        }

        PortType portType = aBinding.getPortType();

        // Make sure that the portType is found for the binding.
        // it has to be!
        if (portType == null) {
            // No port type for the binding!
            // The binding element is incomplete!
            throw new MetaDataException(resources.msg("serviceinfobuilder.error.missingporttype", aBinding.getQName()));
        }

        bindingInfo.setPortType(portType.getQName());
        bindingInfo.setPortInfo(portInfo);

        for (int i = 0; i < spis.length; i++) {
            spis[i].beginBinding(aBinding, bindingInfo);
        }

        // process the binding level extensions
        handleBindingExtensions(bindingInfo, aBinding, bindingHandler);

        // For each binding operation element in the binding,
        // retrieve the corresponding port type operation element.
        // Link the two together and generate the OperationInfo.
        List operations = aBinding.getBindingOperations();
        Iterator iter = operations.iterator();

        while (iter.hasNext()) {
            BindingOperation bindingOp = (BindingOperation) iter.next();
            OperationInfo op = buildOperationInfo(bindingInfo, bindingOp, portType, bindingHandler);
            if (op != null) {
                bindingInfo.addOperation(op);
            }
        }

        return bindingInfo;
    }

    protected OperationInfo buildOperationInfo(BindingInfo aBindingInfo,
            BindingOperation aBindingOperation,
            PortType aPortType,
            ExtensionHandler bindingHandler) throws MetaDataException {
        // Make sure that this operation exists in the porttype
        Operation portTypeOp = aBindingOperation.getOperation();

        // A binding operation whose port type operation cannot be resolved is skipped, not
        // reported.
        if (portTypeOp == null) {
            return null;
        }

        // get the operation name
        String bindingOpName = aBindingOperation.getName();

        // Get a general operation info object.  We will process and fill
        // in the fields.
        BindingTypeProvider provider = bindingHandler.getBindingTypeProvider();
        OperationInfo operationInfo = provider.createOperationInfo(bindingOpName);
        operationInfo.setBindingInfo(aBindingInfo);

        // Callbacks run in this order: port type operation begins, port type input and output are
        // built, binding operation extensions are applied, then the binding operation begins.
        // After that come its input and output, then the faults. The binding operation and port
        // type operation end together for each SPI in turn.
        for (int i = 0; i < spis.length; i++) {
            spis[i].beginPortTypeOperation(portTypeOp, operationInfo);
        }

        // process and load the porttype operation bits.
        processPortTypeOp(portTypeOp, operationInfo, bindingHandler);

        // extract the extensions from the operation and update the opInfo
        handleBindingOperationExtensions(aBindingOperation, aBindingInfo, operationInfo, bindingHandler);

        for (int i = 0; i < spis.length; i++) {
            spis[i].beginBindingOperation(aBindingOperation, operationInfo);
        }

        // This must follow processPortTypeOp, because the unbound-part check in
        // handleBindingOpInOutExtensions works on the arguments built from the port type messages.
        processBindingOp(aBindingOperation, operationInfo, bindingHandler);

        processFaults(portTypeOp, aBindingOperation, operationInfo, bindingHandler);

        for (int i = 0; i < spis.length; i++) {
            spis[i].endBindingOperation(aBindingOperation, operationInfo);
            spis[i].endPortTypeOperation(portTypeOp, operationInfo);
        }

        return operationInfo;
    }

    protected void processPortTypeOp(Operation portTypeOp,
            OperationInfo opInfo,
            ExtensionHandler bindingHandler) throws MetaDataException {
        BindingTypeProvider provider = bindingHandler.getBindingTypeProvider();

        // Get the input parameter
        Input portInput = portTypeOp.getInput();

        // Get the output parameter
        Output portOutput = portTypeOp.getOutput();

        if (portInput != null) {
            // There is a porttype input parameter.  Determine the name.
            String name = portInput.getName();
            if (name == null) {
                // The default input name gets the suffix "Request" only when the operation also
                // has an output. For example, getQuote becomes getQuoteRequest, but a one-way
                // getQuote stays getQuote.
                name = opInfo.getName() + (portOutput == null ? "" : "Request");
            }

            Message inputMessage = portInput.getMessage();
            ArgumentInfo[] inArgs = getArgsFromMessage(inputMessage);
            InputOutputInfo inputInfo = provider.createInputOutputInfo(name, true);

            inputInfo.setArgs(inArgs);
            if (inputMessage != null) {
                inputInfo.setMessageName(inputMessage.getQName());
            }

            opInfo.setInput(inputInfo);

            for (int i = 0; i < spis.length; i++) {
                spis[i].beginPortTypeInput(portInput, inputInfo);
                spis[i].endPortTypeInput(portInput, inputInfo);
            }
        }

        if (portOutput != null) {
            // There is port type output parameter.  Determine the name
            String name = portOutput.getName();
            if (name == null) {
                // The default output name gets the suffix "Response" only when the operation also
                // has an input, mirroring the input naming above.
                name = opInfo.getName() + (portInput == null ? "" : "Response");
            }

            Message outputMessage = portOutput.getMessage();
            ArgumentInfo[] outArgs = getArgsFromMessage(outputMessage);
            InputOutputInfo outputInfo = provider.createInputOutputInfo(name, false);

            outputInfo.setArgs(outArgs);
            if (outputMessage != null) {
                outputInfo.setMessageName(outputMessage.getQName());
            }

            opInfo.setOutput(outputInfo);

            for (int i = 0; i < spis.length; i++) {
                spis[i].beginPortTypeOutput(portOutput, outputInfo);
                spis[i].endPortTypeOutput(portOutput, outputInfo);
            }
        }

        // fill in the parm order of each arg
        List parameterOrder = portTypeOp.getParameterOrdering();

        // Get the method signature in the right order
        buildMethodArgList(opInfo, parameterOrder, null);
    }

    /**
     * This method will persist the correct method argument lists and the
     * return value to the given operation info.  It uses the parameter
     * ordering to wsdl to correctly order the parameters and detect
     * the return value argument.
     *
     * @param aOperationInfo - the operation to process. Cannot be null.
     *
     * @param aParameterOrder - the parameter order used to order the
     *        arguments.  This can be null.
     *
     * @param returnName - when more than one output part remains, use
     *        this name to pick the output part that becomes the return
     *        value.  This can be null.
     */
    public void buildMethodArgList(OperationInfo aOperationInfo,
            List aParameterOrder,
            String returnName) throws MetaDataException {
        // retrieve all of the input and output parts in no particular order,
        // copy them into a map so that we can pull matching pairs of input/output
        // parts into a single out parameter that is also used as a return.
        ArgumentInfo[] inArgs = getInputArgs(aOperationInfo);
        ArgumentInfo[] outArgs = getOutputArgs(aOperationInfo);
        Map inArgsMap = getArgsMap(inArgs);
        Map outArgsMap = getArgsMap(outArgs);

        // Signature arguments are built in three passes: names from parameterOrder first, then
        // unlisted inputs, then leftover outputs. Whatever output is not used as a parameter may
        // become the return value.
        List signatureArgs = new ArrayList(inArgs.length);
        // this should work for both null and 0 aParameterOrder
        // process the parameters in the order that they were listed.
        // for each one, try to remove a corresponding in and out parm.
        // If a matching pair is found, add the input parameter as an inOut
        // parm. Otherwise, add the found parm.
        if (aParameterOrder != null && aParameterOrder.size() > 0) {
            ArgumentInfo inArg;
            ArgumentInfo outArg;
            String paramName;

            int size = aParameterOrder.size();
            for (int i = 0; i < size; i++) {
                paramName = (String) aParameterOrder.get(i);
                // Each name is removed from both maps, so a part listed in parameterOrder is
                // consumed exactly once. The two postconditions below depend on this.
                inArg = (ArgumentInfo) inArgsMap.remove(paramName);
                outArg = (ArgumentInfo) outArgsMap.remove(paramName);
                if (inArg != null) {
                    // always try to detect an inout first.
                    if (isInOutParameter(aOperationInfo, inArg, outArg)) {
                        inArg.setParameterMode(ParameterMode.INOUT);
                        outArg.setParameterMode(ParameterMode.INOUT);
                    }
                    signatureArgs.add(inArg);
                } else if (outArg != null) {
                    outArg.setParameterMode(ParameterMode.OUT);
                    signatureArgs.add(outArg);
                } else {
                    // this is an error in the wsdl.  It should never happen.
                    throw new MetaDataException(resources.msg("serviceinfobuilder.error.parm.messagePart", paramName, aOperationInfo.getName()));
                }
            }
        }

        // Inputs not named in parameterOrder are appended after the ordered ones, in message part
        // order. For example, with inputs a, b, c and order [c], the signature starts c, a, b.
        for (int i = 0; i < inArgs.length; i++) {
            String paramName = inArgs[i].getPartName();
            // Names listed in parameterOrder were already removed from both maps above, so they
            // are skipped here.
            if (aParameterOrder == null || !aParameterOrder.contains(paramName)) {
                ArgumentInfo inArg = (ArgumentInfo) inArgsMap.remove(paramName);
                ArgumentInfo outArg = (ArgumentInfo) outArgsMap.remove(paramName);

                // Finding no entry here means this part name occurred twice among the input parts.
                // getArgsMap kept only one entry per name, and an earlier pass already removed it.
                // So duplicate input part names end in this exception, not in a doubled argument.
                if (inArg == null) {
                    // this is an error in the wsdl. it should never happen.
                    throw new MetaDataException(
                            resources.msg("serviceinfobuilder.error.input.notlisted", paramName, aOperationInfo.getName()));
                }

                if (outArg != null) {
                    QName outArgType = outArg.getXmlType();
                    QName inArgType = inArg.getXmlType();

                    // Unlike the parameterOrder pass, a type mismatch here does not throw. The
                    // output part is kept apart as a plain output and may still become the return
                    // value below.
                    if (outArgType != null && outArgType.equals(inArgType)) {
                        inArg.setParameterMode(ParameterMode.INOUT);
                        outArg.setParameterMode(ParameterMode.INOUT);
                    } else {
                        // we can't use the out arg here.  It may be returned later
                        // on though. Put it back in the remaining out arguments
                        outArgsMap.put(paramName, outArg);
                    }
                }

                signatureArgs.add(inArg);
            }
        }

        ArgumentInfo returnArg;

        // If there is only one outarg left, then use the only. otherwise
        // use the first one that has the name that the user requested.
        if (outArgsMap.size() == 1) {
            returnArg = (ArgumentInfo) outArgsMap.values().iterator().next();
            outArgsMap.remove(returnArg.getPartName());          // remove from the map
        } else {
            returnArg = null;
            if (outArgsMap.size() > 1) {
                // This walks outArgs rather than the map so that leftover outputs keep their
                // message order. With returnName null, or matching no part, returnArg stays null
                // and every leftover output becomes an OUT parameter.
                for (int i = 0; i < outArgs.length; i++) {
                    String paramName = outArgs[i].getPartName();
                    ArgumentInfo outArg = (ArgumentInfo) outArgsMap.remove(paramName);
                    if (outArg != null) {
                        if (returnName != null && returnName.equals(outArg.getPartName())) {
                            returnArg = outArg;
                        } else {
                            outArg.setParameterMode(ParameterMode.OUT);
                            signatureArgs.add(outArg);
                        }
                    }
                }
            }
        }

        // Every input and output part must have been placed by now, either as a signature argument
        // or as the return value.
        Assert.PostCondition(inArgsMap.isEmpty(), "input map not emptied");
        Assert.PostCondition(outArgsMap.isEmpty(), "output map not emptied");

        ArgumentInfo[] sigArgs = (ArgumentInfo[]) signatureArgs.toArray(new ArgumentInfo[signatureArgs.size()]);

        aOperationInfo.setMethodArgs(returnArg, sigArgs);
    }

    protected boolean isInOutParameter(OperationInfo operationInfo,
            ArgumentInfo inArg,
            ArgumentInfo outArg) throws MetaDataException {
        boolean result;
        if (inArg != null && outArg != null) {
            QName inArgType = inArg.getXmlType();
            QName outArgType = outArg.getXmlType();

            // if they are both of the same type and we can find that type then this
            // is an inOut parameter.  Otherwise we have an error
            if (outArgType != null && outArgType.equals(inArgType)) {
                result = true;
            } else {
                // this is an error and shouldn't happen in a valid wsdl
                throw new MetaDataException(
                        resources.msg("serviceinfobuilder.error.paramorder.inout.notsametype", new Object[]{
                            inArg.getPartName(),
                            inArgType, outArgType,
                            operationInfo.getName()
                        }));
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * If two arguments share a part name, the later one replaces the earlier in the map.
     */
    protected Map getArgsMap(ArgumentInfo[] args) {
        Map map = CollectionsFactory.createMap(11);
        for (int i = 0; i < args.length; i++) {
            map.put(args[i].getPartName(), args[i]);
        }
        return map;
    }

    protected ArgumentInfo[] getOutputArgs(OperationInfo aOperationInfo) {
        InputOutputInfo output = aOperationInfo.getOutput();
        return getInputOutputArgs(output);
    }

    protected ArgumentInfo[] getInputOutputArgs(InputOutputInfo output) {
        return output == null ? NO_ARGS : output.getArgs();
    }

    protected ArgumentInfo[] getInputArgs(OperationInfo aOperationInfo) {
        return getInputOutputArgs(aOperationInfo.getInput());
    }

    protected ArgumentInfo[] getArgsFromMessage(Message message) throws MetaDataException {
        if (message == null) {
            return NO_ARGS;
        }
        // Passing null asks for all parts, in the order they are declared in the message. Argument
        // order below relies on this.
        List parts = message.getOrderedParts(null);

        // for each part in the request and response message, create an arg
        ArgumentInfo[] result = new ArgumentInfo[parts.size()];
        for (int i = 0; i < result.length; i++) {

            Part part = (Part) parts.get(i);
            XsdElement xsdElement = null;
            XsdSchemaType xsdType = null;
            QName xmlName = null;
            QName elementName = null;
            QName xmlType = null;

            elementName = part.getElementName();
            if (elementName != null) {
                // if the part name is set.  then the valid xml type name
                // will come from the schema under that element.
                xsdElement = lookupXsdElement(getSchemaManager(), elementName);
                // Unlike type parts, an element part whose element is not in the parsed schemas
                // fails the build.
                if (xsdElement == null) {
                    throw new MetaDataException(
                            resources.msg("serviceinfobuilder.error.element.notfound", new Object[]{
                                elementName,
                                message.getQName(),
                                part.getName(),
                                definition.getTargetNamespace()
                            }));
                }
                try {
                    // look up the type information for this element
                    xsdType = xsdElement.getType();
                    xmlType = getTypeNameForElement(xsdElement);
                } catch (SchemaValidityException e) {
                    throw new MetaDataException(
                            resources.msg("serviceinfobuilder.error.message.element.type", elementName, e.getMessage()));
                }
            } else {
                xmlType = part.getTypeName();
                if (xmlType == null) {
                    throw new MetaDataException(
                            resources.msg("serviceinfobuilder.error.message.noparts", message.getQName()));
                }

                // A type that cannot be found in any parsed schema yields null, and that null is
                // stored as the type declaration without an error.
                xsdType = lookupXsdType(getSchemaManager(), xmlType);
            }

            result[i] = metadataFactory.createArgumentInfo(
                    xmlName,
                    elementName,
                    xmlType,
                    part.getName());
            result[i].setElementDecl(xsdElement);
            result[i].setXmlTypeDecl(xsdType);
        }
        return result;
    }

    protected void processBindingOp(BindingOperation bindingOp,
            OperationInfo opInfo,
            ExtensionHandler bindingHandler) throws MetaDataException {
        // get the binding operation's input
        BindingInput input = bindingOp.getBindingInput();
        if (input != null) {
            // Get the input's extension elements, if any.
            List extElements = input.getExtensibilityElements();
            for (int i = 0; i < spis.length; i++) {
                spis[i].beginBindingOperationInput(input, opInfo.getInput());
            }

            handleBindingOpInOutExtensions(extElements, opInfo.getInput(), bindingHandler);

            for (int i = 0; i < spis.length; i++) {
                spis[i].endBindingOperationInput(input, opInfo.getInput());
            }
        }

        // get the binding operation's output
        BindingOutput output = bindingOp.getBindingOutput();
        if (output != null) {
            // Get the output's extension elements, if any.
            List extElements = output.getExtensibilityElements();
            for (int i = 0; i < spis.length; i++) {
                spis[i].beginBindingOperationOutput(output, opInfo.getOutput());
            }
            handleBindingOpInOutExtensions(extElements, opInfo.getOutput(), bindingHandler);
            for (int i = 0; i < spis.length; i++) {
                spis[i].endBindingOperationOutput(output, opInfo.getOutput());
            }
        }
    }

    protected void handleBindingOpInOutExtensions(List aExtElements,
            InputOutputInfo anInOutInfo,
            ExtensionHandler bindingHandler) throws MetaDataException {
        // A null extension list is treated the same as an empty one.
        int extCount = aExtElements == null ? 0 : aExtElements.size();

        // process the binding extensions for each of the lists that we found
        for (int i = 0; i < extCount; i++) {
            ExtensibilityElement ext = (ExtensibilityElement) aExtElements.get(i);
            // The binding's own handler gets the first chance at each extension. The registry
            // handler for the element is consulted only if the binding's handler declines, and its
            // result is not checked.
            boolean handled = bindingHandler.handleBindingOpInOutExtension(
                    definition,
                    ext,
                    anInOutInfo);
            if (!handled) {
                ExtensionHandler extHandler = ExtensionHandlerRegistry.getHandler(ext);
                if (extHandler != null) {
                    extHandler.handleBindingOpInOutExtension(
                            definition,
                            ext,
                            anInOutInfo);
                }
            }
        }

        // If the InOutInfo object contains arguments, verify that
        // all of the parts defined in the associated message are bound
        // (i.e. that the arguments in the InOutInfo object contain all
        // of the parts defined in the message). This check is introduced
        // to adhere to WS-I Basic Profile 1.0 R2209. If the
        // -Dwsi.strict=true system property is set, then
        // the broken WSDL will be rejected. Otherwise, WARNING will be
        // logged and unbound parts will be skipped.
        if (anInOutInfo != null) {
            // Arguments come from the port type message, and the extension handlers above mark
            // each one that the binding actually uses. With the wsi.strict system property set to
            // true, any unmarked part fails the build. Otherwise the unmarked parts are logged and
            // dropped, and the bound arguments keep their original order.
            ArgumentInfo[] args = anInOutInfo.getArgs();
            if (args != null) {
                List unbound = null, bound;
                bound = new ArrayList();

                for (int i = 0; i < args.length; i++) {
                    ArgumentInfo arg = args[i];
                    if (!arg.isBound()) {
                        if (unbound == null) {
                            unbound = new ArrayList();
                        }
                        unbound.add(arg.getPartName());
                    } else {
                        bound.add(arg);
                    }
                }
                if (unbound != null) {
                    OperationInfo op = anInOutInfo.getOperation();
                    String unboundParts = ArrayUtils.toString((String[]) unbound.toArray(new String[unbound.size()]));
                    String msg = resources.msg("serviceinfobuilder.error.part.unbound",
                            new Object[]{
                                anInOutInfo.isInput() ? "input" : "output",
                                anInOutInfo.getMessageName().getLocalPart(),
                                op.getName(),
                                op.getBindingInfo().getName().getLocalPart(),
                                unboundParts
                            });
                    // Boolean.getBoolean reads a system property, not a string value, and is true
                    // only when the property equals "true", ignoring case.
                    if (Boolean.getBoolean("wsi.strict")) {
                        throw new MetaDataException(msg);
                    } else {
                        logger.warning("WS-I BP 1.0 R2209 violated. " + msg);
                        anInOutInfo.setArgs((ArgumentInfo[]) bound.toArray(new ArgumentInfo[bound.size()]));
                    }
                }
            }
        }
    }

    /**
     * This method will process the elements of the list passed using the
     * appropriate extension handler.
     *
     * @param aExtElements - the list of Binding Operation Fault extension elements.
     * @param aFaultInfo - the construct to fill in with the correct stuff.
     * @param bindingHandler - an extension handler that can provide specialized
     *                              handling for the given extension
     */
    protected void handleBindingFaultExtensions(List aExtElements,
            FaultInfo aFaultInfo,
            ExtensionHandler bindingHandler) throws MetaDataException {
        int extCount = aExtElements == null ? 0 : aExtElements.size();

        for (int i = 0; i < extCount; i++) {
            ExtensibilityElement ext = (ExtensibilityElement) aExtElements.get(i);
            boolean handled = bindingHandler.handleBindingOpFaultExtension(ext, aFaultInfo);
            if (!handled) {
                ExtensionHandler extHandler = ExtensionHandlerRegistry.getHandler(ext);
                if (extHandler != null) {
                    extHandler.handleBindingOpFaultExtension(ext, aFaultInfo);
                }
            }
        }
    }

    protected void processFaults(Operation portTypeOp,
            BindingOperation bindingOp,
            OperationInfo opInfo,
            ExtensionHandler bindingHandler) throws MetaDataException {
        Faults opFaults = new FaultsImpl();
        Map portFaults = portTypeOp.getFaults();
        Iterator portFaultIterator = portFaults.keySet().iterator();
        Map bindingFaults = bindingOp.getBindingFaults();

        while (portFaultIterator.hasNext()) {
            String faultName = (String) portFaultIterator.next();
            if (faultName == null || faultName.trim().length() == 0) {
                throw new MetaDataException(resources.msg("serviceinfobuilder.error.no_porttype_fault_name", portTypeOp.getName()));
            }

            BindingTypeProvider provider = bindingHandler.getBindingTypeProvider();
            FaultInfo faultInfo = provider.createFaultInfo(faultName);
            faultInfo.setOperation(opInfo);

            Fault fault = (Fault) portFaults.get(faultName);
            for (int i = 0; i < spis.length; i++) {
                spis[i].beginPortTypeFault(fault, faultInfo);
            }

            processFaultMessage(fault.getMessage(), faultInfo);

            // find the matching binding fault
            Iterator bindingFaultIterator = bindingFaults.keySet().iterator();
            while (bindingFaultIterator.hasNext()) {
                String bindingFaultName = (String) bindingFaultIterator.next();
                // Every binding fault of the operation is checked on each port type fault. An
                // empty binding fault name therefore throws even when it would never have matched.
                if (bindingFaultName == null || bindingFaultName.trim().length() == 0) {
                    throw new MetaDataException(resources.msg("serviceinfobuilder.error.no_binding_fault_name", bindingOp.getName(), faultName));
                }

                // Binding faults are matched to port type faults by exact name. A port type fault
                // with no binding fault is still recorded, without any binding extension data.
                if (bindingFaultName.equals(faultName)) {
                    BindingFault bindingFault = (BindingFault) bindingFaults.get(bindingFaultName);
                    for (int i = 0; i < spis.length; i++) {
                        spis[i].beginBindingFault(bindingFault, faultInfo);
                    }

                    List extElements = bindingFault.getExtensibilityElements();
                    // A MetaDataException from a fault extension handler is discarded here. The
                    // endBindingFault callbacks below still run.
                    try {
                        handleBindingFaultExtensions(extElements, faultInfo, bindingHandler);
                    } catch (MetaDataException e) {
                        // errors from the fault extensions are ignored
                    }
                    for (int i = 0; i < spis.length; i++) {
                        spis[i].endBindingFault(bindingFault, faultInfo);
                    }
                }
            }
            for (int i = 0; i < spis.length; i++) {
                spis[i].endPortTypeFault(fault, faultInfo);
            }
            opFaults.addFault(faultInfo);
        }
        opInfo.setFaults(opFaults);

    }

    protected void processFaultMessage(Message message, FaultInfo faultInfo) throws MetaDataException {
        // only single part fault messages are processed
        Map parts = message.getParts();
        // Fault messages with zero or several parts leave faultInfo with only its name and
        // operation set. It is still added to the operation's faults.
        if (parts.size() == 1) {
            faultInfo.setMessageType(message.getQName());
            XsdElement xsdElement;
            Part part = (Part) parts.values().iterator().next();
            faultInfo.setPartName(part.getName());

            QName elementName = part.getElementName();
            QName typeName;
            if (elementName != null) {
                // if the part name is set.  then the valid xml type name
                // will come from the schema under that element.
                Schema schema = getSchemaForMessagePartElement(elementName, message);
                xsdElement = schema.getElement(elementName);
                if (xsdElement == null) {
                    throw new MetaDataException(
                            resources.msg("serviceinfobuilder.error.element.notfound", new Object[]{
                                elementName,
                                message.getQName(),
                                part.getName(),
                                definition.getTargetNamespace()
                            }));
                }
                try {
                    typeName = getTypeNameForElement(xsdElement);
                } catch (SchemaValidityException e) {
                    throw new MetaDataException(
                            resources.msg("serviceinfobuilder.error.message.element.type", elementName, e.getMessage()));
                }
            } else {
                typeName = part.getTypeName();
                if (typeName == null) {
                    throw new MetaDataException(
                            resources.msg("serviceinfobuilder.error.message.noparts", message.getQName()));
                }
            }
            faultInfo.setElementName(elementName);
            faultInfo.setTypeName(typeName);

            WsdlFaultMappings faultMappings = wsdlConfig.getFaultMappings();
            WsdlSimpleFaultMappings simpleMappings = faultMappings.getSimpleMappings();
            WsdlSimpleFaultMapping[] mappings = simpleMappings.getSimpleFault();
            String messageName = message.getQName().getLocalPart();
            // The first simple fault mapping whose message matches the fault message's local name
            // wins. Later matches are ignored.
            for (int i = 0; i < mappings.length; i++) {
                if (StringUtils.stringEquals(mappings[i].getMessage(), messageName)) {
                    faultInfo.setClassName(mappings[i].getJavaClass());
                    break;
                }
            }
        }
    }

    /**
     * This method will process the extension elements of the binding
     * operation using the appropriate extension handler.
     *
     * @param aBindingOperation - the binding operation whose extension elements are processed.
     * @param anOperationInfo - the construct to fill in with the correct stuff.
     */
    private void handleBindingOperationExtensions(BindingOperation aBindingOperation,
            BindingInfo aBindingInfo,
            OperationInfo anOperationInfo,
            ExtensionHandler bindingHandler) throws MetaDataException {
        List exts = aBindingOperation.getExtensibilityElements();
        Iterator iter = exts.iterator();

        while (iter.hasNext()) {
            ExtensibilityElement ext = (ExtensibilityElement) iter.next();
            // try to process this by the default handler
            boolean handled = bindingHandler.handleBindingOperationExtension(aBindingOperation, ext, anOperationInfo, aBindingInfo);
            if (!handled) {
                ExtensionHandler handler = ExtensionHandlerRegistry.getHandler(ext);
                if (handler != null) {
                    // see if this extension has a handler.  If one is found, then
                    // the information that is other wise unhandled will be put in.
                    handler.handleBindingOperationExtension(aBindingOperation, ext, anOperationInfo, aBindingInfo);
                }
            }
        }
    }

    /**
     * This method will process the Binding extensibility element using
     * the appropriate extension handler. If no handler is found, no further
     * processing  will be done for the extension.
     */
    private BindingInfo handleBindingExtensions(BindingInfo bindingInfo, Binding aBinding, ExtensionHandler bindingHandler)
            throws MetaDataException {
        List exts = aBinding.getExtensibilityElements();
        // A binding without extensibility elements gets no handler calls at all. buildBindingInfo
        // does not use the returned value.
        if (exts.size() == 0) {
            return null;
        }

        Iterator iter = exts.iterator();

        while (iter.hasNext()) {
            ExtensibilityElement ext = (ExtensibilityElement) iter.next();

            if (!bindingHandler.handleBindingExtension(aBinding, ext, schemaManager, bindingInfo)) {
                ExtensionHandler bindingExtHandler = ExtensionHandlerRegistry.getHandler(ext);
                if (bindingExtHandler != null) {
                    bindingExtHandler.handleBindingExtension(aBinding, ext, schemaManager, bindingInfo);
                }
            }
        }

        return bindingInfo;
    }

    private Schema getSchemaForMessagePartElement(QName name, Message message) throws MetaDataException {
        Schema schema = null;
        Exception ex = null;
        try {
            schema = schemaManager.getSchema(name.getNamespaceURI());
        } catch (Exception e) {
            ex = e;
        } finally {
            // This runs both when getSchema threw and when it returned null. The caught exception,
            // if any, becomes the cause, so a missing schema always surfaces as a
            // MetaDataException.
            if (schema == null) {
                throw new MetaDataException(
                        resources.msg(
                        "serviceinfobuilder.error.getschema",
                        name.getNamespaceURI(),
                        name,
                        message.getQName()),
                        ex);
            }
        }
        return schema;
    }

    /**
     * This method will retrieve the name of the xml type for the given
     * xml element.
     */
    public QName getTypeNameForElement(XsdElement xsdElement) throws SchemaValidityException {
        QName elementName = xsdElement.getName();
        QName xmlType;
        try {
            xmlType = xsdElement.getType().getName();
            // An anonymous element type has no name, so a type name is made up from the element
            // name. For example, element {ns}Order with an inline type becomes type
            // {ns}Order_AnonType if the schema also declares a named type {ns}Order. Otherwise it
            // simply becomes {ns}Order.
            if (xmlType == null) {

                if (xsdElement.getOwningSchema().getType(xsdElement.getName()) != null) {
                    xmlType = new QName(elementName.getNamespaceURI(),
                            elementName.getLocalPart() + "_AnonType");
                } else {
                    xmlType = xsdElement.getName();

                }
            }
        } catch (SchemaValidityException e) {
            throw e;
        }
        return xmlType;
    }

    /**
     * Apply the given binding level encoding to any of the default soap bindings.
     *
     * @param binding the binding info to apply the style to.
     * @param style the style to apply
     */
    public void applyBindingStyle(BindingInfo binding, String style) throws MetaDataException {
        // An unknown or null style only logs a warning and leaves the binding unchanged.
        BindingStyleHandler handler = ExtensionHandlerRegistry.getBindingStyleHandler(style);
        if (handler == null) {
            logger.warning(resources.msg("serviceinfobuilder.warn.invalid.style", style));
        } else {
            handler.applyStyle(style, binding, this);
        }
    }

    /**
     * This returns null both when the namespace has no schema and when the schema lookup fails, so
     * callers must check for null.
     */
    public static XsdElement lookupXsdElement(SchemaManager manager, QName name) {
        XsdElement result = null;
        Schema schema;
        try {
            schema = manager.getSchema(name.getNamespaceURI());
            if (schema != null) {
                result = schema.getElement(name);
            }
        } catch (SchemaValidityException e) {
            result = null;
        }
        return result;
    }

    /**
     * This has the same null contract as lookupXsdElement.
     */
    public static XsdSchemaType lookupXsdType(SchemaManager manager, QName name) {
        XsdSchemaType result;
        Schema schema;
        try {
            schema = manager.getSchema(name.getNamespaceURI());
            result = schema == null ? null : schema.getType(name);
        } catch (SchemaValidityException e) {
            result = null;
        }
        return result;
    }
}
