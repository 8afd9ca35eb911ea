// Stand-in for the ad SDK's data listener (com.solsalio); status 0 means no data.
package com.solsalio.Controller;

public interface ExchangeDataRequestListener {
	void dataReceived(int status);
}
