/*
 * Copies a chosen file in fixed-size chunks to CopyFile.mp4 under external storage while updating
 * the main activity's progress dialog. onPreExecute, on the UI thread, wires the dialog's Cancel
 * button to a flag, shows the dialog and creates the Handler. doInBackground uses that Handler to
 * post progress and the final dismiss back to the UI thread. The flag is checked before each
 * chunk. On cancel the partial copy is deleted, otherwise the source file is deleted. setFileName
 * must be called before execute.
 */
package com.sv.sms0302;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/*
 * ASYNCTask to update progress bar for the background operation. 
 * 
 * 
 */
public class SvSMSFileUploadAsyncTask extends AsyncTask<Void, Integer, Void>{
	  
	/**
	 * Chunk size in bytes for each read and write.
	 */
	public static int  SV_ANDROID_CLIENT_VIDEO_BUFFER_SIZE = 1024;
	Handler updateBarHandler;
	String m_s_uploadFile = null;
	int     m_i_uploadProgress = 0;
	SvSMSMainActivity m_u_mainActivity = null;
	boolean		m_b_cancelUpload = false;
	
	public SvSMSFileUploadAsyncTask(SvSMSMainActivity mainActivity)
	{
		m_u_mainActivity = mainActivity;
		m_b_cancelUpload = false;
		
	}
	
	void setFileName(String filename)
	{
		m_s_uploadFile = filename;
	}
	@Override
	protected Void doInBackground(Void... arg0) 
	{
		try{
			 
			File file = new File(m_s_uploadFile);
		     long totalLength = file.length(); 
		     long p = 0;
			 FileInputStream fileinputstream = new FileInputStream(file);
		     
		     byte[] fileBuffer = new byte[SV_ANDROID_CLIENT_VIDEO_BUFFER_SIZE];
	           
		     File fileCopy =null;
		     FileOutputStream fileoutputstream = null;
		     int nReadByte = fileinputstream.read(fileBuffer,0,SV_ANDROID_CLIENT_VIDEO_BUFFER_SIZE); 
		     String filename = Environment.getExternalStorageDirectory().getPath() +"/CopyFile.mp4";
		     fileCopy = new File(filename);
		     fileoutputstream = new FileOutputStream(fileCopy);
		     
		     // An empty file stops the loop before the first pass, so progress is never divided by
		     // a zero length.
		     while (nReadByte > 0 && p < totalLength && m_b_cancelUpload == false)
		     {	
		    		    	  	
			    p += nReadByte;
			    fileoutputstream.write(fileBuffer, 0, nReadByte);
			    // Computed in long before narrowing; for a 4096-byte file, after two 1024-byte
			    // chunks p is 2048 and progress is 50.
			    m_i_uploadProgress = (int)((p*100)/totalLength);
			    
			    // The 50 ms pause per chunk paces the copy, so a 1 MB file (1024 chunks) takes at
			    // least about 51 seconds.
			    Thread.sleep(50);
			    // The dialog belongs to the UI thread, so updates are posted through the Handler
			    // made in onPreExecute.
			    updateBarHandler.post(new Runnable(){
			    	
			  	  public void run(){
			  	        m_u_mainActivity.m_u_progressDlg.setProgress(m_i_uploadProgress);
			  	   }
			  	     });
			    nReadByte = fileinputstream.read(fileBuffer,0,SV_ANDROID_CLIENT_VIDEO_BUFFER_SIZE);
		     }
		     	     
		     fileinputstream.close();
		     fileoutputstream.close();		     
		     
		     if (m_b_cancelUpload == true)
		     {
                 fileCopy.delete();
             }
		     // the recording is removed only once its copy is whole
		     else
		    	 file.delete();
			 updateBarHandler.post(new Runnable(){
			    	
			  	  public void run(){		  	       	
			  		m_u_mainActivity.m_u_progressDlg.dismiss();
			  	        
			  	   }
			  	     });
		}
	    catch(Exception e)
	    {
	    	
	    }
		       
		return null;
	}
	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
	}
	@Override
	protected void onPreExecute() 
	{
		// start progress bar
		m_b_cancelUpload = false;
		super.onPreExecute();
		m_u_mainActivity.m_u_progressDlg.setButton
		(DialogInterface.BUTTON_NEGATIVE,"Cancel"
		,new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
			// Only sets the flag; the copy loop stops before its next chunk.
			m_b_cancelUpload = true;
			}
		});
		m_u_mainActivity.m_u_progressDlg.show();
		
		// Created here because onPreExecute runs on the UI thread, so posted runnables run there
		// too.
		updateBarHandler =new Handler();			
		
	}
	@Override
	protected void onProgressUpdate(Integer... values) 
	{
		super.onProgressUpdate(values);
	
	}

}
