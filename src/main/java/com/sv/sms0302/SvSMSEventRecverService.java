/*
 * Keeps one event-receiving client for each enabled server site listed in the application object,
 * and holds the service in the foreground with a notification. Each start intent carries an action
 * string that onStartCommand maps to a mode. Start connects the clients and shows a status
 * notification. New event swaps in a notification describing the latest event. Add and delete
 * server reconcile m_u_eventVector against the site list by IP address, and stop closes every
 * client. When the service is destroyed while the application is in the background, and the user
 * did not stop it, it broadcasts to a restarter receiver.
 */
package com.sv.sms0302;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Vector;

public class SvSMSEventRecverService extends Service
{
    private static final String TAG = SvSMSEventRecverService.class.getSimpleName();
    private static int stateService;

    private int count = 0;
    // refreshes the foreground notification while the service runs
    private Handler handler = new Handler();

    /**
     * Application object, cast in onCreate; it supplies the server site list, the latest event and
     * the background flag used throughout.
     */
    SvSMSAndroidClientApplicationData m_u_appData = null;
    /**
     * Clients matched to sites by IP address; MAX_SITES is only the initial capacity, so the
     * Vector can still grow past it.
     */
    public Vector<SvSMSEventsReceiveClient> m_u_eventVector = new Vector<>(SvSMSAndroidClientApplicationData.MAX_SITES);

    private static final String NEW_EVENTS_CHANNEL_ID = "new_events_channel_id";

    private NotificationManager mNotificationManager;

    /**
     * Returning null means the service can only be started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        stateService = 0;

        // The cast succeeds only if the manifest declares SvSMSAndroidClientApplicationData as the
        // application class; otherwise it throws ClassCastException.
        m_u_appData = (SvSMSAndroidClientApplicationData) getApplicationContext();


    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Because START_STICKY is returned, the system may recreate the service after killing its
        // process and pass a null intent; the service then stops instead of reconnecting without
        // instructions.
        if (intent == null) {
            stopForeground(true);
            stopSelf();
            return Service.START_NOT_STICKY;
        }

        // 0: start, 1: new event, 2: add server, 3: delete server, 4: stop
        int i_serviceActMode = -1;

        // Any other action leaves the mode at -1, which reaches the default branch and stops the
        // service.
        switch(intent.getAction())
        {
            case "test.action.start":
                i_serviceActMode = 0;
                break;
            case "test.action.stop":
                i_serviceActMode = 4;
                break;
            case "test.action.newEvent":
                i_serviceActMode = 1;
                break;
            case "test.action.newServer":
                i_serviceActMode = 2;
                break;
            case "test.action.deleteServer":
                i_serviceActMode = 3;
                break;
        }



        switch (i_serviceActMode) {
            case 0:
            {
                Log.d(TAG, "Received user starts foreground intent");
                //delete all notifications before new notification is shown up
                mNotificationManager.cancelAll();

                connect();
                // Every notification uses id 8466503, so each startForeground call replaces the
                // single shown notification instead of adding another.
                startForeground(8466503,
                        prepareNotification());
                break;
            }
            // Replaces the status notification with one describing m_u_latestEvent; the clients
            // are left as they are.
            case 1: {
                startForeground(8466503,
                        prepareEventNotification());
                break;
            }
            // Modes 2 and 3 only reconcile the client list and do not touch the notification.
            case 2:
                updateEventClientsAndConnect();
                break;
            case 3:
                deleteEventClientsAndDisConnect();
                break;
            case 4:
                // Must be set before stopSelf so that onDestroy sees it and skips the restart
                // broadcast.
                m_b_stoppedByUser = true;
                disconnectAllEventClients();
                stopForeground(true);
                stopSelf();
                break;
            default:
                stopForeground(true);
                stopSelf();
                break;
        }

        return START_STICKY;
    }


    /**
     * Reconciles the clients, then posts a single refresh of the status notification 10000 ms
     * later; onDestroy removes that callback if it has not yet run.
     */
    private void connect() {
        updateEventClientsAndConnect();

        // refresh the foreground notification after 10 seconds
        handler.postDelayed(new Runnable() {
            public void run() {
                stateService = 10;
                startForeground(8466503,
                        prepareNotification());
            }
        }, 10000);

    }

