/*
 * Static helpers for local file work: checking that a file exists, reading, writing, copying,
 * moving and deleting files, making directories and reading file size and modification time. The
 * writers and the copier split the target path with getPathList and make each missing parent
 * directory through existFile and makeDir before they open the output stream. Most methods come in
 * pairs, where the short form passes a default debug flag that decides whether to log at fine
 * level. getIp and getPort read JVM system properties whose names are loaded once from PropertyHdr
 * when the class loads.
 */
package ssc.fundamental.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import ssc.fundamental.property.PropertyHdr;

public class SysUtil {
    private static final Logger LOG = Logger.getLogger(SysUtil.class.getName());
	

	/**
	 * Size threshold in bytes for copyFile: a source reporting more than this is copied in
	 * 1024-byte chunks, anything else in one buffer sized to the whole file.
	 */
	private static long BUFFER_LIMIT = 1000000;

	/**
	 * These hold the names of system properties, not the address and port themselves; the second
	 * argument is the default name used when the key is absent from the properties.
	 */
	private static String getIpStr = PropertyHdr.getInstance().getString("ssc.system.IpStr", "weblogic.system.bindAddr").trim();
	private static String getPortStr = PropertyHdr.getInstance().getString("ssc.system.PortStr", "weblogic.system.listenPort").trim();
	
	public static String getIp() {
		// if properties were not read, apply default
		if (getIpStr==null)
			getIpStr = "weblogic.system.bindAddr";

		// Returns null when no system property with the stored name is set.
		return System.getProperty(getIpStr);
	}

	public static String getPort() {
		// if properties were not read, apply default
		if (getPortStr == null)
			getPortStr = "weblogic.system.listenPort";

		return System.getProperty(getPortStr);
	}	

	public static boolean existFile(String filePath) {
		return existFile(filePath, true);
	}

	/**
	 * Logs only when debug is set; a nonexistent path and an inaccessible one both give false.
	 */
	public static boolean existFile(String filePath, boolean debug) {
		File file = new File(filePath);
		if (debug)
			LOG.fine("[SysUtil]existFile ["+filePath+"][" +file.exists() +"]");
		return file.exists();
	}

	public static byte[] getFileContent(String filePath) throws IOException {
		return getFileContent(filePath, true);
	}

	/**
	 * Reads the whole file into memory; a missing file fails with FileNotFoundException before any
	 * stream is opened, and non-IO exceptions are rewrapped as IOException keeping only their
	 * message.
	 */
	public static byte[] getFileContent(String filePath, boolean debug) throws IOException {
		FileInputStream fin = null;
		ByteArrayOutputStream fout = null;
		int n = 0;
		if (debug)
			LOG.fine("[SysUtil]getFileContent ["+filePath+"]");

		if (existFile(filePath, debug) == true) {
			try {
				fin = new FileInputStream(filePath);

				fout = new ByteArrayOutputStream();

				byte[] buffer = new byte[1024];

				// read returns -1 only at end of file and may fill less than the 1024 bytes, so
				// only the first n bytes are copied each time.
				while( (n = fin.read(buffer)) != -1) {
					fout.write(buffer, 0, n);
					fout.flush();
				}
				return fout.toByteArray();				
			} catch(IOException ie) {
				throw ie;
			} catch(Exception e) {
				throw new IOException(e.getMessage());
			} finally {
				// Close failures are swallowed so that they cannot replace the result or the
				// exception already on its way out.
				if (fin != null)
					try {
						fin.close();
					} catch(Exception ee) {}
				fin = null;

				if (fout != null)
					try {
						fout.close();
					} catch(Exception eee) {}

				fout = null;
			}
		} else {
			throw new FileNotFoundException("[FileNotFoundException] file not found [" + filePath + "]");
		}

	}

	public static long create(String filePath, String str) throws IOException {
		return create(filePath, str, true);
	}

	public static long create(String filePath, byte[] buf) throws IOException {
		return create(filePath, buf, true);
	}


	/**
	 * Encodes with the platform default charset, so the returned count is bytes written, which can
	 * exceed str.length() for non-ASCII text.
	 */
	public static long create(String filePath, String str, boolean debug) throws IOException {
		if (debug)
			LOG.fine("[SysUtil]create ["+filePath+"][" + str.length() +"]");
		FileOutputStream fout = null;
		String [] pathList = null;
		// A relative path's directories are made from the working directory.
		String tmp = filePath.startsWith(File.separator) ? "" : ".";
		byte[] buf = str.getBytes();
		pathList = getPathList(filePath);

		// Only parent components are visited; the last token is the file name. Each prefix adds
		// File.separator, so "/a/b/c.txt" makes "/a" and then "/a/b", and "a/b/c.txt" "./a" and "./a/b".
		for (int i=0; i<pathList.length-1; i++) {
			tmp += File.separator + pathList[i];

			if ( !existFile(tmp, debug)) {
				if (makeDir(tmp) == false) 
					throw new FileNotFoundException("[IOExceptin][create] Cannot create directory ["+tmp+ "]");
			}
		} // end of for

		try {
			// FileOutputStream truncates an existing file, so the old content is fully replaced.
			fout = new FileOutputStream(filePath);
			fout.write(buf, 0, buf.length);
			return buf.length;
		} catch(IOException ie) {
			throw ie;
		} catch(Exception e) {
			throw new IOException(e.getMessage());
		} finally {
			if (fout != null)
				try {
					fout.close();
				} catch (Exception ee) {}
			fout = null;
		}		
	}

