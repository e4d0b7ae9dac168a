/*
 * Runs a BPEL process for incoming web-service calls. Construction turns the process metadata into
 * a fault holder, an unmodifiable map of live containers and an array of sequences. perform sends
 * each request to the first sequence that accepts it. The containers map is a field, so every call
 * to perform, and the fault holder, works on the same container objects. Equality and hashing
 * depend on the metadata alone.
 */
package com.jalmedex.capeconnect.bpel;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.bpel.metadata.BpelContainerInfo;
import com.jalmedex.capeconnect.bpel.metadata.BpelProcessInfo;
import com.jalmedex.capeconnect.bpel.metadata.BpelSequenceInfo;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.capeconnect.wscall.WSCallResponse;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.assertion.Assert;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.rpc.soap.SOAPFaultException;

public class BpelProcess {

	private static final Logger logger = LogControl.getLogger(BpelProcess.class);
	private static final I18NHelper resources = I18NHelper.getInstance(BpelProcess.class);

	private BpelProcessInfo info;

	private Map containers;
	private BpelSequence[] sequences;
	private BpelFaultHolder faultholder;

	public BpelProcess(BpelProcessInfo info, ServerApplicationContext ctx) throws BpelException {
		setInfo(info, ctx);
	}

	public BpelProcessInfo getInfo() {
		return info;
	}

	protected void setInfo(BpelProcessInfo info, ServerApplicationContext ctx) throws BpelException {
		Assert.PreCondition(info != null);
		this.info = info;
		// The holder is built first and the sequences last, so when each sequence is created with
		// this process, info, holder and containers are already assigned.
		setHolder(info);
		setContainers(info.getContainers(), ctx);
		setSequences(info.getSequences());
	}

	private void setHolder(BpelProcessInfo info) throws BpelException {
		faultholder = new BpelFaultHolder(this, info);
	}

	public BpelFaultHolder getHolder() {
		return faultholder;
	}

	private void setContainers(final Map infos, ServerApplicationContext ctx) throws BpelException {
		// Each container metadata entry yields one live container under the same key; the
		// unmodifiable wrapper stops callers from adding or removing entries.
		Map map = CollectionsFactory.createMap(infos.size());

		Iterator iter = infos.keySet().iterator();
		while (iter.hasNext()) {
			Object key = iter.next();
			BpelContainerInfo info = (BpelContainerInfo) infos.get(key);
			map.put(key, info.createContainer(ctx));
		}

		containers = Collections.unmodifiableMap(map);
	}

	private void setSequences(final List infos) throws BpelException {
		int size = infos.size();
		sequences = new BpelSequence[size];
		for (int i = 0; i < size; i++) {
			BpelSequenceInfo info = (BpelSequenceInfo) infos.get(i);
			sequences[i] = (BpelSequence) info.createActivity(this);
		}
	}

	private BpelSequence getSequence(WSCallRequest request) throws BpelException { 
		// The scan follows the metadata list order, and the first sequence whose canPerform
		// accepts the request wins; no match throws BpelException naming the method signature.
		for (int i = 0; i < sequences.length; i++) {
			if (sequences[i].canPerform(request)) {
				return sequences[i];
			}
		}

		throw new BpelException(resources.msg("cannot.find.sequence", request.getMethodInfo().getMethodSignature()));
	}

	public WSCallResponse perform(WSCallRequest request) 
		throws BpelException, SOAPFaultException
	{
		Assert.PreCondition(request != null);

        WSCallResponse response = null;

        // A SOAP fault from the sequence goes to the fault holder with the same containers;
        // response then stays null, so null is returned unless the holder throws.
        try {

		    response = getSequence(request).perform(containers, request);

        } catch (SOAPFaultException soapfault) {

            // Does it have a catch defined for us?...

            faultholder.perform(containers, soapfault);
        }
        return response;
	}

	public String toString() {
		return super.toString() + "[info=" + info + ", containers=" + containers + ", sequences=" + sequences + ']';
	}

	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}

		if (this == o) {
			return true;
		}

		if (!(o instanceof BpelProcess)) {
			return false;
		}

		BpelProcess other = (BpelProcess) o;
		
		// Containers and sequences are ignored: equal or identical metadata means equal processes,
		// which keeps this consistent with hashCode.
		return (info == other.info || (info != null && info.equals(other.info)));
	}

	/** implement the general contract of Object.hashCode() */
	public int hashCode() {
		return getClass().getName().hashCode() ^
			(info == null ? 0 : info.hashCode());
	}
}
