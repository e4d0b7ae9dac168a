/*
 * Holds the details of an addressing problem: an element, a qualified name, an IRI, an action and
 * a retry-after value, all set together by the constructor, which checks none of them, so any may
 * be null.
 */
package com.jalmedex.ws.addressing;

import org.w3c.dom.Element;

public class ProblemDetail
{
    private Element problemElement;
    private AttributedQName problemQName;
    private AttributedURI problemIRI;
    private AttributedURI problemAction;
    private AttributedUnsignedLong retryAfter;

    public ProblemDetail(Element element, AttributedQName qname, AttributedURI iri, AttributedURI action, AttributedUnsignedLong retry)
    {
        problemElement = element;
        problemQName = qname;
        problemIRI = iri;
        problemAction = action;
        retryAfter = retry;
    }

    /**
     * Getters return the stored objects themselves, so a caller changing a returned value changes
     * this detail too.
     */
    public Element getProblemElement()
    {
        return problemElement;
    }

    /**
     * Setters are package-private, so code outside this package sees a ProblemDetail as fixed
     * after construction.
     */
    void setProblemElement(Element problemElement)
    {
        this.problemElement = problemElement;
    }

    public AttributedQName getProblemQName()
    {
        return problemQName;
    }

    void setProblemQName(AttributedQName problemQName)
    {
        this.problemQName = problemQName;
    }

    public AttributedURI getProblemIRI()
    {
        return problemIRI;
    }

    void setProblemIRI(AttributedURI problemIRI)
    {
        this.problemIRI = problemIRI;
    }

    public AttributedURI getProblemAction()
    {
        return problemAction;
    }

    void setProblemAction(AttributedURI problemAction)
    {
        this.problemAction = problemAction;
    }

    public AttributedUnsignedLong getRetryAfter()
    {
        return retryAfter;
    }

    void setRetryAfter(AttributedUnsignedLong retryAfter)
    {
        this.retryAfter = retryAfter;
    }
}
