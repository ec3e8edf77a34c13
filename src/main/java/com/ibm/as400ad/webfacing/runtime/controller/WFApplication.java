package com.ibm.as400ad.webfacing.runtime.controller;

import com.ibm.as400ad.webfacing.common.InvocationProperties;
import com.ibm.as400ad.webfacing.common.MappingProperties;
import com.ibm.as400ad.webfacing.common.UIMMappingProperties;
import com.ibm.as400ad.webfacing.common.WFAppProperties;
import com.ibm.as400ad.webfacing.common.WebfacingConstants;
import com.ibm.as400ad.webfacing.common.settings.RuletFactory;
import com.ibm.as400ad.webfacing.runtime.core.WFException;
import com.ibm.as400ad.webfacing.runtime.dhtmlview.CmdKeyOverride;
import com.ibm.as400ad.webfacing.runtime.model.SystemRecords;
import com.ibm.as400ad.webfacing.runtime.view.AIDKeyDictionary;
import com.ibm.as400ad.webfacing.runtime.view.def.AIDKey;
import com.ibm.etools.iseries.webfacing.runtime.host.core.WFHatsXmlParser;
import com.ibm.etools.iseries.webfacing.runtime.performance.IWFArmTransaction;
import com.ibm.etools.iseries.webfacing.runtime.performance.WFArmTransaction;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.ServletContext;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Class WFApplication. Basically a container for properties or settings related to the application scope
 *
 */
public class WFApplication implements Serializable {

	/** Copyright statement. */
	public static final String COPYRIGHT = new String("\u00A9 Copyright IBM Corporation 1999, 2008, all rights reserved");
	
	public static final String CLIENTSCRIPT_DIR = "ClientScript";
	public static final String USER_CLIENTSCRIPT_DIR = "usr";
	public static final String WEBFACING_DIR = "webfacing";
	  
	public static final String WFAPPLICATION_BEAN = "WFApplication"; //$NON-NLS-1$

	public static final int CLIENTTYPE_WEB = 0 ;
	public static final int CLIENTTYPE_PORTAL = 1;

	
	private WFAppProperties wfAppProp;
	
    /* Application level command key overrides in a HashMap with the (new) AIDKey as the values */ 
	private HashMap appCmdKeyOvrs; 
	
	/* A collection of AIDKeys with command key overrides */
	private Collection appCmdKeyList;	
    
	/* Overrides from within pgm qualifying wf_cmdkeys */ 
	private HashMap pageCmdKeyOvrs;
    
	private boolean cmdKeysJspAvailable;		
	private ArrayList userImports;
    
	private MappingProperties inputMappingProp;
	private MappingProperties outputMappingProp;
	private UIMMappingProperties UIMMappingProp;
	
	private HashMap allInvocations;
		    
	private int clientType;
	
	private boolean showVisibleLabelsOnly;
	
	private RecordBeanFactory rbf;

	private IWFArmTransaction _tx;

	private boolean convertToUppercase = true;

	private static volatile RuletFactory ruletFactory;

	private boolean _interop = false;


	/**
	 * Constructor for WFApplication.
	 * @throws WFException
	 */
	public WFApplication() throws WFException {
		super();
		// New instances start as web clients, which is what checkIfInteroperate requires before it
		// does anything.
		clientType=CLIENTTYPE_WEB;
		wfAppProp = null;
	}
	
	/**
	 * Drops the per-application caches so that init can rebuild them. wfAppProp, rbf, client type
	 * and the flags are left as they are.
	 */
	public void reset() {
        	appCmdKeyOvrs = null;					       
		pageCmdKeyOvrs = null; 		
		appCmdKeyList = null;

    	userImports = null;
		
		inputMappingProp = null;
		outputMappingProp = null;
		UIMMappingProp = null;
		                       

		allInvocations = null;
	}
	
