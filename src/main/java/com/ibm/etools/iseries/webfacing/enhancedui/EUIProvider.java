package com.ibm.etools.iseries.webfacing.enhancedui;

import com.ibm.as400ad.webfacing.common.Version;
import com.ibm.as400ad.webfacing.common.WFAppProperties;
import com.ibm.as400ad.webfacing.runtime.controller.WFClient;
import com.ibm.as400ad.webfacing.util.ITraceLogger;
import com.ibm.as400ad.webfacing.util.TraceLogger;

import java.io.File;
import java.lang.reflect.Field;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>This class is the API to the WebFacing enhanced user interface provider.
 * <p>It renders the HTML and script references for the JWL (hxclient) components
 * and the WebFacing enhanced UI script library.
 * <p>The enhanced UI is enabled only if the enhanced UI script file exists in the
 * web application.
 */
public class EUIProvider
{
   /** Generic copyright String used within this source */
   public static final String COPYRIGHT = new String("© Copyright IBM Corporation 2007, 2008, all rights reserved");

   /**
    * Shortcut for empty String
    */
   @SuppressWarnings("unused")
   private static final String MT = "";
   /**
    * True once the shared enhanced UI state has been initialized
    */
   private static boolean init = false;
   /**
    * True if the Enhanced UI itself is enabled, i.e., the enhanced UI script file exists on the server 
    */
   private static boolean enabled = false;
   /**
    * True if datepicker tags are to be enabled.
    */

   private static boolean calendar = false;
   /**
    * True if time spinner tags are to be enabled.
    */

   private static boolean timespin = false;
   /**
    * True if menu tags are to be enabled.
    * <p>Note: menu tag support is not yet implemented.
    */
   @SuppressWarnings("unused")
   private static boolean menu = false;

   /**
    * The context sensitive string for the jsp/servlet.
    */
   private String uriPrefix = MT;

   /**
    * The associated WFClient instance
    */
   private WFClient wfclient = null;

   /**
    * The current locale being used/rendered by this session
    */
   private String localeId = "en_US";
   
   /**
    * The trace logger for shorthand usage
    */
   private ITraceLogger logger;

   /** Version suffix of the JWL script files */
   private static String jwlVersion = "_v3_0_7";
   private static String jwlObjectName = "hX_5";
   /**
    * The single path for all runtime, common javascript libs 
    */
   public static final String jsLocation = "/webfacing/ClientScript/enhancedui/";
   /** File name of the library required for the non-JWL components */
   public static final String jsLibBaseName = "wfenhancedui";
   /** Full name. Set only by getJsLibName() */
   private static String jsLibName = null; 

