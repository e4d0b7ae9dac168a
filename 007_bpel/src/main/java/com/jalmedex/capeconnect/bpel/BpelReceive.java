/*
 * Receive step of a BPEL sequence. At construction it resolves the operation named in its metadata
 * through the service's port info. At run time it decides whether a request is for that operation
 * and copies the request's parameters into a container. Through BpelSequence, canPerform is what
 * routes a request to a sequence, and perform(containers, request) is the first step a sequence
 * runs.
 */
package com.jalmedex.capeconnect.bpel;

import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.bpel.metadata.BpelContainerInfo;
import com.jalmedex.capeconnect.bpel.metadata.BpelReceiveInfo;
import com.jalmedex.capeconnect.bpel.metadata.BpelServiceInfo;
import com.jalmedex.capeconnect.wscall.WSCallException;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.assertion.Assert;

import java.util.Map;

import javax.xml.namespace.QName;

public class BpelReceive extends BpelActivity {
		
	private static final Logger logger = LogControl.getLogger(BpelReceive.class);
	private static final I18NHelper resources = I18NHelper.getInstance(BpelReceive.class);
	
	private BpelReceiveInfo info;
	private OperationInfo operation;

	public BpelReceive(BpelReceiveInfo info) 
		throws BpelException
	{
		super(info);	
		setInfo(info);
	}
	
	protected void setInfo(BpelReceiveInfo info) throws BpelException {		
		Assert.PreCondition(info != null);
		this.info = info;

		// Try to locate the operation.

		BpelServiceInfo service = info.getService();
		// The name is mapped first to a QName and then to the operation metadata; failure at
		// either step throws BpelException, so a receive for a missing operation cannot be built.
		QName opQName = service.getPortInfo().findOperationQName(info.getOperation().getName());
		if (opQName == null) {
			throw new BpelException(resources.msg("cannot.find.operation.qname", info.getOperation().getName()));
		}

		operation = service.getPortInfo().findOperation(opQName);
		if (operation == null) {
			throw new BpelException(resources.msg("cannot.find.operation", info.getOperation().getName()));
		}
	}

    /**
    * Copy incoming parameter values into the container variables.
    */
    public void perform(final Map containers, WSCallRequest request)
		throws BpelException
	{
		BpelContainerInfo receiveContainer = info.getContainer();
		// A missing container in the metadata and a name absent from the containers map both end
		// the step quietly, leaving containers unchanged.
		if (receiveContainer == null) { // No parameters to set..
			return;
		}

		// Find the container for the operation...
        
        BpelContainer container = getContainer(containers, receiveContainer.getName());
        if (container == null) {
            
            return; // Not expecting any parameters...  
        }
        
        String[] partnames = container.getPartNames();
        // Parts are matched to parameters by position, so the counts must agree: a container with
        // parts a and b against a three-parameter request throws BpelException reporting 3, the
        // operation, the container and 2.
        if (partnames.length != request.getParameterCount()) {
            
            Object[] values = new Object[] {
                new Integer(request.getParameterCount()), info.getOperation().getName(),
                container.getName(), new Integer(partnames.length)
            };
            
            throw new BpelException(resources.msg("incorrect.parameter.size", values)); 
        }

        try {
            // Part i receives parameter i; a BpelLiteralContainer here would throw
            // BpelRuntimeException from set, which passes through uncaught.
            for (int idx = 0; idx < partnames.length; idx++) {
                container.set(partnames[idx], request.getParameter(idx));
            }
        } catch (WSCallException ex) {
            
            throw new BpelException(resources.msg("error.performing.receive"),ex);
        } 
	}

    /**
    * @see BpelActivity#perform.
    *
    * Does nothing: there are no parameters to set without a request.
    */
    public void perform(final Map containers) {
    }

    /**
    * @param request contains the parameters values and information about the service invocation
    */
    public boolean canPerform(WSCallRequest request) {
		
		// setInfo either leaves operation non-null or throws, so no null check is needed here.
		String thisOpName = operation.getName();
        String requestOpName = request.getMethodInfo().getMethodName();
		
        // Matched on the operation name only.
		
        return thisOpName.equals(requestOpName);
	}
}
