/*
 * Binds a value as a binary stream. Byte arrays and uploaded images supply their own bytes, a
 * BufferedImage is encoded as PNG, and anything else is bound as the bytes of its string form. A
 * null value becomes SQL NULL of type BLOB.
 */
package com.fr.data.core.db.dml;

import com.fr.base.FRContext;
import com.fr.data.core.db.SQLTypeHandler;
import com.fr.report.core.UploadedImage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.logging.Level;

import javax.imageio.ImageIO;

public class BlobTypeHandler implements SQLTypeHandler {

    public BlobTypeHandler() {
        
    }
    
    public void setValue(PreparedStatement ps, int i, Object value) throws SQLException {
        if (null != value) {
            // Stays empty when ImageIO.write returns false or throws, so a zero-length stream is
            // bound in that case.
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
            }else {
                // Uses the platform default charset; for example, Integer 42 becomes the two bytes
                // of "42".
                bytes = new StringBuffer().append("").append(value)
                        .toString().getBytes();
            }
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            // The stream length passed is the byte count, so the driver reads the whole array.
            ps.setBinaryStream(i, bis, bytes.length);
        } else {
            ps.setNull(i, Types.BLOB);
        }
    }
}
