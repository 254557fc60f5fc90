// Stand-in for the uni-app mini-program SDK: the mini-program's reply handle passed with an event (the app never answers through it).
package io.dcloud.feature.unimp;

public interface DCUniMPJSCallback {
}
