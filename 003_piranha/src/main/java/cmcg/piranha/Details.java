/*
 * Holds one product record as 43 text fields and nested arrays. The no-argument constructor leaves
 * every field null, and the positional constructor fills all of them at once. Each getter and
 * setter reads or writes one field directly, with no validation, conversion or copying, so arrays
 * and the Reviews object are shared with whoever passed or fetched them. Nested KeyPhrase,
 * BrowseNode, Track and Reviews values are serialized along with the record, so their types must
 * be serializable as well.
 */
package cmcg.piranha;

import java.io.Serializable;

public class Details  implements Serializable {

    // Fields    
     private String Url;
     private String Asin;
     private String ProductName;
     private String Catalog;
     /**
      * This and the other array fields may be null, either because nothing set them or because
      * null was passed in; nothing here checks, so readers must test for null before iterating.
      */
     private KeyPhrase [] KeyPhrases;
     private String[] Artists;
     private String[] Authors;
     private String Mpn;
     private String[] Starring;
     private String[] Directors;
     /**
      * Both release dates are raw strings that are never parsed, so any ordering or comparison is
      * left to the caller and depends on whatever text was stored.
      */
     private String TheatricalReleaseDate;
     private String ReleaseDate;
     private String Manufacturer;
     private String Distributor;
     private String ImageUrlSmall;
     private String ImageUrlMedium;
     private String ImageUrlLarge;
     /**
      * The six price fields from here down are Strings kept exactly as supplied. No code here
      * turns them into numbers, so arithmetic or comparison must parse them first and handle a
      * null price.
      */
     private String ListPrice;
     private String OurPrice;
     private String UsedPrice;
     private String RefurbishedPrice;
     private String CollectiblePrice;
     private String ThirdPartyNewPrice;
     /**
      * Sales rank is text as well, so sorting it as a String puts "10" before "9"; convert it to a
      * number before ranking.
      */
     private String SalesRank;
     private BrowseNode [] BrowseList;
     private String Media;
     private String ReadingLevel;
     private String Publisher;
     /**
      * This count is held as text rather than an int, so readers must parse it themselves.
      */
     private String NumMedia;
     private String Isbn;
     private String[] Features;
     private String MpaaRating;
     private String EsrbRating;
     private String AgeGroup;
     private String Availability;
     private String Upc;
     private Track [] Tracks;
     private String[] Accessories;
     private String[] Platforms;
     private String Encoding;
     /**
      * The field has the same name as its type, so inside this class a bare Reviews in an
      * expression resolves to this field rather than to the class.
      */
     private Reviews Reviews;
     private String[] SimilarProducts;
     private String[] Lists;


    // Constructors

    /** default constructor */
    public Details() {
    }

    
    /** full constructor */
    public Details(String Url, String Asin, String ProductName, String Catalog, 
    			   KeyPhrase [] KeyPhrases, String [] Artists, String [] Authors, String Mpn, 
    			   String [] Starring, String [] Directors, String TheatricalReleaseDate, 
    			   String ReleaseDate, String Manufacturer, String Distributor, 
    			   String ImageUrlSmall, String ImageUrlMedium, String ImageUrlLarge, 
    			   String ListPrice, String OurPrice, String UsedPrice, String RefurbishedPrice, 
    			   String CollectiblePrice, String ThirdPartyNewPrice, String SalesRank, 
    			   BrowseNode [] BrowseList, String Media, String ReadingLevel, String Publisher, 
    			   String NumMedia, String Isbn, String[] Features, String MpaaRating, 
    			   String EsrbRating, String AgeGroup, String Availability, String Upc, 
    			   Track [] Tracks, String [] Accessories, String[] Platforms, String Encoding, 
    			   Reviews Reviews, String [] SimilarProducts, String [] Lists) {
    	    // Arguments are assigned in field-declaration order, one for each of the 43 fields.
    	    // Because most neighbouring parameters are Strings, two arguments passed in swapped
    	    // positions still compile and silently land in the wrong fields. Arrays and the
    	    // Reviews object are stored as references and are not copied.
    	    this.Url=Url;
    		this.Asin = Asin;
    		this.ProductName = ProductName;
    		this.Catalog = Catalog;
    		this.KeyPhrases = KeyPhrases;
    		this.Artists = Artists;
    		this.Authors = Authors;
    		this.Mpn = Mpn;
    		this.Starring = Starring;
    		this.Directors = Directors;
    		this.TheatricalReleaseDate = TheatricalReleaseDate;
    		this.ReleaseDate = ReleaseDate;
    		this.Manufacturer = Manufacturer;
    		this.Distributor = Distributor;
    		this.ImageUrlSmall = ImageUrlSmall;
    		this.ImageUrlMedium = ImageUrlMedium;
    		this.ImageUrlLarge = ImageUrlLarge;
    		this.ListPrice = ListPrice;
    		this.OurPrice = OurPrice;
    		this.UsedPrice = UsedPrice;
    		this.RefurbishedPrice = RefurbishedPrice;
    		this.CollectiblePrice = CollectiblePrice;
    		this.ThirdPartyNewPrice = ThirdPartyNewPrice;
    		this.SalesRank = SalesRank;
    		this.BrowseList = BrowseList;
    		this.Media = Media;
    		this.ReadingLevel = ReadingLevel;
    		this.Publisher = Publisher;
    		this.NumMedia = NumMedia;
    		this.Isbn = Isbn;
    		this.Features = Features;
    		this.MpaaRating = MpaaRating;
    		this.EsrbRating = EsrbRating;
    		this.AgeGroup = AgeGroup;
    		this.Availability = Availability;
    		this.Upc = Upc;
    		this.Tracks = Tracks;
    		this.Accessories = Accessories;
    		this.Platforms = Platforms;
    		this.Encoding = Encoding;
    		this.Reviews = Reviews;
    		this.SimilarProducts = SimilarProducts;
    		this.Lists = Lists;
    	
        
    }
    
