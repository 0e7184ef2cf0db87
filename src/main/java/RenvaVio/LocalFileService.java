/*
 * Implements FileService on the local disk with java.nio.file: open reads a file, create writes or
 * appends to one, and delete removes one.
 */
package RenvaVio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * The file service over the local file system.
 */
class LocalFileService implements FileService {
    @Override
    public InputStream open(String path, String mode, boolean create) throws IOException {
        Path file = Paths.get(path);
        // With create set, a missing file is first made empty, so the read gives no bytes instead
        // of failing.
        if (create && !Files.exists(file)) {
            Files.createFile(file);
        }
        return Files.newInputStream(file);
    }

    @Override
    public OutputStream create(String path, String mode, boolean overwrite) throws IOException {
        Path file = Paths.get(path);
        // Without overwrite, an existing file fails here, before any stream is opened.
        if (!overwrite && Files.exists(file)) {
            throw new FileAlreadyExistsException(path);
        }
        // Mode a appends and creates the file if needed; any other mode creates the file or
        // truncates it.
        return "a".equals(mode) ? Files.newOutputStream(file, StandardOpenOption.CREATE, StandardOpenOption.APPEND)
                : Files.newOutputStream(file);
    }

    @Override
    public void delete(String path) throws IOException {
        Files.delete(Paths.get(path));
    }
}
