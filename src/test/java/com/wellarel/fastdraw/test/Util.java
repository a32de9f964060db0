/*
 * Lists the classes of a package that can be found through the context class loader, then filters
 * them by directly implemented interface. Each resource URL for the package is handled either as a
 * jar, whose entries are scanned and loaded right away, or as a directory that is kept for a
 * second pass, which loads each .class file inside it. Load failures surface as
 * ClassNotFoundException.
 */
package com.wellarel.fastdraw.test;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class Util
	{
	/**
	 * Scans all classes accessible from the context class loader which belong to the given package.
	 *
	 * @param packageName The base package
	 * @return The classes
	 * @throws ClassNotFoundException
	 */
	public static List<Class> getClassesForPackage(String packageName) throws ClassNotFoundException
		{
		List<Class> classes = new ArrayList<Class>();
		// Get a File object for the package
		ArrayList<File> directories = new ArrayList<File>();
		try
			{
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			if(classLoader == null)
				{
				throw new ClassNotFoundException("Can't get class loader.");
				}

			// Ask for all resources for the packageName
			Enumeration<URL> resources = classLoader.getResources(packageName.replace('.', '/'));

			while(resources.hasMoreElements())
				{
				URL res = resources.nextElement();
				if(res.getProtocol().equalsIgnoreCase("jar"))
					{
					JarURLConnection conn = (JarURLConnection)res.openConnection();
					JarFile jar = conn.getJarFile();
					List<JarEntry> jarList = Collections.list(jar.entries());
					for(JarEntry e : jarList)
						{
						// Jar entry names use slashes, so the prefix test uses the package path.
						// The prefix also matches entries in subpackages, while names containing $
						// (nested classes) are left out.
						if(e.getName().startsWith(packageName.replace('.', '/')) &&
						   e.getName().endsWith(".class") &&
						   !e.getName().contains("$"))
							{
							// Turns slashes into dots and strips the six characters of .class, so
							// com/a/B.class becomes com.a.B.
							String className = e.getName().replace("/", ".").substring(0, e.getName().length() - 6);
							System.out.println(className);
							classes.add(Class.forName(className));
							}
						}
					}
				else
					{
					// Resource paths are URL-encoded, so for example %20 in a folder name is
					// decoded to a space before the path is used as a File.
					directories.add(new File(URLDecoder.decode(res.getPath(), "UTF-8")));
					}
				}
			}
		catch(NullPointerException x)
			{
			throw new ClassNotFoundException(packageName + " does not appear to be a valid package (Null pointer exception)");
			}
		catch(UnsupportedEncodingException encex)
			{
			throw new ClassNotFoundException(packageName + " does not appear to be a valid package (Unsupported encoding)");
			}
		catch(IOException ioex)
			{
			throw new ClassNotFoundException("IOException was thrown when trying to get all resources for " + packageName);
			}

		for(File directory : directories)
			{
			if(directory.exists())
				{
				// Get the list of the files contained in the package
				String[] files = directory.list();

				for(String file : files)
					{
					// Only .class files directly inside the directory are loaded; subdirectories
					// are not entered.
					if(file.endsWith(".class"))
						{
						// removes the .class extension
						classes.add(Class.forName(packageName + '.' + file.substring(0, file.length() - 6)));
						}
					}
				}
			else
				{
				throw new ClassNotFoundException(packageName + " (" + directory.getPath() + ") does not appear to be a valid package");
				}
			}
		return classes;
		}

	public static List<Class> getClassessOfInterface(String packageName, Class iface)
		{
		List<Class> result = new ArrayList<Class>();

		try
			{
			for(Class<?> clazz : Util.getClassesForPackage(packageName))
				{
				// Matches only interfaces declared directly on the class, not ones inherited from
				// a superclass or a superinterface.
				if(Arrays.asList(clazz.getInterfaces()).contains(iface))
					{
					result.add(clazz);
					}
				}
			}
		catch(ClassNotFoundException e)
			{
			// A scan failure is only printed; result is then empty, because the class list is
			// obtained before any class is checked.
			System.out.println("huh?");
			}
		return result;
		}
	}
