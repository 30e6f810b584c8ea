package me.Ralvimex.dependency.org.apache.commons.io.file;

/**
 * Does nothing.
 *
 */
public class NoopPathVisitor extends SimplePathVisitor {

    /**
     * The singleton instance for reuse.
     */
    public static final NoopPathVisitor INSTANCE = new NoopPathVisitor();

}
