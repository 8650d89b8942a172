/*
 * A SurfaceView that records the device camera to an MPEG-4 file and shows a preview on its own
 * surface while recording. startCapturingVideo opens a camera if none is held, rotates the preview
 * 90 degrees above ECLAIR_MR1, unlocks the camera and gives it to a new MediaRecorder;
 * stopCapturingVideo undoes these steps in reverse. If the surface is destroyed during a
 * recording, the recording is stopped.
 */
package com.sv.sms0302;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class SvSMSVideoCapture  extends SurfaceView implements SurfaceHolder.Callback
{
	private SurfaceHolder holder;
	public Context        context;
    private MediaRecorder recorder;
    private Camera camera = null;

    public SvSMSVideoCapture(Context context)
    {
        super(context);
        this.init();
    }
    

    public void init()
    {
        try
        {
            holder = this.getHolder();
            holder.addCallback(this);
            // Push-buffer type lets older platform versions show camera preview on this surface;
            // newer versions ignore the call.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    // answers whether the recording has started
    public boolean startCapturingVideo(String p_u_videoFileForCapturingVideo)
    {
       try
       {
    	   //Only one camera can be open at any point of time; it is released in stopCapturingVideo.
    	   if(camera == null)
    	   {
    		   // getCameraInstance returns null if no camera could be opened; the next call then
    		   // throws, and the catch block returns false.
    		   camera = getCameraInstance();
    	   }
           if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ECLAIR_MR1)
           {
               this.camera.setDisplayOrientation(90);
           }
            
           // The camera must be unlocked before setCamera so the media recorder can take it over.
           camera.unlock();
         
           
           recorder = new MediaRecorder();
           recorder.setCamera(camera);
           recorder.setPreviewDisplay(holder.getSurface());
           

           // MediaRecorder needs this order: source, then output format, then file and encoder,
           // then prepare and start; setting the encoder before the format throws
           // IllegalStateException.
           recorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
           recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
           recorder.setOutputFile(p_u_videoFileForCapturingVideo);
           recorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);

           recorder.prepare();
           recorder.start();
           return true;
       }
        catch(Exception ex)
       {
        ex.printStackTrace();
        // frees the recorder and the camera, so that they can be taken again
        if (recorder != null)
        {
            recorder.release();
            recorder = null;
        }
        if (camera != null)
        {
            camera.release();
            camera = null;
        }
        return false;
      }
    }

    public void stopCapturingVideo()
    {
        try
        {
            try
            {
                recorder.stop();
            }
            catch(RuntimeException ex)
            {
                // stopped before any frame was recorded
                ex.printStackTrace();
            }
            // reset comes before lock so the camera is handed back from the recorder; both are
            // then released and nulled, so the next start opens a fresh camera.
            recorder.reset();
            camera.lock();
            recorder.release();
            camera.release();
            recorder     = null;
            camera       = null;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }   
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
    	// Stops only while a recorder is held, because stopCapturingVideo uses both the recorder
    	// and the camera.
    	if (recorder != null)
    	{
    		stopCapturingVideo();
    	}
    }
    
    /**
     * Opens the first back-facing camera, returning null instead of throwing when it is busy or
     * absent.
     */
    private Camera getCameraInstance()
    {
    	Camera opencamera = null;
    	try
    	{
    		opencamera = Camera.open();
    	}
    	catch(Exception ex)
    	{
    	}
    	
    	return opencamera;
    }
    

    public void cleanup()
    {
    }
}
