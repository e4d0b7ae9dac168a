/*
 * Writes each logged exchange of a request and response message to disk. Each message's root text
 * goes to its own file and each attachment to its own file, and an XML entry listing their paths
 * relative to the public directory is appended to a shared index file. The init method only stores
 * the properties and builds the date format. Directories and the index stream are set up lazily by
 * initialize on the first writeMessage, because they need the current call context. A failure
 * during that setup, or a call to dispose, sets unusable, and later writes then return without
 * output.
 */
package com.jalmedex.capeconnect.message.logging.impl;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageAttachment;
import com.jalmedex.capeconnect.message.CCMessageException;
import com.jalmedex.capeconnect.message.CCMessageHeaders;
import com.jalmedex.capeconnect.message.logging.CCMessageLogAttributes;
import com.jalmedex.capeconnect.message.logging.CCMessageLogEvent;
import com.jalmedex.capeconnect.message.logging.CCMessageLogWriter;
import com.jalmedex.capeconnect.wscontainer.IWSContainer;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.PropertyUtils;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.io.IOUtils;
import com.jalmedex.xml.utils.XmlUtils;
import com.sun.activation.registries.MimeTypeEntry;
import com.sun.activation.registries.MimeTypeFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.activation.FileTypeMap;
import javax.activation.MimetypesFileTypeMap;
import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;

public class XmlMessageLogWriter implements CCMessageLogWriter {

  private static final Logger logger =
    LogControl.getLogger(XmlMessageLogWriter.class);
  private static final I18NHelper resources =
    I18NHelper.getInstance(XmlMessageLogWriter.class);

  /**
   * Maps a base MIME type to a file extension that includes the leading dot. It is filled once by
   * the static block below and only read afterwards.
   */
  private static final Map TYPE_MAP = new HashMap();

  /**
   * These tokens are placed in the base directory setting. applyPatterns replaces them with the
   * application name, the webservices directory name and the public directory path.
   */
  public static final String FORMAT_APPNAME  = "%a";
  public static final String FORMAT_WSDIR    = "%w";
  public static final String FORMAT_PUBDIR   = "$p";

  public static final String PROP_BASEDIR          =
    "message.logging.xml.basedir";
  public static final String PROP_MSGSUBDIR        =
    "message.logging.xml.msgdir";
  public static final String PROP_ATTACHMENTSUBDIR =
    "message.logging.xml.attachmentdir";
  public static final String PROP_INDEXFILE        =
    "message.logging.xml.indexfile";
  public static final String PROP_DATEFORMAT       =
    "message.logging.xml.dateformat";

  /**
   * On a client this expands to "./orders/log" for an application named orders, because wsDir is
   * "." there.
   */
  public static final String DEFAULT_CLIENT_BASEDIR =
    FORMAT_WSDIR + "/" + FORMAT_APPNAME + "/log";
  public static final String DEFAULT_SERVER_BASEDIR =
    FORMAT_PUBDIR + "/" + FORMAT_WSDIR + "/" + FORMAT_APPNAME + "/log";
  public static final String DEFAULT_MSGSUBDIR        = "messages";
  public static final String DEFAULT_ATTACHMENTSUBDIR = "attachments";
  public static final String DEFAULT_INDEXFILE        = "log.xml";
  public static final String DEFAULT_DATEFORMAT =
    "EE MMM dd HH:mm:ss.SSS zzz yyyy"; // SimpleDate format for
                                       // Mon Jan 01 19:42:30.447 EST 2029

  private static class ElementNames {
    String type;
    String timeStampOpen, timeStampClose;
    String messageOpen, messageClose;
    String attachmentsOpen, attachmentsClose;
    
    public ElementNames(String type, String timeStampName,
                        String messageName, String attachmentsName) {
      this.type = type;
      timeStampOpen   = "<" + timeStampName + '>';
      timeStampClose = "</" + timeStampName + '>';
      messageOpen      = "<" + messageName + '>';
      messageClose    = "</" + messageName + '>';
      attachmentsOpen   = "<" + attachmentsName + '>';
      attachmentsClose = "</" + attachmentsName + '>';
    }
  }

  private static final ElementNames REQUEST_NAMES =
    new ElementNames("request", "requestTimestamp", "soapRequest",
                     "requestAttachments");
  private static final ElementNames RESPONSE_NAMES =
    new ElementNames("response", "responseTimestamp", "soapResponse", 
                     "responseAttachments");

  /**
   * Index file stream shared by all threads; writeMessage also uses it as the lock that keeps
   * entries from different threads from interleaving.
   */
  private PrintStream indexOS;

