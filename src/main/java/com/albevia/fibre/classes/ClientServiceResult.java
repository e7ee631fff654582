/*
 * Pairs a FibreResult with the ClientService it belongs to, so both can be passed around or
 * returned as one value. Both are set in the constructor and are only read afterwards.
 */
package com.albevia.fibre.classes;

import com.albevia.fibre.results.FibreResult;
import com.albevia.fibre.services.ClientService;

public class ClientServiceResult {

	private ClientService clientService;
	private FibreResult result;

	public ClientServiceResult(FibreResult result, ClientService clientService) {
		this.clientService = clientService;
		this.result = result;
	}

	public ClientService getClientService() {
		return clientService;
	}

	public FibreResult getResult() {
		return result;
	}

}
