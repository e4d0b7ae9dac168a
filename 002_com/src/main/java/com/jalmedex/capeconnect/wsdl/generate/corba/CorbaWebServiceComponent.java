/*
 * Ties a web service definition to a CORBA interface symbol by creating, in its constructor, the
 * CorbaComponentGenerator that later produces this component's WSDL.
 */
package com.jalmedex.capeconnect.wsdl.generate.corba;

import com.jalmedex.capeconnect.idlcommon.SymTab;
import com.jalmedex.capeconnect.idlcommon.Symbol;
import com.jalmedex.capeconnect.wsdl.generate.AbstractWebServiceComponent;
import com.jalmedex.capeconnect.wsdl.generate.ComponentGenerator;
import com.jalmedex.capeconnect.wsdl.generate.WebServiceDefinition;
import com.jalmedex.capeconnect.wsdl.generate.types.TypeGenerator;

public class CorbaWebServiceComponent
    extends AbstractWebServiceComponent
{
    private ComponentGenerator _componentGenerator;

    public CorbaWebServiceComponent(WebServiceDefinition wsd, Symbol sym,
                                    SymTab table, TypeGenerator typeGen)
    {
        super(wsd);
        // Passes itself, so the generator reads this component's name and service definition.
        _componentGenerator = new CorbaComponentGenerator(this, sym, table, typeGen);
    }

    public ComponentGenerator getComponentGenerator()
    {
        return _componentGenerator;
    }
}
