/*
 * Reports WebFacing runtime activity as ARM 4.0 transactions. The constructor reads ARM settings
 * from the application properties, loads a transaction factory class by name, takes the parent
 * application from the WebSphere request-metrics ARM stack or creates one, and builds the
 * transaction objects. InitTransaction binds a client and session and passes the parent correlator
 * to the client's connection. start and stop then run per request, with optional block and unblock
 * in between. The two enabled flags set up in the constructor gate start, stop and block, and
 * unblock acts only on a block recorded earlier.
 */
package com.ibm.etools.iseries.webfacing.runtime.performance;

import com.ibm.as400ad.webfacing.common.WFAppProperties;
import com.ibm.as400ad.webfacing.runtime.controller.WFApplication;
import com.ibm.as400ad.webfacing.runtime.controller.WFClient;
import com.ibm.as400ad.webfacing.util.ITraceLogger;
import com.ibm.as400ad.webfacing.util.TraceLogger;
import com.ibm.etools.iseries.webfacing.runtime.host.core.WFConnection;
import com.ibm.websphere.pmi.reqmetrics.PmiRmArmStack;
import com.ibm.websphere.pmi.reqmetrics.PmiRmArmTx;

import java.util.Properties;

import org.opengroup.arm40.transaction.ArmApplication;
import org.opengroup.arm40.transaction.ArmApplicationDefinition;
import org.opengroup.arm40.transaction.ArmIdentityPropertiesTransaction;
import org.opengroup.arm40.transaction.ArmTransaction;
import org.opengroup.arm40.transaction.ArmTransactionDefinition;
import org.opengroup.arm40.transaction.ArmTransactionFactory;

public class WFArmTransaction implements IWFArmTransaction
{

	public static final String copyRight = new String("(c) Copyright Example Vendor Inc. 2006, all rights reserved");
	
	/**
	 * Both flags default to true but are overwritten from the application properties in the
	 * constructor.
	 */
	private boolean _ARMSupportEnabled = true;
	/**
	 * Filled from the application properties, then from the system property, and finally from the
	 * WLM default.
	 */
	private String _txFactoryName = null;
	private boolean _WebFacingTxsEnabled = true;
	private WFClient _wfclient = null;
	private String _session_id = null;
	/**
	 * A console logger used until InitTransaction swaps in the client's logger.
	 */
	private ITraceLogger _logger = new TraceLogger();

	/**
	 * Constants to control transactions
	 */
	private static final String TIER2_TRANSACTION = "WFRuntime";
	private static final String COMM_TRANSACTION = "WFServComm";
	/**
	 * Only the runtime transaction is created by default; with the communication flag false,
	 * _commTrans stays null and calls for COMM_TRANSACTION_ID do nothing.
	 */
	private static boolean _TIER2_TRANSACTION_ENABLED = true;
	private static boolean _COMM_TRANSACTION_ENABLED = false;
	
	private ArmTransaction _tier2Trans = null;
	private ArmTransaction _commTrans = null;
	
	/**
	 * -1 in both fields means nothing is blocked; block stores the handle returned by blocked(),
	 * and unblock hands it back.
	 */
	private long _blocked = -1;
	private int _blocked_id = -1;
	
	public WFArmTransaction(String applicationName, WFApplication wfapp)
	{
		// Gather ARM Application properties
		if (!retrieveAppProps(wfapp))
		{
			// With ARM support off, no factory is loaded and no transaction is created; start and
			// stop then return at once.
			return;
		}
		
		ArmTransactionFactory txFactory = getTxFactory();
		if (txFactory == null)
		{
			_WebFacingTxsEnabled = false;
			return;
		}		
			
		ArmApplication armApp = getARMApplication(txFactory, applicationName);
		if (armApp == null)
		{
			_WebFacingTxsEnabled = false;
			return;
		}
	
		// This flag still holds the ARMRuntimeTxs property, so transactions are built only when
		// that property allows them, and a creation failure clears it.
		if (_WebFacingTxsEnabled)
		{
			_WebFacingTxsEnabled = createARMTransactions(txFactory, armApp);
		}
	}
	
