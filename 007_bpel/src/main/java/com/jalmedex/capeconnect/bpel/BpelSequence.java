/*
 * Sequence of a BPEL process: it holds one receive, an ordered array of middle activities and a
 * reply, all built from its metadata. perform runs them in that order over the shared containers
 * map. The receive stores the request parameters before the middle activities run, and the reply
 * collects values after them. Without a reply, the shared NULL_REPLY stands in and the call
 * returns null.
 */
package com.jalmedex.capeconnect.bpel;

import com.jalmedex.capeconnect.bpel.metadata.BpelActivityInfo;
import com.jalmedex.capeconnect.bpel.metadata.BpelReceiveInfo;
import com.jalmedex.capeconnect.bpel.metadata.BpelReplyInfo;
import com.jalmedex.capeconnect.bpel.metadata.BpelSequenceInfo;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.capeconnect.wscall.WSCallResponse;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.assertion.Assert;

import java.util.List;
import java.util.Map;

public class BpelSequence extends BpelActivity {
	private static final Logger logger = LogControl.getLogger(BpelSequence.class);
	private static final I18NHelper resources = I18NHelper.getInstance(BpelSequence.class);
	
	private BpelReceive receive;
	private BpelActivity[] activities;
	private BpelReply reply;
	
	public BpelSequence(BpelSequenceInfo info, BpelProcess process) 
		throws BpelException
	{
		super(info);	
		setActivities(info, process);
	}
	
	private void setActivities(BpelSequenceInfo info, BpelProcess process)
		throws BpelException
	{		
		Assert.PreCondition(info != null);

		// setReply must run before the size calculation below, since hasReply compares reply with
		// NULL_REPLY; while reply is still null it would report a reply.
		setReceive(info.getReceive(), process);
		setReply(info.getReply(), process);
		
		// =========================================================
		//       The first activity is the receive.
		//              (Done in setReceive above)
		//       A reply, if any, is the last activity.
		//       All other activities are created here.
		// =========================================================
		
		List activityInfos = info.getActivities();
		// This skips index 0, the receive, and also the last entry when a reply exists: five
		// entries with a reply give size 3, built from indexes 1 to 3.
		int size = activityInfos.size() - (hasReply() ? 2 : 1);
		
		activities = new BpelActivity[size];
		for (int i = 0; i < size; i++) {
			BpelActivityInfo activity = (BpelActivityInfo) activityInfos.get(i  + 1);
			activities[i] = activity.createActivity(process);
		}
	}
	
	BpelActivity[] getActivities() {
		return activities;
	}

	private void setReceive(BpelReceiveInfo info, BpelProcess process)
		throws BpelException
	{	
	    receive = (BpelReceive) info.createActivity(process);
	}	

    BpelReceive getReceive()
    {
        return receive;
    }	

	private void setReply(BpelReplyInfo info, BpelProcess process) 
		throws BpelException
	{
	    // A missing reply is replaced by the shared NULL_REPLY rather than null, so perform can
	    // always call getReply().
	    reply = (info == null) ? BpelReply.NULL_REPLY : (BpelReply) info.createActivity(process);
	}	

	BpelReply getReply()
	{
		return reply;
	}

	public boolean hasReply()
	{
		return reply != BpelReply.NULL_REPLY;
	}

	/**
	* Perform an actual iteration of the execution
	*/
	public WSCallResponse perform(final Map containers, WSCallRequest request)
		throws BpelException
	{
		// Request parameters are copied into containers before anything else runs; a count
		// mismatch throws here, before any activity starts.
		getReceive().perform(containers, request); // Register container values.
		
		// ==========================================================
		//  Run through all the activities for this sequence.
		// ==========================================================
		
		perform(containers);
	
		// ==========================================================
		//  If this method does have a reply, run through it.
		// ==========================================================
		
		return getReply().perform(containers, request);
	}

    /**
    * @see BpelActivity#perform
    */
    public void perform(final Map containers)
        throws BpelException
    {
        // Activities run in list order, each with the same containers map; an exception from one
        // stops the rest.
        for (int idx = 0; idx < activities.length; idx++) {
            activities[idx].perform(containers);
        }
    }

	/**
	 * Delegates to the receive activity.
	 */
	public boolean canPerform(WSCallRequest request) {
		return getReceive().canPerform(request);
	}
}
