package com.jalmedex.capeconnect.cluster.impl.member.component;

import com.jalmedex.capeconnect.cluster.member.ClusterView;

/**
 * Class that holds the latest view; getLatestClusterView waits until a new
 * view has been set and then returns it.
 */
public class ViewHolder {
    private ClusterView view;
    private boolean newViewReady = false;

    public synchronized void setView(ClusterView newView) {
        this.view = newView;
        if (this.view != null) {
            this.newViewReady = true;
            notify();
        }
    }

    public synchronized ClusterView getLatestClusterView() throws InterruptedException {
        while (!newViewReady) {
            //wait for update
            wait();
        }
        //reset flag
        newViewReady = false;
        return view;
    }

}
