// Stand-in for FFmpegKit's k_2, an FFprobe session (FFprobeSession), which no registry here serves:
// made from its argument list; FFmpegKitConfig keeps its return code and output.
package com.arthenica.ffmpegkit;

import java.util.List;

public final class k_2 extends AbstractSession {
    public k_2(List<String> arguments) {
        super(arguments);
    }
}