	public void InitTransaction(WFClient wfclient, String session_id)
	{
		_wfclient = wfclient;
		_session_id = session_id;
		if (_wfclient != null)
		{
			// From here on, logging goes through the client's logger.
			_logger = _wfclient.getTraceLogger();
		}

		if (TraceLogger.DBG)
		{
			// Without a client the console logger of the constructor stays in use.
			_logger.dbg(3,"Initializing WF Arm Transaction.");
		}
		
		// Only ARM support is checked here, so the parent correlator reaches the connection even
		// when runtime transactions are disabled.
		if (_ARMSupportEnabled)
		{	
			WFConnection connect = null;
			if(_wfclient != null)
			{
				connect = _wfclient.getConnection();
			}

			
			// getPmiRmCorrelator returns null when no request-metrics transaction is on the stack,
			// and that null is what the connection then receives.
			if(connect != null)
			{
				//Pass the correlator of the parent transaction to the connection
				connect.setARMCorrelator(getPmiRmCorrelator());
				
				if (TraceLogger.DBG)
				{
					_logger.dbg(3,"Updated correlator bytes for child transaction: " + getPmiRmCorrelator());	
				}
			}
		}
	}
	/**
	 * Instantiate ARM Transactions.
	 * 
	 * @param tranFactory
	 * @param armApp
	 * @return true if Transactions were successfully instantiated.
	 */
	private boolean createARMTransactions(ArmTransactionFactory tranFactory, ArmApplication armApp)
	{

		// The runtime transaction's identity declares one context name, "SessionID", which is why
		// start sets the session id at context index 0.
		try {
			ArmTransactionDefinition transDefinition;
			ArmApplicationDefinition appDef = armApp.getDefinition();

			String[] idnames = new String[0];
			String[] idvalues = new String[0];

			String[] cxtnames = {"SessionID"};
			String[] cxtnames2 = new String[0];

			ArmIdentityPropertiesTransaction prop = null;
			transDefinition = null;

			if (_TIER2_TRANSACTION_ENABLED)
			{
				prop = tranFactory.newArmIdentityPropertiesTransaction(idnames, idvalues, cxtnames, null);
				transDefinition = tranFactory.newArmTransactionDefinition(appDef, TIER2_TRANSACTION, prop, null);
				_tier2Trans = tranFactory.newArmTransaction(armApp, transDefinition);
			}
			
			if (_COMM_TRANSACTION_ENABLED)
			{
				prop = tranFactory.newArmIdentityPropertiesTransaction(idnames, idvalues, cxtnames2, null);
				transDefinition = tranFactory.newArmTransactionDefinition(appDef, COMM_TRANSACTION, null, null);
				_commTrans = tranFactory.newArmTransaction(armApp, transDefinition);
			}
	
		} catch (Exception e) {
			// Any failure returns false, which disables transactions; objects created before the
			// failure stay assigned, but start and stop skip them.
			return false;
		}
		
		return true;
	}
	
	/**
	 * Find the ARM Transaction Factory class name, first in the WF application
	 * properties, then in the system property Arm40.ArmTransactionFactory.
	 * 
	 * @return the class name, or null if none was found
	 */
	private String  getARMTxFactoryName(){
		// Check for web.xml value
		// If ARM Transaction Factory property is set in web.xml, 
		// return it
		if (TraceLogger.DBG)
		{
			_logger.dbg(3,"Trying to retrieve ARM Factory classname from WF App Properties.");
		}
		// An empty configured name counts as unset and falls through to the system property
		// lookup.
		if ((_txFactoryName != null && !_txFactoryName.equalsIgnoreCase("")) )
		{
			if (!_txFactoryName.equalsIgnoreCase(""))
			{
				if (TraceLogger.DBG)
				{
					_logger.dbg(3,"Found ARM Transaction Factory name set in WF application properties: web.xml");
				}
				return _txFactoryName;				
			}
			
		}
		else  // ARMTransFactory property wasn't found in web.xml
		{
			if (TraceLogger.DBG)
			{
				_logger.dbg(3,"Couldn't find in WF App Properties.");
			}
			
			// Check for system properties value
			//	return it
			Properties prop = System.getProperties();
			if (prop != null)
			{
				if ("Arm40.ArmTransactionFactory" != null) {
					String keyTranFactoryClass = "Arm40.ArmTransactionFactory";
					// This overwrites the field even when the property is absent, leaving it null
					// for getTxFactory to replace.
					_txFactoryName = prop.getProperty(keyTranFactoryClass);		
					
					if (_txFactoryName != null && !_txFactoryName.equalsIgnoreCase(""))
					{
						if (TraceLogger.DBG)
						{
							_logger.dbg(3,"Found ARM Transaction Factory name set in System properties");
						}
						return _txFactoryName;
					}
					
				}
				else
				{
					if (TraceLogger.ERR)
					{
						_logger.err(3,"ARM Transaction Factory System property key was not set.");
					}
				}
			}
			else
			{
				if (TraceLogger.ERR)
				{
					_logger.err(3,"System properties object is null.");
				}
			}
		}
		
		return null;		
	}
		
	/**
	 * Get ARM related properties
	 * 
	 * @return true if ARM is enabled
	 */
	private boolean retrieveAppProps(WFApplication wfapp)
	{
		// Loads three settings: the support flag, the runtime transaction flag and the factory
		// class name; only the support flag is returned.
		WFAppProperties prop = wfapp.getWfAppProp();
		_ARMSupportEnabled = prop.ARMSupport();
		_WebFacingTxsEnabled = prop.ARMRuntimeTxs();
		_txFactoryName = prop.ARMTransFactory();
		
		return _ARMSupportEnabled;
	}
	
