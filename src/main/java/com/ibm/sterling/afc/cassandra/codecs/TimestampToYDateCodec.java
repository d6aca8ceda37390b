/*
 * Binds a CQL timestamp column to YDate: the base class stores the date's epoch millis as a
 * bigint, and this class supplies mutable YDate construction from millis or text and the text
 * form.
 */
package com.ibm.sterling.afc.cassandra.codecs;

import com.datastax.driver.core.DataType;
import com.pelmevel.yfc.date.YDate;

public class TimestampToYDateCodec extends YFCDateAbstractCodec<YDate>{

    public TimestampToYDateCodec() {
        super(DataType.timestamp(), YDate.class);
    }

    @Override
    protected YDate newInstance(long time) {
        return YDate.newMutableDate(time);
    }

    @Override
    protected YDate newInstance(String time) {
        return YDate.newMutableDate(time);
    }

    @Override
    protected String getString(YDate ts) {
        return ts.getString();
    }

}
