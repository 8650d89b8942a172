/*
 * A view that shows one live camera stream and controls it. initialize takes the site's address,
 * port and user name from the application's server site manager, builds the connection string, and
 * connects the capture object on a background thread. newFrameRecvd decodes each frame on its
 * caller's thread, asks for a redraw and waits until onDraw has painted the frame into an
 * off-screen bitmap. onSizeChanged creates that bitmap, so it must run before any frame is drawn.
 * Each frame re-arms a 10-second timer, and if it fires, reconnectToCamera reconnects.
 */
package com.sv.sms0302;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SvSMSLiveVideoWindow extends View {
    /**
     * Largest horizontal travel, in pixels, between touch down and touch up that still counts as a
     * tap in onTouchEvent.
     */
    static final int MIN_DISTANCE = 50;
    private float downX;
    String m_u_ipAddress;
    RelativeLayout.LayoutParams m_u_params;
    String m_u_password;
    SvSMSServerStreamInfo m_u_streamInfo;
    String m_u_userName;
    private Canvas m_u_savedCanvas = null;
    private Bitmap m_u_savedBitmap = null;
    SvSMSAndroidClientApplicationData m_u_application = null;
    long m_u_lastTouchTime = 0;
    Boolean m_b_fullScreen = true;
    String m_u_connectionString = "";
    int m_i_videoWindowIndex = 0;
    SvSMSVSCTechnoYenStream m_u_videoCapture = null;
    Bitmap m_u_currBitmap = null;
    /**
     * Handshake between the frame thread and onDraw: newFrameRecvd clears it for each frame, and
     * onDraw sets it once the frame is in the off-screen bitmap.
     */
    volatile boolean m_b_displayDone = false;
    int m_i_viewWidth = 0;
    int m_i_viewHeight = 0;
    boolean m_b_reconnecting = false;
    /**
     * Starts true, so onDraw shows "No Video" until a connect thread finishes; close sets it
     * again, which also ends the wait in newFrameRecvd.
     */
    volatile boolean m_b_disconnected = true;
    /**
     * When false, reconnectToCamera only re-arms its timer and does not reconnect.
     */
    boolean m_b_continueRecvFrame = true;
    Rect m_u_bitmapRect = null;
    int m_i_displayWidth = 0;
    int m_i_displayHeight = 0;
    int m_i_origWidth = 0;
    int m_i_origHeight = 0;
    /**
     * Height of the empty band above the scaled video, which is half of the view height left over
     * after the video.
     */
    int m_i_videoY = 0;
    boolean m_b_prevEventComplete = true;
    Paint m_u_paint = null;
    Matrix m_u_matrix = null;
    int m_i_portNumber = 0;
    private ReconnectHandler mReConnHandler = new ReconnectHandler();
    private InvalidateHandler mInvalidateHandler = new InvalidateHandler();
    private float upX;
    SvSMSMainActivity m_u_parent;

    public SvSMSLiveVideoWindow(Context a_u_context, int a_i_videoWindowIndex, SvSMSMainActivity a_u_parent) {
        super(a_u_context);
        // Alpha is zero, so the view itself paints nothing behind the video; setWillNotDraw(false)
        // makes sure onDraw is called.
        setBackgroundColor(0x00FFFFFF);
        setWillNotDraw(false);
        this.m_u_parent = a_u_parent;
        this.m_i_videoWindowIndex = a_i_videoWindowIndex;
        this.m_u_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setDrawingCacheEnabled(true);
        this.m_u_matrix = new Matrix();
    }

    public void reconnectToCamera() {
        // Sets the reconnecting flag first, so the posted redraw shows "Reconnecting...." until
        // newFrameRecvd clears it on the next frame.
        if (this.m_b_continueRecvFrame) {
            this.m_b_reconnecting = true;
            this.m_u_videoCapture.disconnect();
            postInvalidate();
            new Thread() {
                public void run() {
                    SvSMSLiveVideoWindow.this.m_u_videoCapture.connectToCamera(SvSMSLiveVideoWindow.this.m_u_userName, SvSMSLiveVideoWindow.this.m_u_connectionString, SvSMSLiveVideoWindow.this.m_b_fullScreen);
                    SvSMSLiveVideoWindow.this.m_b_disconnected = false;
                }
            }.start();
        }
        // The timer is re-armed even when reconnection is disabled, so the check repeats every 10
        // seconds until close removes it.
        this.mReConnHandler.sleep(10000);
    }

    public void initialize(SvSMSAndroidClientApplicationData a_u_application, int a_i_siteIndex, int a_i_streamIndex) {
        this.m_u_application = a_u_application;
        // If the site did not connect, nothing changes and the window keeps its previous stream or
        // none.
        if (this.m_u_application.m_u_serverSiteMgr.m_u_serverSite[a_i_siteIndex].m_b_connectionSuccess) {
            this.m_u_streamInfo = this.m_u_application.m_u_serverSiteMgr.m_u_serverSite[a_i_siteIndex].m_u_videoStreamsInfo[a_i_streamIndex];
            // A capture object is reused across calls; the old connection is dropped before the
            // new details are set.
            if (this.m_u_videoCapture == null) {
                this.m_u_videoCapture = new SvSMSVSCTechnoYenStream();
            } else {
                this.m_u_videoCapture.disconnect();
            }
            this.m_u_userName = this.m_u_application.m_u_serverSiteMgr.m_u_serverSite[a_i_siteIndex].m_u_userName;
            this.m_u_ipAddress = this.m_u_application.m_u_serverSiteMgr.m_u_serverSite[a_i_siteIndex].m_u_ipAddress;
            this.m_i_portNumber = this.m_u_application.m_u_serverSiteMgr.m_u_serverSite[a_i_siteIndex].m_i_portNumber;
            // For example, host "cam", channel 3 and port 8000 give "cam:3:8000".
            this.m_u_connectionString = this.m_u_ipAddress + ":" + this.m_u_streamInfo.m_c_channelID + ":" + this.m_i_portNumber;
            this.m_u_videoCapture.initialize(this);
            new Thread() {
                public void run() {
                    SvSMSLiveVideoWindow.this.m_u_videoCapture.connectToCamera(SvSMSLiveVideoWindow.this.m_u_userName, SvSMSLiveVideoWindow.this.m_u_connectionString, SvSMSLiveVideoWindow.this.m_b_fullScreen);
                    SvSMSLiveVideoWindow.this.m_b_disconnected = false;
                }
            }.start();
        }
    }

    /**
     * Has three states: disconnected shows "No Video", reconnecting shows "Reconnecting....", and
     * otherwise the off-screen bitmap is copied to the screen.
     */
    protected void onDraw(Canvas canvas) {
        if (this.m_b_disconnected) {
            this.m_u_paint.setTextSize(12.0f);
            this.m_u_paint.setColor(Color.WHITE);
            canvas.drawText("No Video", 10.0f, 15.0f, this.m_u_paint);
            return;
        }
        if (!this.m_b_reconnecting) {
            this.m_u_paint.setColor(Color.BLUE);
            // A new frame is scaled only once, and later redraws reuse the saved bitmap without
            // scaling again.
            if (!this.m_b_displayDone && this.m_u_currBitmap != null) {
                double aspectRatio = (double) this.m_i_origWidth / this.m_i_origHeight;
                int scaledHeight = (int) (this.m_i_viewWidth / aspectRatio);
                int offsetY = (this.m_i_viewHeight - scaledHeight) / 2;
                // Example: a 640x480 frame in a 480-wide view (height forced to 360) gives scale
                // 0.75 and scaledHeight 360. The y-scale -0.75 maps rows 0..480 to 0..-360, and
                // the translation by 360 brings them back to 360..0.
                float scale = (float) this.m_i_viewWidth / this.m_i_origWidth;
                // The frame arrives bottom-up, so it is flipped vertically while scaling.
                this.m_u_matrix.setScale(1.0f * scale, scale * -1.0f);
                this.m_u_matrix.postTranslate(0.0f, scaledHeight + offsetY);
                if (this.m_b_fullScreen && this.m_i_videoY > 0) {
                    this.m_u_paint.setTextSize(12.0f);
                    this.m_u_paint.setColor(Color.BLACK);
                    canvas.drawText(this.m_u_streamInfo.m_c_channelName + "[ " + this.m_u_streamInfo.m_c_channelDescr + " ]", 10.0f, 15.0f, this.m_u_paint);
                }
                this.m_u_savedCanvas.drawBitmap(this.m_u_currBitmap, this.m_u_matrix, this.m_u_paint);
                // Releases the frame thread waiting in newFrameRecvd.
                this.m_b_displayDone = true;
            }
            canvas.drawBitmap(this.m_u_savedBitmap, this.m_u_bitmapRect, this.m_u_bitmapRect, null);
        } else {
            this.m_u_paint.setTextSize(12.0f);
            this.m_u_paint.setColor(Color.WHITE);
            canvas.drawText("Reconnecting....", 10.0f, 15.0f, this.m_u_paint);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                this.upX = event.getX();
                // Only a tap (travel of 50 px or less) while not in full screen changes the mode;
                // swipes are ignored. Returning true consumes every touch.
                if (!(Math.abs(this.downX - this.upX) > MIN_DISTANCE) && !this.m_b_fullScreen) {
                    this.m_b_fullScreen = true;
                }
                break;
        }
        return true;
    }

    public void newFrameRecvd(byte[] a_u_buf, int a_i_len) {
        try {
            Bitmap temp = BitmapFactory.decodeByteArray(a_u_buf, 0, a_i_len);
            // Cleared even if decoding fails: any data arriving means the connection is alive.
            this.m_b_reconnecting = false;
            if (temp != null) {
                this.m_u_currBitmap = temp;
                this.m_b_displayDone = false;
                this.m_i_origWidth = this.m_u_currBitmap.getWidth();
                this.m_i_origHeight = this.m_u_currBitmap.getHeight();
                boolean a_b_invalidate = false;
                int newDisplayWidth = this.m_i_viewWidth;
                // Example: view width 480 with a 1280x720 frame gives height 480*720/1280 = 270
                // and, in the 360-high view, videoY (360-270)/2 = 45.
                int newDisplayHeight = (this.m_i_viewWidth * this.m_i_origHeight) / this.m_i_origWidth;
                if (!(newDisplayWidth == this.m_i_displayWidth && newDisplayHeight == this.m_i_displayHeight)) {
                    a_b_invalidate = true;
                    this.m_i_displayHeight = newDisplayHeight;
                    this.m_i_displayWidth = newDisplayWidth;
                    this.m_i_videoY = (this.m_i_viewHeight - this.m_i_displayHeight) / 2;
                }
                // A size change needs a full redraw; otherwise only the video area is invalidated,
                // through the handler, so invalidate runs on the thread that built the view.
                if (a_b_invalidate) {
                    postInvalidate();
                } else {
                    this.mInvalidateHandler.sleep(1);
                }
                // wait until onDraw has shown this frame, or the window is closed
                while (!this.m_b_displayDone && !this.m_b_disconnected) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Outside full screen an extra 50 ms pause is added per frame, which lowers the
                // frame rate.
                if (!this.m_b_fullScreen) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Pushes the reconnect deadline 10 seconds past this frame. An exception earlier in
            // the method skips this step.
            this.mReConnHandler.sleep(10000);
        } catch (Exception e) {
            // A frame that fails is dropped silently.
        }
    }

    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        this.m_i_viewWidth = width;
        this.m_i_viewHeight = height;
        // The width is capped at the display width, and the height is then forced to 4:3 whatever
        // the real height is; for example, width 800 gives height 600.
        int screenwidth = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        if (this.m_i_viewWidth > screenwidth) {
            this.m_i_viewWidth = screenwidth;
        }
        this.m_i_viewHeight = (this.m_i_viewWidth * 3) / 4;
        // The old buffer is recycled before a new one of the new size is created.
        if (this.m_u_savedBitmap != null) {
            this.m_u_savedBitmap.recycle();
        }
        this.m_u_savedCanvas = new Canvas();
        this.m_u_savedBitmap = Bitmap.createBitmap(this.m_i_viewWidth, this.m_i_viewHeight, Bitmap.Config.ARGB_8888);
        this.m_u_savedCanvas.setBitmap(this.m_u_savedBitmap);
        // Used as both source and destination rectangle in onDraw, so the buffer is copied 1:1 at
        // the top-left.
        this.m_u_bitmapRect = new Rect(0, 0, this.m_u_savedBitmap.getWidth(), this.m_u_savedBitmap.getHeight());
    }

    /**
     * Does nothing if initialize never created a capture object. It removes pending timer messages
     * so no reconnect or partial redraw happens after closing.
     */
    void close() {
        if (this.m_u_videoCapture != null) {
            this.m_u_videoCapture.disconnect();
            this.m_b_disconnected = true;
            this.mReConnHandler.removeMessages(0);
            this.mInvalidateHandler.removeMessages(0);
            postInvalidate();
        }
    }

    void stopReceivingFrames() {
        // Also stops timer-driven reconnects, since reconnectToCamera checks this flag.
        this.m_b_continueRecvFrame = false;
        if (this.m_u_videoCapture != null) {
            this.m_u_videoCapture.stopReceivingFrames();
        }
    }

    void startReceivingFrames() {
        this.m_b_continueRecvFrame = true;
        if (this.m_u_videoCapture != null) {
            this.m_u_videoCapture.startReceivingFrames();
        }
    }

    /**
     * After this, onDraw must not draw the saved bitmap again until onSizeChanged creates a new
     * one.
     */
    public void destroy() {
        if (this.m_u_savedBitmap != null) {
            this.m_u_savedBitmap.recycle();
        }
    }

    /**
     * Watchdog: sleep removes any pending message before posting, so at most one is queued and
     * each call moves the deadline later.
     */
    class ReconnectHandler extends Handler {
        public void handleMessage(Message msg) {
            SvSMSLiveVideoWindow.this.reconnectToCamera();
        }

        public void sleep(long delayMillis) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }

    /**
     * Invalidates only the region from the top to the bottom of the video, using the sizes set in
     * newFrameRecvd.
     */
    class InvalidateHandler extends Handler {
        public void handleMessage(Message msg) {
            SvSMSLiveVideoWindow.this.invalidate(new Rect(0, 0, SvSMSLiveVideoWindow.this.m_i_displayWidth, SvSMSLiveVideoWindow.this.m_i_videoY + SvSMSLiveVideoWindow.this.m_i_displayHeight));
        }

        public void sleep(long delayMillis) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }

    /**
     * The pan, tilt and zoom calls forward to the capture object and need initialize to have
     * created it.
     */
    public void ptzLeft() {
        this.m_u_videoCapture.ptzLeft();
    }

    public void ptzRight() {
        this.m_u_videoCapture.ptzRight();
    }

    public void ptzUp() {
        this.m_u_videoCapture.ptzUp();
    }

    public void ptzDown() {
        this.m_u_videoCapture.ptzDown();
    }

    public void ptzZoomIn() {
        this.m_u_videoCapture.ptzZoomIn();
    }

    public void ptzZoomOut() {
        this.m_u_videoCapture.ptzZoomOut();
    }

    public void ptzStop() {
        this.m_u_videoCapture.ptzStop();
    }

    /**
     * Returns true as soon as the save thread starts, before the file is written; failures while
     * writing are only printed.
     */
    public boolean takeSnapshot() {
        if (this.m_u_currBitmap != null) {
            new Thread() {
                public void run() {
                    OutputStream fout = null;
                    // Timestamp in day, month, year, hour, minute, second order, so snapshots
                    // taken in different seconds get different names.
                    String filePath = new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date());
                    if (!new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "VMSClient").exists()) {
                        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "VMSClient").mkdir();
                    }
                    File imageFile = new File(SvSMSAndroidClientApplicationData.m_u_snapshotDir + "/Live_" + SvSMSLiveVideoWindow.this.m_u_streamInfo.m_c_channelName + "_" + filePath + ".png");
                    try {
                        fout = new FileOutputStream(imageFile);
                        // Applies the same scale-and-flip matrix as onDraw, so the saved image
                        // matches what was shown.
                        Bitmap scaledImageBitmap = Bitmap.createBitmap(SvSMSLiveVideoWindow.this.m_u_currBitmap, 0, 0, SvSMSLiveVideoWindow.this.m_u_currBitmap.getWidth(), SvSMSLiveVideoWindow.this.m_u_currBitmap.getHeight(), SvSMSLiveVideoWindow.this.m_u_matrix, false);
                        scaledImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                        fout.flush();
                        fout.close();
                        MediaScannerConnection.scanFile(SvSMSLiveVideoWindow.this.getContext(), new String[]{imageFile.getPath()}, new String[]{"image/png"}, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        try { if (fout != null) fout.close(); } catch (Exception ce) {}
                    }
                }
            }.start();
            return true;
        }
        Toast.makeText(getContext(), "Screenshot not saved.Video not available.", Toast.LENGTH_LONG).show();
        return false;
    }
}
