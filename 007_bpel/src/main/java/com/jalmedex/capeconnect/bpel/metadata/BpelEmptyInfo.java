package com.jalmedex.capeconnect.bpel.metadata;

import com.jalmedex.capeconnect.bpel.BpelActivity;
import com.jalmedex.capeconnect.bpel.BpelEmpty;
import com.jalmedex.capeconnect.bpel.BpelException;
import com.jalmedex.capeconnect.bpel.BpelProcess;

/**
 * BPEL information on a empty element.
 *
 */
public class BpelEmptyInfo extends BpelActivityInfo {

    /** The BPEL activity for this element. */
	public static final String ACTIVITY = "empty";

    /**
     * Create a BPEL information.
     */
	public BpelEmptyInfo() {
		// No process is passed, because an empty activity needs no container or WSDL lookups.
		super(ACTIVITY, null);
	}

    /**
     * Create the correct BPEL activity for this BPEL information.
     *
     * @return  a new BPEL activity.
     * @param   process for this empty element.
     */
	public BpelActivity createActivity(BpelProcess process)
        throws BpelException {
		// The process argument is not used; the empty activity is built from this info alone.
		return new BpelEmpty(this);
	}

    /**
     * Access internal field details for this empty element info.
     *
     * @return  the empty element specific fields information.
     */
    protected String toStringActivity() {
        // None.
        return "";
    }
}
