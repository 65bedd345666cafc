/*
 * Walks the tree under the working directory, counting files and lines for Java, JSP, XML and
 * properties files, then prints totals and the largest Java file. main makes one recursive process
 * call from ROOT_DIR. process files each regular file by its extension into the static counters
 * and descends into directories. getLineCount reads each counted file and prints a progress line.
 * The counters are static and never reset, so a second main call in the same JVM adds to the first
 * totals.
 */
package com.evtenia.dpa.tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;

public class CodeInfo
{
	private static final File ROOT_DIR = new File(".");
	
	private static long javaLineCount = 0;
	private static int javaFileCount = 0;
	private static long jspLineCount = 0;
	private static int jspFileCount = 0;
	private static int propertiesFileCount = 0;
	private static long propertiesLineCount = 0;
	private static int xmlFileCount = 0;
	private static long xmlLineCount = 0;
	
	/**
	 * Stays null when no Java file has more than zero lines, because the update below needs a
	 * strictly larger count.
	 */
	private static File biggestJavaFile = null;
	private static int biggestJavaFileLineCount = 0;
	
	public static void main(String[] args) throws IOException
	{
		process(ROOT_DIR);
		
		System.out.println("Number of Java Files: " + javaFileCount);
		System.out.println("Number of lines: " + javaLineCount);
		System.out.println("Number of JSP Files: " + jspFileCount);
		System.out.println("Number of lines: " + jspLineCount);
		System.out.println("Number of Properties Files: " + propertiesFileCount);
		System.out.println("Number of lines: " + propertiesLineCount);
		System.out.println("Number of XML Files: " + xmlFileCount);
		System.out.println("Number of lines: " + xmlLineCount);
		System.out.println("Total Files: " + (javaFileCount + jspFileCount + propertiesFileCount + xmlFileCount));
		System.out.println("Total lines: " + (javaLineCount + jspLineCount + propertiesLineCount + xmlLineCount));
		
		System.out.println("Biggest Java File: " + biggestJavaFile);
		System.out.println("Biggest Java File Line Count: " + biggestJavaFileLineCount);
	}
	
	private static void process(File rootDir) throws IOException
	{
		if (rootDir.isFile())
		{
			String name = rootDir.getName();
			if(name.endsWith(".java"))
			{
				javaFileCount++;
				int lines = getLineCount(rootDir);
				javaLineCount += lines;
				
				// Strict comparison keeps the first file visited on a tie: of two 120-line files,
				// the earlier one stays.
				if(lines > biggestJavaFileLineCount)
				{
					biggestJavaFile = rootDir;
					biggestJavaFileLineCount = lines;
				}
			}
			else if(name.endsWith(".jsp"))
			{
				jspFileCount++;
				jspLineCount += getLineCount(rootDir);
			}
			else if(name.endsWith(".xml"))
			{
				xmlFileCount++;
				xmlLineCount += getLineCount(rootDir);
			}
			else if(name.endsWith(".properties"))
			{
				propertiesFileCount++;
				propertiesLineCount += getLineCount(rootDir);
			}
		}
		else if (rootDir.isDirectory())
		{
			// skip compiled classes under WEB-INF
			if (rootDir.getCanonicalPath().matches(".*\\\\WEB\\-INF\\\\classes.*"))
			{
				// The pattern above matches only backslash-separated canonical paths, such as
				// ...\WEB-INF\classes\..., and nothing beneath such a directory is scanned.
				return;
			}
			File[] files = rootDir.listFiles();
			// listFiles gives null when a directory can't be listed, and that directory is
			// skipped.
			if (files == null)
			{
				return;
			}
			for (File file : files)
			{
				process(file);
			}
		}
	}
	
	private static int getLineCount(File f)
	{
		System.out.print("Processing " + f + ": ");
		// On a read failure the stack trace is printed and the lines counted so far are returned,
		// so an unreadable file still counts as one file.
		int count = 0;
		LineNumberReader lnr = null;
		try
		{
			lnr = new LineNumberReader(new FileReader(f));
			while (lnr.readLine() != null)
			{
				count++;
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (lnr != null)
			{
				try { lnr.close(); } catch(IOException e) {e.printStackTrace();}
			}
		}
		System.out.println(count + " lines found");
		return count;		
	}
}
