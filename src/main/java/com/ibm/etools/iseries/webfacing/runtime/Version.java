package com.ibm.etools.iseries.webfacing.runtime;

/**
 * Reports version and copyright information for this plug-in.
 */
public class Version
{
   /**
    * Constant copyright string. 
    */
   public static final String COPYRIGHT = "© Copyright IBM Corp. 2006.  All Rights Reserved.";
   /**
    * Fixed build identifier that versionString() prints.
    */
   private static final String VERSION = "8.0.0.4  20130913 05:34:20";
   
   /**
    * Prints the version details
    * @param args not used
    */
   public static void main( String[] args )
   {
      System.out.println( Version.versionString() );
   }
   
   /**
    * Returns a string composed of the version details
    * 
    * @return a string composed of the version details
    */
   public static String versionString()
   {
      StringBuffer sb = new StringBuffer();
      sb.append("\nIBM WebFacing Runtime ");
      sb.append("\nVersion: ");
      sb.append(VERSION);
      sb.append("\n" + "© Copyright IBM Corporation 1999, 2013. All rights reserved.");
      sb.append("\n");
      return sb.toString();
   }
   
   public String toString()
   {
      return versionString();
   }
}
