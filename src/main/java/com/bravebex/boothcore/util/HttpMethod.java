/*
 * Lists the request kinds that sendRequest can be asked to send.
 */
package com.bravebex.boothcore.util;

public enum HttpMethod {
	POST, GET, PUT, DELETE
}
