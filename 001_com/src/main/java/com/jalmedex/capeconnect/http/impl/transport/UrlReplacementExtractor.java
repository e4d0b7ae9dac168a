/*
 * Maps named parts of an HTTP input onto a URL template and reads their values back out of request
 * paths. The constructor splits the operation's location into an alternating sequence of literal
 * text and placeholders written as (name), using the argument part names. getValuesForParts then
 * matches a GET request's context path against that sequence and fills an array indexed by
 * argument position. The component array is built once and shared by every call, so extraction
 * depends on the builder's rule that no two placeholders sit next to each other.
 */
package com.jalmedex.capeconnect.http.impl.transport;

import com.jalmedex.capeconnect.application.metadata.ArgumentInfo;
import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;
import com.jalmedex.capeconnect.http.metadata.HttpInputOutputInfo;
import com.jalmedex.capeconnect.http.metadata.HttpMethod;
import com.jalmedex.capeconnect.http.metadata.HttpOperationInfo;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.regex.Regex;
import com.jalmedex.regex.RegexException;
import com.jalmedex.regex.RegexFactory;
import com.jalmedex.regex.RegexMatch;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.assertion.Assert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class UrlReplacementExtractor implements PartExtractor
{
    /**
     * Fails its preconditions for a null ioInfo or an output message; the HttpOperationInfo cast
     * assumes the operation belongs to an HTTP binding.
     */
    UrlReplacementExtractor(HttpInputOutputInfo ioInfo) throws TransportException
    {
        Assert.PreCondition(ioInfo != null, "http:UrlReplacement - no operation defined");
        Assert.PreCondition(ioInfo.isInput(), "http:UrlReplacement cannot be used in <output>");
        
        m_ioInfo = ioInfo;

        HttpOperationInfo op = (HttpOperationInfo)ioInfo.getOperation();
        ArgumentInfo[] args = ioInfo.getArgs();
        String[] argNames = new String[args.length];
        for (int i=0; i<args.length ; i++)
            argNames[i] = args[i].getPartName();
        // Placeholder indices in the components are positions in this argNames array, so they line
        // up with ioInfo.getArgs().
        m_components = buildComponentList(op.getLocation(), argNames);
    }

    
    public InputOutputInfo getInputOutputInfo()
    {
        return m_ioInfo;
    }

    
    public String[] getValuesForParts(String verb, String contextPath, String queryString)
        throws IllegalArgumentException
    {
        // Only GET is handled, and only the context path is parsed; queryString is not read. Any
        // other verb raises UnsupportedOperationException.
        HttpMethod method = HttpMethod.fromString(verb);
        if (method == HttpMethod.GET)
        {
            String[] values = extractValues(contextPath, m_components, m_ioInfo.getArgs().length);
            return values;
        }
        throw new UnsupportedOperationException();
        
    }
    
    /**
     * Builds the regex \(a\)|\(b\)... from the part names and walks desc match by match, emitting
     * literal text and placeholder components in order. For example, "/items/(id)/detail(fmt)"
     * with names [id, fmt] gives literal "/items/", part 0, literal "/detail", part 1.
     */
    static ComponentDef[] buildComponentList(String desc, String[] argNames)
        throws TransportException
    {
        int numArgs = (argNames == null) ? 0 : argNames.length;

        // if there is no location then there must not be any arguments
        if (StringUtils.isNullOrEmpty(desc, true))
        {
            // An empty location is only valid when there are no parts to place in it.
            if (numArgs == 0)
                return EMPTY_COMPONENT_ARRAY;
            
            throw new TransportException("no parts defined in urlReplacement location");
        }

        // Optimise the easy cases
        if (numArgs == 0)
            return new ComponentDef[] { new ComponentDef(desc) };
        
        try
        {
            
            // mapping from PartName -> Index
            Map partPositions = new HashMap();

            // The part names are appended into the pattern as they stand, one alternative per
            // name.
            StringBuffer regex = new StringBuffer(128);
            String pipe = "";
            for (int i=0 ; i<numArgs ; i++)
            {
                regex.append(pipe).append("\\(").append(argNames[i]).append("\\)");
                pipe = "|";

                partPositions.put(argNames[i], new Integer(i));
            }
            
            Regex re = RegexFactory.newInstance().createRegex(regex.toString(), 0);
            int lastPos = 0;   // starting position in 'desc' for next search
            List componentList = new ArrayList();
            RegexMatch rm = null;
            do
            {
                // lastPos only moves forward, to the end of each match, so each placeholder is
                // consumed once and the loop stops when no further match is found.
                rm = re.match(desc, lastPos);
                if (rm != null)
                {
                    // if match, add preceding sequence of literals to list
                    int startPos = rm.getStartPos();
                    String matchString = rm.getMatchedString();
                    if (startPos > lastPos)
                    {
                        // A match at lastPos adds no literal. That is allowed only at position 0,
                        // which lets the template begin with a placeholder.
                        componentList.add(new ComponentDef(desc.substring(lastPos, startPos)));
                    }
                    else if (lastPos != 0)
                    {
                        // two adjacent parts without a separating literal
                        throw new TransportException(resources.msg("http.replacement.invalid.url", desc));
                    }

                    // part name is the text between '(' and ')'
                    try
                    {
                        String partName = matchString.substring(1, matchString.length() - 1);
                        Integer partNum = (Integer)partPositions.get(partName);
                        componentList.add(new ComponentDef(partNum.intValue()));
                    }
                    catch (NumberFormatException nfe)
                    {
                        throw new TransportException(
                            resources.msg("http.replacement.unexpected.partname",
                                          desc.substring(rm.getStartPos(), rm.getEndPos())));
                    }
                    // The next search starts just after this placeholder's closing parenthesis.
                    lastPos = rm.getEndPos();
                }
                else
                {
                    // Text after the last placeholder becomes a trailing literal. If nothing
                    // follows the placeholder, the template simply ends with it.
                    if (lastPos < desc.length())
                        componentList.add(new ComponentDef(desc.substring(lastPos)));
                }
            }
            while (rm != null);

            return (ComponentDef[]) componentList.toArray(new ComponentDef[componentList.size()]);
        }
        catch (RegexException regerr)
        {
            throw new TransportException(
                resources.msg("http.replacement.unexpected.regexerror", regerr.getMessage()));

        }
    }

    /**
     * Walks the components and advances pos through url. Each literal must appear exactly at pos,
     * and each placeholder takes the text up to the first occurrence of the next literal. For
     * example, with the components above, "/items/42/detailjson" yields ["42", "json"].
     */
    static String[] extractValues(String url, ComponentDef[] components, int numArgs)
    {
        if (StringUtils.isNullOrEmpty(url, true))
        {
            // no URL, so there must be no components
            if (components.length > 0)
                throw new IllegalArgumentException("null");
            
            // An empty URL matches only an empty component list, which the builder produces for an
            // empty location with no parts.
            return TypeUtils.EMPTY_STRING_ARRAY;
        }

        // The container has already decoded the path, so values are taken as they stand.
        String[] result = new String[numArgs];
        
        // Result slots for arguments that have no placeholder in the template stay null.
        int pos = 0;
        for (int i=0 ; i<components.length ; i++)
        {
            if (components[i].literal != null)
            {
                // indexOf must land exactly at pos. Finding the literal later in the URL means
                // unexpected text precedes it.
                if (url.indexOf(components[i].literal, pos) != pos)
                    throw new IllegalArgumentException("invalid");
                
                pos += components[i].literal.length();
            }
            else
            {
                // A placeholder in last position absorbs the whole rest of the URL.
                if ((i+1) == components.length)
                {
                    result[components[i].partIndex] = url.substring(pos);
                    pos = url.length();
                }
                else
                {
                    String until  = "";
                    // This relies on components[i + 1] being a literal, which the builder
                    // guarantees. A value therefore can never contain its following literal,
                    // because the first occurrence ends it.
                    int index = url.indexOf(components[i + 1].literal, pos);
                    if (index == pos)
                    {
                        // same position, i.e. empty string
                        until = "";
                    }
                    else if (index < 0)
                    {
                        // no match
                        throw new IllegalArgumentException("invalid");
                    }
                    else
                    {
                        until = url.substring(pos, index);
                    }
                    result[components[i].partIndex] = until;
                    // Skips the following literal, which has already been matched here, and moves
                    // pos past it.
                    i++;
                    pos = index + components[i].literal.length();
                }
            }
        }
        // Leftover characters mean the URL is longer than the template allows.
        if (pos != url.length())
            throw new IllegalArgumentException("invalid");
        
        return result;
    }

    
    ComponentDef[] getComponents()
    {
        // The array is copied, but the ComponentDef objects inside it are shared with this
        // extractor.
        return (ComponentDef[]) m_components.clone();
    }
    
    private final InputOutputInfo m_ioInfo;

    /** 
     * List of ComponentDef objects.
     */
    private ComponentDef[] m_components;
    
    private static final ComponentDef[] EMPTY_COMPONENT_ARRAY = new ComponentDef[0];
    
    /**
     * A component is either literal text or a placeholder. A null literal marks a placeholder
     * whose value goes to slot partIndex; literal components keep the default partIndex of 0,
     * which is never read.
     */
    static class ComponentDef 
    {
        int partIndex;
        String literal;
        
        public ComponentDef(String literal)
        {
            this.literal = literal;
        }
        
        public ComponentDef(int partIndex)
        {
            this.partIndex = partIndex;
        }
    }
    
    private static final I18NHelper resources = I18NHelper.getInstance(UrlReplacementExtractor.class);

}