    /**
     * Each setter stores its argument with no null or format check. The this. prefix is what
     * reaches the field past the same-named parameter; without it, the assignment would only
     * change the parameter.
     */
    public void setUrl(String Url){
    	this.Url=Url;
    }
    /**
     * Bean tools derive property names by lower-casing the first letter, so this pair appears as
     * "url" even though the field is spelled Url.
     */
    public String getUrl(){
    	return Url; 
    }
    
    public void setAsin(String Asin){
    	this.Asin=Asin;
    }
    public String getAsin(){
    	return Asin; 
    }
    public void setProductName(String ProductName){
    	this.ProductName=ProductName;
    }
    public String getProductName(){
    	return ProductName; 
    }
    public void setCatalog(String Catalog){
    	this.Catalog=Catalog;
    }
    public String getCatalog(){
    	return Catalog; 
    }
    /**
     * Keeps the caller's own array, so later writes into that array change this record too.
     */
    public void setKeyPhrases(KeyPhrase [] KeyPhrases){
    	this.KeyPhrases= KeyPhrases;
    }
    /**
     * Returns the stored array itself rather than a copy, so a caller that edits its elements
     * edits this record; it returns null if nothing was set.
     */
    public KeyPhrase [] getKeyPhrases(){
    	return KeyPhrases; 
    }
    public void setArtists(String [] Artists){
    	this.Artists= Artists;
    }
    public String [] getArtists(){
    	return Artists; 
    }
    public void setAuthors(String [] Authors){
    	this.Authors= Authors;
    }
    public String [] getAuthors(){
    	return Authors; 
    }
    public void setMpn(String Mpn){
    	this.Mpn= Mpn;
    }
    public String getMpn(){
    	return Mpn; 
    }
    public void setStarring(String [] Starring){
    	this.Starring= Starring;
    }
    public String [] getStarring(){
    	return Starring; 
    }
    public void setDirectors(String [] Directors){
    	this.Directors= Directors;
    }
    public String [] getDirectors(){
    	return Directors; 
    }
    public void setTheatricalReleaseDate(String TheatricalReleaseDate){
    	this.TheatricalReleaseDate= TheatricalReleaseDate;
    }
    public String getTheatricalReleaseDate(){
    	return TheatricalReleaseDate; 
    }
    public void setReleaseDate(String ReleaseDate){
    	this.ReleaseDate= ReleaseDate;
    }
    public String getReleaseDate(){
    	return ReleaseDate; 
    }
    public void setManufacturer(String Manufacturer){
    	this.Manufacturer= Manufacturer;
    }
    public String getManufacturer(){
    	return Manufacturer; 
    }
    public void setDistributor(String Distributor){
    	this.Distributor= Distributor;
    }
    public String getDistributor(){
    	return Distributor; 
    }
    public void setImageUrlSmall(String ImageUrlSmall){
    	this.ImageUrlSmall= ImageUrlSmall;
    }
    public String getImageUrlSmall(){
    	return ImageUrlSmall; 
    }
    public void setImageUrlMedium(String ImageUrlMedium){
    	this.ImageUrlMedium= ImageUrlMedium;
    }
    public String getImageUrlMedium(){
    	return ImageUrlMedium; 
    }
    public void setImageUrlLarge(String ImageUrlLarge){
    	this.ImageUrlLarge= ImageUrlLarge;
    }
    public String getImageUrlLarge(){
    	return ImageUrlLarge; 
    }
    public void setListPrice(String ListPrice){
    	this.ListPrice= ListPrice;
    }
    public String getListPrice(){
    	return ListPrice; 
    }
    public void setOurPrice(String OurPrice){
    	this.OurPrice= OurPrice;
    }
    public String getOurPrice(){
    	return OurPrice; 
    }
    public void setUsedPrice(String UsedPrice){
    	this.UsedPrice= UsedPrice;
    }
    public String getUsedPrice(){
    	return UsedPrice; 
    }
    public void setRefurbishedPrice(String RefurbishedPrice){
    	this.RefurbishedPrice= RefurbishedPrice;
    }
    public String getRefurbishedPrice(){
    	return RefurbishedPrice; 
    }
    public void setCollectiblePrice(String CollectiblePrice){
    	this.CollectiblePrice= CollectiblePrice;
    }
    public String getCollectiblePrice(){
    	return CollectiblePrice; 
    }
    public void setThirdPartyNewPrice(String ThirdPartyNewPrice){
    	this.ThirdPartyNewPrice= ThirdPartyNewPrice;
    }
    public String getThirdPartyNewPrice(){
    	return ThirdPartyNewPrice; 
    }
    public void setSalesRank(String SalesRank){
    	this.SalesRank= SalesRank;
    }
    public String getSalesRank(){
    	return SalesRank; 
    }
    /**
     * The BrowseNode array follows the same rule as the other arrays: it is held by reference and
     * shared with the caller.
     */
    public void setBrowseList(BrowseNode [] BrowseList){
    	this.BrowseList= BrowseList;
    }
    public BrowseNode [] getBrowseList(){
    	return BrowseList; 
    }
    public void setMedia(String Media){
    	this.Media= Media;
    }
    public String getMedia(){
    	return Media; 
    }
    public void setReadingLevel(String ReadingLevel){
    	this.ReadingLevel= ReadingLevel;
    }
    public String getReadingLevel(){
    	return ReadingLevel; 
    }
    public void setPublisher(String Publisher){
    	this.Publisher= Publisher;
    }
    public String getPublisher(){
    	return Publisher; 
    }
    public void setNumMedia(String NumMedia){
    	this.NumMedia= NumMedia;
    }
    public String getNumMedia(){
    	return NumMedia; 
    }
    public void setIsbn(String Isbn){
    	this.Isbn= Isbn;
    }
    public String getIsbn(){
    	return Isbn; 
    }
    public void setFeatures(String [] Features){
    	this.Features= Features;
    }
    public String [] getFeatures(){
    	return Features; 
    }
    public void setMpaaRating(String MpaaRating){
    	this.MpaaRating= MpaaRating;
    }
    public String getMpaaRating(){
    	return MpaaRating; 
    }
    public void setEsrbRating(String EsrbRating){
    	this.EsrbRating= EsrbRating;
    }
    public String getEsrbRating(){
    	return EsrbRating; 
    }
    public void setAgeGroup(String AgeGroup){
    	this.AgeGroup= AgeGroup;
    }
    public String getAgeGroup(){
    	return AgeGroup; 
    }
    public void setAvailability(String Availability){
    	this.Availability= Availability;
    }
    public String getAvailability(){
    	return Availability; 
    }
    public void setUpc(String Upc){
    	this.Upc= Upc;
    }
    public String getUpc(){
    	return Upc; 
    }
    /**
     * Track entries stay shared with the caller; this class only ever replaces the whole array
     * reference.
     */
    public void setTracks(Track [] Tracks){
    	this.Tracks= Tracks;
    }
    public Track [] getTracks(){
    	return Tracks; 
    }
    public void setAccessories(String [] Accessories){
    	this.Accessories= Accessories;
    }
    public String [] getAccessories(){
    	return Accessories; 
    }
    public void setPlatforms(String [] Platforms){
    	this.Platforms= Platforms;
    }
    public String [] getPlatforms(){
    	return Platforms; 
    }
    public void setEncoding(String Encoding){
    	this.Encoding= Encoding;
    }
    public String getEncoding(){
    	return Encoding; 
    }
    /**
     * Replaces the whole Reviews object. Its CustomerReview array stays shared, so edits made
     * through either reference show in both.
     */
    public void setReviews(Reviews Reviews){
    	this.Reviews= Reviews;
    }
    public Reviews getReviews(){
    	return Reviews; 
    }
    public void setSimilarProducts(String [] SimilarProducts){
    	this.SimilarProducts= SimilarProducts;
    }
    public String [] getSimilarProducts(){
    	return SimilarProducts; 
    }
    public void setLists(String [] Lists){
    	this.Lists= Lists;
    }
    /**
     * A new field needs its own declaration, a constructor parameter in the matching position, and
     * a getter and setter pair like these.
     */
    public String [] getLists(){
    	return Lists; 
    }
}
