/*
 * Starts CABLService when the device has booted, with the action that tells it to restore CABL.
 */
package com.qualcomm.cabl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CABLBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent("com.qualcomm.cabl.intent.action.BOOT_COMPLETED", null,
                                        context, CABLService.class));
    }
}
