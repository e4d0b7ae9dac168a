/*
 * Builds clients for the search service and sets up, once when the class loads, a SOAP type
 * mapping. The static initializer first stores two entries in a shared options map. It then passes
 * $_mapTypeList a table that pairs each SOAP type name in the urn:PI/DevCentral/SoapService
 * namespace with a Java class name. Each class is loaded through loadClass and cached in a static
 * field. The create methods return an AmazonSearchBindingClientImpl aimed at either the default
 * endpoint or a given one. getDefaultOptions hands out copies of the options map.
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
	 * Only the static initializer writes to this map, and callers only ever receive clones of it.
	 */
	private static final HashMap options = new HashMap();
	/**
	 * Used by create() and getDefaultEndpoint(); the system property cmcg.piranha.endpoint, when
	 * set, points them at another service.
	 */
	private static String ENDPOINT = System.getProperty("cmcg.piranha.endpoint", "http://soap.amazon.com/onca/soap");
    /**
     * These fields cache loaded classes and are filled by the conditional expressions in the
     * static initializer. stringArrayClass is loaded once and then reused for nine SOAP array
     * types, from AuthorArray through ListsArray.
     */
    static Class productInfoClass;
    static Class detailsClass;
    static Class detailsArrayClass;
    static Class keyPhraseArrayClass;
    static Class keyPhraseClass;
    static Class stringArrayClass;
    static Class trackArrayClass;
    static Class trackClass;
    static Class browseNodeArrayClass;
    static Class browseNodeClass;
    static Class reviewsClass;
    static Class customerReviewArrayClass;
    static Class customerReviewClass;
    static Class keywordRequestClass;
    static Class browseNodeRequestClass;
    static Class asinRequestClass;
    static Class upcRequestClass;
    static Class artistRequestClass;
    static Class authorRequestClass;
    static Class actorRequestClass;
    static Class directorRequestClass;
    static Class manufacturerRequestClass;
    static Class listManiaRequestClass;
    static Class similarityRequestClass;

	static{
		// These two entries are the only ones ever put in options, so they are all that
		// getDefaultOptions returns.
		options.put("targetns","urn:PI/DevCentral/SoapService");
		options.put("schema.version","http://www.w3.org/2001/XMLSchema");
		// Each row pairs a SOAP type name with a class name. Array rows use JVM descriptors such
		// as "[Lcmcg.piranha.Track;", and getName on a loaded array class returns that same
		// descriptor form. If any class is missing, loadClass throws NoClassDefFoundError out of
		// this initializer, and the factory class fails to initialize.
		$_mapTypeList("urn:PI/DevCentral/SoapService",new String[][] {
{"ProductInfo",(productInfoClass==null?(productInfoClass=loadClass("cmcg.piranha.ProductInfo")):productInfoClass).getName()},
{"Details",(detailsClass==null?(detailsClass=loadClass("cmcg.piranha.Details")):detailsClass).getName()},
{"DetailsArray",(detailsArrayClass==null?(detailsArrayClass=loadClass("[Lcmcg.piranha.Details;")):detailsArrayClass).getName()},
{"KeyPhraseArray",(keyPhraseArrayClass==null?(keyPhraseArrayClass=loadClass("[Lcmcg.piranha.KeyPhrase;")):keyPhraseArrayClass).getName()},
{"KeyPhrase",(keyPhraseClass==null?(keyPhraseClass=loadClass("cmcg.piranha.KeyPhrase")):keyPhraseClass).getName()},
{"AuthorArray",(stringArrayClass==null?(stringArrayClass=loadClass("[Ljava.lang.String;")):stringArrayClass).getName()},
{"FeaturesArray",(stringArrayClass==null?(stringArrayClass=loadClass("[Ljava.lang.String;")):stringArrayClass).getName()},
{"TrackArray",(trackArrayClass==null?(trackArrayClass=loadClass("[Lcmcg.piranha.Track;")):trackArrayClass).getName()},
{"Track",(trackClass==null?(trackClass=loadClass("cmcg.piranha.Track")):trackClass).getName()},
{"AccessoryArray",(stringArrayClass==null?(stringArrayClass=loadClass("[Ljava.lang.String;")):stringArrayClass).getName()},
{"ArtistArray",(stringArrayClass==null?(stringArrayClass=loadClass("[Ljava.lang.String;")):stringArrayClass).getName()},
{"PlatformArray",(stringArrayClass==null?(stringArrayClass=loadClass("[Ljava.lang.String;")):stringArrayClass).getName()},
{"StarringArray",(stringArrayClass==null?(stringArrayClass=loadClass("[Ljava.lang.String;")):stringArrayClass).getName()},
{"DirectorArray",(stringArrayClass==null?(stringArrayClass=loadClass("[Ljava.lang.String;")):stringArrayClass).getName()},
{"BrowseNodeArray",(browseNodeArrayClass==null?(browseNodeArrayClass=loadClass("[Lcmcg.piranha.BrowseNode;")):browseNodeArrayClass).getName()},
{"BrowseNode",(browseNodeClass==null?(browseNodeClass=loadClass("cmcg.piranha.BrowseNode")):browseNodeClass).getName()},
{"Reviews",(reviewsClass==null?(reviewsClass=loadClass("cmcg.piranha.Reviews")):reviewsClass).getName()},
{"CustomerReviewArray",(customerReviewArrayClass==null?(customerReviewArrayClass=loadClass("[Lcmcg.piranha.CustomerReview;")):customerReviewArrayClass).getName()},
{"CustomerReview",(customerReviewClass==null?(customerReviewClass=loadClass("cmcg.piranha.CustomerReview")):customerReviewClass).getName()},
{"SimilarProductsArray",(stringArrayClass==null?(stringArrayClass=loadClass("[Ljava.lang.String;")):stringArrayClass).getName()},
{"ListsArray",(stringArrayClass==null?(stringArrayClass=loadClass("[Ljava.lang.String;")):stringArrayClass).getName()},
{"KeywordRequest",(keywordRequestClass==null?(keywordRequestClass=loadClass("cmcg.piranha.KeywordRequest")):keywordRequestClass).getName()},
{"BrowseNodeRequest",(browseNodeRequestClass==null?(browseNodeRequestClass=loadClass("cmcg.piranha.BrowseNodeRequest")):browseNodeRequestClass).getName()},
{"AsinRequest",(asinRequestClass==null?(asinRequestClass=loadClass("cmcg.piranha.AsinRequest")):asinRequestClass).getName()},
{"UpcRequest",(upcRequestClass==null?(upcRequestClass=loadClass("cmcg.piranha.UpcRequest")):upcRequestClass).getName()},
{"ArtistRequest",(artistRequestClass==null?(artistRequestClass=loadClass("cmcg.piranha.ArtistRequest")):artistRequestClass).getName()},
{"AuthorRequest",(authorRequestClass==null?(authorRequestClass=loadClass("cmcg.piranha.AuthorRequest")):authorRequestClass).getName()},
{"ActorRequest",(actorRequestClass==null?(actorRequestClass=loadClass("cmcg.piranha.ActorRequest")):actorRequestClass).getName()},
{"DirectorRequest",(directorRequestClass==null?(directorRequestClass=loadClass("cmcg.piranha.DirectorRequest")):directorRequestClass).getName()},
{"ManufacturerRequest",(manufacturerRequestClass==null?(manufacturerRequestClass=loadClass("cmcg.piranha.ManufacturerRequest")):manufacturerRequestClass).getName()},
{"ListManiaRequest",(listManiaRequestClass==null?(listManiaRequestClass=loadClass("cmcg.piranha.ListManiaRequest")):listManiaRequestClass).getName()},
{"SimilarityRequest",(similarityRequestClass==null?(similarityRequestClass=loadClass("cmcg.piranha.SimilarityRequest")):similarityRequestClass).getName()},
		});}

	/**
	 * The value is read from the system property once, when the class loads, so setting the
	 * property later has no effect here.
	 */
	public static String getDefaultEndpoint()
	{
		return ENDPOINT;
	}

	/**
	 * Equivalent to create(getDefaultEndpoint()).
	 */
	public static AmazonSearchBindingClient create()
		throws MalformedURLException
	{
		return new AmazonSearchBindingClientImpl(ENDPOINT);
	}
	/**
	 * Nothing here checks the endpoint string; it goes straight to the client constructor.
	 */
	public static AmazonSearchBindingClient create(String endpoint)
		throws MalformedURLException
	{
		return new AmazonSearchBindingClientImpl(endpoint);
	}
	/**
	 * HashMap.clone copies the entries into a new map, so callers can add or remove options
	 * without touching the shared map.
	 */
	public static Map getDefaultOptions()
	{
		return (Map)options.clone();
	}
	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
	 * its message. This lets the method be called inside the static initializer, which cannot
	 * throw checked exceptions.
	 */
	static Class loadClass(String className){
		try{
			return Class.forName(className);
		}catch(ClassNotFoundException ex){
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
