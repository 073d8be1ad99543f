/*
 * Extracts a zip file into a folder by streaming each non-directory entry, through a 1 KB buffer,
 * into a file named location plus the file name.
 */
package ir.tallatix.persiansms;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnZip {
  private String zipFile;
  private String location;

  public UnZip(String zipFile, String location) {
    this.zipFile = zipFile;
    this.location = location;
  }

  // Writes each file of the zip to the folder, under the given name when rename is true, else
  // under its own name.
  public void unzip(boolean rename, String name) {
    try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile))) {
      ZipEntry ze;
      byte[] buffer = new byte[1024];
      while ((ze = zin.getNextEntry()) != null) {
        if (ze.isDirectory())
          continue;
        // location is joined by plain concatenation, so it must end with a separator. With rename,
        // every entry is written to the same name and the last entry wins.
        try (FileOutputStream fout = new FileOutputStream(location + (rename ? name : ze.getName()))) {
          int count;
          while ((count = zin.read(buffer)) != -1)
            fout.write(buffer, 0, count);
        }
      }
    } catch (IOException e) {
    }
  }
}
