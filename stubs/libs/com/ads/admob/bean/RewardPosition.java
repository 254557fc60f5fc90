// Stand-in for the TB ad SDK's admob part: a cached reward video (carries nothing here).
package com.ads.admob.bean;

public class RewardPosition {
}
