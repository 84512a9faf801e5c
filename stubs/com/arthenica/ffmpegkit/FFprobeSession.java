// Stand-in for FFmpegKit's FFprobeSession, which no registry here serves: made from its argument
// list; FFmpegKitConfig keeps its return code and output.
package com.arthenica.ffmpegkit;

import java.util.List;

public final class FFprobeSession extends AbstractSession {
    public FFprobeSession(List<String> arguments) {
        super(arguments);
    }
}
