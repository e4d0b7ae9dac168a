/*
 * Runs the server side of one SMTP session on an accepted socket: a 220 greeting, HELO, one or
 * more MAIL/RCPT/DATA transactions, then QUIT. Command lines are read through a wrapper that logs
 * them at debug level. Each reply goes through respond as a numbered status line ending in CRLF.
 * The message body after DATA is not parsed here: the caller's IDataHandler reads it from the raw
 * input stream, and the 250 for that mail is sent only after the handler returns. A command out of
 * order gets an error reply and raises UnexpectedCommandException, which talk turns into 554
 * followed by 221.
 */
package com.jalmedex.capeconnect.message.transport.smtp;

import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.message.transport.ILineReader;
import com.jalmedex.capeconnect.message.transport.NoCloseOutputStream;
import com.jalmedex.capeconnect.message.transport.ReadLineBufferedInputStream;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

/**
 * The capeconnect SMTP protocol
 * Implementation of the SMTP protocol.
 */
public class SMTPProtocol {

  protected static final Logger logger
    = LogControl.getLogger("capeconnect/msg-transport/SMTPProtocol");
	
  public static final int DEFAULT_PORT = 25;
  
	private static final String EOL = "\r\n";
	private static final int SERVICE_READY = 220;
	private static final int SERVICE_CLOSING_TRANSMISSION_CHANNEL = 221;
	private static final int REQUESTED_MAILACTION_OK = 250;
	private static final int START_MAIL_INPUT = 354;

	private static final int SYNTAX_ERROR_COMMAND_UNRECOGNIZED = 500;
	private static final int SYNTAX_ERROR_IN_PARAMETERS = 501;
	private static final int BAD_SEQUENCE_OF_COMMANDS = 503;
	private static final int TRANSACTION_FAILED = 554;

  /**
   * Static, so the host name is looked up by the first constructor and then shared by all
   * instances.
   */
  private static String myDomainName;
	
  public SMTPProtocol() {
  	try {
  		if (myDomainName == null)
  			myDomainName = InetAddress.getLocalHost().getHostName();
  	} catch (IOException anExc) {
  		logger.error("getting the local host name", anExc);
  		// Used when the local host name cannot be resolved, so greetings and HELO replies still
  		// carry a name.
  		myDomainName = "localhost";
  	}
  }

	public void talk(Socket aSocket, IDataHandler aDataHandler) throws IOException, CCException {
		// Autoflush is on, but respond also flushes after each reply, so every status line reaches
		// the client before the next read.
		PrintWriter _out = new PrintWriter(new NoCloseOutputStream(aSocket.getOutputStream()), true);

		final ReadLineBufferedInputStream _in = ReadLineBufferedInputStream.getNocloseInstance(aSocket.getInputStream());

    // Only command lines pass through this logging wrapper. The DATA body is read by the handler
    // straight from _in, so body lines are not logged here.
    ILineReader _debugReader = new ILineReader() {
        public String readLine() throws IOException {
          String _resultLine = _in.readLine();
          if (logger.isDebugEnabled())
            logger.debug("\nREAD:" + _resultLine);
          return _resultLine;
        }
        public void close() throws IOException {_in.close();}
      };
		try {
			respond(SERVICE_READY, myDomainName + " CapeConnect SMTP Listener", _out);
			waitForHELO(_debugReader, _out);

			String _inputLine = readLineSkippingNOOP(_debugReader, _out);
			// Runs once per mail transaction. Any line that does not start with MAIL ends the
			// loop, and so does null at end of input.
			while (isLineContainingCommand(_inputLine, "MAIL")) {
				handleRCPTDATA(_inputLine, _debugReader, _out);

  	  	// The next command is read from the same buffered _in, so anything the handler leaves
  	  	// unread is taken as the next command line.
  	  	aDataHandler.readFrom(_in);

				respond(REQUESTED_MAILACTION_OK, "Mail Accepted", _out);


    		_inputLine = readLineSkippingNOOP(_debugReader, _out);
			}
			
			if (isLineContainingCommand(_inputLine, "QUIT")) {
				respond(SERVICE_CLOSING_TRANSMISSION_CHANNEL, "bye", _out);
			} else {
				// At end of input the line is null, and unexpectedCommand then throws IOException
				// rather than sending a reply.
				unexpectedCommand("QUIT", _inputLine, _out);
			}

		} catch(UnexpectedCommandException e) {
      e.printStackTrace();
			// After these two replies talk returns normally instead of throwing, so mails already
			// handed to the data handler remain accepted.
			respond(TRANSACTION_FAILED, "", _out);
      // as of now, we'll treat this as a QUIT after making noise:
      respond(SERVICE_CLOSING_TRANSMISSION_CHANNEL, myDomainName, _out);
		} finally {
			_out.close();
			_in.close();
		}
	}

	/**
	 * An EHLO is answered with 500, and the very next line must then be HELO. The reply echoes
	 * everything after the first four characters, so "HELO client" yields "<host> Hello  client",
	 * with two spaces.
	 */
	private void waitForHELO(ILineReader aIn, PrintWriter anOut) throws IOException, UnexpectedCommandException {
		String _inputLine;
		_inputLine = aIn.readLine();
		if (isLineContainingCommand(_inputLine, "EHLO")) {
			respond(SYNTAX_ERROR_COMMAND_UNRECOGNIZED, formatExpectedCmdErrorMsg("HELO", _inputLine), anOut);
			_inputLine = readLineExpecting("HELO", aIn, anOut);
			respond(REQUESTED_MAILACTION_OK, myDomainName + " Hello " + _inputLine.substring(4), anOut);
		} else if (isLineContainingCommand(_inputLine, "HELO")) {
		  respond(REQUESTED_MAILACTION_OK, myDomainName + " Hello " + _inputLine.substring(4), anOut);
		} else {
			unexpectedCommand("HELO", _inputLine, anOut);
		}
	}

