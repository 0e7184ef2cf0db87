/*
 * Declares the platform services the network code calls: buffer sizes of stream and datagram
 * sockets, opening and connecting datagram sockets, filling packets, and naming, listing and
 * reopening transfer files. It holds no state, so calls may come in any order. The temp-file
 * methods only pick a name, so the caller must create the file before writing to it.
 */
package RenvaVio;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * The platform's socket options, datagram sockets and transfer files, as the network components
 * use them (NetFileSupport gives the plain Java SE ones).
 */
public interface SocketFileSupport {
	boolean supportsSocketOptions(DatagramSocket socket);

	void setSendBufferSize(Socket socket, int size) throws SocketException;

	void setReceiveBufferSize(Socket socket, int size) throws SocketException;

	DatagramSocket createDatagramSocket(InetAddress address, int port, boolean reuseAddress) throws IOException;

	void connectDatagramSocket(DatagramSocket socket, InetAddress address, int port) throws IllegalArgumentException, SecurityException;

	void setDatagramReceiveBufferSize(DatagramSocket socket, int size) throws SocketException;

	void setDatagramSendBufferSize(DatagramSocket socket, int size) throws SocketException;

	/**
	 * offset and length pick the slice of data the packet carries, and the slice must lie inside
	 * the array.
	 */
	void setPacketData(DatagramPacket packet, byte[] data, int offset, int length);

	/** A free name for a temporary file in the working directory; the file is not created. */
	File createTempFile() throws ConnectorException;

	/** A free name for a temporary file in the folder; the file is not created. */
	File createTempFileIn(String folder) throws ConnectorException;

	File[] getFileList();

	/** Opens a file to go on writing at the offset, keeping only its first offset bytes. */
	RandomAccessFile openFileAtOffset(String fileName, long offset) throws IOException;
}
