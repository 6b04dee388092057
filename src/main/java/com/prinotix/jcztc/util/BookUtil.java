/*
 * Deserializes one LocalBook from a file and returns null on any failure.
 */
package com.prinotix.jcztc.util;

import com.prinotix.jcztc.model.LocalBook;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class BookUtil {
	

	public static LocalBook readBookFromFile(File filePath) {
		try {
			ObjectInputStream ois = new ObjectInputStream( 
				        new FileInputStream(filePath)) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					// Only LocalBook and String may be resolved. Any other class name in the
					// stream throws InvalidClassException, which the outer catch turns into a null
					// result.
					String name = desc.getName();
					if (!LocalBook.class.getName().equals(name)
							&& !String.class.getName().equals(name)) {
						throw new InvalidClassException(name, "Unexpected class in book file");
					}
					return super.resolveClass(desc);
				}
			}; 
			  Object obj = ois.readObject(); 
			  ois.close(); 
			  // A stream whose top-level object is a String also yields null.
			  if(obj instanceof LocalBook){
				  return (LocalBook) obj;
			  }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
