package com.obbenor.baseutil;

public class SCUtil {

    /**
	 * True for null or for a String that is blank after trimming.
	 */
	public static boolean isVoid(Object obj) {
		if (obj == null)
		    return true;
		else if (obj instanceof String)
			return ((String)obj).trim().length() == 0;
		else
		    return false;
	}

    /**
     * Same result as the Object overload; this one is picked at compile time for String arguments.
     */
    public static boolean isVoid(String str) {
        return (null == str || str.trim().length() == 0);
    }

	public static boolean equals(Object obj1, Object obj2) {
	    // Void values equal each other, so null, "" and "  " all match. A non-void obj1 decides
	    // with its own equals.
	    return !isVoid(obj1) ? obj1.equals(obj2) : isVoid(obj2);
	}


    /**
     * Replaces each "%s" in the string, in order, with the given arguments.
     */
    public static String fmt(String str, Object o1) {
        return fmt(str, new Object[] {o1});
    }
    public static String fmt(String str, Object o1, Object o2) {
        return fmt(str, new Object[] {o1, o2});
    }
    public static String fmt(String str, Object o1, Object o2, Object o3) {
        return fmt(str, new Object[] {o1, o2, o3});
    }
    /**
     * Each pass replaces the first remaining "%s", so a "%s" inside an argument is consumed next.
     * fmt("%s-%s", "a%s", "b") gives "ab-%s". Extra arguments are ignored once none remain, and
     * null becomes "".
     */
    public static String fmt(String str, Object[] args) {
        StringBuffer buff  = new StringBuffer(str);
        int length = args.length;
        int index = -1;
        for (int i=0; i < length; i++) {
            index = buff.toString().indexOf("%s");
            if (index == -1) {
                return buff.toString();
            }
            // Get the next param string and handle a null input
            Object o = args[i];
            String objStr = null;
            if (null == o) {
                objStr = "";
            } else {
                objStr = o.toString();
            }
            buff.replace(index, index+2, objStr);

        }
        return buff.toString();
    }
}
