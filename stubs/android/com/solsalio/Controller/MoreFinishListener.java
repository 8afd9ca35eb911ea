// Stand-in for the ad SDK's "more" screen finish listener (com.solsalio).
package com.solsalio.Controller;

public interface MoreFinishListener {
	void finish();
}
