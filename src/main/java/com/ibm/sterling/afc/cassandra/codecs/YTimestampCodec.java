/*
 * Binds a CQL timestamp column to YTimestamp, storing its epoch millis through the base class and
 * building mutable YTimestamp values from read millis or parsed text.
 */
package com.ibm.sterling.afc.cassandra.codecs;

import com.datastax.driver.core.DataType;
import com.pelmevel.yfc.date.YTimestamp;

public class YTimestampCodec extends YFCDateAbstractCodec<YTimestamp> {

    public YTimestampCodec() {
        super(DataType.timestamp(), YTimestamp.class);
    }

    @Override
    protected YTimestamp newInstance(long time) {
        return YTimestamp.newMutableTimestamp(time);
    }

    @Override
    protected YTimestamp newInstance(String time) {
        return YTimestamp.newMutableTimestamp(time);
    }

    @Override
    protected String getString(YTimestamp ts) {
        return ts.getString();
    }

}
