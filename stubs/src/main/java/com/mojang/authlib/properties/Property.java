// Stand-in for Mojang's authlib: only what the plug-in calls.
package com.mojang.authlib.properties;

/**
 * One named, optionally signed value of a game profile.
 */
public class Property {
    private final String name;
    private final String value;
    private final String signature;

    public Property(String name, String value, String signature) {
        this.name = name;
        this.value = value;
        this.signature = signature;
    }

    public String getValue() {
        return value;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Property{" + name + "}";
    }
}
