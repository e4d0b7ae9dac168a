package com.jalmedex.lic.client;

/**
 *  This class forms the public interface to perform the verification
 *  of application properties supplied at run-time.
 *
 *  The only interesting method is the valdation one which returns
 *  nothing if everything is properly validated and throws an exception
 *  containing some useful error information otherwise.
 *
 */
public class LicChecker {

    private static final String COMPANY = "";
    private static final String USER = "";
    private static final String DATE = "";
    private static final String GUID = "";

    // A single date validator
    private static final DateChecker dateChecker = new DateChecker();

    /*
     *   This method checks and validates the licence values supplied
     *   as system properties.
     *
     *   @throws LicException if validation fails. Returns nothing if successful
     */
    public static void check()  throws LicException {
	 	validate(System.getProperty(decode("")),
	 	      System.getProperty(decode("")),
	 	      System.getProperty(decode("")),
	 	      System.getProperty(decode("")));

    }

    /**
     * This method checks and validates the supplied properties
     *
     * @throws LicException if validation fails. Returns nothing if successful
     */
    public static void check(String company, String user,
            String date, String guid)  throws LicException {
	 	validate(company, user, date, guid);
    }

    /**
     *  Here is where it all comes together.
     */
    private static void validate(String company, String user,
            String date, String guid) throws LicException {

        if (company == null) {
            throw new LicException(decode(""));
        }

        if (user == null) {
            throw new LicException(decode(""));
        }

        if (date == null) {
            throw new LicException(decode(""));
        }

        if (guid == null) {
            throw new LicException(decode(""));
        }

        if (!KeyChecker.check(company,
                user, date, guid)) {
            throw new LicException(decode("") + guid);
        }

        // The date is a Real Date, so check that the current system (App)
        // date is *before* the end of the license.
        //
        if (!date.equals(decode(""))) {

            dateChecker.check(date);

        }
    }
    
    
		    // Reveals a string hidden by XOR with a repeating five-character key.
		    private static String decode(String in) {
		 	char[] data = in.toCharArray();
		 	for (int i = 0, len = data.length; i < len; i++) {
		 	  switch (i % 5) {
		 	    case 0:
		 	      data[i] = (char) (data[i] ^ ']');
		 	      break;
		 	    case 1:
		 	      data[i] = (char) (data[i] ^ 'B');
		 	      break;
		 	    case 2:
		 	      data[i] = (char) (data[i] ^ 'z');
		 	      break;
		 	    case 3:
		 	      data[i] = (char) (data[i] ^ 'o');
		 	      break;
		 	    default:
		 	      data[i] = (char) (data[i] ^ ';');
		 	      break;
		 	  }
		 	}
		 	return new String(data);
		    }
}
