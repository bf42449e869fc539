package club.gardatec.autochat.service;

/**
 * Interface for a service which acts as an ELIZA conversation partner.
 */
public interface ElizaService extends ServerSessionElizaService, ClientStateElizaService {
}
