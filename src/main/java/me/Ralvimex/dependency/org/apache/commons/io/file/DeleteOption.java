package me.Ralvimex.dependency.org.apache.commons.io.file;

/**
 * NIO deletion options.
 *
 */
public interface DeleteOption {
    // empty
}
