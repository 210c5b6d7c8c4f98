/*
 * Transport chosen by ConnectionConfig from the TypeTCPIP flag: TCP or a COM port.
 */
package pl.com.galnolix.bizerbabs800.main;

enum ConnectionType {
    TCP,COM
}