	/**
	 * The MAIL line is answered with 250. At least one RCPT must follow directly, since NOOP is
	 * not skipped before the first one. NOOPs between later RCPTs are answered, and then DATA gets
	 * 354. A line other than DATA throws here without a reply of its own, and talk then sends 554.
	 */
	private void handleRCPTDATA(String anInputLine, ILineReader anIn, PrintWriter anOut) throws IOException, UnexpectedCommandException {
		respond(REQUESTED_MAILACTION_OK, argumentOf(anInputLine, anOut) + " sender OK", anOut);
		String _inputLine = readLineExpecting("RCPT", anIn, anOut);
		do {
			respond(REQUESTED_MAILACTION_OK, argumentOf(_inputLine, anOut) + " recipient OK", anOut);
			_inputLine = readLineSkippingNOOP(anIn, anOut);
		} while (isLineContainingCommand(_inputLine, "RCPT"));

		if (!isLineContainingCommand(_inputLine, "DATA"))
			throw new UnexpectedCommandException(formatExpectedCmdErrorMsg("DATA", _inputLine));
		respond(START_MAIL_INPUT, "Enter mail, end with '.' on a line by itself", anOut);
	}

	/**
	 * Returns everything after the first five characters, e.g. "MAIL FROM:<a@b>" gives
	 * "FROM:<a@b>". A line shorter than five characters gets a 501 reply and an exception.
	 */
	private String argumentOf(String anInputLine, PrintWriter anOut) throws UnexpectedCommandException {
		if (anInputLine.length() < 5) {
			String _errMsg = "Missing parameter in '" + anInputLine + "'";
			respond(SYNTAX_ERROR_IN_PARAMETERS, _errMsg, anOut);
			throw new UnexpectedCommandException(_errMsg);
		}
		return anInputLine.substring(5);
	}

	/**
	 * Each NOOP gets an empty 250 reply. The first other line is returned, and it may be null at
	 * end of input.
	 */
	private String readLineSkippingNOOP(ILineReader anIn, PrintWriter anOut) throws IOException {
		String _inputLine;
		_inputLine = anIn.readLine();
		while (isLineContainingCommand(_inputLine, "NOOP")) {
			respond(REQUESTED_MAILACTION_OK,  "", anOut);
			_inputLine = anIn.readLine();
		}
		return _inputLine;
	}

	private String readLineExpecting(String aCommand, ILineReader aIn, PrintWriter anOut) throws IOException, UnexpectedCommandException {
		String _inputLine = aIn.readLine();
		if (!isLineContainingCommand(_inputLine, aCommand))
			unexpectedCommand(aCommand, _inputLine, anOut);
		return _inputLine;
	}

	/**
	 * This is a case-insensitive prefix test, so "mail from:" matches "MAIL", and so would
	 * "MAILX". A null line, or one shorter than the command, never matches.
	 */
	boolean isLineContainingCommand(String anInputLine, String aCommand) {
		if (anInputLine == null || anInputLine.length() < aCommand.length())
			return false;
		if (anInputLine.substring(0, aCommand.length()).equalsIgnoreCase(aCommand)) {
			return true;
		} else {
			return false;
		}
	}

	private void unexpectedCommand(String anExpectedCommand, String anActualInputLine, PrintWriter anOut) throws IOException, UnexpectedCommandException {
		// A null line means the input has ended, so no reply is attempted.
		if (anActualInputLine == null)
			throw new IOException("Socket read error - null line");
		String _errMsg = formatExpectedCmdErrorMsg(anExpectedCommand, anActualInputLine);
		respond(SYNTAX_ERROR_COMMAND_UNRECOGNIZED, _errMsg, anOut);
		throw new UnexpectedCommandException(_errMsg);
	}

	/**
	 * For example, respond(250, "Mail Accepted", out) writes "250 Mail Accepted\r\n" and flushes
	 * it.
	 */
	private void respond(int aCode, String aLine, PrintWriter anOut) {
  	if (logger.isDebugEnabled()) {
  		logger.debug("\nSENT:" + aCode + " " + aLine + EOL);
  	}
		anOut.print(aCode);
		anOut.print(" ");
		anOut.print(aLine);
		anOut.print(EOL);
		anOut.flush();
	}

  private static String formatExpectedCmdErrorMsg(String anExpectedCommand, String anActualInputLine) {
    return "Expected '" + anExpectedCommand + "' but received '" + anActualInputLine + "'";
  }

	private static class UnexpectedCommandException extends Exception {
		public UnexpectedCommandException() {
		}

		public UnexpectedCommandException(String s) {
			super(s);
		}
	}
	
	/**
	 * Abstract mechanism to handle the "DATA" part of the protocol.
	 * Decoupling the act of processing messages from SMTP transport specifics.
	 */
	public interface IDataHandler {
	  /**
	   * Called once per accepted DATA, with the socket's input stream positioned just after the
	   * 354 reply.
	   */
	  void readFrom(InputStream aStream) throws IOException, CCException;
	}
}
