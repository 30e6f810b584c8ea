package me.Ralvimex.dependency.org.apache.commons.io.file;

import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Similar to {@link FileFilter}, but uses NIO Paths.
 *
 * @see FileFilter
 */
@FunctionalInterface
public interface PathFilter {

    /**
     * Checks to see if the File should be accepted by this filter (same as {@link Files#walkFileTree(Path, java.util.Set, int, java.nio.file.FileVisitor)}.
     *
     * @param path the path to check.
     * @param attributes the corresponding attributes.
     *
     * @return {@link FileVisitResult#CONTINUE} to "accept" the path.
     */
    FileVisitResult accept(Path path, BasicFileAttributes attributes);
}
