package com.jalmedex.capeconnect.api.call;

/**
 * A reference to a service, together with its referee.
 */
public interface CCReference {
	
	/**
	 * gets the reference to the service.
	 * <p/>
	 * <b>NOTE</b> this value is deliberately an <code>Object</code>. 
	 * Whilst the actual implementation will probably differ on a protocol by protocol point of view -
	 * that is, a WS reference will actually be a WS call -
	 * the returned object from the ApplicationService will still implement a specific interface, e.g.
	 * WSService implements {@link com.jalmedex.capeconnect.api.call.RemoteService}.
	 * <p/>
	 * It is up to the Caller to cast to the correct interface. This way the calling code may simply look like this 
	 * <pre>
	 *   SOMETHING_TO_GET_A_CCREFERENCE reference = ...;
	 *   RemoteService rs = (RemoteService)reference.getReference();
	 *   rs.invoke(...)
	 * </pre>
	 * If you cast to incorrect interface then you will get a ClassCastException. 
	 * 
	 *  
	 * @return referenced object
	 */
	public Object getReference();

	/**
	 * gets the referee of this CCReference 
	 */
	public Object getReferee();
	
}
