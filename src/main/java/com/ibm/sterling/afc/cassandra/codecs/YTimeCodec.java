package com.ibm.sterling.afc.cassandra.codecs;

import com.datastax.driver.core.DataType;
import com.datastax.driver.core.ProtocolVersion;
import com.datastax.driver.core.TypeCodec;
import com.datastax.driver.core.exceptions.InvalidTypeException;
import com.pelmevel.yfc.date.YTime;

import java.nio.ByteBuffer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;

/**
 * Binds a CQL time column to YTime: the column holds nanoseconds since midnight, the YTime's time
 * of day in the JVM's default time zone.
 */
public class YTimeCodec extends YFCDateAbstractCodec<YTime> {

    public YTimeCodec() {
        super(DataType.time(), YTime.class);
    }

    @Override
    public ByteBuffer serialize(YTime value, ProtocolVersion protocolVersion) throws InvalidTypeException {
        if (value == null)
            return null;
        return TypeCodec.time().serialize(LocalDateTime.ofInstant(value.toInstant(), ZoneId.systemDefault()).toLocalTime().toNanoOfDay(), protocolVersion);
    }

    @Override
    protected YTime newInstance(long time) {
         // time is the column's nanoseconds since midnight, placed on the epoch's day
         return YTime.newMutableTime(LocalTime.ofNanoOfDay(time).atDate(LocalDate.EPOCH).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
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
