package com.jalmedex.capeconnect.services.useradmin;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.security.authentication.file.FileLoader;
import com.jalmedex.capeconnect.security.authentication.file.UserDetails;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.server.ServiceLifecycle;

/**
 * The User Administration Service. This is an administrative service.
 * The service has the following Init Params:
 * <ul><li><b>user.file</b> The users file for the ccauth provider</li>
 * <li><b>minimum.username.length</b> The minimum number of characters a username should have</li>
 * <li><b>minimum.password.length</b> The minimum number of characters a password should have</li>
 * <li><b>username.validator</b> The username validator</li>
 * <li><b>password.validator</b> The password validator</li>
 * </ul>
 */
public class UserAdminImpl implements UserAdminService, ServiceLifecycle {
  private static final Logger logger = LogControl.getLogger(UserAdminService.class);
  private static final I18NHelper resources = I18NHelper.getInstance(UserAdminService.class);
  
  /** 
   * The initialization parameter that specifies the ccauth users file 
   */
  final static String PROP_CCAUTH_USER_FILE = "user.file";

  //The minimum username length
  final static String PROP_USERNAME_LENGTH = "minimum.username.length";

  //The minimum password length
  final static String PROP_PASSWD_LENGTH = "minimum.password.length";

  //The username validator class
  final static String PROP_USERNAME_CHECKER = "username.validator";

  //The password validator class
  final static String PROP_PASSWD_CHECKER = "password.validator";


  /** 
   * The admin user
   */
  final static String ADMIN_USER = "admin";

  /**
   * The ccauth users file
   */
  private File usersFile = null;

  //Minimum username length that should be enforced
  private int usernameLength = 0;

  //Minimum password length that should be enforced
  private int passwordLength = 0;

  /**
   * ServiceLifecycle method that initializes the instance of the service based on initialization parameters
   */
  public synchronized void init(Object context) throws ServiceException {
    ServerApplicationContext _context = (ServerApplicationContext) context;
    Map _params = _context.getInitParams();  

    String _homeDir = _context.getModuleRegistry().getHomeDir();

    // Note: CCAuth path is relative to the home directory
    String _usersFileName = (String) _params.get( PROP_CCAUTH_USER_FILE );
    String _usernameLength = (String) _params.get( PROP_USERNAME_LENGTH );

    if(!StringUtils.isNullOrEmpty(_usernameLength,true)){
      try{
        usernameLength = Integer.parseInt(_usernameLength);
      }catch(NumberFormatException nfe){
        throw new ServiceException(resources.msg("useradminsvc.error.init.username", usernameLength));
      }
    }

    String _passwordLength = (String) _params.get(PROP_PASSWD_LENGTH);

    if(!StringUtils.isNullOrEmpty(_passwordLength,true)){
      try{
        passwordLength = Integer.parseInt(_passwordLength);
      }catch(NumberFormatException nfe){
        throw new ServiceException(resources.msg("useradminsvc.error.init.password",passwordLength));
      }
    }
    if (_usersFileName == null) //Not specified!
    {
      throw new ServiceException(resources.msg("useradminsvc.error.userfile_not_specified",PROP_CCAUTH_USER_FILE));
    } else //Specified!
    {
      /* The File from the ccauth properties file*/
      usersFile = new File(_homeDir, _usersFileName);
      if (!usersFile.exists())  //The Users file does not exist
      {
        logger.warning(resources.msg("useradminsvc.error.invaliduserfile",usersFile.getAbsolutePath()));
      } 
    }
  } 

  public synchronized void destroy() {
    usersFile = null;
  }

  /**
   * adds a user to the ccauth users list..
   */
  public synchronized void addUser(String aUsername, String aPassword) throws UserAdminException {

    checkUsernameParameter(aUsername);
    checkPasswordParameter(aPassword);
    UserDetails _userDetails = null;

    //Create new file if it doesn't exist
    if (!usersFile.exists()) {
      _userDetails = new UserDetails();
    } else {
      _userDetails = loadUserDetails();
    }  

    if(_userDetails.containsUser(aUsername)){
      throw new UserAdminException(resources.msg("useradminsvc.error.useralreadyexists", aUsername));
    }

    _userDetails.addUser(aUsername, hashPassPhrase(aPassword, _userDetails.getDigestType()));
    try{
      FileLoader.store(usersFile.getAbsolutePath(), _userDetails);
    }catch(Exception e){
      throw new UserAdminException(e.getMessage());
    }	
  }

