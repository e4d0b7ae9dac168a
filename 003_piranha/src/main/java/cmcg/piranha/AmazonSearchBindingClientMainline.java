/*
 * Command-line run that builds a client from the factory, sends one keyword search, prints the
 * artists of each returned detail entry, and reports success or failure.
 */
package cmcg.piranha;

import java.util.Arrays;

public class AmazonSearchBindingClientMainline {
	public static void main(String[] args) {
		System.out.println("CapeStudio Generated Mainline");
		System.out.println("Endpoint = " + AmazonSearchBindingClientFactory.getDefaultEndpoint());
		try {
			AmazonSearchBindingClient instance = AmazonSearchBindingClientFactory.create();
			System.out.println("invoke KeywordSearchRequest");
			ProductInfo return_addr_0 = instance.KeywordSearchRequest(new KeywordRequest("king crimson", "", "", "", "lite", "", ""));
			for (int i = 0; i < return_addr_0.getDetails().length; i++) {
				System.out.println("KeywordSearchRequest result = " + Arrays.toString(return_addr_0.getDetails()[i].getArtists()));
			}
			System.out.println("Run Successful");
		} catch (Throwable t) {
			System.out.println("Run UnSuccessful");
			t.printStackTrace(System.err);
		}
	}
}
