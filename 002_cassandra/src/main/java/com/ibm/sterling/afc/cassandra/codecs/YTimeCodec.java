package com.ibm.sterling.afc.cassandra.codecs;

import com.datastax.driver.core.DataType;
import com.pelmevel.yfc.date.YTime;

/**
 * Binds a CQL time column to YTime, using the base codec's bigint bytes of getTime.
 */
public class YTimeCodec extends YFCDateAbstractCodec<YTime> {

    public YTimeCodec() {
        super(DataType.time(), YTime.class);
    }

    @Override
    protected YTime newInstance(long time) {
         return YTime.newMutableTime(time);
    }

    @Override
    protected YTime newInstance(String time) {
        return YTime.getYTime(time);
    }

    @Override
    protected String getString(YTime ts) {
        return ts.getString();
    }
}