	/**
	 * initializes global caches (command key overrides, character mapping tables, etc)
	 * 
	 */
	public void init(ServletContext servletContext) {
    ResourceBundle rb = WebfacingConstants.RUNTIME_MRI_BUNDLE;

	try {
	    initCmdKeyOverrides(servletContext);
	    initUserImports(servletContext);
	    setWfAppProp(WFAppProperties.getWFAppProperties(servletContext));
	    setInputMappingProp(MappingProperties.getMappingProperties(MappingProperties.INPUTCHARMAPPING_FILENAME));
	    setOutputmappingProp(MappingProperties.getMappingProperties(MappingProperties.OUTPUTCHARMAPPING_FILENAME));
	    setUIMMappingProp(UIMMappingProperties.getMappingProperties());
	    
	    //Get "Show Visible Field Labels Only" setting 
	    String paramValue = servletContext.getInitParameter(WFAppProperties.WFSHOWVISIBLELABELSONLY);
	    if(paramValue != null && paramValue.equalsIgnoreCase("true")) {
	    	// Only ever switches the setting on. A value other than "true" leaves the current
	    	// setting unchanged.
	    	setShowVisibleLabelsOnly(true);
	    }
	    
	    setConvertToUppercase(wfAppProp.convertToUppercase());
	    // The factory is given the bean cache size and the real path of the web root, so wfAppProp
	    // must already be set by the earlier step.
	    setRbf(new RecordBeanFactory(wfAppProp.getBeanCacheSize(), servletContext.getRealPath("/"))); 
	    setAllInvocations(InvocationProperties.getAllInvocationProperties(servletContext));

	    setRuletFactory();

		// Fails with ClassNotFoundException when no HATS project is linked
		Class.forName("com.ibm.etools.iseries.webfacing.runtime.host.core.WFHatsXmlParser");
		_interop = checkIfInteroperate(servletContext);

		// This depends on _interop, so it must follow checkIfInteroperate.
		new SystemRecords(isInteroperate());
		// Registering last means other components only find the bean once every cache above is
		// filled.
		servletContext.setAttribute(WFAPPLICATION_BEAN, this);

	} catch (ClassNotFoundException e) {
	    System.err.println(servletContext.getServletContextName() + ": This linkable WebFacing project is not currently linked to a HATS project. Please link it with a HATS project using the Create Linked HATS/WebFacing Project wizard and try again.");
	} catch (WFException wfe) {
	    // On a WFException the remaining steps are skipped and the bean is not stored in the
	    // context, but the ARM check below still runs.
	    servletContext.log(rb.getString("WF0104"), wfe);
	}

	// This block runs whatever happened above. ARM is enabled only when both classes load;
	// otherwise getTransaction returns null.
	try {
		Class.forName("com.ibm.websphere.pmi.reqmetrics.PmiRmArmTx");
		Class.forName("org.opengroup.arm40.transaction.ArmTransactionFactory");
		
		_tx = new WFArmTransaction("WebFacing Runtime", this);
		servletContext.log("WebFacing ARM Support enabled");
	}
	catch (ClassNotFoundException e) {
		_tx = null;
	}

	} 

    /**
     *  Insert environment specific folders in JSP forward name.
     */
    public String insertEnvFolders(String jspName, String markup) {
    	String rv = jspName;
    	
    	// index becomes the length of the extension plus its dot. For "/a/b.jsp" that is 8 - 4 =
    	// 4.
    	int index = jspName.lastIndexOf(".");
    	index = jspName.length() - index;

		/* Only names with a short extension get the markup folder inserted */ 
		if (index < 6) {
		    index = jspName.lastIndexOf("/");
		    // The markup folder goes after the last slash. For "/a/b.jsp" with markup "wml" this
		    // gives "/a/wml/b.jsp". With no slash, index is -1 and "b.jsp" gives "wml/b.jsp".
		    rv = jspName.substring(0, index + 1) + markup + "/" + jspName.substring(index + 1);
		}
		return rv;
    }
       
	/** Initialize the command key override HashMaps */
	public void initCmdKeyOverrides(ServletContext application) {
		int cmdKeyNum = 1;
		String cmdKeyName = "F1";
		String fnKeyName = "CA01";
		
		appCmdKeyOvrs = new HashMap();	
		appCmdKeyList = new Vector();
		pageCmdKeyOvrs = new HashMap();	

		// Parm values from web.xml
		boolean isPageOverride = false;
		String actionOvr = null;
		String uriOvr = null;
		String targetOvr = null;
		String labelOvr = null;

		/* look for command key override parms */	
		while (cmdKeyNum < 25)
		{
			// From web.xml
			if (application.getInitParameter(cmdKeyName + "_URI") != null)
			{
				isPageOverride = false;
				// Only a value of "true", ignoring case, makes this a page-level override; any
				// other value or a missing one makes it application-wide.
				if ("true".equalsIgnoreCase(application.getInitParameter(cmdKeyName + "_EnabledWhenKeyActive"))) 
					isPageOverride = true; 
				
				// Pads the AID name to two digits: F3 becomes CA03 and F12 becomes CA12.
				if (cmdKeyNum < 10)
			    		fnKeyName = "CA0" + cmdKeyName.substring(1);
				else
			    		fnKeyName = "CA" + cmdKeyName.substring(1);
			    
				actionOvr = application.getInitParameter(cmdKeyName + "_Action");
			    	uriOvr = application.getInitParameter(cmdKeyName + "_URI");
			   	targetOvr = application.getInitParameter(cmdKeyName + "_TargetFrame");
			    	labelOvr = application.getInitParameter(cmdKeyName + "_Label");

			    	if (isPageOverride)
			    	{		   
			    		CmdKeyOverride cmdKeyOvr = new CmdKeyOverride(cmdKeyNum,
			    										   fnKeyName,
			    										   actionOvr,
			    										   uriOvr,
			    										   targetOvr,
			    										   labelOvr,
			    										   isPageOverride);

			    		// Both maps are keyed by the AID key code wrapped in a Byte, so a lookup
			    		// must use a Byte key, not an Integer.
			    		pageCmdKeyOvrs.put(new Byte(AIDKeyDictionary.getKeyCode(fnKeyName)), cmdKeyOvr);
			    	}
			    	else
			    	{
	 			    	AIDKey fnkey = new AIDKey( fnKeyName, labelOvr );
	 			    	fnkey.setOverridingInfo(uriOvr, targetOvr, labelOvr);
					appCmdKeyOvrs.put(new Byte(AIDKeyDictionary.getKeyCode(fnKeyName)), fnkey);
			    		// Application overrides go into the map and also into the ordered list, in
			    		// F-key order.
			    		appCmdKeyList.add(fnkey);
			    	}
			}
				
		    cmdKeyNum++;
		    cmdKeyName = "F"+ Integer.toString(cmdKeyNum);
		}
	    
	}    

