package com.jalmedex.capeconnect.webconsole.servlet;

import java.io.File;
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
public class FileIndexController extends HttpServlet {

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
        
        HttpSession _session = request.getSession();
        
        if("new".equals(request.getParameter("actionType"))) {
            
            String _currentDir = (String)System.getProperty("user.dir");
            _session.setAttribute("currentDir", _currentDir);
            
            listRoots(request, response, _session);
            
        } else {
            String _currentDir = (String)request.getParameter("cdir");
            _session.setAttribute("currentDir", _currentDir);
        }

        response.setContentType("text/html");
        PrintWriter _out = response.getWriter();
        
        String _frameset = createHTML();
    	_out.write(_frameset); 
    }

    /**
     * Stores the existing file system roots in the session.
     * 
     * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @param session current session
     */
    protected void listRoots(HttpServletRequest request, HttpServletResponse response, HttpSession session) {

        // If running JRE 1.4 then list the file system roots.
        if(System.getProperty("java.version").startsWith("1.4")) {

            File[] rootDirs = File.listRoots();
            for(int i = 0; i < rootDirs.length; i++) {
                if(rootDirs[i].exists()) {
                    session.setAttribute("rootDir" + i, rootDirs[i]);
                }
            }
        }
    }
    
    /**
     * Create the html.
     */
    private String createHTML() {
        
        StringBuffer _sb = new StringBuffer();
        
      _sb.append("<Html>");
      
        _sb.append("<Head>");
          _sb.append("<title>Local Dir Scanner</title>");
        
          _sb.append("<frameset rows=\"40,*,70\" frameborder=\"1\" framespacing=\"0\">");
        	_sb.append("<frame src=\"filetop.con\" name=\"topFrame\" scrolling=\"no\">");
        	_sb.append("<frame src=\"filemiddle.con\" name=\"middleFrame\" scrolling=\"auto\">");
        	_sb.append("<frame src=\"filebottom.con\" name=\"bottomFrame\" scrolling=\"no\">");
          _sb.append("</frameset>"); 
              
        _sb.append("</Head>");
      
      _sb.append("</Html>");
      
      return _sb.toString();
    }
}
