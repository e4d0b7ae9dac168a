/*
 * Declares the remote operations of a product search service. Each method takes one request bean
 * describing a search by keyword, browse node, ASIN, UPC, author, artist, actor, manufacturer,
 * director, list or similarity. Each returns a ProductInfo, and call failures surface as
 * RemoteException. AmazonSearchBindingClientFactory.create returns instances of it.
 */
package cmcg.piranha;

import java.rmi.RemoteException;

public interface AmazonSearchBindingClient 
{
	public ProductInfo KeywordSearchRequest(KeywordRequest in0)
  		throws RemoteException;
  	public ProductInfo BrowseNodeSearchRequest(BrowseNodeRequest in0)
  		throws RemoteException;
  	public ProductInfo AsinSearchRequest(AsinRequest in0)
  		throws RemoteException;
  	public ProductInfo UpcSearchRequest(UpcRequest in0)
  		throws RemoteException;
  	public ProductInfo AuthorSearchRequest(AuthorRequest in0)
  		throws RemoteException;
  	public ProductInfo ArtistSearchRequest(ArtistRequest in0)
  		throws RemoteException;
  	public ProductInfo ActorSearchRequest(ActorRequest in0)
  		throws RemoteException;
  	public ProductInfo ManufacturerSearchRequest(ManufacturerRequest in0)
  		throws RemoteException;
  	public ProductInfo DirectorSearchRequest(DirectorRequest in0)
  		throws RemoteException;
  	public ProductInfo ListManiaSearchRequest(ListManiaRequest in0)
  		throws RemoteException;
  	public ProductInfo SimilaritySearchRequest(SimilarityRequest in0)
  		throws RemoteException;
}
