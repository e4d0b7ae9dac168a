package com.jalmedex.capeconnect.attachments.activation.image.jdk14;

import com.jalmedex.capeconnect.attachments.activation.image.ImageUtils;
import com.jalmedex.capeconnect.attachments.activation.image.JafImageReaderWriter;

import java.awt.Image;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * A JafImageReaderWriter implementation that uses the jdk 1.4 ImageIO classes.
 * This implementation can read and write a large variety of image formats
 * depending on the ImageReader and ImageWriter providers available with the
 * jdk.
 * 
 */
public class Jdk14JafImageReaderWriter implements JafImageReaderWriter
{
  // make sure the ImageIO class is loaded and initialised
  static
  {
    // Touching ImageIO forces it to load; without javax.imageio this initialiser fails and the
    // factory falls back to the next implementation.
    ImageIO.getCacheDirectory();
  }

  public Jdk14JafImageReaderWriter()
  {
    super();
  }

  /**
   * reads an image from a stream
   * 
   * @param aMimeType
   *          ignored.
   * 
   * @param aStream
   *          the InputStream to read the image from
   * 
   * @return the image read from the Stream, or null if the stream is null
   * 
   * @throws IOException -
   *           if the image is unable to be read from the stream.
   */
  public Image readImage(String aMimeType, InputStream aStream) throws IOException
  {
    // A null stream yields null rather than an exception.
    if (aStream == null)
      return null;

    try
    {
      // ImageIO.read returns null when no registered reader recognises the data; that case and any
      // exception both end in the IOException below.
      Image result = ImageIO.read(aStream);
      if (result != null)
        return result;
    }
    catch (Exception e)
    {
      // ignore
    }

    throw new IOException(new StringBuffer().append("failed to read image of type '").append(aMimeType).append("'").toString());
  }

  /** writes an image to a stream
   * 
   * @param aMimeType
   *          this should be such that it can be converted to an image type
   *          supported by one of the registered ImageWriters
   * 
   * @param aImage
   *          the image to write to the stream
   * 
   * @param aStream
   *          the stream to write to
   * 
   * @throws IOException -
   *           if the image is unable to be written to the stream
   */
  public void writeImage(String aMimeType, Image aImage, OutputStream aStream) throws IOException
  {
    try
    {
      // ImageIO.write needs a RenderedImage, so other images, such as toolkit-created ones, are
      // copied into a BufferedImage.
      if (!(aImage instanceof java.awt.image.RenderedImage))
        aImage = ImageUtils.imageToBufferedImage(aImage);

      // convert the mime type to an image format that can be used in
      // ImageIO.write. Assume the mime type is of the form "image/..."

      String format = aMimeType.substring(6);

      // The format is everything after the first six characters, e.g. "image/png" gives "png"; a
      // null or shorter type throws inside the try.
      ImageIO.write((java.awt.image.RenderedImage) aImage, format, aStream);
    }
    catch (Exception e)
    {
      // Every failure, runtime ones included, is rethrown as IOException naming the original
      // exception class and message.
      throw new IOException(new StringBuffer().append("failed to write image of type '").append(aMimeType).append("': ").append(
          e.getClass().getName()).append(": ").append(e.getMessage()).toString());
    }

  }

}
