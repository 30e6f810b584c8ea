package me.Ralvimex.dependency.org.apache.commons.io.file;

import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;

/**
 * Same as {@link SimpleFileVisitor} but for {@link Path}.
 *
 */
public abstract class SimplePathVisitor extends SimpleFileVisitor<Path> implements PathVisitor {

    /**
     * Protected, so only subclasses can be instantiated.
     */
    protected SimplePathVisitor() {
    }
}
