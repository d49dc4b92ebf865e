package nl.daldevio.android.link.library.link.handshake.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The hub's answer to a change of the user's settings.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HandshakeModel implements Serializable {
}
