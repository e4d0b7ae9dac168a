package com.jalmedex.capeconnect.security.authentication;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * JAAS callback handler that answers the name and password callbacks of a
 * login module with the name and password it was created with.
 */
public class NamePasswordCallbackHandler implements CallbackHandler {

	private String name;
	private char[] password;

	public NamePasswordCallbackHandler(String name, char[] password)
	{
		this.name = name;
		this.password = password;
	}

	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException
	{
		for (int i = 0; i < callbacks.length; i++) {
			if (callbacks[i] instanceof NameCallback) {
				((NameCallback) callbacks[i]).setName(name);
			} else if (callbacks[i] instanceof PasswordCallback) {
				((PasswordCallback) callbacks[i]).setPassword(password);
			} else {
				throw new UnsupportedCallbackException(callbacks[i]);
			}
		}
	}
}
