package com.jalmedex.common.ccbuild.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Replaces tokens in a list of files (or the files in listed directories)
 * with the values from a token map.
 */
public class TokenSubber {
    /**
     * Levels passed to TokenSubWrapper.logMessage, from ERROR as 0 to DEBUG as 4.
     */
    static final int ERROR = 0;
    static final int WARNING = 1;
    static final int INFO = 2;
    static final int VERBOSE = 3;
    static final int DEBUG = 4;

    private TokenSubWrapper messageHandler;

        /* will be set to true if tokens are replaced, so we don't rewrite
           files, and mess dates etc, if there's no point
        */
	private boolean fileChanged;

    /**
     * Substitutes tokens inside the token values themselves, in map iteration order, so a value
     * can refer to other tokens. The caller's map is changed in place.
     */
    private void replaceTokens( Map tokens ) {

        Iterator tokenIter = tokens.entrySet().iterator();

        while ( tokenIter.hasNext() ) {
            Map.Entry pair = (Map.Entry) tokenIter.next();
            String value	= (String)pair.getValue();
            String subedValue = subTokens(tokens,value);
            pair.setValue(subedValue);
        }
    }
  
    /* If anything happens to prevent a file from being accessed, an exception gets thrown.
	We don't want to stop processing of the other files in the list. So, if an exception is 
	caught, we log a warning and carry on with the next file in the list.
	 */
    public void doSubstitution( Map tokens, 
                                List filelist ) {
        
		// Must run before any file is processed, so that files receive the resolved values.
		this.replaceTokens(tokens);
		
		Iterator iter = filelist.iterator();
		
		// 	for each entry in the list
		while( iter.hasNext() ) {
			// Entries are trimmed, so whitespace around names in the list is ignored.
			String filename = ((String)iter.next()).trim();
			
			log( "About to process list item: " + filename, TokenSubber.VERBOSE );
			try {
                // if list entry is a directory, first, get list of files & process each one...
                File listEntry = new File(filename);  
                // Only plain files directly inside a listed directory are processed.
                // Subdirectories are not entered.
                if (listEntry.isDirectory()){
                    log("list item is directory: getting list of contained files...", TokenSubber.VERBOSE);
                    File [] containedFiles = listEntry.listFiles();
                    
                    for (int i=0; i<containedFiles.length; i++){
                        if (containedFiles[i].isFile()){
                            log("Directory contained file: " + containedFiles[i].getName(), TokenSubber.VERBOSE);
                            processFile(containedFiles[i], tokens);
                        }
                    }
                    
                // if it's not a directory, simply process this file
                } else {
                    processFile(listEntry, tokens);
                }
			}
            /* Allows us to bail out of processing the current item, and move on the 
			the next item in the list. */
			catch (FileNotFoundException fnfe){
				// A failing item only logs warnings; the remaining items are still processed.
				this.log("Warning: Exception processing item: " + filename + ": " + fnfe, TokenSubber.WARNING);
				this.log("- skipping to next item in list", TokenSubber.WARNING);
			}
			catch (IOException ioe){
				this.log("Warning: Exception processing item: " + filename + ": " + ioe, TokenSubber.WARNING);
				this.log("- skipping to next item in list", TokenSubber.WARNING);
			}
		}
	}
	
	private void processFile(File file, Map tokens)
        throws IOException, FileNotFoundException
    {
        // short-circuit if there's nothing to do
        fileChanged=false;
        String beforeString = readFile(file);
        String afterString  = this.subTokens(tokens, beforeString);

        // writeToFile as long as the file has changed. 
        if ( fileChanged == true) {
            writeToFile(file, afterString);
            log("Finished processing file: " + file.getName(), TokenSubber.VERBOSE);
        } else {
            log("No tokens found in file: " + file.getName(), TokenSubber.VERBOSE);
        }
    }

    private String readFile(File file)
        throws IOException
    {
        StringWriter contentHolder = new StringWriter();

        BufferedReader br =
            new BufferedReader(new FileReader(file));
        int c;
        // FileReader and the FileWriter in writeToFile both use the platform default charset, so
        // text is written back in the encoding it was read with.
        while ( (c = br.read()) != -1 ) {
            contentHolder.write(c);
        }
        br.close(); 

        return contentHolder.toString();
    }

    /**
     * Each token is replaced over the output of the previous one. A replacement value that
     * contains a token handled later in the iteration is therefore replaced again.
     */
    private String subTokens(Map tokenMap, String before) {
	
		String workingString = new String(before); // force object to copy
		Iterator tokenIter = tokenMap.entrySet().iterator();
	
		while ( tokenIter.hasNext() ) {

			Map.Entry pair = (Map.Entry) tokenIter.next();

			String token		= (String)pair.getKey();
			String replaceValue     = (String)pair.getValue();

			StringBuffer workingBuffer = new StringBuffer(workingString.length());

                       /* We use a boolean to indicate when we hit the
                          end of the string, appending to a buffer rather
                          than creating a new working string every time we
                          replace a token. Repeat until we hit the end of
                          the string
                        */
			boolean reachedEnd = false;
			int startIndex = 0;

			while ( !reachedEnd ) {

				int foundIndex = workingString.indexOf(token,startIndex);
				if ( foundIndex < 0 ) {
					reachedEnd = true;
					workingBuffer.append( workingString.substring(startIndex));
				} else {
					workingBuffer.append( workingString.substring(startIndex,foundIndex));
					workingBuffer.append( replaceValue );

					log("Found token: " + token + " :replacing with: " + replaceValue,
						TokenSubber.DEBUG );
					// The search resumes after the matched token in the source text, so an
					// inserted value is never searched again for the same token. For example,
					// "@A@@A@" with @A@ set to x gives "xx".
					startIndex = foundIndex + token.length();
					// Set on any match, even one whose value equals the token, so such a file is
					// still rewritten.
					fileChanged = true;
				}
			}
			
			// substitute our way through the string.
			workingString = workingBuffer.toString();
			workingBuffer = null;
		}

		return workingString;
	}

	private void writeToFile( File file, String afterString )
        throws IOException
    {
        // FileWriter truncates the file when it opens, so the whole text is replaced.
        BufferedWriter bw =
            new BufferedWriter(new FileWriter(file));

        bw.flush();
        bw.write(afterString);
        bw.close();
    }

    /**
     * Sets the message handler
     *
     * @param h The Message handler to use
     */
    public void setMessageHandler(TokenSubWrapper h)
    {
        messageHandler = h;
    }
    
    /**
     * Logs a message out to the set messageHandler or to System.out
     *
     * @param message  The message to be logged
     * @param logLevel The level at which to log the message
     */
    private void log(String message, int logLevel)
    {
        // Without a handler, every message goes to System.out whatever its level.
        if (messageHandler != null) {
            messageHandler.logMessage(message, logLevel);
        } else {
            System.out.println(message);
        }
    }

	public static void main(String [] args) {

		try {
			BufferedReader br = new BufferedReader (new FileReader("c:/JalmeDex/_runtime/tokenreplacementfiles.txt"));

			List fileList = new ArrayList(100);

			while ( br.ready() ) {
				fileList.add(br.readLine());
				
			}

			Properties props = new Properties();
			props.load( new FileInputStream("c:/JalmeDex/_runtime/tokens.properties"));

			Map tokens = new HashMap();
			// The properties are copied into a HashMap, so replaceTokens changes the copy and the
			// loaded Properties stays as read.
			tokens.putAll(props);
			
			TokenSubber ts = new TokenSubber();
			
			ts.doSubstitution(tokens,fileList);
			
		}
		catch (Exception e){e.printStackTrace();}
	}

}
