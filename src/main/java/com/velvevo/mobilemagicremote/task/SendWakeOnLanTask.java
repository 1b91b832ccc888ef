/*
 * Builds a Wake-on-LAN magic packet from the MAC address in App and sends it over UDP on a
 * background thread, then shows the outcome as a toast. sendWakeOnLan checks the MAC and starts
 * the task. doInBackground returns a message string, and onPostExecute displays it. The packet
 * goes to two broadcast addresses on port 9.
 */
package com.velvevo.mobilemagicremote.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.velvevo.mobilemagicremote.App;
import com.velvevo.mobilemagicremote.R;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class SendWakeOnLanTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "SendWakeOnLanTask";
    private final Context context;

    public SendWakeOnLanTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // The static MAC is read again on the worker thread; null returns with nothing sent.
        if (App.sMacAddress == null) {
            return null;
        }

        // Magic packet: six 0xFF bytes followed by the MAC address repeated 16 times
        final byte[] macBuffer = new byte[6];
        final byte[] msg = new byte[102];

        try {
            String[] macArray = App.sMacAddress.split(":");
            int i = 0;
            for (String macStr : macArray) {
                macBuffer[i] = (byte) Integer.parseInt(macStr, 16);
                // Header bytes are set in the same loop, one per colon-separated part;
                // AA:BB:CC:DD:EE:FF gives macBuffer {0xAA..0xFF} and msg[0..5] = 0xFF.
                msg[i] = (byte) 0xff;
                i++;
            }
        } catch (NumberFormatException e) {
            return context.getString(R.string.wrong_mac_address_format);
        }

        // Copies land at offsets 6, 12, … 96, which is 16 copies filling 6 + 96 = 102 bytes.
        for (int i = 6; i < msg.length; i += macBuffer.length) {
            System.arraycopy(macBuffer, 0, msg, i, macBuffer.length);
        }

        DatagramSocket socket = null;
        // Success text is set first; the catch overwrites it.
        String result = context.getString(R.string.power_on_was_sent);

        try {
            InetAddress broadcastAddress = InetAddress.getByName(BROADCAST_ADDRESS);
            DatagramPacket packet;
            packet = new DatagramPacket(msg, msg.length, broadcastAddress, PORT);
            socket = new DatagramSocket();
            socket.send(packet);
            Log.d(TAG, "PowerOn was sent");
			
			// The same socket and payload are reused; if the first send throws, this second send
			// is skipped.
			broadcastAddress = InetAddress.getByName(BROADCAST_ADDRESS2);
            packet = new DatagramPacket(msg, msg.length, broadcastAddress, PORT);
            socket.send(packet);
            Log.d(TAG, "PowerOn2 was sent");


        } catch (IOException e) {
            e.printStackTrace();
            result = e.toString();
        }
        // This runs after success or IOException; socket stays null if the failure came before it
        // was created.
        if (socket != null) {
            socket.close();
        }

        // The error replaces the success message when a send failed.
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
    }
	
    /**
     * A missing MAC shows a long toast here without starting the task.
     */
    public static void sendWakeOnLan(Context context) {
        if (App.sMacAddress == null) {
            Toast.makeText(context, R.string.mobile_tv_on_no_mac_is_set,
                    Toast.LENGTH_LONG).show();
        } else {
            new SendWakeOnLanTask(context).execute();
        }
    }

    /**
     * Both addresses are read once, at class initialization, falling back to the defaults when the
     * properties are unset.
     */
    private static final String BROADCAST_ADDRESS  = System.getProperty("wol.address.1", "192.168.0.255");
	private static final String BROADCAST_ADDRESS2 = System.getProperty("wol.address.2", "192.168.1.255");
    private static final int PORT = 9;
}
