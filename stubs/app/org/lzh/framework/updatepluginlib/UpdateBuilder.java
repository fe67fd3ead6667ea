package org.lzh.framework.updatepluginlib;

// Update service stand-in for the lzh update plugin: no update service exists here, so check()
// finds nothing and changes nothing.

public class UpdateBuilder {
    public static UpdateBuilder create() {
        return new UpdateBuilder();
    }

    public void check() {
    }
}
