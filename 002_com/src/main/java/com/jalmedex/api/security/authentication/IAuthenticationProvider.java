/*
 * Declares a yes/no check of user name, password and caller IP.
 */
package com.jalmedex.api.security.authentication;

import java.net.InetAddress;

public interface IAuthenticationProvider
{
    boolean authenticate(String userName, String password, InetAddress ipAddress);

}
