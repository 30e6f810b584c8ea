package me.Ralvimex.dependency.org.apache.commons.io.filefilter;

import java.io.File;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Objects;

/**
 * Filters files by their {@link Path} equaling (see {@link Path#equals(Object)}) a configured {@link Path}.
 *
 */
public class PathEqualsFileFilter extends AbstractFileFilter {

    private final Path path;

    /**
     * Constructs a filter for a given path.
     *
     * @param path The path to compare against.
     */
    public PathEqualsFileFilter(final Path path) {
        this.path = path;
    }

    /**
     * Checks if the given file's path equals the configured path.
     *
     * @param file The file to check against the path
     * @return true if the file matches the path, otherwise false
     */
    @Override
    public boolean accept(final File file) {
        // Path.equals compares paths without touching the file system, so a relative and an
        // absolute path to the same file do not match. A null configured path matches nothing.
        return Objects.equals(path, file.toPath());
    }

    /**
     * Checks if the given path equals the configured path.
     *
     * @param file The path to check.
     * @param attributes The file's attributes.
     * @return true if the path equals the configured path, otherwise false.
     */
    @Override
    public FileVisitResult accept(final Path file, final BasicFileAttributes attributes) {
        // Same comparison as the File overload, without converting from File.
        return toFileVisitResult(Objects.equals(path, file), file);
    }
}
