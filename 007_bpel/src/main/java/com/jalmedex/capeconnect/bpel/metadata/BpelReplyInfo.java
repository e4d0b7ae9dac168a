package com.jalmedex.capeconnect.bpel.metadata;

import com.jalmedex.capeconnect.bpel.BpelActivity;
import com.jalmedex.capeconnect.bpel.BpelException;
import com.jalmedex.capeconnect.bpel.BpelProcess;
import com.jalmedex.capeconnect.bpel.BpelReply;

/**
 * This class contains all the metadata for the <i>reply</i> activity
 * attribute and children.
 *
 */
public class BpelReplyInfo
	extends BpelReceiveReplyInfo
{
	/** <i>reply</i> value */
	public static final String ACTIVITY = "reply";

	/**
	 * Constructor to create an instance of the metadata for <i>reply</i>
	 * @param process	<code>BpelProcessInfo</code>
	 */
	public BpelReplyInfo (BpelProcessInfo process)
	{
		// Registers under "reply", which BpelSequenceInfo.addActivity matches to fill its reply
		// slot.
		super (ACTIVITY, process);
	}
	
	/**
	 * Factory method to create an instance of the <code>BpelReply</code>
	 * class.
	 * @param process	<code>BpelProcess</code>
	 * @return instance of <code>BpelActivity</code>
	 */
	public BpelActivity createActivity (BpelProcess process)
		throws BpelException
	{
		// The process argument is not passed on; BpelReply is built from this metadata only.
		return new BpelReply (this);
	}
}
