package com.jalmedex.capeconnect.bpel.metadata;

import com.jalmedex.capeconnect.bpel.BpelActivity;
import com.jalmedex.capeconnect.bpel.BpelAssign;
import com.jalmedex.capeconnect.bpel.BpelException;
import com.jalmedex.capeconnect.bpel.BpelProcess;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Represent the metadata for a BPEL Assign activity.
 */
public class BpelAssignInfo extends BpelActivityInfo {
	/**
	 * Stored reference to the logger.
	 */
	private static final Logger logger = LogControl.getLogger(BpelAssignInfo.class);

    /**
     * Cached acess to resource bundle.
     */
    private static final I18NHelper resources = I18NHelper.getInstance(BpelAssignInfo.class);
    
    /**
     * Identifier for the activity in the metadata, this is constant and won't be translated.
     */
    public static final String ACTIVITY = "assign";
    
    /**
     * The list of copies to be performed by this assign activity.
     */
    private List copies = new ArrayList(5);
    
    /**
     * Construct metadata for BPEL assign activity.
     */
    public BpelAssignInfo(BpelProcessInfo process) {
        // The activity of every assign is the fixed identifier "assign".
        super(ACTIVITY, process);
    }

    /**
     * Add a copy information to the BPEL assign activity. The <code>toPart</code> and the <code>fromPart</code>
     * should refer to the same schema element, either both or neither is defined.
     * 
     * @param copy The copy information.
     * @throws BpelMetadataException Thrown if there is a problem during creation.
     */
    public void addCopy(CopyInfo copy) throws BpelMetadataException
    {
        // make sure the copy info refers to this assign
        if (copy.assign != this)
        {
            // The copy must come from this assign's createCopyInfo; a copy made by another assign
            // is rejected.
            throw new BpelMetadataException(resources.msg("incorrect.copy", copy));
        }

        // make sure the containers are defined
        if (null == copy.getFromContainer())
        {
            // setFromInfo and setToInfo must both have succeeded before the copy is added.
            throw new BpelMetadataException(resources.msg("incorrect.copy.no.from.container", copy));
        }
        if (null == copy.getToContainer())
        {
            throw new BpelMetadataException(resources.msg("incorrect.copy.no.to.container", copy));
        }

        // check that from and to definitions are the same
        int fromParts = (null == copy.getFromPart()) ? 0 : 1;
        // Each side counts as 0 or 1 parts, so a from part "a" with no to part gives 1 and 0 and
        // is rejected.
        int toParts = (null == copy.getToPart()) ? 0 : 1;

        if (fromParts != toParts)
        {
            throw new BpelMetadataException(resources.msg("incorrect.copy.incorrect.parts", 
                                                          new Integer(fromParts), new Integer(toParts)));
        }
        
        // Duplicates are allowed and insertion order is kept; this list drives equals and
        // hashCode.
        this.copies.add(copy);
    }
    
    /**
     * @return Returns an unmodifiable list of copies.
     */
    public List getCopies() {
        // This is a read-only view, so copies added later through addCopy still show through it.
        return Collections.unmodifiableList(this.copies);
    }

    /**
     * Factory method to create a copy info object.
     *
     * @return A new copy info object.
     */
    public CopyInfo createCopyInfo()
    {
        // The only way to create a CopyInfo, since its constructor is private; the copy is bound
        // to this assign but is not added until addCopy.
        return new CopyInfo(this);
    }
 
    /**
	 * Create the activity from the metadata.
     * 
     * @param process The process to which the activity belongs.
	 * @return The created BPEL assign activity.
	 */
	public BpelActivity createActivity(BpelProcess process) throws BpelException {
	    return new BpelAssign(this);
	}
    
    /**
     * Deliver the String representation of the activity.
     * 
     * @return The String representation of the activity.
     */
    protected String toStringActivity() {
        return "copies=" + this.copies;
    }
    
    /**
     * Compare for equality against another object.
     * 
     * @param o The other object.
     * @return Indication whether this object is equal to the other object.
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (! (o instanceof BpelAssignInfo)) {
            return false;
        }
        if (! super.equals(o)) {
            return false;
        }
        
        BpelAssignInfo i = (BpelAssignInfo) o;
        // List equality depends on order, so the same copies in a different order are not equal.
        return this.copies.equals(i.copies);
    }

    /**
     * Calculate a hashCode value.
     * 
     * @return The calculated hashCode value.
     */
    public int hashCode() {
        int hashCode = super.hashCode();
        
        for (int i = 0; i < this.copies.size(); i++) {
            // XOR cancels out equal hashes; for example, copies [c, c] add 0 and hash like an
            // assign with no copies.
            hashCode ^= this.copies.get(i).hashCode();
        }
        
        return hashCode;
    }

    /**
     * Class representing a copy information within an Assign activity.
     */
    public static class CopyInfo {
        /**
         * Back reference to the assign metadata.
         */
        private BpelAssignInfo assign;
            
