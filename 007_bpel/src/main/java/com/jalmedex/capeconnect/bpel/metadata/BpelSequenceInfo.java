package com.jalmedex.capeconnect.bpel.metadata;

import com.jalmedex.capeconnect.bpel.BpelActivity;
import com.jalmedex.capeconnect.bpel.BpelException;
import com.jalmedex.capeconnect.bpel.BpelProcess;
import com.jalmedex.capeconnect.bpel.BpelSequence;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class contains all the metadata for the <i>sequence</i> activity
 * attribute and children.
 *
 */
public class BpelSequenceInfo
	extends BpelActivityInfo
{
	/** Logger */
	private static final Logger logger = LogControl.getLogger (BpelSequenceInfo.class);
	
	/** i18n */
	private static final I18NHelper resources = I18NHelper.getInstance (BpelSequenceInfo.class);

	/** <i>sequence</i> */
	public static final String ACTIVITY = "sequence";

	/** Receive metadata */
	private BpelReceiveInfo receive;
	/** Reply metadata */
	private BpelReplyInfo reply;
	/** Activity metadata */
	private List activities = new ArrayList ();

	/**
	 * Constructor to create an instance of the metadata for <i>sequence</i>
	 * @param process	<code>BpelProcessInfo</code>
	 */
	public BpelSequenceInfo (BpelProcessInfo process)
	{
		// The receive and reply slots start null and are set only by addActivity.
		super (ACTIVITY, process);
	}
	
	/**
	 * Add metadata for a single <i>activity</i>
	 * @param activity		<i>activity</i> to add
	 */
	public void addActivity (BpelActivityInfo activity)
		throws BpelMetadataException
	{
		// assume that another process will check for valid activity
		if (BpelReceiveInfo.ACTIVITY.equals (activity.getActivity()))
			receive = (BpelReceiveInfo)activity;
		else if (BpelReplyInfo.ACTIVITY.equals (activity.getActivity()))
			reply = (BpelReplyInfo)activity;
		
		// Every activity, receive and reply included, is kept in order; with more than one receive
		// or reply, the slot holds the last one added while the list keeps them all.
		activities.add (activity);
	}
	
	/**
	 * Get the activities found within this sequence
	 * @return	activites
	 */
	public List getActivities ()
	{
		return Collections.unmodifiableList (activities);
	}

	/**
	 * Get the <i>receive</i> metadata
	 * @return	<i>receive</i> metadata
	 */
	public BpelReceiveInfo getReceive ()
	{
		return receive;
	}

	/**
	 * Get the <i>reply</i> metadata
	 * @return	<i>reply</i> metadata
	 */
	public BpelReplyInfo getReply ()
	{
		return reply;
	}

	/**
	 * Factory method to create an instance of the <code>BpelSequence</code>
	 * class.
	 * @param process	<code>BpelProcess</code>
	 * @return instance of <code>BpelActivity</code>
	 */
	public BpelActivity createActivity (BpelProcess process)
		throws BpelException
	{
		// Unlike receive and reply, the sequence runtime also gets the process.
		return new BpelSequence (this, process);
	}

	protected String toStringActivity ()
	{
		return new StringBuffer ().append ("activities=")
					.append (activities)
					.toString ();
	}

	public boolean equals (Object o)
	{
		if (o == null)
			return false;
		else if (this == o)
			return true;
		else if (!(o instanceof BpelSequenceInfo))
			return false;
		else
		{
			BpelSequenceInfo info = (BpelSequenceInfo)o;
			if (!super.equals (o))
				return false;
			
			// List equality is ordered, so the same activities in a different order are unequal.
			return this.activities.equals (info.activities);
		}
	}
	
	public int hashCode ()
	{
		int hashCode = super.hashCode ();
		// XOR ignores order and lets a pair of equal activities cancel out, but equal lists still
		// always give equal hashes.
		for (int i = 0; i < activities.size(); i++)
			hashCode ^= activities.get (i).hashCode();
		
		return hashCode;
	}
}
