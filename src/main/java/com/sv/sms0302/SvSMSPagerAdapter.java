/*
 * An Activity subclass that adds no members of its own.
 */
package com.sv.sms0302;

import android.app.Activity;

public class SvSMSPagerAdapter extends Activity {

}
