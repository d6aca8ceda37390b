package com.ibm.sterling.afc.cassandra;

import com.ibm.sterling.afc.cassandra.meta.TableDef;
import com.ibm.sterling.afc.cassandra.queries.clauses.ColumnAndOperator;
import com.ibm.sterling.afc.cassandra.utils.Utils;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTime;
import com.pelmevel.yfc.date.YTimestamp;

import java.util.HashMap;

/**
 * Class responsible for converting nulls to Sentinals
 * 
 */
public class NullHandler
{
	/**
	 * Side of the real values on which a type's sentinel sits. The correction is the operator that
	 * keeps sentinel rows out of a range query.
	 */
	public enum Bound
	{
		LOWER(ColumnAndOperator.Operator.GT),
		UPPER(ColumnAndOperator.Operator.LT);

		private ColumnAndOperator.Operator correction;

		private Bound(ColumnAndOperator.Operator c)
		{
			this.correction = c;
		}

		public ColumnAndOperator.Operator getCorrection()
		{
			return correction;
		}
	}

	/**
	 * One sentinel per column type. The primitive entries reuse the boxed entries' sentinel and
	 * bound, so long and Long behave alike.
	 */
	public enum PseudoNull
	{
		LONG(Long.class, Long.MIN_VALUE, Bound.LOWER), DOUBLE(Double.class, -Double.MAX_VALUE, Bound.LOWER),
		STRING(String.class, new String(new byte[] { -128 }).intern(), Bound.LOWER), Y_DATE(YDate.class, YDate.newDate(Utils.getMillisForNewYear10()), Bound.LOWER),
		Y_TIMESTAMP(YTimestamp.class, YTimestamp.newTimestamp(Utils.getMillisForNewYear10()), Bound.LOWER), Y_TIME(YTime.class, YTime.newTime(0L), Bound.LOWER),

		/**
		 * LONG is already constructed here because enum constants initialize in declaration order.
		 */
		LONG_PRIMITIVE(long.class, LONG.getSentinel(),LONG.getBound()),
		DOUBLE_PRIMITIVE(double.class, DOUBLE.getSentinel(),DOUBLE.getBound());

		private Object val;
		private Class<?> type;
		private Bound bound;


		
		private PseudoNull(Class<?> type, Object val, Bound bound)
		{
			this.type = type;
			this.val = val;
			this.bound = bound;
			register(type, this);

		}

		public Class<?> getType()
		{
			return type;
		}

		public Object getSentinel()
		{
			return val;
		}

		public Bound getBound()
		{
			return bound;
		}
		/**
		 * Filled from the enum constructors, which run before static field initializers. It must
		 * stay without an initializer, which would run afterwards and replace the filled map.
		 */
		private static HashMap<Class<?>, PseudoNull> registry;

		private static void register(Class<?> c, PseudoNull s)
		{
			if (registry == null)
			{
				registry = new HashMap<Class<?>, PseudoNull>();
			}
			registry.put(c, s);
		}

		/**
		 * An unregistered type throws instead of returning null.
		 */
		public static PseudoNull lookup(Class<?> c)
		{
			if (!registry.containsKey(c))
			{
				throw new RuntimeException("Null sentinal unhandled for type: " + c.getSimpleName());
			}
			return registry.get(c);
		}
	}

	/**
	 * Get the sentinal value (i.e. pseudo null). 
	 * @param c The column type
	 * @return The sentinal value for the type
	 */
	public static Object getSentinel(Class<?> c)
	{
		return PseudoNull.lookup(c).getSentinel();
	}

	/**
	 * Test a object to see if its a 'fake' null
	 * @param c The class of the object
	 * @param o The object
	 * @return true if its a fake-null
	 */
	public static boolean isNullSentinel(Class<?> c, Object o)
	{
		// A real null also counts as a null.
		if (o == null)
			return true;
		return PseudoNull.lookup(c).getSentinel().equals(o);
	}

	/**
	 * Replace nulls with Sentinals (where necessary)
	 * @param tableDef The table meta data
	 * @param column The column name
	 * @param val The value
	 * @return The sentinal for null values of searchable columns, otherwise the value itself
	 */
	public static Object process(TableDef tableDef, String column, Object val)
	{
		// Non-searchable columns keep their null.
		if (val == null && tableDef.getAttrs().isSearchableColumn(column))
		{
			return getSentinel(tableDef.getAttrs().getTypeForColumn(column));
		}
		return val;
	}

}
