package com.jalmedex.capeconnect.attachments.activation.image;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;

/**
 * Helpers shared by the JAF image readers/writers.
 */
public final class ImageUtils
{
  private ImageUtils()
  {
  }

  /**
   * Copies an image into a BufferedImage, which the image encoders need.
   * A BufferedImage is returned as it is. The image is fully loaded first
   * (toolkit images load asynchronously).
   *
   * @param anImage the image to copy
   * @return a BufferedImage of type TYPE_INT_ARGB with the image's pixels
   */
  public static BufferedImage imageToBufferedImage(Image anImage)
  {
    if (anImage instanceof BufferedImage)
      return (BufferedImage) anImage;

    // Grabbing the pixels waits until the image is loaded and gives its size.
    PixelGrabber grabber = new PixelGrabber(anImage, 0, 0, -1, -1, true);
    try
    {
      grabber.grabPixels();
    }
    catch (InterruptedException e)
    {
      Thread.currentThread().interrupt();
    }
    if ((grabber.getStatus() & ImageObserver.ABORT) != 0)
      throw new IllegalArgumentException("image could not be loaded");

    int width = grabber.getWidth();
    int height = grabber.getHeight();
    BufferedImage result = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
    if (width > 0 && height > 0)
      result.setRGB(0, 0, width, height, (int[]) grabber.getPixels(), 0, width);
    return result;
  }
}
