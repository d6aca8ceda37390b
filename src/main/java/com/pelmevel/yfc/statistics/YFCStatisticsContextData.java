/*
 * Holds the statistics of one named context and works on two independent paths. When collection is
 * on, named values accumulate in a synchronized map of running totals, and notifyCollector hands
 * them to a collector and then resets them. When export is on, each value also becomes a
 * PLTStatisticObject queued in a list, and notifyCollector forwards the queue to
 * YFCStatisticsContextFactory and empties it. The host name and both switches are static, so every
 * instance shares them.
 */
package com.pelmevel.yfc.statistics;

import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogRegistry;
import com.pelmevel.yfc.rmi.YFCRemoteManager;
import com.pelmevel.yfc.statistics.interfaces.IStatisticObject;
import com.pelmevel.yfc.statistics.interfaces.YFCStatisticsCollector;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class YFCStatisticsContextData {
	private static final YFCLogCategory cat = YFCLogCategory.instance(YFCStatisticsContextData.class);
	private YFCStatisticsCollector _statisticsCollector ;
	private Date creationTime = null ; 
	/**
	 * Each statistic object is both key and value, so a lookup with a new object of the same name
	 * returns the stored instance that holds the running figures.
	 */
	private Map<YFCStatisticsObject,YFCStatisticsObject> values = null ;
	private final String contextKey ;
	private String sContextName = null ;
	private String serviceName = null ;
	private String type = null ;
	private final List<IStatisticObject> objList = Collections.synchronizedList(new ArrayList<>());
	private static final String host;
	/**
	 * Collection is on unless the property yantra.statistics.collect is exactly "N".
	 */
	private static final boolean bCollectStat = !YFCCommon.equals("N",YFCConfigurator.getInstance().getProperty("yantra.statistics.collect")) ;
	private static boolean collectForExport = false;

	static
	{
		// Resolved once per class load; if the local host cannot be resolved, exported statistics
		// carry an empty host name.
		String name;
		try
		{
			InetAddress addr = InetAddress.getLocalHost();
			name= addr.getHostName();
		}
		catch(UnknownHostException e)
		{
			name= "";
		}
		host= name;
	}

	public static void setExportStatEnabled(boolean exportStatEnabled){
	    collectForExport = exportStatEnabled;
    }

	protected YFCStatisticsContextData()
	{
		contextKey = null ;
	}
	
	public YFCStatisticsContextData(String name)
	{
		this(name,name,null);
	}
	public YFCStatisticsContextData(String name, String key,String type)
	{
		contextKey = key ;
		sContextName = name ;
		creationTime = new Date ();
		values = Collections.synchronizedMap(new HashMap<YFCStatisticsObject, YFCStatisticsObject>()) ;
		this.type = type ;
	}
	/**
	 * The copy gets a snapshot of the map: the map itself is new, but the statistic objects in it
	 * are the same instances. The collector and the export queue are not copied. For type "API",
	 * the context name becomes the service name.
	 */
	public YFCStatisticsContextData(YFCStatisticsContextData ctx)
	{
		creationTime = ctx.getCreationTime();
		values = ctx.getStatisticsMap() ;
		serviceName = ctx.getServiceName();
		type = ctx.getType(); 
		
		if(!YFCCommon.isVoid(type) && type.equals("API"))
			sContextName = serviceName;
		else
			sContextName = ctx.getContextName();
		
		contextKey = ctx.contextKey ;
		
	}
	YFCStatisticsContextData newCopy()
	{
		// The three-argument constructor sets a fresh start time and an empty map; both are then
		// overwritten with this context's start time and map snapshot.
		YFCStatisticsContextData ret = new YFCStatisticsContextData(getContextName(),contextKey,getType());
		ret.creationTime = creationTime ;
		ret.values = getStatisticsMap() ;
		ret.serviceName = getServiceName() ;
		ret.type = getType() ;
		ret.sContextName = getContextName() ;
		return ret ;
	}
	private void setStatistic(YFCStatisticsObject obj, double value)
	{
		obj.addToTotal(value);
		if(!values.containsKey(obj))
			values.put (obj, obj) ;
	}
	public double getStatistic(YFCStatisticsObject obj) 
	{
		if(values.containsKey(obj))
			return obj.total ;
		else
			return 0.0 ;
	}
	public double getStatMinimum(YFCStatisticsObject obj)
	{
		if(values.containsKey(obj))
			return obj.minval ;
		else
			return 0.0 ;
	}
	public double getStatMaximum(YFCStatisticsObject obj)
	{
		if(values.containsKey(obj))
			return obj.maxval ;
		else
			return 0.0 ;
	}
	public double getStatAverage(YFCStatisticsObject obj)
	{
		// The average divides by 1 when count is zero. For example, values 2 and 4 give total 6
		// and count 2, so the average is 3.
		if(values.containsKey(obj))
			return obj.total / (obj.count == 0.0 ? 1.0 : obj.count)  ;
		else
			return 0.0 ;

	}
	public double getStatCount(YFCStatisticsObject obj)
	{
		if(values.containsKey(obj))
			return obj.count ;
		else
			return 0.0 ;
	}
	
	/**
	 * This path feeds only the export queue and runs even when bCollectStat is false.
	 */
	public void addToStatistic(Map<String,Double> data){
		if(!collectForExport){
			return;
		}
		for(String key : data.keySet()){
			Double val = data.get(key);
			createStatisticObject(key, val);
		}
	}
	public void addToStatistic(String name, double value)
	{
		if(bCollectStat)
		{
			synchronized(values)
			{
				// The lookup and the update share one lock, so two threads adding the same name
				// cannot both insert a separate object.
				YFCStatisticsObject key = getKey(name); 
				addToStatistic( key , value) ;				
			}
		}
		if(collectForExport) {
			createStatisticObject(name, value);
		}
	}
	
	private void createStatisticObject(String name, double value) {
		// Renaming "Invocations" to "ResponseTime" makes the New Relic consumer file the value
		// under "timer" instead of "counter".
		if(name.equals("Invocations"))
			name = "ResponseTime";
		
		PLTStatisticObject stObj = new PLTStatisticObject();
		stObj.setHostName(host);
		stObj.setServerId(YFCRemoteManager.getCurrentInstance().getName());
		stObj.setServerName(YFCRemoteManager.getCurrentInstance().getServerName()); 
		stObj.setCreationTime(new Date());
		stObj.setStatName(name);
		stObj.setStatValue(value);
		stObj.setServiceName(this.getServiceName());
		stObj.setServiceType(this.getType());
		stObj.setTenantId(YFCLogRegistry.getTenantId());
		String contextName = this.getContextName();
		if (!YFCCommon.isStringVoid(this.getType()) && this.getType().equals("API")) {
			contextName = serviceName;
		} 
		stObj.setContextName(contextName);

		// A value is queued only once the current remote instance has both a name and a server
		// name; otherwise it is dropped with a debug message.
		if(stObj.getServerId() != null && stObj.getServerName() != null ) {
			this.objList.add(stObj);
		} else {
			cat.debug("ServerId and/or ServerName are not yet set." +
					" Not registring the following statistical data: " + name + ":" + value);
		}
	}
	private void addToStatistic(YFCStatisticsObject key, double value) {
		
		synchronized(values)
		{
			setStatistic( key , value) ;				
		}
	}
	/**
	 * Keys are cast to YFCStatisticsObject. A name already present has its totals, count, minimum
	 * and maximum merged into the stored object; a new name is stored as given.
	 */
	public void addStatistics(Map m)
	{
		if(!bCollectStat)
			return ;
		Iterator i = m.keySet().iterator() ;
		while(i.hasNext())
		{
			YFCStatisticsObject key = (YFCStatisticsObject)i.next() ;
			if(values.containsKey(key)) {
				YFCStatisticsObject old = values.get(key) ;
				old.add(key) ;
			}else
				values.put(key,key) ;
		}
	}
	public Map<YFCStatisticsObject,YFCStatisticsObject> getStatisticsMap()
	{
		// A new HashMap is returned, so callers can change the map without affecting this context,
		// though the statistic objects inside are shared.
		return new HashMap<YFCStatisticsObject,YFCStatisticsObject>(values) ;
	}
	public Date getCreationTime()
	{
		return creationTime ;
	}
	public String getContextName()
	{
		return sContextName ;
	}

	public void notifyCollector()
	{
		if(bCollectStat)
		{
			// The collector sees the totals before they are cleared; the totals, this key's
			// thread-local entry and the start time are then reset together, under the lock that
			// adds take.
			synchronized(values)
			{
				if(_statisticsCollector != null) {
					_statisticsCollector.collectStatistics(this);
				}
				values.clear();
				YFCThreadLocalRegistry.getInstance().clear(contextKey);
				creationTime = new Date ();
			}
		}
		if (collectForExport){
			// Iterating a synchronized list requires holding its lock, and that same lock keeps
			// values added during the flush from being lost by the clear.
			synchronized(objList){
				for(IStatisticObject obj : objList){
					YFCStatisticsContextFactory.getInstance().collectStatistic(obj);
				}
				objList.clear();
			}
		}
	}
	public void setStatisticsCollector(YFCStatisticsCollector sc)
	{
		_statisticsCollector = sc ;
	}
	private YFCStatisticsObject getKey(String name)
	{
		YFCStatisticsObject obj = new YFCStatisticsObject(name) ;
		YFCStatisticsObject existing = values.get(obj) ;
		if(existing == null)
			return obj ;
		else
			return existing ;
	}
	public static class YFCStatisticsObject
	{
		private final String statName ;
		/**
		 * These start values let the first recorded value become the minimum.
		 */
		private double minval = Double.MAX_VALUE  ;
		private double maxval = -1.0 ;
		private double count = 0.0 ;
		private double total = 0.0 ;
		private YFCStatisticsObject(String statName)
		{
			this.statName = statName ;
		}
		public String getName()
		{
			return statName ;
		}
		public boolean equals(Object obj)
		{
			if(obj instanceof YFCStatisticsObject) {
				YFCStatisticsObject oth  = (YFCStatisticsObject)obj ;
				return YFCCommon.equals(oth.getName(),statName) ;
			}
			else
				return false ;
		}
		public int hashCode()
		{
			return statName.hashCode() ;
		}
		private void addToTotal(double value)
		{
			if(value > maxval)
				maxval = value ;
			if(value < minval)
				minval = value ;
			total += value ;
			++ count ;
		}
		
		void add(YFCStatisticsObject o) {
			// Objects with a different name, or null, are ignored, so only like-named statistics
			// are merged.
			if(o == null || !equals(o))
				return ;
			
			total += o.total ;
			count += o.count ;
			if(maxval < o.maxval)
				maxval = o.maxval ;
			if(minval > o.minval)
				minval = o.minval ;
		}
	}

	public void setType(String type){
		this.type = type;
	}

	public String getType(){
		return (type);
	}

	public void setServiceName(String serviceName){
		this.serviceName = serviceName;
	}

	public String getServiceName() {
		return (serviceName);
	}

	public void clear(){
		synchronized (values){
			values.clear();
		}
		objList.clear();
	}

}
