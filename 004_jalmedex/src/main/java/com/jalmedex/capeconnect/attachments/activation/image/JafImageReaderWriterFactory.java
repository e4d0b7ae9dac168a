package com.jalmedex.capeconnect.attachments.activation.image;

public class JafImageReaderWriterFactory
{
  /**
   * Order matters: the ImageIO-based implementation is tried first, and the JPEG-codec one is used
   * only when the first cannot be loaded or created.
   */
  private static final String[] READER_WRITER_CLASSES =
      {
        // jdk14+ image reader/writer impl
        "com.jalmedex.capeconnect.attachments.activation.image.jdk14.Jdk14JafImageReaderWriter",

        // jdk13 image reader/writer impl
        "com.jalmedex.capeconnect.attachments.activation.image.jdk13.Jdk13JafImageReaderWriter"
      };

  /**
   * creates an image reader/writer that can be used to handle image
   * serialization if handling of images is required.
   * 
   * @return an image reader/writer or <b>null </b> if no image reader/writer
   *         could be created because support for handling images could not be
   *         detected.
   */
  public static JafImageReaderWriter createImageReaderWriter()
  {
    // Any Throwable, including a NoClassDefFoundError raised by a failing static initialiser,
    // moves on to the next class name instead of propagating.
    for (int i = 0; i < READER_WRITER_CLASSES.length; i++)
      try
      {
        Class clazz = Class.forName(READER_WRITER_CLASSES[i]);

        return (JafImageReaderWriter) clazz.newInstance();
      }
      catch (Throwable t0)
      {
        // try another one...
      }

    // no factory available
    return null;
  }
}
