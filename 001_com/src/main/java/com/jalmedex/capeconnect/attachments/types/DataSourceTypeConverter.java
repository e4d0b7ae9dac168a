package com.jalmedex.capeconnect.attachments.types;

import com.jalmedex.activation.CCDataSource;
import com.jalmedex.utils.TypeConverter;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.exception.TypeConversionException;

import javax.activation.DataHandler;

/**
 *  DataSourceTypeConverter controls the conversion of different Java objects into
 *  a DataSource object. DataHandler and byte[] objects are handled directly;
 *  others are first converted to byte[].
 * 
 *@see    com.jalmedex.utils.TypeConverter
 */
public class DataSourceTypeConverter implements TypeConverter {
    private TypeConverter byteConverter;
    
    public DataSourceTypeConverter() {
    	// Looked up once at construction, so the byte[] converter must already be registered by
    	// then.
    	byteConverter = TypeUtils.getTypeConverter(byte[].class);
    }
    
    /**
     *  Convert between DataSource and byte[] object references
     *
     *@param  obj                               An incoming object of any Java
     *      type
     *@param  type                              should be javax.activation.DataSource
     *@return                                   the target object
     *@exception  TypeConversionException
     */
    public Object convert(Object obj, Class type) throws TypeConversionException {
        // Other types are converted to byte[] and passed back through convert. A null result from
        // the byte converter ends the recursion here.
        if (obj == null) return obj;
           
    	if (obj instanceof DataHandler) return ((DataHandler)obj).getDataSource();
        // Raw bytes are always labelled application/octet-stream. Any original content type is
        // lost.
        if (obj instanceof byte[]) return new CCDataSource((byte[])obj, "application/octet-stream");
        // Convert to byte[] first, then wrap in a DataSource
        return convert( byteConverter.convert(obj, byte[].class), type);
    }
}
