<?xml version="1.0" encoding="UTF-8"?>
<!-- The page of <app>?log (LogRequestHandler): the application's log as a table, one row a
     log entry, one cell each of its parts (time stamp, request and response message files,
     attachments). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html"/>
  <xsl:template match="/ws-errorlog">
    <html>
      <head><title><xsl:value-of select="description"/></title></head>
      <body>
        <h1><xsl:value-of select="description"/></h1>
        <table border="1">
          <xsl:for-each select="logEntries/logEntry">
            <tr>
              <xsl:for-each select="*">
                <td><b><xsl:value-of select="name()"/></b><br/><xsl:value-of select="."/></td>
              </xsl:for-each>
            </tr>
          </xsl:for-each>
        </table>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
