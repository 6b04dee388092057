/*
 * Deserializes one object from a file and returns it only if it is a LocalBook; any error is
 * printed and gives null.
 */
package com.prinotix.syzx.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

public class BookUtil {
	/**
	 * 从文件中读取序列化的LocalBook，失败或类型不符时返回null
	 * 
	 * @param filePath 文件
	 * @return 读取到的LocalBook
	 */
	public static LocalBook readBookFromFile(File filePath) {
		try {
			ObjectInputStream in = new ObjectInputStream(
					new FileInputStream(filePath));
			Object object = in.readObject();
			in.close();
			// A file holding some other serialized type is not an error; it falls through to null.
			if (object instanceof LocalBook) {
				return (LocalBook) object;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
