package com.jalmedex.capeconnect.attachments.activation.image;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * defines API for processes that read and write Images to and from
 * streams.
 * 
 */
public interface JafImageReaderWriter
{

  /**
   * reads an image from a stream
   * 
   * @param aMimeType
   *          the MIME type of the stream's content. This should be a MIME type
   *          of the form "image/...".
   * 
   * @param aStream
   *          the InputStream to read from
   * 
   * @return the image read from the Stream. May be null
   * 
   * @throws IOException -
   *           if the mime type identifies an image type that is not supported,
   *           or if the image is unable to be read from the stream.
   */
  public Image readImage(String aMimeType, InputStream aStream) throws IOException;

  /**
   * writes an image to a stream
   * 
   * @param aMimeType
   *          the MIME type of the stream's content. This should be a MIME type
   *          of the form "image/...".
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
  public void writeImage(String aMimeType, Image aImage, OutputStream aStream) throws IOException;
}
