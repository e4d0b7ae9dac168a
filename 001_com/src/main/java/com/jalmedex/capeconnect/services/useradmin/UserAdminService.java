/*
 * Remote contract for managing a users list: adding, removing, changing passwords and listing
 * names, each call able to fail with UserAdminException or RemoteException.
 */
package com.jalmedex.capeconnect.services.useradmin;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The deployable User Administration Service
 */
public interface UserAdminService extends Remote {
  void addUser(java.lang.String aUsername,
      java.lang.String aPassword)
        throws com.jalmedex.capeconnect.services.useradmin.UserAdminException,RemoteException;

  /**
   * The implementation refuses to remove the user named admin.
   */
  void removeUser(java.lang.String aUsername)
    throws com.jalmedex.capeconnect.services.useradmin.UserAdminException, RemoteException;

  /**
   * The implementation hashes oldPassword with the stored digest type and compares it to the
   * stored pass phrase before replacing it.
   */
  void changePassword(java.lang.String aUsername,
      java.lang.String oldPassword,
      java.lang.String newPassword)
        throws com.jalmedex.capeconnect.services.useradmin.UserAdminException, RemoteException;

  java.lang.String[] listUsers()
    throws com.jalmedex.capeconnect.services.useradmin.UserAdminException, RemoteException;
}
