/*
 * Renders the bottom frame of the file chooser: a form with a "Directory" text field holding the
 * chosen path and a select link that passes the session's form and field names to the page script
 * loadParent. The path comes from the cdir request parameter, which the middle frame's file links
 * set to a file's full path. Without cdir, it falls back to the session's "currentDir", which the
 * index controller stores. The servlet only reads the session and never writes to it.
 */
package com.jalmedex.capeconnect.webconsole.servlet;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * File Chooser
 */
public class FileBottomFrameController extends HttpServlet {

   /**
     * Initialise servlet.
     *
     * @param config servlet configuration
     *
     * @exception ServletException if an error occurs.
     */
    public void init(ServletConfig config)
    throws ServletException {
        // Passing the config up lets GenericServlet keep it, so getServletConfig and
        // getInitParameter work later.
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
        // GET and POST share one path, because the middle frame's file links arrive as plain GET
        // requests.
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
        
        // getSession(false) returns null instead of creating a session, so each session read below
        // is guarded and a sessionless request renders empty values.
        HttpSession _session = request.getSession(false);
        
        String _currentDir = "";
        // A cdir parameter takes precedence and is not copied into the session, so the next
        // request without cdir falls back to the stored directory again.
        if(request.getParameter("cdir") != null) {
            _currentDir = (String) request.getParameter("cdir");
        } else {
            // This can still be null when the session lacks the attribute; escapeHtml turns that
            // into an empty field.
            _currentDir = _session != null ? (String)_session.getAttribute("currentDir") : null;
        }
        
        String _formName = _session != null ? (String)_session.getAttribute("formname") : null;
        String _fieldName = _session != null ? (String)_session.getAttribute("fieldname") : null;
        
        // The content type is set before getWriter is called and before anything is written, so it
        // reaches the response headers.
        response.setContentType("text/html");
        PrintWriter _out = response.getWriter();
        // All markup is built in memory first and written in one call; the container commits the
        // response when doPost returns.
        String _bottomFrame = createHTML(_currentDir, _formName, _fieldName);
        _out.write(_bottomFrame);
    }
    
    /**
     * Create the html.
     *
     * @param currentDir current directory.
     * @param formName form name.
     * @param fieldName field name.
     */
    private String createHTML(String currentDir, String formName, String fieldName) {
        
        StringBuffer _sb = new StringBuffer();
        
      _sb.append("<Html>");
      
        _sb.append("<Head>");
        _sb.append("<script language=\"javascript\" src=\"javascript/stylesheet.js\"></script>");
        _sb.append("<script language=\"javascript\" src=\"javascript/rollover.js\"></script>");
        _sb.append("<script language=\"javascript\" src=\"javascript/window.js\"></script>");
        _sb.append("<script language=\"javascript\" src=\"javascript/file.js\"></script>");
        _sb.append("<script language=\"javascript\">loadCss(\"\")</script>");
        _sb.append("</head>");
        
        _sb.append("<body bgcolor=\"#E8E8E8\" text=\"#000000\" leftmargin=\"5%\"");
        _sb.append("topmargin=\"5%\" marginwidth=\"0\" marginheight=\"0\"");
        _sb.append("onLoad=\"MM_preloadImages('images/button_select_f2.gif')\">");
        _sb.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\">");
        _sb.append("<form name=\"filesaveas\">");
        _sb.append("<tr bgcolor=\"#E8E8E8\"><td colspan=\"2\">&nbsp;</td></tr>");
        _sb.append("<tr bgcolor=\"#E8E8E8\"><td class=\"tblbody\" valign=\"middle\" height=\"30\" nowrap>");
        _sb.append("<span class=\"text\">Directory:</span></td>");
        // Escaping keeps a quote in the path from closing the value attribute; for example, the
        // path a"b is written as a&quot;b.
        _sb.append("<td height=\"30\"><input type=\"text\" name=\"directory\" value=\"" + escapeHtml(currentDir) + "\" class=\"directory\">");
        _sb.append("</td>");
        _sb.append("<td class=\"text\" height=\"30\" nowrap>");
        _sb.append("<a href=\"javascript:loadParent('" + formName + "','" + fieldName + "')\" onMouseOut=\"MM_swapImgRestore()\"");
        _sb.append("onMouseOver=\"MM_swapImage('Image1124','','images/button_select_f2.gif',1)\">");
        _sb.append("<img name=\"Image1124\" border=\"0\" src=\"images/button_select.gif\"></a></td>");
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
        
        // A null value gives an empty string, so the field shows nothing rather than the text
        // "null".
        if(value == null) {
            return "";
        }
        
        StringBuffer _escaped = new StringBuffer();
        // Each character is visited once and entities are appended, not rescanned, so output is
        // never escaped twice; for example, "<&" becomes "&lt;&amp;".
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
