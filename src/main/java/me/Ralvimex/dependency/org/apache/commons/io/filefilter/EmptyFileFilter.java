package me.Ralvimex.dependency.org.apache.commons.io.filefilter;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.stream.Stream;

import me.Ralvimex.dependency.org.apache.commons.io.IOUtils;

/**
 * A file filter that accepts zero byte files or directories that contain no
 * {@link File}s.
 * <p>
 * For example, the following filter will find all empty files and directories:
 * </p>
 * <p>
 * {@code
 * File dir = new File("directory");
 * List<File> files = FileUtils.listFiles(dir, EmptyFileFilter.EMPTY, null);
 * }
 * </p>
 *
 */
public class EmptyFileFilter extends AbstractFileFilter implements Serializable {

    /**
     * Singleton instance of <em>empty</em> filter.
     */
    public static final IOFileFilter EMPTY = new EmptyFileFilter();

    /**
     * Singleton instance of <em>not-empty</em> filter.
     */
    public static final IOFileFilter NOT_EMPTY = EMPTY.negate();

    private static final long serialVersionUID = 3631422087512832211L;

    /**
     * Restrictive consructor.
     */
    protected EmptyFileFilter() {
    }

    /**
     * Checks if the file or directory is empty.
     *
     * @param file The file or directory to check for emptiness
     * @return true if the file or directory is empty.
     */
    @Override
    public boolean accept(final File file) {
        if (file.isDirectory()) {
            // listFiles returns null for an unreadable directory. IOUtils.length counts null as 0,
            // so such a directory is accepted as empty.
            final File[] files = file.listFiles();
            return IOUtils.length(files) == 0;
        }
        // File.length returns 0 for a missing file, so a missing file is accepted here.
        return file.length() == 0;
    }

    /**
     * Checks if the file or directory is empty.
     *
     * @param file The file or directory to check for emptiness
     * @param attributes The file's attributes.
     * @return true if the file or directory is empty.
     */
    @Override
    public FileVisitResult accept(final Path file, final BasicFileAttributes attributes) {
        try {
            if (Files.isDirectory(file)) {
                // try-with-resources closes the directory stream. findFirst stops after one entry
                // instead of listing the whole directory.
                try (Stream<Path> entries = Files.list(file)) {
                    return toFileVisitResult(!entries.findFirst().isPresent(), file);
                }
            }
            return toFileVisitResult(Files.size(file) == 0, file);
        } catch (final IOException e) {
            // Unlike the File overload, errors such as a missing file in Files.size are not
            // treated as empty; they go to handle.
            return handle(e);
        }
    }
}
