// Stand-in for the ad SDK's advertiser list adapter (com.solsalio): only named as a field type.
package com.solsalio.View;

public class AdvertiserAdapter {
}
