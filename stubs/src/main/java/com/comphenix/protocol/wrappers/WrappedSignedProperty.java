// Stand-in for ProtocolLib (4.x API): a signed profile property (name, value, signature), e.g. a skin's textures.
package com.comphenix.protocol.wrappers;

public class WrappedSignedProperty {
    private final String name;
    private final String value;
    private final String signature;

    public WrappedSignedProperty(String name, String value, String signature) {
        this.name = name;
        this.value = value;
        this.signature = signature;
    }

    public static WrappedSignedProperty fromValues(String name, String value, String signature) {
        return new WrappedSignedProperty(name, value, signature);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getSignature() {
        return signature;
    }
}
