/*
 * Supplies file and socket helpers built on plain java.io and java.net. Each socket tuning and
 * connect call is a no-op, and datagram sockets are bound directly to the given local address and
 * port. The temporary-file helpers only pick an unused name derived from the calling thread's hash
 * code; they do not create the file. openFileAtOffset prepares a file for writing from a byte
 * position, cutting off existing content beyond it by way of a renamed copy whose suffix comes
 * from the shared static counter.
 */
package RenvaVio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

public class NetFileSupport implements SocketFileSupport {
    /**
     * Shared by all instances and incremented on each truncating open, so successive renamed
     * copies get different suffixes.
     */
    static int fileCounter = 0;

    public NetFileSupport() {
    }

    @Override
    public boolean supportsSocketOptions(DatagramSocket socketobj) {
        return false;
    }

    @Override
    public void setSendBufferSize(Socket socketobj, int newbufsize)
            throws SocketException {
    }

    @Override
    public void setReceiveBufferSize(Socket socketobj, int newbufsize)
            throws SocketException {
    }

    @Override
    public DatagramSocket createDatagramSocket(InetAddress localinet, int localport, boolean software2)
            throws IOException {
        // The software2 flag is not used; the socket is bound immediately, with the port first and
        // the address second as DatagramSocket expects.
        return new DatagramSocket(localport, localinet);
    }

    @Override
    public void connectDatagramSocket(DatagramSocket socketobj, InetAddress remoteinet, int port)
            throws IllegalArgumentException, SecurityException {
    }

    @Override
    public void setDatagramReceiveBufferSize(DatagramSocket socketobj, int newbufsize)
            throws SocketException {
    }

    @Override
    public void setDatagramSendBufferSize(DatagramSocket socketobj, int newbufsize)
            throws SocketException {
    }

    @Override
    public void setPacketData(DatagramPacket packet, byte[] data, int offset, int length) {
        // Copies only the requested slice into a new array, so the packet's data starts at index 0
        // and is separate from the caller's buffer.
        byte[] newdata = new byte[length];
        System.arraycopy(data, offset, newdata, 0, length);
        packet.setData(newdata);
        packet.setLength(length);
    }

    @Override
    public File createTempFile()
            throws ConnectorException {
        // Candidate names run ipw<hash>0.tmp, ipw<hash>1.tmp and so on up to index 9999; once the
        // counter reaches 10000, error 285 is raised. The first name that does not exist is
        // returned, and nothing is written to disk.
        int thid = Thread.currentThread()
                .hashCode();
        File tempfile = new File("ipw" + thid + "0.tmp");
        int i = 1;
        while (tempfile.exists()) {
            if (i == 10000) {
                throw new ConnectorException(285,
                        "Could not create temporary file.");
            }
            tempfile = new File("ipw" + thid + i++ + ".tmp");
        }
        return tempfile;
    }

    @Override
    public File createTempFileIn(String folder)
            throws ConnectorException {
        int thid = Thread.currentThread()
                .hashCode();
        // A null, empty or missing folder becomes an empty prefix, so the name falls back to the
        // working directory.
        folder = normalizeDirectory(folder);
        File tempfile = new File(folder + "ipw" + thid + "0.tmp");
        int i = 1;
        while (tempfile.exists()) {
            if (i == 10000) {
                throw new ConnectorException(285,
                        "Could not create temporary file.");
            }
            tempfile = new File(folder + "ipw" + thid + i++ + ".tmp");
        }
        return tempfile;
    }

    private String normalizeDirectory(String folder)
            throws ConnectorException {
        if ((folder == null) || (folder.length() <= 0)) {
            return "";
        }
        // The trailing slash lets the folder be joined directly with the file name.
        if (!(folder.endsWith("/"))) {
            folder = folder + "/";
        }
        File directory = new File(folder);
        if (!(directory.exists())) {
            return "";
        }
        return folder;
    }

    @Override
    public File[] getFileList() {
        return new File[0];
    }

    @Override
    public RandomAccessFile openFileAtOffset(String filename, long offset)
            throws IOException {
        File orig = new File(filename);
        // Offset 0 means starting over: any existing file is deleted, and the RandomAccessFile
        // below recreates it empty.
        if (offset == 0) {
            if (orig.exists()) {
                orig.delete();
            }
        } else if (orig.exists()) {
            // keep only the first offset bytes of the existing file
            File newFile = new File(filename + fileCounter++);
            orig.renameTo(newFile);

            FileInputStream source = new FileInputStream(newFile);
            FileOutputStream dest = new FileOutputStream(filename);

            byte[] buffer = new byte[4096];
            long pos = 0;
            int read;

            // With offset 5000 and 4096-byte reads, the first pass writes all 4096 bytes; the
            // second sees 8192 >= 5000 and writes only 904. A file shorter than offset is copied
            // whole.
            while ((read = source.read(buffer)) != -1) {
                boolean done = pos + read >= offset;
                dest.write(buffer, 0,
                        (int) (done ? offset - pos : read));

                if (done) {
                    break;
                }

                pos += read;
            }

            dest.close();
            source.close();

            newFile.delete();
        }

        // Mode rw creates the file if it is missing; seeking past the end, as with a missing or
        // shorter file, lets the next write extend the file from offset.
        RandomAccessFile file = new RandomAccessFile(filename, "rw");
        file.seek(offset);
        return file;
    }
}
