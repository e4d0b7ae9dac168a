package com.jalmedex.capeconnect.webconsole.servlet;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * File Chooser
 */
public class FileTopFrameController extends HttpServlet {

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
        Vector _drives = processRoots(_session);
        String _path = formatDirectoryPath(_session);
        String _root = formatDirectoryRoot(_session);
        String _parent = getParentDirectory(_session);
        response.setContentType("text/html");
        PrintWriter _out = response.getWriter();
        String _topFrame = createHTML(_path, _root, _parent, _drives);
        _out.write(_topFrame);
    }
    
    /**
     * Collects the root directories stored in the session.
     *
     * @param session current session.
     */
    private Vector processRoots(HttpSession session) {
        
        // Vector to store roots in.
        Vector drives = new Vector();
        
        // Get a list of all session attributes and
        // keep the values of the root directory attributes.
        Enumeration attributeNames = session.getAttributeNames();    
        String attNames = "";
        String name = "";
        
        while (attributeNames.hasMoreElements()) {
            attNames = (String)attributeNames.nextElement();
            name = session.getAttribute(attNames).toString();
            if(attNames.startsWith("rootDir")) {
                drives.insertElementAt(name, 0);
            }
        }
        return drives;
    }
    
    /**
     * Returns the part of the current directory after the first
     * backslash.
     * 
     * @param session - current session
     */
    private String formatDirectoryPath(HttpSession session) {
    
        String _currentDir = (String)session.getAttribute("currentDir");
        int backslashPos = _currentDir.indexOf("\\");
        
        String path = _currentDir.substring(backslashPos+1);
        return path;
    } 
    
    /**
     * Returns the part of the current directory up to and including
     * the first backslash.
     * 
     * @param session - current session
     */
    private String formatDirectoryRoot(HttpSession session) {
    
        String _currentDir = (String)session.getAttribute("currentDir");
        
        int backslashPos = _currentDir.indexOf("\\");
        String root = _currentDir.substring(0, backslashPos+1);
        
        return root;
    }
    
    /**
     * Gets the parent directory if it is available, otherwise the
     * current directory.
     * 
     * @param session - current session
     */
    private String getParentDirectory(HttpSession session) {
    
        String _currentDir = (String)session.getAttribute("currentDir");
    
        File _fTemp2 = new File(_currentDir);
        String _parentDir = "";
        
        if(_fTemp2.getParent() != null) {
        
            _parentDir = _fTemp2.getParent();
            
        } else {
        
            _parentDir = _currentDir;
        }
                
        return _parentDir;
    } 
    
    /**
     * Create the html.
     *
     * @param path current directory.
     */
    private String createHTML(String path, String root, String parentDir, Vector drives) {
        
        StringBuffer _sb = new StringBuffer();
        
      _sb.append("<Html>");
      
        _sb.append("<Head>");
        _sb.append("<script language=\"javascript\" src=\"javascript/stylesheet.js\"></script>");
        _sb.append("<script language=\"javascript\" src=\"file/javascript/file.js\"></script>");
        _sb.append("<script language=\"javascript\">loadCss(\"\")</script>");
        _sb.append("</head>");
      
      _sb.append("<body bgcolor=\"#E8E8E8\" text=\"#000000\" leftmargin=\"5%\"");
      _sb.append("topmargin=\"5%\" marginwidth=\"0\" marginheight=\"0\">");
        _sb.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\">");
        _sb.append("<form name=\"filecontrol\">");
        _sb.append("<tr bgcolor=\"#E8E8E8\"><td class=\"tblbody\" valign=\"middle\" height=\"30\" nowrap>");
        _sb.append("<span class=\"text\">Look in:</span></td>");
        _sb.append("<td class=\"tblbody\" height=\"30\" nowrap>");
        _sb.append("<select name=\"root\" class=\"directory\" onChange=\"changeRoot(this.options[this.selectedIndex].value)\">");

        for(int j=0; j<drives.size(); j++) {

            if(drives.elementAt(j).equals(root)) {
        
                _sb.append("<option name=\"name" + j + "\" value=\"" + drives.elementAt(j) + "\" selected>");
                _sb.append(drives.elementAt(j) + "</option>");  
                
            } else {
            
                _sb.append("<option name=\"name" + j + "\" value=\"" + drives.elementAt(j) + "\">");
                _sb.append(drives.elementAt(j) + "</option>");
            }
        }	
     
        _sb.append("</select>");
        _sb.append("</td>");
        _sb.append("<td height=\"30\"><input type=\"text\" name=\"directory\" value=\"" + escapeHtml(path) + "\" class=\"directory\"");
        _sb.append("</td>");
        _sb.append("<td class=\"text\" height=\"30\" nowrap>");
        _sb.append("<a href=\"file.con?" + "cdir=" + escapeHtml(parentDir) + "\" target=\"_top\">");
        _sb.append("<img src=\"file/images/upfolder.gif\" border=\"0\"></a>");
        _sb.append("</td><td>&nbsp;</td>");
        _sb.append("<td height=\"30\" nowrap>");
        _sb.append("<a href=\"file.con?actionType=new\" target=\"_top\">");
        _sb.append("<img src=\"file/images/homefolder.gif\" border=\"0\"></a></td>"); 
        _sb.append("<td>&nbsp;</td><td>&nbsp;</td>");
        _sb.append("</tr>");
        _sb.append("</form></table>");           
        _sb.append("</body>");
      
      _sb.append("</Html>");
      
      return _sb.toString();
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
