// Stand-in for FFmpegKit's s_2, a media-information session (MediaInformationSession), which no registry here serves:
// made from its argument list; FFmpegKitConfig keeps its return code and output.
package com.arthenica.ffmpegkit;

import java.util.List;

public final class s_2 extends AbstractSession {
    public s_2(List<String> arguments) {
        super(arguments);
    }
}
