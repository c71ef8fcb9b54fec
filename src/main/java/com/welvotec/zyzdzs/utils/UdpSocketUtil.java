/*
 * Sends one text datagram to a host and port, then blocks for a single reply and returns it
 * trimmed, or a fixed timeout message on any failure; each call opens and closes its own socket,
 * so the class keeps no state between calls.
 */
package com.welvotec.zyzdzs.utils;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UdpSocketUtil {
    public String sendUdp(String serverIp, String serverPort,String data){

        String reply = "";
        DatagramSocket clientSocket=null;
        try {

            clientSocket = new DatagramSocket();
            InetAddress IPAddress = InetAddress.getByName(serverIp);
            byte[] receiveData = new byte[1024];
            byte[] sendData;
            Log.d("KKKK", "data="+data);
            sendData = data.getBytes();
            DatagramPacket sendPacket = new DatagramPacket(sendData,
                    sendData.length, IPAddress,
                    Integer.valueOf(serverPort));
            clientSocket.send(sendPacket);
            // The 30-second timeout covers only the wait for the reply, which is why it is set
            // after the send.
            clientSocket.setSoTimeout(30000);
            DatagramPacket receivePacket = new DatagramPacket(receiveData,receiveData.length);
            clientSocket.receive(receivePacket);
            // The string is built from the whole 1024-byte buffer, not just the received length,
            // so the unused tail decodes to zero chars; the trim() on return strips them.
            reply = new String(receivePacket.getData());
        } catch (Exception e) {
            // Reached for an unknown host, a non-numeric port, a send error or the receive timeout
            // alike, so callers cannot tell these cases apart.
            reply ="网络链接超时.";
        }finally {
            if (clientSocket != null) clientSocket.close();
        }
        return reply.trim();
    }
}