	/**
	 * Same directory preparation and write as the String form, but the bytes are written as given.
	 */
	public static long create(String filePath, byte[] buf, boolean debug) throws IOException {
		if (debug)
			LOG.fine("[SysUtil]create ["+filePath+"]");
		FileOutputStream fout = null;
		String [] pathList = null;
		String tmp = filePath.startsWith(File.separator) ? "" : ".";
		pathList = getPathList(filePath);

		for (int i=0; i<pathList.length-1; i++) {
			tmp += File.separator + pathList[i];

			if ( !existFile(tmp, debug)) {
				if (makeDir(tmp) == false) 
					throw new FileNotFoundException("[IOExceptin][create] Cannot create directory ["+tmp+ "]");
			}
		} // end of for

		try {
			fout = new FileOutputStream(filePath);
			fout.write(buf, 0, buf.length);
			return buf.length;
		} catch(IOException ie) {
			throw ie;
		} catch(Exception e) {
			throw new IOException(e.getMessage());
		} finally {
			if (fout != null)
				try {
					fout.close();
				} catch (Exception ee) {}
			fout = null;
		}		
	}


	public static long copyFile(String srcPath, String tarPath) throws IOException {
		return copyFile(srcPath, tarPath, false);
	}

	/**
	 * A directory is copied entry by entry through recursion to tarPath plus the entry name, and
	 * the returned counts are summed; an empty source directory returns 0 and creates nothing at
	 * the target.
	 */
	public static long copyFile(String srcPath, String tarPath, boolean debug) throws IOException {

		if (debug)
			LOG.fine("[SysUtil]copyFile ["+srcPath+"]["+tarPath+"]");
		FileInputStream fin = null;
		FileOutputStream fout = null;
		String [] pathList = null;
		String tmp = "";

		int available = 0;
		byte[] buf = null;

		if (existFile(srcPath, debug) == false) {
			throw new FileNotFoundException("[FileNotFoundException] file not found ["+srcPath+"]");
		}
		File srcFile = new File(srcPath);

		if (srcFile.isDirectory()) {
			String[] fList = srcFile.list();
			for (int j=0; j<fList.length; j++) {
			    // The canonical source path is used for the child, while the target keeps the
			    // caller's form of tarPath.
			    available += copyFile(srcFile.getCanonicalPath()+File.separator+fList[j], 
                               tarPath+File.separator+fList[j], debug);
			}
		} else {
		    pathList = getPathList(tarPath);
		    tmp = tarPath.startsWith(File.separator) ? "" : ".";
		    // As in create, parent directories are rebuilt before the target is opened.
		    for (int i=0; i<pathList.length-1; i++) {
			    tmp += File.separator + pathList[i];

			    if ( !existFile(tmp, debug)) {
				    if (!makeDir(tmp, debug))
					    throw new IOException("[IOExceptin][mkdir] Cannot create directory ["+tmp+ "]");
			    }
		    } // end of for

		    try {
			    fin = new FileInputStream(srcPath);
			    fout = new FileOutputStream(tarPath);
			    // For a FileInputStream, available gives the bytes left in the file, so at open it
			    // serves as the file size.
			    available = fin.available();

				// For example a 2,000,000-byte file takes the chunked loop, while a 500-byte file
				// is read into one 500-byte buffer.
				if (available > BUFFER_LIMIT) {
					int len = 0;
					buf = new byte[1024];					
					while ((len = fin.read(buf)) != -1) {
						fout.write(buf, 0, len);
					}
				} else {
					buf = new byte[available];
					// readNBytes stops early only at end of file, and len is what is written, so a
					// file that shrank after available was taken is not padded.
					int len = fin.readNBytes(buf, 0, available);
					fout.write(buf, 0, len);
				}
		    } catch(IOException ie) {
			    throw ie;
		    } catch(Exception e) {
			    throw new IOException(e.getMessage());
		    } finally {
			    if (fin != null)
				    try {fin.close();} catch (Exception ee) {}
			    fin = null;
			    if (fout != null)			
				    try {fout.close();} catch (Exception eee) {}

			    fout = null;
		    }				
		}
		// For a single file this is the size reported at open, not a count of bytes written by the
		// loop.
		return available;


	}

	/** 
	 * Returns the entries of the given directory, or null if it does not exist or is not a directory.
	 */
	public static String[] list(String path) {
        String[] result = null;

		if (existFile(path, false) == false) {
			return result;
		}
		File srcFile = new File(path);
		if (srcFile.isDirectory()) {
			return srcFile.list();
		}
		else {
			return result;
		}
	}


