package com.ibm.etools.iseries.webfacing.systemscreens;

import com.ibm.as400ad.webfacing.runtime.controller.WFApplication;
import com.ibm.as400ad.webfacing.runtime.controller.WFClient;

/*******************************************************************************
 * Runtime Enablement
 *******************************************************************************/
public class RuntimeEnablement {

    public static final String Copyright =
        "(C) Copyright IBM Corp. 2006.  All Rights Reserved.";

	
	/***************************************************************************
     * Make sure this application (release, etc) has System Screens enabled.
     */ 
    public static boolean isEnabled(WFApplication wfapp, WFClient wfclient, int protocol) {
       	boolean rv = false;
      	
     	if (protocol > 29) {
    		rv = true;
    	}
    	else {
    		rv = true;
    	}

   		return rv;   	
    }
    
     /***************************************************************************
    * Make sure this license is valid to use system screens. this is done by 
    * using the infrastructure to check for an existing license for the current
    * user.
    */
   static boolean isLicenseEnabled(WFClient wfclient, boolean showLicMsg) {
	   return (wfclient.getConnection()).hasLicense(showLicMsg);
   }  
}
