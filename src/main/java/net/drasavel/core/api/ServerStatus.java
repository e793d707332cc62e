package net.drasavel.core.api;

import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * The server's keep-alive file (status.json): the time of the last write in epoch seconds and the
 * ports the server listens on.
 */
public class ServerStatus {
    @Expose
    @Setter
    private long keepAlive;
    @Expose
    @Getter
    private final Map<String, Integer> ports = new HashMap<>();
}