	/**
	 * Gets the Transaction Factory named in web.xml or in the system properties,
	 * or else the WLM one
	 * 
	 * @return TransactionFactory
	 */
	private ArmTransactionFactory getTxFactory() 
	{
		ArmTransactionFactory tranFactory = null;
		
		// The return value is ignored; this call sets _txFactoryName as a side effect. Example:
		// with neither web.xml nor the system property set, the field ends up null and
		// WLM_TXFACTORY is loaded.
		getARMTxFactoryName();
		if (_txFactoryName == null)
		{
			_txFactoryName = WLM_TXFACTORY;
		}
		
		if (TraceLogger.DBG)
		{
			_logger.dbg(3,"Instantiating ARM Transaction Factory: " + _txFactoryName);
		}

		Class tranFactoryClass;
		try {
			tranFactoryClass = Class.forName(_txFactoryName);
			// Reflective creation needs an accessible no-argument constructor; each failure caught
			// below is logged and returns null, which makes the constructor disable transactions.
			tranFactory = (ArmTransactionFactory) tranFactoryClass.newInstance();
		} catch (ClassNotFoundException e) {
			if (TraceLogger.ERR)
			{
				_logger.err(3,e,"Failed to find Transaction Factory class: " + _txFactoryName);
			}
            return null;
		} catch (IllegalAccessException e) {
			if (TraceLogger.ERR)
			{
				_logger.err(3,e,"Failed to access Transaction Factory: " + _txFactoryName);
			}
            return null;
		} catch (InstantiationException e) {
			if (TraceLogger.ERR)
			{
				_logger.err(3,e,"Failed to instantiate Transaction Factory: " + _txFactoryName);
			}
            return null;
		} catch (ClassCastException e) {
			if (TraceLogger.ERR)
			{
				_logger.err(3,e,"Transaction Factory is not an ArmTransactionFactory: " + _txFactoryName);
			}
            return null;
		}
				
		return tranFactory;
	}
		
	/**
	 * If no PMI application is found, this method will create an ARM
	 * Application
	 * 
	 * @param tranFactory
	 * @param applicationName
	 * @return An ARM Application
	 */
	private ArmApplication getARMApplication(ArmTransactionFactory tranFactory, String applicationName)
	{
		// Peek into PMI to get the parent most Application
		ArmApplication app = getPmiRmApplication();

		// With no parent on the request-metrics stack, an application is defined under the given
		// name; a creation failure is swallowed and leaves app null.
		if (app == null)
		{
			try {
				ArmApplicationDefinition appDefinition = tranFactory.newArmApplicationDefinition(applicationName, null, null);
				app = tranFactory.newArmApplication(appDefinition, null, null, null);
			} catch (Exception e){}
		}	
		
		return app;
	}
	
	private ArmApplication getPmiRmApplication()
	{
		ArmApplication app = null;
		try
		{	
			// Any Throwable, such as a null top of stack or a missing class, is caught, and the
			// method returns null.
			PmiRmArmTx atxwrp = PmiRmArmStack.peekTransaction();
			ArmTransaction trans = (ArmTransaction) atxwrp.getArmTransaction();
			app = trans.getApplication();
		}
		catch(Throwable e)
		{
		}
		return app;
	}
	
	private byte[] getPmiRmCorrelator()
	{
		byte[] bytes = null;
		try
		{
			PmiRmArmTx atxwrp = PmiRmArmStack.peekTransaction();
			// The correlator of the top request-metrics transaction becomes the parent for
			// transactions started here.
			bytes = atxwrp.getCorrelatorBytes();
			if (bytes!=null)
			{
				if (TraceLogger.DBG)
				{
					// Concatenating a byte array prints its identity, not its contents.
					_logger.dbg(3,"ARM Correlator retrieved: " + bytes);
				}
			}
		}
		catch(Throwable e)
		{
			if (TraceLogger.ERR)
			{
				_logger.err(3,e,"Failed to get ARM Correlator.");
			}
		}
		return bytes;
	}
	
