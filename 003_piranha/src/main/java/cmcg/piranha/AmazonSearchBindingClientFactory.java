/*
 * Builds SOAP clients for a product search service. A static block fills a shared options map and
 * maps XML type names in the service namespace to Java classes before any client is made. The
 * create methods build an AmazonSearchBindingClientImpl for the default or a given endpoint, and
 * getDefaultOptions hands out a copy of the options.
 */
package cmcg.piranha;

import com.jalmedex.capeconnect.soap.proxy.SoapProxyFactory;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

public class AmazonSearchBindingClientFactory
	extends SoapProxyFactory 
{
	/**
	 * Shared by all callers, so it is only given out as a clone.
	 */
	private static final HashMap options = new HashMap();
	/**
	 * Used by create() and getDefaultEndpoint(); the system property cmcg.piranha.endpoint, when
	 * set, points them at another service.
	 */
	private static String ENDPOINT = System.getProperty("cmcg.piranha.endpoint", "http://soap.amazon.com/onca/soap");

	static{
		// Keep this namespace the same as the one passed to $_mapTypeList below.
		options.put("targetns","urn:PI/DevCentral/SoapService");
		options.put("schema.version","http://www.w3.org/2001/XMLSchema");
		// Each row pairs an XML type name with a Java class name; several array types share
		// String[].
		$_mapTypeList("urn:PI/DevCentral/SoapService",new String[][] {
{"ProductInfo",ProductInfo.class.getName()},
{"Details",Details.class.getName()},
{"DetailsArray",Details[].class.getName()},
{"KeyPhraseArray",KeyPhrase[].class.getName()},
{"KeyPhrase",KeyPhrase.class.getName()},
{"AuthorArray",String[].class.getName()},
{"FeaturesArray",String[].class.getName()},
{"TrackArray",Track[].class.getName()},
{"Track",Track.class.getName()},
{"AccessoryArray",String[].class.getName()},
{"ArtistArray",String[].class.getName()},
{"PlatformArray",String[].class.getName()},
{"StarringArray",String[].class.getName()},
{"DirectorArray",String[].class.getName()},
{"BrowseNodeArray",BrowseNode[].class.getName()},
{"BrowseNode",BrowseNode.class.getName()},
{"Reviews",Reviews.class.getName()},
{"CustomerReviewArray",CustomerReview[].class.getName()},
{"CustomerReview",CustomerReview.class.getName()},
{"SimilarProductsArray",String[].class.getName()},
{"ListsArray",String[].class.getName()},
{"KeywordRequest",KeywordRequest.class.getName()},
{"BrowseNodeRequest",BrowseNodeRequest.class.getName()},
{"AsinRequest",AsinRequest.class.getName()},
{"UpcRequest",UpcRequest.class.getName()},
{"ArtistRequest",ArtistRequest.class.getName()},
{"AuthorRequest",AuthorRequest.class.getName()},
{"ActorRequest",ActorRequest.class.getName()},
{"DirectorRequest",DirectorRequest.class.getName()},
{"ManufacturerRequest",ManufacturerRequest.class.getName()},
{"ListManiaRequest",ListManiaRequest.class.getName()},
{"SimilarityRequest",SimilarityRequest.class.getName()},
		});}

	public static String getDefaultEndpoint()
	{
		return ENDPOINT;
	}

	public static AmazonSearchBindingClient create()
		throws MalformedURLException
	{
		// ENDPOINT is read from the system property only when the class is initialized, so setting
		// it later has no effect here.
		return new AmazonSearchBindingClientImpl(ENDPOINT);
	}
	public static AmazonSearchBindingClient create(String endpoint)
		throws MalformedURLException
	{
		// The endpoint is passed through unchecked; MalformedURLException can only come from the
		// implementation's constructor.
		return new AmazonSearchBindingClientImpl(endpoint);
	}
	public static Map getDefaultOptions()
	{
		// HashMap.clone is shallow: changing the copy leaves the shared map alone, and its values
		// are strings.
		return (Map)options.clone();
	}
}
