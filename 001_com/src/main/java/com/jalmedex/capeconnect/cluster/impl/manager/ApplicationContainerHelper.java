/*
 * Switches applications in an IApplicationsContainer off and on around a cluster member joining.
 * The disable and reload methods scan every application the container lists and act only on those
 * that are unprotected and registered as components of the member. They return the set of names
 * they touched. The two enable methods take such a set and turn the applications back on: one does
 * so unconditionally, the other only for coordinated components. Both enable methods hold the lock
 * of the passed set while iterating it, so other code that changes that set should lock on it too.
 */
package com.jalmedex.capeconnect.cluster.impl.manager;

import com.jalmedex.capeconnect.cluster.member.ClusterMember;
import com.jalmedex.capeconnect.cluster.member.MemberConstants;
import com.jalmedex.capeconnect.cluster.member.component.ComponentCallback;
import com.jalmedex.capeconnect.cluster.member.component.ComponentException;
import com.jalmedex.capeconnect.wscontainer.IApplicationsContainer;
import com.jalmedex.capeconnect.wscontainer.WSContainerException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.I18NHelper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ApplicationContainerHelper {
   
   private static final Logger logger = LogControl.getLogger(ApplicationContainerHelper.class);
   
   /**
    * Messages come from the CapeConnectResourceBundle bundle, looked up with the class loader of
    * MemberConstants.
    */
   protected static final I18NHelper resources 
      = I18NHelper.getInstance("CapeConnectResourceBundle",MemberConstants.class.getClassLoader());
   
   private IApplicationsContainer container;
   
   ApplicationContainerHelper(IApplicationsContainer aContainer){
      container = aContainer;
   }
   
   /**
    * Returns the names disabled here, so a caller can hand them back to
    * enableUnprotectedClusteredApplications or enableCoordinatedClusteredApplications.
    */
   Set disableUnprotectedClusteredApplications(ClusterMember member) throws WSContainerException, ComponentException{
      Set disabledAppNames = new HashSet();

      String[] appList = container.getApplicationList();
      
      //only unprotected applications that are registered cluster components are disabled
      for (int i = 0; i < appList.length ; i++){
            if(!container.isProtectedApp(appList[i])){
               if(member.getComponentMemberServices().isRegisteredComponent(appList[i])){
                  logger.info(resources.msg("capeconnect.cluster.manager.cluster.join.coord.disable.app",new Object[]{appList[i]}));
                  container.enableApplication(appList[i],false);
                  disabledAppNames.add(appList[i]);
               }
            }
      }
      
      return disabledAppNames;
   }
   
   /**
    * Enables every named application without checking its coordination state.
    */
   void enableUnprotectedClusteredApplications(Set applicationNames) throws WSContainerException, ComponentException{
      synchronized(applicationNames){
        Iterator iter = applicationNames.iterator();
        while(iter.hasNext()){
            String appName = (String)iter.next();
            logger.info(resources.msg("capeconnect.cluster.manager.cluster.join.coord.enable.app",new Object[]{appName}));
            container.enableApplication(appName,true);
         }
      }      
   }
   
   void enableCoordinatedClusteredApplications(ClusterMember clusterMember,Set applicationNames, long timeoutSeconds, boolean throwExceptionOnSynchFailure) throws WSContainerException, ComponentException{
      StringBuffer buffer = null;
      synchronized(applicationNames){
        Iterator iter = applicationNames.iterator();
         while(iter.hasNext()){
           String appName = (String)iter.next();
           ComponentCallback cb = clusterMember.getComponentMemberServices().getRegisteredComponent(appName);
           // Only components that report themselves coordinated are enabled. The rest stay
           // disabled, are logged with the timeout value and are collected for one summary
           // exception.
           if(cb.isCoordinated()){
             logger.info(resources.msg("capeconnect.cluster.manager.cluster.join.coord.enable.app",new Object[]{appName}));
             container.enableApplication(appName,true);
           }else{
             //Here we just generate a warning message to notify the administrator that it's still waiting on cluster wide events to finish for that application.
             logger.warning(resources.msg("capeconnect.cluster.manager.cluster.join.app.coord.warning",new Object[]{appName,timeoutSeconds+""}));
             // The buffer is created lazily, so it stays null when every application was
             // coordinated, and no exception is built.
             if (buffer == null){
           	   buffer = new StringBuffer();
             }
             buffer.append(appName);
             buffer.append(",");
           }
         }
      }
      if(buffer != null && buffer.length()>0){
	    // Drops the trailing comma: with uncoordinated apps B and C the buffer holds "B,C," and
	    // becomes "B,C".
	    buffer.deleteCharAt(buffer.length()-1);
        ComponentException syncExcpetion =  new ComponentException(new ResourceKey("capeconnect.cluster.manager.cluster.synch.join.warning"),
             new Object[]{buffer,timeoutSeconds+""});
        // The caller chooses whether an incomplete synchronization aborts with the
        // ComponentException or is only logged as an error. In both cases the coordinated
        // applications have already been enabled.
        if(throwExceptionOnSynchFailure){
          throw syncExcpetion;
        }else{
          logger.error(syncExcpetion.getLocalizedMessage());
        }
      }

   }
   
   
   /**
    * Loads and disables every unprotected application that is a registered cluster component.
    * @return the names of the applications that were loaded and disabled
    */
   Set reloadAndDisableUnprotectedClusteredApplications(ClusterMember member) throws WSContainerException, ComponentException{
      Set unloadedAppNames = new HashSet();

      String[] appList = container.getApplicationList();
      
      for (int i = 0; i < appList.length ; i++){
            if(!container.isProtectedApp(appList[i])){
               if(member.getComponentMemberServices().isRegisteredComponent(appList[i])){
                  logger.info(resources.msg("capeconnect.cluster.manager.cluster.join.coord.unload.app",new Object[]{appList[i]}));

                  // Unlike disableUnprotectedClusteredApplications, the container loads the
                  // application before disabling it.
                  container.loadAndDisableApplication(appList[i]);
                  unloadedAppNames.add(appList[i]);
               }
            }
      }
      
      return unloadedAppNames;
   }
   
}
