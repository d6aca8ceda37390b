/*
 * Maps a CQL date column, which holds only a day, to and from YDate. Writing takes the YDate's day
 * in the JVM's default time zone. Reading rebuilds midnight of that day in the same zone by
 * formatting the driver's LocalDate as yyyy-MM-dd and parsing it back. parse and format go through
 * the driver date codec's text form, with "NULL" standing for null.
 */
package com.ibm.sterling.afc.cassandra.codecs;

import com.datastax.driver.core.DataType;
import com.datastax.driver.core.LocalDate;
import com.datastax.driver.core.ProtocolVersion;
import com.datastax.driver.core.TypeCodec;
import com.datastax.driver.core.exceptions.InvalidTypeException;
import com.pelmevel.yfc.date.YDate;

import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class YDateCodec extends TypeCodec<YDate>{

    protected static final String _cqlNullStr = "NULL";
    
    public YDateCodec() {
        super(DataType.date(), YDate.class);
    }
    

    @Override
    public ByteBuffer serialize(YDate value, ProtocolVersion protocolVersion) throws InvalidTypeException {
        // In a zone two hours ahead of UTC, a YDate at 00:30 local time is 22:30 UTC on the
        // previous day; adding the two-hour offset moves the millis to 00:30 of the local day, so
        // that day is the one written.
        if (value == null)
            return null;
        // The day is the YDate's day in the JVM's default time zone, where deserialize and parse
        // rebuild it at midnight. Any time of day is lost, because LocalDate keeps only the day.
        return TypeCodec.date().serialize(LocalDate.fromMillisSinceEpoch(value.getTime() + TimeZone.getDefault().getOffset(value.getTime())), protocolVersion);
    }

    @Override
    public YDate deserialize(ByteBuffer bytes, ProtocolVersion protocolVersion) throws InvalidTypeException {
        if (bytes == null || bytes.remaining() == 0)
            return null;

        LocalDate ld = null;
        try {
            ld = TypeCodec.date().deserialize(bytes, protocolVersion);
            // A new SimpleDateFormat on each call means no formatter is shared between threads, as
            // SimpleDateFormat is not thread-safe.
            Date utilDate = new SimpleDateFormat("yyyy-MM-dd").parse(ld.toString());
            return YDate.newDate(new java.sql.Date(utilDate.getTime()));
        } catch (ParseException e) {
            throw new InvalidTypeException("Could not parse date string: '" + (ld == null ? "null" : ld.toString()) + "'");
        }
    }

    @Override
    public YDate parse(String value) throws InvalidTypeException {
        if (value == null || value.trim().length() == 0 || value.equals(_cqlNullStr))
            return null;
        
        // Like deserialize, this gives midnight of the parsed day in the JVM's default time zone.
        try {
            return YDate.newDate(new SimpleDateFormat("yyyy-MM-dd").parse(TypeCodec.date().parse(value).toString()));
        } catch (ParseException e) {
            throw new InvalidTypeException("Could not parse date string: '" + value + "'");
        }
    }

    @Override
    public String format(YDate value) throws InvalidTypeException {
        if (value == null)
            return _cqlNullStr;
        
        // The same offset shift as serialize, so the text names the day that would be stored.
        return TypeCodec.date().format(LocalDate.fromMillisSinceEpoch(value.getTime() + TimeZone.getDefault().getOffset(value.getTime())));
    }

}
