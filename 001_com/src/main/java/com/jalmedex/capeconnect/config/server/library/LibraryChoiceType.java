/*
 * Models a sequence where each element is either a LibraryType or a LibraryRefType. The nested
 * choice class holds one payload at a time, tagged by a discriminator that its setters write and
 * its getters check. The outer class holds an array of these choices, which starts empty. Outer
 * equality compares the arrays element by element, and each element compares its discriminator and
 * then both payloads.
 */
package com.jalmedex.capeconnect.config.server.library;

import com.jalmedex.serialization.generated.Choice;
import com.jalmedex.serialization.generated.GeneratedDelegatingType;

public class LibraryChoiceType implements GeneratedDelegatingType
{
    public static final int CHOICE_LIBRARY = 0;
    public static final int CHOICE_LIBRARYREF = 1;
    private static final String[] _fields_ = {"choice"};
    
    public static class LibraryChoiceTypeChoice implements Choice
    {
        private static final String[] _fields_ = {"library","libraryRef"};
        /**
         * The value -1 marks a choice on which neither setter has run, and both getters then
         * return null instead of throwing.
         */
        private int discriminator = -1;
        private LibraryType library;
        private LibraryRefType libraryRef;
        
        public LibraryChoiceTypeChoice()
        {
        }
        
        public LibraryChoiceTypeChoice( LibraryType library)
        {
            setLibrary( library);
        }
        
        public LibraryChoiceTypeChoice( LibraryRefType libraryRef)
        {
            setLibraryRef( libraryRef);
        }
        
        public LibraryType getLibrary()
        {
            if ( discriminator == -1 )
            {
                return null;
            }
            // Asking for the branch that was not chosen throws IllegalStateException, so callers
            // should first check getDiscriminator against the CHOICE constants.
            if ( discriminator != CHOICE_LIBRARY )
            {
                throw new IllegalStateException("'library' is not the current choice");
            }
            return this.library;
        }
    
        public void setLibrary( LibraryType library)
        {
            // Clearing the other field keeps at most one payload non-null, which equals and
            // hashCode rely on. Passing null still selects the library branch.
            this.library = library;
            this.libraryRef = null;
            discriminator = CHOICE_LIBRARY;
        }
    
        public LibraryRefType getLibraryRef()
        {
            if ( discriminator == -1 )
            {
                return null;
            }
            if ( discriminator != CHOICE_LIBRARYREF )
            {
                throw new IllegalStateException("'libraryRef' is not the current choice");
            }
            return this.libraryRef;
        }
    
        public void setLibraryRef( LibraryRefType libraryRef)
        {
            this.libraryRef = libraryRef;
            this.library = null;
            discriminator = CHOICE_LIBRARYREF;
        }
    
        public int getDiscriminator() {
            return discriminator;
        }
        
        public boolean equals( Object obj) {
            if ( this == obj) {
                return true;
            }
            if ( !(obj instanceof LibraryChoiceTypeChoice) ) {
                return false;
            }
            LibraryChoiceTypeChoice libraryChoiceType = (LibraryChoiceTypeChoice)obj;
            // The discriminators are compared first, so a library choice and a libraryRef choice
            // are unequal even when both payloads are null.
            if ( discriminator != libraryChoiceType.discriminator ) {
                return false;
            }
            if ( library != null ? !library.equals(libraryChoiceType.library) : libraryChoiceType.library != null ) {
                return false;
            }
            if ( libraryRef != null ? !libraryRef.equals(libraryChoiceType.libraryRef) : libraryChoiceType.libraryRef != null ) {
                return false;
            }
            return true;
        }
        
        public int hashCode() {
            // Mixes the tag with both payload hashes using factor 29. With both payloads null, a
            // libraryRef choice steps 1, 29, 841 and an unset choice steps -1, -29, -841.
            int hashCode = discriminator;
            hashCode = 29 * hashCode + (library != null ? library.hashCode() : 0);
            hashCode = 29 * hashCode + (libraryRef != null ? libraryRef.hashCode() : 0);
            return hashCode;
        }
    }
    
    private final static LibraryChoiceTypeChoice[] EMPTY_CHOICE = new LibraryChoiceTypeChoice[0];
    /**
     * Defaults to a shared zero-length array, so a new instance holds no choices rather than null.
     * The array constructor and setChoice store whatever reference they are given, null included.
     */
    private LibraryChoiceTypeChoice[] choice = EMPTY_CHOICE;
    
    public LibraryChoiceType()
    {
    }
    
    public LibraryChoiceType( LibraryChoiceTypeChoice[] choice)
    {
        this.choice = choice;
    }

    
    public LibraryChoiceTypeChoice[] getChoice()
    {
        return this.choice;
    }

    public void setChoice( LibraryChoiceTypeChoice[] choice)
    {
        this.choice = choice;
    }

    public boolean equals( Object obj)
    {
        if ( this == obj)
        {
            return true;
        }
        if ( !(obj instanceof LibraryChoiceType) )
        {
            return false;
        }
        LibraryChoiceType libraryChoiceType = (LibraryChoiceType)obj;
        if ( !( java.util.Arrays.equals(choice, libraryChoiceType.choice)) )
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