    // set when the user stops the service; it is then not brought back
    private boolean m_b_stoppedByUser = false;

    /**
     * Walks the vector backwards so that removing index i_idx does not shift clients that are
     * still to be checked. A client is kept if its IP exactly equals any site's IP. Example:
     * clients for A and B with sites listing only A gives B closed and removed, A kept.
     */
    private void deleteEventClientsAndDisConnect() {
        //disconnect event start
        for (int i_idx=m_u_eventVector.size()-1;i_idx>=0;i_idx--){

            boolean b_addrMatch;
            b_addrMatch=false;

            for (int i_siteIdx = 0; i_siteIdx < m_u_appData.m_u_serverSiteMgr.m_i_numSites; i_siteIdx++) {
                if (m_u_eventVector.get(i_idx).m_u_ipAddress.compareTo(m_u_appData.m_u_serverSiteMgr.m_u_serverSite[i_siteIdx].m_u_ipAddress)==0) {
                    b_addrMatch = true;
                }
            }

            if (!b_addrMatch) {
                //the client's address is no longer in serverSites.. disconnect it!!
                m_u_eventVector.get(i_idx).closeClient();

                //delete client instance at vector
                m_u_eventVector.remove(i_idx);
            }

        }
        //disconnect event end

    }

    /**
     * Walks backwards for the same reason as above; null entries are skipped and stay in the
     * vector.
     */
    private void disconnectAllEventClients() {
        for (int i_idx = m_u_eventVector.size()-1; i_idx >= 0; i_idx--) {
            if (m_u_eventVector.get(i_idx) != null) {
                m_u_eventVector.get(i_idx).closeClient();
                m_u_eventVector.remove(i_idx);
            }

        }
    }

    /**
     * For each site up to m_i_numSites, searches the vector for a client with the same IP; the
     * break leaves i_vecIdx on the match. A matched client whose user name, port or site name
     * differs is disconnected, re-initialized and reconnected in place. An unmatched site gets a
     * new client only if m_b_siteEnabled. Example: a site's port changes from 8000 to 8001, so its
     * existing client reconnects to 8001.
     */
    private void updateEventClientsAndConnect() {
        int i_vecIdx;
        int i_siteIdx;

        //updateEventClients
        for (i_siteIdx = 0; i_siteIdx < m_u_appData.m_u_serverSiteMgr.m_i_numSites; i_siteIdx++) {
            //check if the event client is previously connected...

            boolean b_addrMatch;
            b_addrMatch = false;


            for (i_vecIdx = 0; i_vecIdx < m_u_eventVector.size(); i_vecIdx++ ) {
                if (m_u_eventVector.get(i_vecIdx).m_u_ipAddress.compareTo(m_u_appData.m_u_serverSiteMgr.m_u_serverSite[i_siteIdx].m_u_ipAddress)==0) {
                    b_addrMatch = true;
                    break;
                }
            }


            if (b_addrMatch) {
                //site is existing!!
                //if serversite's username/portnum/sitename is changed, need to reinitialize the event client and reconnect
                if (
                        m_u_eventVector.get(i_vecIdx).m_u_ipAddress.compareTo(m_u_appData.m_u_serverSiteMgr.m_u_serverSite[i_siteIdx].m_u_ipAddress) != 0 ||
                        m_u_eventVector.get(i_vecIdx).m_u_userName.compareTo(m_u_appData.m_u_serverSiteMgr.m_u_serverSite[i_siteIdx].m_u_userName) != 0 ||
                        m_u_eventVector.get(i_vecIdx).m_i_portNumber != m_u_appData.m_u_serverSiteMgr.m_u_serverSite[i_siteIdx].m_i_portNumber ||
                        m_u_eventVector.get(i_vecIdx).m_u_siteName.compareTo(m_u_appData.m_u_serverSiteMgr.m_u_serverSite[i_siteIdx].m_s_siteName) != 0
                        ) {

                    m_u_eventVector.get(i_vecIdx).disconnect();
                    m_u_eventVector.get(i_vecIdx).initializeClient(m_u_appData, m_u_appData.m_u_serverSiteMgr.m_u_serverSite[i_siteIdx].m_u_userName);
                    m_u_eventVector.get(i_vecIdx).connectEventClient(m_u_appData.m_u_serverSiteMgr.m_u_serverSite[i_siteIdx].m_u_ipAddress,
                            m_u_appData.m_u_serverSiteMgr.m_u_serverSite[i_siteIdx].m_i_portNumber,
                            m_u_appData.m_u_serverSiteMgr.m_u_serverSite[i_siteIdx].m_s_siteName);

                }

            }

            //if client event is not connected, new connection is added
            if (b_addrMatch==false && m_u_appData.m_u_serverSiteMgr.m_u_serverSite[i_siteIdx].m_b_siteEnabled) {
                //new connection trying
                SvSMSEventsReceiveClient newClient = new SvSMSEventsReceiveClient();
                // The client goes into the vector before initializeClient and connectEventClient
                // run.
                m_u_eventVector.add(newClient);
                newClient.initializeClient(m_u_appData, m_u_appData.m_u_serverSiteMgr.m_u_serverSite[i_siteIdx].m_u_userName);
                newClient.connectEventClient(m_u_appData.m_u_serverSiteMgr.m_u_serverSite[i_siteIdx].m_u_ipAddress,
                        m_u_appData.m_u_serverSiteMgr.m_u_serverSite[i_siteIdx].m_i_portNumber,
                        m_u_appData.m_u_serverSiteMgr.m_u_serverSite[i_siteIdx].m_s_siteName);
            }

        }
        //serverSite end

    }

