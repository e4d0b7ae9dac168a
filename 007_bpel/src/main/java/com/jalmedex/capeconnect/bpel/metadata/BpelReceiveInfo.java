package com.jalmedex.capeconnect.bpel.metadata;

import com.jalmedex.capeconnect.bpel.BpelActivity;
import com.jalmedex.capeconnect.bpel.BpelException;
import com.jalmedex.capeconnect.bpel.BpelProcess;
import com.jalmedex.capeconnect.bpel.BpelReceive;

/**
 * This class contains all the metadata for the <i>receive</i> activity
 * attribute and children.
 *
 */
public class BpelReceiveInfo
	extends BpelReceiveReplyInfo
{
	/** <i>receive</i> value */
	public static final String ACTIVITY = "receive";
	
	/**
	 * Constructor to create an instance of the metadata for <i>receive</i>
	 * @param process	<code>BpelProcessInfo</code>
	 */
	public BpelReceiveInfo (BpelProcessInfo process)
	{
		// Registers under "receive", which BpelSequenceInfo.addActivity matches to fill its
		// receive slot.
		super (ACTIVITY, process);
	}
	
	/**
	 * Factory method to create an instance of the <code>BpelReceive</code>
	 * class.
	 * @param process	<code>BpelProcess</code>
	 * @return instance of <code>BpelActivity</code>
	 */
	public BpelActivity createActivity (BpelProcess process)
		throws BpelException
	{
		// The process argument is not passed on; BpelReceive is built from this metadata only.
		return new BpelReceive (this);
	}

}