  private File msgDir;
  private File attachDir;
  private DateFormat dateFormat;
  private String basePath;
  private Map props;
  /**
   * Volatile so that the unlocked check in writeMessage sees a finished initialize, which checks
   * again under its own lock.
   */
  private volatile boolean initialized;
  private boolean unusable;

  static {

    TYPE_MAP.put("text/plain",           ".txt");
    TYPE_MAP.put("text/html",            ".html");
    TYPE_MAP.put("text/xml",             ".xml");
    TYPE_MAP.put("application/xml",      ".xml");
    TYPE_MAP.put("application/pdf",      ".pdf");
    TYPE_MAP.put("image/jpg",            ".jpg");
    TYPE_MAP.put("image/jpeg",           ".jpg");
    TYPE_MAP.put("image/gif",            ".gif");
    TYPE_MAP.put("image/png",            ".png");
    TYPE_MAP.put("image/tiff",           ".tiff");
    TYPE_MAP.put("image/ief",            ".ief");
    TYPE_MAP.put("application/postscript",".ps");
    TYPE_MAP.put("application/rtf",      ".rtf");
    TYPE_MAP.put("audio/basic",          ".au");
    TYPE_MAP.put("video/mpeg",           ".mpg");
    TYPE_MAP.put("video/quicktime",      ".mov");

    // Pull extra extension/type pairs out of the private mime type
    // database of the default activation file type map via reflection

    Map builtIn = new HashMap(TYPE_MAP);
    // Any Throwable is swallowed, so if the private fields are absent or differ, the map keeps
    // whatever it held at that point.
    try {
      FileTypeMap fileTypeMap = FileTypeMap.getDefaultFileTypeMap();
      Field dbField = MimetypesFileTypeMap.class.getDeclaredField("DB");
      dbField.setAccessible(true);
      MimeTypeFile[] DB = (MimeTypeFile[]) dbField.get(fileTypeMap);

      Field hashField = MimeTypeFile.class.getDeclaredField("type_hash");
      hashField.setAccessible(true);
      for (int i = 0; i < DB.length; i++) {
        if (DB[i] != null) {
          Hashtable map = (Hashtable) hashField.get(DB[i]);
          if (map == null) continue;
          Iterator iter = map.entrySet().iterator();
          while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String ext = (String) entry.getKey();
            if (ext == null) continue;
            ext = '.' + ext;
            String mimeType = ((MimeTypeEntry) entry.getValue()).getMIMEType();
            if (mimeType == null || builtIn.containsKey(mimeType)) continue;
            String known = (String) TYPE_MAP.get(mimeType);
            // An existing extension is kept unless the new one is three letters long, or unless
            // the existing one is longer than three letters and the new one is shorter. For
            // example, ".text" followed by ".txt" ends as ".txt", and a known ".doc" is not
            // replaced by ".docx".
            if (known != null && ext.length() != 4 &&
                (known.length() <= 4 || ext.length() >= 4))
              continue;
            TYPE_MAP.put(mimeType, ext);
          }
        }
      }
    } catch (Throwable ignore) {
    }

  }

  /**
   * Opens no files. Paths are resolved later in initialize, from the props stored here.
   */
  public void init(Map props) throws CCMessageException {
    this.props = props;

    String dateFormatString =
      PropertyUtils.getSystemOrLocalProperty(PROP_DATEFORMAT, props,
                                             DEFAULT_DATEFORMAT);

    dateFormat = new SimpleDateFormat(dateFormatString);
  }

  public void writeMessage(CCMessageLogEvent event, CCMessageLogAttributes attribs)
    throws CCMessageException {

    // Double-checked lazy setup; initialize also sets initialized on its failure paths, so a
    // failed setup is not retried on every call.
    if (!initialized)
      initialize();

    if (unusable)
      return;

    CCMessage responseMsg = event.getResponseMessage();
    // A fault response selects the error logging flags, and every other case, including a missing
    // response, selects the trace flags. Attachments are logged only when logging itself is
    // enabled for that case.
    boolean isError = responseMsg != null && responseMsg.isFault();

    boolean goAhead;
    boolean logAttachments;

    if (isError) {
      goAhead = attribs.isErrorLoggingEnabled();
      logAttachments = goAhead && attribs.isErrorAttachmentsEnabled();
    } else {
      goAhead = attribs.isTraceLoggingEnabled();
      logAttachments = goAhead && attribs.isTraceAttachmentsEnabled();
    }

    if (!goAhead)
      return;

    synchronized(indexOS) {
      indexOS.println("<logEntry>");

      try {

        indexOS.print("<timeStamp>");
        // SimpleDateFormat is not thread-safe, so the shared instance is locked while it formats.
        synchronized(dateFormat) {
          indexOS.print(dateFormat.format(new Date()));
        }
        indexOS.println("</timeStamp>");
      
        writeMessage(REQUEST_NAMES, event.getRequestMessage(),
                     event.getRequestTimestamp(), event.getLogHeaders(),
                     logAttachments);

        writeMessage(RESPONSE_NAMES, event.getResponseMessage(),
                     event.getResponseTimestamp(), event.getLogHeaders(),
                     logAttachments);

      } finally {
        indexOS.println("</logEntry>");
        indexOS.flush();
      }
    }
  }

  protected void writeMessage(ElementNames names, CCMessage msg, long timestamp,
                              Map logHeaders, boolean writeAttachments)
    throws CCMessageException {

    // A null message, such as a missing response, writes no elements for that side of the
    // exchange.
    if (msg == null) return;

    writeMessageText(msg, names);
    writeAttachments(msg, names, writeAttachments);
  }

  protected void writeMessageText(CCMessage msg, ElementNames names)
    throws CCMessageException {

    indexOS.print(names.messageOpen);

    try {

      String msgId = msg.getMessageID();
      String msgText = msg.getRootPartText();
      // The file name is the message id plus the type, e.g. "abc_request.xml". A later message
      // with the same id and type overwrites it.
      File file = new File(msgDir, msgId + '_' + names.type + ".xml");
      PrintWriter writer = new PrintWriter(new FileWriter(file));
      writer.print(msgText);
      writer.close();

      String result = file.getAbsolutePath();
      // Turns the absolute path into one relative to basePath by dropping the prefix and its
      // separator. For example, with basePath "/srv/pub",
      // "/srv/pub/ws/app/log/messages/abc_request.xml" becomes
      // "ws/app/log/messages/abc_request.xml".
      if (result.startsWith(basePath)) {
        result = result.substring(basePath.length() + 1);
      }

      result = StringUtils.replaceString(result, "\\", "/", true);
      indexOS.print(result);

    } catch (IOException e) {
      logger.warning(resources.msg("message.logger.msg.failed", msg.getAppName()), e);
      // On failure the element holds the cleaned error text instead of a path, and the finally
      // block still closes it.
      indexOS.print("failed to log message: " + XmlUtils.cleanString(e.getMessage()));
    } finally {
      indexOS.println(names.messageClose);
    }
  }

  protected void writeAttachments(CCMessage msg, ElementNames names,
                                  boolean writeEnabled)
    throws CCMessageException {

    indexOS.println(names.attachmentsOpen);

    try {

      if (!writeEnabled) {
        indexOS.println("<attachment>Attachment Logging Disabled</attachment>");
      } else if (msg.getAttachmentCount() == 0) {
        indexOS.println("<attachment>No Attachments</attachment>");
      } else {
        // Each attachment is written separately. A failure on one replaces its path with an error
        // text, and the loop goes on with the next attachment.
        for (int i = 0; i < msg.getAttachmentCount(); ++i) {
          CCMessageAttachment attachment = msg.getAttachment(i);
          CCMessageHeaders headers = attachment.getHeaders();
          String ctString = headers.getHeader("content-type");
          String ext = getExtensionForType(ctString,
                                           headers.getHeader("content-location"));
          String msgId = msg.getMessageID();
          // Names are numbered from 1, e.g. "abc-response_attach2.pdf", or they have no extension
          // when getExtensionForType returns "".
          String ref = msgId + "-" + names.type + "_attach" + (i + 1) + ext;

          File file = new File(attachDir, ref);
          ref = file.getAbsolutePath();
          try {
            // The nested finally blocks close the input and the output stream whether or not the
            // copy succeeds.
            OutputStream os = new FileOutputStream(file);
            try {
              InputStream is = attachment.getDataHandler().getInputStream();
              try {
                IOUtils.readWriteStreams(is, os, 8192);
              } finally {
                is.close();
              }
            } finally {
              os.close();
            }

            if (ref.startsWith(basePath)) {
              ref = ref.substring(basePath.length() + 1);
            }

            ref = StringUtils.replaceString(ref, "\\", "/", true);
          } catch (Exception e) {
            ref = "Error writing attachment: " + XmlUtils.cleanString(e.getMessage());
          }

          indexOS.print("<attachment>");
          indexOS.print(ref);
          indexOS.println("</attachment>");
        }
      }

    } finally {
      indexOS.println(names.attachmentsClose);
    }
  }

  /**
   * Returns the extension with its dot, or "". For example, "image/png; name=x" has base type
   * "image/png" and gives ".png". An unknown type with content location "scan.tif" gives ".tif". A
   * location such as ".hidden" or "file." gives "", as does a content type that cannot be parsed.
   */
  protected String getExtensionForType(String type, String location) {
    String result = null;

    try {
      ContentType ct = new ContentType(type);
      String mimeType = ct.getBaseType();
      result = (String) TYPE_MAP.get(mimeType);

      if (result == null && location != null) {
        int index = location.lastIndexOf('.');
        if (index > 0 && index != location.length() - 1)
          result = location.substring(index);
      }
    } catch (ParseException ignore) {
    }

    return (result == null) ? "" : result;
  }

  /**
   * Shuts down the writer, closing the log file
   */
  public void dispose() {
    if (indexOS != null)
      indexOS.close();
    indexOS = null;
    // After this, writeMessage returns before it touches the stream.
    unusable = true;
  }

  /**
   * Synchronized, with its own initialized check, so only the first caller resolves the
   * directories and opens the index file.
   */
  private synchronized void initialize() {

    if (initialized)
      return;

    CallContext callCtx = CallContextFactory.getCurrentContext();
    ApplicationContext appCtx = callCtx.getApplicationContext();
    boolean isServer = appCtx instanceof ServerApplicationContext;
    String pubDir, wsDir, defaultBaseDir;

    if (isServer) {
      ServerApplicationContext serverCtx =
        (ServerApplicationContext) appCtx;
      IWSContainer container = serverCtx.getWSContainer();
      // The public directory contributes its full path, while the webservices directory
      // contributes only its name.
      pubDir = container.getPublicDirectory().getPath();
      wsDir = container.getWebservicesDirectory().getName();
      defaultBaseDir = DEFAULT_SERVER_BASEDIR;
    } else {
      pubDir = "";
      wsDir = ".";
      defaultBaseDir = DEFAULT_CLIENT_BASEDIR;
    }

    String appName = appCtx.getApplicationName();

    String baseDir =
      PropertyUtils.getSystemOrLocalProperty(PROP_BASEDIR, props,
                                             defaultBaseDir);

    // For example, with the default server base "$p/%w/%a/log", pubDir "/srv/pub", wsDir
    // "webservices" and appName "orders", the result is "/srv/pub/webservices/orders/log".
    baseDir = applyPatterns(baseDir,
                            new String[][] { { FORMAT_APPNAME, appName },
                                             { FORMAT_PUBDIR, pubDir },
                                             { FORMAT_WSDIR, wsDir } });

    File baseFile = new File(baseDir);

    // The base directory is required, and without it the writer becomes unusable. A message or
    // attachment subdirectory that cannot be created falls back to the base directory instead.
    if (!baseFile.exists() && !baseFile.mkdirs()) {
      logger.error(resources.msg("message.logger.create.dir", baseFile, appName));
      unusable = true;
      initialized = true;
      return;
    }

    String msgSubdir =
      PropertyUtils.getSystemOrLocalProperty(PROP_MSGSUBDIR, props,
                                             DEFAULT_MSGSUBDIR);

    msgDir = new File(baseDir + '/' + msgSubdir);

    if (!msgDir.exists() && !msgDir.mkdirs()) {
      msgDir = baseFile;
    }

    String attachSubdir =
      PropertyUtils.getSystemOrLocalProperty(PROP_ATTACHMENTSUBDIR, props,
                                             DEFAULT_ATTACHMENTSUBDIR);

    attachDir = new File(baseDir + '/' + attachSubdir);

    if (!attachDir.exists() && !attachDir.mkdirs()) {
      attachDir = baseFile;
    }

    String indexFileName =
      PropertyUtils.getSystemOrLocalProperty(PROP_INDEXFILE, props,
                                             DEFAULT_INDEXFILE);

    File indexFile = new File(baseDir + '/' + indexFileName);
    boolean existed = indexFile.exists();

    try {
      // Opened in append mode, so each run adds entries to the same index file. The header is
      // printed only when the file did not exist before.
      indexOS =
        new PrintStream(new FileOutputStream(indexFile.getAbsolutePath(), true));
      if (!existed)
        indexOS.print("<ws-errorlog>\n<description>Log File for Web " +
                      "Service: " + appName + "</description>\n" +
                      "<logEntries>\n");
    } catch (IOException e) {
      logger.error(resources.msg("message.logger.index.file",
                                 indexFile.getAbsolutePath()), e);
      unusable = true;
      initialized = true;
      return;
    }

    // On a client pubDir is "", so basePath becomes the absolute working directory and logged
    // paths are relative to it.
    basePath = new File(pubDir).getAbsolutePath();
    initialized = true;
  }

  /**
   * Replaces each {token, value} pair in array order, so the application name is substituted
   * first, then the public and webservices directories.
   */
  private String applyPatterns(String string, String[][] patterns) {
    if (patterns == null) return string;

    for (int i = 0; i < patterns.length; ++i) {
      string = StringUtils.replaceString(string, patterns[i][0],
                                         patterns[i][1], true);
    }

    return string;
  }
}
