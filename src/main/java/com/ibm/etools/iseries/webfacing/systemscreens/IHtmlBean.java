/*
 * Contract for a rendered host screen: its markup through toString or render, page and unique ids,
 * input-inhibit and right-to-left state, and a post-build hook.
 */
package com.ibm.etools.iseries.webfacing.systemscreens;

import javax.servlet.http.HttpServletRequest;

public interface IHtmlBean
{
    public String toString();
    
    public String render(HttpServletRequest request, int delay);
    
    public int getPageId();
    
    public char getUTF8CheckChar();
    
    public String getUniqueId();
    
    public void postScreenBuild();
    
    public boolean isInputInhibited();
 
    public boolean isRLTB();
}
