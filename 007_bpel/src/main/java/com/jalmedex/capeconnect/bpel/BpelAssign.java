/*
 * Assign activity that copies values between containers, one copy entry at a time in list order,
 * so a later copy can overwrite a part set by an earlier one.
 */
package com.jalmedex.capeconnect.bpel;

import com.jalmedex.capeconnect.bpel.metadata.BpelAssignInfo;
import com.jalmedex.utils.assertion.Assert;

import java.util.List;
import java.util.Map;

public class BpelAssign extends BpelActivity
{
    /**
     * Kept as the specific type so perform can reach the copy list. The superclass holds the same
     * object.
     */
    private BpelAssignInfo info;
    
    public BpelAssign( BpelAssignInfo info )
    {
        super( info );
        setInfo( info );
    }
    
    private void setInfo( BpelAssignInfo info )
    {
        Assert.PreCondition( info != null );
        
        this.info = info;
    }

    public void perform( Map containers ) throws BpelException
    {
        List copies = info.getCopies();
        
        for( int i = 0; i < copies.size(); i++ )
        {
            BpelAssignInfo.CopyInfo copy = (BpelAssignInfo.CopyInfo)copies.get( i );
            
            BpelContainer to = getContainer( containers, copy.getToContainer() );
            BpelContainer from = getContainer( containers, copy.getFromContainer() );
            
            // With no target part, every part of the target is filled from the same-named part of
            // the source. Otherwise only the named part is copied, and a null from-part means the
            // same name.
            if( copy.getToPart() == null ) to.set( from );
            else to.set( copy.getToPart(), from, copy.getFromPart() );
        }
    }
}
