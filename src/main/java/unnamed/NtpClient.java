package unnamed;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;

/**
 * Simple SNTP client class for retrieving network time from an NTP server
 * 
 */
public class NtpClient
{	
  /**
   * Tries to contact the server specified in 'host' and computes the current time from the server's answer.
   * @return the current time according to the server, or <code>null</code> on failure
   */
  public static Date queryNetworkTime()
  {
    // sntp timeserver; the system properties snapform.ntp.host and snapform.ntp.port override it
    final String host = System.getProperty("snapform.ntp.host", "tick.usno.navy.mil");
    final int port = Integer.getInteger("snapform.ntp.port", 123).intValue();
    
    Date _result = null;
    DatagramSocket socket = null;
    
    try
    {
      // Send request
      socket = new DatagramSocket();
      InetAddress address = InetAddress.getByName(host);
      byte[] buf = new NtpPacket().toBytes();
      // 123 is the standard NTP port.
      DatagramPacket packet = new DatagramPacket(buf, buf.length, address, port);

      // Set the transmit timestamp *just* before sending the packet
      NtpPacket.writeTimeStamp(packet.getData(), 40, (System.currentTimeMillis()/1000.0) + 2208988800.0);

      socket.setSoTimeout(5000);			
      socket.send(packet);

      // Get response
      packet = new DatagramPacket(buf, buf.length);
      socket.receive(packet);

      socket.close();
      
      double destinationTimestamp = (System.currentTimeMillis()/1000.0) + 2208988800.0;

      // Process response	
      NtpPacket msg = new NtpPacket(packet.getData());
      // The standard offset ((T2 - T1) + (T3 - T4)) / 2, which cancels a symmetric network delay.
      double localClockOffset = ((msg.receiveTimestamp - msg.originateTimestamp) + (msg.transmitTimestamp - destinationTimestamp)) / 2;	

      // Use the offset in whole seconds to calculate and return
      // our best guess of the current time according to the NTP server
      long localClockOffsetMs = (long) (localClockOffset);           
      long now = System.currentTimeMillis();   
      _result = new Date(now+localClockOffsetMs*1000);
    }
    catch (Exception _excp)
    {
      System.err.println(_excp.getMessage());
    }
    finally
    {
      if (socket != null)
        socket.close();
    }
    
    return _result;
    
  }
}
