package com.jalmedex.capeconnect.attachments.activation.image.jdk13;

import com.jalmedex.capeconnect.attachments.activation.image.ImageUtils;
import com.jalmedex.capeconnect.attachments.activation.image.JafImageReaderWriter;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A JafImageReaderWriter implementation that uses the jdk 1.3 JPEGCodec. This
 * implementation can only write jpegs.
 * 
 */
public class Jdk13JafImageReaderWriter implements JafImageReaderWriter
{
  /**
   * Holds the codec class once the static initialiser has loaded it.
   */
  private static Class jpegCodecClass;

  // class initialisation fails if the JPEG codec is not available
  static
  {
    // Loading the codec class eagerly makes a missing codec fail class initialisation, so the
    // factory's newInstance throws and this implementation is skipped.
    Class clazz = jpegCodecClass;
    if (clazz == null)
      clazz = jpegCodecClass = loadClass("com.sun.image.codec.jpeg.JPEGCodec");
  }

  public Jdk13JafImageReaderWriter()
  {
    super();
  }

  /**
   * reads an image from a stream
   * 
   * @param aMimeType
   *          (ignored)
   * 
   * @param aStream
   *          the InputStream to read from
   * 
   * @return the image read from the Stream. May be null
   * 
   * @throws IOException -
   *           if the image is unable to be read from the stream.
   */
  public Image readImage(String aMimeType, InputStream aStream) throws IOException
  {
    // A null stream yields null rather than an exception.
    if (aStream == null)
      return null;

    // don't care what type of image this is
    // - read it into a byte array and return a java.awt.Image

    int bufferSize = aStream.available() == 0 ? 4096 : aStream.available();

    // read and write all the bytes to this buffer
    ByteArrayOutputStream outStream = new ByteArrayOutputStream(bufferSize);

    // The buffer size only bounds each read; the loop copies until read returns -1, so the whole
    // stream is consumed whatever available() reported.
    byte[] array = new byte[bufferSize];
    int len;
    while ((len = aStream.read(array)) != -1)
      outStream.write(array, 0, len);

    // The toolkit detects the format from the bytes themselves, so aMimeType plays no part in
    // reading.
    return Toolkit.getDefaultToolkit().createImage(outStream.toByteArray());
  }

  /**
   * writes an image to a stream
   * 
   * @param aMimeType
   *          must be "image/jpeg" or "image/jpg"
   * 
   * @param aImage
   *          the image to write to the stream.
   * 
   * @param aStream
   *          the OutputStream to write to
   * 
   * @throws IOException -
   *           if the mime type identifies an image type that is not supported,
   *           or if the image is unable to be written to the stream.
   */
  public void writeImage(String aMimeType, Image aImage, OutputStream aStream) throws IOException
  {
    // Only these two exact strings pass; "image/JPEG" or a type with parameters is rejected.
    if (!"image/jpeg".equals(aMimeType) && !"image/jpg".equals(aMimeType))
      throw new IOException(new StringBuffer().append("writing MIME image of type '").append(aMimeType)
          .append("' not supported").toString());

    JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(aStream);
    // The encoder takes a BufferedImage, so the image is converted first.
    encoder.encode(ImageUtils.imageToBufferedImage(aImage));
  }

  /**
   * Turns ClassNotFoundException into a linkage error so the static initialiser fails instead of
   * completing normally.
   */
  private static Class loadClass(String aName)
  {
    Class clazz;
    try
    {
      clazz = Class.forName(aName);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
    return clazz;
  }
}