    /**
     * Builds the status notification: the app name, a tap that opens the main activity, and a stop
     * button wired back to this service.
     */
    private Notification prepareNotification() {

        // Create notification channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only if absent, so repeated calls reuse it and keep any
            // settings the user changed.
            if (mNotificationManager.getNotificationChannel(NEW_EVENTS_CHANNEL_ID) == null) {
                CharSequence name = getString(R.string.text_name_notification);
                NotificationChannel mChannel = new NotificationChannel(NEW_EVENTS_CHANNEL_ID, name,
                        NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.enableVibration(false);
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }

        Intent intent = new Intent(this, SvSMSMainActivity.class);

        intent.setAction("test.action.main");

        // setFlags replaces all flags, so the version check below decides the final value.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // FLAG_ACTIVITY_CLEAR_TASK exists since API level 11
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }else{
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }



        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this intent's extras
        // instead of keeping the old ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        Intent stopIntent = new Intent(this, SvSMSEventRecverService.class);

        stopIntent.setAction("test.action.stop");

        // Tapping the stop button delivers test.action.stop to onStartCommand, which runs mode 4.
        PendingIntent pendingStopIntent = PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        // Create notification view and set intents
        RemoteViews rv = new RemoteViews(getPackageName(),
                R.layout.notification);

        rv.setOnClickPendingIntent(R.id.btn_stop, pendingStopIntent);


        // stop button is only shown while the application is in background
        if (m_u_appData.m_b_applicationInBG) {
            rv.setViewVisibility(R.id.btn_stop, View.VISIBLE);
        }
        else {
            rv.setViewVisibility(R.id.btn_stop, View.INVISIBLE);
        }


        rv.setTextViewText(R.id.tv_state, getString(R.string.app_name));


        NotificationCompat.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(this, NEW_EVENTS_CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(this);
        }

        builder.setContent(rv)
                .setSmallIcon(R.drawable.ic_launcher)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setOnlyAlertOnce(false)
                .setOngoing(false)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }

        Notification notification = builder.build();


