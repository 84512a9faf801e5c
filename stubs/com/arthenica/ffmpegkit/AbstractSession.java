// Stand-in for FFmpegKit's AbstractSession, which no registry here serves: a session's argument
// list, and its return code and output once FFmpegKitConfig has run it.
package com.arthenica.ffmpegkit;

import java.util.List;

public abstract class AbstractSession {
    final List<String> arguments;
    volatile Integer returnCode;
    volatile String output;

    AbstractSession(List<String> arguments) {
        this.arguments = List.copyOf(arguments);
    }

    /** The process's exit code; null before it has run, if it could not start or if it timed out. */
    public Integer getReturnCode() {
        return returnCode;
    }

    /** What the process wrote to stdout and stderr; null before it has run. */
    public String getOutput() {
        return output;
    }
}
