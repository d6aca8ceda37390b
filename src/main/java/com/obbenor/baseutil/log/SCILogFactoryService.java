package com.obbenor.baseutil.log;

/**
 * Provides Singleton Logging Factory Service
 * Typical Usage -
 * ISCILogFactory factory = SCILogFactoryService.getInstance().getLogFactory();
 * ISCILogger logger = factory.getLogger("Feature1.Feature2");
 * if (logger.isDebugEnabled()) logger.debug("TEST");
 **/
public class SCILogFactoryService 
{
	private SCILogFactoryService() 
	{
	}
	
	static SCILogFactoryService _instance = null;
	
	public static SCILogFactoryService getInstance() 
	{
		if (_instance == null) 
			_instance = new SCILogFactoryService();
     
		return _instance;
	}
	
	public void setLogFactory(String className) 
	{
		try
		{
			// A class that does not implement ISCILogFactory fails here with ClassCastException.
			// Load failures are rethrown unchecked.
			ISCILogFactory factory = (ISCILogFactory)Class.forName(className).newInstance();
		    if (factory != null) _theFactory = factory;
		} 
		catch (ClassNotFoundException e) 
		{
			throw new RuntimeException(e);
		} 
		catch (InstantiationException e) 
		{
			throw new RuntimeException(e);
		} 
		catch (IllegalAccessException e) 
		{
			throw new RuntimeException(e);
		}
	}
	
	ISCILogFactory _theFactory = null;
	
	/**
	 * Default Log Factory is the YFCLogCategory factory unless one is explicitely set.
	 */
	public ISCILogFactory getLogFactory() 
	{
		// The default is looked up by name only on first use, and only when nothing was set. Any
		// failure to load or construct it becomes a RuntimeException.
		if (_theFactory == null)
		{
			try
			{
				_theFactory = (ISCILogFactory)Class.forName("com.pelmevel.yfc.log.YFCLogCategoryFactory").newInstance();
			}
			catch (Exception e) 
			{
				throw new RuntimeException(e);
			}
		}
		return _theFactory;
	}
	
	public static void main(String[] args)
	{
	    
	}
}