	/**
	 * @return
	 */
	public WFAppProperties getWfAppProp() {
		return wfAppProp;
	}

	/**
	 * @param properties
	 */
	public void setWfAppProp(WFAppProperties properties) {
		wfAppProp = properties;
	}

	/**
	 * @return
	 */
	public boolean isCmdKeysJspAvailable() {
		return cmdKeysJspAvailable;
	}
	
	/**
	 * @param b
	 */
	public void setCmdKeysJspAvailable(boolean b) {
	    cmdKeysJspAvailable = b;
	}

	public HashMap getAppCmdKeyOvrs() {
	    return appCmdKeyOvrs;
	}

	public HashMap getPageCmdKeyOvrs() {
	    return pageCmdKeyOvrs;
	}

	public void setAppCmdKeyOvrs(HashMap map) {
	    appCmdKeyOvrs = map;
	}

	public void setPageCmdKeyOvrs(HashMap map) {
	    pageCmdKeyOvrs = map;
	}

	public Collection getAppCmdKeyList() {
	    return appCmdKeyList;
	}

	public void setAppCmdKeyList(Collection col) {
	    appCmdKeyList = col;
	}	

        /**
         * Collects the bare file names of visible regular files in webfacing/ClientScript/usr
         * under the web root. If the folder is missing or any error occurs, the list stays empty
         * but is never null.
         */
        private void initUserImports(ServletContext servletContext) {
		String slash = System.getProperty("file.separator");
		
		StringBuffer where = new StringBuffer(servletContext.getRealPath("/"));
		where.append(slash);
		where.append (WEBFACING_DIR);
		where.append(slash);
		where.append(CLIENTSCRIPT_DIR);
		where.append(slash);
		where.append(USER_CLIENTSCRIPT_DIR);
		where.append(slash);
		
		userImports = new ArrayList();
		try {
			File[] files = new File(where.toString()).listFiles();
			if (files != null) {
				for (int i=0; i<files.length; i++) {
					if ( files[i] != null && files[i].isFile() && !files[i].isHidden() ) {
						userImports.add(files[i].getName());
				    	}
				}
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * 
	 * @param servletContext
	 */
	private boolean checkIfInteroperate(ServletContext servletContext) {
		// Returns true only for web clients whose context root matches the one named in
		// wfhats.xml. Portal clients and a module without a display name always get false.
		String contextName = servletContext.getServletContextName();
		boolean interop = false;
		
		if (getClientType() == CLIENTTYPE_WEB && contextName != null) {
			String contextPath;
			// The context name is compared as a path, so a leading slash is added when it is
			// missing. For example, "app" becomes "/app".
			if (!contextName.startsWith("/")) {
				contextPath = "/" + contextName;
			} else {
				contextPath = contextName;
			}
			
			WFHatsXmlParser instance = WFHatsXmlParser.getInstance();
	
			// A missing file gives false without a message; a file that is not well-formed gives
			// false and is logged.
			if (instance.isFileExist()) {
				if (instance.isFileWellFormed()) {
					String wfContextRoot = instance.getWfhatsAppWfContextRoot();
					interop = contextPath.equals(wfContextRoot);
					wfContextRoot = null;
				} else {
					System.err.println("WFApplication.checkIfInteroperate : wfhats.xml is not well-formed.");
					servletContext.log("WFApplication.checkIfInteroperate : wfhats.xml is not well-formed.");
				}
			}
			
			instance = null;
			
			System.out.println("WFApplication.checkIfInteroperate : Web Module " + contextName + " is interoperating: "+ interop);
		}

		return interop;
	}

	public ArrayList getUserImports() {
		return userImports;
	}

	public void setUserImports(ArrayList userJsFiles) {
		this.userImports = userJsFiles;
	}
	
	public MappingProperties getInputMappingProp() {
	    	return this.inputMappingProp;
	}
	  
	public MappingProperties getOutputmappingProp() {
	    	return this.outputMappingProp;
	}

	public void setInputMappingProp(MappingProperties properties) {
	    	this.inputMappingProp = properties;
	}
	  
	public void setOutputmappingProp(MappingProperties properties) {
	    	this.outputMappingProp = properties;
	}
	
	public UIMMappingProperties getUIMMappingProp() {
	    	return this.UIMMappingProp;
	}
	  
	public void setUIMMappingProp(UIMMappingProperties properties) {
	    	this.UIMMappingProp = properties;
	}
	
	public HashMap getAllInvocations() {
		return this.allInvocations;
	}
	
	/**
	 * Looks up the entry stored under InvocationProperties.PREFIX plus the name. Returns null
	 * before init, after reset, or when the name is unknown.
	 */
	public InvocationProperties getInvocationProperties(String invname) {
		InvocationProperties invocation = null;
		if (allInvocations != null)
		{
		invocation = (InvocationProperties) allInvocations.get(InvocationProperties.PREFIX + invname);
		}
		return invocation; 
	}
	
	public void setAllInvocations(HashMap map) {
		this.allInvocations = map;
	}
	
	
	/**
	 * @return
	 */
	public int getClientType() {
		return clientType;
	}

	/**
	 * @param i
	 */
	public void setClientType(int i) {
		clientType = i;
	}

	/**
	 * @return Returns the showVisibleLabelsOnly.
	 */
	public boolean isShowVisibleLabelsOnly() {
		return showVisibleLabelsOnly;
	}
	/**
	 * @param showVisibleLabelsOnly The showVisibleLabelsOnly to set.
	 */
	public void setShowVisibleLabelsOnly(boolean showVisibleLabelsOnly) {
		this.showVisibleLabelsOnly = showVisibleLabelsOnly;
	}

	/**
	 * Returns the rbf.
	 * @return RecordBeanFactory
	 */
	public RecordBeanFactory getRbf() {
		return rbf;
	}

	/**
	 * Set rbf for this application.
	 * @param factory
	 */
	public void setRbf(RecordBeanFactory factory) {
		rbf = factory;
	}

	/**
	 * @return if single signon is set for this application.
	 */
	public boolean useSingleSignon() {
		// wfAppProp is only set by init or setWfAppProp, so this must not be called before then.
		return wfAppProp.useSingleSignon();
	}

	/**
	 * @return true if input of screen field is converted to uppercase (default is true)
	 */
	public boolean isConvertToUppercase() {
		return convertToUppercase;
	}

	/**
	 * @param convertToUppercase set true or false to convert input of screen field to uppercase
	 */
	public void setConvertToUppercase(boolean convertToUppercase) {
		this.convertToUppercase = convertToUppercase;
	}

	/**
	 * <p>
	 * Create and assign a RuletFactory to this application.
	 * </p>
	 */
	public void setRuletFactory() {
		/* Double-checked so that calls after the factory exists skip the lock.
		 * ruletFactory is static, so it is shared by all instances.
		 */
		if (null == ruletFactory) {
			synchronized (WFApplication.class) {
				if (null == ruletFactory) {
					// If the rules resource cannot be read or parsed, the factory is still
					// created, using a null document.
					Document rulesDOM = null;
					try {
						DOMParser parser = new DOMParser();
						InputSource is = new InputSource();
						is.setEncoding( "UTF-8" );
						// The rules are loaded through this class's class loader and read as
						// UTF-8.
						is.setByteStream( getClass().getClassLoader().getResourceAsStream ( RuletFactory.RUNTIME_RULES ) );
						parser.parse( is );
						rulesDOM = parser.getDocument();
					} catch (Exception ex) {
						System.out.println("Exception in setRuletFactory: " + ex.getClass().getName() + ": " + ex.getMessage());
					}

					ruletFactory = new RuletFactory(rulesDOM);
				}
			}
		}
	}

	/**
	 * <p>
	 * @return The RuletFactory assigned to this application.
	 * </p>
	 */
	public RuletFactory getRuletFactory() {
		return ruletFactory;
	}
	
	public IWFArmTransaction getTransaction() {
		return _tx;
	}

	public boolean isInteroperate() {
		return _interop;
	}

}
