/*
 * Holds a base path and offers small file helpers: creating a directory or file under it, copying
 * a stream into a file, and reading a file fully into memory. File names are joined to mFilePath
 * by plain string concatenation, so the base path needs its own trailing separator. The upload
 * readers treat mFilePath itself as the file to read, not as a directory.
 */
package com.mi.mobile.patient.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MSFile {
	private String mFilePath;
	/**
	 * Copy buffer size for write2SDFromInput, 4096 bytes.
	 */
	private int FILESIZE = 4 * 1024;

	public MSFile(String filePath) {
		super();
		this.mFilePath = filePath;
	}

	public File createSDFile(String fileName) throws IOException {
		// For example, "/data/dir/" + "a.txt" gives "/data/dir/a.txt"; without the trailing slash
		// it would give "/data/dira.txt".
		File file = new File(mFilePath + fileName);
		// createNewFile returns false when the file already exists; that result is ignored and the
		// file is returned either way.
		file.createNewFile();
		return file;
	}

	public File createSDDir() {
		File dir = new File(mFilePath);
		// mkdir creates only the last path level, and its result is ignored.
		dir.mkdir();
		return dir;
	}

	public boolean isFileExist(String fileName) {
		File file = new File(mFilePath + fileName);
		return file.exists();
	}

	/**
	 * Returns null if the directory or file could not be created, or if copying failed; a partly
	 * written file is then deleted. The caller owns and closes input.
	 */
	public File write2SDFromInput(String path, String fileName,
			InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			// The path argument is not used; the directory and file both come from mFilePath.
			createSDDir();
			file = createSDFile(fileName);
			output = new FileOutputStream(file);
			byte buffer[] = new byte[FILESIZE];
			int length;
			// Copying stops when read returns 0 or -1.
			while ((length = (input.read(buffer))) > 0) {
				output.write(buffer, 0, length);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			if (file != null) {
				file.delete();
				file = null;
			}
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}
	
	/*返回byte数据流*/
	public OutputStream fileToUpload() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The whole file is buffered in memory before the stream is returned.
		InputStream input = new FileInputStream(mFilePath);
		byte[] buffer = new byte[50 * 1024];// 50K的缓冲区
		int count = 0;
		while ((count = input.read(buffer)) != -1) {
			bos.write(buffer, 0, count);
		}
		if (input != null) {
			input.close();
		}
		return bos;
	}
	
	/*返回byte数据*/
	public byte[] fileToUploadByte() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		InputStream input = new FileInputStream(mFilePath);
		byte[] buffer = new byte[50 * 1024];// 50K的缓冲区
		int count = 0;
		while ((count = input.read(buffer)) != -1) {
			bos.write(buffer, 0, count);
		}
		if (input != null) {
			input.close();
		}
		return bos.toByteArray();
	}

	/**
	 * Decodes the collected bytes with the platform default charset. On a read error the bytes
	 * read so far are still returned.
	 */
	public static String fileToUpload(InputStream input) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		String upLoad = null;
		byte[] buffer = new byte[50 * 1024];// 50K的缓冲区
		int count = 0;
		try {
			while ((count = input.read(buffer)) != -1) {
				bos.write(buffer, 0, count);
			}
			if (input != null) {
				input.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		upLoad = bos.toString();
		return upLoad;
	}
}
