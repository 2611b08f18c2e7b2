/*
 * Turns a value into a byte array and binds it with one setBytes call. An image that fails to
 * encode still binds an empty array rather than NULL.
 */
package com.fr.data.core.db.dml;

import com.fr.base.FRContext;
import com.fr.data.core.db.SQLTypeHandler;
import com.fr.report.core.UploadedImage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;

import javax.imageio.ImageIO;

/**
 * Same conversions as BlobTypeHandler but binds with setBytes; null is bound as SQL NULL.
 */
public class ByteArrayTypeHandler implements SQLTypeHandler{
   
    public ByteArrayTypeHandler() {
        
    }
    
    public void setValue(PreparedStatement ps, int i, Object value) throws SQLException {
        // A null value is bound as SQL NULL.
        byte[] bytes = new byte[0];
        if (value instanceof byte[]) {
            bytes = (byte[])value;
        } else if (value instanceof UploadedImage) {
            bytes = ((UploadedImage) value).getBytes();
        } else if(value instanceof BufferedImage){
            ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
             try {
                if (ImageIO.write((BufferedImage)value, "png", imageStream)) {
                    bytes = imageStream.toByteArray();
                    imageStream.close();
                }
            } catch (IOException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }else if (value == null) {
            bytes = null;
        }else {
            // Default-charset bytes of the string form; for example, Boolean.TRUE gives the four
            // bytes of "true".
            bytes = new StringBuffer().append("").append(value)
                    .toString().getBytes();
        }
        ps.setBytes(i, bytes);
    }
}