  /**
   * removes a user from the ccauth users list
   */
  public synchronized void removeUser(String aUsername) throws UserAdminException {
    checkUsernameParameter(aUsername);

    UserDetails _userDetails = loadUserDetails();

    if(!_userDetails.containsUser(aUsername)){
      throw new UserAdminException(resources.msg("useradminsvc.error.userdoesnotexist", aUsername));
    }

    //The default admin user cannot be removed!
    if(ADMIN_USER.equals(aUsername)){
      throw new UserAdminException(resources.msg("useradminsvc.error.cannotremoveadmin", ""));
    }

    backupOldFile(_userDetails);
    _userDetails.removeUser(aUsername);

    try{
      FileLoader.store(usersFile.getAbsolutePath(), _userDetails);
    }catch(Exception e){
      throw new UserAdminException(e.getMessage());
    }
  }

  /**
   * Used to change a users password
   */
  public synchronized void changePassword(String aUsername, String oldPassword, String newPassword) throws UserAdminException {
    checkUsernameParameter(aUsername);
    checkPasswordParameter(newPassword);
    UserDetails _userDetails = loadUserDetails();

    String hashedPassPhrase = hashPassPhrase(oldPassword, _userDetails.getDigestType());

    if (!hashedPassPhrase.equals(_userDetails.getUserPassPhrase(aUsername))) {     
      throw new UserAdminException(resources.msg("useradminsvc.error.oldpasswordincorrect", aUsername));
    }

    updateEntry(_userDetails, aUsername, newPassword);
  }

  /**
   * Obtains a list of  users from the users list
   */  
  public String[] listUsers() throws UserAdminException {
    UserDetails _userDetails = loadUserDetails();
    return _userDetails.listUsers();
  }

  /**
   * Get the UserDetails from the users file.
   */  
  protected UserDetails loadUserDetails() throws UserAdminException {
    UserDetails _users = null;
    try{
      if (usersFile.isFile() && usersFile.canRead() && usersFile.canWrite()) {
        _users=FileLoader.load(usersFile.getAbsolutePath());
      }
    }catch(Exception e){
      throw new UserAdminException(e.getMessage());
    }	

    if (_users==null) return new UserDetails();
    return _users;	
  }	

  /** 
   * Method to create a digest of a String using the given digest type
   */
  protected static String hashPassPhrase(String passPhrase, String digestType) throws UserAdminException {
    MessageDigest digest = null;
    try {
      digest = MessageDigest.getInstance(digestType);
    } catch (NoSuchAlgorithmException nsaExc) {
      throw new UserAdminException (resources.msg("useradminsvc.error.messagedigest", digestType + nsaExc));
    }
    return FileLoader.hashString(digest, passPhrase);
  }

  /**
   * Backup the file first before doing work on it
   */
  protected void backupOldFile(UserDetails details) {
    if (usersFile.exists()) {
      // Backup the old file
      // original users.txt.old
      StringBuffer backupFileName = new StringBuffer(1024);	
      backupFileName.append(usersFile.getAbsolutePath());
      backupFileName.append(".old");
      File originalFile = new File(usersFile.getAbsolutePath());
      originalFile.renameTo(new File(backupFileName.toString()));
    }
  }	

  protected void updateEntry(UserDetails details, String aUsername, String aPassPhrase) throws UserAdminException {
    if (!details.containsUser(aUsername)) {
      throw new UserAdminException(resources.msg("useradminsvc.error.userdoesnotexist", aUsername) +aUsername);
    }

    backupOldFile(details);
    details.removeUser(aUsername);
    details.addUser(aUsername, hashPassPhrase(aPassPhrase, details.getDigestType()));

    try{
      FileLoader.store(usersFile.getAbsolutePath(), details);
    }catch(Exception e){
      throw new UserAdminException(e.getMessage()); 
    } 
  }

  /**
   * Check that the username is not blank and meets
   * the minimum length.
   */
  protected void checkUsernameParameter(String aUsername) throws UserAdminException {
    int _length = aUsername == null ? 0 : aUsername.trim().length();
    if (aUsername == null || _length == 0) {
      throw new UserAdminException(resources.msg("useradmin.error.blank_username"));
    }else if(usernameLength > 0 && _length < usernameLength){
      throw new UserAdminException(resources.msg("useradmin.error.invalid_password", usernameLength));
    }
  }

  protected void checkPasswordParameter(String aPassword) throws UserAdminException {
    int _length = aPassword == null ? 0 : aPassword.trim().length();

    if (aPassword == null || _length == 0) {
      throw new UserAdminException(resources.msg("useradmin.error.blank_password"));
    }else if(passwordLength > 0 && _length < passwordLength){	
      throw new UserAdminException(resources.msg("useradmin.error.invalid_password", passwordLength));
    }

  }    
}
