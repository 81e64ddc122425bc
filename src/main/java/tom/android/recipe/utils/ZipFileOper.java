package tom.android.recipe.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipFileOper {

	/**
	 * Extracts only entries whose last path segment is listed in files, flat into the app's
	 * private files dir. Same-named entries overwrite each other, and errors are logged and
	 * thrown, so the caller does not count the pack as applied.
	 */
	public static void unzipToAppDir(Context ctx,File zipfile,String[] files) throws IOException{
		try(FileInputStream is = new FileInputStream(zipfile);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is))){
			ZipEntry ze;
			List<String> fileNeeded = Arrays.asList(files);
			while((ze=zis.getNextEntry())!=null){
				String entryName = ze.getName();
				if(ze.isDirectory()){
					zis.closeEntry();
					continue;
				}
				String fileName = entryName;
				String[] segms = entryName.split("/");
				
				// For example "a/b/x.csv" is stored as "x.csv".
				if(segms.length>1)
					fileName = segms[segms.length-1];
				
				if(!fileNeeded.contains(fileName)){
					zis.closeEntry();
					continue;
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try(FileOutputStream fout = ctx.openFileOutput(fileName, Context.MODE_PRIVATE)){
					byte[] buffer = new byte[1024];
					int count;
					// Copies up to 1024 bytes per read until the entry ends.
					while((count=zis.read(buffer))!=-1){
						baos.write(buffer,0,count);
						byte[] bytes = baos.toByteArray();
						fout.write(bytes);
						baos.reset();
					}
				}
				zis.closeEntry();
			}
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}}
