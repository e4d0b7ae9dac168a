/*
 * Reply step of a BPEL sequence: it builds a response from the request and appends the value of
 * each part of its named container as a response parameter. NULL_REPLY is a shared do-nothing
 * reply whose perform returns null. BpelSequence uses it when no reply is defined, and hasReply
 * compares against it by identity.
 */
package com.jalmedex.capeconnect.bpel;

import com.jalmedex.capeconnect.bpel.metadata.BpelReplyInfo;
import com.jalmedex.capeconnect.wscall.WSCallException;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.capeconnect.wscall.WSCallResponse;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.assertion.Assert;

import java.util.Map;

import javax.xml.namespace.QName;

public class BpelReply extends BpelActivity {
	
	private static final Logger logger = LogControl.getLogger(BpelReply.class);
	private static final I18NHelper resources = I18NHelper.getInstance(BpelReply.class);
	
	private BpelReplyInfo info;

	public BpelReply(BpelReplyInfo info) { 
		super(info);
		setReplyInfo(info);
	}
	
	protected void setReplyInfo(BpelReplyInfo info) { 
		Assert.PreCondition(info != null);
		this.info = info;
	}
    
    /**
    * @see BpelActivity#perform.
    */
    public WSCallResponse perform(final Map containers, WSCallRequest request)
		throws BpelException
    {
        // The response is created even without a container, so a reply with no container, or one
        // absent from the map, returns a response with no added parameters.
        WSCallResponse response = request.createResponse();

        if (null != info.getContainer()) {
        
            // Add response parameters.

            BpelContainer container = getContainer(containers, info.getContainer().getName());
            if (container != null) {

                String[] partnames = container.getPartNames();
                try {
                    for (int idx = 0; idx < partnames.length; idx++) {
                        // Values are added in getPartNames order; getValue may convert a literal
                        // part on its first read, as BpelLiteralContainer does.
                        response.addParameter(container.getValue(partnames[idx]));
                    }
                } catch (WSCallException ex) {
                    
                    throw new BpelException(resources.msg("error.performing.receive"),ex);
                } 
            }
        }

        return response;
    }

    /**
    * @see BpelActivity#perform (Map)
    */
    public void perform(final Map containers) {
    }
	
	private static class NullReply extends BpelReply {

		public NullReply() {
			super(null);
		}

		/**
		 * Overridden as empty so that the null passed by the constructor skips the non-null
		 * precondition in BpelReply.setReplyInfo.
		 */
		protected void setReplyInfo(BpelReplyInfo info) {
		}
		
		public WSCallResponse perform(final Map containers, WSCallRequest request)
			throws BpelException
		{
	                return null;
		}

        /**
        * @see BpelActivity#perform (Map)
        */
	        public void perform(final Map containers) {
		}
		
		public String getActivity() {
			return "reply";
		}

		public QName getName() {
			return null;
		}

		public String toString() {
			return super.toString();
		}
	}

	public static final NullReply NULL_REPLY = new NullReply();
}
