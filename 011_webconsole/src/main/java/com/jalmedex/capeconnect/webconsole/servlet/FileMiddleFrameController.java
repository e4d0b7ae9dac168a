package com.jalmedex.capeconnect.webconsole.servlet;

import com.jalmedex.utils.FileTypeAndDirectoryFilter;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * File Chooser
 */
public class FileMiddleFrameController extends HttpServlet {

    /**
     * Initialise servlet.
     *
     * @param config servlet configuration
     *
     * @exception ServletException if an error occurs.
     */
    public void init(ServletConfig config)
    throws ServletException {
        super.init(config);
    }   
    
    /**
     * destroy.
     *
     */    
    public void destroy() {
    }
    
    /**
     * doGet method.
     *
     * @param request servlet request
     * @param response servlet response
     *
     * @exception ServletException if an error occurs.
     * @exception IOException if an error occurs.
     */        
    public void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        doPost(request, response);
    }
    
    /**
     * doPost method.
     *
     * @param request servlet request
     * @param response servlet response
     *
     * @exception ServletException if an error occurs.
     * @exception IOException if an error occurs.
     */        
    public void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        
        HttpSession _session = request.getSession(false);
        String _currentDir = (String) _session.getAttribute("currentDir");
        
        String _filter = (String) _session.getAttribute("jar");
        File[] _fileList = null;
        
        if(_filter != null) {
            
            _fileList = processJarRequest(_currentDir);
            
        } else {
            
            _fileList = processDirRequest(_currentDir);
        }
        
        response.setContentType("text/html");
        PrintWriter _out = response.getWriter();
        String _middleFrame = createHTML(_fileList, _currentDir);
        _out.write(_middleFrame);
    }
    
    /**
     * Check to see if there are any files as we are dealing with jar 
     * files only.
     *
     * @param currentDir current directory.
     */
    private File[] processJarRequest(String currentDir) {
    
        File dir = new File(currentDir);
        
        // accepts all .jar files
        FileTypeAndDirectoryFilter _filter = new FileTypeAndDirectoryFilter();
        _filter.setTypes(new String[] {"jar"});
        
        // get a list of all matching files
        File[] _fileList = dir.listFiles(_filter);
        if(_fileList == null) {
            return new File[0];
        }
        Arrays.sort(_fileList);
        
        return _fileList;
    }
    
    /**
     * Check to see if there are any directories.
     *
     * @param currentDir current directory.
     */ 
    private File[] processDirRequest(String currentDir) {
    
        File dir = new File(currentDir);
        
        // accepts all directories that are not hidden
        FileFilter fileFilter = new FileFilter() {
        
        	public boolean accept(File file) {
                    
                    if(!file.isHidden()) {
                    
                        return file.isDirectory();
                        
                    } else {
                    
                        return false;
                    }
        	}
        };
        
        // get a list of all directory files
        File[] fileList = dir.listFiles(fileFilter);
        if(fileList == null) {
            return new File[0];
        }
        Arrays.sort(fileList);
    
        return fileList;
    }
    
    /**
     * Create the html.
     *
     * @param _fileList files to list.
     * @param currentDir current directory.
     */
    private String createHTML(File[] _fileList, String currentDir) {
        
        StringBuffer _sb = new StringBuffer();
        
      _sb.append("<Html>");
      
        _sb.append("<Head>");
        _sb.append("<script language=\"javascript\" src=\"javascript/stylesheet.js\"></script>");
        _sb.append("<script language=\"javascript\" src=\"file/javascript/file.js\"></script>");
        _sb.append("<script language=\"javascript\">loadCss(\"\")</script>");
        _sb.append("</head>");
      
      _sb.append("<body bgcolor=\"#FFFFFF\" text=\"#000000\" leftmargin=\"0\" topmargin=\"0\"");
      _sb.append("marginwidth=\"0\" marginheight=\"0\">");

        _sb.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\">");
        
        _sb.append("<tr>");
        
        // Maximum number of folders/files per column.
        int MAX_ELEMENTS = 10;
        
        if(new File(currentDir).isDirectory()) {
          
            for(int j=0; j<_fileList.length; j+=MAX_ELEMENTS) {
          
            	_sb.append("<td valign=\"top\" align=\"left\">");
        	
        		_sb.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"2\">");
            
           	    int _startIndex = j;
           	    int _end = _startIndex + MAX_ELEMENTS;
           	    for(int i = _startIndex; i<_end && i<_fileList.length; i++) {
                
                    String _name = _fileList[i].getName();
                    File _newDir = new File(currentDir,_name);
                    String _fullPath = _newDir.toString();
                    _sb.append("<tr><td class=\"tblbody\">");
                    if(_newDir.isDirectory()) {
                    
                        _sb.append("<img src=\"images/folderclosed.gif\">");
                        
                    } else if(_newDir.isFile()) {
                      
                          _sb.append("<img src=\"file/images/doc.gif\">");
                      }
                    _sb.append("</td><td class=\"tblbody\" valign=\"middle\" nowrap>");
                    _sb.append("<span class=\"text\">");
                    
                    if(_newDir.isDirectory()) {
                    
                        _sb.append("<a href=\"file.con?" + "cdir=" + escapeHtml(encodeUrl(_fullPath)) + "\" target=\"_top\">"
                        + escapeHtml(_name) + "</a>");     
                          
                    } else if(_newDir.isFile()) {
                        
                        _sb.append("<a href=\"filebottom.con?" + "cdir=" + escapeHtml(encodeUrl(_fullPath)) + "\" target=\"bottomFrame\">"
                        + escapeHtml(_name) + "</a>");
                    }                     
                    
                    _sb.append("</span></td></tr>");
          	    }
                
          	    _sb.append("</table>");
        
          	    _sb.append("</td>");
            }
        }
      
      _sb.append("</tr>");
              
      _sb.append("</table>");
      
      _sb.append("</body>");
      
      _sb.append("</html>");
      
      return _sb.toString();
    }

    /**
     * Encodes a value for use in a URL query parameter, in ISO-8859-1 as the
     * servlet engine decodes query parameters.
     *
     * @param value text to encode.
     */
    private static String encodeUrl(String value) {
        try {
            return URLEncoder.encode(value, "ISO-8859-1");
        } catch(UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Escapes the characters that are special in HTML.
     *
     * @param value text to escape.
     */
    private static String escapeHtml(String value) {
        
        if(value == null) {
            return "null";
        }
        
        StringBuffer _escaped = new StringBuffer();
        for(int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch(c) {
                case '<': _escaped.append("&lt;"); break;
                case '>': _escaped.append("&gt;"); break;
                case '&': _escaped.append("&amp;"); break;
                case '"': _escaped.append("&quot;"); break;
                case '\'': _escaped.append("&#39;"); break;
                default: _escaped.append(c);
            }
        }
        return _escaped.toString();
    }
}
