// Stand-in for FFmpegKit's MediaInformationSession, which no registry here serves: made from its
// argument list; FFmpegKitConfig keeps its return code and output.
package com.arthenica.ffmpegkit;

import java.util.List;

public final class MediaInformationSession extends AbstractSession {
    public MediaInformationSession(List<String> arguments) {
        super(arguments);
    }
}
