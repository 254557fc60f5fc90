// Stand-in for the uni-app mini-program SDK: handle of an opened mini-program.
package io.dcloud.feature.sdk.Interface;

public interface IUniMP {
    String getAppid();

    boolean sendUniMPEvent(String event, Object data);

    boolean closeUniMP();
}
