/*
 * Models a sequence where each element is either a RequestHandlerType or a RequestHandlerRefType.
 * The nested choice class holds one payload at a time, tagged by a discriminator that the setters
 * write and the getters check. The outer class keeps an array of these choices, which starts
 * empty. Outer equality runs Arrays.equals over that array, so each element compares its
 * discriminator and then both payloads with equals.
 */
package com.jalmedex.capeconnect.config.server.requesthandler;

import com.jalmedex.serialization.generated.Choice;
import com.jalmedex.serialization.generated.GeneratedDelegatingType;

public class RequestHandlerChoiceType implements GeneratedDelegatingType
{
    public static final int CHOICE_REQUESTHANDLER = 0;
    public static final int CHOICE_REQUESTHANDLERREF = 1;
    private static final String[] _fields_ = {"choice"};
    
    public static class RequestHandlerChoiceTypeChoice implements Choice
    {
        private static final String[] _fields_ = {"requestHandler","requestHandlerRef"};
        /**
         * The value -1 means neither setter has run yet, and in that state both getters return
         * null instead of throwing.
         */
        private int discriminator = -1;
        private RequestHandlerType requestHandler;
        private RequestHandlerRefType requestHandlerRef;
        
        public RequestHandlerChoiceTypeChoice()
        {
        }
        
        public RequestHandlerChoiceTypeChoice( RequestHandlerType requestHandler)
        {
            setRequestHandler( requestHandler);
        }
        
        public RequestHandlerChoiceTypeChoice( RequestHandlerRefType requestHandlerRef)
        {
            setRequestHandlerRef( requestHandlerRef);
        }
        
        public RequestHandlerType getRequestHandler()
        {
            if ( discriminator == -1 )
            {
                return null;
            }
            // Once the other branch is chosen, this getter throws IllegalStateException rather
            // than returning the cleared field. Callers should check getDiscriminator against the
            // CHOICE constants before reading.
            if ( discriminator != CHOICE_REQUESTHANDLER )
            {
                throw new IllegalStateException("'requestHandler' is not the current choice");
            }
            return this.requestHandler;
        }
    
        public void setRequestHandler( RequestHandlerType requestHandler)
        {
            // Nulling the other field keeps at most one payload set, which equals and hashCode
            // depend on. A null argument still switches the discriminator to this branch.
            this.requestHandler = requestHandler;
            this.requestHandlerRef = null;
            discriminator = CHOICE_REQUESTHANDLER;
        }
    
        public RequestHandlerRefType getRequestHandlerRef()
        {
            if ( discriminator == -1 )
            {
                return null;
            }
            if ( discriminator != CHOICE_REQUESTHANDLERREF )
            {
                throw new IllegalStateException("'requestHandlerRef' is not the current choice");
            }
            return this.requestHandlerRef;
        }
    
        public void setRequestHandlerRef( RequestHandlerRefType requestHandlerRef)
        {
            this.requestHandlerRef = requestHandlerRef;
            this.requestHandler = null;
            discriminator = CHOICE_REQUESTHANDLERREF;
        }
    
        public int getDiscriminator() {
            return discriminator;
        }
        
        public boolean equals( Object obj) {
            if ( this == obj) {
                return true;
            }
            if ( !(obj instanceof RequestHandlerChoiceTypeChoice) ) {
                return false;
            }
            RequestHandlerChoiceTypeChoice requestHandlerChoiceType = (RequestHandlerChoiceTypeChoice)obj;
            // The tags are checked before the payloads, so two choices with null payloads on
            // different branches compare unequal.
            if ( discriminator != requestHandlerChoiceType.discriminator ) {
                return false;
            }
            if ( requestHandler != null ? !requestHandler.equals(requestHandlerChoiceType.requestHandler) : requestHandlerChoiceType.requestHandler != null ) {
                return false;
            }
            if ( requestHandlerRef != null ? !requestHandlerRef.equals(requestHandlerChoiceType.requestHandlerRef) : requestHandlerChoiceType.requestHandlerRef != null ) {
                return false;
            }
            return true;
        }
        
        public int hashCode() {
            // Combines the tag and both payload hashes with factor 29. With null payloads, the
            // requestHandler branch steps 0, 0, 0 and the requestHandlerRef branch steps 1, 29,
            // 841.
            int hashCode = discriminator;
            hashCode = 29 * hashCode + (requestHandler != null ? requestHandler.hashCode() : 0);
            hashCode = 29 * hashCode + (requestHandlerRef != null ? requestHandlerRef.hashCode() : 0);
            return hashCode;
        }
    }
    
    private final static RequestHandlerChoiceTypeChoice[] EMPTY_CHOICE = new RequestHandlerChoiceTypeChoice[0];
    /**
     * Starts as a shared zero-length array, so a fresh instance has no choices rather than null.
     * The array constructor and setChoice keep the caller's reference as given, including null.
     */
    private RequestHandlerChoiceTypeChoice[] choice = EMPTY_CHOICE;
    
    public RequestHandlerChoiceType()
    {
    }
    
    public RequestHandlerChoiceType( RequestHandlerChoiceTypeChoice[] choice)
    {
        this.choice = choice;
    }

    
    public RequestHandlerChoiceTypeChoice[] getChoice()
    {
        return this.choice;
    }

    public void setChoice( RequestHandlerChoiceTypeChoice[] choice)
    {
        this.choice = choice;
    }

    public boolean equals( Object obj)
    {
        if ( this == obj)
        {
            return true;
        }
        if ( !(obj instanceof RequestHandlerChoiceType) )
        {
            return false;
        }
        RequestHandlerChoiceType requestHandlerChoiceType = (RequestHandlerChoiceType)obj;
        if ( !( java.util.Arrays.equals(choice, requestHandlerChoiceType.choice)) )
        {
            return false;
        }
        return true;
    }
    
    public int hashCode()
    {
        return 0;
    }
}
