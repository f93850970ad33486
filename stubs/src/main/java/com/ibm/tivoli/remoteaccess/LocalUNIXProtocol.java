// Stand-in for the maker's remote-execution library: the UNIX protocol to this machine. It does
// the work for real: commands run through /bin/sh as the user of this process, files are this
// machine's files.
package com.ibm.tivoli.remoteaccess;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.ConnectException;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

public class LocalUNIXProtocol extends UNIXProtocol
{
  private File currentDir = new File(System.getProperty("user.dir"));

  public LocalUNIXProtocol()
  {
    super(System.getProperty("user.name"), null, localHostName());
  }

  private static String localHostName()
  {
    try
    {
      return InetAddress.getLocalHost().getHostName();
    }
    catch (IOException e)
    {
      return "localhost";
    }
  }

  private File file(String path)
  {
    File f = new File(path);
    return f.isAbsolute() ? f : new File(currentDir, path);
  }

  @Override
  public void beginSession()
  {
    session = true;
    log("local session begun");
  }

  @Override
  public OperatingSystem getOS()
  {
    String name = System.getProperty("os.name");
    OSResourceType type = OSResourceType.OtherLinux;
    if (name.startsWith("AIX")) type = OSResourceType.IBMAIX;
    else if (name.startsWith("SunOS")) type = OSResourceType.SunSolaris;
    else if (name.startsWith("HP-UX")) type = OSResourceType.HPUX;
    else
    {
      try
      {
        String rel = Files.readString(Path.of("/etc/os-release")).toLowerCase(Locale.ROOT);
        if (rel.contains("suse") || rel.contains("sles")) type = OSResourceType.SUSELinux;
        else if (rel.contains("rhel") || rel.contains("red hat")) type = OSResourceType.RedHatLinux;
      }
      catch (IOException e)
      {
        // no release file: some other Linux
      }
    }
    return new OperatingSystem(type, '/');
  }

  @Override
  public boolean exists(String path)
  {
    return file(path).exists();
  }

  @Override
  public String getTempDir()
  {
    return System.getProperty("java.io.tmpdir");
  }

  @Override
  public void setCurrentDirectory(String dir) throws FileNotFoundException
  {
    File d = file(dir);
    if (!d.isDirectory()) throw new FileNotFoundException(dir);
    currentDir = d;
  }

  @Override
  public ConvertingWriter getFileWriter(String path, boolean append) throws IOException
  {
    return getFileWriter(path, Charset.defaultCharset().newEncoder(), "\n", append);
  }

  @Override
  public ConvertingWriter getFileWriter(String path, CharsetEncoder encoder, String lineSep, boolean append)
      throws IOException
  {
    return new ConvertingWriter(new OutputStreamWriter(new FileOutputStream(file(path), append), encoder),
        lineSep == null ? "\n" : lineSep);
  }

  @Override
  public Reader getFileReader(String path) throws IOException
  {
    return new InputStreamReader(new FileInputStream(file(path)));
  }

  @Override
  public Reader getFileReader(String path, CharsetDecoder decoder, String lineSep) throws IOException
  {
    return decoder == null ? getFileReader(path) : new InputStreamReader(new FileInputStream(file(path)), decoder);
  }

  @Override
  public void chmod(String path, String mode) throws IOException
  {
    int rc = run("chmod " + mode + " '" + file(path).getPath().replace("'", "'\\''") + "'").getReturnCode();
    if (rc != 0) throw new IOException("chmod " + mode + " " + path + " failed, rc " + rc);
  }

  /** Runs the command through /bin/sh in the session's directory; a timeout of 0 waits without limit. */
  @Override
  public ProgramOutput run(String cmd, int timeoutMs) throws ConnectException
  {
    log("run: " + cmd);
    ProcessBuilder pb = new ProcessBuilder("/bin/sh", "-c", cmd).directory(currentDir);
    pb.environment().putAll(env);
    pb.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
    try
    {
      Process p = pb.start();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ByteArrayOutputStream err = new ByteArrayOutputStream();
      Thread to = copy(p.getInputStream(), out);
      Thread te = copy(p.getErrorStream(), err);
      boolean done = true;
      if (timeoutMs > 0) done = p.waitFor(timeoutMs, TimeUnit.MILLISECONDS);
      else p.waitFor();
      if (!done) p.destroyForcibly().waitFor();
      to.join();
      te.join();
      return new ProgramOutput(cmd, done ? p.exitValue() : -1, out.toString(), err.toString());
    }
    catch (IOException e)
    {
      throw new ConnectException("cannot run " + cmd + ": " + e.getMessage());
    }
    catch (InterruptedException e)
    {
      Thread.currentThread().interrupt();
      throw new ConnectException("interrupted: " + cmd);
    }
  }

  private static Thread copy(InputStream in, ByteArrayOutputStream out)
  {
    Thread t = new Thread(() -> {
      try (in)
      {
        in.transferTo(out);
      }
      catch (IOException e)
      {
        // the stream closed with the process
      }
    });
    t.start();
    return t;
  }

  @Override
  public void rm(String path, boolean recursive, boolean force) throws IOException
  {
    Path p = file(path).toPath();
    if (!Files.exists(p))
    {
      if (force) return;
      throw new FileNotFoundException(path);
    }
    if (recursive && Files.isDirectory(p))
    {
      try (Stream<Path> s = Files.walk(p))
      {
        for (Path q : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(q);
      }
    }
    else Files.delete(p);
  }

  @Override
  public void mkDir(String dir) throws IOException
  {
    Files.createDirectory(file(dir).toPath());
  }

  @Override
  public void mkDirs(String dir) throws IOException
  {
    Files.createDirectories(file(dir).toPath());
  }

  @Override
  public String mkRandomDirectory(String parent) throws IOException
  {
    return Files.createTempDirectory(file(parent).toPath(), "rxa").toString();
  }

  @Override
  public FileInfo[] listFiles(String dir) throws FileNotFoundException
  {
    File[] files = file(dir).listFiles();
    if (files == null) throw new FileNotFoundException(dir);
    FileInfo[] result = new FileInfo[files.length];
    for (int i = 0; i < files.length; i++)
      result[i] = new FileInfo(files[i].getName(), files[i].isDirectory() ? FileInfo.DIRECTORY : FileInfo.FILE);
    return result;
  }

  @Override
  public long getFreeSpace(String path) throws IOException
  {
    return Files.getFileStore(file(path).toPath()).getUsableSpace() / 1024;
  }

  /** True when this process runs as root (user id 0). */
  @Override
  public boolean isPrivilegedLogin(String user) throws ConnectException
  {
    // The user argument is ignored: the answer concerns the user this process runs as, whatever
    // name is passed.
    ProgramOutput out = run("id -u", 0);
    return out.getReturnCode() == 0 && out.getStdout().trim().equals("0");
  }
}
