package RenvaVio;

/**
 * The settings object a TcpServer shares with every connection it creates; replacing it on reset
 * leaves the connections made before with the old one.
 */
class ServerSettings {
}
