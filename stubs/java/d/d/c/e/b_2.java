/* Stand-in for the RTMP library (not served): the connection callbacks under the name the app implements (ConnectCheckerRtmp). */
package d.d.c.e;

import media.streaming.rtmp.ConnectCheckerRtmp;

public interface b_2 extends ConnectCheckerRtmp {
}
