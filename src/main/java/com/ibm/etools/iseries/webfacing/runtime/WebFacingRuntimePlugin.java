package com.ibm.etools.iseries.webfacing.runtime;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 *  Singleton class that controls the OSGi plug-in lifecycle of the IBM WebFacing Runtime Plug-in. 
 */
public class WebFacingRuntimePlugin extends AbstractUIPlugin
{
   /** Generic copyright String used within this source */
   public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2008 all rights reserved";

   // The shared instance.
   private static WebFacingRuntimePlugin thisPlugin;
   
   /** The plug-in ID */
   public static final String CORE_ID = "com.ibm.etools.iseries.webfacing.runtime"; //$NON-NLS-1$

   /**
    * Create an instance of this plug-in. The first instance created becomes the
    * shared instance returned by <code>getPlugin()</code>.
    */
   public WebFacingRuntimePlugin()
   {
      super();
      // Only the first instance becomes the shared one; later instances never replace it.
      if (null == thisPlugin)
      {
         thisPlugin = this;
      }
   }

   /**
    * Returns the shared instance.
    * @return the plugin
    */
   public static WebFacingRuntimePlugin getPlugin()
   {
      return thisPlugin;
   }

   /**
    * @return the location where this plugin is installed or null
    */
   public String getInstallLocation()
   {
      try
      {
         // Throws a NullPointerException instead of returning null when the bundle with this ID is
         // not installed.
         URL pluginURL = Platform.getBundle(CORE_ID).getEntry("/");
         // Resolves the bundle entry URL to a local file URL so its path can be used as a file
         // system path.
         String path = Platform.resolve( pluginURL ).getPath();
         path = path.replace('/', File.separatorChar);
         // A colon after the first character with a leading separator marks a Windows path such as
         // "\C:\dir", which becomes "C:\dir".
         if (   path.indexOf(":") > 0 
             && path.charAt(0) == File.separatorChar)
           path = path.substring(1); // Windows paths: drop the separator before the drive letter
         return path;
      }
      catch (IOException e)
      {
         // An IOException is only printed, and the method then returns null.
         e.printStackTrace();
      }
      
      return null;
   }
}
