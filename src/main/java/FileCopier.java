/*
 * Copies a file by streaming it through a fixed buffer, creating the destination's folders first.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopier
{
  private static final File[] EMPTY_FILES = new File[0];

  public static void copyFile(File src, File dst)
    throws IOException
  {
    // The source is opened first, so a missing source throws before any folder or destination file
    // is made. The nested finally blocks close output and then input even when the copy fails.
    InputStream srcIn = new FileInputStream(src);
    try {
      Log.log("Copy " + src + " to " + dst + "\r\n", Log.DEBUG);
      File parent = dst.getAbsoluteFile().getParentFile();
      if (!parent.exists()) {
        parent.mkdirs();
      }
      OutputStream out = new FileOutputStream(dst);
      try {
        copyStream(srcIn, out);
        Log.log("OK\r\n", Log.DEBUG);
      } finally {
        out.close();
      }
    } finally {
      srcIn.close();
    }
  }

  public static void copyStream(InputStream in, OutputStream out)
    throws IOException
  {
    // Reads 512 KiB at a time; neither stream is flushed or closed here.
    byte[] buf = new byte[524288];
    int n; while ((n = in.read(buf)) != -1)
      out.write(buf, 0, n);
  }
}