        return notification;
    }

    /**
     * Builds the new-event notification from m_u_latestEvent with a custom sound. Any exception is
     * printed and the method returns null.
     */
    private Notification prepareEventNotification() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (mNotificationManager.getNotificationChannel(NEW_EVENTS_CHANNEL_ID) == null) {
                    CharSequence name = getString(R.string.text_name_notification);
                    NotificationChannel mChannel = new NotificationChannel(NEW_EVENTS_CHANNEL_ID, name,
                            NotificationManager.IMPORTANCE_DEFAULT);
                    mChannel.enableVibration(false);
                    mNotificationManager.createNotificationChannel(mChannel);
                }
            }

            Intent intent = new Intent(this, SvSMSMainActivity.class);

            // With no latest event, the intent keeps this action but carries no extras, and the
            // event text views stay unset.
            intent.setAction("test.action.click");

            Intent stopIntent = new Intent(this, SvSMSEventRecverService.class);

            stopIntent.setAction("test.action.stop");

            PendingIntent pendingStopIntent = PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Create notification view and set intents
            RemoteViews rv = new RemoteViews(getPackageName(),
                    R.layout.notification);

            rv.setOnClickPendingIntent(R.id.btn_stop, pendingStopIntent);


            rv.setTextViewText(R.id.tv_state, getString(R.string.app_name) + " New Event");

            //view inflate start
            if (m_u_appData.m_u_latestEvent != null) {
                // The lookup turns the event's site name and camera ID into a camera name, and
                // that name is what travels under PARAM_CAMERA_ID.
                String u_cameraName = m_u_appData.m_u_serverSiteMgr.getCameraNameFromSiteNameCamID(m_u_appData.m_u_latestEvent.getSiteName(), m_u_appData.m_u_latestEvent.getCameraID());
                intent.putExtra(SvSMSAndroidClientApplicationData.PARAM_CAMERA_ID, u_cameraName);
                intent.putExtra(SvSMSAndroidClientApplicationData.PARAM_SITE_NAME, m_u_appData.m_u_latestEvent.getSiteName());
                // Example: site "Lobby" and camera "Cam1" give "Lobby - Cam1".
                String line1 = m_u_appData.m_u_latestEvent.getSiteName() + " - " + u_cameraName;
                String line2 = m_u_appData.m_u_latestEvent.getEventType();
                String line3 = m_u_appData.m_u_latestEvent.getEventDisplayTimestamp();
                rv.setTextViewText(R.id.txtViewEventSiteCamera, line1);
                rv.setTextViewText(R.id.txtViewEventType, line2);
                rv.setTextViewText(R.id.txtViewEventTime, line3);
            }
            //view inflate end


            // stop button is only shown while the application is in background
            if (m_u_appData.m_b_applicationInBG) {
                rv.setViewVisibility(R.id.btn_stop, View.VISIBLE);
            }
            else {
                rv.setViewVisibility(R.id.btn_stop, View.INVISIBLE);
            }

            // Created only after the extras are added, so the PendingIntent carries the site and
            // camera of the latest event.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new NotificationCompat.Builder(this, NEW_EVENTS_CHANNEL_ID);
            } else {
                builder = new NotificationCompat.Builder(this);
            }

            // Points at the raw resource alertsound in this package; it is set on the builder and
            // again on the built notification's sound field.
            Uri soundUri = Uri.parse("android.resource://" + this.getPackageName() + "/raw/alertsound");

            builder
                    .setContent(rv)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setOnlyAlertOnce(false)
                    .setOngoing(false)
                    .setAutoCancel(true)
                    .setTicker("New event Received")
                    .setSound(soundUri)
                    .setContentIntent(pendingIntent);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            }

            Notification notification = builder.build();

            notification.sound = soundUri;


            return notification;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending ten-second refresh so it cannot call startForeground after the
        // service is destroyed.
        handler.removeCallbacksAndMessages(null);

        // ask the restarter to bring the service back while the application is in background, unless the user stopped it
        if (m_u_appData.m_b_applicationInBG && !m_b_stoppedByUser) {
            Intent broadcastIntent = new Intent();

            broadcastIntent.setAction("restartservice");

            broadcastIntent.setClass(this, SvSMSEventRecvServiceRestarter.class);

            this.sendBroadcast(broadcastIntent);
        }
    }

}
