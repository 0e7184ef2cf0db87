/*
 * Abstracts the file access of an operation: callers read through open, write or append through
 * create, and remove through delete, each of which may fail with an IOException.
 */
package RenvaVio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The files an operation reads and writes (the "file.service" of its context).
 */
interface FileService {
    /** Opens a file for reading (mode "r"); with create set, a missing file is first created empty. */
    InputStream open(String path, String mode, boolean create) throws IOException;

    /** Opens a file for writing (mode "w" from the start, "a" at its end); without overwrite an existing file is an error. */
    OutputStream create(String path, String mode, boolean overwrite) throws IOException;

    void delete(String path) throws IOException;
}
