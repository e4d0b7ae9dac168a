/*
 * No-op activity whose perform returns at once and leaves every container untouched.
 */
package com.jalmedex.capeconnect.bpel;

import com.jalmedex.capeconnect.bpel.metadata.BpelEmptyInfo;

import java.util.Map;

public class BpelEmpty extends BpelActivity
{
    public BpelEmpty( BpelEmptyInfo info )
    {
        super( info );
    }

    public void perform( Map containers ) throws BpelException
    {
        return;
    }
}
