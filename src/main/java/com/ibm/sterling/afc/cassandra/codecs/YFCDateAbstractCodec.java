/*
 * Base for codecs that store a java.util.Date subtype as its epoch milliseconds in an eight-byte
 * bigint value. Reading hands the decoded millis to the subclass's newInstance(long). parse and
 * format delegate to newInstance(String) and getString. Null and the literal "NULL" map to each
 * other, and blank text also gives null.
 */
package com.ibm.sterling.afc.cassandra.codecs;

import com.datastax.driver.core.DataType;
import com.datastax.driver.core.ProtocolVersion;
import com.datastax.driver.core.TypeCodec;
import com.datastax.driver.core.exceptions.InvalidTypeException;

import java.nio.ByteBuffer;
import java.util.Date;

public abstract class YFCDateAbstractCodec<T extends Date> extends TypeCodec<T>{
    protected static final String _cqlNullStr = "NULL";

    /**
     * The primitive-long codec writes and reads the millis without boxing them into a Long.
     */
    private PrimitiveLongCodec bigintCodec = TypeCodec.bigint();
    
    protected YFCDateAbstractCodec(DataType dt, Class<T> clazz) {
        super(dt, clazz);
    }

    @Override
    public ByteBuffer serialize(T value, ProtocolVersion protocolVersion) throws InvalidTypeException {
        if (value == null)
            return null;
        return bigintCodec.serializeNoBoxing(value.getTime(), protocolVersion);
    }

    @Override
    public T deserialize(ByteBuffer bytes, ProtocolVersion protocolVersion) throws InvalidTypeException {
        // An empty buffer is read as null, just as a null one is.
        if (bytes == null || bytes.remaining() == 0)
            return null;
        
        return newInstance(bigintCodec.deserializeNoBoxing(bytes, protocolVersion));
    }
    
    protected abstract T newInstance(long time);
    
    protected abstract T newInstance(String time);
    
    protected abstract String getString(T ts);

    @Override
    public T parse(String value) throws InvalidTypeException {
        if (value == null || value.trim().length() == 0 || value.equals(_cqlNullStr))
            return null;
        return newInstance(value);
    }

    @Override
    public String format(T value) throws InvalidTypeException {
        if (value == null)
            return _cqlNullStr;
        return getString(value);
    }
}
