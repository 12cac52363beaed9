/*
 * Talks to ppd, the post-processing daemon that runs CABL, over its reserved local socket: one text
 * line a command, answered "success" or "failure". startCABL starts at the level in hw.cabl.level.
 * A command asked before run() has connected waits for it about as long as CABLService does.
 */
package com.qualcomm.cabl;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.SystemClock;
import android.util.Log;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class CABLDaemonConnector implements Runnable {
    private BufferedReader mIn;
    private OutputStream mOut;
    private volatile boolean mConnected;

    @Override
    public void run() {
        try {
            LocalSocket socket = new LocalSocket();
            socket.connect(new LocalSocketAddress("ppd", LocalSocketAddress.Namespace.RESERVED));
            mIn = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            mOut = socket.getOutputStream();
            mConnected = true;
        } catch (IOException e) {
            Log.e("CABL", "Failed to connect to ppd: " + e);
        }
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean startCABL() {
        return sendCommand("startCABL");
    }

    public boolean stopCABL() {
        return sendCommand("stopCABL");
    }

    public boolean setCABLLevel(String level) {
        return sendCommand("setCABLLevel " + level);
    }

    public void setCABLStateOnResume(boolean status) {
        if (status) {
            startCABL();
        } else {
            stopCABL();
        }
    }

    private synchronized boolean sendCommand(String command) {
        int tryCount = 0;
        while (!mConnected && ++tryCount < 1000) {
            SystemClock.sleep(5);
        }
        if (!mConnected) {
            return false;
        }
        try {
            mOut.write((command + "\n").getBytes());
            return "success".equals(mIn.readLine());
        } catch (IOException e) {
            Log.e("CABL", command + " failed: " + e);
            return false;
        }
    }
}
