/*
 * Client proxy that turns each of eleven search calls into a single remote request through helpers
 * inherited from BaseSoapProxy. Every method takes the same path: it fetches the factory's default
 * option map, sets style "rpc" and use "encoded" on it, then hands $_invokeRequest the namespace,
 * the operation name, one parameter named after the operation, the request object,
 * ProductInfo.class as the result type and the map, and casts the reply to ProductInfo. The class
 * declares no fields, so the methods differ only in operation name and argument type.
 */
package cmcg.piranha;

import com.jalmedex.capeconnect.soap.proxy.BaseSoapProxy;

import java.util.Map;

public class AmazonSearchBindingClientImpl extends BaseSoapProxy implements AmazonSearchBindingClient {
	/**
	 * The endpoint string goes straight to the superclass, and the declared MalformedURLException
	 * lets a bad endpoint fail when the proxy is constructed rather than on a later call.
	 */
	public AmazonSearchBindingClientImpl(String endpoint) throws java.net.MalformedURLException{
		super(endpoint);
	}
	/**
	 * The same URI is passed as both of the first two arguments, and the name array and value
	 * array each hold one entry, so the request object travels as the single parameter
	 * "KeywordSearchRequest".
	 */
	public ProductInfo KeywordSearchRequest(KeywordRequest value) throws java.rmi.RemoteException{
		Map map=AmazonSearchBindingClientFactory.getDefaultOptions();
		// Style and use are the only options changed per call; every other entry comes from the
		// factory defaults.
		$_setStyleAndUse(map,"rpc","encoded");
		// The cast holds only if the helper returns an instance of the class given as the result
		// type; anything else throws ClassCastException here, while remote failures reach the
		// caller as the declared RemoteException with no catch or retry.
		return (ProductInfo) $_invokeRequest(
			"urn:PI/DevCentral/SoapService",
			"urn:PI/DevCentral/SoapService",
			"KeywordSearchRequest",
			new java.lang.String[] { "KeywordSearchRequest"},
			new java.lang.Object[] { value},
			ProductInfo.class,
			map);
	}
	public ProductInfo BrowseNodeSearchRequest(BrowseNodeRequest value) throws java.rmi.RemoteException{
		Map map=AmazonSearchBindingClientFactory.getDefaultOptions();
		$_setStyleAndUse(map,"rpc","encoded");
		return (ProductInfo) $_invokeRequest(
			"urn:PI/DevCentral/SoapService",
			"urn:PI/DevCentral/SoapService",
			"BrowseNodeSearchRequest",
			new java.lang.String[] { "BrowseNodeSearchRequest"},
			new java.lang.Object[] { value},
			ProductInfo.class,
			map);
	}
	/**
	 * Same sequence as the keyword search; only the operation name "AsinSearchRequest" and the
	 * AsinRequest argument change.
	 */
	public ProductInfo AsinSearchRequest(AsinRequest value) throws java.rmi.RemoteException{
		Map map=AmazonSearchBindingClientFactory.getDefaultOptions();
		$_setStyleAndUse(map,"rpc","encoded");
		return (ProductInfo) $_invokeRequest(
			"urn:PI/DevCentral/SoapService",
			"urn:PI/DevCentral/SoapService",
			"AsinSearchRequest",
			new java.lang.String[] { "AsinSearchRequest"},
			new java.lang.Object[] { value},
			ProductInfo.class,
			map);
	}
	public ProductInfo UpcSearchRequest(UpcRequest value) throws java.rmi.RemoteException{
		Map map=AmazonSearchBindingClientFactory.getDefaultOptions();
		$_setStyleAndUse(map,"rpc","encoded");
		return (ProductInfo) $_invokeRequest(
			"urn:PI/DevCentral/SoapService",
			"urn:PI/DevCentral/SoapService",
			"UpcSearchRequest",
			new java.lang.String[] { "UpcSearchRequest"},
			new java.lang.Object[] { value},
			ProductInfo.class,
			map);
	}
	public ProductInfo AuthorSearchRequest(AuthorRequest value) throws java.rmi.RemoteException{
		Map map=AmazonSearchBindingClientFactory.getDefaultOptions();
		$_setStyleAndUse(map,"rpc","encoded");
		return (ProductInfo) $_invokeRequest(
			"urn:PI/DevCentral/SoapService",
			"urn:PI/DevCentral/SoapService",
			"AuthorSearchRequest",
			new java.lang.String[] { "AuthorSearchRequest"},
			new java.lang.Object[] { value},
			ProductInfo.class,
			map);
	}
	/**
	 * Identical to the other methods apart from the operation name and the ArtistRequest argument,
	 * so a change to the call pattern must be made in all eleven places.
	 */
	public ProductInfo ArtistSearchRequest(ArtistRequest value) throws java.rmi.RemoteException{
		Map map=AmazonSearchBindingClientFactory.getDefaultOptions();
		$_setStyleAndUse(map,"rpc","encoded");
		return (ProductInfo) $_invokeRequest(
			"urn:PI/DevCentral/SoapService",
			"urn:PI/DevCentral/SoapService",
			"ArtistSearchRequest",
			new java.lang.String[] { "ArtistSearchRequest"},
			new java.lang.Object[] { value},
			ProductInfo.class,
			map);
	}
	public ProductInfo ActorSearchRequest(ActorRequest value) throws java.rmi.RemoteException{
		Map map=AmazonSearchBindingClientFactory.getDefaultOptions();
		$_setStyleAndUse(map,"rpc","encoded");
		return (ProductInfo) $_invokeRequest(
			"urn:PI/DevCentral/SoapService",
			"urn:PI/DevCentral/SoapService",
			"ActorSearchRequest",
			new java.lang.String[] { "ActorSearchRequest"},
			new java.lang.Object[] { value},
			ProductInfo.class,
			map);
	}
	public ProductInfo ManufacturerSearchRequest(ManufacturerRequest value) throws java.rmi.RemoteException{
		Map map=AmazonSearchBindingClientFactory.getDefaultOptions();
		$_setStyleAndUse(map,"rpc","encoded");
		return (ProductInfo) $_invokeRequest(
			"urn:PI/DevCentral/SoapService",
			"urn:PI/DevCentral/SoapService",
			"ManufacturerSearchRequest",
			new java.lang.String[] { "ManufacturerSearchRequest"},
			new java.lang.Object[] { value},
			ProductInfo.class,
			map);
	}
	/**
	 * The operation name must match in three places: the method, the third argument and the
	 * parameter-name array.
	 */
	public ProductInfo DirectorSearchRequest(DirectorRequest value) throws java.rmi.RemoteException{
		Map map=AmazonSearchBindingClientFactory.getDefaultOptions();
		$_setStyleAndUse(map,"rpc","encoded");
		return (ProductInfo) $_invokeRequest(
			"urn:PI/DevCentral/SoapService",
			"urn:PI/DevCentral/SoapService",
			"DirectorSearchRequest",
			new java.lang.String[] { "DirectorSearchRequest"},
			new java.lang.Object[] { value},
			ProductInfo.class,
			map);
	}
	public ProductInfo ListManiaSearchRequest(ListManiaRequest value) throws java.rmi.RemoteException{
		Map map=AmazonSearchBindingClientFactory.getDefaultOptions();
		$_setStyleAndUse(map,"rpc","encoded");
		return (ProductInfo) $_invokeRequest(
			"urn:PI/DevCentral/SoapService",
			"urn:PI/DevCentral/SoapService",
			"ListManiaSearchRequest",
			new java.lang.String[] { "ListManiaSearchRequest"},
			new java.lang.Object[] { value},
			ProductInfo.class,
			map);
	}
	/**
	 * The last of the eleven operations, following the same fetch-options, set-style, invoke and
	 * cast sequence with a SimilarityRequest argument.
	 */
	public ProductInfo SimilaritySearchRequest(SimilarityRequest value) throws java.rmi.RemoteException{
		Map map=AmazonSearchBindingClientFactory.getDefaultOptions();
		$_setStyleAndUse(map,"rpc","encoded");
		return (ProductInfo) $_invokeRequest(
			"urn:PI/DevCentral/SoapService",
			"urn:PI/DevCentral/SoapService",
			"SimilaritySearchRequest",
			new java.lang.String[] { "SimilaritySearchRequest"},
			new java.lang.Object[] { value},
			ProductInfo.class,
			map);
	}

}
