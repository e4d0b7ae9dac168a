/*
 * Builds log4j-backed SOAP loggers that write XML entries to either an error log or a trace log
 * inside a given directory. createNewLogger creates the directory if it is missing and writes an
 * XML header into a new log file through createLogFile. It then attaches an appending
 * CCFileAppender whose layout matches the logger type. Failures while creating the directory or
 * file are only printed, and the logger is still returned, possibly with no appender.
 */
package com.jalmedex.capeconnect.soap.logger;

import com.jalmedex.logger.impl.BasicLogProvider;
import com.jalmedex.logger.impl.log4jext.CCFileAppender;
import com.jalmedex.logger.impl.log4jext.CCPatternLayout;
import com.jalmedex.utils.FileUtils;
import com.jalmedex.utils.I18NHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

import org.apache.log4j.Category;

public class SoapLogProvider extends BasicLogProvider
{

  private static final I18NHelper resources = I18NHelper.getInstance(SoapLogProvider.class);

  public SoapLogProvider()
    {
    super();
    }

  public Log4JSoapLoggerImpl createNewLogger(String aLogDir, int aLoggerType)
    {
    // The category name joins directory and type, so "/logs/ws" with type 1 gives "/logs/ws1", and
    // the same pair maps to the same log4j category.
    String _name = aLogDir + aLoggerType;
    Log4JSoapLoggerImpl _logger = new Log4JSoapLoggerImpl(Category.getInstance(_name));
    File _logDir = new File(aLogDir);
    if (!_logDir.exists())
      {
      try
	{
	FileUtils.makeDirectory(_logDir);
	}
      catch (Exception e)
	{
	e.printStackTrace();
	}
      }
    // Any type other than ERROR_LOG goes to trace.xml.
    String _logFileName = aLogDir + File.separator + getLogFileName(aLoggerType);
    File _logFile = new File(_logFileName);
    try
      {
      // The header is written only for a new file, so an existing log is appended to without a
      // second header.
      if (!_logFile.exists())
        {
        //create a new log file
        createLogFile(_logFileName, aLoggerType);
        }
      CCPatternLayout layout = getCorrespondingLayout(aLoggerType);
      CCFileAppender appender = new CCFileAppender(layout, _logFileName, true);
      _logger.addAppender(appender);
      }
    catch (Exception e)
      {
      e.printStackTrace();
      }
    _logger.setLogFile(aLogDir);
    return _logger;
    }

  private String getLogFileName(int aLoggerType)
    {
    String _filename = null;
    if (aLoggerType == SoapLogType.ERROR_LOG)
      {
      _filename = "log.xml";
      }
    else
      {
      _filename = "trace.xml";
      }
    return _filename;
    }

  /**
   * The ws-errorlog and logEntries elements are left open so that appended entries fall inside
   * logEntries.
   */
  private String createLogFileXmlHeader(String aTitle)
    {
    StringBuffer _sb = new StringBuffer(256);
    _sb.append("<ws-errorlog>").append(CCPatternLayout.LINE_SEP);
    _sb.append("<description>").append(aTitle).append("</description>").append(CCPatternLayout.LINE_SEP);
    _sb.append("<!-- Log Entries ordered by date/time -->").append(CCPatternLayout.LINE_SEP);
    _sb.append("<logEntries>").append(CCPatternLayout.LINE_SEP);

    return _sb.toString();
    }

  private void createLogFile(String aFileName, int loggerType) throws FileNotFoundException, IOException
    {
    String _token = "";
    String _appName = "";
    String _xmlHeader = "";

    FileOutputStream _fout = new FileOutputStream(aFileName);
    // The application name is the path segment after "webservices", so
    // ".../webservices/shop/log.xml" gives "shop"; with no such segment it stays empty.
    StringTokenizer _st = new StringTokenizer(aFileName, File.separator);
    while (_st.hasMoreTokens())
      {
      _token = _st.nextToken();
      if (_token.equals("webservices"))
        {
        _appName = _st.nextToken();
        }
      }
    if (loggerType == SoapLogType.ERROR_LOG)
      {
      _xmlHeader = createLogFileXmlHeader(resources.msg("logevent.log.title",_appName));
      }
    else
      {
      _xmlHeader = createLogFileXmlHeader(resources.msg("logevent.trace.title",_appName));
      }
    // getBytes uses the platform default charset.
    _fout.write(_xmlHeader.getBytes());
    _fout.close();
    }


  /**
   * Picks the layout by the same ERROR_LOG test that getLogFileName uses to pick the file.
   */
  private CCPatternLayout getCorrespondingLayout(int loggerType)
    {
    CCPatternLayout _layout;
    if (loggerType == SoapLogType.ERROR_LOG)
      {
      _layout = new SoapErrorLogXmlLayout();
      }
    else
      {
      _layout = new SoapTracerLogXmlLayout();
      }
    return _layout;
    }

}
