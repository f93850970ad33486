// Stand-in for the maker's remote-execution library: one entry of a directory listing.
package com.ibm.tivoli.remoteaccess;

public class FileInfo
{
  public static final int FILE = 1;
  public static final int DIRECTORY = 2;
  private final String filename;
  private final int fileType;

  public FileInfo(String filename, int fileType)
  {
    this.filename = filename;
    this.fileType = fileType;
  }

  public String getFilename() { return filename; }
  public int getFileType()    { return fileType; }
}
