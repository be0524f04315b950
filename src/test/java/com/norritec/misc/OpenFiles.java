/*
 * Lists /proc/self/fd, where each entry is a symbolic link to what one open descriptor refers to,
 * and counts the links equal to the file's canonical path. Comparing the count before and after
 * some code shows whether that code left the file open.
 */
package com.norritec.misc;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Counts this process's open file descriptors on a file (Linux /proc), to find streams left open. */
public class OpenFiles {

    public static int on(File file) {
        int n = 0;
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            // The canonical path makes relative paths and links in the given path compare equal to
            // the resolved targets that the kernel reports.
            Path target = file.getCanonicalFile().toPath();
            for (Path fd : fds) {
                try {
                    // An entry whose link cannot be read is skipped and not counted.
                    if (Files.readSymbolicLink(fd).equals(target)) n++;
                } catch (IOException closedMeanwhile) {
                }
            }
        } catch (IOException e) {
            // Without /proc the listing fails, and the failure is rethrown unchecked.
            throw new UncheckedIOException(e);
        }
        return n;
    }
}