   /**
    * Creates the provider; on first use also detects whether the enhanced UI is available.
    * @param wfc the web facing client instance
    * @param request HttpServletRequest instance
    */
   public EUIProvider(WFClient wfc, HttpServletRequest request)
   {
      // Strips the page builder path so only the web application context root is left, e.g.
      // "/myapp/webfacing/styles/chrome/html/PageBuilder.jsp" becomes "/myapp"; every emitted URL
      // is built on this prefix.
      this.uriPrefix = request.getRequestURI().replaceAll("/webfacing/styles/chrome/html/PageBuilder.jsp", MT);
      this.wfclient = wfc;
      // The logger must be set here because the first-use detection below writes trace output
      // through it.
      logger    = wfclient.getTraceLogger(); // Set before first use below
      
      // sets lib name
      getJsLibName();

      // The real path of the context root is the base used to look for the deployed enhanced UI
      // script file.
      String path = request.getSession().getServletContext().getRealPath(MT);
      // Separators are made uniform before the trailing one is dropped, so the check works
      // whichever slash the container returns.
      path = fixFileSep(path).trim();
      if (path.endsWith(File.separator))
        path = path.substring(0, path.length()-1);
      
      // The portal flag is an instance field, so every instance sets it for its own client.
      if (!"SCREEN".equals(wfclient.getUniqueId())) // any client other than SCREEN is rendered as a portlet
      	portal = true;
      // Detection runs once per class load and is skipped for clients that already have HTML; the
      // static flags it sets are then shared by every later instance.
      // The class lock keeps concurrent first requests from running it twice or seeing init before
      // the flags it sets.
      synchronized (EUIProvider.class)
      {
         if (   wfc.hasHtml() == false
             && init == false)
         {
            // now see if the JWLs are available in the runtime environment for loading
            try
            {
            
               // The JWL classes are looked up reflectively so this class still loads and runs when
               // they are absent from the runtime.
               ClassLoader classLoader = this.getClass().getClassLoader();
               Class renderUtilClass = classLoader.loadClass("com.ibm.faces.renderkit.html_extended.HxClientRenderUtil");
               if (null != renderUtilClass)
               {
                  Field field = renderUtilClass.getDeclaredField("HX_VERSION");
                  // The version gets a leading underscore so it can be appended directly to script
                  // names, e.g. "3_0_7" gives "hxclient_core_3_0_7.js".
                  jwlVersion = new StringBuffer("_").append((String) field.get(field)).toString();

                  field = renderUtilClass.getDeclaredField("HX_VAR_NAME");
                  // When the lookup fails, the defaults declared above for the version and the script
                  // object name stay in effect.
                  jwlObjectName = (String) field.get(field);
               
                  if (TraceLogger.DBG)
                  {
                     logger.dbg(2, new StringBuffer("EUIProvider.init: JWL version = ").append(jwlVersion).toString());
                     logger.dbg(2, new StringBuffer("EUIProvider.init: JWL obj name= ").append(jwlObjectName).toString());
                  }
               }
               else
               {
                  if (TraceLogger.DBG) logger.dbg(2, "EUIProvider.init: JWL not found in classpath");
               }
            }
            catch (Throwable t)
            {
               // Any failure, including a missing class or field, is only traced; the enhanced UI may
               // still be enabled from the script file check below.
               if (TraceLogger.DBG) logger.dbg(3, new StringBuffer("EUIProvider.init : error loading HxClientRenderUtil :\n").append(t).toString());
            }

            // Requires getJsLibName() to have run first so that jsLibName is not null when the file
            // name is built.
            File test = new File(fixFileSep(new StringBuffer(path)
                  .append(jsLocation)
                  .append(jsLibName)
                  .toString()));
            // enabled only if the enhanced UI script is deployed
            enabled = test.exists(); 
            // The feature flags are read only when the script file exists, so they stay false
            // whenever the enhanced UI is off.
            if (enabled) 
            {
               calendar = isDatePickerEnabled(request);
               menu = isMenuEnabled(request);
               timespin = isTimeSpinnerEnabled(request);
               if (TraceLogger.DBG)
               {
                  String msg = "WF Enhanced UI enabled :";
                  if (calendar) msg += " datepicker";
                  if (timespin) msg += " timespinner";
                  if (menu) msg += " menus";
               
                  logger.dbg(1, msg);
               }
            }
            // Set even when the script file is absent, so a file deployed later is not seen until the
            // class is reloaded.
            init = true;
         }
      }
      // Runs for every instance, unlike the detection block, because each session can have its own
      // job locale.
      this.localeId = this.wfclient.getHostJobInfo().getJobLocale(this.wfclient);
   }

   /**
    * Private constructor
    */
   private EUIProvider()
   {
   }

