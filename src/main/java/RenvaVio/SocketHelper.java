/*
 * Declares the socket, datagram, multicast and file operations that a platform implementation
 * supplies. The rest of the code uses it to set timeouts, buffer sizes and TTLs, create bound
 * sockets and reach files and paths without calling platform APIs directly.
 */
package RenvaVio;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketException;

/*
	Socket and file system operations that are supplied per platform.
*/

interface SocketHelper 
{
	boolean isDatagramBound(DatagramSocket socket);
	
	void setSocketTimeout(Socket socket, int milliseconds) throws SocketException;
	
	int getSocketTimeout(Socket socket) throws SocketException;
	
	void setSocketReceiveBuffer(Socket socket, int size) throws SocketException;
	
	int getSocketReceiveBuffer(Socket socket) throws SocketException;
	
	/**
	 * reuseAddress is passed with the bind address and port, so reuse can be chosen when the
	 * socket is created.
	 */
	DatagramSocket createDatagramSocket(InetAddress address, int port, boolean reuseAddress) throws IOException;
	
	void connectDatagram(DatagramSocket socket, InetAddress address, int port) throws IllegalArgumentException, SecurityException;
	
	void setDatagramTimeout(DatagramSocket socket, int milliseconds) throws SocketException;
	
	int getDatagramReceiveBuffer(DatagramSocket socket) throws SocketException;
	
	void setDatagramReceiveBuffer(DatagramSocket socket, int size) throws SocketException;
	
	int getDatagramSendBuffer(DatagramSocket socket) throws SocketException;
	
	MulticastSocket createMulticastSocket(InetAddress address, int port, boolean reuseAddress) throws IOException;
	
	void setMulticastTtl(MulticastSocket socket, int value) throws IOException;
	
	int getMulticastTtl(MulticastSocket socket) throws IOException;
	
	/**
	 * Points the packet at the slice of buffer given by offset and length.
	 */
	void setPacketData(DatagramPacket packet, byte[] buffer, int offset, int length);
	
	/**
	 * File lookups report failure through ExceptionText rather than IOException.
	 */
	File getCacheDirectory() throws ExceptionText;
	
	File getFileByName(String name) throws ExceptionText;
	
	String readTextFile(String fileName) throws IOException;
	
	String buildPath(String volume, String path, String name);
	
	File[] listRootFiles();
	
	RandomAccessFile openRandomAccess(String volume, long size) throws IOException;	
}