	public void start(int trans_id)
	{
		if (_ARMSupportEnabled && _WebFacingTxsEnabled)
		{
			byte[] correlatorBytes = null;
			// An id other than the two constants leaves correlatorBytes null, so the call has no
			// effect.
			if (trans_id == TIER2_TRANSACTION_ID)
			{
				if (_tier2Trans != null)
				{
					// The session id goes into the context only after InitTransaction has supplied
					// both a client and a session id.
					if ((_wfclient != null) && (_session_id != null))
					{
						_tier2Trans.setContextValue(0, _session_id);
					}
					// A null parent correlator starts the transaction without a parent.
					_tier2Trans.start(getPmiRmCorrelator());
					correlatorBytes = _tier2Trans.getCorrelator().getBytes();
					if (TraceLogger.DBG)
					{
						_logger.dbg(3,"Started transaction id: " + trans_id);
					}
				}
			}
			else if (trans_id == COMM_TRANSACTION_ID)
			{
				if (_commTrans != null)
				{
					// The communication transaction nests under the runtime transaction when one
					// exists; otherwise its parent is the request-metrics transaction.
					if (_tier2Trans != null)
					{
						_commTrans.start(_tier2Trans.getCorrelator());
					}
					else
					{
						_commTrans.start(getPmiRmCorrelator());
					}
					correlatorBytes = _commTrans.getCorrelator().getBytes();
					if (TraceLogger.DBG)
					{
						_logger.dbg(3,"Started transaction id: " + trans_id);
					}
				}				
			}
			
			// The started transaction's correlator replaces the one InitTransaction gave the
			// connection, so host work is tied to this transaction.
			if(correlatorBytes != null)
			{
				//Get the connection for this particular client
				if(_wfclient != null)
				{
					WFConnection connect = _wfclient.getConnection();					
					if(connect != null)
					{
						//Pass the correlator of the started transaction to the connection
						connect.setARMCorrelator(correlatorBytes);	
						if (TraceLogger.DBG)
						{
							_logger.dbg(3,"Updated correlator bytes in WFConnection: " + correlatorBytes);
						}
					}
				}
			}
		}
	}
	
	public void stop(int trans_id, int status) 
	{
		if (_ARMSupportEnabled && _WebFacingTxsEnabled)
		{
			if (trans_id == TIER2_TRANSACTION_ID)
			{
				if (_tier2Trans != null)
				{
					_tier2Trans.stop(status);
					if (TraceLogger.DBG)
					{
						// status indexes PRINT_STATUS; for example, STATUS_FAILED (2) logs
						// "FAILED(2)".
						_logger.dbg(3,"Stopped transaction ID: " + trans_id + " with status=" + PRINT_STATUS[status] + "("+status+")");
					}
				}
			}
			else if (trans_id == COMM_TRANSACTION_ID)
			{
				if (_commTrans != null)
				{
					_commTrans.stop(status);
					if (TraceLogger.DBG)
					{
						_logger.dbg(3,"Stopped transaction ID: " + trans_id + " with status=" + PRINT_STATUS[status] + "("+status+")");
					}
				}
			}
		}
	}
	
	public void block(int trans_id)
	{
		if (_ARMSupportEnabled && _WebFacingTxsEnabled)
		{
			// Only one block is tracked at a time; a second block overwrites the stored id and
			// handle.
			if (trans_id == TIER2_TRANSACTION_ID)
			{
				_blocked_id = trans_id;
				_blocked = _tier2Trans.blocked();
			}
			else if (trans_id == COMM_TRANSACTION_ID)
			{
				// When no communication transaction exists, nothing is recorded, so a later
				// unblock does nothing.
				if (_commTrans == null)
				{
					return;
				}
				_blocked_id = trans_id;
				_blocked = _commTrans.blocked();
			}
			else
			{
				if (TraceLogger.ERR)
				{
					_logger.err(3,"Unknown transaction ID: " + trans_id);
				}
				return;
			}
			if (TraceLogger.DBG)
			{
				_logger.dbg(3,"Blocked transaction ID: " + trans_id);
			}
		}
	}
		
	public void unblock(int trans_id)
	{
		if (_blocked_id != -1) 
		{
			// A mismatched id logs an error but still falls through to the reset below, so the
			// recorded block is dropped without calling unblocked.
			if (_blocked_id != trans_id)
			{
				if (TraceLogger.ERR)
				{
					_logger.err(3,"Invalid transaction ID: " + trans_id);
				}
			}
			else
			{
				// The handle saved by block is passed back so the blocked interval can be matched
				// to its start.
				if (trans_id == TIER2_TRANSACTION_ID)
				{
					_tier2Trans.unblocked(_blocked);
				}
				else if (trans_id == COMM_TRANSACTION_ID)
				{
					_commTrans.unblocked(_blocked);
				}
				else
				{
					if (TraceLogger.ERR)
					{
						_logger.err(3,"Unknown transaction ID: " + trans_id);
					}
					return;
				}
			}
			if (TraceLogger.DBG)
			{
				_logger.dbg(3,"Unblocked transaction ID: " + trans_id);
			}
			// Resetting both fields lets the next block start fresh.
			_blocked_id = -1;
			_blocked = -1;
		}
	}
}
