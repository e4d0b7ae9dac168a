<?xml version="1.0" encoding="UTF-8"?>
<!-- The page of the trace log (TraceLogRequestHandler): the same ws-errorlog document as ?log, shown the same way. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="error-logfile.xsl"/>
</xsl:stylesheet>
