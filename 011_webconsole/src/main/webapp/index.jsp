<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="com.jalmedex.capeconnect.webconsole.utils.ProxyHelper" %>
<%@ taglib uri="/webconsole" prefix="wc" %>
<%
    // reached through SessionController after a login; the session holds the proxies
    ProxyHelper helper = (ProxyHelper) session.getAttribute("_proxyHelper");
    if (helper == null) {
        response.sendRedirect("login.jsp");
        return;
    }
%>
<html>
<head><title><wc:message msg="index.title"/></title></head>
<body>
<h2><wc:message msg="index.title"/></h2>
<p><wc:message msg="index.server"/>: <%= helper.getServerURL() %></p>
<ul>
  <li><a href="file.con?actionType=new"><wc:message msg="index.files"/></a></li>
  <li><a href="session?page=logout"><wc:message msg="index.logout"/></a></li>
</ul>
</body>
</html>
