/*
 * A checked exception carrying only a message, so callers must catch or declare it.
 */
package cmcg.piranha;

public class NoID3Exception extends Exception {
	public NoID3Exception(String error) {
		super(error);
	}
}