	/**
	 * renameTo signals failure by returning false rather than throwing, and no target directories
	 * are created first.
	 */
	public static boolean moveFile(String srcPath, String tarPath) throws IOException {
		File srcFile = new File(srcPath);
		File tarFile = new File(tarPath);
		return srcFile.renameTo(tarFile);
	}

	public static boolean moveFile(String srcPath, String tarPath, boolean debug) throws IOException {

		if (debug)
			LOG.fine("[SysUtil]moveFile ["+srcPath+"]["+tarPath+"]");
		File file = new File(srcPath);
		File tarFile = new File(tarPath);
		return file.renameTo(tarFile);
	}

	public static boolean delete(String filePath) throws IOException {
		return delete(filePath, true);
	}

	/**
	 * Directories are refused; that IOException is caught below and rethrown with the same
	 * message. A missing file gives false.
	 */
	public static boolean delete(String filePath, boolean debug) throws IOException {
		if (debug)
			LOG.fine("[SysUtil]delete ["+filePath+"]");
		try {
			File file = new File(filePath);
			if (file.isDirectory()) 				
				throw new IOException("[IOException] can not delete directory. [" + filePath +"]");
			return file.delete();
		} catch(Exception e) {
			throw new IOException(e.getMessage());
		}

	}

	public static boolean makeDir(String filePath) throws IOException {
		return makeDir(filePath, true);
	}

	/**
	 * mkdirs also creates missing parents; it returns false both on failure and when the directory
	 * already exists.
	 */
	public static boolean makeDir(String filePath, boolean debug) throws IOException {
		if (debug)
			LOG.fine("[SysUtil]makeDir ["+filePath+"]");
		try {
			File directory = new File(filePath);
			return directory.mkdirs();
		} catch(Exception e) {
			throw new IOException(e.getMessage());
		}

	}

	/**
	 * Logs even without a debug flag; the result is a 14-digit string from year to second in the
	 * JVM default time zone.
	 */
	public static String getLastModified(String filePath) throws IOException {
		LOG.fine("[SysUtil]getLastModified ["+filePath+"]");
		if (existFile(filePath) == false) {
			throw new FileNotFoundException("[FileNotFoundException] file not found [" + filePath + "]");
		}

		File file = new File(filePath);
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			return format.format(new Date(file.lastModified()));
		} catch(Exception e)  {
			throw new IOException(e.getMessage());
		}
	}

	public static long getFileLength(String filePath) throws IOException {
		return getFileLength(filePath, true);
	}

	/**
	 * A missing file gives -1 instead of an exception, so callers can tell it apart from an empty
	 * file of length 0.
	 */
	public static long getFileLength(String filePath, boolean debug) throws IOException {
		long length=-1;

		if (debug)
			LOG.fine("[SysUtil]getFileLenght ["+filePath+"]");

		if (existFile(filePath, false) == true) {
			try {
				File file = new File(filePath);
				length = file.length();
				if(debug)
					LOG.fine("["+length+"]");
			} catch (Exception e) {
				throw new IOException(e.getMessage());
			}
		}

		return length;
	}

	/**
	 * StringTokenizer drops empty tokens, so "/a//b/" gives ["a", "b"]; the leading separator is
	 * lost, which is why callers rebuild the prefix with "" or ".".
	 */
	public static String [] getPathList(String filePath) {
		StringTokenizer token = new StringTokenizer(filePath, File.separator);
		String [] list = new String[token.countTokens()];
		int i=0;
		while( token.hasMoreTokens() ) {
			list[i] = token.nextToken();
			i++;
		}
		return list;
	}

	public static void makeDirAll(String filePath) throws IOException {
	    makeDirAll(new File(filePath));
	}

	/**
	 * Only parent components are created, never the last one: makeDirAll("a/b/c") makes ./a and
	 * ./a/b but not c, and an existing path returns at once.
	 */
	public static void makeDirAll(File file) throws IOException {
	
	    if (file.exists()) return;

		String [] pathList = getPathList(file.getPath());
		String tmp = file.getPath().startsWith(File.separator) ? "" : ".";

		for (int i=0; i<pathList.length-1; i++) {
			tmp += File.separator + pathList[i];
			LOG.fine("tmp ==> " + tmp);

			// The single-argument forms log, so each step of this loop writes fine-level entries.
			if ( !existFile(tmp) ) {
				if (makeDir(tmp) == false) {
					throw new IOException("[IOExceptin][create] Cannot create directory ["+tmp+ "]");
				}
			}
		} // end of for	
	}

	public static String getFileName(String dir) {

		// Returns only the last path component, e.g. "c.txt" for "a/b/c.txt".
		return new File(dir).getName();
	}
    /**
     * Returns null when the path is not a directory or the listing fails; otherwise entries are
     * sorted by name with String.compareTo, which is case-sensitive.
     */
    public static File[] getListFiles(String path)throws Exception
    {
        File[] files = null;
        File directory = new File(path);
        if(directory.isDirectory())
        {
            files = directory.listFiles();
            if(files!=null)
                Arrays.sort(files,new Comparator<Object>()
                {
                    public int compare(Object o1,Object o2)
                    {
                        return ((File)o1).getName().compareTo(((File)o2).getName());
                    }
                });
        }
        return files;
    }
}
