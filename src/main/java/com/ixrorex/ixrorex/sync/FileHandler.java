/*
 * Line-based text file access: openFile creates the file if needed, then opens it for reading when
 * the mode equals READ and for writing otherwise. getLine and appendLine use that stream, and
 * closeFile releases whichever streams are open.
 */
package com.ixrorex.ixrorex.sync;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class FileHandler implements IFileHandler
{
	public static final int READ = 0;
	
	BufferedReader reader;
	BufferedWriter writer;

	@Override
	public void openFile(String path, int modality) throws Exception
	{
		
		File file=new File(path);
		if(!file.exists())
			file.createNewFile();
		
		if (modality == READ )
		{
			reader= new BufferedReader(new FileReader(file));
		}
		else
		{
			// FileWriter without the append flag truncates an existing file, so write mode starts
			// from empty content.
			writer=new BufferedWriter( new FileWriter(file) );
		}
		
	}

	@Override
	public String getLine() throws Exception
	{
		return reader.readLine();
	}

	@Override
	public void closeFile() throws Exception
	{
		if(reader!=null)
		{
			reader.close();
			reader=null;
		}
		if(writer!=null)
		{
			writer.close();
			writer=null;
		}
	}

	@Override
	public void appendLine(String line) throws Exception
	{
		// Each call adds a newline, and the text may stay buffered until closeFile.
		writer.append(line+"\n");
	}

}
