// Stand-in for the TB ad SDK: the ad slot an exposure is reported for (carries nothing here).
package com.tb.mob.bean;

public class Position {
}
