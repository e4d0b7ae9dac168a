package com.jalmedex.capeconnect.wsdl;

import com.ibm.wsdl.xml.WSDLWriterImpl;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;

public class CCWSDLWriterImpl extends WSDLWriterImpl
{
    public CCWSDLWriterImpl()
    {
        super();
    }

    /**
     * Write a WSDL <code>Definition</code> to a specified
     * Writer. The definition's PIs are written right after the
     * first chunk of output.
     *
     * @param wsdlDef The Definition object to be converted to
     * XML.
     * @param sink The Writer of the XML Data.
     *
     * @exception WSDLException Some error occured during WSDL generation.
     */
    public void writeWSDL(final Definition wsdlDef, Writer sink)
    throws WSDLException
    {
        // Wraps the sink so the processing instructions follow the first string written. Only the
        // string overload triggers this. The flag is cleared before writing them, so their own
        // writes do not recurse.
        sink = new FilterWriter(sink)
        {
            boolean isFirstWrite = true;
            public void write(String str, int off, int len) throws IOException
            {
                super.write(str, off, len);
                if (isFirstWrite)
                {
                    isFirstWrite = false;
                    writePIs(wsdlDef, this);
                }
            }
        };
        super.writeWSDL(wsdlDef, sink);
    }

    protected void writePIs(Definition wsdlDef, Writer sink) throws IOException
    {
        // Other Definition types get no instructions.
        if (wsdlDef instanceof CCDefinitionImpl)
        {
            CCDefinitionImpl def = (CCDefinitionImpl)wsdlDef;
            CCDefinitionImpl.PI pi;
            for (Iterator iter = def.getPIs(); iter.hasNext(); )
            {
                pi = (CCDefinitionImpl.PI)iter.next();
                // Each instruction starts on a new CRLF line; null data writes neither the space
                // nor the data.
                sink.write("\r\n<?");
                sink.write(pi.getTarget());
                String data = pi.getData();
                if (data != null)
                {
                    sink.write(' ');
                    sink.write(data);
                }
                sink.write("?>");
            }
        }
    }
}
