/*
 * A dialog for choosing a site, a camera and a start date and time for playback. onCreate fills
 * the site spinner with connected sites and the camera spinner with the channels of site 0.
 * Choosing a site rebuilds the camera list for it. Go builds a Calendar from the pickers, passes
 * the selected names to the playback window and closes the dialog.
 */
package com.sv.sms0302;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class SvSMSPlaybackSettingsDialog extends Dialog {
    Calendar m_u_currentTime;
    String m_u_cameraID;
    Button m_u_goButton = null;
    Spinner m_u_cameraNameSpinner = null;
    Spinner m_u_siteSelectSpinner = null;
    TimePicker m_u_startTimePicker;
    DatePicker m_u_startDatePicker;
    Calendar m_u_startPlaybackTime;
    Context m_u_context;
    List<String> m_u_cameraNameList = new ArrayList();
    SvSMSAndroidClientApplicationData m_u_application = null;
    SvSMSPlaybackVideoWindow m_u_playbackWindow = null;

    public SvSMSPlaybackSettingsDialog(Context a_u_context, SvSMSPlaybackVideoWindow a_u_playbackWindow) {
        super(a_u_context);
        this.m_u_context = a_u_context;
        this.m_u_playbackWindow = a_u_playbackWindow;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.m_u_application = (SvSMSAndroidClientApplicationData) this.m_u_context.getApplicationContext();
        List<String> siteNames = new ArrayList<>();
        // Only sites that connected are listed; "No Server" is shown when there are none.
        if (this.m_u_application.m_u_serverSiteMgr.m_i_numSites == 0) {
            siteNames.add("No Server");
        } else {
            for (int i = 0; i < this.m_u_application.m_u_serverSiteMgr.m_i_numSites; i++) {
                if (this.m_u_application.m_u_serverSiteMgr.m_u_serverSite[i].m_b_connectionSuccess) {
                    siteNames.add(this.m_u_application.m_u_serverSiteMgr.m_u_serverSite[i].m_s_siteName);
                }
            }
            // no site is connected
            if (siteNames.isEmpty()) {
                siteNames.add("No Server");
            }
        }
        List<String> cameraNames = new ArrayList<>();
        // The first camera list always comes from site 0, whether or not that site connected.
        if (this.m_u_application.m_u_serverSiteMgr.m_i_numSites == 0) {
            cameraNames.add("No Cameras");
        } else if (this.m_u_application.m_u_serverSiteMgr.m_u_serverSite[0].m_i_numChannels == 0) {
            cameraNames.add("No Cameras");
        } else {
            for (int i = 0; i < this.m_u_application.m_u_serverSiteMgr.m_u_serverSite[0].m_i_numChannels; i++) {
                cameraNames.add(this.m_u_application.m_u_serverSiteMgr.m_u_serverSite[0].m_u_videoStreamsInfo[i].m_c_channelName);
            }
        }
        this.m_u_startDatePicker = (DatePicker) findViewById(R.id.startDate);
        this.m_u_startTimePicker = (TimePicker) findViewById(R.id.startTime);
        this.m_u_cameraNameSpinner = (Spinner) findViewById(R.id.spinnerVideoCams);
        this.m_u_siteSelectSpinner = (Spinner) findViewById(R.id.spinnerSite);
        this.m_u_goButton = (Button) findViewById(R.id.buttonGo);
        Calendar curTime = Calendar.getInstance();
        // The default start is the same clock time one day earlier.
        curTime.add(Calendar.DATE, -1);
        this.m_u_startDatePicker.updateDate(curTime.get(Calendar.YEAR), curTime.get(Calendar.MONTH), curTime.get(Calendar.DAY_OF_MONTH));
        this.m_u_startTimePicker.setCurrentHour(curTime.get(Calendar.HOUR_OF_DAY));
        this.m_u_startTimePicker.setCurrentMinute(curTime.get(Calendar.MINUTE));
        this.m_u_startTimePicker.setIs24HourView(true);
        // Sorting means spinner positions no longer match site indexes, so the listener finds the
        // site by name.
        Collections.sort(siteNames);
        Collections.sort(cameraNames);
        this.m_u_cameraNameSpinner.setAdapter(new ArrayAdapter(this.m_u_context, android.R.layout.simple_spinner_item, cameraNames));
        this.m_u_siteSelectSpinner.setAdapter(new ArrayAdapter(this.m_u_context, android.R.layout.simple_spinner_item, siteNames));
        this.m_u_siteSelectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View arg1, int arg2, long arg3) {
                List cameraNameList = new ArrayList();
                int siteIdx = -1;
                String selectedSiteName = SvSMSPlaybackSettingsDialog.this.m_u_siteSelectSpinner.getSelectedItem().toString();
                int i = 0;
                while (true) {
                    if (i >= SvSMSPlaybackSettingsDialog.this.m_u_application.m_u_serverSiteMgr.m_i_numSites) {
                        break;
                    } else if (SvSMSPlaybackSettingsDialog.this.m_u_application.m_u_serverSiteMgr.m_u_serverSite[i].m_s_siteName.compareToIgnoreCase(selectedSiteName) == 0) {
                        siteIdx = i;
                        break;
                    } else {
                        i++;
                    }
                }
                if (siteIdx >= 0) {
                    if (SvSMSPlaybackSettingsDialog.this.m_u_application.m_u_serverSiteMgr.m_u_serverSite[siteIdx].m_b_connectionSuccess) {
                        // With zero channels the loop below adds nothing, so "No Cameras" is the
                        // only entry.
                        if (SvSMSPlaybackSettingsDialog.this.m_u_application.m_u_serverSiteMgr.m_u_serverSite[siteIdx].m_i_numChannels == 0) {
                            cameraNameList.add("No Cameras");
                        }
                        for (int j = 0; j < SvSMSPlaybackSettingsDialog.this.m_u_application.m_u_serverSiteMgr.m_u_serverSite[siteIdx].m_i_numChannels; j++) {
                            cameraNameList.add(SvSMSPlaybackSettingsDialog.this.m_u_application.m_u_serverSiteMgr.m_u_serverSite[siteIdx].m_u_videoStreamsInfo[j].m_c_channelName);
                        }
                    } else {
                        cameraNameList.add("Not Connected");
                    }
                    Collections.sort(cameraNameList);
                    ArrayAdapter arrayAdapter = new ArrayAdapter(SvSMSPlaybackSettingsDialog.this.m_u_context, android.R.layout.simple_spinner_item, cameraNameList);
                    SvSMSPlaybackSettingsDialog.this.m_u_cameraNameSpinner.setAdapter(arrayAdapter);
                    arrayAdapter.notifyDataSetChanged();
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        this.m_u_goButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Calendar startTime = Calendar.getInstance();
                // Seconds are set to 0, but the milliseconds keep the current time's value from
                // getInstance. Names rather than indexes are passed, so a placeholder entry is
                // passed through unchanged.
                startTime.set(SvSMSPlaybackSettingsDialog.this.m_u_startDatePicker.getYear(), SvSMSPlaybackSettingsDialog.this.m_u_startDatePicker.getMonth(), SvSMSPlaybackSettingsDialog.this.m_u_startDatePicker.getDayOfMonth(), SvSMSPlaybackSettingsDialog.this.m_u_startTimePicker.getCurrentHour(), SvSMSPlaybackSettingsDialog.this.m_u_startTimePicker.getCurrentMinute(), 0);
                SvSMSPlaybackSettingsDialog.this.m_u_playbackWindow.startPlayback(SvSMSPlaybackSettingsDialog.this.m_u_siteSelectSpinner.getSelectedItem().toString(), SvSMSPlaybackSettingsDialog.this.m_u_cameraNameSpinner.getSelectedItem().toString(), startTime);
                SvSMSPlaybackSettingsDialog.this.dismissDlg();
            }
        });
    }

    public void dismissDlg() {
        dismiss();
    }
}
