/*
 * AID key that renders as a JavaScript link: setupURI marks the key overridden and sets its URI,
 * so name F3 and id U give javascript:ms('[F3]','U').
 */
package com.ibm.etools.iseries.webfacing.systemscreens;

import com.ibm.as400ad.webfacing.runtime.view.def.AIDKey;

public class HSRAIDKey extends AIDKey implements Cloneable
{
    public final static String COPYRIGHT = "(C) Copyright IBM Corp. 2006.  All Rights Reserved.";
    private String name;
    
    public HSRAIDKey(String key, String label, String name)
    {
        super(key, label);
        this.name = name;
    }
    
    public void setupURI(String uniqueId)
    {
        setIsOverriden(true);  
        setOverridingURI(new StringBuffer("javascript:ms('[").append(name).append("]','").append(uniqueId).append("')").toString()); 
    }
}