   /**
    * @return HTML for the style reference if enabled, else &quot;&quot;
    */
   public String getStyleHtml()
   {
      String rv = MT;
      if (enabled)
      {
         // In debug builds the leading HTML comment is assigned first and the link is appended
         // after it.
         if (TraceLogger.DBG) rv = "<!-- Include a stylesheet that styles the JWL components -->\n";
         rv +=  new StringBuffer("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"")
         .append(uriPrefix)
         .append("/theme/stylesheet.css\" title=\"Style\">")
         .toString();
      }
      return rv;
   }
   
   /** True when deploying to a portlet. Set by the constructor */
   private boolean portal = false;
   
   /**
    * @return HTML references for the Javascript libraries if enabled, else &quot;&quot;
    */
   public String getJSHtml()
   {
      String rv = MT;
      if (enabled)
      {

         if (TraceLogger.DBG) rv += "<!-- WF EnhancedUI - Include the hxclient library -->\n";
         rv += new StringBuffer("<script type=\"text/JavaScript\" language=\"JavaScript\" src=\"")
         .append(uriPrefix)
         .append("/.ibmjsfres/hxclient_core")
         .append(jwlVersion)
         .append(".js\"></script>\n")
         .toString();

         if (TraceLogger.DBG) rv += "<!-- WF EnhancedUI - (Optional) Include a localized string library -->\n";
         rv += new StringBuffer("<script type=\"text/JavaScript\" language=\"JavaScript\" src=\"")
         .append(uriPrefix)
         .append("/.ibmjsfres/hxclient_S")
         .append(jwlVersion)
         .append(".js?viewLocale=")
         .append(this.getLocaleId())
         .append("\"></script>\n")
         .toString();
         
         // Only portlet rendering names the resource server explicitly, guarded so the script does
         // nothing if the JWL object is undefined.
         if (portal) {
            if (TraceLogger.DBG) rv += "<!-- WF EnhancedUI - (Optional, required for portlet) Identify the Resource Server -->\n";
            rv += "<script type=\"text/javascript\">";
            // The resource server URL is the context prefix plus the JWL resource path, matching
            // the script sources emitted above.
            rv += "if (" + jwlObjectName + ") " + jwlObjectName + ".setResourceServer(\"" + uriPrefix + "/.ibmjsfres\");";
            rv += "</script>\n";
         }

         if (TraceLogger.DBG) rv += "<!-- WF EnhancedUI - Include the component javascript libraries -->\n";
         rv += new StringBuffer("<script type=\"text/JavaScript\" language=\"JavaScript\" src=\"")
         .append(uriPrefix)
         .append("/.ibmjsfres/hxclient_dp")
         .append(jwlVersion)
         .append(".js\"></script>\n")
         .toString();
         rv += new StringBuffer("<script type=\"text/JavaScript\" language=\"JavaScript\" src=\"")
         .append(uriPrefix)
         .append("/.ibmjsfres/hxclient_sp")
         .append(jwlVersion)
         .append(".js\"></script>\n")
         .toString();
         rv += new StringBuffer("<script type=\"text/JavaScript\" language=\"JavaScript\" src=\"")
         .append(uriPrefix)
         .append("/.ibmjsfres/hxclient_menu")
         .append(jwlVersion)
         .append(".js\"></script>\n")
         .toString();
         rv += new StringBuffer("<script type=\"text/JavaScript\" language=\"JavaScript\" src=\"")
         .append(uriPrefix)
         .append("/.ibmjsfres/hxclient_im")
         .append(jwlVersion)
         .append(".js\"></script>\n")
         .toString();
         if (enabled)
         {
            if (TraceLogger.DBG) rv += "<!-- WF EnhancedUI - Javascript library -->\n";
            // The WebFacing library comes after the JWL scripts it is emitted with.
            rv += new StringBuffer("<script type=\"text/JavaScript\" language=\"JavaScript\" src=\"")
            .append(uriPrefix)
            .append(jsLocation)
            .append(jsLibName)
            .append("\"></script>\n")
            .toString();
         }
      }
      return rv;
   }

   /**
    * Returns the onload script that starts the JWL page load action
    * @return the script if enabled, else &quot;&quot;
    */
   public String getJsInit()
   {
      String rv = MT;
      if (enabled)
      {
         // The guard keeps the page from failing when the JWL object did not load in the browser.
         rv = new StringBuffer("if (")
         .append(jwlObjectName)
         .append("){ ")
         .append(jwlObjectName)
         .append(".pageLoadAction(")
         .append(wfclient.getJsVersionedPrefix())
         .append("mbsGetWindowEvent(null));}")
         .toString();
      }
      return rv;
   }

   /**
    * Always returns &quot;&quot;
    * @return &quot;&quot;
    */
   public String getJsInitWithTags()
   {
      String rv = MT;
      return rv;
   }

   /**
    * @return locale id e.g. en_US
    */
   public String getLocaleId()
   {
      String rv = this.localeId;
      // Falls back to en_US when the host job reports no locale.
      if ( rv == null ) rv = "en_US";
      return rv;
   }
   
   /**
    * Replaces file separator characters (either way) with java.io.File.separatorChar
    * @param input a file system path string
    * @return the path string, with the slashes coerced to the platform's values
    */
   private String fixFileSep(String input)
   {
      // Both slash kinds are converted, so mixed input such as "C:\a/b" becomes consistent on
      // either platform.
      String rv = input.replace('\\', File.separatorChar);
      rv = rv.replace('/', File.separatorChar);
      return rv;
   }
   
   /**
    * Builds and returns the full name of the Js lib using {@link #jsLibBaseName} and {@link Version#JSVersion}
    * @return full name of the Js lib (as on the server)
    */
   public static String getJsLibName()
   {
      // The name is built lazily once and cached in a static field shared by all instances.
      if (jsLibName == null)
      {
         jsLibName = new StringBuffer(jsLibBaseName)
         .append(Version.JSVersion)
         .append(".js")
         .toString();
      }
      return jsLibName;
   }

   /**
    * Return the init function and global reference to the enhanced UI
    * @return String
    */
   public String getCSBInit()
   {
      String rv = MT;
      if (enabled)
      {
         if (TraceLogger.DBG) rv += "\n";   
         // These assignments set the client-side globals object fields for the enhanced UI and for
         // each enabled widget.
         rv += "globals.euihx=" + this.getJWLObjectName() + ";";
         rv += "globals.eui=true;";
         if (TraceLogger.DBG) rv += " /* IBM WebFacing Enhanced UI is enabled */\n";   
         if (calendar)
         {
            rv += "globals.euidp=true;";
            if (TraceLogger.DBG) rv += " /* IBM WebFacing Enhanced UI DatePicker is enabled */\n";
         }
         if (timespin)
         {
            rv += "globals.euits=true;";
            if (TraceLogger.DBG) rv += " /* IBM WebFacing Enhanced UI TimeSpinner is enabled */\n";
         }
         if (menu)
         {
            rv += "globals.euimu=true;";
            if (TraceLogger.DBG) rv += " /* IBM WebFacing Enhanced UI Menus are enabled */\n";
         }
      }
      return rv;
   }

   /**
    * @param request HttpServletRequest instance
    * @return the date picker attribute in WFAppProperties
    */
   private static boolean isDatePickerEnabled(HttpServletRequest request)
   {
      boolean rv = false;
      // The setting is read from the application properties bound to the servlet context, so it is
      // the same for all sessions.
      WFAppProperties appProps = WFAppProperties.getWFAppProperties(request.getSession().getServletContext());
      rv = appProps.enableDatePicker();
      return rv;
   }

   /**
    * @param request HttpServletRequest instance
    * @return the time spinner attribute in WFAppProperties
    */
   private static boolean isTimeSpinnerEnabled(HttpServletRequest request)
   {
      boolean rv = false;
      WFAppProperties appProps = WFAppProperties.getWFAppProperties(request.getSession().getServletContext());
      rv = appProps.enableTimeSpinner();
      return rv;
   }

   /**
    * Menus are not supported yet.
    * @param request HttpServletRequest instance
    * @return always false
    */
   private static boolean isMenuEnabled(HttpServletRequest request)
   {
      boolean rv = false;
      return rv;
   }
   
   /**
    * Return the version of HxClient jar files being used
    * @return the version of HxClient jar files being used
    */
   public String getJWLVersion()
   {
      return jwlVersion;
   }
   
   /**
    * Return the name of the JS object required to reference the JWL library
    * @return the name of the JS object required to reference the JWL library
    */
   public String getJWLObjectName()
   {
      return jwlObjectName;
   }
   
   /**
    * Return true if the Enhanced UI is enabled
    * @return true if the Enhanced UI is enabled
    */
  public static boolean isEnabled()
  {
    return enabled;
  }
}
