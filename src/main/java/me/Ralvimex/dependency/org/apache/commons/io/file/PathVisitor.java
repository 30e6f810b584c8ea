package me.Ralvimex.dependency.org.apache.commons.io.file;

import java.nio.file.FileVisitor;
import java.nio.file.Path;

/**
 * Same as {@link FileVisitor} but for {@link Path}.
 *
 */
public interface PathVisitor extends FileVisitor<Path> {
    // empty
}
