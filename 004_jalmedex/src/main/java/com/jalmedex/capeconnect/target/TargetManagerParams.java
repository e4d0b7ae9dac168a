/*
 * Holds the target manager's settings: the target provider definitions and the name of the
 * integration registry module it depends on. Definitions are found, replaced and removed by
 * comparing getTargetName, and equals and hashCode compare both fields by value.
 */
package com.jalmedex.capeconnect.target;

import com.jalmedex.utils.ArrayUtils;

import java.util.ArrayList;

public class TargetManagerParams
{
    /**
     * Starts as an empty array, not null, so loops over it work before setAdapterDefs; the getter
     * returns this array itself, so writes by callers change this object.
     */
    private TargetProviderDefinition[] target = new TargetProviderDefinition[0];
    private String                     integrationRef = "";
  

    public TargetProviderDefinition[] getAdapterDefs()
    {
      return target;
     }

     public void setAdapterDefs(TargetProviderDefinition[] theAdapterDefs)
     {
       target = theAdapterDefs;
     }
     
     public String getIntegrationRef()
     {
       return integrationRef;
     }
     
     public void setIntegrationRef(String integrationRef)
     {
       this.integrationRef = integrationRef;
     }
      
      public TargetProviderDefinition getTargetProviderDefByName(String aName)
      {
          // A null or empty name returns null at once, before any definition's name is compared.
          if (aName == null || "".equals(aName)) return null;
          
          for(int i=0;i<target.length;i++)
          {
              if (target[i].getTargetName().equals(aName))
                  return target[i];
          }

          return null;
      }
      
      /**
       * Every definition with the same target name is dropped; a null argument leaves the array
       * untouched, otherwise the array is always replaced, even when nothing matched.
       */
      public void removeTargetProviderDef(TargetProviderDefinition theTargetDefinition)
      {
          if (theTargetDefinition != null)
          {
              ArrayList _list = new ArrayList();
              for(int i=0; i<target.length; i++)
              {
                  TargetProviderDefinition _definition = target[i];
                  if (!_definition.getTargetName().equals(theTargetDefinition.getTargetName()))
                      _list.add(_definition);
              }
              
              TargetProviderDefinition[] _newtarget = new TargetProviderDefinition[_list.size()];
              _list.toArray(_newtarget);
              
              target = _newtarget;
          }
      }
      
      /**
       * Returns false when a definition with the same name was overwritten in place and true when
       * it was appended, e.g. two entries plus a new name give a three-element array with it at
       * index 2.
       */
      public boolean storeTargetProviderDef(TargetProviderDefinition aTargetProvider)
      {
          for(int i=0;i<target.length;i++)
          {
              if (target[i].getTargetName().equals(aTargetProvider.getTargetName()))
              {
                  target[i] = aTargetProvider;
                  return false;
              }
          }
          
          TargetProviderDefinition[] _newtargets = new TargetProviderDefinition[target.length+1];
          System.arraycopy(target, 0, _newtargets, 0, target.length);
          _newtargets[target.length] = aTargetProvider;
          target = _newtargets;
          return true;
      }
      
      public boolean equals(Object o)
      {
        if (!(o instanceof TargetManagerParams)) return false;
       
        TargetManagerParams aParams = (TargetManagerParams) o;
        
        // integrationRef must be non-null here and in hashCode, since both call methods on it.
        if (!this.integrationRef.equals(aParams.integrationRef)) 
          return false;
          
        if (!ArrayUtils.equals(this.target, aParams.target))
          return false;

        return true;
      }

      public int hashCode()
      {
        // XOR of the array hash and the reference hash, built from the same two fields equals
        // compares, so equal params give equal hashes.
        return ArrayUtils.hashCode(target) ^ integrationRef.hashCode();
      }

}
