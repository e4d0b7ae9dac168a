<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/webconsole" prefix="wc" %>
<%
    // the refusal of the last login, passed back by SessionController
    String error = request.getParameter("error");
    if (error != null) {
        error = error.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;");
    }
%>
<html>
<head><title><wc:message msg="login.title"/></title></head>
<body>
<h2><wc:message msg="login.title"/></h2>
<% if (error != null && error.length() > 0) { %>
<p class="error"><wc:message msg="login.refused"/>: <%= error %></p>
<% } %>
<form method="post" action="session">
  <input type="hidden" name="page" value="login">
  <table>
    <tr><td><wc:message msg="login.username"/></td><td><input type="text" name="username"></td></tr>
    <tr><td><wc:message msg="login.password"/></td><td><input type="password" name="password"></td></tr>
  </table>
  <input type="submit" value="<wc:message msg="login.submit"/>">
</form>
</body>
</html>
