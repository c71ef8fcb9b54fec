/*
 * Picks and creates the app's working directory, reports external storage capacity in megabytes,
 * wraps the app-private file API and copies a directory tree recursively. getSystemPath tries
 * /mnt/emmc first, then mounted external storage, then the app's internal files directory, and
 * creates the hidden .ZYZDZS folder inside the chosen place. The static helpers need no instance.
 * readFile, writeFile and removeFile use the Context given to the constructor and take plain names
 * inside the app's private file area.
 */
package com.welvotec.zyzdzs.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {
	private Context mContext = null;

	public static final String mSystemDir = ".ZYZDZS";
	public static final String mInCardDir = "/mnt/emmc";

	public static boolean existSDCard() {
		String state = Environment.getExternalStorageState();

		// Only the MEDIA_MOUNTED state counts; storage mounted read-only gives false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}

		return false;
	}

	public static boolean existInCard() {
		File dir = new File(mInCardDir);

		// The mere presence of the /mnt/emmc path decides this; it is not checked for being a
		// directory or writable.
		if (dir.exists()) {
			return true;
		}
		return false;
	}

	public static String getSystemPath(Context ctx) {
		String sysDir = null;

		if (existInCard()) {
			sysDir = mInCardDir + File.separator + mSystemDir
					+ File.separator;
		} else if (existSDCard()) {
			sysDir = Environment.getExternalStorageDirectory().getPath()
					+ File.separator + mSystemDir + File.separator;
		} else {
			sysDir = ctx.getFilesDir().getPath() + File.separator + mSystemDir
					+ File.separator;
		}

		// mkdir creates only the last path level; the returned path ends with a separator so
		// callers can append file names directly.
		File file = new File(sysDir);
		if (!file.exists()) {
			file.mkdir();
		}

		return sysDir;
	}

	public static long getSDFreeSize() {
		// 取得sdcard文件路径
		File path = Environment.getExternalStorageDirectory();
		// Free size is available blocks times block size in long, then divided down to whole MB;
		// for example, 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes, which becomes 3906
		// MB after truncation. It measures external storage even when getSystemPath chose
		// /mnt/emmc.
		StatFs sf = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = sf.getBlockSize();
		// 空闲的数据块的数量
		long freeBlocks = sf.getAvailableBlocks();
		// 返回SD卡空闲大小
		return (freeBlocks * blockSize) / 1024 / 1024; // 单位MB

	}

	public static long getSDAllSize() {
		// 取得sdcard文件路径
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = sf.getBlockSize();
		// 获取所有数据块数
		long allBlocks = sf.getBlockCount();
		// 返回SD卡大小
		return (allBlocks * blockSize) / 1024 / 1024; // 单位MB
	}

	public FileHelper(Context ctx) {
		mContext = ctx;
	}

	public InputStream readFile(String filePath) throws IOException {
		InputStream in = mContext.openFileInput(filePath);
		return in;
	}

	public OutputStream writeFile(String filePath) throws IOException {
		// MODE_PRIVATE replaces any existing file of that name instead of appending to it.
		OutputStream out = mContext.openFileOutput(filePath,
				Context.MODE_PRIVATE);
		return out;
	}

	public boolean removeFile(String fileName) {
		// False is returned when the file did not exist or could not be deleted.
		boolean ret = mContext.deleteFile(fileName);
		return ret;
	}

	// 复制文件夹里的文件
	public static boolean copyFileList(String fromFileName, String toFileName) {
		File fromfile = new File(fromFileName);
		File[] currentFiles;// 声明目录下所有的文件
		FileInputStream inBuff = null;
		DataInputStream inStream = null;
		DataOutputStream outStream = null;
		try { // 读入原文件
			currentFiles = fromfile.listFiles();
			for (int i = 0; i < currentFiles.length; i++) {
				if (!currentFiles[i].isDirectory()) {
					fromfile = new File(currentFiles[i].toString());
					inBuff = new FileInputStream(fromfile);
					inStream = new DataInputStream(inBuff);
					// Each target name is the destination path plus "//" plus the source file
					// name; the destination root must already exist, because only subdirectories
					// are created below.
					File topfile = new File(toFileName + "//"
							+ currentFiles[i].getName());
					FileOutputStream copyFile = new FileOutputStream(topfile);
					outStream = new DataOutputStream(copyFile);
					int value;
					// Copies one byte per read call until read returns -1 at end of file.
					while ((value = inStream.read()) != -1) {
						outStream.write(value);
					}
					inStream.close();
					outStream.close();
				} else {
					fromfile = new File(toFileName + "//"
							+ currentFiles[i].getName());
					// Creates the matching subdirectory and recurses into it; a false from any
					// nested copy stops the whole copy with false, and files copied so far stay in
					// place.
					fromfile.mkdir();
					if (!copyFileList(fromFileName + "//"
							+ currentFiles[i].getName(), toFileName + "//"
							+ currentFiles[i].getName())) {
						return false;
					}
				}
			}
		} catch (IOException e1) {
			// Any I/O error aborts the copy with false; the finally block still closes the streams
			// of the file that was open last.
			return false;
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException e) {
				System.out.println(e.toString());
			}
		}
		return true;
	}

}
