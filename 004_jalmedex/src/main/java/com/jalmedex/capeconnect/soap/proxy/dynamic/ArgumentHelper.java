package com.jalmedex.capeconnect.soap.proxy.dynamic;

import com.jalmedex.capeconnect.application.metadata.MethodArg;
import com.jalmedex.capeconnect.application.metadata.MethodInfo;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.rpc.ParameterMode;

/**
 * Utility class. Processes the parameter arguments for an operation request.
 */
class ArgumentHelper {
    private static final Logger logger = 
    		LogControl.getLogger(ArgumentHelper.class);
    
    private static final I18NHelper resources = 
    		I18NHelper.getInstance(ArgumentHelper.class);
    
    /**
     * Part name to value maps. inputs carries IN and INOUT values, holders keeps the caller's
     * holder objects for OUT and INOUT parts, and outputs is read back into those holders by
     * updateHolderValues.
     */
    private final Map outputs = new HashMap();
    private final Map holders = new HashMap();
    private final Map inputs = new HashMap();
    
    /**
     * Create an ArgumentHelper.
     * 
     * @param aMethodInfo input. The method info.
     * @param parameters input. The method parameters.
     * 
     * @throws RemoteException thrown in case of errors.
     */
    public ArgumentHelper(final MethodInfo aMethodInfo, 
    					  final Object[] parameters) throws RemoteException {
    	// With no parameters nothing is recorded and a null method info is accepted. The null
    	// check below applies only once there is something to map.
    	if(parameters == null || parameters.length == 0) {
    		return;
    	}
    	
        if(aMethodInfo == null) {
            throw new
            	RemoteException(resources.msg("arghelper.error.null_methodinfo"));
        }
        
        // Parameters are matched to arguments by position, so the array must have at least
        // getArgCount() entries. An argument with any other mode is skipped.
        for(int i = 0; i < aMethodInfo.getArgCount(); ++i) {
            final MethodArg arg = aMethodInfo.getArgument(i);
            final String partName = arg.getPartName();
            final ParameterMode mode = arg.getParameterMode();
            
            if(mode == ParameterMode.IN) {
                processIn(partName, parameters[i]);
            }
            else if(mode == ParameterMode.INOUT) {
                processInOut(partName, parameters[i], arg);
            }
            else if(mode == ParameterMode.OUT) {
                processOut(partName, parameters[i]);
            }
        }
    }
    
    /**
     * Get the inputs.
     * 
     * @return the inputs mapped by part name.
     */
    Map getInputs() {
    	return inputs;
    }
    
    /**
     * Get the outputs.
     * 
     * @return the outputs mapped by part name.
     */
    Map getOutputs() {
    	return outputs;
    }
    
    /**
     * Updates the values of the holders following the method invocation.
     * 
     * @throws RemoteException thrown in case of errors.
     */
    void updateHolderValues() throws RemoteException {
    	// Each holder must have a public field named value. A part with no entry in outputs sets
    	// that field to null, which fails for a primitive field and is reported as a
    	// RemoteException.
    	final Iterator iter = holders.keySet().iterator();
    	
        while(iter.hasNext()) {
            final String partName = iter.next().toString();
            final Object holder = holders.get(partName);
            
            try {
                holder.getClass().getField("value").set(holder, 
                									    outputs.get(partName));
            }
            catch(Exception exp) {
                throw new RemoteException(
                		resources.msg("arghelper.error.set.holder.value", 
                					  partName), exp);
            }
        }
    }
    
    /**
     * Process an OUT parameter.
     * 
     * @param partName input. The part name. Cannot be <code>null</code>.
     * @param parameter input. The method parameter. Cannot be <code>null</code>.
     */
    private void processOut(final String partName, final Object parameter) {
        if(logger.isDebugEnabled()) {
            logger.debug("processing OUT part ["+partName+"]");
        }
        
        holders.put(partName, parameter);
    }
    
    /**
     * Process an IN parameter.
     * 
     * @param partName input. The part name. Cannot be <code>null</code>.
     * @param parameter input. The method parameter. Cannot be <code>null</code>.
     */
    private void processIn(final String partName, final Object parameter) {
        if(logger.isDebugEnabled()) {
            logger.debug("processing IN part ["+partName+"]");
        }
        
        inputs.put(partName, parameter);
    }
    
    /**
     * Process an INOUT parameter.
     * 
     * @param partName input. The part name. Cannot be <code>null</code>.
     * @param parameter input. The method parameter. Cannot be <code>null</code>.
     * @param arg input. The method argument definition. Cannot be <code>null</code>.
     * 
     * @throws RemoteException thrown in case of errors.
     */
    private void processInOut(final String partName, 
    						  final Object parameter, 
    						  final MethodArg arg) 
    				   throws RemoteException {
        if(logger.isDebugEnabled()) {
            logger.debug("processing INOUT part ["+partName+"]");
        }
        
        try {
            // The held value is extracted before either map is touched, so a failing part is
            // recorded in neither.
            inputs.put(partName, arg.getHeldValue(parameter));
            holders.put(partName, parameter);
        }
        catch(Exception exp) {
            throw new RemoteException(
            		resources.msg("arghelper.error.extract.value.holder", 
            					  partName), exp);
        }
        catch(Throwable t) {
        	// Errors as well as exceptions are wrapped, so a caller only ever sees
        	// RemoteException.
        	throw new RemoteException(resources.msg(
        			"arghelper.unexpected.error.extract.value.holder", 
        			partName), t);
        }
    }
}
