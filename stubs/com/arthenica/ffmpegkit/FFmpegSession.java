// Stand-in for FFmpegKit's FFmpegSession, which no registry here serves: made from its argument
// list; FFmpegKitConfig keeps its return code and output.
package com.arthenica.ffmpegkit;

import java.util.List;

public final class FFmpegSession extends AbstractSession {
    public FFmpegSession(List<String> arguments) {
        super(arguments);
    }
}
