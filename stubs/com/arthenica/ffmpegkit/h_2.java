// Stand-in for FFmpegKit's h_2, an FFmpeg session (FFmpegSession), which no registry here serves:
// made from its argument list; FFmpegKitConfig keeps its return code and output.
package com.arthenica.ffmpegkit;

import java.util.List;

public final class h_2 extends AbstractSession {
    public h_2(List<String> arguments) {
        super(arguments);
    }
}
