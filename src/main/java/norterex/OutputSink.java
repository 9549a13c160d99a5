package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Receives what a started program prints, chunk by chunk.
 */
public interface OutputSink {
    /**
     * Drops the output; the program's output is not even read.
     */
    OutputSink DISCARD = (buffer, length) -> {
    };

    void write(@NotNull byte[] buffer, int length) throws IOException;
}