        /**
         * The container being copied to
         */
        private BpelContainerInfo toContainer;

        /**
         * The part in the <code>toContainer</code> being copied to.
         */
        private String toPart;
        
        /**
         * The container being copied from.
         */
        private BpelContainerInfo fromContainer;
        
        /**
         * The part from the <code>fromContainer</code> being copied.
         */
        private String fromPart;
            
        /**
         * Only Assign activities can create instances of this class.
         */
        private CopyInfo(BpelAssignInfo assign)
        {
            this.assign = assign;
        }
    
        /**
         * Set the from information.
         * @param container The name of the from container.
         * @param part The name of the from part to copy.
         * @throws BpelMetadataException Thrown if there is a problem setting the from.
         */
        public void setFromInfo(String container, String part) throws BpelMetadataException
        {
            // get the container
            this.fromContainer = this.assign.getContainer(container);
            // A failed lookup has already cleared any earlier from container before this throws.
            if (null == this.fromContainer)
            {
                throw new BpelMetadataException(resources.msg("cannot.find.from.container", container));
            }
            
            // check the part
            if (null != part)
            {
                // check it is contained
                if (! this.fromContainer.containsPart(part))
                {
                    // The part must belong to the from container; a null part keeps any earlier
                    // fromPart.
                    throw new BpelMetadataException(resources.msg("cannot.find.from.part", container, part));
                }
                
                this.fromPart = part;
            }
        }
        
        /**
         * Return the from container information.
         */
        public BpelContainerInfo getFromContainer()
        {
            return this.fromContainer;
        }
        
        /**
         * Return the from part information.
         */
        public String getFromPart()
        {
            return this.fromPart;
        }
        
        /**
         * Set the to information.
         * @param container The name of the to container.
         * @param part The name of the to part to copy.
         * @throws BpelMetadataException Thrown if there is a problem setting the to.
         */
        public void setToInfo(String container, String part) throws BpelMetadataException
        {
            // get the container
            this.toContainer = this.assign.getContainer(container);
            // A failed lookup has already cleared any earlier to container before this throws.
            if (null == this.toContainer)
            {
                throw new BpelMetadataException(resources.msg("cannot.find.to.container", container));
            }
            
            // check the part
            if (null != part)
            {
                // check it is contained
                if (! this.toContainer.containsPart(part))
                {
                    // The part must belong to the to container; a null part keeps any earlier
                    // toPart.
                    throw new BpelMetadataException(resources.msg("cannot.find.to.part", container, part));
                }
                
                this.toPart = part;
            }
        }
        
        /**
         * Return the to container information.
         */
        public BpelContainerInfo getToContainer()
        {
            return this.toContainer;
        }
        
        /**
         * Return the to part information.
         */
        public String getToPart()
        {
            return this.toPart;
        }
        
        /***
         * Overriden toString method.
         */
        public String toString()
        {
            // A container that has not been set yet is shown as null.
            return super.toString() +
                "[fromContainer=" + ((null == this.fromContainer) ? null : this.fromContainer.getName()) +
                ", fromPart=" + this.fromPart +
                ", toContainer=" + ((null == this.toContainer) ? null : this.toContainer.getName()) +
                ", toPart=" + this.toPart +
                ']';
        }
        
        /**
         * Overriden equals method.
         * 
         * @param o Other object.
         * @return Indication of equality.
         */
        public boolean equals(Object o)
        {
            if (null == o)
            {
                return false;
            }
            if (this == o)
            {
                return true;
            }
            if (! (o instanceof CopyInfo))
            {
                return false;
            }
            
            CopyInfo i = (CopyInfo) o;
            
            // The back-reference to the assign is not compared, so matching copies from different
            // assigns are equal.
            boolean equal = (this.toContainer == i.toContainer || 
                              (null != this.toContainer && this.toContainer.equals(i.toContainer))) &&
                             (this.fromContainer == i.fromContainer ||
                              (null != this.fromContainer && this.fromContainer.equals(i.fromContainer)));
                             
            if (equal)
            {
                if (null == this.toPart)
                {
                    equal = (null == i.toPart);
                }
                else
                {
                    equal = (null != i.toPart) ? this.toPart.equals(i.toPart) : false;
                }
            }

            // the from part takes part in the hash code, so it must match as well
            if (equal)
            {
                equal = (null == this.fromPart) ? (null == i.fromPart) : this.fromPart.equals(i.fromPart);
            }
            
            return equal;
        }
        
        /**
         * Compute and return a hash code for this object.
         * @return The hash code for this object.
         */
        public int hashCode()
        {
            // Null fields add 0; swapping the from and to sides gives the same hash.
            return ((null == this.toContainer) ? 0 : this.toContainer.hashCode()) ^
                ((null == this.toPart) ? 0 : this.toPart.hashCode()) ^
                ((null == this.fromContainer) ? 0 : this.fromContainer.hashCode()) ^
                ((null == this.fromPart) ? 0 : this.fromPart.hashCode());
        }
    }
}
