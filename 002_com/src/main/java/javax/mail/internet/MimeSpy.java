package javax.mail.internet;

/** Exposes the package-private content of a MimeBodyPart.
  */
public final class MimeSpy {
    /**
     * The class lives in javax.mail.internet so it can read the package-private field. The array
     * reference itself is returned.
     */
    public static byte[] getContentOfBodyPart( MimeBodyPart bp ) {
	return bp.content;
    }
}
