/*
 * HTTP verbs that RestClient.executeRequest switches over, one request type each.
 */
package vn.belretro.app360.sdk.network.core;

public enum RequestMethod {
    DELETE, GET, POST, PUT, PATCH
}
